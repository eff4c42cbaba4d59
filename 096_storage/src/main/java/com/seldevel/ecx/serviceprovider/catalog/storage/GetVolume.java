/*
 * Catalogs every volume reported by the storage server, then every snapshot of those volumes. Each
 * set is persisted through the catalog provider context, and one stats entry is returned for each.
 * Volumes are fetched once, deduplicated by key, converted to catalog volume objects with paths
 * added, and persisted in one batch. The same fetched array is then deduplicated again and walked
 * volume by volume to gather snapshots into a second batch. Status updates go out at the start and
 * end of the volume pass and after each volume of the snapshot pass.
 */
package com.seldevel.ecx.serviceprovider.catalog.storage;

import com.seldevel.ecx.serviceprovider.catalog.storage.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogPathUtil;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.utility.ObjectMappingUtil;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class responsible for catalog of Volume under the storage server
 */
public class GetVolume implements GetProviderObjects {
	
	private static final Logger logger = LoggerFactory.getLogger(GetVolume.class);
	/**
	 * Used as the status key, stats name and log argument for the volume pass; the snapshot
	 * constant below plays the same role for the snapshot pass.
	 */
	private static final String PROVIDER_OBJECT_NAME = "volume";
	private static final String PROVIDER_OBJECT_SNAPSHOT = "snapshot";

	private StorageCatClient session;
	private StorageCatalogProviderContext catProvider;
	private EnumMessageSource messageSource;
	private CatalogStatusUpdater statusUpdater;
	/**
	 * Running total of snapshots added by processVolumeWithSnapshots. It starts at 0, is only ever
	 * increased, and feeds both the progress counts and the final snapshot count.
	 */
	private double VmItemsCount = 0;

	
	public GetVolume(StorageCatClient session,  StorageCatalogProviderContext catProv, EnumMessageSource msg, CatalogStatusUpdater statusUpdater) {
		this.session = session;
		this.catProvider = catProv;
		this.messageSource = msg;
		this.statusUpdater = statusUpdater;
	}

	@Override
	public List<CatalogingStats> catalogProviderObject() throws StorageException {

		/** Set to keep track of the volume keys processed so that duplicate
		 * volumes are cataloged only once
		 */
		Set<String> volumePk = new HashSet<>(); 
		String status = messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.STATUS_IN_PROGRESS);
		statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		statusUpdater.sendStatusUpdate();

		long apistartTime = System.currentTimeMillis();
		StorageVolume[] vols = session.getStorageServer().getVolumes(null);
		// A null reply is treated as no volumes, so the sizing and loops below work on an empty
		// array and both batches persist nothing.
		vols = (vols == null ? new StorageVolume[0] : vols);

		// apiTime covers only the getVolumes call; conversion and persistence are timed separately
		// from catTimeStart.
		long apiTime = System.currentTimeMillis() - apistartTime;

		long catTimeStart = System.currentTimeMillis();
		int itemsCount = 0;
		// Sized for the case of no duplicates; itemsCount is both the next free slot and the
		// number of distinct volumes so far.
		DTOProviderBase dpb[] = new DTOProviderBase[vols.length];
		
		for (StorageVolume vol : vols) {
			// Set.add returns false for a key already seen, so only the first volume with a given
			// key is converted. For example, keys A, B, A fill two slots and log one warning.
			if(volumePk.add(vol.getKey())) {
				StorageCatalogVolume co = ObjectMappingUtil.convert(vol.getCatalogObject(), StorageCatalogVolume.class);
				dpb[itemsCount++] =  StorageCatalogPathUtil.addPaths(vol, co, session.getPathBuilder());
			}
			else {
				logger.warn("Duplicate volume returned by Get volumes Vsnap api"+vol.getKey()+" name "+vol.getName()+ " storage " +vol.getStorageId() +" storage Type "+ vol.getStorageType());
			}
		}
		// Drop the unused slots left by skipped duplicates
		dpb = Arrays.copyOf(dpb, itemsCount);
		// One batch write for all distinct volumes; the provider context stamps job, session and
		// provider details onto each before creating them.
		catProvider.persistProviderObjects(session.getCatProvId(), dpb);

		long catTime = System.currentTimeMillis() - catTimeStart;		
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_STATS, new Object[] {PROVIDER_OBJECT_NAME, session.getCatProvId().getHostName(), itemsCount, apiTime, catTime}));

		List<CatalogingStats> objStats = new ArrayList<CatalogingStats>(1);
		CatalogingStats  objStat = new CatalogingStats(PROVIDER_OBJECT_NAME);
		objStat.addApiTime(apiTime);
		objStat.addPersistTime(catTime);
		objStat.addObjectCount(itemsCount);
		objStats.add(objStat);
		status = messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.STATUS_COMPLETED_WITH_COUNT, new Object[] {itemsCount});
		statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		statusUpdater.sendStatusUpdate();

		/* catalog snapshot for the volume */
		TaskContext taskContext = statusUpdater.getTaskContext();

		// Fresh stats object for the snapshot pass. processSnapshots adds API and conversion time
		// to it per volume, and the snapshot count is added at the end.
		objStat =  new CatalogingStats(PROVIDER_OBJECT_SNAPSHOT);
		Set<String> snapVolumePk = new HashSet<>();
		// A new set is needed because volumePk already holds every key and would reject all
		// volumes. This pass also drops null entries before the snapshot walk.
		StorageVolume[] uniqueVols = Arrays.stream(vols).filter(vol -> vol != null && snapVolumePk.add(vol.getKey())).toArray(StorageVolume[]::new);
		List<DTOProviderBase> catalogSnapshotList = processVolumeWithSnapshots(uniqueVols, objStat, taskContext);
		DTOProviderBase catalogSnapArray[] = new DTOProviderBase[catalogSnapshotList.size()];
				
		catalogSnapshotList.toArray(catalogSnapArray);
		catProvider.persistProviderObjects(session.getCatProvId(), catalogSnapArray);

		// The count shown is the VmItemsCount total built up during processVolumeWithSnapshots.
		status = messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.STATUS_COMPLETED_WITH_COUNT, new Object[] {VmItemsCount});
		statusUpdater.setStatus(PROVIDER_OBJECT_SNAPSHOT, status);
		statusUpdater.sendStatusUpdate();

		objStat.addObjectCount(VmItemsCount);
		objStats.add(objStat);
		return objStats;		
	}

	@Override
	public String getProviderObjectName() {
		return PROVIDER_OBJECT_NAME;
	}

	/**
	 * Converts one volume's snapshots into catalog snapshot objects linked to the volume, and
	 * persists nothing. Returns them in a single-entry map keyed by how many snapshots the volume
	 * had: three snapshots give {3: list of three}, none gives {0: empty list}. API and conversion
	 * times are added to objStat.
	 */
	private Map<Integer, List<DTOProviderBase>> processSnapshots(StorageVolume vol, CatalogingStats objStat) throws StorageException {
		long apistartTime = System.currentTimeMillis();
        		
		Map<Integer,List<DTOProviderBase>> countToSnapshotList = new HashMap<Integer, List<DTOProviderBase>>();
		
		StorageSnapshot[] snapshots = vol.getSnapshots();
		// A null snapshot reply becomes an empty array, giving the {0: empty list} result.
		snapshots = (snapshots == null ? new StorageSnapshot[0] : snapshots);
		long apiTime = System.currentTimeMillis() - apistartTime;

		long catTimeStart = System.currentTimeMillis();
		int i = 0;
		List<DTOProviderBase> dpb = new ArrayList<>();
		for(StorageSnapshot snapshot : snapshots) {
			StorageCatalogSnapshot co = ObjectMappingUtil.convert(snapshot.getCatalogObject(), StorageCatalogSnapshot.class);
			// The parent key ties each catalog snapshot to its volume's key.
			co.setParentPrimaryKey(vol.getKey());
			dpb.add(StorageCatalogPathUtil.addPaths(snapshot, co, session.getPathBuilder()));
		}
		
        countToSnapshotList.put(snapshots.length , dpb);		
        
		long catTime = System.currentTimeMillis() - catTimeStart;
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_STATS, new Object[] {PROVIDER_OBJECT_SNAPSHOT, session.getCatProvId().getHostName(), snapshots.length, apiTime, catTime}));
		
		objStat.addApiTime(apiTime);
		objStat.addPersistTime(catTime);
		
        return countToSnapshotList;
	}
	
	/**
	 * Walks the volumes, skipping nulls, collecting snapshot objects and sending a progress update
	 * after each. On a cancel request, each remaining volume logs a stop message and is skipped,
	 * since the return only leaves the lambda. A missing volume is logged and skipped. Any other
	 * exception is logged and rethrown out of the stream, then caught below: the walk ends early
	 * and the task is marked partial, but snapshots already collected are kept.
	 */
	private List<DTOProviderBase> processVolumeWithSnapshots( StorageVolume[] vols, CatalogingStats objStat, TaskContext taskContext) {
		
		List<DTOProviderBase> catalogSnapshotList = new ArrayList<>();
		     
		try {			
		  Arrays.stream(vols).filter(vol -> vol != null)
				.forEach(vol -> {
				try
				{	                    							    				
					if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {				
						String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.TASK_STOPPING, new Object[] {vol.getName()} );				
						logger.info(message);
						return;	
					}
						
					Map<Integer, List<DTOProviderBase>> countToSnapshotList = processSnapshots(vol,objStat);
                    // The map always holds exactly one entry, so its first key is this volume's
                    // snapshot count.
                    Integer volSnapCount = countToSnapshotList.keySet().iterator().next();       				    		
					// Volumes with zero snapshots add nothing, but they still trigger a progress
					// update below.
					if (volSnapCount != null && volSnapCount > 0) {
						VmItemsCount += volSnapCount;						
						catalogSnapshotList.addAll(countToSnapshotList.get(volSnapCount));
					}
					String status = messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.STATUS_IN_PROGRESS_WITH_COUNT, new Object[] {VmItemsCount});
					statusUpdater.setStatus(PROVIDER_OBJECT_SNAPSHOT, status);
					statusUpdater.sendStatusUpdate();
				} 
				catch(StorageVolumeNotFoundException e1) {
					LogUtil.jobLogWarn(logger, LogMessages.Skip_Catalog, e1, new Object[] {"snapshots",PROVIDER_OBJECT_NAME,vol.getName()}); 
					logger.info("Get snapshots for catalog fail for volume  " + vol.getName() + "reason "+ e1);
				}
				catch(Exception e1) {
					LogUtil.jobLogWarn(logger, LogMessages.Skip_Catalog, e1, new Object[] {"snapshots" , PROVIDER_OBJECT_NAME,vol.getName()});
					logger.info(" Exception in catalog volume snap loop reason "+ e1);
				    throw e1;
				}
			});		  		  
		}
		catch(Exception e) {
			// The partial flag records that the walk stopped on an error; the list returned holds
			// only volumes handled before it.
			taskContext.setProperty("TASK_STATUS_PARTIAL", true); 
		}
		return catalogSnapshotList;
	}
	

}
