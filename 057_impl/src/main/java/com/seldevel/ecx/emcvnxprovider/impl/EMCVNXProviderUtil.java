package com.seldevel.ecx.emcvnxprovider.impl;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static functions
 *
 */
public class EMCVNXProviderUtil {
    private static final Logger logger = LoggerFactory.getLogger(EMCVNXProviderUtil.class);
    /**
     * One mapper is shared by all callers.
     */
    private static ObjectMapper mapper = new ObjectMapper();
    public static void sleep(long mills) {
        try {
            Thread.sleep(mills);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can see the interruption. The sleep ends
            // early and no exception reaches the caller.
            Thread.currentThread().interrupt();
            logger.info("Thread.sleep was interrupted by " + e.toString());
        }
    }

    /**
     * Convert API parameter to string.
     *
     * @param param the parameter, that is sent to web service
     * @param <T> the data type of the parameter
     * @return the string format of the parameter, or an empty string if it cannot be serialized.
     */
    public static <T> String convertAPIParamToString(T param) {
    	try {
    		return mapper.writeValueAsString(param);
    	} catch (Exception e) {
    		return "";
    	}
    }
}
