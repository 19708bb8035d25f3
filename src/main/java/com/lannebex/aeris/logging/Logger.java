/*
 * Static wrappers around Android's Log that drop each message whose LogLevel ranks below the
 * threshold held in LogLevel.
 */
package com.lannebex.aeris.logging;

import android.util.Log;

public class Logger
{

	public static void v(String tag, String message)
	{
		if (LogLevel.VERBOSE.shouldBeLogged())
		{
			Log.v(tag, message);
		}
	}
	
	public static void i(String tag, String message)
	{
		if (LogLevel.INFO.shouldBeLogged())
		{
			Log.i(tag,  message);
		}
	}
	
	public static void e(String tag, String message)
	{
		if (LogLevel.ERROR.shouldBeLogged())
		{
			Log.e(tag, message);
		}
	}
	
	public static void e(String tag, String message, Throwable tr)
	{
		if (LogLevel.ERROR.shouldBeLogged())
		{
			Log.e(tag,  message, tr);
		}
	}
	
	public static void d(String tag, String message)
	{
		// When the threshold is SYSTEM_OUT, debug messages go to standard output without their tag
		// instead of to the Android log.
		if (LogLevel.isSystemOut())
		{
			System.out.println(message);
		}
		else if (LogLevel.DEBUG.shouldBeLogged())
		{
			Log.d(tag, message);
		}
	}
	
}
