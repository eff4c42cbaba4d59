package com.seldevel.ecx.api.ibmsvc.resource;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.List;

/**
 * A site holding copies of the asked objects, with its score (the percent of the asked objects
 * it holds) and the asked resources it misses.
 */
@JsonInclude(Include.NON_NULL)
public class NodeVersionCopySiteResource extends BaseResourceSupport {
	private String id;
	private String name;
	private Integer score;
	private List<String> missingResources;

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

	public Integer getScore() {
		return score;
	}

	public void setScore(Integer score) {
		this.score = score;
	}

	/** The links of the asked resources the site holds no copy of. */
	public List<String> getMissingResources() {
		return missingResources;
	}

	public void setMissingResources(List<String> missingResources) {
		this.missingResources = missingResources;
	}
}
