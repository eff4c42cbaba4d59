/*
 * Mutable JSON-facing copy of an options diff. It keeps the diff's id, metadata path, added,
 * modified and removed option lists and audit data, but holds the timestamp as a preformatted
 * string instead of a date-time value. The three lists start out empty, so a freshly built
 * instance has empty lists rather than nulls. A setter can still replace any list with null.
 */
package com.seldevel.ecx.log.collect.system.step.association;

import com.seldevel.ecx.resource.association.diff.AuditInformation;
import com.seldevel.ecx.resource.association.option.diff.AddedOption;
import com.seldevel.ecx.resource.association.option.diff.ModifiedOption;
import com.seldevel.ecx.resource.association.option.diff.RemovedOption;

import java.util.ArrayList;
import java.util.List;

public class OptionsDiffResource {

    private Long id;
    /**
     * Holds the ISO date-time text produced by TimestampFormatter; it is null when the source diff
     * had no timestamp.
     */
    private String timestamp;
    private String metadataPath;
    private List<AddedOption> added = new ArrayList<>();
    private List<ModifiedOption> modified = new ArrayList<>();
    private List<RemovedOption> removed = new ArrayList<>();
    private AuditInformation audit;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getMetadataPath() {
        return metadataPath;
    }

    public void setMetadataPath(String metadataPath) {
        this.metadataPath = metadataPath;
    }

    public List<AddedOption> getAdded() {
        return added;
    }

    public void setAdded(List<AddedOption> added) {
        // Stores the caller's list reference as is, so later changes to that list show through
        // this getter.
        this.added = added;
    }

    public List<ModifiedOption> getModified() {
        return modified;
    }

    public void setModified(List<ModifiedOption> modified) {
        this.modified = modified;
    }

    public List<RemovedOption> getRemoved() {
        return removed;
    }

    public void setRemoved(List<RemovedOption> removed) {
        this.removed = removed;
    }

    public AuditInformation getAudit() {
        return audit;
    }

    public void setAudit(AuditInformation audit) {
        this.audit = audit;
    }
}
