/*
 * Builds snapshot lists for one array in three ways: all snapshots or those of one volume, those
 * of one protection-group snapshot, and those just created by a create request. Each public method
 * gets the array's client from the session, fetches or creates the snapshots through its provider,
 * and passes them to the private toResource. That method converts each snapshot, builds collection
 * links, prefixes sort keys and wraps the paged collection. volId and pgSnapId decide which self
 * and up links are built.
 */
package com.seldevel.ecx.api.purestorage.resource.volume;

import com.seldevel.ecx.api.purestorage.controller.PureStorageController;
import com.seldevel.ecx.api.purestorage.domain.PureStorageSession;
import com.seldevel.ecx.purestorageprovider.type.PureClient;
import com.seldevel.ecx.purestorageprovider.type.PureSnapshot;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.base.Sorter;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class SnapshotsResourceAssembler {
	@Autowired
	private PureStorageSession pureStorageSession;
	
	@Autowired
	private SnapshotResourceAssembler snapshotResourceAssembler;


	/**
	 * Takes siteId before pureId, but SnapshotsResourceLinks.buildLinks takes pureId first. The
	 * call below must keep the two apart. The public callers pass a non-null value for at most one
	 * of volId and pgSnapId.
	 */
	private SnapshotsResource toResource(String siteId, String pureId, String volId, String pgSnapId, String siteName, List<PureSnapshot> snaps, BaseQueryOptions queryOptions) {
		List<SnapshotResource> dtos = new ArrayList<>();
		for (PureSnapshot snap : snaps) {
			SnapshotResource snapRes = snapshotResourceAssembler.toResource(siteId, siteName, pureId, snap);
			dtos.add( snapRes );
		}
			
		SnapshotsResourceLinks volsLinks = new SnapshotsResourceLinks();
		volsLinks.buildLinks(pureId, siteId, volId, pgSnapId, siteName);
		
		// Snapshot fields sit under the resource's snap property, so each sort key gets a "snap."
		// prefix; for example, "name" becomes "snap.name". The caller's query options are changed
		// in place.
		if (queryOptions.getSorters() != null) {
			for (Sorter sortItem : queryOptions.getSorters().getSorters()) {
				sortItem.setProperty("snap." + sortItem.getProperty());
			}
		}
		
		CollectionResource<SnapshotResource> vsCollectionResource = ResourceUtility.buildCollectionResource(dtos, volsLinks, queryOptions, PureStorageController.class);
		SnapshotsResource vols = new SnapshotsResource(vsCollectionResource);
		return vols;
	}

	public SnapshotsResource toResource(String pureId, String volId, BaseQueryOptions queryOptions) {
		PureClient client = pureStorageSession.getClient(pureId);
		String siteId = client.getSiteId();
		String siteName = client.getSiteName();

		List<PureSnapshot> snaps;
		// A null volId fetches every snapshot on the array. Otherwise only that volume's snapshots
		// are fetched, and the same volId makes the list links point up to the volume.
		if (volId == null) {
			// get all snapshots
			snaps = client.getPureStorageProvider().getSnaps(client);
		} else {
			// get for given volume
			snaps = client.getPureStorageProvider().getSnaps(client, volId);
		}
	
		SnapshotsResource rv = toResource(siteId, pureId, volId, null, siteName, snaps, queryOptions);
		
		return rv;
	}

	/**
	 * Creates snapshots of the volumes named in the request, using its suffix, and returns them as
	 * a list. A create request carries no query options, so a fresh BaseQueryOptions is built from
	 * an empty map and nulls. With volId and pgSnapId both null, the links use the array's
	 * snapshot path.
	 */
	public SnapshotsResource createResource(String pureId, SnapshotCreateParam param) {
		PureClient client = pureStorageSession.getClient(pureId);
		String siteId = client.getSiteId();
		String siteName = client.getSiteName();

		List<PureSnapshot> snaps = client.getPureStorageProvider().createSnaps(client, param.getVolumes(), param.getSuffix());

		BaseQueryOptions queryOptions = new BaseQueryOptions(new HashMap<>(), null, null, null);
		SnapshotsResource rv = toResource(siteId, pureId, null, null, siteName, snaps, queryOptions);

		return rv;
	}

	/**
	 * pgSnapId is used twice: to fetch the snapshots of that protection-group snapshot, and to
	 * make the list links point up to it.
	 */
	public SnapshotsResource toResourceByPgSnap(String pureId, String pgSnapId, BaseQueryOptions queryOptions) {
		PureClient client = pureStorageSession.getClient(pureId);
		String siteId = client.getSiteId();
		String siteName = client.getSiteName();

		List<PureSnapshot> snaps  = client.getPureStorageProvider().getSnapsByProtectionGroup(client, pgSnapId);
	
		SnapshotsResource rv = toResource(siteId, pureId, null, pgSnapId, siteName, snaps, queryOptions);
		
		return rv;
	}

}
