/*
 * Jackson binding for the body of a browse request: a list of child nodes under contents and an
 * optional self link. Unknown JSON properties are ignored at every level, so extra server fields
 * don't break parsing.
 */
package com.seldevel.ecx.serviceprovider.catalog.ibmfcm.utils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/*
 * content  : [
 * 				{
 * 					links : {}
 * 					url : ,
 * 					obj :
 * 						{
 * 							type : "VirtualMachine",
 * 							value : "vm-111"
 * 						},
 * 					path : "/vm/S1",
 * 					properties : {
 * 							name : "H1",
 * 								type : "ComputeResource"			
 * 					}
 * 				}
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class VSphereNodeContainer {

	@JsonProperty
	private Links links;
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Links {
		@JsonProperty
		private Link self;
	};
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Link {
		@JsonProperty
		private String rel;
		@JsonProperty
		private String href;
	}
	
	/**
	 * Only this field has accessors; the browse code reads the child list from it and treats a
	 * null list as no children.
	 */
	@JsonProperty
	List<VSphereNode> contents;
	
	public List<VSphereNode> getContents() {
		return contents;
	}
	
	public void setContents(List<VSphereNode> contents) {
		this.contents = contents;
	}
	
}
