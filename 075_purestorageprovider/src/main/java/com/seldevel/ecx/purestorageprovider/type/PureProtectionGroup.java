package com.seldevel.ecx.purestorageprovider.type;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.List;

/**
 * A protection group: its member volumes, hosts or host groups, the array it comes from and its
 * replication targets. target, sourceArrayId, memberType and offloadTargets are filled in by the
 * provider.
 */
@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PureProtectionGroup extends DTOProviderBase {
	private String source;
	private List<String> volumes;
	private List<String> hosts;
	private List<String> hgroups;
	private List<PgTarget> targets;
	@JsonIgnore
	private boolean target;
	@JsonIgnore
	private String sourceArrayId;
	@JsonIgnore
	private PgType memberType;
	private List<PgOffloadTarget> offloadTargets;

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public List<String> getVolumes() {
		return volumes;
	}

	public void setVolumes(List<String> volumes) {
		this.volumes = volumes;
	}

	public List<String> getHosts() {
		return hosts;
	}

	public void setHosts(List<String> hosts) {
		this.hosts = hosts;
	}

	public List<String> getHgroups() {
		return hgroups;
	}

	public void setHgroups(List<String> hgroups) {
		this.hgroups = hgroups;
	}

	public List<PgTarget> getTargets() {
		return targets;
	}

	public void setTargets(List<PgTarget> targets) {
		this.targets = targets;
	}

	public boolean isTarget() {
		return target;
	}

	public void setTarget(boolean target) {
		this.target = target;
	}

	public String getSourceArrayId() {
		return sourceArrayId;
	}

	public void setSourceArrayId(String sourceArrayId) {
		this.sourceArrayId = sourceArrayId;
	}

	public PgType getMemberType() {
		return memberType;
	}

	public void setMemberType(PgType memberType) {
		this.memberType = memberType;
	}

	public List<PgOffloadTarget> getOffloadTargets() {
		return offloadTargets;
	}

	public void setOffloadTargets(List<PgOffloadTarget> offloadTargets) {
		this.offloadTargets = offloadTargets;
	}

	/**
	 * The kind of members a group holds; the provider sets it from the first member list present.
	 */
	public enum PgType {
		VOLUME, HOST, HRGOUP, OFFLOAD, EMPTY
	}

	/**
	 * An offload target the group sends its snapshots to.
	 */
	public static class PgOffloadTarget {
		private String name;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	/**
	 * A replication target array of the group; allowed tells whether that array accepts it.
	 */
	public static class PgTarget {
		private String name;
		private boolean allowed;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public boolean isAllowed() {
			return allowed;
		}

		public void setAllowed(boolean allowed) {
			this.allowed = allowed;
		}
	}

}
