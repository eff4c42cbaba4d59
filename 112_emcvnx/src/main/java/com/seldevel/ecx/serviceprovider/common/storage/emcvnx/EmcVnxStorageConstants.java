package com.seldevel.ecx.serviceprovider.common.storage.emcvnx;

/**
 * Class containing constants for Emcvnx storage type implementation
 */
public class EmcVnxStorageConstants {

    /**
     * Version info key
     */
    static final String VERSION = "Version";

    /**
     * Model info key
     */
    static final String MODEL = "model";

    /**
     * Platform info key
     */
    static final String PLATFORM = "platform";

    /**
     * Mac address info key
     */
    static final String MAC_ADDRESS = "Mac_Address";

    /**
     * Name info key
     */
    static final String NAME = "name";
}
