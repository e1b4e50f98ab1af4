/*
 * Wraps android.util.Log with static helpers that skip null messages, split long debug text, tag a
 * message with its caller, and draw maps or message lists as framed blocks in logcat. The helpers
 * share no state. Each one catches exceptions raised by its own formatting or logging, so a
 * logging call does not pass them on to its caller. Most of them print the stack trace instead.
 */
package com.almero.app.appsplay.iabl.client.util;

import android.util.Log;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DebugPrint {
    /**
     * Logs at info level under the fixed tag IABL.
     */
    public static void print(String msg) {
        if(msg == null) return;

        try {
            Log.i("IABL", msg);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void print(String tag, String msg) {
        if(msg == null) return;

        try {
            Log.i(tag, msg);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Logs at debug level. A message over 4000 characters appears as several consecutive entries
     * under the same tag, so a reader has to join them back together.
     */
    public static void printDebug(String tag, String msg) {
        if(msg == null) return;

        try {
            // 길이가 초과하면 분할 출력한다.
            if(msg.length() > 4000) {
                // Logcat truncates long entries, so output is split into 4000-char pieces.
                // Example: 9000 chars gives (9000+3999)/4000 = 3 pieces: 0-4000, 4000-8000, 8000-9000,
                // and 8000 chars 2 pieces, with no empty one after them.
                int countLogSize = (msg.length() + 3999) / 4000;
                String[] tmpLogs = new String[countLogSize];
                for(int nIndex = 0; nIndex < tmpLogs.length; nIndex++) {
                    if(nIndex == tmpLogs.length - 1)
                        Log.d(tag, msg.substring(nIndex * 4000, msg.length()));
                    else
                        Log.d(tag, msg.substring(nIndex * 4000, (nIndex + 1) * 4000));
                }
            } else {
                Log.d(tag, msg);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefixes the message with the caller's class, method and source line, then writes it through
     * printDebug under the tag IABL.
     */
    public static void trace(String tag, String msg) {
        try {
            Throwable exception = new Throwable().fillInStackTrace();
            StackTraceElement[] stackArray = exception.getStackTrace();

            // Index 0 of this stack trace is trace itself, so index 1 is the method that called
            // it. If trace is reached through another helper, that helper is the one reported.
            StackTraceElement stackElement = stackArray[1];

            printDebug("IABL", "[TRACE] " +stackElement.getClassName() + "." + stackElement.getMethodName() + "(" + stackElement.getLineNumber() +  ")"
                    + "\t" + msg);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void printVerbose(String tag, String msg) {
        if(msg == null) return;

        try {
            Log.v(tag, msg);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void printError(String tag, String msg) {
        if(msg == null) return;

        try {
            Log.e(tag, msg);
        } catch(Exception e) {
        }
    }

    public static void printWarning(String tag, String msg) {
        if(msg == null) return;

        try {
            Log.w(tag, msg);
        } catch(Exception e) {
        }
    }

    /**
     * Logs a start marker, then one line per entry with the key right-aligned in 15 columns, then
     * an end marker. Every line carries headMsg, so blocks from different calls can be told apart.
     */
    public static void printMap(String tag, String headMsg, Map map) {
        try {
            String tempString = null;
            Set<String> keys = map.keySet();
            Iterator<String> keysIter = keys.iterator();
            String key;

            Log.d(tag, "_______("+headMsg+") >>>>>>>>>>>>>");
            while(keysIter.hasNext()) {
                // A non-String key or a null value throws here. The catch below then ends the
                // listing, so later entries and the end marker are not logged.
                key = keysIter.next();
                tempString = String.format("|%1$15s", key);
                Log.d(tag, "_______("+headMsg+") " + tempString + " | " + 
                        map.get(key).toString());
            }
            Log.d(tag, "_______("+headMsg+") <<<<<<<<<<<<<");

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the messages in a box whose top edge holds the title centred in dashes, with every row
     * and edge padded to one width.
     */
    public static void printBox(String tag, String title, String... msgs) {
        try {
            int len = 0;
            for(int i = 0; i < msgs.length; i++) {
                if(msgs[i].length() > len) {
                    len = msgs[i].length();
                }
            }

            // This counts the dashes needed beside the bracketed title to reach the longest
            // message's width. Example: with a 10-character message and title T, plainLen is 10 -
            // 3 = 7, which gives 3 dashes on each side plus one extra on the right, 10 characters
            // in all.
            int plainLen = len - ("[" + title + "]").length();
            // If the bracketed title is wider than the longest message, it gets no dashes.
            char[] c_pad = new char[Math.max(plainLen, 0)/2];
            for(int i = 0; i < c_pad.length; i++) {
                c_pad[i] = '-';
            }

            StringBuilder sb = new StringBuilder();
            sb.append(c_pad);
            sb.append("[");
            sb.append(title);
            sb.append("]");
            sb.append(c_pad);
            if(plainLen % 2 != 0) {
                sb.append("-");
            }

            title = sb.toString();
            // The banner's width becomes the box width. The %-Ns format then left-justifies each
            // row to it, so rows line up with both edges even when the title is wider than every
            // message.
            len = title.length();

            Log.e(tag, "+-" + title + "-+");

            for(int i = 0; i < msgs.length; i++) {
                Log.e(tag, String.format("| %-" + len + "s |", msgs[i]));
            }

            // The bottom edge is a run of dashes the full box width, so its corners match the top
            // line's "+-" and "-+".
            c_pad = new char[len];
            for(int i = 0; i < c_pad.length; i++) {
                c_pad[i] = '-';
            }
            sb = new StringBuilder();
            sb.append("+-");
            sb.append(c_pad);
            sb.append("-+");
            Log.e(tag, sb.toString());

        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
