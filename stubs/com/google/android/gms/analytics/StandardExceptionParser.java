// Stand-in for Google Analytics for Android's StandardExceptionParser (com.google.android.gms.analytics), which no
// registry serves: turns an exception into a short description: the innermost cause's class and message, the frame
// it was thrown at (the first one in the given packages, if any are given) and the thread name.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser {

	private final Collection<String> includedPackages;

	public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
		// The context is ignored here; the library also matches frames in the app's own package.
		this.includedPackages = additionalPackages;
	}

	public String getDescription(String threadName, Throwable t) {
		Throwable cause = t;
		while (cause.getCause() != null && cause.getCause() != cause) {
			cause = cause.getCause();
		}
		final StringBuilder description = new StringBuilder(cause.getClass().getSimpleName());
		if (cause.getMessage() != null) {
			description.append(": ").append(cause.getMessage());
		}
		final StackTraceElement frame = pickFrame(cause.getStackTrace());
		if (frame != null) {
			description.append(" (@").append(frame.getClassName()).append(':').append(frame.getMethodName()).append(':')
					.append(frame.getLineNumber()).append(')');
		}
		return description.append(" {").append(threadName).append('}').toString();
	}

	private StackTraceElement pickFrame(StackTraceElement[] frames) {
		if (includedPackages != null) {
			for (StackTraceElement frame : frames) {
				for (String pkg : includedPackages) {
					if (frame.getClassName().startsWith(pkg)) {
						return frame;
					}
				}
			}
		}
		return frames.length > 0 ? frames[0] : null;
	}
}
