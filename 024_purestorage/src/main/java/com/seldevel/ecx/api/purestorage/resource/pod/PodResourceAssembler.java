/*
 * Turns a provider pod into a PodResource with its links and RBAC path. The two-argument
 * toResource looks up the array's client in the session, fetches the pod by id, takes the site id
 * and name from that client, and then delegates to the four-argument form.
 */
package com.seldevel.ecx.api.purestorage.resource.pod;

import com.seldevel.ecx.api.purestorage.domain.PureStorageRbac;
import com.seldevel.ecx.api.purestorage.domain.PureStorageSession;
import com.seldevel.ecx.purestorageprovider.type.PureClient;
import com.seldevel.ecx.purestorageprovider.type.PurePod;

import java.text.MessageFormat;

import org.springframework.beans.factory.annotation.Autowired;

public class PodResourceAssembler {
    @Autowired
    private PureStorageRbac rbac;
    @Autowired
    private PureStorageSession pureStorageSession;

	public PodResource toResource( String siteId,
	                               String siteName,
	                               String pureId,
	                               PurePod pod ) {
		PodResource podRes = new PodResource();
		podRes.setPod(pod);

		// The source name moves from the pod onto the resource and is then cleared on the pod. It
		// therefore appears in JSON only as sourcePod and not again inside the unwrapped pod. The
		// caller's pod object is changed by this.
		String src = pod.getSource();
		podRes.setSourcePod(src);
		pod.setSource(null);
		
		PodResourceLinks links = new PodResourceLinks();
		links.buildLinks(siteId, siteName, pureId, pod.getPrimaryKey(), pod.getSourcePodId());
		podRes.setLinks(links);
		
		// The RBAC path is the array's RBAC path followed by "/purepod:" and the pod key. For
		// example, a base of "X" and a key of "p7" give "X/purepod:p7".
		podRes.setRbacPath(MessageFormat.format("{0}/purepod:{1}", rbac.getRbacPath(siteId, pureId), pod.getPrimaryKey()));
		return podRes;
	}

	public PodResource toResource( String pureId, String id ) {
		PureClient client = pureStorageSession.getClient(pureId);
		String siteId = client.getSiteId();
		String siteName = client.getSiteName();

		PurePod pod = client.getPureStorageProvider().getPod(client, id);
		PodResource res = toResource(siteId, siteName, pureId, pod);
		return res;
	}
}
