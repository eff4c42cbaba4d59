/*
 * Turns a provider snapshot into a SnapshotResource with links and an RBAC path. The two-argument
 * toResource fetches the snapshot by id through the array's client, then delegates to the
 * four-argument form with that client's site id and name.
 */
package com.seldevel.ecx.api.purestorage.resource.volume;

import com.seldevel.ecx.api.purestorage.domain.PureStorageRbac;
import com.seldevel.ecx.api.purestorage.domain.PureStorageSession;
import com.seldevel.ecx.api.purestorage.domain.PureStorageStore;
import com.seldevel.ecx.purestorageprovider.type.PureClient;
import com.seldevel.ecx.purestorageprovider.type.PureSnapshot;

import java.text.MessageFormat;

import org.springframework.beans.factory.annotation.Autowired;

public class SnapshotResourceAssembler {
	@Autowired
	private PureStorageRbac rbac;
	@Autowired
	private PureStorageSession pureStorageSession;
	@Autowired
	private PureStorageStore pureStorageStore;
	
	public SnapshotResource toResource( String siteId, 
	                                    String siteName, 
	                                    String pureId,
	                                    PureSnapshot snap ) {
		SnapshotResource snapRes = new SnapshotResource();
		snapRes.setSnap(snap);

		// The source name moves onto the resource as volume and is then cleared on the snapshot,
		// so the JSON shows it only once. The caller's snapshot object is changed.
		String volume = snap.getSource();
		snapRes.setVolume(volume);	
		
		String sourceVolId = snap.getSourceVolId();
		snap.setSource(null);
		String sourceArrayId = snap.getSourceArrayId();
		String sourcePureId;
		// A snapshot with no source array id is treated as belonging to this array. Otherwise the
		// store maps the array UUID to an array id. If that lookup yields null,
		// SnapshotResourceLinks leaves the volume link unset.
		if (sourceArrayId == null) {
			sourcePureId = pureId;
		}
		else {
			sourcePureId = pureStorageStore.getIdByUUID(sourceArrayId);
		}
		
		// Links
		SnapshotResourceLinks links = new SnapshotResourceLinks();
		links.buildLinks(siteId, siteName, pureId, snap.getPrimaryKey(), sourcePureId, sourceVolId);
		snapRes.setLinks(links);
		
		// The RBAC path is the array's RBAC path plus "/puresnap:" and the snapshot key. For
		// example, a base of "X" and a key of "s9" give "X/puresnap:s9".
		snapRes.setRbacPath(MessageFormat.format("{0}/puresnap:{1}", rbac.getRbacPath(siteId, pureId), snap.getPrimaryKey()));
		return snapRes;
	}
	
	public SnapshotResource toResource( String pureId, String id ) {
		PureClient client = pureStorageSession.getClient(pureId);
		String siteId = client.getSiteId();
		String siteName = client.getSiteName();

		PureSnapshot snap = client.getPureStorageProvider().getSnap(client, id);
		SnapshotResource snapRes = toResource(siteId, siteName, pureId, snap);
		return snapRes;
	}
	
	
}
