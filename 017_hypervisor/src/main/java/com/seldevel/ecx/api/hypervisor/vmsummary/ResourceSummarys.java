/*
 * Plain holder pairing a list of ResourceSummaryDTO records with a total count and single-summary
 * links. getLinks is overridden so that callers get the HypervisorVmSummaryResourceLinks type
 * directly instead of the base links type.
 */
package com.seldevel.ecx.api.hypervisor.vmsummary;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.persistence.dto.ResourceSummaryDTO;

import java.util.List;

public class ResourceSummarys extends BaseResourceSupport {

	private List<ResourceSummaryDTO> resourceSummarys;
	private HypervisorVmSummaryResourceLinks links;
	/**
	 * Null until setTotal is called.
	 */
	private Long total;

	public List<ResourceSummaryDTO> getResourceSummarys() {
		return resourceSummarys;
	}

	public void setResourceSummarys(List<ResourceSummaryDTO> vmsummarys) {
		this.resourceSummarys = vmsummarys;
	}

	@Override
	public HypervisorVmSummaryResourceLinks getLinks() {
		return links;
	}

	public void setLinks(HypervisorVmSummaryResourceLinks links) {
		this.links = links;
	}

	public Long getTotal() {
		return total;
	}

	public void setTotal(Long total) {
		this.total = total;
	}
}
