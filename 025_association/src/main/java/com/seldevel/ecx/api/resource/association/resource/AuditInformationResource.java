/*
 * Copies an AuditInformation into a bean that the API returns, through the static from method;
 * version and build are copied as they are and may be null.
 */
package com.seldevel.ecx.api.resource.association.resource;

import com.seldevel.ecx.resource.association.diff.AuditInformation;

import java.util.ArrayList;
import java.util.List;

/**
 * Release and stack details of a diff as shown by the API.
 */
public class AuditInformationResource {

	private String version;
	private String build;
	/**
	 * Starts as an empty list, so a resource with no trace shows an empty list rather than null
	 * unless setStackTrace is given null.
	 */
	private List<String> stackTrace = new ArrayList<>();

	/**
	 * A null audit gives an empty resource.
	 */
	public static AuditInformationResource from(AuditInformation audit) {
		AuditInformationResource resource = new AuditInformationResource();
		if (audit != null) {
			resource.setVersion(audit.getVersion());
			resource.setBuild(audit.getBuild());
			// Skipping a null trace keeps the empty default list; a non-null list returned by
			// getStackTrace is stored as is, not copied.
			if (audit.getStackTrace() != null) {
				resource.setStackTrace(audit.getStackTrace());
			}
		}
		return resource;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getBuild() {
		return build;
	}

	public void setBuild(String build) {
		this.build = build;
	}

	public List<String> getStackTrace() {
		return stackTrace;
	}

	public void setStackTrace(List<String> stackTrace) {
		this.stackTrace = stackTrace;
	}
}
