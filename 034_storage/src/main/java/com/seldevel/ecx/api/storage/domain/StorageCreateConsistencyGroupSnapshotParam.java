/*
 * Holds request parameters for snapshotting a consistency group: a name prefix plus replicate and
 * auto-delete flags. The flags are boxed Booleans, so null means the caller left them out, which
 * differs from false.
 */
package com.seldevel.ecx.api.storage.domain;

public class StorageCreateConsistencyGroupSnapshotParam {

    private String prefix;
    private Boolean replicate; // to replicate or not
    private Boolean autoDelete; // to auto-delete on schedule

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public Boolean getReplicate() {
        return replicate;
    }

    public void setReplicate(Boolean replicate) {
        this.replicate = replicate;
    }

    public Boolean getAutoDelete() {
        return autoDelete;
    }

    public void setAutoDelete(Boolean autoDelete) {
        this.autoDelete = autoDelete;
    }
}
