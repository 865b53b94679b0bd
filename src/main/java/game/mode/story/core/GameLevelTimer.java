package game.mode.story.core;

import com.badlogic.gdx.utils.Disposable;

import game.logging.GameLogModule;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeSet;
import java.util.logging.Level;

/**
 * This class help to add new jobs for the GameLevel. The jobs will be added to
 * a sorted TreeSet depends on the expire time of the job. For world time
 */
public final class GameLevelTimer implements Disposable {
	/**
	 * The TimerEntry class defines a node in the TreeSet and need comparable to
	 * filter the newest.
	 * 
	 */
	private class TimerEntry implements Comparable<TimerEntry> {
		/**
		 * Absolute deadline on the System.nanoTime() clock. It has no wall-clock meaning.
		 */
		public final long expireTime;
		public final GameLevelTimerJob job;
		/** order of adding, keeps jobs with the same expireTime apart in the set */
		private final long number = addedJobs++;

		public TimerEntry(final long expireTime, final GameLevelTimerJob job) {
			this.expireTime = expireTime;
			this.job = job;
		} // end TimerEntry()

		/**
		 * Entries are ordered by expireTime, earliest first, so iteration and removal follow the
		 * due order; equal times follow the order of adding.
		 */
		@Override
		public int compareTo(final TimerEntry o) {
			if (this.expireTime > o.expireTime) {
				return 1;
			} else if (this.expireTime < o.expireTime) {
				return -1;
			}

			return Long.compare(this.number, o.number);
		} // end compareTo
	} // end inner class TimerEntry

	public interface GameLevelTimerJob extends Runnable, Disposable {
		public void setCheckpoint(final CheckpointHandler checkpoint);

		public long waitingTime();
	}

	// a list for the newest executable job
	private final TreeSet<TimerEntry> jobs = new TreeSet<TimerEntry>();
	private long addedJobs = 0;

	public GameLevelTimer() {
	}

	/**
	 * Dispose the object and every hold assets or objects
	 */
	@Override
	public void dispose() {
		// Each pending job owns its own resources, so it is disposed before the set drops its
		// reference.
		for (TimerEntry entry : this.jobs) {
			entry.job.dispose();
		}

		this.jobs.clear();

		GameLogModule.get().logStackTrace(Level.INFO, 2, "Dispose GameLevelTimer");
	} // end dispose

	/**
	 * Adds a new approaching job to the list
	 * 
	 * @param newJob
	 *            new job for the tree set.
	 */
	public void addNewJob(final GameLevelTimerJob newJob) {
		// waitingTime() is in milliseconds and is scaled to nanoseconds to match
		// System.nanoTime(). For example, 250 ms adds 250,000,000 ns to the current time.
		final long expireTime = System.nanoTime() + (newJob.waitingTime() * 1000000);
		TimerEntry entry = new TimerEntry(expireTime, newJob);
		this.jobs.add(entry);

		GameLogModule.get().logStackTrace(Level.INFO, 3, "Received new Job");
	} // end addNewJob

	private void debugPrintAllJobs() {
		for (TimerEntry entry : this.jobs) {
			GameLogModule.get().log(Level.INFO,
					entry.job + ":" + entry.expireTime + ", date "
							+ new SimpleDateFormat("hh:mm:ss").format(new Date(entry.expireTime / 1000000)));
		}
	}

	/**
	 * Hands every expired job to the level to run before the next world step and
	 * removes it from the list; jobs that are not yet due stay for a later cycle.
	 */
	public void update(final GameLevel level) {
		// collect all jobs
		ArrayList<TimerEntry> tmpJobs = new ArrayList<TimerEntry>(this.jobs);

		final long time = System.nanoTime();

		for (TimerEntry nextJob : tmpJobs) {
			// The copy is sorted by ascending expire time, so the first entry not yet due ends the
			// loop; every later entry expires at the same time or later.
			if (nextJob.expireTime > time) {
				break;
			}

			// postpone all jobs after they are done in next timercycle after world update
			level.addRunBeforeWorldStep(nextJob.job);

			this.jobs.remove(nextJob); // remove
		}
	} // end update

	/**
	 * Only jobs still waiting receive the checkpoint handler. Jobs already handed to the level
	 * keep whatever they had.
	 */
	public void setCheckpoint(final CheckpointHandler checkpointHandler) {
		for (TimerEntry entry : this.jobs) {
			entry.job.setCheckpoint(checkpointHandler);
		}
	}
} // end class GameLevelTimer
