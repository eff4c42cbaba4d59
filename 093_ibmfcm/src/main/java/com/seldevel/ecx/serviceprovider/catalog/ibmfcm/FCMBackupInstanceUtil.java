/*
 * Compares the backups FCM reports for a client with those already cataloged under an fcm id. It
 * produces the new backups to index and the cataloged backup ids, with their session ids, to
 * purge. process fills both maps and the total, so the getters mean something only after it runs.
 * A second call replaces the total but adds to the same maps.
 */
package com.seldevel.ecx.serviceprovider.catalog.ibmfcm;

import com.seldevel.ecx.ibmproviderfcm.Provider;
import com.seldevel.ecx.ibmproviderfcm.type.Client;
import com.seldevel.ecx.ibmproviderfcm.type.IbmFcmBackup;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.persistence.dto.QueryIterator;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FCMBackupInstanceUtil {
	
	private Provider provider;
	private FCMCatalogProviderContext ibmCatProvider;
	private long totalBackupPresent = 0;
	private static int DATA_TO_QUERY = 25;
	private Map<String,IbmFcmBackup> backupToIndex = new HashMap<String, IbmFcmBackup>();
	private Map<String,Long> backupToDelete = new HashMap<String, Long>();
	private static final Logger logger = LoggerFactory.getLogger(FCMBackupInstanceUtil.class);

	public FCMBackupInstanceUtil(Provider ibmProvider,FCMCatalogProviderContext catProv){
		this.provider = ibmProvider;
		this.ibmCatProvider = catProv;
	}
	
	public boolean process(Client cl , String fcmId) {
		
		List<IbmFcmBackup>  backups = provider.listAllBackups(cl);
		this.totalBackupPresent = backups.size();
		
		// If the listing repeats a backup id, the last entry with that id is kept.
		Map<String,IbmFcmBackup> bkupIds = new HashMap<String, IbmFcmBackup>();
		for(IbmFcmBackup bkup : backups){
			bkupIds.put(bkup.getBackupId(),bkup);
		}
		
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("fcmId", "=", fcmId);
		String filter = ApiFilterUtils.getFilterString(filterSpecs);
		// Only base records are queried, so each cataloged backup is seen once rather than once
		// per version.
		QueryIterator qIterator = ibmCatProvider.queryForData(new IbmFcmBackup(), filter, FilterCriteria.CollectionCriteria.BASEONLY.name());
		
		// Page through the cataloged backups until a short page is returned
		boolean bHasData = true;
		while (bHasData) {
			List<IbmFcmBackup> dataList = qIterator.nextAsList(DATA_TO_QUERY);
			
			if (dataList != null) {
				for(IbmFcmBackup bkup : dataList){
					// A cataloged id that FCM still reports is marked by nulling its value, which
					// keeps it out of backupToIndex. A cataloged id FCM no longer reports is
					// queued for purge with its session id.
					if(bkupIds.containsKey(bkup.getBackupId())){
						bkupIds.put(bkup.getBackupId(),null);
					}else{
						backupToDelete.put(bkup.getBackupId(), bkup.getSessionId());
					}
				}
			}
			
			// Stops on a null or short page. With exactly 50 cataloged backups, the third request
			// returns an empty page and ends the loop.
			bHasData = (dataList != null) && (dataList.size() == DATA_TO_QUERY);
		}
		
		for(String key : bkupIds.keySet()){
			if(bkupIds.get(key)!=null){
				backupToIndex.put(key, bkupIds.get(key));
			}
		}
		
		// Always returns true; any failure surfaces as an exception.
		return true ;
	}

	public long getTotalBackupPresent() {
		return totalBackupPresent;
	}

	public Map<String, IbmFcmBackup> getBackupToIndex() {
		return backupToIndex;
	}

	public Map<String, Long> getBackupToDelete() {
		return backupToDelete;
	}
	
	public void printStatus(){
		logger.info(getTotalBackupPresent()+" # Backup to Catalog " +getBackupToIndex().toString()+" # Backup to purge "+getBackupToDelete().keySet().toString());
	}
}
