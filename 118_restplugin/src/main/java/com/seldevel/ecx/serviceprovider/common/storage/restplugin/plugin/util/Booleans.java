package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.util;

/**
 * Collection of methods to work with {@link Boolean} objects primitively.
 */
public class Booleans {
    private Booleans() {}

    /**
     * Gets a primitive boolean value for the given {@link Boolean} object. The return value is false if the given
     * {@link Boolean} object is null and the boolean value of the {@link Boolean} itself otherwise.
     *
     * @param value The object to convert to a boolean representation.
     * @return False if the given value is null or the boolean value of the given value.
     */
    public static boolean toPrimitive(Boolean value) {
        // Null maps to false. Unboxing a null Boolean directly would throw NullPointerException.
        return value == null ? false : value;
    }
}
