package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.util;

/**
 * Collection of string utilities.
 */
public class Strings {
    private Strings() {}

    /**
     * Returns whether or not the given string is populated. A string is considered populated if it is not null and
     * contains one or more non-whitespace characters.
     *
     * @param value The string to check if populated.
     * @return True if the given string is not null and contains one or more non-whitespace characters, false otherwise.
     */
    public static boolean isPopulated(String value) {
        // trim() strips only characters up to U+0020, so "", "  " and "\t" are not populated. A
        // non-breaking space (U+00A0) survives trim and counts as populated.
        return value != null && !value.trim().isEmpty();
    }
}
