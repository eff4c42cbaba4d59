/*
 * Carries a host candidate both ways through JSON: names, operating system, addresses, initiators,
 * matching results and an import option. Null members are left out when serialized because of
 * Include.NON_NULL, and keys with no matching member are ignored when parsed, so a partial object
 * round-trips without empty placeholders.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

@JsonSerialize
@JsonInclude(Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class EMCVNXPotentialHost {
	
	private String name;
	private String serverName;
	private String description;
	private String osName;
	private String osVersion;
	private String uuid;
	/**
	 * Addresses and initiators are separate string lists with no format check; an unset list is
	 * null and therefore omitted from output, while an empty list is still written as [].
	 */
	private List<String> kernelIPs;
	private List<String> mgmtIPs;
	private List<String> fcInitiators;
	private List<String> iscsiInitiators;
	/**
	 * matchedConditions holds integer codes and matchedHosts holds strings; the two lists are
	 * independent, and nothing ties their lengths or positions together.
	 */
	private List<Integer> matchedConditions;
	private List<String> matchedHosts;
	private Integer importOption;
	
	

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getOsName() {
		return osName;
	}

	public void setOsName(String osName) {
		this.osName = osName;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public List<String> getKernelIPs() {
		return kernelIPs;
	}

	public void setKernelIPs(List<String> kernelIPs) {
		this.kernelIPs = kernelIPs;
	}

	public List<String> getMgmtIPs() {
		return mgmtIPs;
	}

	public void setMgmtIPs(List<String> mgmtIPs) {
		this.mgmtIPs = mgmtIPs;
	}

	public List<String> getFcInitiators() {
		return fcInitiators;
	}

	public void setFcInitiators(List<String> fcInitiators) {
		this.fcInitiators = fcInitiators;
	}

	public List<String> getIscsiInitiators() {
		return iscsiInitiators;
	}

	public void setIscsiInitiators(List<String> iscsiInitiators) {
		this.iscsiInitiators = iscsiInitiators;
	}

	public List<Integer> getMatchedConditions() {
		return matchedConditions;
	}

	public void setMatchedConditions(List<Integer> matchedConditions) {
		this.matchedConditions = matchedConditions;
	}

	public List<String> getMatchedHosts() {
		return matchedHosts;
	}

	public void setMatchedHosts(List<String> matchedHosts) {
		this.matchedHosts = matchedHosts;
	}

	/**
	 * A boxed Integer, so an unset value stays null and is omitted from output; no range of
	 * accepted values is checked.
	 */
	public Integer getImportOption() {
		return importOption;
	}

	public void setImportOption(Integer importOption) {
		this.importOption = importOption;
	}

}
