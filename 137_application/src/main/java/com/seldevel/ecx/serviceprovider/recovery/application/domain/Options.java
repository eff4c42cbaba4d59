/*
 * Holds the recovery options read from JSON by Jackson, with unknown properties ignored. Each
 * field is mapped by its annotation, and the isX helpers turn the enum fields into boolean checks
 * that return false while the field is unset. The point in time can be given as a long, a numeric
 * string or an Object, and each of these setters ends in the long setter. Boxed Boolean fields
 * stay null when the JSON omits them, while primitive booleans default to false.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.domain;

import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Options {
	/**
	 * Boxed so that null means no point in time was given; getPointInTime returns that null.
	 */
	@JsonProperty
	private Long pit;

	@JsonProperty
	private SubpolicyType subpolicyType;

	@JsonProperty
	private SubpolicySourceType sourceType;

	@JsonProperty
	Type type;

	@JsonProperty
	private String applicationType;

	/**
	 * Boxed, so an omitted value stays null rather than false.
	 */
	@JsonProperty
	private Boolean createRmanEntries;

	@JsonProperty
	private Boolean isOverwriteDb;

	@JsonProperty
	private String applicationOption;

	@JsonProperty
	private View view;

	@JsonProperty
	private String recoverymode;

	/**
	 * Primitive, so it reads false when the JSON omits it.
	 */
	@JsonProperty
	private boolean isOverwriteFile;

	@JsonProperty
	private String filePath;

	@JsonProperty
	private String mountPointRename;

	@JsonProperty
	private HypervisorJobContext.Mode mode;

	@JsonProperty
	private boolean isFullLogRecovery;
	
	@JsonProperty
	private boolean isUseSourcePrimaryInstance;

	public enum SubpolicyType {
		IA, RA, DEVOPS, SEEDING, GRANULAR
	}

	public enum View {
		STANDALONE
	}

	public enum Type {
		FILE, APP
	}

	public static enum SubpolicySourceType {
		SNAPSHOT
	}

	public Long getPointInTime() {
		return this.pit;
	}

	/**
	 * Takes a primitive long, so this setter can't clear pit back to null.
	 */
	public void setPointInTime(long pit) {
		this.pit = pit;
	}

	// Point In Time can be specified as a numeric string; unparsable values
	// are ignored
	@JsonIgnore
	public void setPointInTime(String pit) {
		try {
			// A null string leaves pit unchanged; e.g. "1500" sets 1500, while "abc" keeps the
			// previous value.
			if (pit != null)
				setPointInTime(Long.parseLong(pit));
		} catch (NumberFormatException nfe) {
			return;
		}
	}

	// Point In Time can be specified as object, e.g. string or long
	public void setPointInTime(Object pit) {
		// Only String and Long are handled; null and any other type, such as an Integer 5, leave
		// pit unchanged.
		if (pit != null) {
			if (pit instanceof String) {
				setPointInTime((String) pit);
			} else if (pit instanceof Long) {
				setPointInTime(((Long) pit).longValue());
			}
		}
	}

	public SubpolicyType getSubpolicyType() {
		return subpolicyType;
	}

	public void setSubpolicyType(SubpolicyType subpolicyType) {
		this.subpolicyType = subpolicyType;
	}

	public void setSubpolicySourceType(SubpolicySourceType sourceType) {
		this.sourceType = sourceType;
	}

	public boolean isIA() {
		// All subpolicy checks return false while subpolicyType is null.
		return subpolicyType == SubpolicyType.IA;
	}

	public boolean isRA() {
		return subpolicyType == SubpolicyType.RA;
	}

	public boolean isDevOps() {
		return subpolicyType == SubpolicyType.DEVOPS;
	}

	public boolean isSeeding() {
		return subpolicyType == SubpolicyType.SEEDING;
	}

	public boolean isGranular() {
		return subpolicyType == SubpolicyType.GRANULAR;
	}

	public boolean isSnapshot() {
		return sourceType == SubpolicySourceType.SNAPSHOT;
	}

	public String getApplicationType() {
		return applicationType;
	}

	public void setApplicationType(String applicationType) {
		this.applicationType = applicationType;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public boolean isFile() {
		return type == Type.FILE;
	}

	public boolean isApplication() {
		return type == Type.APP;
	}

	public Boolean getCreateRmanEntries() {
		return createRmanEntries;
	}

	public void setCreateRmanEntries(Boolean createRmanEntries) {
		this.createRmanEntries = createRmanEntries;
	}

	public Boolean isOverwriteDb() {
		return isOverwriteDb;
	}

	public void setOverwriteDb(Boolean isOverwriteDb) {
		this.isOverwriteDb = isOverwriteDb;
	}

	public String getApplicationOption() {
		return applicationOption;
	}

	public void setApplicationOption(String applicationOption) {
		this.applicationOption = applicationOption;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public boolean isStandAlone() {
		return view == View.STANDALONE;
	}

	public String getRecoveyMode() {
		return recoverymode;
	}

	public void setRecoveyMode(String recoverymode) {
		this.recoverymode = recoverymode;
	}

	public boolean isOverwriteFile() {
		return isOverwriteFile;
	}

	public void setOverwriteFile(boolean isOverwriteFile) {
		this.isOverwriteFile = isOverwriteFile;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getMountPointRename() {
		return mountPointRename;
	}

	public void setMountPointRename(String mountPointRename) {
		this.mountPointRename = mountPointRename;
	}

	public HypervisorJobContext.Mode getMode() {
		return mode;
	}

	public void setMode(HypervisorJobContext.Mode mode) {
		this.mode = mode;
	}

	public boolean isProductionMode() {
		// RECOVERY mode counts as production; with a null mode both this and isTestMode return
		// false.
		return HypervisorJobContext.Mode.RECOVERY == mode;
	}

	public boolean isTestMode() {
		return HypervisorJobContext.Mode.TEST == mode;
	}

	public boolean isFullLogRecovery() {
		return isFullLogRecovery;
	}

	public void setFullLogRecovery(boolean isFullLogRecovery) {
		this.isFullLogRecovery = isFullLogRecovery;
	}

	public boolean isUseSourcePrimaryInstance() {
		return isUseSourcePrimaryInstance;
	}

	public void setUseSourcePrimaryInstance(boolean isUseSourcePrimaryInstance) {
		this.isUseSourcePrimaryInstance = isUseSourcePrimaryInstance;
	}
}
