/*
 * Response shape for one server, used directly for catalog nodes and through IBMSVCDetailResource
 * for registered servers. The assemblers fill it one field at a time, and NON_NULL drops whatever
 * they leave unset. Examples are the RBAC path of an unregistered catalog node, or a site name
 * that could not be found.
 */
package com.seldevel.ecx.api.ibmsvc.resource;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;

import java.util.Map;

/**
 * A registered IBM Spectrum Virtualize server as the API returns it.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class IBMSVCResource extends BaseResourceSupport {

	/**
	 * Fixed to ibmsvc and returned by the overridden getResourceType. There is no setter, so every
	 * instance reports the same type.
	 */
	private final String resourceType = "ibmsvc";
	private String id;
	private String name;
	private String hostAddress;
	private ObjWithHref user;
	private String comment;
	/**
	 * Boxed here, unlike the domain's int. The catalog assembler never sets it, so catalog output
	 * omits the port, while detail output always carries one.
	 */
	private Integer portNumber;
	/**
	 * Copied as is. A null from the domain leaves the key out.
	 */
	private Boolean sslConnection;
	private String uniqueId;
	/**
	 * siteId is set whenever the source has one, even if the name lookup fails, so the output can
	 * hold siteId without siteName.
	 */
	private String siteId;
	private String siteName;
	/**
	 * Null for an unregistered catalog node, so the key is omitted there.
	 */
	private String rbacPath;
	/**
	 * Holds the same map reference as the domain object; it is not copied.
	 */
	private Map<String, Object> properties;

	@Override
	public String getResourceType() {
		return resourceType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHostAddress() {
		return hostAddress;
	}

	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}

	public ObjWithHref getUser() {
		return user;
	}

	public void setUser(ObjWithHref user) {
		this.user = user;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Integer getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(Integer portNumber) {
		this.portNumber = portNumber;
	}

	public Boolean getSslConnection() {
		return sslConnection;
	}

	public void setSslConnection(Boolean sslConnection) {
		this.sslConnection = sslConnection;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getRbacPath() {
		return rbacPath;
	}

	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}
}
