package com.seldevel.ecx.api.storage.resource;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.List;

/**
 * A site holding copies of a storage node, with its score (the percent of the asked objects it holds) and, for a
 * query, the asked resources it misses.
 */
@JsonInclude(Include.NON_NULL)
public class NodeVersionCopySiteResource extends BaseResourceSupport {

	private String id;
	private String name;
	private String description;
	private Integer score;
	private AdditionalInfo additionalInfo;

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getScore() {
		return score;
	}

	public void setScore(Integer score) {
		this.score = score;
	}

	public AdditionalInfo getAdditionalInfo() {
		return additionalInfo;
	}

	public void setAdditionalInfo(AdditionalInfo additionalInfo) {
		this.additionalInfo = additionalInfo;
	}

	/** The asked resources the site holds no copy of. */
	public static class AdditionalInfo {
		private List<MissingResource> missingResources;

		public List<MissingResource> getMissingResources() {
			return missingResources;
		}

		public void setMissingResources(List<MissingResource> missingResources) {
			this.missingResources = missingResources;
		}
	}

	/** One asked resource: its type, link and name. */
	public static class MissingResource {
		private String resourceType;
		private String url;
		private String name;

		public String getResourceType() {
			return resourceType;
		}

		public void setResourceType(String resourceType) {
			this.resourceType = resourceType;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
