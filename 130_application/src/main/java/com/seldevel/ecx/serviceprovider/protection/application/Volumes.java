/*
 * Maps a JSON document holding a list of volumes onto Volume objects, ignoring unknown properties
 * at every level. Each Volume combines fields read from the document with working state that
 * callers set through setters while processing it. The document supplies identity, host, links,
 * copy eligibility, mount points and disks. The working state covers discovery and protection
 * flags, database disk details, VM and volume info, and pre/post backup outcomes.
 * checkIfDatabaseProtectableBySnapshot derives the snapshot flag from the database disks, so
 * setDbDisks must run before it for the result to reflect them.
 */
package com.seldevel.ecx.serviceprovider.protection.application;

import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.VolumeInfo;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.serviceprovider.commons.ErrorMessages;
import com.syncsort.dp.xsb.serviceprovider.protection.common.vmware.SourceVmInfo;

import java.util.List;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Volumes
{
	/**
	 * Null when the document has no volumes key; no default list is created.
	 */
	@JsonProperty
	private List<Volume> volumes;

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Volume
	{
		@JsonProperty
		private String id;

		@JsonProperty
		private String type;

		@JsonProperty
		private String host;

		@JsonProperty
		private String name;

		@JsonProperty
		private Links links;

		/**
		 * Primitive, so it reads false when the JSON omits it.
		 */
		@JsonProperty
		private boolean isEligibleForCopy;

		@JsonProperty
		private List<String> mountPoints;

		@JsonProperty
		private String ineligibleForCopyReason;

		@JsonProperty
		private List<Disk> disks;

		/**
		 * Created once per Volume and never replaced; the append and clear methods and both
		 * message getters share this one collector.
		 */
		private final ErrorMessages errorMessage = new ErrorMessages();

		private boolean discovered;

		/**
		 * Null until setDbDisks runs; checkIfDatabaseProtectableBySnapshot treats null like an
		 * empty set.
		 */
		private Set<DatabaseInfo.DBDiskInfo> dbDisks;
		private boolean isProtected;

		private SourceVmInfo srcVmInfo;
		
		private DiscoverResult.VmInfo vmInfo;
		
		private VolumeInfo volInfo;
		
		private boolean protectableBySnapshot;
		
		private boolean preBackupSuccess;
		private boolean postBackupSuccess;
		
		private String vsphereId;
		
		
		public boolean isProtected() {
			return isProtected;
		}

		public void setProtected(boolean isProtected) {
			this.isProtected = isProtected;
		}

		public String getId()
		{
			return id;
		}

		public void setId(String id)
		{
			this.id = id;
		}

		public String getType()
		{
			return type;
		}

		public String getHost()
		{
			return host;
		}

		public String getName()
		{
			return name;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		/**
		 * Returns the same text as getErrorMessage; both read the shared collector, so appended
		 * messages accumulate until clearAllMessages is called.
		 */
		public String getLastErrorMessage()
		{
			return errorMessage.getErrorMessages();
		}

		/**
		 * Returns null when links or its appserver entry is absent; otherwise the appserver href,
		 * which may itself be null if the JSON link lacked it.
		 */
		public String getServersHRef()
		{
			if(links != null && links.appserver != null)
				return links.appserver.href;
			return null;
		}
		
		public boolean isEligibleForCopy() {
			return isEligibleForCopy;
		}

		public void setEligibleForCopy(boolean isEligibleForCopy) {
			this.isEligibleForCopy = isEligibleForCopy;
		}

		public List<String> getMountPoints() {
			return mountPoints;
		}

		public void setMountPoints(List<String> mountPoints) {
			this.mountPoints = mountPoints;
		}

		public String getIneligibleForCopyReason() {
			return ineligibleForCopyReason;
		}

		public void setIneligibleForCopyReason(String ineligibleForCopyReason) {
			this.ineligibleForCopyReason = ineligibleForCopyReason;
		}

		public String getErrorMessage() {
			return errorMessage.getErrorMessages();
		}

		/**
		 * Adds to, rather than replaces, earlier messages; call clearAllMessages to start over.
		 */
		public void appendToLastErrorMessage(String message) {
			this.errorMessage.appendErrorMessage(message);
		}
		
		public void clearAllMessages() {
			this.errorMessage.clearAllMessages();
		}

		public boolean isDiscovered() {
			return discovered;
		}

		public void setDiscovered(boolean discovered) {
			this.discovered = discovered;
		}

		public Set<DatabaseInfo.DBDiskInfo> getDbDisks() {
			return dbDisks;
		}

		public void setDbDisks(Set<DatabaseInfo.DBDiskInfo> disks) {
			this.dbDisks = disks;
		}

		public List<Disk> getDisks() {
			return disks;
		}

		public void setDisks(List<Disk> disks) {
			this.disks = disks;
		}

		public SourceVmInfo getSrcVmInfo() {
			return srcVmInfo;
		}

		public void setSrcVmInfo(SourceVmInfo srcVmInfo) {
			this.srcVmInfo = srcVmInfo;
		}

		public DiscoverResult.VmInfo getVmInfo() {
			return vmInfo;
		}

		public void setVmInfo(DiscoverResult.VmInfo vmInfo) {
			this.vmInfo = vmInfo;
		}

		public VolumeInfo getVolInfo() {
			return volInfo;
		}

		public void setVolInfo(VolumeInfo volInfo) {
			this.volInfo = volInfo;
		}

		public boolean isProtectableBySnapshot() {
			return protectableBySnapshot;
		}

		public void setProtectableBySnapshot(boolean protectableBySnapshot) {
			this.protectableBySnapshot = protectableBySnapshot;
		}

		/**
		 * Resets the flag to false first so that every early return leaves it false; it becomes
		 * true only when the set is non-empty and every disk reports protectable. Example: with
		 * three disks where the second reports false, the loop returns at the second disk and the
		 * flag stays false; a null or empty set also yields false.
		 */
		public void checkIfDatabaseProtectableBySnapshot() {
			setProtectableBySnapshot(false);
			
			if (this.dbDisks ==null || this.dbDisks.size()==0)
				return;

			for (DatabaseInfo.DBDiskInfo dbDisk : this.dbDisks) {
				if (!dbDisk.isProtectableBySnapshot())
					return; // if one of its disks is not protectable by snapshot, set whole to false
				
			}
			setProtectableBySnapshot(true);
		}

		/**
		 * Holds the appserver link that getServersHRef follows; Jackson fills the field.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Links
		{
			@JsonProperty
			protected Link appserver;
		}

		/**
		 * getServersHRef reads href from this link.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Link
		{
			@JsonProperty
			protected String rel;

			@JsonProperty
			protected String href;
		}

		/**
		 * Entry from the volume's disks array; only its parent disk reference is mapped.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Disk
		{
			@JsonProperty
			protected String parentDisk;

			public String getParentDisk() {
				return parentDisk;
			}

			public void setParentDisk(String parentDisk) {
				this.parentDisk = parentDisk;
			}
		}

		/**
		 * Both backup flags default to false and change only through their setters.
		 */
		public boolean isPreBackupSuccess() {
			return preBackupSuccess;
		}

		public void setPreBackupSuccess(boolean preBackupSuccess) {
			this.preBackupSuccess = preBackupSuccess;
		}

		public boolean isPostBackupSuccess() {
			return postBackupSuccess;
		}

		public void setPostBackupSuccess(boolean postBackupSuccess) {
			this.postBackupSuccess = postBackupSuccess;
		}

		public String getVsphereId() {
			return vsphereId;
		}

		public void setVsphereId(String vsphereId) {
			this.vsphereId = vsphereId;
		}
		
	}
	
	public List<Volume> getVolumes() {
		return volumes;
	}

	public void setVolumes(List<Volume> volumes) {
		this.volumes = volumes;
	}

}
