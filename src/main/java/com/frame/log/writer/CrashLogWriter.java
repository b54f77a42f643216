/*
 * Appends to a dated crash_ file in a crash folder under the log root; if opening fails, the error
 * is printed and writer is not assigned.
 */
package com.frame.log.writer;

import com.frame.foreign.LogManager;
import com.frame.date.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

public final class CrashLogWriter extends LogWriter {

	@Override
	public final void open() {
		try {
			File file = FileUtils.getFile(LogManager.getInstance().getRootPath()+File.separator+"crash", "crash_"+getFileName());
			writer = new PrintWriter(new FileOutputStream(file, true));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
