/*
 * Turns the restore policy's sources into job objects. A database or OS volume is read from the
 * catalog cache, and a point-in-time request is resolved to a data copy and a log copy. The disks
 * behind the source become VMDK sets or raw volumes registered in the hypervisor job context,
 * together with the hosts, instances and groups the source belongs to. run must be called first,
 * because it fills the context fields every other method reads before handing control to the
 * inherited run. loadTarget later binds the chosen target host to the loaded databases and
 * volumes, and verify rejects virtual databases placed on physical hosts.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;
import com.seldevel.ecx.serviceprovider.recovery.common.PolicySpecTypes;
import com.seldevel.ecx.serviceprovider.recovery.common.Site;
import com.seldevel.ecx.serviceprovider.recovery.common.SourceEnumertator;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.persistence.dao.ApplicationServerDAO;
import com.syncsort.dp.xsb.persistence.dto.ApplicationServerDTO;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.LoadCatalogDataStep;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.LoadSourceException;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.RawLun;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.RawVolume;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.VM;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobException;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Vmdk;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Volume;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Load catalog data, mark values to be loaded, and check for missing values
 *
 */
@Component ("RECOVERY_APPLICATION_loadAppCatalogDataStep")
@Scope(value="prototype")
public class AppLoadCatalogData extends LoadCatalogDataStep {
	private static final Logger logger = LoggerFactory.getLogger(AppLoadCatalogData.class);

	// Source of localized log texts, taken from the job session in run; null until then.
	private EnumMessageSource messageSource;

	// Per-job contexts fetched in run; databases, app hosts, groups and OS volumes added through
	// them are visible to later steps of the same session.
	private JobsessionContext jc;
	private DatabaseContext dc;
	private AppHostContext hc;
	private GroupContext gc;
	private OsVolumeRepository vr;

	// Every destination lookup reads the first subpolicy of this spec; it is null until run
	// assigns it.
	private PolicySpec policy;
	// Holds the switches that pick branches below: point in time, IA mode, standalone mode and
	// application type.
	private Options options;

	// Group URIs whose member instances loadGroupInstances has already loaded, so each group's
	// instances are fetched at most once per instance of this step.
	private Set<String> loadedGroupInstances = new HashSet<String>();

	// Source hosts keyed by server self link, waiting for a matching target load; addAppHost
	// copies their instances into the new target host and removes the entry.
	private Map<String,AppHost> sourceAppHosts = new HashMap<String,AppHost>();

	// Result of loading a host: the host plus the instance added to it. The instance is null when
	// the host was loaded from a server alone, without an instance loader.
	private static class AppHostInstance {
		private AppHost appHost;
		private AppHost.Instance instance;

		public AppHostInstance( AppHost appHost, AppHost.Instance instance ) {
			this.appHost = appHost;
			this.instance = instance;
		}

		public AppHost getAppHost() {
			return appHost;
		}

		public AppHost.Instance getInstance() {
			return instance;
		}
	}

	// Creates helpers chosen by application type: option helpers, catalog loaders for databases
	// and instances, and new hosts.
	@Autowired	
	ApplicationHelperFactory applicationHelperFactory;
	
	// Read by the numeric server ID to record the source or target application subtype.
	@Autowired
	private ApplicationServerDAO applicationServerDAO;
	
	// Entry point of the step. It fetches the per-job contexts from the session, makes sure a
	// policy exists, sets the job-context flags this step needs, and then delegates to the
	// inherited run, which works on the fields set here.
	@Override
	public void run( JobsessionContext jc, HypervisorJobContext vnajc, RecoveryStatusUpdater statusUpdater ) {
		this.jc = jc;

		this.messageSource = ApplicationMessageSourceContext.get(jc);
		this.dc = DatabaseContext.get(jc);
		this.hc = AppHostContext.get(jc);
		this.gc = GroupContext.get(jc);
		this.vr = OsVolumeRepositoryFactory.get(jc);
		this.policy = PolicySpecContext.get(jc);
		// The policy is parsed here only when no earlier step stored one and the catalog is not
		// already loaded; storing it back lets later steps reuse the same spec. If no policy is
		// stored while the catalog is loaded, policy stays null.
		if(policy == null && !vnajc.isCatalogLoaded()) {
			policy = PolicySpec.parse(jc, vnajc.getMessageSource());
			PolicySpecContext.set(jc, policy);
		}
		this.options = OptionsContext.get(jc);
		
		// The PIT flag simply mirrors whether the options carry a point in time; any value,
		// including zero, counts as set.
		Long pit = options.getPointInTime();
		if(pit != null) {
			vnajc.setPit(true);
		} else {
			vnajc.setPit(false);
		}

		// These two requests are set for every application restore, whatever the options.
		vnajc.setGetVmDiskId(true);

		vnajc.setLoadEsxClusterHosts(true);
		
		// Load balancing of virtual disks is only ever switched on here, never off, so a value set
		// earlier on the context survives when the helper says no.
		ApplicationOptionsHelper aoh = applicationHelperFactory.newApplicationOptionsHelper(options.getApplicationType());
		if(aoh.isLoadBalanceVdisk())
			vnajc.setLoadBalanceVdisk(true);
		
		run(vnajc,statusUpdater);
	}

	// Only the first subpolicy is consulted; an empty subpolicy list raises an index exception.
	protected PolicySpecTypes.SubPolicySource getSubPolicySource() {
		return policy.getSubpolicy().get(0).getSource();
	}

	// Enumerates sources from the shared catalog cache, filtered to the given site.
	protected SourceEnumertator newSourceEnumertator(String siteId) {
		return new AppSourceEnumerator(cache,siteId);
	}

	protected List<PolicySpecTypes.Source> getPolicySources() {
		return policy.getSource();
	}

	// Handles two resource types, compared ignoring case: "database" goes through the catalog
	// database loader and the database context, and "volume" goes through the OS volume loader and
	// the volume repository. Any other type returns null without loading anything. Each loaded
	// source writes a short line to the job log and a detailed line, including the href, to the
	// service log.
	@Override
	protected HypervisorJobContext.Source loadSource(String href,
			PolicySpecTypes.Source policySource,String vAppHref) {
		String type = policySource.getResourceType();
		String sourceHref = policySource.getHref();
		HypervisorJobContext.Source source = null;
		
		if ("database".equalsIgnoreCase(type)) {
			Database db = loadCatalogDatabase(href, sourceHref);
			// The context returns the job source that stands for the database; that object, not
			// the database itself, is what the caller receives.
			source = dc.addDatabase(db);
			if( null != db ) {
				String stepName = getStepName();
				String logMsg = String.format("%s: Loaded source database (%s).", (null!=stepName ? stepName : ""), (null!=db.getName() ? db.getName() : ""));
				LogUtil.jobLog(logger, logMsg);
				logMsg = String.format("Loaded source database (%s) with Instance ID (%s) from URI (%s).", (null!=db.getName() ? db.getName() : "null"), (null!=db.getInstanceId() ? db.getInstanceId() : "null"), (null!=href ? href : "null" ));
				logger.info(logMsg);
			}
		} else if ("volume".equalsIgnoreCase(type)) {
			OsVolume osVol = loadCatalogOsVolume(href, policySource,null);
			source = vr.addOsVolume(osVol);	
			if( null != osVol ) {
				String stepName = getStepName();
				String logMsg = String.format("%s: Loaded source OS volume (%s) with ID (%s).", 
						(null!=stepName ? stepName : ""), (null!=osVol.getName() ? osVol.getName() : ""), (null!=osVol.getId() ? osVol.getId() : ""));
				LogUtil.jobLog(logger, logMsg);
				logMsg = String.format("Loaded source OS volume (%s) with ID (%s) from URI (%s).", 
						(null!=osVol.getName() ? osVol.getName() : "null"), (null!=osVol.getId() ? osVol.getId() : "null"), (null!=href ? href : "null" ));
				logger.info(logMsg);
			}
		}
		return source;
	}

	// True only for non-IA jobs whose application type equals "saphana" ignoring case; it selects
	// the database-restore wording when no log copy covers the PIT.
	private boolean isSap_Restore(Options options){
		String appType = options.getApplicationType();
		if (!options.isIA() && (appType.equalsIgnoreCase("saphana") )){
			return true;
		}
		return false;

	}

	// The IA counterpart of isSap_Restore. For type "SapHana" with IA set, this returns true and
	// isSap_Restore returns false.
	private boolean isSap_IA(Options options){
		String appType = options.getApplicationType();
		if (options.isIA() && (appType.equalsIgnoreCase("saphana") )){
			return true;
		}
		return false;
	}
	
	// Checks the application type alone, regardless of IA mode or point in time.
	private boolean isSapHanApptype(Options options){
		String appType = options.getApplicationType();
		if (appType.equalsIgnoreCase("saphana") ){
			return true;
		}
		return false;
	}

	// Requires all three: IA mode, a point in time and type "saphana". Example: IA true, PIT 1000
	// and type "SAPHANA" give true, while the same job with no PIT gives false, so its OS volumes
	// are then not filtered by disk.
	private boolean isSap_IA_PIT(Options options){
		String appType = options.getApplicationType();
		Long pit = options.getPointInTime();
		if (options.isIA() && (null != pit) && (appType.equalsIgnoreCase("saphana") )){
			return true;
		}
		return false;
	}

	// Picks the catalog copies to restore. With a point in time, no direct href and a source href,
	// the source database's versions are searched for a data copy at or before the PIT and a log
	// copy at or after it. With an href, that exact copy serves as both. Otherwise the load fails.
	private Database loadCatalogDatabase(String href, String sourceHref) {
		Long pit = options.getPointInTime();
		if(pit != null && href == null && sourceHref != null) {
			// PIT recovery of database.
			Catalog.Database catalogSourceDatabase
			= (Catalog.Database)cache.getCatalogObject(sourceHref, Catalog.Database.class);
			Site site = vnajc.getSite();
			String siteId = site != null ? site.getId() : null;
			// Versions are restricted to the job's site when one is set; a null site ID is passed
			// on to the filter as it is.
			String versionsUrl
			= Util.addSiteFilter( catalogSourceDatabase.getLinks().getVersions(), siteId );

			LogUtil.jobLog( logger, messageSource.getMessage( XSBEnv.getLogLocale(), LogMessages.INFO_PIT_VERSION, Util.getEpochTimeToString(pit), pit, versionsUrl ));

			Catalog.DatabaseVersions catalogDatabaseVersions
			= (Catalog.DatabaseVersions)cache.getCatalogObject(versionsUrl, Catalog.DatabaseVersions.class);
			Catalog.Database catalogDatabaseData = null;
			Catalog.Database catalogDatabaseLog = null;
			// One pass keeps the latest copy before the PIT as data and the earliest copy after it
			// as log; an exact match ends the search with one copy in both roles. Example: copies
			// at 100, 200 and 300 with PIT 250 give data 200 and log 300. PIT 200 gives 200 for
			// both. PIT 50 gives log 100 and no data, which fails below. Copies with no protection
			// time are skipped.
			for( Catalog.Database catalogDatabase : catalogDatabaseVersions.getDatabases() ) {
				Long protectionTime = null;
				if( catalogDatabase.getProtectionInfo() != null )
					protectionTime = catalogDatabase.getProtectionInfo().getProtectionTime();
				if( protectionTime == null ) continue;
				if( protectionTime.equals( pit ) ) {
					// This is exactly what we are looking for!
					catalogDatabaseLog = catalogDatabase;
					catalogDatabaseData = catalogDatabase;
					break;
				}
				if( protectionTime > pit && ( catalogDatabaseLog == null
						|| protectionTime < catalogDatabaseLog.getProtectionInfo().getProtectionTime() ) ) {
					catalogDatabaseLog = catalogDatabase;
				} else if( protectionTime < pit && ( catalogDatabaseData == null
						|| protectionTime > catalogDatabaseData.getProtectionInfo().getProtectionTime() ) ) {
					catalogDatabaseData = catalogDatabase;
				}
			}
			// Set only when the data copy must also act as its own log copy.
			boolean isTemporaryLog = false;
			// The checks run in order. No data copy before the PIT fails, and a data copy not
			// eligible for PIT fails. A missing log copy is handled below, so any data copy that
			// passes these checks leaves with a log copy set.
			if( catalogDatabaseData == null ) {
				LogUtil.jobLogError( logger, messageSource.getMessage( XSBEnv.getLogLocale(), LogMessages.ERROR_NO_DATABASE_PIT, catalogSourceDatabase.getName(), Util.getEpochTimeToString(pit) ));
				throw new LoadSourceException();
			} else if( !catalogDatabaseData.isEligibleForPIT() ) {
				LogUtil.jobLogError( logger, messageSource.getMessage( XSBEnv.getLogLocale(), LogMessages.ERROR_NOT_ELIGIBLE_PIT, catalogDatabaseData.getName(), Util.getEpochTimeToString(catalogDatabaseData.getProtectionInfo().getProtectionTime() )));
				throw new LoadSourceException();
			} else if( catalogDatabaseLog == null ) {
				// If we could not find a log, a log at the PIT, and the PIT does not match an actual
				// data backup, create a temporary rp so the backup and the log at the PIT can be mounted.
				if( isSap_IA(options)|| isSap_Restore(options))
				{
					// For SAP HANA, both IA and restore jobs stop here with a warning and an error
					// telling the user to recover from the latest snapshot instead; no temporary
					// copy is built.
					String errMsg ="";
				        if(isSap_IA(options))			
					{
					LogUtil.jobLogWarn(logger,messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.ERROR_NO_LOG_PIT, catalogSourceDatabase.getName(),Util.getEpochTimeToString(pit)));
					errMsg="Please use a non-PIT Instant Disk restore job using the latest snapshot to mount the latest database data/log disks and then perform PIT recovery using the mounted database and logs from the live system.";
					

					}
					else
					{
					LogUtil.jobLogWarn(logger,messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.ERROR_NO_LOG_PIT, catalogSourceDatabase.getName(),Util.getEpochTimeToString(pit)));	
					errMsg="Please use a non-PIT Instant Database restore job using the latest snapshot to recover the latest database and then perform PIT recovery using the recovered database and logs from the live system.";
					
					}
					LogUtil.jobLogError(logger,errMsg);
					throw new LoadSourceException();
				}
				else
				{
				// Other applications may fall back only when the data copy belongs to the job's
				// site, compared ignoring case; a copy from another site fails. Example: PIT 350
				// with copies at 100 to 300 on the job's site gives data 300, log 300 and a
				// temporary log.
				if( !catalogDatabaseData.getSiteId().equalsIgnoreCase(siteId)) {
					LogUtil.jobLogError( logger, messageSource.getMessage( XSBEnv.getLogLocale(), LogMessages.ERROR_NO_LOG_PIT_SITE, catalogSourceDatabase.getName(), Util.getEpochTimeToString(pit), site.getName()));
					throw new LoadSourceException();
				}
				LogUtil.jobLogWarn( logger, messageSource.getMessage( XSBEnv.getLogLocale(), LogMessages.ERROR_NO_LOG_PIT, catalogSourceDatabase.getName(), Util.getEpochTimeToString(pit) ));
				catalogDatabaseLog = catalogDatabaseData;
				isTemporaryLog = true;
			}
			}
			// The data copy goes in as the older argument and the log copy as the newer one,
			// flagged as PIT.
			return loadCatalogDatabase(catalogDatabaseData,catalogDatabaseLog,sourceHref,true,isTemporaryLog);
		} else if(href != null ){
			Catalog.Database catalogDatabase
			= (Catalog.Database)cache.getCatalogObject(href, Catalog.Database.class);
			// A direct href restores that single copy: it is both older and newer, not PIT and not
			// temporary.
			return loadCatalogDatabase(catalogDatabase,catalogDatabase,sourceHref,false,false);
		} else {
			throw new LoadSourceException();
		}
	}

	// Compares only the first disk of the OS volume: the result is true when that disk's parent
	// disk equals the UUID of one of the application disks. A null disk collection gives an empty
	// set, and an OS volume with no disks gives false. Example: application disks with UUIDs A and
	// B, and a volume whose first disk's parent is B, return true.
	private boolean isAppDiskOnOsVolume(Catalog.ApplicationDisks appDisks, Catalog.OsVolume osVol) {
		Set<String> appDiskUUIDS = new HashSet<String>();
		if( appDisks != null )
			for( Catalog.ApplicationDisk appDisk : appDisks.getApplicationDisks() )
				appDiskUUIDS.add( appDisk.getUuid() );
		List<Catalog.OsVolume.Disk> disks = osVol.getDisks();
		if( disks != null && disks.size() > 0 && appDiskUUIDS.contains(disks.get(0).getParentDisk()))
			return true;
		return false;
	}

	// Reports threats for a database copy, using the copy's protection time as the reported time.
	private void checkThreat(Catalog.Database db) {
		Catalog.SecurityScanInfo scanInfo
		= db.getSecurityScanInfo();
		checkThreat(scanInfo,"database",db.getName(),db.getProtectionInfo().getProtectionTime());
	}

	// Logs a job warning only when a scan exists and flagged threats; the epoch milliseconds are
	// shown in the JVM's default zone. Nothing is thrown, so the load continues.
	private void checkThreat(Catalog.SecurityScanInfo scanInfo,String type,String name,Long protectionTime) {
		if( scanInfo != null && scanInfo.isThreatsDetected() ) {
			ZonedDateTime zTime
			= ZonedDateTime.ofInstant( Instant.ofEpochMilli(protectionTime), ZoneId.systemDefault() );
			LogUtil.jobLogWarn(logger, messageSource.getMessage( XSBEnv.getLogLocale(), LogMessages.WARN_THREAD_DETECTED, type, name, zTime.toString()) );
		}
	}

	// Builds the job database from a data copy (older) and a log copy (newer), which is the same
	// object outside PIT. In order, it reports threats, gathers data disks, log disks and OS
	// volumes, checks the log-backup destination, loads the source instance and group, builds a
	// virtual or physical database, assigns hosts and raw-volume host URIs, applies a rename
	// mapping and registers the pre/post snapshotter. Each failed check logs an error and throws
	// LoadSourceException.
	private Database loadCatalogDatabase(Catalog.Database catalogDatabaseOlder,Catalog.Database catalogDatabaseNewer,String sourceHref, boolean isPit, boolean isTemporaryLog ) {
		checkThreat(catalogDatabaseOlder);
		if( catalogDatabaseNewer != null
				&& catalogDatabaseNewer.getProtectionInfo().getProtectionTime() != catalogDatabaseOlder.getProtectionInfo().getProtectionTime() ) {
			checkThreat(catalogDatabaseNewer);
		}
		// The loader picks the log database and answers per-application questions used later:
		// whether log backups need a disk, whether log and data disks are combined, and which
		// snapshotter bean to use.
		DatabaseCatalogLoader dcl = applicationHelperFactory.newDatabaseCatalogLoader(catalogDatabaseOlder,catalogDatabaseNewer,sourceHref,isPit,isTemporaryLog);
		Catalog.Database catalogDatabaseLog = dcl.getLogDatabase();

		// Data disks come from the older copy. Log disks come from the loader's log database and
		// stay null when it has no log-disk link.
		Catalog.ApplicationDisks dataDisks
		= (Catalog.ApplicationDisks) cache.getCatalogObject(catalogDatabaseOlder.getLinks().getDataDisks(), Catalog.ApplicationDisks.class);
		Catalog.ApplicationDisks logDisks = null;
		String logDiskUri = catalogDatabaseLog.getLinks().getLogDisks();
		if (logDiskUri != null)
			logDisks = (Catalog.ApplicationDisks) cache.getCatalogObject(logDiskUri,
					Catalog.ApplicationDisks.class);
		List<OsVolume> osVolumes = new ArrayList<OsVolume>();
		// The older copy's OS volumes are loaded and put in the repository. For SAP HANA IA with a
		// point in time, only volumes whose first disk holds a data disk are kept; the others are
		// still built, and so join dependents, but are neither listed nor added to the repository.
		if( catalogDatabaseOlder.getLinks().getOsVolumes() != null ) {
			Catalog.OsVolumes catalogOsVolumes
			= (Catalog.OsVolumes) cache.getCatalogObject(catalogDatabaseOlder.getLinks().getOsVolumes(),
					Catalog.OsVolumes.class);
			for (Catalog.OsVolume catalogOsVolume : catalogOsVolumes.getOsVolumes()) {
				OsVolume osVol = loadCatalogOsVolume(null, null, catalogOsVolume);
				// For SAP HANA IA with PIT, only keep OS volumes that hold data disks.
				if (isSapHanApptype(options) && isSap_IA_PIT(options)){
					if( isAppDiskOnOsVolume(dataDisks,catalogOsVolume )) {
						osVolumes.add(osVol);
						vr.addOsVolume(osVol);
					}
				}
				else{
				osVolumes.add(osVol);
				vr.addOsVolume(osVol);
				}
			}
		}
		
		// For SAP HANA IA with PIT, add the newer copy's OS volumes that hold log disks.
		if (isSap_IA_PIT(options)&& catalogDatabaseNewer.getLinks().getOsVolumes() != null ) {

			Catalog.OsVolumes catalogOsVolumes
			= (Catalog.OsVolumes) cache.getCatalogObject(catalogDatabaseNewer.getLinks().getOsVolumes(),
					Catalog.OsVolumes.class);
			for (Catalog.OsVolume catalogOsVolume : catalogOsVolumes.getOsVolumes() ) {
				
				OsVolume osVol = loadCatalogOsVolume(null, null, catalogOsVolume);
				 // Here the log disks decide membership; with no log-disk link the set of UUIDs is
				 // empty and no volume from the newer copy is kept.
				 if( isAppDiskOnOsVolume(logDisks,catalogOsVolume )) {   
				  osVolumes.add(osVol);
				 vr.addOsVolume(osVol);
				 }
			}
		}
		// The disks and volumes are copied into new lists owned by this method; a null log-disk
		// set leaves the log list empty.
		List<Catalog.ApplicationDisk> catalogAppDisksData = new ArrayList<Catalog.ApplicationDisk>();
		List<Catalog.ApplicationDisk> catalogAppDisksLog= new ArrayList<Catalog.ApplicationDisk>();
		List<OsVolume>catalogOsVolumesData= new ArrayList<OsVolume>();
		
		catalogAppDisksData.addAll(dataDisks.getApplicationDisks());
		if(logDisks != null )
			catalogAppDisksLog.addAll(logDisks.getApplicationDisks());
		if(osVolumes!= null )
			catalogOsVolumesData.addAll(osVolumes); 
		
		Catalog.BackupMetadata catalogBackupMetadataData
		= (Catalog.BackupMetadata)cache.getCatalogObject(catalogDatabaseOlder.getLinks().getBackupMetadata(), Catalog.BackupMetadata.class);
		// A temporary log has no backup metadata of its own, because its log copy is the data
		// copy, so null is passed on.
		Catalog.BackupMetadata catalogBackupMetadataLog
		= isTemporaryLog ? null : (Catalog.BackupMetadata)cache.getCatalogObject(catalogDatabaseLog.getLinks().getBackupMetadata(), Catalog.BackupMetadata.class);

		String logDestinationVirtualDiskUrl = null;
		String logDestinationVolumeUrl = null;
		String logDestinationVolumeRemotePath = null;
		
		// Outside IA, system databases cannot be restored by this job type and the load stops; the
		// message names the newer copy.
		if( !options.isIA() && catalogDatabaseOlder.isSystemDatabase() ) {
			String errMsg = String.format( "System database (%s) cannot be recovered using this job type. Please use a disk/volume IA based recovery job followed by manual database restore steps to recover the database.",
					(null!=catalogDatabaseNewer.getName() ? catalogDatabaseNewer.getName() : "" ) );
			LogUtil.jobLogError(logger, errMsg );
			throw new LoadSourceException();
			
		}

		// Outside IA, the log-backup destination (a vDisk URL, a volume URL and a remote path) is
		// read from the newer copy and each part is reported. When the loader requires a log
		// backup disk but neither URL exists, the load fails. In IA mode all three stay null.
		if( !options.isIA() ) {
			Catalog.Database.Links links = catalogDatabaseNewer.getLinks();
			logDestinationVirtualDiskUrl = links.getLogDestinationVirtualDisk();
			logDestinationVolumeUrl = links.getLogDestinationVolume();
			logDestinationVolumeRemotePath = catalogDatabaseNewer.getLogDestinationVolumeRemotePath();
			if( null != logDestinationVirtualDiskUrl ) {
				LogUtil.jobLog( logger, "Destination log backup vDisk URL: " + logDestinationVirtualDiskUrl );
			} else {
				logger.info( "Destination log backup vDisk URL: Not Present." );
			}
			if( null != logDestinationVolumeUrl ) {
				LogUtil.jobLog( logger, "Destination log backup volume URL: " + logDestinationVolumeUrl );
			} else {
				logger.info( "Destination log backup volume URL: Not Present." );
			}
			if( null != logDestinationVolumeRemotePath ) {
				LogUtil.jobLog( logger, "Destination log backup remote path: " + logDestinationVolumeRemotePath );
			} else {
				logger.info( "Destination log backup backup remote path: Not Present." );
			}
			if( null == logDestinationVirtualDiskUrl && null == logDestinationVolumeUrl ){
				LogUtil.jobLog( logger, "Destination log backup volume and vDisk URLs are not present so the recovery point contains no log backups." );
			}
			
			if( logDestinationVirtualDiskUrl == null && logDestinationVolumeUrl == null
					&& dcl.isLogBackupDiskRequired() ) {
				LogUtil.jobLogError( logger, messageSource.getMessage( XSBEnv.getLogLocale(), LogMessages.ERROR_NO_LOG_BACKUP_FOR_PIT, catalogDatabaseOlder.getName()) );
				throw new LoadSourceException();
			}
		}

		// The original instance is built from the catalog before the host load, so its name is
		// available for messages even if that load fails.
		Catalog.ApplicationInstance catalogInstance
		= (Catalog.ApplicationInstance) cache.getCatalogObject(catalogDatabaseNewer.getLinks().getInstance(), Catalog.ApplicationInstance.class);
		InstanceCatalogLoader icl = applicationHelperFactory.newInstanceCatalogLoader(catalogInstance);
		AppHost.Instance originalInstance = new AppHost.Instance(icl);
		AppHostInstance sourceAppHostInstance = null;
		// A failure is rethrown when no target is specified. With a target, it only logs a
		// warning; the source host then stays null, and the check below still stops the load with
		// a request to edit the job.
		try {
			sourceAppHostInstance
			= loadInstance(catalogDatabaseNewer.getLinks().getInstance(),
					"databasegroup", catalogDatabaseNewer.getLinks().getDatabaseGroup(), true);
		} catch(Exception e) {
			if( !vnajc.isTargetSpecified() ) {
				throw e;
			}
			LogUtil.jobLogWarn(
					logger, "Could not load source information for instance: " + originalInstance.getName());
		}

		// For a temporary log the newer copy is cleared, so the loaders below treat the log as
		// absent: they use Database.getTempRpUri for the log recovery point and mark log volumes
		// as temporary.
		if( isTemporaryLog ) {
			catalogDatabaseNewer = null;
		}
		// The group comes from the older copy's group link; a group with that URI already in the
		// context is reused.
		Group group = loadGroup(catalogDatabaseOlder.getLinks().getDatabaseGroup());

		Database database;
		if( catalogDatabaseOlder.isVirtual() ) {
			// With a required log backup disk, a virtual database needs exactly one destination:
			// having both a vDisk URL and a volume URL stops the load.
			if( dcl.isLogBackupDiskRequired() && null != logDestinationVirtualDiskUrl && null != logDestinationVolumeUrl ) {
				LogUtil.jobLogError(logger, "PIT to virtual SQL Server cannot resolve which destination to use for log backups. Catalog specifies "
						+ "both vDisk and volume URLs for the destination. Either vDisk or volume URL should be specified in the catalog." );
				throw new LoadSourceException();
			}
			// Without that requirement the volume URL is dropped, so no destination raw volume is
			// loaded and the log-volume host assignment below is skipped for this database.
			if( !dcl.isLogBackupDiskRequired() ) {
				logDestinationVolumeUrl = null;
			}
			database = loadCatalogDatabaseOnVirtual( dcl, catalogDatabaseOlder, catalogDatabaseNewer,
					catalogBackupMetadataData,catalogBackupMetadataLog,catalogAppDisksData,catalogAppDisksLog,catalogOsVolumesData,
					logDestinationVirtualDiskUrl, logDestinationVolumeUrl, logDestinationVolumeRemotePath );
			if( dcl.isLogBackupDiskRequired() && null == logDestinationVirtualDiskUrl ) {
			}
		} else {
			database = loadCatalogDatabaseOnPhysical( dcl, catalogDatabaseOlder, catalogDatabaseNewer,
			catalogBackupMetadataData,catalogBackupMetadataLog,catalogAppDisksData,catalogAppDisksLog,catalogOsVolumesData,
					logDestinationVolumeUrl, logDestinationVolumeRemotePath );
		}

		AppHost sourceAppHost = sourceAppHostInstance != null ? sourceAppHostInstance.getAppHost() : null;
		if (sourceAppHost == null) {
			LogUtil.jobLogError(
					logger, "Please edit the restore job to select the source with name " + originalInstance.getName().replaceFirst("cache", "intersystems"));
			throw new LoadSourceException();
		}
		database.setOriginalInstance(sourceAppHost, originalInstance);
		database.setSourceAppHost(vnajc, sourceAppHost);

		// Without a target, the source host is reused as the target. Data and log raw volumes get
		// its URI for both settings of setHostUri's third flag, and the database gets it as app
		// host, with the instance Pk and target host URI taken from the source instance. For a
		// virtual database only log raw volumes are touched, and only when a destination volume
		// URL remains.
		if( !vnajc.isTargetSpecified() ) {
			AppHost targetAppHost = sourceAppHostInstance.getAppHost();
			String targetHostUri = null != targetAppHost ? targetAppHost.getUri() : null;

			if( database instanceof DatabaseOnPhysical ) {
				DatabaseOnPhysical physicalDatabase = (DatabaseOnPhysical)database;
				for( String rawVolumeUri : physicalDatabase.getRawVolumeUrisData() ) {
					RawVolume rawVolume = vnajc.getRawVolume(rawVolumeUri);
					if( null != rawVolume ) {
						rawVolume.setHostUri(targetHostUri, false, false);
						rawVolume.setHostUri(targetHostUri, false, true);
					}
				}
				for( String rawVolumeUri : physicalDatabase.getRawVolumeUrisLog() ) {
					RawVolume rawVolume = vnajc.getRawVolume(rawVolumeUri);
					if( null != rawVolume ) {
						rawVolume.setHostUri(targetHostUri, false, false);
						rawVolume.setHostUri(targetHostUri, false, true);
					}
				}

			} else 	if( logDestinationVolumeUrl != null
					&& database instanceof DatabaseOnVirtual ) {
				DatabaseOnVirtual virtualDatabase = (DatabaseOnVirtual)database;
				for( String rawVolumeUri : virtualDatabase.getRawVolumeUrisLog() ) {
					RawVolume rawVolume = vnajc.getRawVolume(rawVolumeUri);
					if( null != rawVolume ) {
						rawVolume.setHostUri(targetHostUri, false, false);
						rawVolume.setHostUri(targetHostUri, false, true);
					}
				}
			}

			// When the host's raw volumes need direct assignment, its target VM is cleared and it
			// is flagged as switched to physical; the warning below describes the switch.
			if( checkNeedsDirectAssign(targetAppHost) ){
				targetAppHost.setTargetVm(null);
				targetAppHost.setSwitchedToPhysical(true);
				LogUtil.jobLogWarn(logger, "Destination: " + targetAppHost.getName()
				+ " is a VM where the recovery volume/disk is physical (i.e. not a VMDK) but RDM is not applicable."
				+ " The recovery volume/disk is either an NFS/CIFS share or it is a physical LUN but the destination VM resides on a NFS datastore."
				+ " Switch to direct iSCSI/FC LUN or NFS/CIFS volume assignment." );
			}

			database.setAppHost(vnajc, targetAppHost );
			database.setInstanceId(sourceAppHostInstance.getInstance().getPk());
			database.setVolumeTargetHost(vnajc, sourceAppHostInstance.getAppHost().getTargetHostUri(), false, false);
			database.setVolumeTargetHost(vnajc, sourceAppHostInstance.getAppHost().getTargetHostUri(), false, true);
		} else {
			// With a target specified, only the third-flag-true host URI is set on raw volumes
			// here, and the instance's host is recorded as the source; loadTargetAppHost later
			// sets the third-flag-false URI and the target app host.
			AppHost targetAppHost = sourceAppHostInstance.getAppHost();
			String targetHostUri = null != targetAppHost ? targetAppHost.getUri() : null;

			if( database instanceof DatabaseOnPhysical ) {
				DatabaseOnPhysical physicalDatabase = (DatabaseOnPhysical)database;
				for( String rawVolumeUri : physicalDatabase.getRawVolumeUrisData() ) {
					RawVolume rawVolume = vnajc.getRawVolume(rawVolumeUri);
					if( null != rawVolume ) rawVolume.setHostUri(targetHostUri, false, true);
				}
				for( String rawVolumeUri : physicalDatabase.getRawVolumeUrisLog() ) {
					RawVolume rawVolume = vnajc.getRawVolume(rawVolumeUri);
					if( null != rawVolume ) rawVolume.setHostUri(targetHostUri, false, true);
				}
			} else if( logDestinationVolumeUrl != null
					&& database instanceof DatabaseOnVirtual ) {
				DatabaseOnVirtual virtualDatabase = (DatabaseOnVirtual)database;
				for( String rawVolumeUri : virtualDatabase.getRawVolumeUrisLog() ) {
					RawVolume rawVolume = vnajc.getRawVolume(rawVolumeUri);
					if( null != rawVolume ) rawVolume.setHostUri(targetHostUri, false, true);
				}
			}

			if( checkNeedsDirectAssign(targetAppHost) ){
				targetAppHost.setTargetVm(null);
				targetAppHost.setSwitchedToPhysical(true);
				LogUtil.jobLogWarn(logger, "Destination: " + targetAppHost.getName()
				+ " is a VM but RDM devices not applicable. Switch to direct NFS volume or iSCSI/FC LUN assignment." );
			}

			database.setSourceAppHost(vnajc, targetAppHost );
			database.setVolumeTargetHost(vnajc, sourceAppHostInstance.getAppHost().getTargetHostUri(), false, true);
		}

		if (group != null)
			database.setGroup(group);

		// A destination mapping keyed by the policy source href renames the database; without a
		// matching mapping the name is kept.
		PolicySpec.Subpolicy.Destination dest = policy.getSubpolicy().get(0).getDestination();
		if (dest != null) {
			PolicySpec.Subpolicy.Destination.MapDatabase mapDatabase = dest.getMapDatabase();
			if (mapDatabase != null) {
				PolicySpec.Subpolicy.Destination.DestinationDatabase destDatabase = mapDatabase.getDatabaseMappings().get(sourceHref);
				if (destDatabase != null)
					database.setNewName(destDatabase.getName());
			}
		}

		dependents.add(database);

		// The snapshotter bean named by the loader is registered under the database's log recovery
		// point URI.
		String pps = dcl.getPrePostSnapshotterBeanName();
		vnajc.addPrePostSnapshotter(database.getRecoveryPointUriLog(), pps);

		return database;
	}

	// Only volumes with scan info are passed on; the threat check itself warns only when threats
	// were flagged.
	private void checkThreat(Catalog.OsVolume volume) {
		Catalog.SecurityScanInfo scanInfo
		= volume.getSecurityScanInfo();
		if( scanInfo != null ) {
			checkThreat( scanInfo, "osvolume", volume.getName(), volume.getProtectionInfo().getProtectionTime() );
		}
	}

	// Finds the catalog OS volume in one of three ways: by href, with the policy source's href as
	// mapping key; by the app server name and mount point in the policy source's properties, with
	// the source's key as mapping key; or as the given catalog object when called for a database's
	// volumes, with no mapping key. A volume that cannot be found fails the load. The method then
	// copies catalog fields, builds a virtual or physical backing, assigns hosts, applies
	// mount-point mapping and registers the volume as a dependent.
	private OsVolume loadCatalogOsVolume(String href, PolicySpecTypes.Source policySource, Catalog.OsVolume inputOsVolume) {
		Catalog.OsVolume catalogOsVolume = inputOsVolume;
		String sourceHref = null;
		if (href != null) {
			catalogOsVolume = (Catalog.OsVolume) cache.getCatalogObject(href, Catalog.OsVolume.class);
			sourceHref = policySource.getHref();
		} else if (policySource != null) {
			PolicySpecTypes.Source.Properties props = policySource.getProperties();
			String appServerName = props.getAppServer();
			String mountPoint = props.getMountPoint();
			catalogOsVolume = getCatalogOsVolumeByAppServerMountPoint(appServerName, mountPoint);
			sourceHref = policySource.getKey();
		}
		if( catalogOsVolume == null ) {
			throw new LoadSourceException();
		}
		// Standalone loads are scanned for threats here; volumes passed in by a database load are
		// not scanned.
		if( inputOsVolume == null ) {
			checkThreat(catalogOsVolume);
		}

		OsVolume osVolume = new OsVolume(catalogOsVolume.getLinks().getSelf());

		// Marks the volume as a policy source only when a policy source was given, so volumes
		// pulled in by a database are not sources.
		osVolume.setSource( policySource != null );
		osVolume.setRecoveryPointUri(catalogOsVolume.getLinks().getRecoveryPoint());
		osVolume.setCopiesUri(catalogOsVolume.getLinks().getCopies());
		osVolume.setPointInTime(catalogOsVolume.getProtectionInfo().getProtectionTime());
		osVolume.setName(catalogOsVolume.getName());
		osVolume.setOldMountPoints(catalogOsVolume.getMountPoints());
		osVolume.setId(catalogOsVolume.getPk());
		osVolume.setLvName(catalogOsVolume.getLvName());
		osVolume.setVgName(catalogOsVolume.getVgName());
		osVolume.setFsType(catalogOsVolume.getFsType());
		osVolume.setVolumeSerialNo(catalogOsVolume.getVolumeSerialNo());
		
		// Catalog disks are copied as parent disk, partition and partition type; a null list gives
		// an empty one.
		List<Catalog.OsVolume.Disk> catalogOsVolumeDisks = catalogOsVolume.getDisks();
		List<OsVolume.Disk> disks = new ArrayList<OsVolume.Disk>();
		if (catalogOsVolumeDisks != null) {
			for (Catalog.OsVolume.Disk catalogOsVolumeDisk : catalogOsVolumeDisks) {
				disks.add(new OsVolume.Disk(catalogOsVolumeDisk.getParentDisk(),
						catalogOsVolumeDisk.getPartition(), catalogOsVolumeDisk.getPartitionType()));
			}
		}
		osVolume.setDisks(disks);

		// Load application disks for OS volume.
		Catalog.ApplicationDisks catalogDisks
		= (Catalog.ApplicationDisks)cache.getCatalogObject(catalogOsVolume.getLinks().getDisks(), Catalog.ApplicationDisks.class);

		OsVolume.Backing backing = null;
		String logMsg = "";
		// Virtual volumes are backed by the deduplicated VMDK set of their application disks.
		// Physical ones are backed by raw volume URIs built with the volume's own recovery point
		// and no temporary suffix.
		if( catalogOsVolume.isVirtual() ) {
			logMsg = String.format("Load virtual backing for OS volume (%s) with serial# (%s).", (null!=catalogOsVolume.getName() ? catalogOsVolume.getName() : "null"), (null!=catalogOsVolume.getVolumeSerialNo() ? catalogOsVolume.getVolumeSerialNo() : ""));
			LogUtil.jobLog( logger, logMsg);

			Set<Catalog.VDisk> catalogVmdks = loadVmdks(catalogDisks.getApplicationDisks());
			backing = new OsVolume.VirtualBacking(catalogVmdks);

			if( null == catalogVmdks ) {
				logMsg = String.format("OS volume (%s) backing was NOT loaded.", (null!=catalogOsVolume.getName() ? catalogOsVolume.getName() : "null"));
				LogUtil.jobLogWarn( logger, logMsg);
			}
		} else {
			logMsg = String.format("Load physical backing for OS volume (%s) with serial# (%s).", (null!=catalogOsVolume.getName() ? catalogOsVolume.getName() : "null"), (null!=catalogOsVolume.getVolumeSerialNo() ? catalogOsVolume.getVolumeSerialNo() : ""));
			LogUtil.jobLog( logger, logMsg);

			Set<String> rawVolumeUris = loadRawVolumes(
					catalogDisks.getApplicationDisks(), osVolume.getRecoveryPointUri(), false );
			backing = new OsVolume.PhysicalBacking(new ArrayList<String>(rawVolumeUris));

			if( null == rawVolumeUris ) {
				logMsg = String.format("OS volume (%s) backing was NOT loaded.", (null!=catalogOsVolume.getName() ? catalogOsVolume.getName() : "null"));
				LogUtil.jobLogWarn( logger, logMsg);
			}
		}
		osVolume.setBacking(backing);

		// The host comes from the volume's app server link, loaded as a source. Without a target,
		// it also becomes the target host, and its VM's datastores are recorded under the
		// target-host key. With a target, only the source host and the source-host key are set.
		if( !vnajc.isTargetSpecified() ) {
			String serverUri = catalogOsVolume.getLinks().getAppServer();
			AppHostInstance appHostInstance = loadAppServer(serverUri,true);
			Catalog.TargetVM targetVm = appHostInstance.getAppHost().getTargetVm();
			if( targetVm != null ) {
				addTargetHostKeyDatastoreUris( targetVm, osVolume.getDatastoreUris() );
			}
			
			osVolume.setTargetAppHost(vnajc,appHostInstance.getAppHost(),true);
			osVolume.setSourceAppHost(vnajc, appHostInstance.getAppHost(),true);
		} else {
			String serverUri = catalogOsVolume.getLinks().getAppServer();
			AppHostInstance appHostInstance = loadAppServer(serverUri,true);
			Catalog.TargetVM targetVm = appHostInstance.getAppHost().getTargetVm();
			if( targetVm != null ) {
				addSourceHostKeyDatastoreUris( targetVm, osVolume.getDatastoreUris() );
			}
			osVolume.setSourceAppHost(vnajc, appHostInstance.getAppHost(),true);
		}

		// New mount points come from the destination mapping for the volume's key; without a
		// matching mapping the old mount points are kept.
		boolean isDestMountPoints    = false;
		PolicySpec.Subpolicy.Destination dest = policy.getSubpolicy().get(0).getDestination();
		if (dest != null) {
			PolicySpec.Subpolicy.Destination.MapOsVolume mapOsVolume = dest.getMapOsVolume();
			if (mapOsVolume != null) {
				PolicySpec.Subpolicy.Destination.DestinationOsVolume destOsVolume = mapOsVolume.getOsVolumeMappings().get(sourceHref);
				if (destOsVolume != null) {
					isDestMountPoints    = true;
					osVolume.setNewMountPoints(destOsVolume.getMountPoints());
				}
			}
		}

		if( !isDestMountPoints )
			osVolume.setNewMountPoints(osVolume.getOldMountPoints());
		
		dependents.add(osVolume);

		return osVolume;
	}

	// A null or empty URI gives no group. Otherwise the group is reused from the group context, or
	// built from the catalog and added there.
	private Group loadGroup(String groupUri) {
		Group group = null;
		if (groupUri != null && !groupUri.isEmpty()) {
			group = gc.getGroup(groupUri);
			if (group == null) {
				Catalog.DatabaseGroup catalogGroup
				= (Catalog.DatabaseGroup)cache.getCatalogObject(groupUri, Catalog.DatabaseGroup.class);
				group = new Group(catalogGroup);
				gc.addGroup(group);
			}
		}
		return group;
	}

	// Loads every instance of the group, each through loadInstanceGroup with the group attached.
	// The URI is recorded after the loop, so a later call for the same group does nothing.
	private void loadGroupInstances(Group group, Catalog.DatabaseGroup catalogGroup, boolean isSource) {
		if( !loadedGroupInstances.contains(group.getUri()) ) {
			Catalog.ApplicationInstances catalogInstances
			= (Catalog.ApplicationInstances)cache.getCatalogObject(catalogGroup.getLinks().getInstances(), Catalog.ApplicationInstances.class);
			for( Catalog.ApplicationInstance catalogInstance : catalogInstances.getInstances() ) {
				InstanceCatalogLoader icl = applicationHelperFactory.newInstanceCatalogLoader(catalogInstance);
				loadInstanceGroup(icl,group,isSource);
			}
			loadedGroupInstances.add(group.getUri());
		}
	}

	// Asks for groups in which the instance is primary and, when there are none, groups in which
	// it is secondary. The first group returned is used, reused from the context when present, and
	// its instances are loaded. No group in either query gives null.
	private Group loadGroupForInstance(InstanceCatalogLoader icl, String instanceUrl, String instancePk, boolean isSource) {
		String groupUrl = Util.newUrl(instanceUrl, icl.getGroupApiPath());
		Catalog.DatabaseGroups catalogGroups
		= (Catalog.DatabaseGroups)cache.getCatalogObject(
				Util.addPrimaryInstanceFilter(groupUrl,instancePk), Catalog.DatabaseGroups.class);
		if( catalogGroups.getDatabasegroups().isEmpty() ) {
			catalogGroups
			= (Catalog.DatabaseGroups)cache.getCatalogObject(
					Util.addSecondaryInstanceFilter(groupUrl,instancePk), Catalog.DatabaseGroups.class);
		}
		Group group = null;
		if( !catalogGroups.getDatabasegroups().isEmpty() ) {
			Catalog.DatabaseGroup catalogGroup = catalogGroups.getDatabasegroups().get(0);
			group = gc.getGroup(catalogGroup.getLinks().getSelf());
			if( group == null ) {
				group = new Group(catalogGroup);
				gc.addGroup(group);
			}
			loadGroupInstances(group,catalogGroup,isSource);
		}
		return group;
	}

	// Resolves each application disk to its catalog vDisk, keyed by the vDisk's self link so that
	// disks on the same vDisk collapse to one entry. Example: three disks, two of them on the same
	// vDisk, give a set of two. Disks without a vDisk link are warned about and skipped; the
	// result is never null but can be empty.
	private Set<Catalog.VDisk> loadVmdks(List<Catalog.ApplicationDisk> catalogAppDisks) {
		Map<String,Catalog.VDisk> catalogVmdks = new HashMap<>();
		for (Catalog.ApplicationDisk catalogAppDisk : catalogAppDisks) {
			String virtualDiskUrl = null;
			if( null != catalogAppDisk.getLinks() ) virtualDiskUrl = catalogAppDisk.getLinks().getVirtualDisk();
			if (null != virtualDiskUrl) {
				Catalog.VDisk catalogVmdk
				= (Catalog.VDisk)cache.getCatalogObject(catalogAppDisk.getLinks().getVirtualDisk(), Catalog.VDisk.class);
				// Use the URL to remove PK duplicates.
				catalogVmdks.put(catalogVmdk.getLinks().getSelf(),catalogVmdk);
			} else {
				String warnMsg = String.format("Application disk with ID (%s) is missing URL for virtualDisk PK. Did backup job record the virtualDisk PK for the application disk?",
						(null!=catalogAppDisk.getUuid() ? catalogAppDisk.getUuid() : "null"));
				LogUtil.jobLogWarn( logger, warnMsg);
			}
		}
		return new HashSet<>(catalogVmdks.values());
	}

	// Builds a virtual database from data and log VMDK sets, plus an optional log-backup VMDK and
	// an optional log-backup raw volume. When the loader combines disks, the log VMDKs move into
	// the data set and the log set starts empty.
	private Database loadCatalogDatabaseOnVirtual(DatabaseCatalogLoader dcl, Catalog.Database catalogDatabaseData, Catalog.Database catalogDatabaseLog,
			Catalog.BackupMetadata catalogBackupMetadataData,Catalog.BackupMetadata catalogBackupMetadataLog, 
			List<Catalog.ApplicationDisk> catalogAppDisksData, List<Catalog.ApplicationDisk> catalogAppDisksLog,List<OsVolume> catalogOsVolumesData,  
			String logDestinationVirtualDiskUrl, String logDestinationVolumeUrl, String logDestinationVolumeRemotePath) {
		Set<Catalog.VDisk> catalogVmdksData = loadVmdks(catalogAppDisksData);
		Set<Catalog.VDisk> catalogVmdksLog = loadVmdks(catalogAppDisksLog);
		if( dcl.isCombineLogAndDataDisks() ) {
			catalogVmdksData.addAll(catalogVmdksLog);
			catalogVmdksLog.clear();
		}

		Catalog.VDisk logBackupCatalogVmdk = null;
		// The destination vDisk is added after combining, so it always ends up in the log set.
		if( logDestinationVirtualDiskUrl != null ) {
			logBackupCatalogVmdk
			= (Catalog.VDisk)cache.getCatalogObject(logDestinationVirtualDiskUrl, Catalog.VDisk.class);
			catalogVmdksLog.add( logBackupCatalogVmdk );
		}

		Set<String> rawVolumeUrisLog = new HashSet<>();
		RawVolume logBackupVolume = null;
		// The destination volume uses the log copy's recovery point. When the log copy is absent,
		// it uses the data copy's temporary recovery point URI and the volume is also marked
		// temporary.
		if (logDestinationVolumeUrl != null) {
			logBackupVolume
			= loadDestinationVolume(
					logDestinationVolumeUrl, logDestinationVolumeRemotePath,
					(catalogDatabaseLog != null ? catalogDatabaseLog.getLinks().getRecoveryPoint()
							: Database.getTempRpUri(catalogDatabaseData)),
					catalogDatabaseLog == null);
			if (logBackupVolume != null)
				rawVolumeUrisLog.add(logBackupVolume.getUri());
		}

		DatabaseOnVirtual database = new DatabaseOnVirtual(
				dcl, catalogDatabaseData, catalogDatabaseLog, catalogBackupMetadataData, catalogBackupMetadataLog,
				catalogVmdksData, catalogVmdksLog, catalogOsVolumesData,rawVolumeUrisLog);

		if (logBackupCatalogVmdk != null)
			database.setLogBackupVmdk(logBackupCatalogVmdk);

		if( logBackupVolume != null ) database.setLogBackupVolume(logBackupVolume);

		return database;
	}

	// Returns the raw-volume URIs for the given application disks, creating and registering any
	// raw volume the job context does not yet hold; an existing one is reused unchanged. Each
	// created raw volume, and each NetApp LUN loaded with it, is added to dependents.
	private Set<String> loadRawVolumes(
			List<Catalog.ApplicationDisk> catalogAppDisks, String rpUri, boolean isTemporary) {
		Set<String> rawVolumeUris = new HashSet<String>();
		for (Catalog.ApplicationDisk catalogAppDisk : catalogAppDisks) {
			String uri = catalogAppDisk.getLinks().getSelf();
			// For a temporary recovery point, the recovery point URI is appended directly to the
			// disk's self link, so the same disk loaded for a real and a temporary recovery point
			// yields two distinct raw volumes.
			if( isTemporary ) uri += rpUri;

			rawVolumeUris.add(uri);

			RawVolume rawVolume = vnajc.getRawVolume(uri);
			if (rawVolume == null) {
				// The IBM volume link is tried first, and the storage volume link only when that
				// gave nothing; the first collected volume backs the raw volume.
				List<Catalog.Volume> catalogVolumes = new ArrayList<Catalog.Volume>();
				// Collect the volumes from the first volume link that is present.
				if(catalogVolumes.isEmpty() && (catalogAppDisk.getLinks().getIbmVolume() != null)){
					catalogVolumes.addAll(((Catalog.IbmVolumes) cache.getCatalogObject(catalogAppDisk.getLinks().getIbmVolume(), Catalog.IbmVolumes.class)).getChildren());
				}
				if(catalogVolumes.isEmpty() && (catalogAppDisk.getLinks().getStorageVolume() != null)){
					catalogVolumes.addAll(((Catalog.StorageVolumes) cache.getCatalogObject(catalogAppDisk.getLinks().getStorageVolume(), Catalog.StorageVolumes.class)).getChildren());
				}
				rawVolume = new RawVolume(uri, catalogAppDisk,catalogVolumes.get(0), rpUri);
				vnajc.addRawVolume(rawVolume);
				dependents.add(rawVolume);
				// load LUNs
				if( null != rawVolume.getDiskVendor()
						&& rawVolume.getDiskVendor().equalsIgnoreCase("netapp")
						&& !rawVolume.isNfsVolume() && !rawVolume.isCifsVolume() ) {
					// LUNs are loaded only for NetApp disks that are neither NFS nor CIFS and have
					// a storage LUN link. The LUN records the volume's storage and volume IDs when
					// the raw volume has a volume. Any failure while loading the LUN is logged and
					// swallowed, so the raw volume is still kept.
					if (null != catalogAppDisk.getLinks().getStorageLun()) {
						try {
							Catalog.StorageLun catalogStorageLun
							= (Catalog.StorageLun) cache.getCatalogObject(
									catalogAppDisk.getLinks().getStorageLun(), Catalog.StorageLun.class);
							RawLun rawLun = new RawLun(uri, catalogAppDisk, catalogStorageLun, rpUri);
							if( null != rawVolume.getVolume() ) {
								rawLun.setPrimaryStorageId(rawVolume.getVolume().getStorageId());
								rawLun.setPrimaryVolumeId(rawVolume.getVolume().getStorageVolumeId());
							}
							vnajc.addRawLun(rawLun);
							dependents.add(rawLun);
							LogUtil.jobLog(logger, "Load volume (" + rawVolume.getName() + ") LUN (" + rawLun.getName() + ").");
						} catch( Exception e ) {
							LogUtil.jobLog(logger, "Volume (" + rawVolume.getName() + ") LUNs not loaded.");
						}
					}
				}
				if (vnajc.isMaskingDevOps()
						&& null != rawVolume.getDiskVendor()
						&& rawVolume.getDiskVendor().equalsIgnoreCase("netapp") ) {
				}
			}
		}
		return rawVolumeUris;
	}
	
	// Loads the volume where log backups are written and returns its raw volume, or returns null
	// after logging an error when the catalog lists no storage volume at that URL. Only the first
	// listed volume is used.
	private RawVolume loadDestinationVolume( String logDestinationVolumeUrl,
	String logDestinationVolumeRemotePath,
	String rpUri, boolean isTemporary ) {
		
		Catalog.StorageVolumes catalogStorageVolumes = (Catalog.StorageVolumes) cache.getCatalogObject(logDestinationVolumeUrl,
				Catalog.StorageVolumes.class);
		if (catalogStorageVolumes.getChildren() != null && !catalogStorageVolumes.getChildren().isEmpty()) {
			Catalog.StorageVolume catalogStorageVolume = catalogStorageVolumes.getChildren().get(0);
			Volume volume = new Volume(catalogStorageVolume, null);
			// The version URL is built on the destination URL from the storage type, storage ID
			// and storage volume ID, plus the catalog session ID of that first volume.
			String volumeUrl = Util.newUrl(logDestinationVolumeUrl, "/api/storage/" + volume.getStorageType() + "." + volume.getStorageId() +
					"/version/volume." + volume.getStorageVolumeId() + "." + catalogStorageVolume.getSessionId());
			if(null != volume && null != volume.getName()) { 
				LogUtil.jobLog(logger, "Destination volume (" + volume.getName() + ") loaded." );
			}
			Catalog.VolumeVersion catalogVolume = (Catalog.VolumeVersion) cache.getCatalogObject(volumeUrl,
				Catalog.StorageVolumeVersion.class);
			
			// An existing raw volume is found by volume and recovery point: the given recovery
			// point when temporary, otherwise the version's own recovery point link. A new one is
			// keyed the way loadRawVolumes keys disks, with the self link plus the recovery point
			// when temporary.
			RawVolume rawVolume
				= vnajc.getRawVolumeByVolume(volume,(isTemporary?rpUri:catalogVolume.getRecoveryPointLink()));
			if( rawVolume == null ) {
				String uri = catalogVolume.getSelfLink();
				if( isTemporary ) uri += rpUri;
				boolean bForbackupTarget = true;
				rawVolume = new RawVolume(uri,catalogVolume,catalogStorageVolume,
						logDestinationVolumeRemotePath,rpUri,bForbackupTarget);
				vnajc.addRawVolume(rawVolume);
				dependents.add(rawVolume);
			}
			return rawVolume;
		} else {
			LogUtil.jobLogError( logger, "Destination volume not found at URL: " + logDestinationVolumeUrl );
			return null;
		}
	}

	// Builds a physical database from sets of raw-volume URIs for data and log. When the loader
	// combines disks, log disks are loaded against the data copy's recovery point and merged into
	// the data set, leaving the log set for the destination volume alone.
	private Database loadCatalogDatabaseOnPhysical(DatabaseCatalogLoader dcl, Catalog.Database catalogDatabaseData, Catalog.Database catalogDatabaseLog,
			Catalog.BackupMetadata catalogBackupMetadataData,Catalog.BackupMetadata catalogBackupMetadataLog, 
			List<Catalog.ApplicationDisk> catalogAppDisksData, List<Catalog.ApplicationDisk> catalogAppDisksLog,List<OsVolume> catalogOsVolumesData, 
			String logDestinationVolumeUrl,
			String logDestinationVolumeRemotePath) {
		Set<String> rawVolumeUrisData = loadRawVolumes( catalogAppDisksData,catalogDatabaseData.getLinks().getRecoveryPoint(),false );

		Set<String> rawVolumeUrisLog;
		if( dcl.isCombineLogAndDataDisks() ) {
			rawVolumeUrisLog = new HashSet<>();
			rawVolumeUrisData.addAll(loadRawVolumes( catalogAppDisksLog,catalogDatabaseData.getLinks().getRecoveryPoint(),false ));
		} else {
			// Separate log volumes use the log copy's recovery point. When no log copy exists,
			// they use the data copy's temporary recovery point and get the temporary URI suffix.
			rawVolumeUrisLog = loadRawVolumes(
					catalogAppDisksLog,
					catalogDatabaseLog != null ? catalogDatabaseLog.getLinks().getRecoveryPoint()
							: Database.getTempRpUri(catalogDatabaseData),
					catalogDatabaseLog == null );
		}

		RawVolume logBackupVolume = null;
		if( logDestinationVolumeUrl != null ) {
			logBackupVolume
			= loadDestinationVolume(logDestinationVolumeUrl, logDestinationVolumeRemotePath,
					(catalogDatabaseLog != null ?
							catalogDatabaseLog.getLinks().getRecoveryPoint()
							: Database.getTempRpUri(catalogDatabaseData)),
					catalogDatabaseLog == null);
			if( logBackupVolume != null )
				rawVolumeUrisLog.add(logBackupVolume.getUri());
		}

		DatabaseOnPhysical database = new DatabaseOnPhysical(
				dcl, catalogDatabaseData, catalogDatabaseLog, catalogBackupMetadataData, catalogBackupMetadataLog,
				rawVolumeUrisData, rawVolumeUrisLog,catalogOsVolumesData);

		if( logBackupVolume != null ) database.setLogBackupVolume(logBackupVolume);

		return database;
	}

	// Resolves the destination from the first subpolicy: the single target or else the first entry
	// of the target list, an optional database-group target that is passed only with the main
	// target, and an optional proxy. Each is loaded as a target host. Then each source disk of the
	// loaded databases, or of the OS volumes when there are no databases, receives the target,
	// proxy and source VM URI lists, and vDisks listed for relocation are flagged.
	@Override
	protected void loadTarget() {
		PolicySpec.Subpolicy.Destination dest = policy.getSubpolicy().get(0).getDestination();
		PolicySpec.Subpolicy.Destination.Target target = null;
		PolicySpec.Subpolicy.Destination.Target proxyTarget = null;
		String groupType = null;
		String groupHref = null;
		if (dest != null) {
			target = dest.getTarget();
			List<PolicySpec.Subpolicy.Destination.Target> targets = dest.getTargets();
			if (target == null && targets != null && targets.isEmpty() == false)
				target = targets.get(0);
			PolicySpec.Subpolicy.Destination.Target groupTarget = dest.getTargetGroup();
			if (groupTarget != null) {
				groupType = groupTarget.getResourceType();
				groupHref = groupTarget.getHref();
			}
			proxyTarget = dest.getProxyTarget();
		}
		if (target != null) {
			// The load-target message is set once: before the main target, or before the proxy
			// when there is no main target.
			setMessageForLoadTarget();
			loadTargetAppHost(target.getResourceType(), target.getHref(), groupType, groupHref, false);
		}

		if (proxyTarget != null) {
			if (target == null)
				setMessageForLoadTarget();
			loadTargetAppHost(proxyTarget.getResourceType(), proxyTarget.getHref(), null, null, true);
		}

		// These sets are shared across all databases and volumes: a disk or vDisk already handled
		// is skipped, so the first owner to reach it decides its VM lists.
		Set<String> parsedDisk = new HashSet<String>();
		Set<String> parsedVmdk = new HashSet<String>();
		for (Database database : dc.getDatabases()) {
			List<String> vmUris = database.getTargetVmUris();
			List<String> proxyVmUris = database.getTargetProxyVmUris();
			List<String> sourceVmUris = database.getSourceVmUris();
			for (HypervisorJobContext.Source disk : database.getSourceDisks(vnajc)) {
				if (parsedDisk.contains(disk.getUri()))
					continue;
				parsedDisk.add(disk.getUri());
				disk.setTargetVmUris(vmUris);
				disk.setTargetProxyVmUris(proxyVmUris);
				disk.setSourceVmUris(sourceVmUris);
			}
			for (String vdiskUri : database.getToBeRelocatedVDiskUris()) {
				if (parsedVmdk.contains(vdiskUri))
					continue;
				parsedVmdk.add(vdiskUri);
				Vmdk vmdk = vnajc.getVmdk(vdiskUri);
				if (vmdk != null)
					vmdk.setToBeRelocated(true);
			}
		}

		// OS volumes are processed only when no database was loaded.
		if (dc.getDatabases().size() > 0)
			return;

		for (OsVolume osVolume : vr.getOsVolumes()) {
			List<String> vmUris = osVolume.getTargetVmUris();
			List<String> sourceVmUris = osVolume.getSourceVmUris();
			for (HypervisorJobContext.Source disk : osVolume.getSourceDisks(vnajc)) {
				if( disk != null ) {
					if (parsedDisk.contains(disk.getUri()))
						continue;
					parsedDisk.add(disk.getUri());
					disk.setTargetVmUris(vmUris);
					disk.setSourceVmUris(sourceVmUris);
				}
			}
			for (String vdiskUri : osVolume.getToBeRelocatedVDiskUris()) {
				if (parsedVmdk.contains(vdiskUri))
					continue;
				parsedVmdk.add(vdiskUri);
				Vmdk vmdk = vnajc.getVmdk(vdiskUri);
				if (vmdk != null)
					vmdk.setToBeRelocated(true);
			}
		}
	}

	// Returns the vCenter of the specified target, or null when there is no policy or no target is
	// specified. An app server target is resolved through its VM; other resource types go to the
	// ESX lookup.
	public String getTargetVCenter() {
		String targetVCenter = null;
		if( null == policy ) return null;
		
		if( vnajc.isTargetSpecified() ) {
			PolicySpec.Subpolicy.Destination dest = policy.getSubpolicy().get(0).getDestination();

			PolicySpec.Subpolicy.Destination.Target target = dest.getTarget();
			List<PolicySpec.Subpolicy.Destination.Target> targets = dest.getTargets();
			if (target == null && targets != null && targets.isEmpty() == false)
				target = targets.get(0);

			String resourceType = target.getResourceType();

			if ( resourceType.equalsIgnoreCase("appserver")) {
				targetVCenter = getTargetAppServerVCenter(target.getHref());
			} else {
				targetVCenter = getTargetEsxVCenter(target.getResourceType(),target.getHref());
			}
		}
		return targetVCenter;		
	}

	// A missing or non-virtual server, or a VM without links, gives null.
	private String getTargetAppServerVCenter(String href){
		String targetVCenter = null;
		Catalog.AppServer appServer = (Catalog.AppServer) cache.getCatalogObject(href , Catalog.AppServer.class);		
		Catalog.TargetVM vm = null;
		if(null !=appServer && appServer.isVirtual()) {
			vm =  loadAppServerVm(appServer);
			if(null != vm && null != vm.getLinks()){
				targetVCenter = vm.getLinks().getVCenter();
			}
		}
		return targetVCenter;

	}

	// Disables revert when the production side sits on a different vCenter from the target,
	// compared ignoring case. The production vCenter starts as the first source's vCenter URI and
	// is replaced by the vCenter of each source VM found, loading VMs the context lacks. The first
	// mismatch logs a warning, sets revert disabled and stops both loops. Example: with target A,
	// a source on A whose VM is on B disables revert. A null target URI skips the check.
	public void verifyProductionOnSameSiteAsTargetForRevert(String targetVCenterUir) {
		if(targetVCenterUir != null) {

			String prodVCenterUri = null;

			for( HypervisorJobContext.Source source : getSources() ) {
				
				if(prodVCenterUri == null) {
					prodVCenterUri = source.getVCenterUri();
				}
				if(prodVCenterUri != null && !prodVCenterUri.equalsIgnoreCase(targetVCenterUir)) {
					String logMsg = String.format("Disabling revert action. Recovery is to vCenter (%s) but the production resources are on vCenter (%s). Revert is not supported after recovery is to a vCenter different from the production vCenter.", targetVCenterUir,prodVCenterUri);
					LogUtil.jobLogWarn( logger, logMsg);
					vnajc.setRevertDisabled(true);
					break;
				}
				for( String vmUri : source.getSourceVmUris() ) {
					VM vm = vnajc.getVM(vmUri);
					if( null == vm ) {
						vm = loadTargetVM( vmUri, source.getDatastoreUris() );
					}
					if (vm != null) {
						prodVCenterUri = vm.getVCenterUri();
					}
					if(prodVCenterUri != null && !prodVCenterUri.equalsIgnoreCase(targetVCenterUir)) {
						String logMsg = String.format("Disabling revert action. Recovery is to vCenter (%s) but the production resources are on vCenter (%s). Revert is not supported after recovery is to a vCenter different from the production vCenter.", targetVCenterUir,prodVCenterUri);
						LogUtil.jobLogWarn( logger, logMsg);
						vnajc.setRevertDisabled(true);
						break;
					}
				}
				if( vnajc.isRevertDisabled() ) break;
			}
		}
	}

	// Returns the host for an app server, creating it when needed, with the loader's instance
	// added. An existing host is reused unless this is a target load for a server still waiting in
	// sourceAppHosts. In that case a new target host is created, the source host's instances are
	// copied in as old instances and the wait entry is removed. A new source host is placed in the
	// wait map. Example: a source load of server S creates H1 under S; a later target load of S
	// creates H2 holding H1's instances and clears S.
	private AppHostInstance addAppHost(Catalog.AppServer appServer, Catalog.TargetVM vm,
			InstanceCatalogLoader icl, Group group, boolean isSource) {
		AppHost appHost = hc.getHost(appServer.getLinks().getSelf());

		AppHost sourceAppHost = null;
		if( !isSource )
			sourceAppHost = sourceAppHosts.get(appServer.getLinks().getSelf());
		
		AppHost.Instance instance;
		// An existing host gains the instance when a loader is present, and a source load also
		// marks the host as a source. Without a loader the instance is null.
		if( appHost != null && sourceAppHost == null ) {
			if( appHost != null && sourceAppHost == null && icl != null && isSource ) {
				appHost.setSource(isSource);
				instance = appHost.addInstance(icl);
			} else if (icl != null) {
				instance = appHost.addInstance(icl);
			} else {
				instance = null;
			}
		} else {
			appHost = applicationHelperFactory.newAppHost(appServer,vm,icl);
			if( null != appHost )
				appHost.setSource(isSource);
			instance = appHost.getInstance();

			if (null != sourceAppHost) {
				appHost.addOldInstances(sourceAppHost.getInstances());
				sourceAppHosts.remove(appHost.getUri());
			} else if( isSource ) {
				sourceAppHosts.put(appHost.getUri(),appHost);
			}

			hc.addHost(appHost);
			vnajc.addOtherHost(appHost);
			dependents.add(appHost);
		}

		// When no group was given, the instance's group is looked up only for jobs that are
		// neither standalone nor IA, and only for loaders that support groups; the outcome is
		// logged either way.
		if (group == null && !options.isStandAlone() && !options.isIA() && icl != null && instance != null
				&& icl.supportsGroup() ) {
			Catalog.ApplicationInstance catalogInstance = icl.getCatalogInstance();
			LogUtil.jobLogWarn(logger, "No always-on group specified for instance (" + catalogInstance.getName() + ").  Loading group that contains the instance.");
			group = loadGroupForInstance(icl,catalogInstance.getLinks().getSelf(),instance.getPk(),isSource);
			if (group != null)
				LogUtil.jobLogWarn(logger, "Using always-on group (" + group.getName() + ") for instance (" + catalogInstance.getName() + ").");
			else
				LogUtil.jobLogWarn(logger, "No always-on group found for instance (" + catalogInstance.getName() + ").");
		}
		
		if (group != null && instance != null) {
			instance.setGroup(group);
		}

		return new AppHostInstance(appHost, instance);
	}

	// Adds a host for every app server of the instance and returns the first one; an instance with
	// no servers gives null.
	private AppHostInstance loadInstanceAppServers(InstanceCatalogLoader icl, Group group, boolean isSource) {
		Catalog.ApplicationInstance catalogInstance = icl.getCatalogInstance();
		AppHostInstance primaryHost = null;
		Catalog.AppServers appServers = (Catalog.AppServers)cache.getCatalogObject(catalogInstance.getLinks().getServers(),
				Catalog.AppServers.class);
		for (Catalog.AppServer appServer : appServers.getAppServers()) {
			String logMsg ="";
			if(null !=appServer) {
				logMsg = String.format("Loading %s AppServer (%s) info via Url (%s) from loadInstanceAppServers().", (isSource ? "source" : "target"), ( null!=appServer.getName() ? appServer.getName() : "" ), ( null!=catalogInstance.getLinks().getServers() ? catalogInstance.getLinks().getServers() : ""));
				LogUtil.jobLog( logger, logMsg );
			}
			if( null != appServer && ( null == appServer.getHostAddress() || appServer.getHostAddress().isEmpty() ) ) {
				logMsg = String.format("Loaded %s AppServer (%s) with no IPAddress from loadInstanceAppServers() via Url (%s). This may cause production revert to fail.", (isSource ? "source" : "target"), ( null!=appServer.getName() ? appServer.getName() : "" ), ( null!=catalogInstance.getLinks().getServers() ? catalogInstance.getLinks().getServers() : ""));
				LogUtil.jobLogWarn(logger, logMsg );
			}
			
			AppHostInstance appHostInstance = addAppHost(appServer,null,icl,group,isSource);
			if( primaryHost == null ) {
				primaryHost = appHostInstance;
			}
		}
		return primaryHost;
	}

	// For an instance linked to one VM, the VM and the first app server are combined into a single
	// host. The server's subtype is recorded as the source or target subtype from the database row
	// with that numeric ID.
	private AppHostInstance loadInstanceVms(InstanceCatalogLoader icl, Group group, boolean isSource) {
		Catalog.ApplicationInstance catalogInstance = icl.getCatalogInstance();
		Catalog.TargetVM vm = (Catalog.TargetVM) cache.getCatalogObject(catalogInstance.getLinks().getVms(), Catalog.TargetVM.class);
		String appServersUri = catalogInstance.getLinks().getServers();
		Catalog.AppServer appServer = null;
		if( appServersUri != null ) {
			Catalog.AppServers appServers = (Catalog.AppServers)cache.getCatalogObject(appServersUri, Catalog.AppServers.class);
			appServer = appServers.getAppServers().get(0);
		}

		// set the source or target application subtype
		ApplicationServerDTO applicationServer = (ApplicationServerDTO) applicationServerDAO.read(Long.parseLong(appServer.getId()));
		if (applicationServer!=null && isSource) {
			sourceApplicationSubtype = applicationServer.getApplicationSubtype();
		}
		else if (applicationServer!=null && !isSource) {
			targetApplicationSubtype = applicationServer.getApplicationSubtype();
		}
		
		String logMsg="";
		if(null !=appServer) {
			logMsg = String.format("Loading %s AppServer (%s) info via Url (%s) from loadInstanceVms().", (isSource ? "source" : "target"), ( null!=appServer.getName() ? appServer.getName() : "" ), (null!=appServersUri ? appServersUri : ""));
			LogUtil.jobLog( logger, logMsg );
		}
		if( null != appServer && ( null == appServer.getHostAddress() || appServer.getHostAddress().isEmpty() ) ) {
			logMsg = String.format("Loaded %s AppServer (%s) with no IPAddress from loadInstanceVms() via Url (%s). This may cause production revert to fail.", (isSource ? "source" : "target"), ( null!=appServer.getName() ? appServer.getName() : "" ), (null!=appServersUri ? appServersUri : ""));
			LogUtil.jobLogWarn(logger, logMsg );
		}
		return addAppHost(appServer,vm,icl,group,isSource);
	}

	// Each VM/server pairing of the instance becomes a host. Entries without a server link are
	// skipped, a missing VM link gives a host without a VM, and the first host added is returned.
	private AppHostInstance loadInstanceAppServerVms(InstanceCatalogLoader icl, Group group, boolean isSource) {
		Catalog.ApplicationInstance catalogInstance = icl.getCatalogInstance();
		Catalog.AppServerVms appServerVms = (Catalog.AppServerVms) cache.getCatalogObject(catalogInstance.getLinks().getAppServerVms(), Catalog.AppServerVms.class);
		AppHostInstance primaryHost = null;
		LogUtil.jobLog(logger, "appServerVms count: " + appServerVms.getAppServerVms().size());
		for (Catalog.AppServerVm appServerVm : appServerVms.getAppServerVms() ) {
			String serverUri = appServerVm.getLinks().getServer();
			if (serverUri == null)
				continue;
			Catalog.AppServer appServer
			= (Catalog.AppServer)cache.getCatalogObject(serverUri, Catalog.AppServer.class);

			// set the source or target application subtype
			ApplicationServerDTO applicationServer = (ApplicationServerDTO) applicationServerDAO.read(Long.parseLong(appServer.getId()));
			if (applicationServer!=null && isSource) {
				sourceApplicationSubtype = applicationServer.getApplicationSubtype();
			}
			else if (applicationServer!=null && !isSource) {
				targetApplicationSubtype = applicationServer.getApplicationSubtype();
			}
			
			String vmUri = appServerVm.getLinks().getVm();
			LogUtil.jobLog(logger, "appServerVm: " + appServerVm.getAppServerId());
			LogUtil.jobLog(logger, "vmUri: " + vmUri);
			Catalog.TargetVM vm = null;
			if (vmUri != null)
				vm = (Catalog.TargetVM)cache.getCatalogObject(vmUri, Catalog.TargetVM.class);

			String logMsg="";
			if(null !=appServer) {
				logMsg = String.format("Loading %s AppServer (%s) info via Url (%s) from loadInstanceAppServerVms().", (isSource ? "source" : "target"), ( null!=appServer.getName() ? appServer.getName() : "" ), (null!=serverUri ? serverUri : ""));
				LogUtil.jobLog( logger, logMsg );
			}
			if( null != appServer && ( null == appServer.getHostAddress() || appServer.getHostAddress().isEmpty() ) ) {
				logMsg = String.format("Loaded %s AppServer (%s) with no IPAddress from loadInstanceAppServerVms() via Url (%s). This may cause production revert to fail.", (isSource ? "source" : "target"), ( null!=appServer.getName() ? appServer.getName() : "" ), (null!=serverUri ? serverUri : ""));
				LogUtil.jobLogWarn(logger, logMsg );
			}
			
			AppHostInstance appHostInstance = addAppHost(appServer,vm,icl,group,isSource);
			if( primaryHost == null ) {
				primaryHost = appHostInstance;
			}
		}
		return primaryHost;
	}

	// Used for the instances of a group: the instance's VM, when linked, and its first app server
	// make one host. A VM not yet in the job context is loaded and registered as catalog-only;
	// loadTargetVM clears that flag for VMs chosen as targets.
	private AppHostInstance loadInstanceGroup(InstanceCatalogLoader icl, Group group, boolean isSource) {
		Catalog.ApplicationInstance catalogInstance = icl.getCatalogInstance();
		Catalog.TargetVM targetVm = null;
		String vmLink = catalogInstance.getLinks().getVms();
		if( vmLink != null ) {
			targetVm
			= (Catalog.TargetVM) cache.getCatalogObject(catalogInstance.getLinks().getVms(), Catalog.TargetVM.class);
		}
		String appServersUri = catalogInstance.getLinks().getServers();
		Catalog.AppServer appServer = null;
		if( appServersUri != null ) {
			Catalog.AppServers appServers = (Catalog.AppServers)cache.getCatalogObject(appServersUri, Catalog.AppServers.class);
			appServer = appServers.getAppServers().get(0);
		}
		String logMsg = "";
		if(null !=appServer) {
			logMsg = String.format("Loading %s AppServer (%s) info via Url (%s) from loadInstanceGroup().", (isSource ? "source" : "target"), ( null!=appServer.getName() ? appServer.getName() : "" ), (null!=appServersUri ? appServersUri : ""));
			LogUtil.jobLog( logger, logMsg );
		}
		if( null != appServer && ( null == appServer.getHostAddress() || appServer.getHostAddress().isEmpty() ) ) {
			logMsg = String.format("Loaded %s AppServer (%s) with no IPAddress from loadInstanceGroup() via Url (%s). This may cause production revert to fail.", (isSource ? "source" : "target"), ( null!=appServer.getName() ? appServer.getName() : "" ), (null!=appServersUri ? appServersUri : ""));
			LogUtil.jobLogWarn(logger, logMsg );
		}
		
		AppHostInstance appHostInstance = addAppHost(appServer,targetVm,icl,group,isSource);
		if (targetVm != null)  {
			VM vm = appHostInstance.getAppHost().getVm(vnajc);
			if (vm == null) {
				vm = loadTargetVM(targetVm.getLinks().getSelf());
				vm.setCatalogOnly(true);
				vnajc.addVM(vm);
			}
		}
		return appHostInstance;
	}

	// Loads an instance and its hosts. A "databasegroup" target group is built fresh from the
	// catalog, added to the group context and has all its instances loaded first. The host shape
	// is then picked from the instance links: server/VM pairings first, then a single VM, then
	// plain app servers.
	private AppHostInstance loadInstance(String instanceUrl, String groupType, String groupHref, boolean isSource) {
		Catalog.ApplicationInstance catalogInstance
		= (Catalog.ApplicationInstance)cache.getCatalogObject(instanceUrl, Catalog.ApplicationInstance.class);
		InstanceCatalogLoader icl = applicationHelperFactory.newInstanceCatalogLoader(catalogInstance);
		Group group = null;
		if( groupType != null && groupHref != null && groupType.equalsIgnoreCase("databasegroup") ) {
			Catalog.DatabaseGroup catalogGroup
			= (Catalog.DatabaseGroup)cache.getCatalogObject(groupHref, Catalog.DatabaseGroup.class);
			group = new Group(catalogGroup);
			gc.addGroup(group);
			loadGroupInstances(group,catalogGroup,isSource);
		}
		String vmsUri = catalogInstance.getLinks().getVms();
		String appServerVmUri = catalogInstance.getLinks().getAppServerVms();
		if( null != group && null != group.getName() ) {
			LogUtil.jobLog(logger, "Load group: " + group.getName());
		}
		LogUtil.jobLog(logger, "Load instance: " + catalogInstance.getName());
		LogUtil.jobLog(logger, "vmsUri: " + vmsUri);
		LogUtil.jobLog(logger, "appServerVmUri: " + appServerVmUri);
		if( appServerVmUri != null ) {
			return loadInstanceAppServerVms(icl,group,isSource);
		}
		if( vmsUri != null ) {
			return loadInstanceVms(icl,group,isSource);
		}
		return loadInstanceAppServers(icl,group,isSource);
	}

	// True when the host's raw volumes need direct assignment: any NFS volume that is not CIFS, or
	// any LUN volume when the host's target VM lives on an NFS datastore. Only raw volumes whose
	// host URI equals the host's URI ignoring case count. Example: one LUN volume on a VM whose
	// datastore is not NFS gives false; adding one NFS volume gives true.
	private boolean checkNeedsDirectAssign( AppHost targetAppHost ) {
		boolean bReturn = false;
		boolean hasLuns = false;
		boolean hasNFS = false;
		for( RawVolume rawVolume : vnajc.getRawVolumes() ) {
			if( targetAppHost.getUri().equalsIgnoreCase(rawVolume.getHostUri()) ) {
				if( rawVolume.isLunVolume() ) {
					hasLuns = true;
				} else if( rawVolume.isNfsVolume() && !rawVolume.isCifsVolume() ) {
					hasNFS = true;
				}
			}
		}
		if( hasNFS || ( hasLuns && isTargetVMOnNFSDS( targetAppHost.getTargetVm() ))) {
			bReturn = true;
		}
		return bReturn;
	}

	// Loads a target either as an application instance with its optional group, or as an app
	// server, in which case a proxy server is checked against the database hosts. Every raw volume
	// then gets the host's URI for the given proxy flag, and every database gets the host, plus
	// the instance Pk when not a proxy. OS volumes get it as their target when not a proxy. The
	// VMs of the host and its cluster hosts are loaded, with the ESX host loaded only for the
	// primary.
	private void loadTargetAppHost(String type, String href, String groupType, String groupHref, boolean isProxy) {
		AppHostInstance primaryHost = null;
		if (type.equalsIgnoreCase("applicationinstance")) {
			primaryHost = loadInstance(href,groupType,groupHref,false);
		} else if (type.equalsIgnoreCase("appserver")) {
			primaryHost = loadTargetAppServer(href);
			if( isProxy )
				verifyProxyHost(primaryHost.getAppHost());
		}
		if (primaryHost != null) {
			AppHost primaryAppHost = primaryHost.getAppHost();
			for (RawVolume rawVolume : vnajc.getRawVolumes()) {
				rawVolume.setHostUri(primaryAppHost.getUri(), isProxy, false);
			}
			if( checkNeedsDirectAssign(primaryAppHost) ){
				primaryAppHost.setTargetVm(null);
				primaryAppHost.setSwitchedToPhysical(true);
				LogUtil.jobLogWarn(logger, "Destination: " + primaryAppHost.getName()
				+ " is a VM where the recovery volume/disk is physical (i.e. not a VMDK) but RDM is not applicable."
				+ " The recovery volume/disk is either an NFS/CIFS share or it is a physical LUN but the destination VM resides on a NFS datastore."
				+ " Switch to direct iSCSI/FC LUN or NFS/CIFS volume assignment." );
			}
			for (Database database : dc.getDatabases()) {
				database.setAppHost(vnajc, primaryAppHost, isProxy);
				if( !isProxy )
					database.setInstanceId(primaryHost.getInstance().getPk());
			}
			if (!isProxy) {
				for (OsVolume osVolume : vr.getOsVolumes()) {
					osVolume.setTargetAppHost(vnajc, primaryAppHost, false);
				}
			}
			loadTargetVM(primaryAppHost, true, isProxy);
			for (AppHost clusterHost : primaryAppHost.getClusterHosts(vnajc)) {
				loadTargetVM(clusterHost, false, isProxy);
			}
		}
	}

	// Fails the load if the proxy server ID equals, case-insensitively, the server ID of any
	// database host or its cluster members. Databases missing a host are skipped.
	private void verifyProxyHost(AppHost proxyAppHost) {
		for (Database database : dc.getDatabases()) {
			AppHost proxyHost = proxyAppHost;
			if (proxyHost == null || proxyHost.getAppServer() == null)
				continue;
			String proxyId = proxyHost.getAppServer().getId();
			if (database.getAppHostUri() == null)
				continue;
			AppHost host = hc.getHost(database.getAppHostUri());
			if (host == null || host.getAppServer() == null)
				continue;
			List<String> hostIds = new ArrayList<String>();
			hostIds.add(host.getAppServer().getId());

			List<AppHost> clusterHosts = host.getClusterHosts(vnajc);
			if (clusterHosts != null) {
				for (AppHost clusterHost : clusterHosts) {
					if (clusterHost == null || clusterHost.getAppServer() == null)
						continue;
					hostIds.add(clusterHost.getAppServer().getId());
				}
			}

			for (String hostId : hostIds) {
				if (proxyId.equalsIgnoreCase(hostId)) {
					LogUtil.jobLogError(
							logger,
							messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_PROXY_INVALID,
									proxyHost.getName()));
					throw new LoadSourceException();
				}
			}
		}
	}

	// Loads the main target server. When the policy uses a target list with more than one entry,
	// the remaining servers are loaded too so their hosts exist, but only the first is returned.
	private AppHostInstance loadTargetAppServer(String href) {
		AppHostInstance appHostInstance = loadAppServer(href,false);
		PolicySpec.Subpolicy.Destination dest = policy.getSubpolicy().get(0).getDestination();
		PolicySpec.Subpolicy.Destination.Target target = dest.getTarget();
		List<PolicySpec.Subpolicy.Destination.Target> targets = dest.getTargets();
		if (target == null && targets != null && targets.size() > 1) {
			List<PolicySpec.Subpolicy.Destination.Target> otherTargets = targets.subList(1, targets.size());
			for (PolicySpec.Subpolicy.Destination.Target otherTarget : otherTargets) {
				loadAppServer(otherTarget.getHref(),false);
			}
		}
		return appHostInstance;
	}

	// Finds the VM of a virtual app server. Among instances of its application type whose server
	// IDs include this server, the first server/VM pairing for the same server ID that has a VM
	// link wins. No instances path, or no match, gives null.
	private Catalog.TargetVM loadAppServerVm(Catalog.AppServer appServer) {
		ApplicationOptionsHelper aoh = applicationHelperFactory.newApplicationOptionsHelper(appServer.getApplicationType());
		String instancesPath = aoh.getInstancesPath();
		if (instancesPath == null)
			return null;
		String instancesUrl = Util.newUrl("http://localhost:8082/", instancesPath);
		Catalog.ApplicationInstances catalogInstances
		= (Catalog.ApplicationInstances)cache.getCatalogObject(instancesUrl, Catalog.ApplicationInstances.class);
		for (Catalog.ApplicationInstance catalogInstance : catalogInstances.getInstances()) {
			List<String> serverIds = catalogInstance.getServerIds();
			if (serverIds == null)
				continue;
			for (String serverId : serverIds) {
				if (serverId.equals(appServer.getId()) == false)
					continue;
				Catalog.AppServerVms appServerVms = (Catalog.AppServerVms)cache.getCatalogObject(catalogInstance.getLinks().getAppServerVms(),
						Catalog.AppServerVms.class);
				for (Catalog.AppServerVm appServerVm : appServerVms.getAppServerVms()) {
					if (appServerVm.getAppServerId().equals(appServer.getId()) == false)
						continue;
					String vmUrl = appServerVm.getLinks().getVm();
					if (vmUrl != null) {
						return (Catalog.TargetVM)cache.getCatalogObject(appServerVm.getLinks().getVm(), Catalog.TargetVM.class);
					}
				}
			}
		}
		return null;
	}

	// Loads a server without an instance loader or group, so the returned instance is null. The
	// subtype from the matching database row is stored as the source or target subtype, and
	// virtual servers get their VM.
	private AppHostInstance loadAppServer(String href, boolean isSource) {
		Catalog.AppServer appServer
		= (Catalog.AppServer)cache.getCatalogObject(href, Catalog.AppServer.class);
 
		// set the source or target application subtype
		ApplicationServerDTO applicationServer = (ApplicationServerDTO) applicationServerDAO.read(Long.parseLong(appServer.getId()));
		if (applicationServer!=null && isSource)
			sourceApplicationSubtype = applicationServer.getApplicationSubtype();
		else if (applicationServer!=null && !isSource)
			targetApplicationSubtype = applicationServer.getApplicationSubtype();

		Catalog.TargetVM vm = null;
		if( appServer.isVirtual() ) {
			vm = loadAppServerVm( appServer );
		}
		String logMsg ="";
		if(null != appServer) {
			logMsg = String.format("Loading %s AppServer (%s) info via Url (%s) from loadAppServer().", (isSource ? "source" : "target"), ( null!=appServer.getName() ? appServer.getName() : "" ), (null!=href ? href : ""));
			LogUtil.jobLog( logger, logMsg );
		}
		if( null != appServer && ( null == appServer.getHostAddress() || appServer.getHostAddress().isEmpty() ) ) {
			logMsg = String.format("Loaded %s AppServer (%s) with no IPAddress from loadAppServer() via Url (%s). This may cause production revert to fail.", (isSource ? "source" : "target"), ( null!=appServer.getName() ? appServer.getName() : "" ), (null!=href ? href : ""));
			LogUtil.jobLogWarn(logger, logMsg );
		}
		
		AppHostInstance appHostInstance = addAppHost(appServer,vm,null,null,isSource);
		return appHostInstance;
	}

	// A VM chosen as target is loaded if missing and marked not catalog-only; only the primary
	// host triggers loading of its ESX host. Hosts without a target VM are left alone.
	private void loadTargetVM( AppHost appHost, boolean isPrimary, boolean isProxy ) {
		Catalog.TargetVM targetVm = appHost.getTargetVm();
		if( targetVm != null ) {
			VM vm = appHost.getVm(vnajc);
			if (vm == null) {
				vm = loadTargetVM(targetVm.getLinks().getSelf());
				vnajc.addVM(vm);
			}
			vm.setCatalogOnly(false);
			if( isPrimary ) loadTargetEsx("host", vm.getEsxHostUri(), isProxy);
		}
	}

	// After the inherited checks, each database that is virtual but placed on a physical host
	// fails as a dependency with a logged error; other databases are untouched.
	@Override
	protected void verify() {
		super.verify();

		for( Database database : dc.getDatabases() ) {
			AppHost host = database.getAppHost(vnajc);
			if( host.isPhysical() && database.isVirtual() ) {
				LogUtil.jobLogError( logger,  messageSource.getMessage( XSBEnv.getLogLocale(), LogMessages.ERROR_INCOMPATIBLE_DB, database.getName(), host.getName()) );
				vnajc.setDependencyFailed(database,new HypervisorJobException());
			}
		}
	}

	// Finds the server by name ignoring case, then the first of its volumes with a mount point
	// equal to the given one, compared case-sensitively, and returns that volume's latest version.
	// A missing server, a server without a volumes link, or no matching mount point logs an error
	// and fails the load.
	public Catalog.OsVolume getCatalogOsVolumeByAppServerMountPoint(String appServerName, String mountPoint) {
		String appServerUrl = Util.newUrl("http://localhost:8082/", "/api/appserver");
		Catalog.AppServers catalogAppServers
		= (Catalog.AppServers)cache.getCatalogObject(appServerUrl, Catalog.AppServers.class);
		Catalog.AppServer catalogAppServer = null;
		for( Catalog.AppServer iCatalogAppServer : catalogAppServers.getAppServers() ) {
			if( iCatalogAppServer.getName().equalsIgnoreCase(appServerName) ) {
				catalogAppServer = iCatalogAppServer;
				break;
			}
		}
		if( catalogAppServer == null ) {
			LogUtil.jobLogError(
					logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_APPSERVER_NOT_FOUND,appServerName));
			throw new LoadSourceException();
		}

		String volumesUrl = catalogAppServer.getLinks().getVolumes();
		if( volumesUrl == null ) {
			LogUtil.jobLogError(
					logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_MOUNTPOINT_NOT_FOUND,appServerName,mountPoint));
			throw new LoadSourceException();
		}
		Catalog.OsVolumes catalogOsVolumes
		= (Catalog.OsVolumes)cache.getCatalogObject(volumesUrl, Catalog.OsVolumes.class);
		for( Catalog.OsVolume catalogOsVolume : catalogOsVolumes.getOsVolumes() ) {
			List<String> mountPoints = catalogOsVolume.getMountPoints();
			if( mountPoints == null ) continue;
			for( String iMountPoint : mountPoints ) {
				if( iMountPoint.equals(mountPoint) ) {
					Catalog.OsVolume lastetVersion = (Catalog.OsVolume)cache.getCatalogObject(catalogOsVolume.getLinks().getLatestVersion(), Catalog.OsVolume.class);
					return lastetVersion;
				}
			}
		}
		LogUtil.jobLogError(
				logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_MOUNTPOINT_NOT_FOUND,appServerName,mountPoint));
		throw new LoadSourceException();
	}

}
