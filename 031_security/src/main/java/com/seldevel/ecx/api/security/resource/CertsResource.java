/*
 * Collection response for certificates that keeps a count alongside the list; setting the list
 * also updates the count.
 */
package com.seldevel.ecx.api.security.resource;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.ArrayList;
import java.util.List;

public class CertsResource extends BaseResourceSupport {
	private List<CertResource> certificates = new ArrayList<>();

	private int total;
	
	/**
	 * @return the certificates
	 */
	public List<CertResource> getCertificates() {
		return certificates;
	}

	/**
	 * @param certificates the certificates to set
	 */
	public void setCertificates(List<CertResource> certificates) {
		this.certificates = certificates;
		// A null list gives total 0. Adding to the list later, or calling setTotal directly, can
		// leave the total out of step with the list.
		if (certificates != null)
			setTotal(certificates.size());
		else
			setTotal(0);
	}
	
	public int getTotal() {
		return total;
	}
	
	public void setTotal(int total) {
		this.total = total;
	}
}
