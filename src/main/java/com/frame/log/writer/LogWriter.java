package com.frame.log.writer;

import com.frame.log.entry.LogEntry;
import com.frame.date.DateHelper;

import java.io.PrintWriter;

public abstract class LogWriter {

	public LogWriter() {
		open();
	}

	public final void write(LogEntry entry) {
		if (writer == null)
			open();
		else {
			// a new file is opened once the entry falls on another day than the open file
			// Both values are whole UTC days since the epoch, so entry time must be in
			// milliseconds; e.g. 86400000 is day 1.
			long lastTime = entry.getTime() / 1000L / 60L / 60L / 24L;
			if (openDay != lastTime) {
				writer.close();
				writer = null;
				open();
				openDay = lastTime;
			}
		}

		// open() may fail and leave writer null; the entry is then silently dropped.
		if (writer != null) {
			writer.println(entry.toString());
			writer.flush();
		}
	}

	protected static String getFileName() {
		return (DateHelper.getInstance().getDate() + ".txt").replaceAll("-", "");
	}

	protected PrintWriter writer;

	/** The day of the open file, counted as in write. */
	private long openDay = System.currentTimeMillis() / 1000L / 60L / 60L / 24L;

	public abstract void open();

}
