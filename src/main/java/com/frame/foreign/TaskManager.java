/*
 * Runs caller-supplied work on one of two task engines, a concurrent one and a serial one, held by
 * a lazily created shared instance. Each TaskRunnable is wrapped in an anonymous TaskPacket. Its
 * doTask calls run with the parameter, and its success and failure callbacks forward to success
 * and fail. The concurrent path returns the engine's id for the task; the serial path returns
 * nothing.
 */
package com.frame.foreign;

import android.content.Context;

import com.frame.asynctaskcompat.AbsException;
import com.frame.task.TaskEngine;
import com.frame.task.TaskPacket;

public class TaskManager {

	private static TaskManager _instance;

	public static TaskManager getInstance() {
		if (_instance == null) {
			_instance = new TaskManager();
		}
		return _instance;
	}

	private TaskManager() {

	}

	private TaskEngine mGjConcurrentTaskManager = TaskEngine.getConcurrentEngine();

	public static final int MAX_CONCURRENTHTTP_TASK = 20;

	private TaskEngine mGjSerialTaskManager = TaskEngine.getSerialEngine();

	public TaskEngine getSerialEngineManager() {
		return mGjSerialTaskManager;
	}

	public TaskEngine getConcurrentEngineManager() {
		return mGjConcurrentTaskManager;
	}

	public static <T> TaskPacket<T> getTaskPacket(final T param,
			final TaskRunnable<T> runnable) {
		// success receives the result the engine passes, while fail receives the original
		// parameter plus the exception; the task id is dropped in both.
		return new TaskPacket<T>(param) {

			@Override
			public final void onSuccess(int taskId, T result) {
				runnable.success(result);
			}

			@Override
			public final void onFail(int taskId, T param, AbsException e) {
				runnable.fail(param, e);
			}

			@Override
			public final void doTask(T param, Context context)
					throws AbsException {
				runnable.run(param);
			}

		};
	}

	public static <T> Integer runInConcurrentTaskManager(T param,
			TaskRunnable<T> runnable, Context context) {
		TaskPacket<T> task = getTaskPacket(param, runnable);
		TaskEngine engine = getInstance()
				.getConcurrentEngineManager();
		return engine.execute(task, context);
	}

	public static <T> void runInSerialTaskManager(T param, TaskRunnable<T> runnable,
			Context context) {
		TaskPacket<T> task = getTaskPacket(param, runnable);
		TaskEngine engine = getInstance()
				.getSerialEngineManager();
		engine.execute(task, context);
	}

	public static abstract class TaskRunnable<T> {

		public TaskRunnable() {
		}

		public abstract void run(T param) throws AbsException;

		public abstract void success(T result);

		public abstract void fail(T param, AbsException e);

	}

}
