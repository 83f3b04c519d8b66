// Stand-in for the Simple Facebook wrapper's com.sromku.simple.fb.utils.Logger: the debug switch
// the app sets. When true, the sign-in stand-in logs the stack trace of a failed action.
package com.sromku.simple.fb.utils;

public class Logger {
	public static boolean DEBUG_WITH_STACKTRACE = false;
}
