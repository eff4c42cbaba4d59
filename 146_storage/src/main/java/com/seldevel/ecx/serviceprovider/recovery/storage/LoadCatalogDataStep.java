/*
 * Loads, once per job, the catalog data a storage recovery needs into the shared
 * StorageJobContext. It reads the site from the first subpolicy's source copy and the target
 * server from its destination. It builds one Volume for each volume, lun or filesystem policy
 * source, with its chosen catalog copies, then builds recovery points with their snapshots and
 * possible targets. run opens a REST session, calls the loaders in a fixed order because later
 * ones read what earlier ones stored, and deletes the session in a finally block. The fields
 * sources and catalogCopies carry state from loadSources to loadRecoveryPoints and
 * getCatalogCopies.
 */
package com.seldevel.ecx.serviceprovider.recovery.storage;

import com.seldevel.ecx.serviceprovider.recovery.common.Site;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.seldevel.ecx.serviceprovider.recovery.storage.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.storage.messages.RecoveryStepStatusMsgMgr;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.service.authentication.AuthService;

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
 * Prototype scope gives each lookup a fresh instance, so the sources list and catalogCopies map,
 * which only grow during a run, start empty for every job that obtains the step this way.
 */
@Component("loadCatalogDataStep")
@Scope("prototype")
public class LoadCatalogDataStep extends StorageJobStep {
	private static final Logger logger = LoggerFactory.getLogger(LoadCatalogDataStep.class);

	@Autowired
	private AuthService authService;
	/**
	 * Created at the start of run and used by every REST fetch in the loaders below; it is deleted
	 * in run's finally block.
	 */
	private SessionIdentifier sessionId;
	
	private StorageJobContext jc;
	private RecoveryStatusUpdater statusUpdater;
	private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

	/**
	 * Filled by loadSources in policy order, only after loadCopy has succeeded for each entry; its
	 * size is reported as the step's count, and loadRecoveryPoints and getCatalogCopies both
	 * iterate it.
	 */
	private List<StorageJobContext.Source> sources = new ArrayList<StorageJobContext.Source>();
	/**
	 * Keyed by each selected copy's self link href, filled by loadCopy across all sources, and
	 * read by getCatalogCopies to turn a source's copy URIs back into catalog copies.
	 */
	private Map<String, Catalog.Copy> catalogCopies = new HashMap<String, Catalog.Copy>();
	
	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_LOADCATALOG;
	} 
	
	@Override
	public boolean isOldRun() {
	    return true;
	}
	
	@Override
	public void run(StorageJobContext jc, RecoveryStatusUpdater statusUpdater) {
		this.jc = jc;
		this.statusUpdater = statusUpdater;
		// The context and updater are stored before the check, so they are set either way; when
		// the context already reports its catalog as loaded, no session is opened and nothing is
		// fetched.
		if (!jc.isCatalogLoaded())
			run();
	}
	
	private void run() {
		// Built here rather than at field declaration because it needs the step id, the updater
		// and the context's message source, all known only once run(jc, statusUpdater) has been
		// called.
		recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(getStepID(),statusUpdater, jc.getMessageSource());
		try {
			recoveryStepStatusMsgMgr.BeginStepStatusMessage();
			
			// The session must exist before any loader runs, since each REST fetch passes
			// sessionId.
			sessionId = Util.createSession(authService, jc.getUserId());
			
			// The order matters: loadSite sets the site whose id loadSources uses as a filter,
			// loadTarget sets the target server that loadCatalogVol reads for RV jobs, and
			// loadSources fills sources and catalogCopies, which loadRecoveryPoints needs.
			loadSite();
			loadTarget();
			loadSources();
			loadRecoveryPoints();
	
			// Reached only when every loader returned normally, so a run that throws leaves the
			// flag false and a later call repeats the whole load.
			jc.setCatalogLoaded(true);

			recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(sources.size());
						
		} finally {
			// Runs on success and on any exception, such as the StorageJobException thrown by
			// loadCopy, so the session is deleted and the final status message reports how many
			// sources had been added by then.
			Util.deleteSession(authService, sessionId);
		    recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(sources.size());
		}
	}
	
	private void loadSite() {
	    // Only the first subpolicy is consulted; an empty subpolicy list makes get(0) throw.
	    PolicySpec.Subpolicy pss = jc.getPolicy().getSubpolicy().get(0);
		String siteHref = null;
		PolicySpec.Subpolicy.SubPolicySource polSource = pss.getSource();
		
		if (polSource != null) {
			PolicySpec.Subpolicy.SubPolicySource.Copy polCopy = polSource.getCopy();
			
			if (polCopy != null && polCopy.getSite() != null)
				siteHref = polCopy.getSite().getHref();
		}
		
		// The site is set only when the policy names a copy with a site href; otherwise this
		// method leaves the context's site unchanged.
		if (siteHref != null) {
			recoveryStepStatusMsgMgr.LogStepProgressMessage(jc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_LOADING_SITE));
			// The catalog site is fetched by its href and wrapped in the imported common Site
			// type, which loadSources later reads back through jc.getSite().
			com.seldevel.ecx.serviceprovider.recovery.common.Catalog.Site s = Util.getRestObject(sessionId, siteHref, com.seldevel.ecx.serviceprovider.recovery.common.Catalog.Site.class);
			jc.setSite(new Site(s));
		}
	}
	
	private void loadTarget() {
	    // The progress message is logged even when the policy has no destination or target.
	    recoveryStepStatusMsgMgr.LogStepProgressMessage(jc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_LOADING_DESTINATION));
	    PolicySpec.Subpolicy pss = jc.getPolicy().getSubpolicy().get(0);
		PolicySpec.Subpolicy.Destination dest = pss.getDestination();
		
		if (dest != null) {
		    PolicySpec.Subpolicy.Destination.Target target = dest.getTarget();
		    
		    if (target != null) {
		        Server server = loadTargetVServer(target.getHref(), target.getResourceType());
		        // The target-specified flag is raised only together with a server, so both stay
		        // unset when the destination or its target is absent.
		        if (server != null) {
		            jc.setTargetServer(server);
		            jc.setTargetSpecified(true);
		        }
		    }
		}
	}

	private Server loadTargetVServer(String resourceHref, String resourceType) {
	    // Every target href is resolved as a storage server; the resource type argument is passed
	    // along but this path does not read it.
	    return loadTargetStorageServer(resourceHref);
	}

	private Server loadTargetStorageServer(String resourceHref) {
	    // The fetched record is used directly, so the fetch must return an object for the field
	    // reads below to succeed.
	    Catalog.StorageServer storageServer = Util.getRestObject(sessionId, resourceHref, Catalog.StorageServer.class);
	    String sType,sId;
	    
	    // The type and id come from one of two field pairs. Example: a record with storageId null,
	    // resourceType "x" and id "5" gives Server("x", "5", storageServerId); with storageId "7"
	    // it gives Server(storageType, "7", storageServerId).
	    if (storageServer.getStorageId() == null) {
	        sType = storageServer.getResourceType();
	        sId = storageServer.getId();
	    } else {
	        sType = storageServer.getStorageType();
	        sId = storageServer.getStorageId();
	    }
	    
	    Server server = new Server(sType, sId, storageServer.getStorageServerId());
	    
	    server.setName(storageServer.getName());

	    return server;
	}
	
    private Catalog.NetApp loadTargetNetapp(String netappHref) {
	    // A null fetch result is returned as is, and the name is logged only for a record that was
	    // found.
	    Catalog.NetApp netapp = Util.getRestObject(sessionId, netappHref, Catalog.NetApp.class);
	    
	    if (netapp != null) {
	        recoveryStepStatusMsgMgr.LogStepProgressMessage(jc.getMessageSource().getMessage(XSBEnv.getLogLocale(),LogMessages.INFO_LOADING_DESTINATION_CLUSTER,new Object[]{netapp.getName()}));
	    }
	    
	    return netapp;
	}

	private void loadSources() {
	    recoveryStepStatusMsgMgr.LogStepProgressMessage(jc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
                LogMessages.INFO_LOADING_SOURCE));
	    
        // siteId stays null when loadSite found no site, and that null is what each version href
        // is filtered with.
        Site site = jc.getSite();
        String siteId = site != null ? site.getId() : null;
		
		for (PolicySpec.Source polSource : jc.getPolicy().getSource()) {
			StorageJobContext.Source source = null;
			String resourceType = polSource.getresourceType();
			// Each policy source must have a version, whose href is narrowed to the loaded site
			// before it is fetched.
			String versionHref = Util.addSiteFilter(polSource.getVersion().getHref(), siteId);
			String sourceHref = polSource.getHref();
			
			// Only volume, lun and filesystem types, compared without case, produce a source; any
			// other type leaves source null, and the continue below skips it without adding
			// anything.
			if ("volume".equalsIgnoreCase(resourceType) ||
				"lun".equalsIgnoreCase(resourceType) ||
                "filesystem".equalsIgnoreCase(resourceType)) {
			    // The volume is built from the version href, keeping the policy source href as its
			    // source URI, and what the context returns on registering it becomes the source.
			    source = jc.addVolume(loadCatalogVol(versionHref, sourceHref, resourceType));
			} else if ("file".equalsIgnoreCase(resourceType)) {
			    // TODO File support
			}
			
			if (source == null)
			    continue;
			
			verifySource(source);
			
			/*
             * There can be multiple copies for a source.
             * If site (all destination) is specified, choose the copy based on subpolicy type. 
             * The user has specifically chosen a copy, then only the user selected copy is retrieved and used
             * If no copy is specified, then we choose the first primary (snapshot) copy.
             */
			PolicySpec.Source.Version.Copy copy = polSource.getVersion().getCopy();
			
            // loadCopy throws StorageJobException when its selection finds no copy, which ends the
            // whole step before this source is added.
            loadCopy(source, site, copy);
            
			// Added only after its copies were chosen, so each entry has been through loadCopy.
			sources.add(source);
		}
		
	}
	/**
	 * For catalog copies that are relevant to the recovery, retrieve them for later reference.
	 * @param source source whose copies are determined.
	 * @param site copies at this site if specified, else across all sites.
	 * @param copy policy-based relevant copy, else all copies.
	 */
	private void loadCopy(StorageJobContext.Source source, Site site, PolicySpec.Source.Version.Copy copy) {
	    // The branches are tried in order: an explicit copy href, then a copy priority, then the
	    // site, then the first snapshot copy; when the source has no copies URI and no explicit
	    // href, nothing is selected and the source's copy URIs are left unset.
	    List<Catalog.Copy> catalogCopyList = new ArrayList<Catalog.Copy>();
	    String copiesUri = source.getCopiesUri();
	    
	    // An explicitly chosen copy is used as fetched, without checking its subpolicy type.
	    if (copy != null && copy.getHref() != null) {
	        /*GUI has specified a specific copy. Recover from that one*/
	        Catalog.Copy catCopy = Util.getRestObject(sessionId, copy.getHref(), Catalog.Copy.class);
            catalogCopyList.add(catCopy);
	    } else if (copy != null && copiesUri != null) {
	        Catalog.Copies catCopies = Util.getRestObject(sessionId, copiesUri, Catalog.Copies.class);
            
            /* select the copies matching the requested copy priority */
            for (Catalog.Copy catCopy : catCopies.getCopies()) {
                // Priority maps to subpolicy type: primary to SNAPSHOT, vault to VAULT, and mirror
                // to both MIRROR and REPLICATION. Example: priority mirror over copies [SNAPSHOT,
                // REPLICATION, MIRROR] keeps [REPLICATION, MIRROR] in catalog order; any other
                // priority value matches nothing.
                if ("primary".equalsIgnoreCase(copy.getlatestcopyPriority()) && "SNAPSHOT".equalsIgnoreCase(catCopy.getSubPolicyType())) {
                    catalogCopyList.add(catCopy);
                }
                
                if ("vault".equalsIgnoreCase(copy.getlatestcopyPriority()) && "VAULT".equalsIgnoreCase(catCopy.getSubPolicyType())) {
                    catalogCopyList.add(catCopy);
                }
                
                if ("mirror".equalsIgnoreCase(copy.getlatestcopyPriority()) && "MIRROR".equalsIgnoreCase(catCopy.getSubPolicyType())) {
                    catalogCopyList.add(catCopy);
                }
                if ("mirror".equalsIgnoreCase(copy.getlatestcopyPriority()) && "REPLICATION".equalsIgnoreCase(catCopy.getSubPolicyType())) {
                    catalogCopyList.add(catCopy);
                }
            }
            
            // No copy of the requested priority posts an error naming the priority, the source and
            // the catalog version, then aborts the step.
            if (catalogCopyList.isEmpty()) {
                recoveryStepStatusMsgMgr.PostErrorMessage(true,true, null, LogMessages.ERROR_LOADCATALODATA_NO_COPY_TYPE, copy.getlatestcopyPriority(),source.getName(),catCopies.getLinks().getVersion());
                throw new StorageJobException();
            }
            
	    } else if (site != null && copiesUri != null) {
	        // Only copies at the chosen site are fetched, by adding the site id as a filter on the
	        // copies URI.
	        String siteCopiesUri = Util.addSiteFilter(copiesUri, site.getId());
            Catalog.Copies catCopies = Util.getRestObject(sessionId, siteCopiesUri, Catalog.Copies.class);
            List<Catalog.Copy> primaryCatcopyList = new ArrayList<Catalog.Copy>();
            List<Catalog.Copy> vaultCatcopyList = new ArrayList<Catalog.Copy>();
            List<Catalog.Copy> mirrorCatcopyList = new ArrayList<Catalog.Copy>();

            for (Catalog.Copy catCopy : catCopies.getCopies()) {
                if ("SNAPSHOT".equalsIgnoreCase(catCopy.getSubPolicyType())) {
                    primaryCatcopyList.add(catCopy);
                }
                if ("VAULT".equalsIgnoreCase(catCopy.getSubPolicyType())) {
                    vaultCatcopyList.add(catCopy);
                }
                if ("MIRROR".equalsIgnoreCase(catCopy.getSubPolicyType())) {
                    mirrorCatcopyList.add(catCopy);
                }
                if ("REPLICATION".equalsIgnoreCase(catCopy.getSubPolicyType())) {
                    mirrorCatcopyList.add(catCopy);
                }
            }
            // Copies are ordered vault first, then mirror and replication, then snapshot, and
            // copies of any other type are dropped. Example: [SNAPSHOT a, VAULT b, REPLICATION c]
            // becomes [b, c, a].
            catalogCopyList.addAll(vaultCatcopyList);
            catalogCopyList.addAll(mirrorCatcopyList);
            catalogCopyList.addAll(primaryCatcopyList);
            if (catalogCopyList.isEmpty()) {
                recoveryStepStatusMsgMgr.PostErrorMessage(true,true, null, LogMessages.ERROR_LOADCATALODATA_NO_COPY_SITE, site.getName(),source.getName(), catCopies.getLinks().getVersion());
                throw new StorageJobException();
            }
	    } else if (copiesUri != null) {
	        Catalog.Copies catCopies = Util.getRestObject(sessionId, copiesUri, Catalog.Copies.class);
	        // With no copy or site given, only the first SNAPSHOT copy in catalog order is kept;
	        // the break stops the scan there.
	        for (Catalog.Copy catCopy : catCopies.getCopies()) {
                if ("SNAPSHOT".equalsIgnoreCase(catCopy.getSubPolicyType())) {
                    catalogCopyList.add(catCopy);
                    break;
                }
            }
            
            if (catalogCopyList.isEmpty()) {
                // The error reports primary as the missing priority, since only snapshot copies
                // are looked for in this branch.
                recoveryStepStatusMsgMgr.PostErrorMessage(true,true, null, LogMessages.ERROR_LOADCATALODATA_NO_COPY_TYPE, "primary",source.getName(),catCopies.getLinks().getVersion());
                throw new StorageJobException();
            }

	    }
	    
        // Each selected copy is recorded under its self href; copies of several sources share the
        // one map, and the same href seen again replaces the earlier entry while the list keeps
        // both.
        if (!catalogCopyList.isEmpty()) {
            List<String> copyUris = new ArrayList<String>(catalogCopyList.size());
            
            for (Catalog.Copy catCopy : catalogCopyList) {
                String copyHref = catCopy.getLinks().getSelf();
                copyUris.add(copyHref);
                catalogCopies.put(copyHref, catCopy);
            }
            
            // The URI order matches the selection order above, which is the order getCatalogCopies
            // later visits the copies.
            source.setCopyUris(copyUris);
        }
	}
	
	private Volume loadCatalogVol(String volHref, String sourceHref, String resourceType) {
	    // The catalog class is picked by the context from the resource type and the result is cast
	    // to Catalog.Volume; the fetch must return an object because its name is read next.
	    Catalog.Volume vol = (Catalog.Volume)Util.getRestObject(sessionId, volHref, jc.getVolumeClass(resourceType));
	    
	    recoveryStepStatusMsgMgr.LogStepProgressMessage(jc.getMessageSource().getMessage(XSBEnv.getLogLocale(),LogMessages.INFO_LOADING_SOURCE_VOLUME, new Object[]{vol.getName()}));
	    
        Volume volume = new Volume(volHref);
        volume.setSourceUri(sourceHref);
        volume.setRecoveryPointUri(vol.getRecoveryPointLink());
        volume.setCopiesUri(vol.getCopiesLink());
        volume.setName(vol.getName());
        volume.setPoolName(vol.getPoolName());
        volume.setFcmId(vol.getFcmId());
        volume.setId(vol.getId());
        volume.setStorageVolumeType(vol.getStorageVolumeType());
        
	    // The first subpolicy's destination is shared by the NFS, CIFS, volume and initiator
	    // sections below, each of which tolerates a null destination.
	    PolicySpec.Subpolicy pss = jc.getPolicy().getSubpolicy().get(0);
	    PolicySpec.Subpolicy.Destination dest = pss.getDestination();
	    
	    if (jc.isIAV()) {
    	    PolicySpec.Subpolicy.Destination.DestinationNFSShare nfsMap = null;
    
    	    // NFS specific code
    	    if (dest != null) {
                PolicySpec.Subpolicy.Destination.mapNFSShare nfsShareMapping = dest.getmapNFSShare();

                if (nfsShareMapping != null) {
                    // Mapping lookup rule: an all2one job uses the "all" entry, falling back to
                    // "default"; otherwise the key is this volume's source URI. Example: all2one
                    // with only a "default" entry uses that entry for every volume.
                    if (jc.isAll2one()) {
                        nfsMap = nfsShareMapping.getNFSShareMappings().get("all");
                        if (nfsMap == null)
                            nfsMap = nfsShareMapping.getNFSShareMappings().get("default");
                    } else {
                        nfsMap = nfsShareMapping.getNFSShareMappings().get(volume.getSourceUri());
                    }
                    
                    // Show NFS paths
                    if (nfsMap != null) {
                        // A mapping is dropped when the volume does not support NFS, so the target
                        // built below then holds null.
                        if (!vol.isSupportNfs()) {
                            LogUtil.jobLog(logger, "Loading volume (" + vol.getName() + ") NFS path: NFS not supported by volume.");
                            nfsMap = null;
                        } else if (nfsMap.getpathName() != null) {
                            LogUtil.jobLog(logger, "Loading volume (" + vol.getName() + ") NFS path: " + volume.getTargetNFSpath(nfsMap, null, jc.isAll2one()));
                        } else {
                            LogUtil.jobLog(logger, "Loading volume (" + vol.getName() + ") NFS path: Path blank => No path.");
                        }
                    } else {
                        LogUtil.jobLog(logger, "Loading volume (" + vol.getName() + ") NFS path: Not specified.");
                    }
                }
    	    }
    	    // A TargetNFS is always set for IAV jobs, holding a null mapping when there is no
    	    // destination, no NFS mapping or no usable entry.
    	    volume.setTargetNFS(new Volume.TargetNFS(volume, nfsMap));
    	    
    	    
    	    // CIFS specific code
            PolicySpec.Subpolicy.Destination.DestinationCIFSShare cifsMap = null;
    
            if (dest != null) {
                PolicySpec.Subpolicy.Destination.mapCIFSShare cifsShareMapping = dest.getmapCIFSShare();

                if (cifsShareMapping != null) {
                    // Same lookup rule as NFS: "all" then "default" for all2one jobs, otherwise
                    // the source URI.
                    if (jc.isAll2one()) {
                        cifsMap = cifsShareMapping.getCIFSShareMappings().get("all");
                        if (cifsMap == null)
                            cifsMap = cifsShareMapping.getCIFSShareMappings().get("default");
                    } else {
                        cifsMap = cifsShareMapping.getCIFSShareMappings().get(volume.getSourceUri());
                    }
                    
                    // Show CIFS shares
                    if (cifsMap != null) {
                        // As with NFS, a volume without CIFS support gets a null mapping rather
                        // than the requested share.
                        if (!vol.isSupportCifs())  {
                            LogUtil.jobLog(logger, "Loading volume (" + vol.getName() + ") CIFS share: CIFS not supported by volume.");
                            cifsMap = null;
                        } else if (cifsMap.getshareName() != null) {
                            LogUtil.jobLog(logger, "Loading volume (" + vol.getName() + ") CIFS share: " + volume.getTargetCIFSsharename(cifsMap, null, jc.isAll2one()));
                        } else {
                            LogUtil.jobLog(logger, "Loading volume (" + vol.getName() + ") CIFS share: Name blank => No share.");
                        }
                    } else {
                        LogUtil.jobLog(logger, "Loading volume (" + vol.getName() + ") CIFS share: Not specified.");
                    }
                }
            }
    	    volume.setTargetCIFS(new Volume.TargetCIFS(volume, cifsMap));
	    }    
	    
        // For RV jobs the destination server, aggregates and any existing destination volume are
        // gathered, and a TargetVolume is always set, holding nulls for whatever was not found.
        if (jc.isRV()) {
            Server globalDestServer = null;
            List<String> globalDestAggrs = null;

            Server destServer = null;
            List<String> destAggrs = null;
            PolicySpec.Subpolicy.Destination.DestinationVolume destVolumeMapping = null;
            Volume destVolume = null;
            
            if (dest != null) {
                // The global server is whatever loadTarget stored in the context, and it may be
                // null.
                globalDestServer = jc.getTargetServer();
                recoveryStepStatusMsgMgr.LogStepProgressMessage(jc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
                        LogMessages.INFO_LOADING_DESTINATION_AGG));
 
                // Global destination aggregates
                List<PolicySpec.Subpolicy.Destination.Resource> resourceList = dest.getResource(); 
                // The uuids of the destination's own resources form the default aggregate list;
                // null entries are skipped, and an empty or absent list leaves the default null.
                if (resourceList != null && resourceList.size() > 0) {
                    globalDestAggrs = new ArrayList<String>();
                    for (PolicySpec.Subpolicy.Destination.Resource resourceObj : resourceList) {
                        if (resourceObj != null) {
                            Pool destAggr = loadCatalogAggr(resourceObj.getHref(), resourceObj.getResourceType());
                            if (destAggr != null) {
                                String aggrguid = destAggr.getUuid();
                                globalDestAggrs.add(aggrguid);
                            }
                        }
                    }
                }
                
                
                PolicySpec.Subpolicy.Destination.mapVolume volumeMapping = dest.getmapvolume();
                if (volumeMapping != null) {
                    if (jc.isAll2one()) {
                        destVolumeMapping = volumeMapping.getVolumeMappings().get("all");
                        if (destVolumeMapping == null)
                            destVolumeMapping = volumeMapping.getVolumeMappings().get("default");
                    } else {
                        destVolumeMapping = volumeMapping.getVolumeMappings().get(volume.getSourceUri());
                    }
                    
                    if (destVolumeMapping != null) {
                        // A new volume takes its server from the destination target, reloaded by
                        // href, falling back to the global server, and takes its aggregates from
                        // the mapping's resources, falling back to the global list.
                        if (destVolumeMapping.isNew()) {
                            recoveryStepStatusMsgMgr.LogStepProgressMessage(jc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
                                    LogMessages.INFO_LOADING_DESTINATION_VOL_NEW, new Object[]{vol.getName()}));
                            PolicySpec.Subpolicy.Destination.Target datacenterPool = dest.getTarget();
                            if (datacenterPool != null) 
                                destServer = loadTargetVServer(datacenterPool.getHref(), datacenterPool.getResourceType());
                            else   
                                destServer = globalDestServer;
                            
                            if (destVolumeMapping.getResource() != null && destVolumeMapping.getResource().size() > 0) {
                                destAggrs = new ArrayList<String>();
                                for (PolicySpec.Subpolicy.Destination.Resource resourceObj : destVolumeMapping.getResource()) {
                                    if (resourceObj != null) {
                                        Pool destAggr = loadCatalogAggr(resourceObj.getHref(), resourceObj.getResourceType());
                                        if (destAggr != null) {
                                            String aggrguid = destAggr.getUuid();
                                            destAggrs.add(aggrguid);
                                        }
                                    }
                                }
                            } else {
                                // The global list object itself is shared, not copied, when the
                                // mapping names no resources.
                                destAggrs = globalDestAggrs;
                            }
                        } else {
                            recoveryStepStatusMsgMgr.LogStepProgressMessage(jc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
                                    LogMessages.INFO_LOADING_DESTINATION_VOL_EXISTING, new Object[]{vol.getName()}));
                            // An existing destination volume is loaded and registered in the
                            // context; the server and aggregates stay null in this case.
                            destVolume = loadCatalogDestVol(destVolumeMapping.gethref(), sourceHref, destVolumeMapping.getresourceType());
                            jc.addVolume(destVolume);
                        }
                    } else {
                        // A volume mapping with no entry for this source logs the
                        // primary-destination message and leaves every destination value null.
                        recoveryStepStatusMsgMgr.LogStepProgressMessage(jc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
                                LogMessages.INFO_LOADING_DESTINATION_VOL_PRIMARY, new Object[]{vol.getName()}));
                    }
                }
            } else {
                recoveryStepStatusMsgMgr.LogStepProgressMessage(jc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
                        LogMessages.INFO_LOADING_DESTINATION_VOL_PRIMARY, new Object[]{vol.getName()}));
            }
            
            volume.setTargetVolume(new TargetVolume(jc, volume, destVolumeMapping, destVolume, destServer, destAggrs));
        }
        
	    // Initiator mapping
	    if (jc.isIAL()) {
	        List<Volume.TargetInitiator> targetInitiators = new ArrayList<Volume.TargetInitiator>();
	        if (dest != null) {
	            PolicySpec.Subpolicy.Destination.DestinationInitiators initiators = null;
	            PolicySpec.Subpolicy.Destination.mapInitiator initiatorMapping  = dest.getmapInitiator();
                
                if (initiatorMapping != null) {
                    if (jc.isAll2one()) {
                        // Same lookup rule as the other mappings: "all" then "default" for all2one
                        // jobs, otherwise the source URI.
                        initiators = initiatorMapping.getInitiatorMappings().get("all");
                        if (initiators == null)
                            initiators = initiatorMapping.getInitiatorMappings().get("default");
                    } else {
                        initiators = initiatorMapping.getInitiatorMappings().get(volume.getSourceUri());
                    }

                    // Show Initiators
                    if (initiators != null) {
                        for (PolicySpec.Subpolicy.Destination.Initiator init : initiators.getInitiators()) {
                            // Initiators without a name are logged and left out of the list.
                            if (init.getName() != null) {
                                LogUtil.jobLog(logger, "Loading volume (" + vol.getName() + ") Initiator: " + init.getName());
                                targetInitiators.add(new Volume.TargetInitiator(volume, init));
                            } else {
                                LogUtil.jobLog(logger, "Loading volume (" + vol.getName() + ") Initiator: Blank, not specified.");
                            }
                        }
                    } else {
                        LogUtil.jobLog(logger, "Loading volume (" + vol.getName() + ") Initiator: Not specified.");
                    }
                }
	        }
	        volume.setTargetInitiators(targetInitiators);
	    }
        
	    return volume;
	}
	
    private Volume loadCatalogDestVol(String volHref, String sourceHref, String resourceType) {
        // Only the name, id and volume type are copied here, with no copies or recovery point
        // links; null comes back when the fetch returns nothing.
        Volume volume = null;
        Catalog.Volume vol = (Catalog.Volume)Util.getRestObject(sessionId, volHref, jc.getVolumeClass(resourceType));
        
        if (vol != null) {
            recoveryStepStatusMsgMgr.LogStepProgressMessage(jc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
                    LogMessages.INFO_LOADING_DESTINATION_VOL, new Object[]{vol.getName()}));
            volume = new Volume(volHref);
            volume.setSourceUri(sourceHref);
            volume.setName(vol.getName());
            volume.setId(vol.getId());
            volume.setStorageVolumeType(vol.getStorageVolumeType());
        }

        return volume;
    }

	private Pool loadCatalogAggr(String aggrHref, String type) {
	    
	    // The type must be non-null; resourcepool or pool, in any case, loads a resource pool, and
	    // any other type loads an aggregate.
	    if (type.equalsIgnoreCase("resourcepool") || type.equalsIgnoreCase("pool"))
	        return loadCatalogResourcePool(aggrHref);
	    else
	        return loadCatalogAggr(aggrHref);
	}
	
	private Pool loadCatalogAggr(String aggrHref) {
	    Catalog.Aggregate aggr = Util.getRestObject(sessionId, aggrHref, Catalog.Aggregate.class);
	    Catalog.Aggregate.Links aggrLinks = aggr.getLinks();
	    
	    recoveryStepStatusMsgMgr.LogStepProgressMessage(jc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
                LogMessages.INFO_LOADING_AGG, new Object[]{aggr.getName()}));
	    
        Pool aggregate = new Pool(aggrHref);
        // The aggregate's server link, uuid, type, state and free size are copied onto the pool;
        // the fetched record and its links must be non-null.
        aggregate.setVserverUri(aggrLinks.getnetapp());
        aggregate.setName(aggr.getName());
        aggregate.setUuid(aggr.getUuid());
        aggregate.setAggregateType(aggr.getAggregateType());
        aggregate.setState(aggr.getState());
        aggregate.setSizeAvailable(aggr.getSizeAvailable());
        
	    return aggregate;
	}
	
	private Pool loadCatalogResourcePool(String resourcePoolHref) {
	    
	    Catalog.ResourcePool rp = Util.getRestObject(sessionId, resourcePoolHref, Catalog.ResourcePool.class);
	    
	    recoveryStepStatusMsgMgr.LogStepProgressMessage(jc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
                LogMessages.INFO_LOADING_AGG, new Object[]{rp.getName()}));
	    
        Pool aggregate = new Pool(resourcePoolHref);
        aggregate.setName(rp.getName());
        // The resource pool's id fills the uuid slot, so callers that collect uuids treat pools
        // and aggregates alike.
        aggregate.setUuid(rp.getId());
        
	    return aggregate;
	}
	
	private void verifySource(StorageJobContext.Source source) {
		// TODO: verify the source for encryption, NPIV, block size, disk type, etc.
		
	}
	
	private void loadRecoveryPoints() {
		recoveryStepStatusMsgMgr.LogStepProgressMessage(jc.getMessageSource().getMessage(XSBEnv.getLogLocale(),LogMessages.INFO_LOADING_RECOVERY_POINT));
		for (StorageJobContext.Source source: sources) {
		    // A source is skipped when the context already returns a recovery point for its URI.
		    RecoveryPoint existingRP = jc.getRecoveryPoint(source.getRecoveryPointUri());
		    
		    if (existingRP != null)
		        continue;
		    
			String rpHref = source.getRecoveryPointUri();
			Catalog.RecoveryPoint rp = null;
			// A source with no recovery point href, or whose fetch returns null, is skipped and
			// adds no recovery point.
			if(rpHref!=null) {
				rp = Util.getRestObject(sessionId, rpHref, Catalog.RecoveryPoint.class);
			}
			if (rp == null)
			    continue;
			
				List<Catalog.Snapshot> snapshots = new ArrayList<Catalog.Snapshot>();
				
				// Snapshots come only from the storage snapshots link; without it the list stays
				// empty and a recovery point with no snapshots is still added below.
				if(rp.getLinks().getStorageSnapshots()!=null) {
					snapshots.addAll(Util.getRestObject(sessionId, rp.getLinks().getStorageSnapshots(), Catalog.StorageSnapshots.class).getChildren());
				}
				
			if (snapshots != null) {
					List<RecoveryPoint.Snapshot> jrp = new ArrayList<RecoveryPoint.Snapshot>();
					
					for (Catalog.Snapshot snap: snapshots) {
						// Each catalog snapshot is paired with the context's volume for this
						// recovery point and the snapshot's volume id.
						Volume mgVol = jc.getVolumeForCatalogSnapshot(source.getRecoveryPointUri(), snap.getVolumeId());
						RecoveryPoint.Snapshot snapshot = new RecoveryPoint.Snapshot(source.getRecoveryPointUri(), snap, mgVol);
						
						// Duplicates are dropped before the copy matching, so each volume, storage
						// and server combination appears once per recovery point.
						if(isExistingSnapshot(jrp, snapshot))
						    continue;    
						
						// Targets are built only from copies that loadCopy selected for sources on
						// this recovery point and whose mappings match the snapshot's volume and
						// storage server.
						List<Catalog.Copy> catalogCopyList =  getCatalogCopies(source.getRecoveryPointUri(), snapshot);
						
						for (Catalog.Copy catalogCopy: catalogCopyList) {
		                    snapshot.addPossibleTarget(new RecoveryPoint.Snapshot.Target(snapshot, snap, catalogCopy, jc.getMessageSource()));
                        }
						
						// Snapshots without any usable copy are skipped
						if (snapshot.getPossibleTargets().isEmpty())
						    continue;
						    
						jrp.add(snapshot);
					}
					// The recovery point is added with whatever snapshots survived, even none.
					RecoveryPoint recoverypoint = new RecoveryPoint(source.getRecoveryPointUri());
					recoverypoint.setId(rp.getId());
					recoverypoint.setSnapshots(jrp);
					jc.addRecoveryPoint(recoverypoint);

				
			}
			
		}

		
	}
	
	/*
	 * A snapshot already in the list (same volume, storage and storage server) is not added twice.
	 */
	private boolean isExistingSnapshot (List<RecoveryPoint.Snapshot> jrps, RecoveryPoint.Snapshot isnap) {
	    
	    // Volume id, storage id and storage type must all be equal; server ids are compared only
	    // when both are present. Example: equal ids and type with one server id null counts as a
	    // duplicate.
	    for (RecoveryPoint.Snapshot jrp : jrps) {
            
	        if(jrp.getVolumeId().equals(isnap.getVolumeId()) && jrp.getStorageId().equals(isnap.getStorageId()) && jrp.getStorageType().equals(isnap.getStorageType())
               && (jrp.getStorageServerId() == null || isnap.getStorageServerId() == null || jrp.getStorageServerId().equals(isnap.getStorageServerId()))) {
            
	            return true;
	            
            } 
        }
	    
	    return false;
	}
	
	/**
	 * Determine the list of catalog copies for the given recovery point and snapshot.
	 * @param rp recovery point URI.
	 * @param snapshot a snapshot
	 * @return a list of catalog copies relevant for the recovery point and snapshot.
	 */
	List<Catalog.Copy> getCatalogCopies(String rp, RecoveryPoint.Snapshot snapshot) {
	    // copyIds keeps a copy found through several sources or URIs from being returned twice.
	    List<Catalog.Copy> rpCopies = new ArrayList<Catalog.Copy>();
	    Set<String> copyIds = new HashSet<String>();
	    
	    for (StorageJobContext.Source source : sources) {
	        // Only sources that share the given recovery point URI contribute copies.
	        if (!source.getRecoveryPointUri().equals(rp))
	            continue;
	        List<String> copyUris = source.getCopyUris();
	        
	        if (copyUris == null || copyUris.isEmpty())
	            continue;
	        
	        for (String copyUri : copyUris) {
	            // The URIs are those loadCopy stored, so each maps back to the catalog copy
	            // selected for that source.
	            Catalog.Copy catalogCopy = catalogCopies.get(copyUri);
	            if(copyIds.contains(catalogCopy.getId()))
	            	continue;

	            if (catalogCopy == null)
	                continue;

	            // A copy is added once the first of its mappings has a source matching both the
	            // snapshot's volume (name or key) and its storage server; the break skips the
	            // copy's remaining mappings.
	            for (Catalog.Copy.Mapping mapping : catalogCopy.getMappings()) {
	            		Catalog.Copy.Mapping.MappingItem source1 = mapping.getSource();

	            		if (Util.isSameVolume(source1.getVolumeName(),source1.getVolumePk(),snapshot.getVolumeName(),snapshot.getVolumeId())  &&
	            				Util.isSameStorageServer(source1.getNodeId(),source1.getvServerName(),
	            						snapshot.getStorageId(),snapshot.getStorageServerId())
	            				) {
	            			rpCopies.add(catalogCopy);
	            			copyIds.add(catalogCopy.getId());
	            			break;
	            		}
	            }
	        }
	    }
	    
	    // The result follows source order, then each source's copy URI order, which is the
	    // priority order set in loadCopy.
	    return rpCopies;
	}
}
