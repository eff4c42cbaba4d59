/*
 * Finds recovery points for LUNs and file systems by following hypermedia links in the catalog.
 * The object's self link is resolved first, then its "recoveryPoint" link is read from that, and
 * finally the collection at that href is fetched. Each recovery point gets its primary and parent
 * keys and, when one can be found, the href of its "emcvnxsnapshot" link. Missing links on the
 * collection path yield an empty array, whereas the single lookup by id throws
 * EMCVNXRecoveryPointNotFoundException.
 */
package com.seldevel.ecx.emcvnxprovider.catalog;

import com.seldevel.ecx.emcvnxprovider.catalog.type.EMCVNXCatalogAttribute;
import com.seldevel.ecx.emcvnxprovider.catalog.type.EMCVNXCatalogObjectWrapper;
import com.seldevel.ecx.emcvnxprovider.catalog.type.EMCVNXCatalogRecoveryPointWrapper;
import com.seldevel.ecx.emcvnxprovider.catalog.type.EMCVNXCatalogRecoveryPointsWrapper;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXRecoveryPointNotFoundException;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXRecoveryPoint;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;

public class EMCVNXCatalogRecoveryPointImpl {

	@Autowired
	private EMCVNXCatalogRestClient catalogRestClient;

	private static final EMCVNXCatalogAttribute lun_attribute = new EMCVNXCatalogAttribute("emcvnxlun");
	
	private static final EMCVNXCatalogAttribute filesystem_attribute = new EMCVNXCatalogAttribute("emcvnxfilesystem");

	private static final EMCVNXCatalogAttribute recoverypoint_attribute = new EMCVNXCatalogAttribute("recoverypoint");

	public EMCVNXCatalogRecoveryPointImpl() {
		
	}

	/**
	 * Resolves two links in turn, self and then "recoveryPoint", each with its own client call.
	 * Returns null as soon as either link is missing; the caller turns that null into an empty
	 * array.
	 */
	private EMCVNXCatalogRecoveryPointsWrapper getRecoveryPoints(String sessionId, String nodeId, EMCVNXCatalogAttribute attribute, String objectId) {

		String selfLink = catalogRestClient.getObjectLink(sessionId, attribute, objectId, Link.REL_SELF.value());
		
		if (selfLink == null) {
			return null;
		}

		String recoveryPointLink = catalogRestClient.getObjectLinkByHref(sessionId, selfLink, "recoveryPoint");
		
		if (recoveryPointLink == null) {
			return null;
		}
		
		return catalogRestClient.getObjectByHref(sessionId, recoveryPointLink, EMCVNXCatalogRecoveryPointsWrapper.class);
		
	}

	/**
	 * Works for any object type, since the attribute argument selects the catalog type used to
	 * find the object's self link.
	 */
	private EMCVNXRecoveryPoint[] getObjectRecoveryPoints(String sessionId, String nodeId, EMCVNXCatalogAttribute attribute, String objectId) {

		List<EMCVNXRecoveryPoint> recoveryPointList = new ArrayList<EMCVNXRecoveryPoint>();
		
    	EMCVNXCatalogRecoveryPointsWrapper recoveryPointsWrapper = this.getRecoveryPoints(sessionId, nodeId, attribute, objectId);
    	
    	if (recoveryPointsWrapper != null && recoveryPointsWrapper.getChildren() != null) {
    		for (EMCVNXCatalogObjectWrapper<EMCVNXRecoveryPoint> recoveryPointWrapper : recoveryPointsWrapper.getChildren()) {
    			EMCVNXRecoveryPoint recoveryPoint = recoveryPointWrapper.getProperties().getItem();
    			recoveryPoint.setPrimaryKey(recoveryPointWrapper.getProperties().getPk());
    			recoveryPoint.setParentPrimaryKey(recoveryPointWrapper.getProperties().getParentPk());
    			// The point is added before its links are checked, so a point with no self link or
    			// no snapshot link is still returned, just without a snapshot link set.
    			recoveryPointList.add(recoveryPoint);
    			
    			if (recoveryPointWrapper.getLinks() == null || recoveryPointWrapper.getLinks().get(Link.REL_SELF.value()) == null) {
    				continue;
    			}

    			String selfLink = recoveryPointWrapper.getLinks().get(Link.REL_SELF.value()).getHref();
    			// Costs one extra client call per recovery point, made from that point's own self
    			// href.
    			String emcvnxSnapshotsLink = catalogRestClient.getObjectLinkByHref(sessionId, selfLink, "emcvnxsnapshot");

    			if (emcvnxSnapshotsLink == null) {
    				continue;
    			}
    			
    			recoveryPoint.setEmcvnxSnapshotsLink(emcvnxSnapshotsLink);
    		}
    	}
    	
    	return recoveryPointList.toArray(new EMCVNXRecoveryPoint[0]);
	}
	
	/**
	 * Same lookup as the file-system variant, differing only in the catalog type.
	 */
	public EMCVNXRecoveryPoint[] getLunRecoveryPoints(String sessionId, String nodeId, String lunId) {
    	return this.getObjectRecoveryPoints(sessionId, nodeId, lun_attribute, lunId);
	}
	
	public EMCVNXRecoveryPoint[] getFileSystemRecoveryPoints(String sessionId, String nodeId, String fsId) {
    	return this.getObjectRecoveryPoints(sessionId, nodeId, filesystem_attribute, fsId);
	}
	
	/**
	 * Unlike the collection path, a missing self link here throws not-found instead of returning
	 * null.
	 */
	private EMCVNXCatalogRecoveryPointWrapper getRecoveryPoint(String sessionId, String nodeId, EMCVNXCatalogAttribute attribute, String recoveryPointId) {
		
		String selfLink = catalogRestClient.getObjectLink(sessionId, attribute, recoveryPointId, Link.REL_SELF.value());
		
		if (selfLink == null) {
			throw new EMCVNXRecoveryPointNotFoundException();
		}
		
		return catalogRestClient.getObjectByHref(sessionId, selfLink, EMCVNXCatalogRecoveryPointWrapper.class);
	}

	/**
	 * Looks the id up under the "recoverypoint" type. A null wrapper or null properties also
	 * throws not-found.
	 */
	public EMCVNXRecoveryPoint getEMCVNXRecoveryPoint(String sessionId, String nodeId, String recoveryPointId) {
		EMCVNXCatalogRecoveryPointWrapper recoveryPointWrapper = this.getRecoveryPoint(sessionId, nodeId, recoverypoint_attribute, recoveryPointId);
		if (recoveryPointWrapper == null || recoveryPointWrapper.getProperties() == null) {
			throw new EMCVNXRecoveryPointNotFoundException();
		}
		
		EMCVNXRecoveryPoint recoveryPoint = recoveryPointWrapper.getProperties().getItem();
		recoveryPoint.setPrimaryKey(recoveryPointWrapper.getProperties().getPk());
		recoveryPoint.setParentPrimaryKey(recoveryPointWrapper.getProperties().getParentPk());
		
		// Here the snapshot href is read straight from the wrapper's own links map, with no extra
		// client call, and it is set only when present.
		if (recoveryPointWrapper.getLinks() != null && recoveryPointWrapper.getLinks().get("emcvnxsnapshot") != null) {
			
			String emcvnxSnapshotsLink = recoveryPointWrapper.getLinks().get("emcvnxsnapshot").getHref();
			
			if (emcvnxSnapshotsLink != null) {
				recoveryPoint.setEmcvnxSnapshotsLink(emcvnxSnapshotsLink);
			}
		}
		
		return recoveryPoint;
	}

}
