/*
 * Carries a server type's identifier, display name and a free-form properties value for JSON
 * output, building on BaseResourceSupport.
 */
package com.seldevel.ecx.serviceprovider.common.application.resource;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonRawValue;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * Null fields are left out of the serialized JSON instead of being written as null, so an unset
 * properties value produces no key at all.
 */
@JsonInclude( JsonInclude.Include.NON_NULL )
public class ApplicationServerTypeResource extends BaseResourceSupport 
{
	private String  applicationServerType;
	private String  displayName;
	
    /**
     * Jackson writes this value's string form verbatim, without quoting or escaping, so whatever
     * is set must already be valid JSON text at serialization time.
     */
    @JsonRawValue
	private Object properties;
	
    public Object getProperties()
    {
        return properties;
    }

    public void setProperties(Object properties)
    {
        this.properties = properties;
    }

    public String getApplicationServerType()
    {
        return applicationServerType;
    }

    public void setApplicationServerType(String applicationServerType)
    {
        this.applicationServerType = applicationServerType;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

}
