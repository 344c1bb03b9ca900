/*
 * Drops messages below a settable minimum level, formats the rest with String.format only when
 * arguments follow, and writes them through android.util.Log under one shared tag. The five level
 * methods all go through log, which reads the static tag and level on every call, so setTag and
 * setLevel take effect app-wide for later messages.
 */
package com.galteria.util;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * Log wrapper with one tag for the whole app and a minimum level. A message is formatted with
 * String.format only when arguments are given; a trailing Throwable is logged with its stack trace.
 */
public class ALog {

    public enum Level {
        /**
         * Values mirror android.util.Log priorities so they pass straight to Log.println; MUTE's
         * Integer.MAX_VALUE is above every message level, so setting it drops all messages.
         */
        V(Log.VERBOSE), D(Log.DEBUG), I(Log.INFO), W(Log.WARN), E(Log.ERROR), MUTE(Integer.MAX_VALUE);

        public final int value;

        Level(int value) {
            this.value = value;
        }
    }

    private static String tag = "ALog";
    private static Level level = Level.D;

    public static void setTag(String newTag) {
        tag = newTag;
    }

    public static void setLevel(Level newLevel) {
        level = newLevel;
    }

    public static void v(String format, Object... args) {
        log(Level.V, format, args);
    }

    public static void d(String format, Object... args) {
        log(Level.D, format, args);
    }

    public static void i(String format, Object... args) {
        log(Level.I, format, args);
    }

    public static void w(String format, Object... args) {
        log(Level.W, format, args);
    }

    public static void e(String format, Object... args) {
        log(Level.E, format, args);
    }

    private static void log(Level messageLevel, String format, Object... args) {
        if (messageLevel.value < level.value) {
            return;
        }
        String message = String.valueOf(format);
        Throwable throwable = null;
        if (args != null && args.length > 0) {
            // A trailing Throwable still takes part in formatting: e("Unable to hash %s", file,
            // ex) fills %s with file, String.format ignores the extra argument, and ex's stack
            // trace is appended below.
            if (args[args.length - 1] instanceof Throwable) {
                throwable = (Throwable) args[args.length - 1];
            }
            try {
                message = String.format(message, args);
            } catch (IllegalFormatException badFormat) {
                message = message + " " + java.util.Arrays.toString(args);
            }
        }
        if (throwable != null) {
            message = message + "\n" + Log.getStackTraceString(throwable);
        }
        Log.println(messageLevel.value, tag, message);
    }
}
