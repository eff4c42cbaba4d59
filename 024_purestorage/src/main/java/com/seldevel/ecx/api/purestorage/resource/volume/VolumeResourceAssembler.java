/*
 * Turns provider volumes into volume resources and carries out create, modify, delete, condense
 * and diff calls on one array. Each public method first resolves the array's client from the
 * session by pureId; that client supplies the site id, site name and provider. Methods that change
 * the array check the "purestorage.edit" permission before calling the provider. Methods that
 * return a volume all finish in the four-argument toResource, which sets the links and the RBAC
 * path.
 */
package com.seldevel.ecx.api.purestorage.resource.volume;

import com.seldevel.ecx.api.purestorage.domain.PureStorageRbac;
import com.seldevel.ecx.api.purestorage.domain.PureStorageSession;
import com.seldevel.ecx.purestorageprovider.type.CondenseParam;
import com.seldevel.ecx.purestorageprovider.type.PureClient;
import com.seldevel.ecx.purestorageprovider.type.PureVolume;
import com.seldevel.ecx.purestorageprovider.type.PureVolumeCreateParam;
import com.seldevel.ecx.purestorageprovider.type.PureVolumeModifyParam;
import com.seldevel.ecx.purestorageprovider.type.VolumeDiff;

import java.text.MessageFormat;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class VolumeResourceAssembler {
    @Autowired
    private PureStorageRbac    rbac;

    @Autowired
    private PureStorageSession pureStorageSession;

    /**
     * The source value moves off the volume and onto the resource. The caller's PureVolume is
     * changed in place, so a second call on the same object would find its source already null.
     */
    public VolumeResource toResource(String siteId, String siteName, String pureId, PureVolume volume) {
        VolumeResource resource = new VolumeResource();

        resource.setVolume(volume);
        resource.setSourceVolume(volume.getSource());
        volume.setSource(null);
        
        VolumeResourceLinks links = new VolumeResourceLinks();
        links.buildLinks(siteId, siteName, pureId, volume.getPrimaryKey(), volume.getSourceVolId());
        resource.setLinks(links);
        
        // For example, if the rbac path for the site and array is "P" and the key is "vol1", the
        // result is "P/purevolume:vol1".
        resource.setRbacPath( MessageFormat.format("{0}/purevolume:{1}", rbac.getRbacPath(siteId, pureId), volume.getPrimaryKey()) );

        return resource;
    }

    /**
     * This read path makes no permission check, unlike the methods below.
     */
    public VolumeResource toResource(String pureId, String volId) {
    	PureClient client = pureStorageSession.getClient(pureId);
        String siteId = client.getSiteId();
        String siteName = client.getSiteName();

        PureVolume volume = client.getPureStorageProvider().getVolume(client, volId);
        VolumeResource resource = toResource(siteId, siteName, pureId, volume);

        return resource;
    }
    
    public VolumeResource createResource(String pureId, PureVolumeCreateParam param) {
    	PureClient client = pureStorageSession.getClient(pureId);
        String siteId = client.getSiteId();
        String siteName = client.getSiteName();
        
        // The check comes before createVolume, so the edit permission is tested before the array
        // is changed.
        rbac.assertPermission(siteId, pureId, "purestorage.edit");
        
        // The volume name is taken from the param and also passed on with the full param.
        PureVolume volume = client.getPureStorageProvider().createVolume(client, param.getName(), param);
        
        return toResource(siteId, siteName, pureId, volume);
    }
    
    public VolumeResource modifyResource(String pureId, String volId, PureVolumeModifyParam param) {
    	PureClient client = pureStorageSession.getClient(pureId);
        String siteId = client.getSiteId();
        String siteName = client.getSiteName();
        
        rbac.assertPermission(siteId, pureId, "purestorage.edit");
        
        PureVolume volume = client.getPureStorageProvider().modifyVolume(client, volId, param);

        return toResource(siteId, siteName, pureId, volume);
    }
    
    public void deleteResource(String pureId, String volId, boolean eradicate) {
    	PureClient client = pureStorageSession.getClient(pureId);
        String siteId = client.getSiteId();

        rbac.assertPermission(siteId, pureId, "purestorage.edit");
        
        // When eradicate is true, the two-argument deleteVolume is called; otherwise the
        // three-argument form is called with false.
        if (eradicate) client.getPureStorageProvider().deleteVolume(client, volId);
        else client.getPureStorageProvider().deleteVolume(client, volId, false);
    }

    public void condense(String pureId, String volId, CondenseParam param) {
        PureClient client = pureStorageSession.getClient(pureId);
        String siteId = client.getSiteId();

        rbac.assertPermission(siteId, pureId, "purestorage.edit");

        // The days, count and suffixes from the param are passed on unchanged.
        client.getPureStorageProvider().condenseSnapshots(client, volId, param.getDays(), param.getNum(), param.getSuffixes());
    }
    
    /**
     * Diff calls go straight through to the provider with no permission check. offset is a boxed
     * Long, so it may be null and is passed on as given.
     */
    public List<VolumeDiff> getVolumeDiff(String pureId, String volId,
    		String base, long block_size, long length, Long offset) {
        PureClient client = pureStorageSession.getClient(pureId);
        return client.getPureStorageProvider().getVolumeDiff(client, volId, base, block_size, length, offset);
    }

    
}
