/*
 * Turns a domain Instance into a Jackson-serializable snapshot and rebuilds it again. fromObject
 * copies the plain fields and wraps each non-null capability in a nested context class through
 * ContextUtil.getContextObject. toObject builds a new Instance from id and appType, then unwraps
 * each capability through ContextUtil.getObject. The capability classes share
 * ContextCapabilityBase, which keeps location and sequence as strings. The disable-log and restore
 * variants add their own flags and pass the base's decoded location and sequence into their domain
 * constructor.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.context;

import com.seldevel.ecx.serviceprovider.recovery.application.domain.Instance;
import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextObject;
import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextUtil;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContextInstance implements ContextObject<Instance> {

	/**
	 * Written under the JSON key instanceId although it is filled from getId and passed to the
	 * Instance constructor.
	 */
	@JsonProperty("instanceId")
	private String _id;
	
	@JsonProperty("appType")
	private String _appType;
	
	@JsonProperty("name")
	private String _name;
	
	@JsonProperty("logflush")
	private ContextCapability _logflush;
	
	@JsonProperty("disablelogbackup")
	private ContextDisableLogCapability _disablelogbackup;
	
	@JsonProperty("prerestore")
	private ContextCapability _prerestore;
	
	@JsonProperty("restore")
	private ContextRestoreCapability _restore;
	
	@JsonProperty("restorecleanup")
	private ContextCapability _restorecleanup;
	
	@JsonProperty("databaseGroupId")
	private String _databaseGroupId;
	
	@JsonProperty("hostsInPreferredOrder")
	private List<String> _hostsInPreferredOrder;
	
	/**
	 * Boxed, so a snapshot without this key loads as null, and toObject hands that null to
	 * setLogEnabled unchanged.
	 */
	@JsonProperty("isLogEnabled")
	private Boolean _isLogEnabled;
	
	@JsonProperty("isLogEnabledPreviously")
	private Boolean _isLogEnabledPreviously;
	
	/**
	 * Jackson needs this no-argument constructor to create the object before it assigns the
	 * annotated fields.
	 */
	public ContextInstance() { }

	/**
	 * obj must be non-null. Each capability is checked before conversion, so an absent capability
	 * stays null in the snapshot instead of becoming an empty context object.
	 */
	@Override
	public void fromObject(Instance obj) {
		_id = obj.getId();
		_appType = obj.getAppType();
		_name = obj.getName();
		_logflush = obj.getLogFlushCapability() != null ? ContextUtil.getContextObject(obj.getLogFlushCapability(), ContextCapability.class) : null;
		_disablelogbackup = obj.getDisableLogBackupCapability() != null ? ContextUtil.getContextObject(obj.getDisableLogBackupCapability(), ContextDisableLogCapability.class) : null;
		_prerestore = obj.getRestoreValidateCapability() != null ? ContextUtil.getContextObject(obj.getRestoreValidateCapability(), ContextCapability.class) : null;
		_restore = obj.getRestoreCapability() != null ? ContextUtil.getContextObject(obj.getRestoreCapability(), ContextRestoreCapability.class) : null;
		_restorecleanup = obj.getRestoreCleanupCapability() != null ? ContextUtil.getContextObject(obj.getRestoreCleanupCapability(), ContextCapability.class) : null;
		_databaseGroupId = obj.getDatabaseGroupId();
		_hostsInPreferredOrder = obj.getHostsInPreferredOrder();
		_isLogEnabled = obj.isLogEnabled();
		_isLogEnabledPreviously = obj.isLogEnabledPreviously();
	}

	/**
	 * Id and appType go through the constructor and everything else through setters. A capability
	 * that was null in the snapshot is set to null on the rebuilt Instance.
	 */
	@Override
	public Instance toObject() {
		Instance obj = new Instance(_id, _appType);
		obj.setName(_name);
		obj.setLogFlushCapability (_logflush != null ? ContextUtil.getObject(_logflush) : null);
		obj.setDisableLogBackupCapability (_disablelogbackup != null ? ContextUtil.getObject(_disablelogbackup) : null);
		obj.setRestoreValidateCapability (_prerestore != null ? ContextUtil.getObject(_prerestore) : null);
		obj.setRestoreCapability (_restore != null ? ContextUtil.getObject(_restore) : null);
		obj.setRestoreCleanupCapability (_restorecleanup != null ? ContextUtil.getObject(_restorecleanup) : null);
		obj.setDatabaseGroupId(_databaseGroupId);
		obj.setHostsInPreferredOrder(_hostsInPreferredOrder);
		obj.setLogEnabled(_isLogEnabled);
		obj.setLogEnabledPreviously(_isLogEnabledPreviously);
		return obj;
	}

	/**
	 * Shared by all three capability context classes. It does not implement ContextObject itself,
	 * so each subclass declares the domain type it converts to and from.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class ContextCapabilityBase {
	
		@JsonProperty("location")
		private String _location;
		
		@JsonProperty("sequence")
		private String _sequence;
		
		public ContextCapabilityBase () { }
	
		public void fromObject(Instance.Capability obj) {
			// Stored as the value's toString so that toObject can read it back with valueOf. The
			// round trip only works while toString returns the constant's name.
			_location = obj.getLocation() != null ? obj.getLocation().toString() : null;
			_sequence = obj.getSequence() != null ? obj.getSequence().toString() : null;
		}
		
		/**
		 * A null string restores a null location or sequence. For an enum, valueOf throws
		 * IllegalArgumentException on a name it does not have, so the whole snapshot would fail to
		 * convert.
		 */
		public Instance.Capability toObject() {
			Instance.Capability obj = new Instance.Capability(
				_location != null ? Instance.Capability.Location.valueOf(_location) : null,
				_sequence != null ? Instance.Capability.Sequence.valueOf(_sequence) : null
			);
			return obj;
		}
		
	}

	/**
	 * Adds no fields. Its overrides only delegate to the base so that the class can be bound as
	 * ContextObject<Instance.Capability>.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class ContextCapability extends ContextCapabilityBase implements ContextObject<Instance.Capability> {
	
		public ContextCapability () { }
	
		@Override
		public void fromObject(Instance.Capability obj) {
			super.fromObject(obj);
		}
		
		@Override
		public Instance.Capability toObject() {
			Instance.Capability obj = super.toObject();
			return obj;
		}
		
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class ContextDisableLogCapability extends ContextCapabilityBase implements ContextObject<Instance.DisableLogCapability> {
	
		/**
		 * A primitive boolean, so a snapshot missing this key loads as false rather than null.
		 */
		@JsonProperty("disableBeforeRestoreOriginal")
		private boolean _disableBeforeRestoreOriginal;

		@JsonProperty("disableBeforeRestoreAlternate")
		private boolean _disableBeforeRestoreAlternate;

		@JsonProperty("disableBeforeTemporaryPITSnapshot")
		private boolean _disableBeforeTemporaryPITSnapshot;
		
		public ContextDisableLogCapability () { }
	
		/**
		 * obj is passed to the base method that takes an Instance.Capability, so location and
		 * sequence are copied there before the three flags.
		 */
		@Override
		public void fromObject(Instance.DisableLogCapability obj) {
			super.fromObject(obj);
			_disableBeforeRestoreOriginal = obj.isDisableBeforeRestoreOriginal();
			_disableBeforeRestoreAlternate = obj.isDisableBeforeRestoreAlternate();
			_disableBeforeTemporaryPITSnapshot = obj.isDisableBeforeTemporaryPITSnapshot();
		}
		
		@Override
		public Instance.DisableLogCapability toObject() {
			// The base builds a throwaway Capability only to decode location and sequence. Those
			// two values then lead the DisableLogCapability constructor arguments.
			Instance.Capability superObj = super.toObject();
			Instance.DisableLogCapability obj = new Instance.DisableLogCapability(superObj.getLocation(), superObj.getSequence(), _disableBeforeRestoreOriginal, _disableBeforeRestoreAlternate, _disableBeforeTemporaryPITSnapshot);
			return obj;
		}
		
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class ContextRestoreCapability extends ContextCapabilityBase implements ContextObject<Instance.RestoreCapability> {
	
		@JsonProperty("requiresMountedPathForData")
		private Boolean _requiresMountedPathForData;
		
		@JsonProperty("requiresMountedPathForLogs")
		private Boolean _requiresMountedPathForLogs;
		
		@JsonProperty("mountedPathOptions")
		private String _mountedPathOptions;
		
		/**
		 * Unlike the boxed Booleans around it, this and supportsMultipleMetadata are primitives,
		 * so a missing key becomes false.
		 */
		@JsonProperty("supportsSingleMetadata")
		private boolean _supportsSingleMetadata;

		@JsonProperty("supportsMultipleMetadata")
		private boolean _supportsMultipleMetadata;

		@JsonProperty("oneCommandPerJobGroup")
		private Boolean _oneCommandPerJobGroup;

		@JsonProperty("jobGroupExecutionMode")
		private String  _jobGroupExecutionMode;

		@JsonProperty("granularRestoreUISupported")
		private Boolean   _granularRestoreUISupported;

		public ContextRestoreCapability () { }
	
		@Override
		public void fromObject(Instance.RestoreCapability obj) {
			super.fromObject(obj);
			_requiresMountedPathForData = obj.isRequiresMountedPathForData();
			_requiresMountedPathForLogs = obj.isRequiresMountedPathForLogs();
			_mountedPathOptions = obj.getMountedPathOptions();
			_supportsSingleMetadata = obj.isSupportsSingleMetadata();
			_supportsMultipleMetadata = obj.isSupportsMultipleMetadata();
			_oneCommandPerJobGroup = obj.getCommandPerJobGroup();
			_jobGroupExecutionMode = obj.getJobGroupExecutionMode();
			_granularRestoreUISupported = obj.getGranualarRestoreUISupported();
		}
		
		@Override
		public Instance.RestoreCapability toObject() {
			Instance.Capability superObj = super.toObject();
			// The arguments are positional. Two Boolean pairs and two boolean pairs sit next to
			// each other, so swapping one pair would still compile but restore the wrong flags.
			Instance.RestoreCapability obj = new Instance.RestoreCapability(
				superObj.getLocation(), 
				superObj.getSequence(), 
				_requiresMountedPathForData, 
				_requiresMountedPathForLogs, 
				_mountedPathOptions, 
				_supportsSingleMetadata, 
				_supportsMultipleMetadata, 
				_oneCommandPerJobGroup, 
				_jobGroupExecutionMode, 
				_granularRestoreUISupported
			);
			return obj;
		}
		
	}

}
