/*
 * Reads flash copy records of the catalog type ibmflashcopy through the catalog REST client and
 * returns the wrapped items with their catalog keys copied onto them. The list and lookup methods
 * share one filtered query helper, and the version methods share one version query helper. Each
 * returned item gets its pk and parentPk set from the wrapper properties before it is handed out.
 * The single-item lookups throw IBMSVCFlashCopyNotFoundException when nothing matches.
 */
package com.seldevel.ecx.ibmsvcprovider.catalog;

import com.seldevel.ecx.ibmsvcprovider.catalog.type.IBMSVCCatalogAttribute;
import com.seldevel.ecx.ibmsvcprovider.catalog.type.IBMSVCCatalogFlashCopiesWrapper;
import com.seldevel.ecx.ibmsvcprovider.catalog.type.IBMSVCCatalogFlashCopyVersionsWrapper;
import com.seldevel.ecx.ibmsvcprovider.catalog.type.IBMSVCCatalogObjectWrapper;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCFlashCopyNotFoundException;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class IBMSVCCatalogFlashCopyImpl {
	/**
	 * Catalog type name sent with every query, so results are limited to flash copy objects.
	 */
	private static final IBMSVCCatalogAttribute flashcopy_attribute = new IBMSVCCatalogAttribute("ibmflashcopy");

	@Autowired
	private IBMSVCCatalogRestClient catalogRestClient;

	/**
	 * Either id may be null to drop that filter; an empty or absent result gives an empty array,
	 * not null.
	 */
	public IBMSVCFlashCopy[] getFlashCopies(String sessionId, String nodeId, String volumeId) {
		List<IBMSVCFlashCopy> flashCopyList = new ArrayList<IBMSVCFlashCopy>();
		IBMSVCCatalogFlashCopiesWrapper flashCopiesWrapper = this.getFlashCopiesWrapper(sessionId, nodeId, volumeId, null);
		if(flashCopiesWrapper != null && flashCopiesWrapper.getChildren() != null) {
			for(IBMSVCCatalogObjectWrapper<IBMSVCFlashCopy> flashCopyWrapper : flashCopiesWrapper.getChildren()) {
				IBMSVCFlashCopy flashCopy = flashCopyWrapper.getProperties().getItem();
				flashCopy.setPrimaryKey(flashCopyWrapper.getProperties().getPk());
				flashCopy.setParentPrimaryKey(flashCopyWrapper.getProperties().getParentPk());
				flashCopyList.add(flashCopy);
			}
		}
		return flashCopyList.toArray(new IBMSVCFlashCopy[0]);
	}

	/**
	 * Unlike getFlashCopies, a miss here throws instead of returning an empty result.
	 */
	public IBMSVCFlashCopy getFlashCopytById(String sessionId, String nodeId, String volumeId, String flashCopyId) {
		IBMSVCCatalogFlashCopiesWrapper flashCopiesWrapper = this.getFlashCopiesWrapper(sessionId, nodeId, volumeId, flashCopyId);
		if(flashCopiesWrapper != null && flashCopiesWrapper.getChildren() != null) {
			Iterator<IBMSVCCatalogObjectWrapper<IBMSVCFlashCopy>> iterator = flashCopiesWrapper.getChildren().iterator();
			// Only the first child is used; the pk filter is expected to match at most one record.
			if(iterator.hasNext()) {
				IBMSVCCatalogObjectWrapper<IBMSVCFlashCopy> snapshotWrapper = iterator.next();
				IBMSVCFlashCopy flashCopy = snapshotWrapper.getProperties().getItem();
				flashCopy.setPrimaryKey(snapshotWrapper.getProperties().getPk());
				flashCopy.setParentPrimaryKey(snapshotWrapper.getProperties().getParentPk());
				return flashCopy;
			}
		}
		throw new IBMSVCFlashCopyNotFoundException();
	}

	/**
	 * Versions are looked up by flashcopyUid alone, and the result may be an empty array.
	 */
	public IBMSVCFlashCopy[] getFlashCopyVersions(String sessionId, String volumeUid, String flashcopyUid) {
		List<IBMSVCFlashCopy> flashCopyList = new ArrayList<IBMSVCFlashCopy>();
		IBMSVCCatalogFlashCopyVersionsWrapper flashCopyVersionsWrapper = this.getFlashCopyVersionsWrapper(sessionId, flashcopyUid);
		if(flashCopyVersionsWrapper != null && flashCopyVersionsWrapper.getContents() != null) {
			for(IBMSVCCatalogObjectWrapper<IBMSVCFlashCopy> flashCopyWrapper : flashCopyVersionsWrapper.getContents()) {

				IBMSVCFlashCopy flashCopy = flashCopyWrapper.getProperties().getItem();
				// Versions without protection info or a recovery point are dropped, so they get no
				// keys set and are not returned.
				if(flashCopy.getProtectionInfo() != null && flashCopy.getProtectionInfo().getRecoveryPoint() != null) {
					flashCopy.setPrimaryKey(flashCopyWrapper.getProperties().getPk());
					flashCopy.setParentPrimaryKey(flashCopyWrapper.getProperties().getParentPk());

					flashCopyList.add(flashCopy);
				}
			}
		}
		return flashCopyList.toArray(new IBMSVCFlashCopy[0]);
	}

	/**
	 * Throws IBMSVCFlashCopyNotFoundException both when the version query returns nothing and when
	 * no entry matches versionId.
	 */
	public IBMSVCFlashCopy getFlashCopyVersion(String sessionId, String volumeUid, String flashcopyUid, String versionId) {
		IBMSVCCatalogFlashCopyVersionsWrapper flashCopyVersionsWrapper = this.getFlashCopyVersionsWrapper(sessionId, flashcopyUid);
		if(flashCopyVersionsWrapper != null && flashCopyVersionsWrapper.getContents() != null) {
			for(IBMSVCCatalogObjectWrapper<IBMSVCFlashCopy> flashCopyWrapper : flashCopyVersionsWrapper.getContents()) {
				// The version id is the item's session id, compared as its decimal string ignoring
				// case; for example, versionId "42" matches session id 42. Entries with a null
				// session id are skipped.
				Long flashCopyVersionId = flashCopyWrapper.getProperties().getItem().getSessionId();
				if(flashCopyVersionId != null && versionId.equalsIgnoreCase(flashCopyVersionId.toString())) {
					IBMSVCFlashCopy flashCopy = flashCopyWrapper.getProperties().getItem();
					flashCopy.setPrimaryKey(flashCopyWrapper.getProperties().getPk());
					flashCopy.setParentPrimaryKey(flashCopyWrapper.getProperties().getParentPk());
					return flashCopy;
				}
			}
			throw new IBMSVCFlashCopyNotFoundException();
		} else
			throw new IBMSVCFlashCopyNotFoundException();
	}

	private IBMSVCCatalogFlashCopyVersionsWrapper getFlashCopyVersionsWrapper(String sessionId, String flashcopyUid) {
		return this.catalogRestClient.getObjectVersion(sessionId, flashcopy_attribute, flashcopyUid, IBMSVCCatalogFlashCopyVersionsWrapper.class);
	}

	/**
	 * Builds an AND of equality filters from the non-null arguments; with all three null, no
	 * filter is added and an empty array is passed on.
	 */
	private IBMSVCCatalogFlashCopiesWrapper getFlashCopiesWrapper(String sessionId, String nodeId, String volumeId, String flashCopyId) {
		List<FilterWithOp> filterWithOps = new ArrayList<FilterWithOp>();
		if(nodeId != null) { // nodeId is matched against providerNodeId
			filterWithOps.add(new FilterWithOp("providerNodeId", "=", nodeId));
		}
		if(volumeId != null) { // volumeId is PK of the parent volume
			filterWithOps.add(new FilterWithOp("parentPk", "=", volumeId));
		}
		if(flashCopyId != null) {
			filterWithOps.add(new FilterWithOp("pk", "=", flashCopyId));
		}
		return this.catalogRestClient.getObjectsWithFilter(sessionId, flashcopy_attribute, filterWithOps.toArray(new FilterWithOp[0]), IBMSVCCatalogFlashCopiesWrapper.class);
	}
}
