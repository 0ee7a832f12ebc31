/*
 * Stand-in for the maker's inquisition library, which no registry serves: only the members
 * tweekreco calls, written from its callers.
 */
package de.dfki.inquisition.processes;

import java.util.logging.Level;
import java.util.logging.Logger;

public class StopWatch
{
	/** A time distance in milliseconds as e.g. '1h 2m 3s 45ms'. */
	public static String formatTimeDistance(long lMillis)
	{
		StringBuilder strbDistance = new StringBuilder();
		if (lMillis >= 3600000)
			strbDistance.append(lMillis / 3600000).append("h ");
		if (lMillis >= 60000)
			strbDistance.append(lMillis / 60000 % 60).append("m ");
		if (lMillis >= 1000)
			strbDistance.append(lMillis / 1000 % 60).append("s ");
		return strbDistance.append(lMillis % 1000).append("ms").toString();
	}

	/** Logs the time passed since lStartTime and returns the current time. */
	public static long stopAndLogDistance(long lStartTime, Level level)
	{
		long lNow = System.currentTimeMillis();
		Logger.getLogger(StopWatch.class.getName()).log(level, "...needed " + formatTimeDistance(lNow - lStartTime));
		return lNow;
	}
}
