package com.syncsort.dp.xsb.persistence.dto;

import java.util.List;

public class AssociationProfilesDiffDTO extends DTOBase {
    private String metadataPath;
    private Long id;
    private Long timestamp;
    private AssociationProfilesDiffDTO.ProfileChangeDTO included;
    private AssociationProfilesDiffDTO.ProfileChangeDTO excluded;
    private AssociationDiffAuditInformationDTO audit;

    public String getMetadataPath() {
        return metadataPath;
    }

    public void setMetadataPath(String metadataPath) {
        this.metadataPath = metadataPath;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public AssociationProfilesDiffDTO.ProfileChangeDTO getIncluded() {
        return included;
    }

    public void setIncluded(AssociationProfilesDiffDTO.ProfileChangeDTO included) {
        this.included = included;
    }

    public AssociationProfilesDiffDTO.ProfileChangeDTO getExcluded() {
        return excluded;
    }

    public void setExcluded(AssociationProfilesDiffDTO.ProfileChangeDTO excluded) {
        this.excluded = excluded;
    }

    public AssociationDiffAuditInformationDTO getAudit() {
        return audit;
    }

    public void setAudit(AssociationDiffAuditInformationDTO audit) {
        this.audit = audit;
    }

    public static class ProfileChangeDTO {
        private List<Long> added;
        private List<Long> removed;

        public List<Long> getAdded() {
            return added;
        }

        public void setAdded(List<Long> added) {
            this.added = added;
        }

        public List<Long> getRemoved() {
            return removed;
        }

        public void setRemoved(List<Long> removed) {
            this.removed = removed;
        }
    }
}
