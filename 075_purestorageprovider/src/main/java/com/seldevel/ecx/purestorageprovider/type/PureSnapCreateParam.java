/*
 * Carries the parameters of a snapshot-create request, serialised by Jackson with null fields left
 * out, so source, suffix and the boxed replicate flags are omitted while unset.
 */
package com.seldevel.ecx.purestorageprovider.type;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

@JsonSerialize()
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PureSnapCreateParam {
	/**
	 * This field is static, so one value is shared by every instance. Jackson still writes it as
	 * "snap" through the instance getter getSnap, and because it is primitive it is never null, so
	 * NON_NULL never drops it.
	 */
	private static boolean snap = true;
    private List<String> source;
    private String suffix;
    private Boolean replicate;
    private Boolean replicate_now;
    
	/**
	 * @return the snap
	 */
	public boolean getSnap() {
		return snap;
	}
	/**
	 * @return the source
	 */
	public List<String> getSource() {
		return source;
	}
	/**
	 * @param source the source to set
	 */
	public void setSource(List<String> source) {
		this.source = source;
	}
	
	public String getSuffix() {
		return suffix;
	}
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}
	public Boolean getReplicate() {
		return replicate;
	}
	public void setReplicate(Boolean replicate) {
		this.replicate = replicate;
	}
	public Boolean getReplicate_now() {
		return replicate_now;
	}
	public void setReplicate_now(Boolean replicate_now) {
		this.replicate_now = replicate_now;
	}
	
	/**
	 * Changes the shared flag for all instances, including ones already built.
	 */
	public static void setSnap(boolean snap) {
		PureSnapCreateParam.snap = snap;
	}
}
