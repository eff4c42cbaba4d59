package com.syncsort.dp.xsb.serviceprovider.protection.common;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeParams;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogLun;
import com.seldevel.ecx.serviceprovider.common.storage.factory.loader.JobStorageServerLoader;
import com.seldevel.ecx.serviceprovider.common.storage.util.Resolvable;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogProviderContext;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.job.TaskContext;

/**
 * Resolves the disks (LUNs) a host sees to the array volumes behind them: the LUN is looked up in
 * the storage catalog by vendor and serial, then its volume is read from the storage server of the
 * job. A LUN that is not in the catalog, or whose server or volume cannot be reached, stays
 * unresolved.
 */
@Component
public class LunToVolumeResolverHelper {

	private static final Logger logger = LoggerFactory.getLogger(LunToVolumeResolverHelper.class);

	@Autowired
	private CatalogFactory catalogFactory;

	@Autowired
	private JobStorageServerLoader jobStorageServerLoader;

	public void resolveVolumes(TaskContext taskContext, List<Resolvable> resolvables) {
		Object ctx = taskContext.getJobsessionContext().getProperty("catalogStorageProvider");
		StorageCatalogProviderContext catalog = ctx instanceof StorageCatalogProviderContext
				? (StorageCatalogProviderContext) ctx
				: new StorageCatalogProviderContext(catalogFactory.getCatalog("storage", null).connect(null),
						taskContext.getJobsessionContext());
		for (Resolvable resolvable : resolvables) {
			try {
				StorageCatalogLun lun = catalog.getStorageLun(resolvable);
				if (lun == null) {
					logger.info("No storage LUN in the catalog for " + resolvable.getUUID());
					continue;
				}
				resolvable.setStorageCatalogLun(lun);
				StorageServer server = jobStorageServerLoader.getJobStorageServer(lun.getStorageServerId(),
						lun.getStorageId(), taskContext);
				StorageVolumeParams params = new StorageVolumeParams();
				StorageVolume volume = server.getVolume(lun.getStorageVolumeId(), params);
				resolvable.setServer(server);
				resolvable.setVolume(volume);
				resolvable.setResolved(volume != null);
			} catch (Exception e) {
				logger.info("Unable to resolve the volume of LUN " + resolvable.getUUID() + ": " + e);
			}
		}
	}
}
