/*
 * Input shape for creating a credential, with the same kinds of values as ApplicationCredential
 * apart from the server id. Fields are only stored and returned; nothing here validates or
 * normalizes them.
 */
package com.seldevel.ecx.serviceprovider.common.application.type;

import com.syncsort.dp.xsb.commons.type.ObjWithHref;

public class ApplicationCredentialCreateParams 
{
    private String credentialType;
	private String id;
	private String comment;
	private String instanceName;
	private	ObjWithHref		appuser;
	/**
	 * Boxed Boolean, so null records that no value was supplied, which a caller can tell apart
	 * from an explicit false.
	 */
	private Boolean	useForAllInstances;
	
	public String getId() 
	{
		return id;
	}
	
    public void setId(String id) 
    {
		this.id = id;
	}
	
    public String getCredentialType()
    {
        return credentialType;
    }
    /**
     * Stores the argument exactly as given; no case folding or trimming of the type string takes
     * place.
     */
    public void setCredentialType(String credentialtype)
    {
        this.credentialType = credentialtype;
    }
	
    
	public String getComment() 
	{
		return comment;
	}
	public void setComment(String comment) 
	{
		this.comment = comment;
	}
	
    public String getInstanceName() 
    {
        return instanceName;
    }
    public void setInstanceName(String instanceName) 
    {
        this.instanceName = instanceName;
    }
	
    public ObjWithHref getAppuser()
    {
        return appuser;
    }
    public void setAppuser(ObjWithHref appuser)
    {
        this.appuser = appuser;
    }
	
    public Boolean getUseForAllInstances() 
    {
        return useForAllInstances;
    }
    public void setUseForAllInstances(Boolean useForAllInstances) 
    {
        this.useForAllInstances = useForAllInstances;
    }
}
