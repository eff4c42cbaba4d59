/*
 * Mutable JSON-facing copy of a profiles diff. It holds the diff's id, metadata path, audit data
 * and the included and excluded profile changes, with the timestamp kept as formatted text. Both
 * change fields start as new, empty ProfileChange objects, so an unset instance never returns null
 * for them unless a setter passes null.
 */
package com.seldevel.ecx.log.collect.system.step.association;

import com.seldevel.ecx.resource.association.diff.AuditInformation;
import com.seldevel.ecx.resource.association.profile.diff.ProfilesDiff;

public class ProfilesDiffResource {

    private Long id;
    private String metadataPath;
    /**
     * Holds ISO date-time text, or null when the source diff had no timestamp.
     */
    private String timestamp;
    private ProfilesDiff.ProfileChange included = new ProfilesDiff.ProfileChange();
    private ProfilesDiff.ProfileChange excluded = new ProfilesDiff.ProfileChange();
    private AuditInformation audit;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMetadataPath() {
        return metadataPath;
    }

    public void setMetadataPath(String metadataPath) {
        this.metadataPath = metadataPath;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public ProfilesDiff.ProfileChange getIncluded() {
        return included;
    }

    public void setIncluded(ProfilesDiff.ProfileChange included) {
        this.included = included;
    }

    public ProfilesDiff.ProfileChange getExcluded() {
        return excluded;
    }

    public void setExcluded(ProfilesDiff.ProfileChange excluded) {
        this.excluded = excluded;
    }

    public AuditInformation getAudit() {
        return audit;
    }

    public void setAudit(AuditInformation audit) {
        this.audit = audit;
    }
}
