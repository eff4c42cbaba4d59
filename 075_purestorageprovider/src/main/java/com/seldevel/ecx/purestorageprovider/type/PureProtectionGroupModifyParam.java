/*
 * Request body for changing a protection group: an action; add, remove and full lists for host
 * groups, hosts, targets and volumes; and schedule and retention settings for snapshots and
 * replication. Every field is a reference type and NON_NULL drops nulls, so the JSON holds only
 * what a caller set. For example, a body with only snap_enabled set serializes to that single key.
 */
package com.seldevel.ecx.purestorageprovider.type;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PureProtectionGroupModifyParam {
	/**
	 * Free-form string. No values are checked or listed here, so the caller must supply one that
	 * the receiving API accepts.
	 */
	private String action;
	
	/**
	 * Four groups of three lists, for host groups, hosts, targets and volumes, each split into
	 * add, remove and full list. Nothing here prevents several lists of a group being set at once,
	 * and every list that is set is sent.
	 */
	private List<String> addhgrouplist;
	private List<String> remhgrouplist;
	private List<String> hgrouplist;
	private List<String> addhostlist;
	private List<String> remhostlist;
	private List<String> hostlist;
	private List<String> addtargetlist;
	private List<String> remtargetlist;
	private List<String> targetlist;
	private List<String> addvollist;
	private List<String> remvollist;
	private List<String> vollist;
	
	/**
	 * Boxed Integer and Boolean are used so that an unset value stays null and is left out of the
	 * JSON. A primitive would always be written, as 0 or false, even when the caller never set it.
	 */
	private Integer all_for;
	private Boolean allowed;
	private Integer days;
	private Integer per_day;
	private Integer replicate_at;
	
	/**
	 * Inner holder for a start and an end, written as a nested object under replicate_blackout
	 * with keys start and end. It is declared without static, so creating one needs an enclosing
	 * instance, as in param.new ReplicateBlackOut(). Its fields have no NON_NULL annotation, so
	 * under default mapper settings a blackout with only start set also writes end as null.
	 */
	public class ReplicateBlackOut{
		private Integer start;
		private Integer end;
		
		public Integer getStart() {
			return start;
		}
		public void setStart(Integer start) {
			this.start = start;
		}
		public Integer getEnd() {
			return end;
		}
		public void setEnd(Integer end) {
			this.end = end;
		}
	}
	
	private ReplicateBlackOut replicate_blackout;
	
	/**
	 * The replication and snapshot settings mirror each other: each has an enabled flag, a
	 * frequency and an at value. All of them are nullable, so each can be set or left out
	 * independently.
	 */
	private Boolean replicate_enabled;
	private Integer replicate_frequency;
	private Integer snap_at;
	private Boolean snap_enabled;
	private Integer snap_frequency;
	
	/**
	 * The target_ prefixed retention values run parallel to all_for, days and per_day above but
	 * use separate keys. They serialize independently, so setting one family leaves the other out
	 * of the request.
	 */
	private Integer target_all_for;
	private Integer target_days;
	private Integer target_per_day;
	
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public List<String> getAddhgrouplist() {
		return addhgrouplist;
	}
	public void setAddhgrouplist(List<String> addhgrouplist) {
		this.addhgrouplist = addhgrouplist;
	}
	public List<String> getRemhgrouplist() {
		return remhgrouplist;
	}
	public void setRemhgrouplist(List<String> remhgrouplist) {
		this.remhgrouplist = remhgrouplist;
	}
	public List<String> getHgrouplist() {
		return hgrouplist;
	}
	public void setHgrouplist(List<String> hgrouplist) {
		this.hgrouplist = hgrouplist;
	}
	public List<String> getAddhostlist() {
		return addhostlist;
	}
	public void setAddhostlist(List<String> addhostlist) {
		this.addhostlist = addhostlist;
	}
	public List<String> getRemhostlist() {
		return remhostlist;
	}
	public void setRemhostlist(List<String> remhostlist) {
		this.remhostlist = remhostlist;
	}
	public List<String> getHostlist() {
		return hostlist;
	}
	public void setHostlist(List<String> hostlist) {
		this.hostlist = hostlist;
	}
	public List<String> getAddtargetlist() {
		return addtargetlist;
	}
	public void setAddtargetlist(List<String> addtargetlist) {
		this.addtargetlist = addtargetlist;
	}
	public List<String> getRemtargetlist() {
		return remtargetlist;
	}
	public void setRemtargetlist(List<String> remtargetlist) {
		this.remtargetlist = remtargetlist;
	}
	public List<String> getTargetlist() {
		return targetlist;
	}
	public void setTargetlist(List<String> targetlist) {
		this.targetlist = targetlist;
	}
	public List<String> getAddvollist() {
		return addvollist;
	}
	public void setAddvollist(List<String> addvollist) {
		this.addvollist = addvollist;
	}
	public List<String> getRemvollist() {
		return remvollist;
	}
	public void setRemvollist(List<String> remvollist) {
		this.remvollist = remvollist;
	}
	public List<String> getVollist() {
		return vollist;
	}
	public void setVollist(List<String> vollist) {
		this.vollist = vollist;
	}
	public Integer getAll_for() {
		return all_for;
	}
	public void setAll_for(Integer all_for) {
		this.all_for = all_for;
	}
	public Boolean getAllowed() {
		return allowed;
	}
	public void setAllowed(Boolean allowed) {
		this.allowed = allowed;
	}
	public Integer getDays() {
		return days;
	}
	public void setDays(Integer days) {
		this.days = days;
	}
	public Integer getPer_day() {
		return per_day;
	}
	public void setPer_day(Integer per_day) {
		this.per_day = per_day;
	}
	public Integer getReplicate_at() {
		return replicate_at;
	}
	public void setReplicate_at(Integer replicate_at) {
		this.replicate_at = replicate_at;
	}
	public ReplicateBlackOut getReplicate_blackout() {
		return replicate_blackout;
	}
	public void setReplicate_blackout(ReplicateBlackOut replicate_blackout) {
		this.replicate_blackout = replicate_blackout;
	}
	public Boolean getReplicate_enabled() {
		return replicate_enabled;
	}
	public void setReplicate_enabled(Boolean replicate_enabled) {
		this.replicate_enabled = replicate_enabled;
	}
	public Integer getReplicate_frequency() {
		return replicate_frequency;
	}
	public void setReplicate_frequency(Integer replicate_frequency) {
		this.replicate_frequency = replicate_frequency;
	}
	public Integer getSnap_at() {
		return snap_at;
	}
	public void setSnap_at(Integer snap_at) {
		this.snap_at = snap_at;
	}
	public Boolean getSnap_enabled() {
		return snap_enabled;
	}
	public void setSnap_enabled(Boolean snap_enabled) {
		this.snap_enabled = snap_enabled;
	}
	public Integer getSnap_frequency() {
		return snap_frequency;
	}
	public void setSnap_frequency(Integer snap_frequency) {
		this.snap_frequency = snap_frequency;
	}
	public Integer getTarget_all_for() {
		return target_all_for;
	}
	public void setTarget_all_for(Integer target_all_for) {
		this.target_all_for = target_all_for;
	}
	public Integer getTarget_days() {
		return target_days;
	}
	public void setTarget_days(Integer target_days) {
		this.target_days = target_days;
	}
	public Integer getTarget_per_day() {
		return target_per_day;
	}
	public void setTarget_per_day(Integer target_per_day) {
		this.target_per_day = target_per_day;
	}
	
}
