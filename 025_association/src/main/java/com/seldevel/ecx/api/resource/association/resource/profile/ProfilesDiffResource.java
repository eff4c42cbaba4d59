/*
 * Holds one profile diff as the API returns it: the diff's id, metadata path, formatted timestamp,
 * included and excluded profile changes, and audit details. Each change side is a
 * ProfileChangeResource with added and removed lists of ChangedProfileResource entries. The
 * assembler fills all of these from a ProfilesDiff.
 */
package com.seldevel.ecx.api.resource.association.resource.profile;

import com.seldevel.ecx.api.resource.association.resource.AuditInformationResource;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.ArrayList;
import java.util.List;

public class ProfilesDiffResource extends BaseResourceSupport {

	private Long id;
	private String metadataPath;
	private String timestamp;
	
	/**
	 * Both sides start as empty objects, so getters never return null unless a setter passes null;
	 * a resource built from a null diff keeps these empty defaults.
	 */
	private ProfileChangeResource included = new ProfileChangeResource();
	private ProfileChangeResource excluded = new ProfileChangeResource();

	
	private AuditInformationResource audit = new AuditInformationResource();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getMetadataPath() {
		return metadataPath;
	}

	public void setMetadataPath(String metadataPath) {
		this.metadataPath = metadataPath;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	
	public ProfileChangeResource getIncluded() {
		return included;
	}

	public void setIncluded(ProfileChangeResource included) {
		this.included = included;
	}

	public ProfileChangeResource getExcluded() {
		return excluded;
	}

	public void setExcluded(ProfileChangeResource excluded) {
		this.excluded = excluded;
	}

	public AuditInformationResource getAudit() {
		return audit;
	}

	public void setAudit(AuditInformationResource audit) {
		this.audit = audit;
	}

	/**
	 * Groups the profiles added and removed on one side of the diff.
	 */
	public static class ProfileChangeResource {
		private List<ChangedProfileResource> added = new ArrayList<>();
		private List<ChangedProfileResource> removed = new ArrayList<>();
		public void add(ChangedProfileResource profile) {
			added.add(profile);
		}
		/**
		 * Despite its name, remove records the profile by appending it to the removed list;
		 * nothing is taken out of added.
		 */
		public void remove(ChangedProfileResource profile) {
			removed.add(profile);
		}
		public List<ChangedProfileResource> getAdded() {
			return added;
		}
		public List<ChangedProfileResource> getRemoved() {
			return removed;
		}
		public void setAdded(List<ChangedProfileResource> added) {
			this.added = added;
		}
		public void setRemoved(List<ChangedProfileResource> removed) {
			this.removed = removed;
		}
	}
	
	public static class ChangedProfileResource {
		private long id;
		private String name;
		public long getId() {
			return id;
		}
		public void setId(long id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
	}

}
