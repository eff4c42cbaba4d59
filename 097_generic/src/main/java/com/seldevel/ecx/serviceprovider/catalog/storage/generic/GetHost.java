/*
 * Catalogs the hosts and LUNs of one storage server and reports per-object status and timing.
 * catalogProviderObject first fetches and persists the host catalog objects, then calls
 * processLuns, which fetches LUNs and persists a host-volume array. It then persists the LUNs,
 * logging counts, API time and persist time for each object kind. Each phase sends an in-progress
 * status and then a completed-with-count status through the status updater. Server access goes
 * through the shared session, and a connection or fetch failure yields an empty list instead of an
 * exception.
 */
package com.seldevel.ecx.serviceprovider.catalog.storage.generic;

import com.seldevel.ecx.purestorageprovider.type.PureHostVolume;
import com.seldevel.ecx.serviceprovider.catalog.storage.generic.domain.StorageProviderUtil;
import com.seldevel.ecx.serviceprovider.catalog.storage.generic.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageHost;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLunGetParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogHost;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogLun;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunGetException;
import com.seldevel.ecx.serviceprovider.common.storage.provider.StorageProvider;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.utility.ObjectMappingUtil;
import com.syncsort.dp.xsb.serviceprovider.commons.CatalogProviderId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetHost implements GetProviderObjects{
	private static final Logger logger = LoggerFactory.getLogger(GetHost.class);
	/**
	 * Names used as status keys, stats labels and log labels; "host" is also the provider object
	 * name.
	 */
	private static final String PROVIDER_OBJECT_NAME = "host";
	private static final String PROVIDER_OBJECT_VOL = "hostvolume";
	private static final String PROVIDER_OBJECT_LUN = "lun";

	private StorageProvider provider;
	private Storage session;
	private GenericStorageCatalogProviderContext catProvider;
	private EnumMessageSource messageSource;
	private CatalogStatusUpdater statusUpdater;
	private CatalogProviderId catProviderId;
	
	public GetHost(StorageProvider provider,
			Storage session,  GenericStorageCatalogProviderContext catProv, EnumMessageSource msg, 
			CatalogStatusUpdater statusUpdater, CatalogProviderId catProvider2){
		this.provider = provider;
		this.session = session;
		this.catProvider = catProv;
		this.messageSource = msg;
		this.statusUpdater = statusUpdater;
		this.catProviderId = catProvider2;
	}
	
	@Override
	public List<CatalogingStats> catalogProviderObject() {
		// The host status goes to in progress and is sent before any server call, so the status is
		// updated even if the fetch returns nothing.
		String status;
		status =  this.messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.STATUS_IN_PROGRESS);
		this.statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		this.statusUpdater.sendStatusUpdate();
		
		
		long apistartTime;
		long catTimeStart;
		double itemsCount;
		long apiTime;
		long catTime;
		
		apistartTime = System.currentTimeMillis();
		List<StorageCatalogHost> hosts = getStorageCatalogHost();
		
		// API time covers both fetching the hosts and converting them to catalog objects.
		apiTime = System.currentTimeMillis() - apistartTime;
		itemsCount = hosts.size();
		
		catTimeStart = System.currentTimeMillis();
		// Persisting happens even when the list is empty, as a zero-length array.
		catProvider.persistProviderObjects(catProviderId,
				hosts.toArray(new StorageCatalogHost[hosts.size()]));
		catTime = System.currentTimeMillis() - catTimeStart;
		
		
		
		//objects stats
		
		logger.info(messageSource.getMessage(
				XSBEnv.getLogLocale(), 
				LogMessages.CATALOG_STATS, 
						new Object[]{PROVIDER_OBJECT_NAME, 
						this.catProviderId.getHostName(), 
						itemsCount, apiTime, catTime}));
	
		List<CatalogingStats> objStats = new ArrayList<CatalogingStats>();
		CatalogingStats objStat = new   CatalogingStats(PROVIDER_OBJECT_NAME);
		objStat.addApiTime(apiTime);
		objStat.addPersistTime(catTime);
		objStat.addObjectCount(itemsCount);
		objStats.add(objStat);
		
		status =  this.messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.STATUS_COMPLETED_WITH_COUNT,
				new Object[]{itemsCount});
		this.statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
		this.statusUpdater.sendStatusUpdate();
		
		status =  this.messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.STATUS_IN_PROGRESS);
		this.statusUpdater.setStatus(PROVIDER_OBJECT_LUN, status);
		this.statusUpdater.sendStatusUpdate();
		
		
		//Process Luns
		apistartTime = System.currentTimeMillis();
		// The host stats entry is passed in so processLuns can add its LUN and volume timings to
		// it; the apiTime measured here also includes the volume persist done inside processLuns.
		List<StorageCatalogLun> luns = processLuns(objStat);
		apiTime = System.currentTimeMillis() - apistartTime;
		itemsCount = luns.size();
		
		catTimeStart = System.currentTimeMillis();
		catProvider.persistProviderObjects(catProviderId,
				luns.toArray(new StorageCatalogLun[luns.size()]));
		catTime = System.currentTimeMillis() - catTimeStart;
		
		logger.info(messageSource.getMessage(
				XSBEnv.getLogLocale(), 
				LogMessages.CATALOG_STATS, 
						new Object[]{PROVIDER_OBJECT_LUN, 
						this.catProviderId.getHostName(), 
						itemsCount, apiTime, catTime}));
		
		// objStats is rebuilt here, so the list returned holds only the lun entry.
		objStats = new ArrayList<CatalogingStats>();
		objStat = new   CatalogingStats(PROVIDER_OBJECT_LUN);
		objStat.addApiTime(apiTime);
		objStat.addPersistTime(catTime);
		objStat.addObjectCount(itemsCount);
		objStats.add(objStat);
		
		status =  this.messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.STATUS_COMPLETED_WITH_COUNT,
				new Object[]{itemsCount});
		this.statusUpdater.setStatus(PROVIDER_OBJECT_LUN, status);
		this.statusUpdater.sendStatusUpdate();
		
		return objStats;
	}



	@Override
	public String getProviderObjectName() {
		return PROVIDER_OBJECT_NAME;
	}
	
	/**
	 * Fetches every LUN with default get parameters and converts each to a catalog LUN, then
	 * persists the volume array and adds its timings to the given stats entry. The caller persists
	 * the returned LUNs.
	 */
	private  List<StorageCatalogLun> processLuns(CatalogingStats objStat){
		
		long apistartTime;
		long catTimeStart;
		long apiTime;
		long catTime;
		
		// Timing starts before the LUN fetch, so apiTime below covers the fetch, conversion and
		// empty-list setup.
		apistartTime = System.currentTimeMillis();
		List<StorageCatalogLun> result = new ArrayList<StorageCatalogLun>();
		try {
			StorageServer server =
			        StorageProviderUtil.getStorageServer(session);
			final StorageLunGetParams lunParams = new StorageLunGetParams();
			final StorageLun[] lists = server.getLuns(lunParams);
			// A null LUN array gives an empty result, as does a connection or LUN-get failure,
			// which only prints the stack trace.
			if(lists != null){
				for(final StorageLun lun : lists){
					result.add(ObjectMappingUtil.convert(lun.getCatalogObject(), StorageCatalogLun.class));
				}
			}
		} catch (StorageConnectionException e) {
			e.printStackTrace();
		} catch (StorageLunGetException e) {
			e.printStackTrace();
		}

		//dummy vols
		List<PureHostVolume>  vols = Collections.emptyList();
		apiTime = System.currentTimeMillis() - apistartTime;
		catTimeStart = System.currentTimeMillis();
		catProvider.persistProviderObjects(catProviderId,
				vols.toArray(new PureHostVolume[vols.size()]));
		catTime = System.currentTimeMillis() - catTimeStart;
		
		logger.info(messageSource.getMessage(
				XSBEnv.getLogLocale(), 
				LogMessages.CATALOG_STATS, 
						new Object[]{PROVIDER_OBJECT_VOL, 
						this.catProviderId.getHostName(), 
						vols.size(), apiTime, catTime}));
		
		// These timings go to the caller's host entry, not to a separate volume entry.
		objStat.addApiTime(apiTime);
		objStat.addPersistTime(catTime);
		
		return result;
	}
	/**
	 * Fetches every host on the server and maps each host's catalog object to StorageCatalogHost.
	 * A null array or a connection or host-get failure leaves the list empty.
	 */
	private List<StorageCatalogHost> getStorageCatalogHost(){
		List<StorageCatalogHost> result = new ArrayList<StorageCatalogHost>();
		try {
			StorageServer server =
			        StorageProviderUtil.getStorageServer(session);
			final StorageHost[] hostLists = server.getHosts();

			if(hostLists != null){
				for(final StorageHost host : hostLists){
					result.add(ObjectMappingUtil.convert(host.getCatalogObject(), StorageCatalogHost.class));
				}
			}
		} catch (StorageConnectionException e) {
			e.printStackTrace();
		} catch (StorageHostGetException e) {
			e.printStackTrace();
		}
		return result;	
	}

}
