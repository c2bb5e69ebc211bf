package com.renlevex.visiomoveessential.utils;

/**
 * Comparison of dotted version strings ("2.1.3").
 */
public class VMEVersionUtils {

    /**
     * Compares two versions number by number, from the left; a missing number counts as 0
     * ("2.1" equals "2.1.0") and a part that is not a number counts as 0.
     *
     * @return 1 if version1 is greater than version2, -1 if it is smaller, 0 if they are equal
     */
    public static int compareVersions(String version1, String version2) {
        String[] parts1 = version1.trim().split("\\.");
        String[] parts2 = version2.trim().split("\\.");
        int length = Math.max(parts1.length, parts2.length);
        for (int i = 0; i < length; i++) {
            long number1 = i < parts1.length ? versionNumber(parts1[i]) : 0;
            long number2 = i < parts2.length ? versionNumber(parts2[i]) : 0;
            if (number1 > number2) {
                return 1;
            }
            if (number1 < number2) {
                return -1;
            }
        }
        return 0;
    }

    private static long versionNumber(String part) {
        try {
            return Long.parseLong(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
