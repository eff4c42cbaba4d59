/*
 * Wraps one SVC mirror reported by the array as a storage object under a server, and deletes it on
 * request. Its key joins the server key and the mirror primary key. Deletion instead addresses the
 * mirror by its SVC mirror id, through the provider and client of the owning storage.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ibmsvc;

import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirror;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorDeleteParam;
import com.seldevel.ecx.serviceprovider.common.storage.StorageMirror;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogMirror;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageMirrorDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.ibmsvc.util.IbmSvcStorageUtils;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.syncsort.dp.xsb.commons.XSBException;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IbmSvcStorageMirror extends IbmSvcStorageObject implements
		StorageMirror {

	private static final Logger logger = LoggerFactory.getLogger(IbmSvcStorageMirror.class
			.getSimpleName());
	
	private IbmSvcStorageServer server;
	private IBMSVCMirror mirror;

	public IbmSvcStorageMirror(IbmSvcStorageServer server, IBMSVCMirror mirror) {
		super(server.getKey() + ":" + mirror.getPrimaryKey(), mirror.getPrimaryKey(),
                mirror.getName());
		this.server = server;
		this.mirror = mirror;
	}

	@Override
	IbmSvcStorageObject getParent() {
		return server;
	}

	/**
	 * The catalog entry is built from this wrapper together with the raw mirror record.
	 */
	@Override
	public StorageCatalogMirror getCatalogObject() {
		
		IbmSvcStorageUtils.debugLog(logger, "getCatalogObject: " + mirror.getPrimaryKey());

		return StorageCatalogUtil.getMirrorCatalogObject(this, mirror, getStorage(), getServer());
	}

	/**
	 * Only the "force" entry of deleteParams is read. It must hold a Boolean or the cast fails,
	 * and a missing or null value means the delete is not forced. deleteParams itself must not be
	 * null. Provider failures are wrapped in StorageMirrorDestroyException against the owning
	 * server.
	 */
	@Override
	public void destroy(Map<String, Object> deleteParams)
			throws StorageConnectionException, StorageMirrorDestroyException {

		IbmSvcStorageUtils.debugLog(logger, "destroy: " + mirror.getPrimaryKey());

		IbmSvcStorage storage = getStorage();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider provider = storage.getProvider();
		try {
			IBMSVCMirrorDeleteParam delParam = new IBMSVCMirrorDeleteParam();
			
			if (deleteParams.get("force") != null) {
				delParam.setForce((Boolean) deleteParams.get("force"));
			} else {
				delParam.setForce(Boolean.FALSE);
			}
			
			// The SVC mirror id, not the primary key used in the object key, identifies the mirror
			// to delete.
			provider.deleteMirror(client, mirror.getIbmSvcMirrorId(), delParam);
		}  catch (XSBException e) {
			throw new StorageMirrorDestroyException(storage, server, e.getMessage(), e);
		}

	}

}
