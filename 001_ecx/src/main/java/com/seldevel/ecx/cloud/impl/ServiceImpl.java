/*
 * Holds a service's type, endpoint and property map for subclasses such as storage
 * implementations. The no-argument constructor starts with empty strings and an empty map. The
 * other constructor stores its arguments as given, keeping a reference to the caller's map.
 */
package com.seldevel.ecx.cloud.impl;

import com.seldevel.ecx.cloud.Service;

import java.util.HashMap;
import java.util.Map;

public class ServiceImpl implements Service
{
    protected String endPoint;
    protected String type;
    protected Map<String, String> properties;
    
    public ServiceImpl() {
        this.type = "";
    	this.endPoint = "";
    	this.properties = new HashMap<String, String>();
    }

    public ServiceImpl(String type, String endPoint, Map<String, String> properties) {
        this.type = type;
        this.endPoint = endPoint;
        this.properties = properties;
    }
    
    @Override
    public String getEndPoint() {
        return endPoint;
    }

    public Map<String,String> getProperties() {
        return(properties);
    }

    @Override
    public String getType() {
    	return this.type;
    }
}
