/*
 * Adds the settings of one scan to the inherited registration properties.
 * IESecurityServer.defineAndStartSecurityScan sends policy, directory, emails and filters as the
 * JSON body of the new scan; only the registration properties are kept for later job calls.
 */
package com.ibm.cdm.securityscanserverprovider.impl.indexengine;

import com.ibm.cdm.securityscanserverprovider.common.SecurityScanServerIn;
import com.ibm.cdm.securityscanserverprovider.impl.indexengine.restapi.Filters;

import java.util.ArrayList;
import java.util.List;

/** An Index Engine server's registration properties and the scan to run: policy (job) name, directory, mail recipients and filters. */
public class IESecurityScanServerIn extends SecurityScanServerIn {

	private String scanPolicy;
	private String scanDirectory;
	/**
	 * Starts as an empty list, and filters start as a new Filters, so a scan that sets neither
	 * sends an empty list and default filters. The setters accept null, and that null is then
	 * serialized as the field value.
	 */
	private List<String> scanListOfEmailAddresses = new ArrayList<String>();
	private Filters scanFilters = new Filters();

	public String getScanPolicy() {
		return scanPolicy;
	}

	public void setScanPolicy(String scanPolicy) {
		this.scanPolicy = scanPolicy;
	}

	public String getScanDirectory() {
		return scanDirectory;
	}

	public void setScanDirectory(String scanDirectory) {
		this.scanDirectory = scanDirectory;
	}

	public List<String> getScanListOfEmailAddresses() {
		return scanListOfEmailAddresses;
	}

	public void setScanListOfEmailAddresses(List<String> scanListOfEmailAddresses) {
		this.scanListOfEmailAddresses = scanListOfEmailAddresses;
	}

	public Filters getScanFilters() {
		return scanFilters;
	}

	public void setScanFilters(Filters scanFilters) {
		this.scanFilters = scanFilters;
	}
}
