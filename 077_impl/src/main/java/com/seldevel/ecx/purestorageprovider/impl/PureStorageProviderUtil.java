/*
 * Declares a class that holds a logger and no methods or other members.
 */
package com.seldevel.ecx.purestorageprovider.impl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PureStorageProviderUtil {
    private static final Logger  logger                      = LoggerFactory.getLogger(PureStorageProviderUtil.class);
    
}
