package com.seldevel.ecx.serviceprovider.common.storage.pure.util;

import com.seldevel.ecx.purestorageprovider.PureStorageProvider;
import com.syncsort.dp.xsb.commons.plugin.ServiceInstances;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

public class PureStorageUtils {

    private final static Logger logger = LoggerFactory.getLogger(PureStorageUtils.class);

    @Autowired
    ServiceInstances<PureStorageProvider> pureStorageProviderInstances;

    @Autowired
    @Value("${common.storage.SRMVolumeRestrictions:false}")
    private boolean SRMVolumeRestrictions;

    /**
     * The constructor sets this so the static helpers can read the injected flag. The most
     * recently constructed object wins.
     */
    private static PureStorageUtils instance = null;

    public PureStorageUtils() {
        instance = this;
    }

    // Convenience method for static access to this property
    public static boolean isSRMVolumeRestrictions() {
        // Before any instance is constructed, this reports false, so the SRM limits stay off.
        if (instance!=null && instance.SRMVolumeRestrictions) {
            return true;
        } else {
            return false;
        }
    }

    public PureStorageProvider getCatalogPureStorageProvider() {
        return pureStorageProviderInstances
                .getSvcInstance("CATALOG");
    }

    public PureStorageProvider getImplPureStorageProvider() {
        return pureStorageProviderInstances
                .getSvcInstance("IMPL");
    }

    /**
     * Formats a given string. First replacing all invalid characters with
     * {@code replaceChar} followed by truncating the string if {@code maxLen} is
     * exceeded, and priming.
     * 
     * @param str
     *        the string to be formatted
     * @param invalidChars
     *        the regex of invalid chars to search and replace
     * @param replaceChar
     *        the replace character
     * @param maxLen
     *        the max len the string should be trimmed to
     * @return formatted string
     */
    private static String format(String str, String invalidChars, String replaceChar, int maxLen) {

        String fmt = null;

        // A null input gives null, never an empty string.
        if (str == null) {
            fmt = null;
        } else {
            // Replace all invalid chars with replaceChar
            fmt = str.replaceAll(invalidChars, replaceChar);

            // Trim if too long
            if (fmt.length() > maxLen) {
                // Truncation runs after replacement, so every replaced character still counts
                // toward maxLen.
                fmt = fmt.substring(0, maxLen);
            }

            // Ensure the last char is not invalid
            if (!fmt.isEmpty() && fmt.substring((fmt.length() - 1), fmt.length()).matches("[^a-zA-Z0-9]")) {
                fmt = fmt.substring(0, (fmt.length() - 1));
            }
        }

        return fmt;
    }

    /**
     * Formats a volume name to prime it for the Pure API. Regex allows
     * alphanumeric characters and '-' and '_'. 63 max length, or 42 when
     * SRM volume restrictions are set.
     * 
     * @param str
     * @return formatted string
     */
    public static String formatVolumeName(String str) {
        // With no instance yet, the 63-character limit applies even if the property is true.
        if (instance!=null && instance.SRMVolumeRestrictions) {
            logger.info("SRMVolumeRestrictions are set for formatVolumeName(). Volume names capped at 42 characters.");
            // A 50-character name is cut to 42, then to 41 if its 42nd character is not
            // alphanumeric.
            return format(str, "[^-_a-zA-Z0-9]", "-", 42);
        } else {
            return format(str, "[^-_a-zA-Z0-9]", "-", 63);
        }
    }

    /**
     * Formats a volume group name to prime it for the Pure API. Regex allows
     * alphanumeric characters, '-' and ':' (colon). 63 max length.
     * 
     * @param str
     * @return formatted string
     */
    public static String formatProtectionGroupName(String str) {
        return format(str, "[^-a-zA-Z0-9:]", "-", 63);
    }

    /**
     * Formats a snapshot suffix to prime it for the Pure API. Regex allows
     * alphanumeric characters, '-' and ':' (colon). 63 max length.
     * 
     * @param str
     * @return formatted string
     */
    public static String formatSnapshotSuffix(String str) {
        return format(str, "[^-a-zA-Z0-9:]", "-", 63);
    }

    /**
     * Formats a host name to prime it for the Pure API. Regex allows
     * alphanumeric characters and '-' only. 63 max length.
     * 
     * @param str
     * @return formatted string
     */
    public static String formatHostName(String str) {
        return format(str, "[^-a-zA-Z0-9]", "-", 63);
    }

}
