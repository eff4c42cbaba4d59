/*
 * Mirrors a RecoveryPoint, its snapshots, and each snapshot's targets and mount details as
 * Jackson-annotated fields, so the whole tree can be kept as JSON context and rebuilt later. Each
 * class's fromObject copies values out of the matching domain object, and its toObject builds a
 * new domain object from the stored fields. Nested single objects and lists pass through
 * ContextUtil in both directions, and each is handed the inner context class that handles its own
 * level. Conversion runs top-down: RecoveryPoint to Snapshot, then Snapshot to Target and Mounted.
 */
package com.seldevel.ecx.serviceprovider.recovery.storage.context;

import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextObject;
import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextUtil;
import com.seldevel.ecx.serviceprovider.recovery.storage.RecoveryPoint;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ContextRecoveryPoint implements ContextObject<RecoveryPoint> {
	@JsonProperty
	private String uri;

	@JsonProperty
	private String id;

	@JsonProperty
	private List<Snapshot> snapshots;

	@Override
	public void fromObject(RecoveryPoint rp) {
		this.uri = rp.getUri();
		this.id = rp.getId();
		// The Snapshot class argument tells ContextUtil which context type to build for each
		// domain snapshot in the list.
		this.snapshots = ContextUtil.getContextList(rp.getSnapshots(), Snapshot.class);
	}

	@Override
	public RecoveryPoint toObject() {
		// The uri goes through the constructor, while id and snapshots are set afterwards through
		// setters.
		RecoveryPoint rp = new RecoveryPoint(this.uri);
		rp.setId(this.id);
		rp.setSnapshots(ContextUtil.getObjectList(this.snapshots));
		return rp;
	}

	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class Snapshot implements ContextObject<RecoveryPoint.Snapshot> {
		@JsonProperty
		private String uri;
		@JsonProperty
		private String recoveryPointUri;
		@JsonProperty
		private String name;
		@JsonProperty
		private String time;
		@JsonProperty
		private String volume;
		@JsonProperty
		private String volumeId;
		@JsonProperty
		private String storageType;
		@JsonProperty
		private String storageVolumeType;
		@JsonProperty
		private String storageId;
		@JsonProperty
		private String storageServerId;

		@JsonProperty
		private String storageKey;
		@JsonProperty
		private String storageServerKey;
		@JsonProperty
		private String storageVolumeKey;

		/**
		 * fromObject never sets this field, so it only gets a value when present in stored JSON.
		 * toObject reads it as a fallback target.
		 */
		@JsonProperty
		private Target srcSnapVol;

		@JsonProperty
		private Target target;

		@JsonProperty
		private List<Target> possibleTargets;

		@JsonProperty
		private Mounted mounted;

		@Override
		public void fromObject(RecoveryPoint.Snapshot snapshot) {
			this.uri = snapshot.getUri();
			this.recoveryPointUri = snapshot.getRecoveryPointUri();
			this.name = snapshot.getName();
			this.time = snapshot.getTime();
			// The domain's volume name is stored under the shorter field name volume, which also
			// becomes its JSON key.
			this.volume = snapshot.getVolumeName();
			this.volumeId = snapshot.getVolumeId();
			this.storageType = snapshot.getStorageType();
			this.storageVolumeType = snapshot.getStorageVolumeType();
			this.storageId = snapshot.getStorageId();
			this.storageServerId = snapshot.getStorageServerId();
			// Single nested objects use getContextObject, while the possibleTargets list uses
			// getContextList, each with the inner class to convert into.
			this.target = ContextUtil.getContextObject(snapshot.getTarget(), Target.class);
			this.possibleTargets = ContextUtil.getContextList(snapshot.getPossibleTargets(), Target.class);
			this.mounted = ContextUtil.getContextObject(snapshot.getMounted(), Mounted.class);
		}

		@Override
		public RecoveryPoint.Snapshot toObject() {
			// As with RecoveryPoint, the uri is the constructor argument and all other values are
			// applied through setters.
			RecoveryPoint.Snapshot snapshot = new RecoveryPoint.Snapshot(this.uri);
			snapshot.setRecoveryPointUri(this.recoveryPointUri);
			snapshot.setName(this.name);
			snapshot.setTime(this.time);
			snapshot.setVolumeName(this.volume);
			snapshot.setVolumeId(this.volumeId);
			snapshot.setStorageType(this.storageType);
			snapshot.setStorageVolumeType(this.storageVolumeType);
			snapshot.setStorageId(this.storageId);
			snapshot.setStorageServerId(this.storageServerId);
			snapshot.setTarget(ContextUtil.getObject(this.target));
			snapshot.setPossibleTargets(ContextUtil.getObjectList(this.possibleTargets));
			snapshot.setMounted(ContextUtil.getObject(this.mounted));

			// When converting the stored target field gives no target, the value in srcSnapVol is
			// converted and used instead. This lets JSON that carries only srcSnapVol still yield
			// a snapshot with a target.
			if (snapshot.getTarget() == null) {
				snapshot.setTarget(ContextUtil.getObject(this.srcSnapVol));
			}

			return snapshot;
		}

		@JsonIgnoreProperties(ignoreUnknown=true)
		public static class Target implements ContextObject<RecoveryPoint.Snapshot.Target> {
			@JsonProperty
			private String name;
			@JsonProperty
			private String versionId;
			@JsonProperty
			private String volume;
			@JsonProperty
			private String volumeId;
			@JsonProperty
			private String storageType;
			@JsonProperty
			private String storageVolumeType;
			@JsonProperty
			private String storageId;
			@JsonProperty
			private String storageServerId;
			/**
			 * Kept alongside copyTypeStr, so both the enum and the string form survive a round
			 * trip.
			 */
			@JsonProperty
			private RecoveryPoint.Snapshot.Target.CopyType copyType;
			@JsonProperty
			private String copyTypeStr;

			@Override
			public void fromObject(RecoveryPoint.Snapshot.Target target) {
				this.name = target.getName();
				this.versionId = target.getVersionId();
				this.volume = target.getVolumeName();
				this.volumeId = target.getVolumeId();
				this.storageType = target.getStorageType();
				this.storageVolumeType = target.getStorageVolumeType();
				this.storageId = target.getStorageId();
				this.storageServerId = target.getStorageServerId();
				// The argument-taking getter supplies the enum value and the no-argument getter
				// supplies the string. Both are captured, and toObject restores them through
				// separate setters.
				this.copyType = target.getCopyType(0);
				this.copyTypeStr = target.getCopyType();
			}

			@Override
			public RecoveryPoint.Snapshot.Target toObject() {
				// Unlike Snapshot and RecoveryPoint, Target is built with a no-argument
				// constructor, and every value is applied through setters.
				RecoveryPoint.Snapshot.Target target = new RecoveryPoint.Snapshot.Target();
				target.setName(this.name);
				target.setVersionId(this.versionId);
				target.setVolumeName(this.volume);
				target.setVolumeId(this.volumeId);
				target.setStorageType(this.storageType);
				target.setStorageVolumeType(this.storageVolumeType);
				target.setStorageId(this.storageId);
				target.setStorageServerId(this.storageServerId);
				target.setCopyType(this.copyType);
				target.setCopyTypeStr(this.copyTypeStr);
				return target;
			}
		}

		@JsonIgnoreProperties(ignoreUnknown=true)
		public static class Mounted implements ContextObject<RecoveryPoint.Snapshot.Mounted> {
			@JsonProperty
			private String volumeClone;
			@JsonProperty
			private String volumeCloneId;
			@JsonProperty
			private String volumeCloneKey;
			@JsonProperty
			private String serial;
			/**
			 * With no explicit name in the annotation, Jackson uses the field name as written, so
			 * the JSON keys here are NFSPath and CIFSPath.
			 */
			@JsonProperty
			private String NFSPath;
			@JsonProperty
			private String CIFSPath;
			/**
			 * As a primitive, this field reads as false when the stored JSON lacks the property.
			 */
			@JsonProperty
			private boolean isSplitClone;
			@JsonProperty
			private String storageVolumeType;

			@Override
			public void fromObject(RecoveryPoint.Snapshot.Mounted mounted) {
				this.volumeClone = mounted.getVolumeClone();
				this.volumeCloneId = mounted.getVolumeCloneId();
				this.volumeCloneKey = mounted.getVolumeCloneKey();
				this.serial = mounted.getSerial();
				this.NFSPath = mounted.getNFSPath();
				this.CIFSPath = mounted.getCIFSPath();
				this.isSplitClone = mounted.isSplitClone();
				this.storageVolumeType = mounted.getStorageVolumeType();
			}

			@Override
			public RecoveryPoint.Snapshot.Mounted toObject() {
				RecoveryPoint.Snapshot.Mounted mounted = new RecoveryPoint.Snapshot.Mounted();
				mounted.setVolumeClone(this.volumeClone);
				mounted.setVolumeCloneId(this.volumeCloneId);
				mounted.setVolumeCloneKey(this.volumeCloneKey);
				mounted.setSerial(this.serial);
				mounted.setNFSPath(this.NFSPath);
				mounted.setCIFSPath(this.CIFSPath);
				// The flag is passed through unchanged, so a missing JSON value becomes a snapshot
				// mount that is not a split clone.
				mounted.setSplitClone(this.isSplitClone);
				mounted.setStorageVolumeType(this.storageVolumeType);
				return mounted;
			}
		}
	}
}
