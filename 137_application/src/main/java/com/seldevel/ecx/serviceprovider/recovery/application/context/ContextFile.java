/*
 * Snapshots a File's uri, order and volume URI for the job context and rebuilds a File from them.
 * The rebuilt File has no volume repository attached, so ContextFileRepository attaches one on
 * resume.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.context;

import com.seldevel.ecx.serviceprovider.recovery.application.domain.File;
import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextObject;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContextFile implements ContextObject<File> {
    @JsonProperty
    private String uri;

    @JsonProperty
    private Integer order;

    @JsonProperty
    private String osVolumeUri;

    @Override
    public void fromObject(File object) {
        uri = object.getUri();
        order = object.getOrder();
        osVolumeUri = object.getOsVolumeUri();
    }

    @Override
    public File toObject() {
        // uri goes to the constructor, while order and osVolumeUri are set afterward.
        File file = new File(uri);
        file.setOrder(order);
        file.setOsVolumeUri(osVolumeUri);
        return  file;
    }
}
