/*
 * Joins strings into newline-separated text for a single field.
 */
package com.welderix.assist.app.detectors.status_bar_detectors;

import java.util.List;

public class FieldAmenders {

    public static String combineFields(List<String> strings) {
        StringBuilder toReturnBuilder = new StringBuilder();
        for (String entry : strings) {
            // Entries that are exactly "\n" are dropped; a null entry throws.
            if (!entry.equals("\n"))
            toReturnBuilder.append(entry  + "\n");
        }

        String toReturn = toReturnBuilder.toString();
        // ["a","\n","b"] yields "a\nb"; only one trailing newline is removed.
        if (toReturn.length() > 0 && toReturn.charAt(toReturn.length() - 1) == '\n') {
            toReturn = toReturn.substring(0,toReturn.length() - 1);
        }
        return toReturn;
    }
}
