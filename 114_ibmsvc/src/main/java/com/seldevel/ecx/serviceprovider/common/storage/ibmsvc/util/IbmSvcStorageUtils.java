/*
 * Holds IBM SVC tuning values: flash copy and global mirror clean and copy rates, a consistency
 * group start-wait flag and a debug logging switch. Spring properties supply each value first, and
 * init then replaces every one that has a non-null preference. postConstruct stores the bean in a
 * static field so that the static getters can read these values without an injected reference.
 * Until that field is set, each getter logs and returns a fixed fallback instead. The class also
 * hands out the provider instances named "CATALOG" and "CLI" and the auth service, and converts
 * between epoch milliseconds and yyMMddHHmmss time text.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ibmsvc.util;

import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.plugin.ServiceInstances;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.service.preference.util.PreferenceUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

/**
 * Utils class for IBM SVC common storage code
 */
public class IbmSvcStorageUtils {
    /**
     * The static getters log through this logger, while debugLog writes through the logger its
     * caller passes in.
     */
    private static final Logger logger = LoggerFactory.getLogger(IbmSvcStorageUtils.class);

    /**
     * A registry of provider instances looked up by name; the two provider getters below read from
     * it.
     */
    @Autowired
    ServiceInstances<IBMSVCProvider> ibmsvcProviderInstances;

    @Autowired
    AuthService authService;

    // Configured rates for IBM SVC, may be overridden by preferences in init()
    @Value("${protection.ibmsvc.flashcopy.cleanrate}")
    private int flashCopyCleanRate;

    /**
     * The number after the colon is used when the property is absent, so the protection copy rate
     * is 100 unless configured.
     */
    @Value("${protection.ibmsvc.flashcopy.copyrate:100}")
    private int flashCopyCopyRate;

    @Value("${protection.ibmsvc.flashcopy.incremental.cleanrate}")
    private int flashCopyIncrementalCleanRate;

    /**
     * The incremental copy rate defaults to 0 when the property is absent, unlike the full copy
     * rate's 100.
     */
    @Value("${protection.ibmsvc.flashcopy.incremental.copyrate:0}")
    private int flashCopyIncrementalCopyRate;

    @Value("${recovery.ibmsvc.flashcopy.cleanrate}")
    private int flashCopyCleanRateRecovery;

    @Value("${recovery.ibmsvc.flashcopy.copyrate:100}")
    private int flashCopyCopyRateRecovery;

    @Value("${protection.ibmsvc.globalmirror.cleanrate}")
    private int globalMirrorCleanRate;

    @Value("${protection.ibmsvc.globalmirror.copyrate}")
    private int globalMirrorCopyRate;

    @Value("${protection.ibmsvc.consistentgroup.skipstartwait}")
    private boolean skipConsistentGroupStartWait;

    /**
     * Null until postConstruct runs; every static getter checks it and returns its own fixed
     * fallback while it is null.
     */
    private static IbmSvcStorageUtils instance;

    @PostConstruct
    public void postConstruct() {
        // Publishing the bean statically lets static callers reach its injected fields; a second
        // bean of this class would overwrite the reference.
        instance = this;
    }

    @PostConstruct
    public void init() {
        // Each preference that is present replaces the property value, and null leaves the
        // property in place. For example, a property of 50 with a preference of 80 gives 80. The
        // cast throws ClassCastException if the stored preference is not an Integer.
        Integer incrCleanRate = (Integer) PreferenceUtil.getValue("pref.protection.ibmsvc.flashCopy.incremental.cleanRate");
        if (incrCleanRate != null) {
            flashCopyIncrementalCleanRate = incrCleanRate;
        }

        Integer incrCopyRate = (Integer) PreferenceUtil.getValue("pref.protection.ibmsvc.flashCopy.incremental.copyRate");
        if (incrCopyRate != null) {
            flashCopyIncrementalCopyRate = incrCopyRate;
        }

        Integer cleanRate = (Integer) PreferenceUtil.getValue("pref.protection.ibmsvc.flashCopy.cleanRate");
        if (cleanRate != null) {
            flashCopyCleanRate = cleanRate;
        }

        Integer copyRate = (Integer) PreferenceUtil.getValue("pref.protection.ibmsvc.flashCopy.copyRate");
        if (copyRate != null) {
            flashCopyCopyRate = copyRate;
        }

        Integer recoveryCleanRate = (Integer) PreferenceUtil.getValue("pref.recovery.ibmsvc.flashCopy.cleanRate");
        if (recoveryCleanRate != null) {
            flashCopyCleanRateRecovery = recoveryCleanRate;
        }

        Integer recoveryCopyRate = (Integer) PreferenceUtil.getValue("pref.recovery.ibmsvc.flashCopy.copyRate");
        if (recoveryCopyRate != null) {
            flashCopyCopyRateRecovery = recoveryCopyRate;
        }

        // The same override rule applies here, except the stored value must be a Boolean.
        Boolean skipStartWait = (Boolean) PreferenceUtil.getValue("pref.protection.ibmsvc.consistencyGroup.skipStartWait");
        if (skipStartWait != null) {
            skipConsistentGroupStartWait = skipStartWait;
        }
        
        // The global mirror rates take overrides by the same rule, under their own preference
        // keys.
        Integer gmCleanRate = (Integer) PreferenceUtil.getValue("pref.protection.ibmsvc.globalmirror.cleanRate");
        if (gmCleanRate != null) {
            globalMirrorCleanRate = gmCleanRate;
        }

        Integer gmCopyRate = (Integer) PreferenceUtil.getValue("pref.protection.ibmsvc.globalmirror.copyRate");
        if (gmCopyRate != null) {
            globalMirrorCopyRate = gmCopyRate;
        }
    }

    public static IbmSvcStorageUtils getInstance() {
        return instance;
    }

    public IBMSVCProvider getCatalogIbmsvcProvider() {
        // Every call delegates to the registry with the fixed name "CATALOG"; nothing is cached
        // here.
        return ibmsvcProviderInstances.getSvcInstance("CATALOG");
    }

    public IBMSVCProvider getCliIbmsvcProvider() {
        // The same lookup as above, under the name "CLI".
        return ibmsvcProviderInstances.getSvcInstance("CLI");
    }

    public AuthService getAuthService() {
        return authService;
    }

    // Returns the flash copy clean rate for protection.
    public static String getCleanRateFromConfig() {
        // The rate is returned as text, for example a field of 50 yields "50"; before the bean is
        // set the result is "0".
        if (instance == null) {
            logger.info("IbmSvcStorageUtils instance not set, return 0 for flash copy clean rate");
            return "0";
        }

        logger.info("Flash copy clean rate: " + instance.flashCopyCleanRate);
        return String.valueOf(instance.flashCopyCleanRate);
    }

    // Returns the Global mirror clean rate.
    public static String getGlobalMirrorCleanRateFromConfig() {
        // The fallback here is "100", whereas the flash copy clean rate falls back to "0".
        if (instance == null) {
            logger.info("IbmSvcStorageUtils instance not set, return 100 for Global mirror clean rate");
            return "100";
        }

        logger.info("Global mirror clean rate: " + instance.globalMirrorCleanRate);
        return String.valueOf(instance.globalMirrorCleanRate);
    }

    
    // Returns the flash copy copy rate for protection.
    public static String getCopyRateFromConfig() {
        // The fallback is "0" even though the property default for this field is 100.
        if (instance == null) {
            logger.info("IbmSvcStorageUtils instance not set, return 0 for flash copy copy rate");
            return "0";
        }

        logger.info("Flash copy copy rate: " + instance.flashCopyCopyRate);
        return String.valueOf(instance.flashCopyCopyRate);
    }

    // Returns the Global mirror copy rate.
    public static String getGlobalMirrorCopyRateFromConfig() {
        if (instance == null) {
            logger.info("IbmSvcStorageUtils instance not set, return 0 for Global mirror copy rate");
            return "0";
        }

        logger.info("Global mirror copy rate: " + instance.globalMirrorCopyRate);
        return String.valueOf(instance.globalMirrorCopyRate);
    }
    
    // Returns the flash copy clean rate for recovery.
    public static String getCleanRateRecoveryFromConfig() {
        // The recovery clean rate follows the same pattern, falling back to "0".
        if (instance == null) {
            logger.info("IbmSvcStorageUtils instance not set, return 0 for flash copy clean rate for recovery");
            return "0";
        }

        logger.info("Flash copy clean rate for recovery: " + instance.flashCopyCleanRateRecovery);
        return String.valueOf(instance.flashCopyCleanRateRecovery);
    }

    // Returns the flash copy copy rate for recovery.
    public static String getCopyRateRecoveryFromConfig() {
        // The recovery copy rate falls back to "100".
        if (instance == null) {
            logger.info("IbmSvcStorageUtils instance not set, return 100 for flash copy copy rate for recovery");
            return "100";
        }

        logger.info("Flash copy copy rate for recovery: " + instance.flashCopyCopyRateRecovery);
        return String.valueOf(instance.flashCopyCopyRateRecovery);
    }
    
    // Returns the incremental flash copy clean rate.
    public static String getIncrementalCleanRateFromConfig() {
        // Both incremental getters fall back to "100".
        if (instance == null) {
            logger.info("IbmSvcStorageUtils instance not set, return 100 for incremental flash copy clean rate");
            return "100";
        }

        logger.info("Flash copy incremental clean rate: " + instance.flashCopyIncrementalCleanRate);
        return String.valueOf(instance.flashCopyIncrementalCleanRate);
    }
    
    // Returns the incremental flash copy copy rate.
    public static String getIncrementalCopyRateFromConfig() {
        if (instance == null) {
            logger.info("IbmSvcStorageUtils instance not set, return 100 for incremental flash copy copy rate");
            return "100";
        }

        logger.info("Flash copy incremental copy rate: " + instance.flashCopyIncrementalCopyRate);
        return String.valueOf(instance.flashCopyIncrementalCopyRate);
    }
    
    /**
     * Returns false before postConstruct has run, and otherwise the property or preference value,
     * logging it on every call.
     */
    public static boolean getSkipConsistentGroupStartWait() {
        if (instance == null) {
            logger.info("IbmSvcStorageUtils instance not set, return false for skip consistent group start wait");
            return false;
        }

        logger.info("Skip consistent group start wait: " + instance.skipConsistentGroupStartWait);
        return instance.skipConsistentGroupStartWait;
    }
    
    /**
     * This field is read only through getDebugLog and is not given a preference override in init.
     */
    @Value("${protection.ibmsvc.debuglog}")
    private boolean debugLog;
    
    /**
     * Set after the first read that finds the bean, so the setting is logged once; it stays false
     * while instance is null.
     */
    static boolean debugLogLogged = false;
    /**
     * Unlike the other getters, this one logs its value only once, because debugLog calls it for
     * every message.
     */
    public static boolean getDebugLog() {
        if (instance == null) {
        	logger.info("IbmSvcStorageUtils instance not set, return false for debug log");
            return false;
        }
        
        // Log the debug log setting only once
        if (!debugLogLogged) {
        	logger.info("IBMSVC Common storage debug log: " + instance.debugLog);
        	debugLogLogged = true;
        }
        
        return instance.debugLog;
    }
    
    /**
     * Writes msg at info level with an "IBMSVCDebug: " prefix, only when getDebugLog returns true,
     * so nothing is written before the bean is set.
     */
    public static void debugLog(Logger logger, String msg) {
    	if (getDebugLog()) {
    		logger.info("IBMSVCDebug: " + msg);
    	}
    }
    
    /**
     * translate the given IBM SVC time (yyMMddHHmmss) to a long time
     */
	public static long getLongTime(String ibmTime) {
		// A new SimpleDateFormat is built on each call because that class is not thread-safe and
		// these methods are static. Parsing uses the default time zone and lenient mode, and yy
		// resolves to a century within 80 years before or 20 years after the present.
		DateFormat ibmFormat = new SimpleDateFormat("yyMMddHHmmss");
		Date d;
		try {
			d = ibmFormat.parse(ibmTime);
		} catch (ParseException e) {
			// The ParseException is wrapped with the offending text; DateFormat.parse fails only
			// when the start of the string cannot be read.
			throw new XSBException("Time " + ibmTime + " is not a valid IBM format time", e);
		}
		return d.getTime();
	}

	/**
	 * translate the given time as milliseconds into the equivalent IBM SVC
	 * format time
	 */
	public static String getIbmTime(long time) {
		// Output is always 12 digits in the default time zone, and milliseconds are dropped. For
		// example, a time ending in 999 ms comes back 999 ms lower through getLongTime.
		DateFormat ibmFormat = new SimpleDateFormat("yyMMddHHmmss");
		Date d = new Date(time);
		return ibmFormat.format(d);
	}
}
