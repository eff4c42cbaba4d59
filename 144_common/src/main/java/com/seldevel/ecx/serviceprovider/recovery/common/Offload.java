package com.seldevel.ecx.serviceprovider.recovery.common;

import com.seldevel.ecx.serviceprovider.recovery.common.PolicySpecTypes.SubPolicySource.Copy;

/**
 * The offload target (cloud, repository, archive or tape) a recovery reads its copies from: the
 * catalog cloud's href, name and id and the offload type named by the policy. Kept on the job
 * context through {@link OffloadRepository}.
 */
public class Offload {

    private final String uri;
    private String name;
    private String id;
    private String type;

    public Offload(String uri) {
        this.uri = uri;
    }

    public Offload(Catalog.Cloud cloud, String type) {
        this(cloud.getLinks() != null ? cloud.getLinks().getSelf() : null);
        this.name = cloud.getName();
        this.id = cloud.getId();
        this.type = type;
    }

    public String getUri() {
        return uri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isCloud() {
        return Copy.Offload.TYPE_CLOUD.equalsIgnoreCase(type);
    }

    public boolean isRepository() {
        return Copy.Offload.TYPE_REPOSITORY.equalsIgnoreCase(type);
    }

    public boolean isArchive() {
        return Copy.Offload.TYPE_ARCHIVE.equalsIgnoreCase(type);
    }

    public boolean isTape() {
        return Copy.Offload.TYPE_TAPE.equalsIgnoreCase(type);
    }
}
