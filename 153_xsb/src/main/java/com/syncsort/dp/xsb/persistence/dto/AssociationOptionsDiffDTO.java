package com.syncsort.dp.xsb.persistence.dto;

import java.util.List;

public class AssociationOptionsDiffDTO extends DTOBase {
    private String metadataPath;
    private Long id;
    private Long timestamp;
    private List<AssociationOptionsDiffDTO.AddedOptionDTO> added;
    private List<AssociationOptionsDiffDTO.ModifiedOptionDTO> modified;
    private List<AssociationOptionsDiffDTO.RemovedOptionDTO> removed;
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

    public List<AssociationOptionsDiffDTO.AddedOptionDTO> getAdded() {
        return added;
    }

    public void setAdded(List<AssociationOptionsDiffDTO.AddedOptionDTO> added) {
        this.added = added;
    }

    public List<AssociationOptionsDiffDTO.ModifiedOptionDTO> getModified() {
        return modified;
    }

    public void setModified(List<AssociationOptionsDiffDTO.ModifiedOptionDTO> modified) {
        this.modified = modified;
    }

    public List<AssociationOptionsDiffDTO.RemovedOptionDTO> getRemoved() {
        return removed;
    }

    public void setRemoved(List<AssociationOptionsDiffDTO.RemovedOptionDTO> removed) {
        this.removed = removed;
    }

    public AssociationDiffAuditInformationDTO getAudit() {
        return audit;
    }

    public void setAudit(AssociationDiffAuditInformationDTO audit) {
        this.audit = audit;
    }

    public static class AddedOptionDTO {
        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    public static class ModifiedOptionDTO {
        private String key;
        private String from;
        private String to;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public String getTo() {
            return to;
        }

        public void setTo(String to) {
            this.to = to;
        }
    }

    public static class RemovedOptionDTO {
        private String key;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }
    }
}
