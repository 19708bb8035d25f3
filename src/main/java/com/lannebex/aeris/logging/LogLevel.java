/*
 * Ranks log severities against one static threshold, VERBOSE here; a level passes shouldBeLogged
 * when its rank is at least the threshold's.
 */
package com.lannebex.aeris.logging;

public enum LogLevel
{
	SYSTEM_OUT(-1),
	VERBOSE(0),
	DEBUG(1),
	INFO(2),
	WARN(3),
	ERROR(4),
	NONE(5);

	private static LogLevel loggingLevel = VERBOSE;
	private int level;

	private LogLevel(int lvl)
	{
		level = lvl;
	}

	public static boolean isSystemOut()
	{
		return loggingLevel == SYSTEM_OUT;
	}

	public boolean shouldBeLogged()
	{
		return level >= loggingLevel.level;
	}
}
