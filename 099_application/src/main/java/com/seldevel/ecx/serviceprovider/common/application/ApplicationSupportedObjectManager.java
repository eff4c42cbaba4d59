/*
 * Maps the uppercase application type codes DBINST, DBGROUP, DB, DBFLDR and DBLABEL to catalog
 * supported-object names, filled once in each instance's constructor.
 */
package com.seldevel.ecx.serviceprovider.common.application;

import java.util.HashMap;
import java.util.Map;

public class ApplicationSupportedObjectManager {
	private final Map<String, String> map = new HashMap<>();
    
    public ApplicationSupportedObjectManager() {
        map.put("DBINST", "instance");
        map.put("DBGROUP", "databasegroup");
        map.put("DB", "database");
        map.put("DBFLDR", "databasefolder");
        map.put("DBLABEL", "databaselabel");
    }
    
    /**
     * Returns the instance's own map rather than a copy, so callers' changes show up in later
     * calls.
     */
    public Map<String, String> createMap() {
    	return map;
    }
}
