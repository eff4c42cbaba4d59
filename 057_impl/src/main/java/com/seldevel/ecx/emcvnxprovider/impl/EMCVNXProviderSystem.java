/*
 * Reads the array's system info from the connection and fills in its software version, taken from
 * the id of the first installedSoftwareVersion object the connection lists.
 */
package com.seldevel.ecx.emcvnxprovider.impl;

import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXException;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSystemInfo;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

/**
 * System operation
 *
 */
public class EMCVNXProviderSystem {
    public EMCVNXSystemInfo getSystemInfo(EMCVNXClient client) {
        EMCVNXConnection conn = (EMCVNXConnection)client.getConnection();
        EMCVNXSystemInfo info = conn.getSystemInfo();
        info.setSoftwareVersion ( getSoftwareVersion(conn) );
        return info;
    }

    /**
     * Throws EMCVNXException when the list is null or empty; when there are several entries, only
     * the first is used.
     */
    private String getSoftwareVersion(EMCVNXConnection conn) {
    	List<JsonNode> result = conn.getObjectList(
    			"installedSoftwareVersion", JsonNode.class);
    	if(result == null || result.size() == 0)  {
    		throw new EMCVNXException("Unknown fatal error!");
    	}

    	return result.get(0).get("id").asText();
    }
}
