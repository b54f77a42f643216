/*
 * Opens the dated log file directly in the log root for appending; an open failure is only
 * printed, leaving writer unassigned.
 */
package com.frame.log.writer;

import com.frame.foreign.LogManager;
import com.frame.date.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

public final class DailyLogWriter extends LogWriter {

	@Override
	public final void open() {
		try {
			File file = FileUtils.getFile(LogManager.getInstance().getRootPath(), getFileName());
			writer = new PrintWriter(new FileOutputStream(file, true));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
