/*
 * Collects the request fields for registering an application server: address, port, types, user
 * and key references, certificate, nested credentials and flags. Bean Validation annotations bound
 * the host address, port and comment, and take effect only where a caller validates the object.
 * The credential list and operational settings reuse ApplicationCredentialCreateParams and
 * ApplicationOpProperties. Only getHostAddress changes a value, trimming it on read; every other
 * accessor passes its field through.
 */
package com.seldevel.ecx.serviceprovider.common.application.type;

import com.syncsort.dp.xsb.commons.type.ObjWithHref;

import java.util.List;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.Size;

public class ApplicationServerCreateParams 
{
	private	String				    name;
    @Size(min=1)
    private String                  hostAddress;
    /**
     * Validated range is 0 to 65535 inclusive; as a primitive it defaults to 0, which passes the
     * check when no port is given.
     */
    @Max(65535)
    @Min(0)
    private int                     portNumber; 
    /**
     * Caps the comment at 256 characters under validation; null is allowed.
     */
    @Size(max=256)
	private	String			        comment;
	/**
	 * Like the other Boolean fields here, null stands for "not supplied" and stays separate from
	 * false.
	 */
	private	Boolean			        catalogEligible;
    private	String			        serverType;
	private	String			        vsphereId;
	private	String			        applicationType;
    private String                  osType;
	private Boolean					useKeyAuthentication;
	
    
	private	ObjWithHref	            oskey;
	private	ObjWithHref	            osuser;
	private ObjWithHref             certificate;
	private	List<ApplicationCredentialCreateParams>	appCredentials;
	/**
	 * Starts as false rather than null, so an unset request reads as false; a later setter call
	 * with null still replaces it.
	 */
	private	Boolean		            addToCatJob = false;
    private ApplicationOpProperties opProperties;
	private String					xEndeavourSessionId;
    /**
     * Primitive, so it is false unless a setter changes it.
     */
    private boolean                 useCACertificate;
    private Boolean					application;
	private Boolean					script;
	
	public String getName() 
	{
		return name;
	}
	
    public void setName(String name) 
    {
		this.name = name;
	}
	
    /**
     * Trims leading and trailing whitespace on every read, so "  host1 " comes back as "host1"
     * while the stored field keeps its spaces. A null host address makes this call throw
     * NullPointerException.
     */
    public String getHostAddress() 
    {
        return hostAddress.trim();
    }
	
    public void setHostAddress(String hostAddress) 
    {
        this.hostAddress = hostAddress;
    }
    
    public int getPortNumber() 
    {
        return portNumber;
    }
    
    public void setPortNumber(int port) 
    {
        this.portNumber = port;
    }
	
    public String getComment() 
	{
		return comment;
	}
	
    public void setComment(String comment) 
    {
		this.comment = comment;
	}
	
    public Boolean getCatalogEligible()
	{
		return catalogEligible;
	}
    
	public void setCatalogEligible(Boolean catalogEligible)
	{
		this.catalogEligible = catalogEligible;
	}
	
	public String getServerType() 
	{
		return serverType;
	}

	public void setServerType(String serverType) 
	{
		this.serverType = serverType;
	}
	
    public String getVsphereId() 
    {
        return vsphereId;
    }
    
    public void setVsphereId(String vsphereId) 
    {
        this.vsphereId = vsphereId;
    }
	
    public String getApplicationType() 
	{
		return applicationType;
	}
	
    public void setApplicationType(String applicationType) 
    {
		this.applicationType = applicationType;
	}
	
    public String getOsType() 
    {
        return osType;
    }
    
    public void setOsType(String osType)
    {
        this.osType = osType;
    }
    
	public Boolean getUseKeyAuthentication()
	{
		return useKeyAuthentication;
	}

	public void setUseKeyAuthentication(Boolean useKeyAuthentication)
	{
		this.useKeyAuthentication = useKeyAuthentication;
	}
	
    public ObjWithHref getOskey() 
    {
        return oskey;
    }

    public void setOskey(ObjWithHref oskey) 
    {
        this.oskey = oskey;
    }

    public ObjWithHref getOsuser()
    {
        return osuser;
    }
    
    public void setOsuser(ObjWithHref osuser)
    {
        this.osuser = osuser;
    }
	
    public List<ApplicationCredentialCreateParams> getAppCredentials() 
    {
        return appCredentials;
    }

    public void setAppCredentials(List<ApplicationCredentialCreateParams> appCredentials) 
    {
        this.appCredentials = appCredentials;
    }
	
    public Boolean getAddToCatJob() 
    {
        return addToCatJob;
    }
	
    public void setAddToCatJob(Boolean addToCatJob)
    {
        this.addToCatJob = addToCatJob;
    }
      
    public ApplicationOpProperties getOpProperties()
    {
        return opProperties;
    }

    public void setOpProperties(ApplicationOpProperties opProperties)
    {
        this.opProperties = opProperties;
    }
	
	public String getxEndeavourSessionId()
	{
		return xEndeavourSessionId;
	}

	public void setxEndeavourSessionId(String xEndeavourSessionId)
	{
		this.xEndeavourSessionId = xEndeavourSessionId;
	}

	public Boolean getApplication()
	{
		return application;
	}

	public void setApplication(Boolean application)
	{
		this.application = application;
	}

	public Boolean getScript()
	{
		return script;
	}

	public void setScript(Boolean script)
	{
		this.script = script;
	}

	public ObjWithHref getCertificate()
    {
        return certificate;
    }

    public void setCertificate(ObjWithHref certificate)
    {
        this.certificate = certificate;
    }

    public boolean getUseCACertificate()
    {
        return useCACertificate;
    }

    public void setUseCACertificate(boolean useCACertificate)
    {
        this.useCACertificate = useCACertificate;
    }
}
