/*
 * Process-wide uncaught-exception hook. init() installs the single instance as the default handler
 * and remembers the one it replaced. Every uncaught exception is logged with its thread name and
 * then passed on to that earlier handler.
 */
package com.lorlanex.driver_ez.application;

import android.content.Context;
import android.util.Log;

/**
 * 全局异常处理：记录未捕获的异常，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		// 保存原来的默认处理器，并把自己设为默认处理器（已设过则不再保存自己）
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping when already installed keeps mDefaultHandler from pointing at this object,
		// which would make uncaughtException call itself without end.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
		// With no earlier handler, the exception is only logged.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
