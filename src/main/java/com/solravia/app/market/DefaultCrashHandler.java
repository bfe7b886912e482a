/*
 * Becomes an uncaught exception handler that keeps whichever default handler was installed when it
 * was constructed.
 */
package com.solravia.app.market;

import com.crash.reporter.ErrorReporter;
import com.solravia.app.market.os.AppContext;

public class DefaultCrashHandler implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler defaultHandler;

	DefaultCrashHandler() {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// When an earlier handler exists, the exception goes only to it. ErrorReporter is used
		// only when there was none.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			ErrorReporter.report(AppContext.getContext(), ex);
		}
	}

}
