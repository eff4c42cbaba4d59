/*
 * Holds the options and working state of one storage recovery job, with Jackson annotations so
 * that only the @JsonProperty fields are written to JSON and the @JsonIgnore ones are skipped.
 * While a job runs, site, recovery points and volumes live in three repositories. afterExecution
 * copies their context data into the site, recoverypoints and volumes fields and drops the
 * repositories, and resumeExecution rebuilds the repositories from those fields. The Type value
 * selects one recovery kind. The make-permanent choice comes from the MakePermanent value, or from
 * the isIR flag when that value is null. Derived queries such as getPostScriptVolumes and
 * isVolumeSplitSupported walk the snapshots and volumes held in the repositories.
 */
package com.seldevel.ecx.serviceprovider.recovery.storage;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.recovery.common.Offload;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobContext;
import com.seldevel.ecx.serviceprovider.recovery.common.Site;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextSite;
import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextSiteRepository;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepMessage;
import com.seldevel.ecx.serviceprovider.recovery.storage.context.ContextRecoveryPoint;
import com.seldevel.ecx.serviceprovider.recovery.storage.context.ContextRecoveryPointRepository;
import com.seldevel.ecx.serviceprovider.recovery.storage.context.ContextVolume;
import com.seldevel.ecx.serviceprovider.recovery.storage.context.ContextVolumeRepository;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Job context for Storage
 * 
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class StorageJobContext extends RecoveryJobContext implements StorageRecoveryRepositories, StorageOptions {
	@JsonIgnore
	private static final Logger logger = LoggerFactory.getLogger(StorageJobContext.class);
	
	public interface Source {
		String getName();
		String getRecoveryPointUri();
		String getCopiesUri();
		List<String> getCopyUris();
		void setCopyUris(List<String> copyUris);
	}
	
	/**
	 * Three-way make-permanent choice. When the field holding it is null, the isIR flag stands in,
	 * and that flag can only yield ENABLED or USER.
	 */
	public static enum MakePermanent {
		ENABLED, DISABLED, USER
	}
	
	/**
	 * Set by the executor for each new or resumed context and cleared in afterExecution, so it is
	 * never written to JSON.
	 */
	@JsonIgnore
	private EnumMessageSource messageSource;

	/**
	 * Null until setType is called or the JSON supplies it; every isXX type check then returns
	 * false.
	 */
	@JsonProperty private StorageOptions.Type type;
	@JsonProperty private boolean isTargetSpecified;
	/**
	 * Not written by setIR; it is only read as the fallback when makePermanent is null.
	 */
	@JsonProperty private boolean isIR;
	@JsonProperty private MakePermanent makePermanent;
	@JsonProperty private boolean isOverwrite;
	@JsonProperty private boolean isAllowsessoverwrite;
	@JsonProperty private boolean isAutocleanafterpost;
	@JsonProperty private boolean isContinueonerror;
	@JsonProperty private boolean isAutoCleanup;
	@JsonProperty private boolean isAll2one;
	/**
	 * Not written to JSON, so a context read back from JSON starts with false here.
	 */
	@JsonIgnore  private boolean isSessionOverwrite;
	@JsonProperty private boolean autoMountNFS;
	@JsonProperty private boolean useSourceName;
	@JsonIgnore  private PolicySpec policy;
	
	@JsonProperty private ContextSite site;
	/**
	 * Package-private and excluded from JSON; afterExecution sets it to null.
	 */
	@JsonIgnore  Server targetServer;
	/**
	 * Filled from the repository only in afterExecution and read only in resumeExecution; while
	 * the job runs, the repository holds the current data.
	 */
	@JsonProperty private Map<String, ContextRecoveryPoint> recoverypoints = new HashMap<String, ContextRecoveryPoint>();
	@JsonProperty private Map<String, ContextVolume> volumes = new HashMap<String, ContextVolume>();
	
	/**
	 * A new context starts with an empty repository; resumeExecution replaces it with one built
	 * from the saved site.
	 */
	@JsonIgnore private ContextSiteRepository siteRepository = new ContextSiteRepository();
	@JsonIgnore
	private ContextRecoveryPointRepository recoveryPointRepository = new ContextRecoveryPointRepository();
	/**
	 * Unlike the other two repositories, this one is given the context itself.
	 */
	@JsonIgnore
	private ContextVolumeRepository volumeRepository = new ContextVolumeRepository(this);
	
	/**
	 * Compares with ==, so a null type gives false here and in the other type checks.
	 */
	public boolean isIAV() {
		return Type.IAV == type;
	}
	
	public boolean isIAL() {
		return Type.IAL == type;
	}
	
	public boolean isRV() {
		return Type.RV == type;
	}
	
	public boolean isRF() {
		return Type.RF == type;
	}

	public boolean isMM() {
		return Type.MM == type;
	}
	
	public void setType(Type type) {
		this.type = type;
	}
	
	public boolean isTargetSpecified() {		
		return isTargetSpecified;
	}
	
	public void setTargetSpecified(boolean isTargetSpecified) {
		this.isTargetSpecified = isTargetSpecified;
	}

	public Server getTargetServer() {
		return targetServer;
	}

	public void setTargetServer(Server targetServer) {
		this.targetServer = targetServer;
	}

	public boolean isOverwrite() {
		return isOverwrite;
	}

	public void setOverwrite(boolean isOverwrite) {
		this.isOverwrite = isOverwrite;
	}

	/**
	 * Set the make permanent option
	 * @param isIR true if the option is enabled; false otherwise
	 */
	public void setIR(boolean isIR) {
		// Writes makePermanent, not the isIR field: true gives ENABLED and false gives USER, so
		// setIR never yields DISABLED.
		makePermanent = isIR ? MakePermanent.ENABLED : MakePermanent.USER;
	}
	
	/**
	 * Check whether the make permanent option is enabled
	 * @return true if the option is enabled; false otherwise
	 */
	public boolean isMakePermanentEnabled() {
		// makePermanent wins when set; otherwise isIR decides. For example, with makePermanent
		// null and isIR true, this returns true and isMakePermanentUser returns false.
		if(makePermanent != null) {
			return makePermanent == MakePermanent.ENABLED;
		} else {
			return isIR;
		}
	}
	
	public boolean isMakePermanentDisabled() {
		if(makePermanent != null) {
			return makePermanent == MakePermanent.DISABLED;
		} else {
			// Without a MakePermanent value, DISABLED cannot be expressed, so this is false
			// whatever isIR holds.
			return false;
		}
	}

	public boolean isMakePermanentUser() {
		if(makePermanent != null) {
			return makePermanent == MakePermanent.USER;
		} else {
			return !isIR;
		}
	}
	
	public void setMakePermanent(MakePermanent makePermanent) {
		this.makePermanent = makePermanent;
	}
	
	public boolean isAllowsessoverwrite() {
		return isAllowsessoverwrite;
	}
	
	public void setAllowsessoverwrite(boolean isAllowsessoverwrite) {
		this.isAllowsessoverwrite = isAllowsessoverwrite;
	}
	
	public boolean isAutocleanafterpost() {
		return isAutocleanafterpost;
	}

	public void setAutocleanafterpost(boolean isAutocleanafterpost) {
		this.isAutocleanafterpost = isAutocleanafterpost;
	}

	public boolean isContinueOnError() {
		return isContinueonerror;
	}

	public void setContinueOnError(boolean isContinueonerror) {
		this.isContinueonerror = isContinueonerror;
	}

	public boolean isAutoCleanup() {
		return isAutoCleanup;
	}

	public void setAutoCleanup(boolean isAutoCleanup) {
		this.isAutoCleanup = isAutoCleanup;
	}
	
	@Override
	public boolean isAll2one() {
		return isAll2one;
	}
	
	@Override
	public void setAll2one(boolean isAll2one) {
		this.isAll2one = isAll2one;
	}
	
	public boolean isSessionOverwrite() {
		return isSessionOverwrite;
	}

	public void setSessionOverwrite(boolean isAutoScheduleCleanup) {
		this.isSessionOverwrite = isAutoScheduleCleanup;
	}

	public boolean isAutoMountNFS() {
		return autoMountNFS;
	}

	public void setAutoMountNFS(boolean autoMountNFS) {
		this.autoMountNFS = autoMountNFS;
	}

	@Override
	public boolean isUseSourceName() {
		return useSourceName;
	}
	
	@Override
	public void setUseSourceName(boolean useSourceName) {
		this.useSourceName = useSourceName;
	}
	
	@JsonIgnore
	public Site getSite() {
		// Like every repository-backed method below, this must not run between afterExecution and
		// resumeExecution, while the repository field is null.
		return siteRepository.getSite();
	}

	@JsonIgnore
	public void setSite(Site site) {
		siteRepository.setSite(site);
	}

	@Override
	@JsonIgnore
	public Collection<RecoveryPoint> getRecoveryPoints() {
		return recoveryPointRepository.getRecoveryPoints();
	}

	@Override
	@JsonIgnore
	public void addRecoveryPoint(RecoveryPoint rp) {
		recoveryPointRepository.addRecoveryPoint(rp);
	}

	@Override
	@JsonIgnore
	public RecoveryPoint getRecoveryPoint(String uri) {
		return recoveryPointRepository.getRecoveryPoint(uri);
	}
	
	@Override
	public Collection<RecoveryPoint.Snapshot> getUnmountedSnapshots() {
		return recoveryPointRepository.getUnmountedSnapshots();
	}

	public List<RecoveryPoint.Snapshot> getRestoreSnapshots(){
		// Flattens the snapshots of every recovery point into a new list, in the order the
		// repository's collection yields them; no recovery points give an empty list.
		List<RecoveryPoint.Snapshot> snapshots = new ArrayList<RecoveryPoint.Snapshot>();

		for (RecoveryPoint rp : this.getRecoveryPoints()) {
			for(RecoveryPoint.Snapshot snapshot : rp.getSnapshots()){
				snapshots.add(snapshot);
			}
		}
		return snapshots;
	}
	
	public RecoveryPoint.Snapshot getRestoreVolumeSnapshot(String volumeKey){
		RecoveryPoint.Snapshot retsnapshot = null;
		return retsnapshot;
	}

	public RecoveryPoint.Snapshot getRestoreTargetVolumeSnapshot(String volumeKey){
		RecoveryPoint.Snapshot retsnapshot = null;
		return retsnapshot;
	}
	
	@Override
	public Collection<RecoveryPoint.Snapshot> getMountedSnapshots() {
		return recoveryPointRepository.getMountedSnapshots();
	}

	@Override
	public Collection<RecoveryPoint.Snapshot> getSnapshots() {
		return recoveryPointRepository.getSnapshots();
	}

	@Override
	public Collection<Volume> getVolumes() {
		return volumeRepository.getVolumes();
	}

	@Override
	public Volume addVolume(Volume volume) {
		return volumeRepository.addVolume(volume);
	}

	@Override
	public Volume getVolume(String volumeUri) {
		return volumeRepository.getVolume(volumeUri);
	}

	@Override
	public Volume getVolumeForSnapshot(RecoveryPoint.Snapshot snapshot) {
		return volumeRepository.getVolumeForSnapshot(snapshot);
	}
	
	public Volume getVolumeForCatalogSnapshot(String recoveryPointUri, String volumeId) {
		// Returns the first volume whose recovery point URI and ID both match ignoring case, or
		// null when none does.
		Volume returnVolume = null;
		Collection<Volume> volumes = getVolumes();
		for (Volume volume: volumes) {
			if(volume.getRecoveryPointUri().equalsIgnoreCase(recoveryPointUri) 
				&& volume.getId().equalsIgnoreCase(volumeId)) {
				returnVolume = volume;
				break;
			}
		}
		return returnVolume;
	}

	@Override
	public Map<String, Collection<RecoveryPoint.Snapshot>> getStorageServerSnapshots() {
		return recoveryPointRepository.getStorageServerSnapshots();
	}

	public PolicySpec getPolicy() {
		return policy;
	}

	public void setPolicy(PolicySpec policy) {
		this.policy = policy;
	}
	
	public UserContext getUserId() {
		return null;
	}
	public UserContext getUserContext() {
		return null;
	}

	public EnumMessageSource getMessageSource() {
		return messageSource;
	}

	public void setMessageSource(EnumMessageSource messageSource) {
		this.messageSource = messageSource;
	}

	public Class<? extends Catalog.Volume> getVolumeClass(String resourceType) {
		return Catalog.StorageVolume.class;
	}
	
	public boolean isVolumeSplitSupported(StorageContext sc){
		// Unmounted snapshots are skipped. One mounted clone whose split support is anything other
		// than ANY_TIME or NOT_NEEDED makes the answer false, and having no snapshots at all gives
		// true.
		for (RecoveryPoint.Snapshot snapshot : getSnapshots()) {
			RecoveryPoint.Snapshot.Mounted mounted = snapshot.getMounted();
			if (mounted == null) continue;
			StorageVolume.SplitSupport splitSupport = mounted.getVolumeClone(sc).getSplitSupported();
			if (splitSupport != StorageVolume.SplitSupport.ANY_TIME && splitSupport != StorageVolume.SplitSupport.NOT_NEEDED ) return false;
		}
		return true;
	}

	@Override
	public void afterExecution(){
		// Runs the parent's step first, then releases references that are re-injected or rebuilt
		// later.
		super.afterExecution();
		this.messageSource = null;
		this.policy = null;
		this.targetServer = null;			
		
		// Each repository's context data is copied into its JSON field before the repository is
		// dropped; reversing these steps would lose the state. From here on, repository-backed
		// methods throw NullPointerException until resumeExecution runs.
		this.site = siteRepository.getContext();
		this.siteRepository = null;
		
		this.recoverypoints = recoveryPointRepository.getContextMap();
		this.recoveryPointRepository = null;
		
		this.volumes = volumeRepository.getContextMap();
		this.volumeRepository = null;

	}

	@Override
	public void resumeExecution(){
		super.resumeExecution();
		// Rebuilds the repositories from the fields saved by afterExecution. messageSource is not
		// restored here; the executor's getJobActionGetter sets it again.
		this.siteRepository = new ContextSiteRepository(site);
		
		this.recoveryPointRepository = new ContextRecoveryPointRepository(recoverypoints);
		// The volume repository again receives this context as well as the saved map.
		this.volumeRepository = new ContextVolumeRepository(this, volumes);
	}
	
	public boolean isSessionOverwriteAble() {
		boolean isRetValue = isAllowsessoverwrite();
		// True only when session overwrite is allowed and the type is neither RV nor RF. For
		// example, allowed with type IAV gives true, and allowed with type RV gives false.
		isRetValue = isRetValue && (!isRV() && !isRF()); 
	    return isRetValue;
	}
	
	public StepMessage getSessionOverwriteError(StepLogger stepLogger) {
		StepMessage retStepMessage = null;
		return retStepMessage;
	}
	
	
	/*
	 * Create and return a String showing which storage volume name(s) and on which
	 * storage/server were used.
	 */
	public String getPostScriptVolumes(StorageContext sc) {
		// Builds pairs of provider name and volume name from two sources: the mounted clone of
		// each snapshot, and the new restore volume of each volume's target. The pairs are then
		// passed as an array to Util.getScriptString.
		final Collection<RecoveryPoint.Snapshot> snapshots = getSnapshots();
		final List<String[]> volumes = new ArrayList<String[]>();
		for (RecoveryPoint.Snapshot snapshot : snapshots) {
			final RecoveryPoint.Snapshot.Target target = snapshot.getTarget();
			final Storage storage = target.getStorage(sc);
			final StorageServer server = target.getStorageServer(sc);
			// A snapshot whose storage or storage server cannot be resolved adds nothing.
			if (storage == null || server == null) {
				continue;
			}
			final String storageName = storage.getName();
			final String serverName = server.getName();
			String providerName;
			// The provider is "storage/server" only when the server name is non-empty and differs
			// from the storage name ignoring case. Storage S1 with server srv gives S1/srv; with
			// server s1 it gives just S1.
			if (serverName != null && !serverName.isEmpty() && !serverName.equalsIgnoreCase(storageName)) {
				providerName = storageName + "/" + serverName;
			} else {
				providerName = storageName;
			}
			RecoveryPoint.Snapshot.Mounted mounted = snapshot.getMounted();
			StorageVolume mountedVolume = null;
			if (mounted != null) {
				mountedVolume = mounted.getVolumeClone(sc);
			}
			// Only a snapshot with a mounted clone contributes a pair.
			if (mountedVolume != null) {
				final String[] volumeStr = new String[] { providerName, mountedVolume.getName() };
				volumes.add(volumeStr);
			}
		}
		
		for (Volume volume : getVolumes()) {
			final TargetVolume target = volume.getTargetVolume();
			// Volumes without a target, a new restore volume name or a target server are skipped.
			if (target == null || target.getNewRestoreVolumeName() == null || target.getServer() == null)
				continue;
			final String storageName = target.getServer().getStorage(sc).getName();
			final String serverName = target.getServer().getStorageServer(sc).getName();
			String providerName;
			if (serverName != null && !serverName.isEmpty() && !serverName.equalsIgnoreCase(storageName)) {
			providerName = storageName + "/" + serverName;
			} else {
				providerName = storageName;
			}
			final String[] volumeStr = new String[] { providerName, target.getNewRestoreVolumeName() };
			volumes.add(volumeStr);
		}
		// Pairs keep their order: all snapshot pairs first, then all volume pairs.
		return Util.getScriptString(volumes.toArray(new String[volumes.size()][]));
	}
	
	public void setMakePermanentEnabled(boolean isMakePermanentEnabled) {
		// A false argument leaves makePermanent unchanged, so across these three setters the last
		// call with true decides.
		if (isMakePermanentEnabled) makePermanent = MakePermanent.ENABLED;
	}

	public void setMakePermanentDisabled(boolean isMakePermanentDisabled) {
		if (isMakePermanentDisabled) makePermanent = MakePermanent.DISABLED;		
	}

	public void setMakePermanentUser(boolean isMakePermanentUser) {
		if (isMakePermanentUser) makePermanent = MakePermanent.USER;		
	}

	@Override
	public StorageOptions getStorageOptions() {
		// The context itself serves as its StorageOptions.
		return this;
	}

	public Offload getOffload() {
		return null;
	}

	public void setOffload(Offload offload) {
		;
	}	
	
}
