package com.welderix.assist.app.api;

/**
 * Name conversions between Java property names and the server's JSON keys.
 */
public class JsonUtils {

    /**
     * Turns a camelCase name into snake_case, e.g. firmwareHash into firmware_hash. A name that
     * has no upper-case letters, such as setting_type, comes back unchanged.
     */
    public static String camelCaseToUnderscore(String name) {
        StringBuilder result = new StringBuilder(name.length() + 4);
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isUpperCase(c)) {
                // No separator before a leading capital, so FirmwareHash also gives firmware_hash.
                if (i > 0) {
                    result.append('_');
                }
                result.append(Character.toLowerCase(c));
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }
}
