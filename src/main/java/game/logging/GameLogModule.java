/*
 * Routes game log messages and exceptions to the libGDX application log through one shared
 * instance, dropping messages whose level is below a settable threshold (SEVERE by default).
 * Formatted messages, stack-trace dumps from TracingUtil and single numbers go straight to
 * Gdx.app. Two of the exception overloads also report the throwable to the analytics module.
 * Output is skipped while Gdx.app is null.
 */
package game.logging;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import game.core.Singleton;
import game.googleservices.analytics.GameAnalyticsModule;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

public class GameLogModule implements Singleton {
	private final static String TAG = "HardyTheGame:";
	/**
	 * Skips the first three entries of the current thread's stack, so the dump starts near the
	 * caller rather than inside the tracing calls.
	 */
	private final static int START_STACK_TRACE = 3;
	private final SimpleDateFormat formatter = new SimpleDateFormat(
			"dd.MM.yyyy HH.mm.ss");
	private Level levelToPrint = Level.SEVERE;

	private static GameLogModule INSTANCE = new GameLogModule();

	private GameLogModule() {
	}

	/**
	 * Recreates the instance lazily after kill(); the new one starts again with the SEVERE
	 * threshold, so any level set earlier is lost.
	 */
	public static GameLogModule get() {
		if (INSTANCE == null) {
			INSTANCE = new GameLogModule();
		}
		return INSTANCE;
	}

	@Override
	public void kill() {
		INSTANCE = null;
	}

	public void setLevelToPrint(Level levelToPrint) {
		this.levelToPrint = levelToPrint;
	}

	private String getDate() {
		return "[" + formatter.format(new Date()) + "] ";
	}

	public void log(Level level, String msgPattern, Object... args) {
		// Levels compare by intValue: with the default SEVERE (1000), WARNING (900) and INFO (800)
		// are dropped and only SEVERE passes.
		if (level.intValue() < levelToPrint.intValue()) {
			return; // does not print
		}
		final Application application = Gdx.app;
		if (application != null) {
			application
					.log(level.getName(), String.format(msgPattern, args));
		}
	}

	public void logStackTrace(Level level, int howManyStackTrace,
			String msgPattern, Object... args) {
		if (level.intValue() < levelToPrint.intValue()) {
			return; // does not print
		}
		// Passing TracingUtil.ALL as howManyStackTrace dumps every frame from the start index on.
		// The tag comes out as "HardyTheGame:; SEVERE;" and the frames follow the formatted
		// message on new lines.
		final String stackTrace = TracingUtil.getStackTraceToString(
				Thread.currentThread(), START_STACK_TRACE, howManyStackTrace);
		final Application application = Gdx.app;
		if (application != null) {
			application
					.log(String.format("%s; %s;", TAG, level.getName()),
							String.format("%s\n%s",
									String.format(msgPattern, args),
									stackTrace));
		}
	}

	public void logNumber(Level level, String tag, float number) {
		if (level.intValue() < levelToPrint.intValue()) {
			return; // does not print
		}
		final Application application = Gdx.app;
		if (application != null) {
			application.log(tag, String.valueOf(number));
		}
	}

	public void log(Level level, Throwable exception) {
		PrintWriter pw = null;
		try {
			StringWriter sw = new StringWriter();
			pw = new PrintWriter(sw, true);
			pw.print(getDate());
			exception.printStackTrace(pw);
			final Application application = Gdx.app;
			if (application != null) {
				// The throwable goes to the application log, which prints its trace itself, so the
				// message text is left empty.
				application.log(level.getName(), "", exception);
			}
			// Always sends the exception to analytics with the flag false; use the three-argument
			// overload to pass true.
			track(exception,false);
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
	}

	public void log(Level level, Throwable exception, boolean tellAnalytic) {
		PrintWriter pw = null;
		try {
			StringWriter sw = new StringWriter();
			pw = new PrintWriter(sw, true);
			pw.print(getDate());
			exception.printStackTrace(pw);
			final Application application = Gdx.app;
			if (application != null) {
				application.log(level.getName(), "", exception);
			}
			track(exception,tellAnalytic);
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
	}

	public void log(Level level, Throwable exception, String msgPattern,
			Object... args) {
		if (level.intValue() < levelToPrint.intValue()) {
			return; // does not print
		}
		PrintWriter pw = null;
		try {
			String msg = String.format(msgPattern, args);
			StringWriter sw = new StringWriter();
			pw = new PrintWriter(sw, true);
			pw.print(getDate());
			pw.print(" ");
			pw.println(msg);
			exception.printStackTrace(pw);

			final Application application = Gdx.app;
			if (application != null) {
				application.log(level.getName(), msg, exception);
			}
		} finally {
			if (pw != null) {
				pw.close();
			}
		}

	}

	/**
	 * Reports the throwable under the current thread's name and passes the flag through unchanged
	 * to the analytics sendException call.
	 */
	private void track(Throwable exception, boolean tellAnalytic) {
		GameAnalyticsModule.get().getAnalytics()
				.sendException(Thread.currentThread().getName(), exception, tellAnalytic);

	}

}
