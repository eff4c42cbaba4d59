package com.seldevel.ecx.api.progress.summary;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.persistence.dto.ResourceSummaryDTO;

import java.util.List;

/**
 * Holds DTOs directly, unlike ProgressSummariesResource, which wraps each one in a
 * ResourceSummaryResource.
 */
public class ResourceSummaries extends BaseResourceSupport {
	private List<ResourceSummaryDTO> resourceSummarys;
	private SummaryResourceLinks links;
	private Long total;

	/**
	 * @return the resource summaries
	 */
	public List<ResourceSummaryDTO> getResourceSummarys() {
		return resourceSummarys;
	}


	public void setResourceSummarys(List<ResourceSummaryDTO> vmsummarys) {
		this.resourceSummarys = vmsummarys;
	}

	/**
	 * @return the links
	 */
	@Override
	public SummaryResourceLinks getLinks() {
		return links;
	}

	/**
	 * @param links
	 *            the links to set
	 */
	public void setLinks(SummaryResourceLinks links) {
		this.links = links;
	}

	/**
	 * @return the total
	 */
	public Long getTotal() {
		return total;
	}

	/**
	 * @param total
	 *            the total to set
	 */
	public void setTotal(Long total) {
		this.total = total;
	}

}
