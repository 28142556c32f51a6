package com.telnovel.palmchatforpad.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;

/**
 * Trace logger: writes to the log, or appends to a file in the app's files folder.
 */
public class LogPrint {

	private static final String FILE_NAME = "palmchat_trace.log";

	public static void printf(String msg) {
		PalmchatLogUtils.println(msg);
	}

	/** Appends msg to the trace file; with flag true it also goes to the log. */
	public static synchronized void print_file(String msg, boolean flag) {
		if (flag) {
			PalmchatLogUtils.println(msg);
		}
		PalmchatApp app = PalmchatApp.getApplication();
		if (app == null) {
			return;
		}
		File file = new File(app.getFilesDir(), FILE_NAME);
		FileWriter writer = null;
		try {
			writer = new FileWriter(file, true);
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
			writer.write(time + " " + msg + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
