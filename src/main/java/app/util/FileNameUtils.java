/*
 * Trims whitespace from a file name, then removes every leading dot, so " ..a" becomes "a".
 */
package app.util;

public class FileNameUtils {

    public static String normalizeName(String name) {
        String trimmed = name.trim();
        while (trimmed.startsWith(".")) {
            trimmed = trimmed.substring(1);
        }
        return trimmed;
    }
}
