/*
 * Reads and changes array-wide state through the client's connection: the connection key, remote
 * array connections, space usage and controllers. Each method casts the client's connection and
 * names the array resource. It adds a query flag or a sub-path, and leaves the request and
 * response mapping to the connection.
 */
package com.seldevel.ecx.purestorageprovider.impl;

import com.seldevel.ecx.purestorageprovider.type.PureClient;
import com.seldevel.ecx.purestorageprovider.type.PureRemoteArray;
import com.seldevel.ecx.purestorageprovider.type.PureRemoteArrayCreateParam;
import com.seldevel.ecx.purestorageprovider.type.PureSystemController;
import com.seldevel.ecx.purestorageprovider.type.PureSystemUsage;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PureStorageProviderSystem {
    private static final Logger logger = LoggerFactory.getLogger(PureStorageProviderSystem.class);
    
    public String getConnectionKey(PureClient client) {
        PureStorageConnection conn = (PureStorageConnection)client.getConnection();
        
        Map<String, Object> params = new HashMap<String, Object>();
        // The flag asks the array endpoint to include the connection key, and the reply is read as
        // a raw JSON tree.
        params.put("connection_key", true);
        
        JsonNode res = conn.getSingletonObject("array", params, JsonNode.class);
        
        // path returns a missing node rather than null, so an absent field yields null here
        // instead of throwing.
        return res.path("connection_key").textValue();
    }
    
    public List<PureRemoteArray> getRemoteArrays(PureClient client) {
        PureStorageConnection conn = (PureStorageConnection)client.getConnection();
        
        // Passes an explicit API version string along with the connection sub-path, rather than
        // relying on the connection's own version.
        List<PureRemoteArray> arrays = conn.getObjectListWithApi(
                "1.6",
                "array", 
                null, 
                PureRemoteArray.class,
                "connection");
        
        return arrays;
    }
    
    public PureRemoteArray createRemoteArray(PureClient client, PureRemoteArrayCreateParam param) {
        PureStorageConnection conn = (PureStorageConnection)client.getConnection();
        
        // Creates the object under the array's connection sub-path from the given parameters and
        // maps the reply to a remote array.
        PureRemoteArray array = conn.createObject("array", "connection", param, PureRemoteArray.class);
        
        return array;
    }
    
    public void deleteRemoteArray(PureClient client, String remoteArrayAname) {
        PureStorageConnection conn = (PureStorageConnection)client.getConnection();
        // Removes the remote connection named by the argument; no parameters are sent.
        conn.deleteObject("array", "connection", null, remoteArrayAname);
    }
    
    public PureSystemUsage getSystemUsage(PureClient client) {
        PureStorageConnection conn = (PureStorageConnection)client.getConnection();
        
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("space", true);
        
        List<PureSystemUsage> res = conn.getObjectList("array", params, PureSystemUsage.class);
        
        // A null or empty list yields null. Otherwise only the first entry is returned, and any
        // further entries are ignored.
        if(res == null || res.isEmpty()) {
            return null;
        }
        
        return res.get(0);
    }
    
    public List<PureSystemController> getSystemControllers(PureClient client) {
        PureStorageConnection conn = (PureStorageConnection)client.getConnection();
        
        Map<String, Object> params = new HashMap<String, Object>();
        // Same array resource as the usage query, but with the controllers flag, so the reply maps
        // to a list of controllers.
        params.put("controllers", true);
        
        return conn.getObjectList("array", params, PureSystemController.class);
    }
}
