/*
 * Records one change to the profile association at a metadata path and renders it as JSON. The
 * change is kept as lists of added and removed profiles for the included side and for the excluded
 * side. ProfilesDiffResolver fills the lists and an AuditInformation, and hasChange reports
 * whether any list is non-empty. toJson serializes the object through a shared Jackson mapper. The
 * flat list getters and the audit are marked @JsonIgnore, so the changes appear in the JSON under
 * the nested included and excluded objects.
 */
package com.seldevel.ecx.resource.association.profile.diff;

import com.seldevel.ecx.resource.association.diff.AuditInformation;
import com.seldevel.ecx.resource.association.diff.Diff;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.syncsort.dp.xsb.commons.json.JsonSerializable;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfilesDiff implements JsonSerializable, Diff {

    private static final Logger logger = LoggerFactory.getLogger(ProfilesDiff.class);

    /**
     * Built once with JavaTimeModule registered, so the ZonedDateTime timestamp goes through
     * Jackson's java.time support.
     */
    private static final ObjectMapper MAPPER = createMapper();

    private Long id;
    private final String metadataPath;
    private ZonedDateTime timestamp;
    private ProfileChange included = new ProfileChange();
    private ProfileChange excluded = new ProfileChange();

    private AuditInformation audit;

    public ProfilesDiff(String metadataPath) {
        this.metadataPath = metadataPath;
        // Defaults to the moment of construction in UTC; setTimestamp can replace it.
        this.timestamp = Instant.now().atZone(ZoneOffset.UTC);
    }

    private static ObjectMapper createMapper() {
        ObjectMapper mapper = new ObjectMapper();
        mapper.registerModule(new JavaTimeModule());
        return mapper;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getMetadataPath() {
        return metadataPath;
    }

    public ZonedDateTime getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(ZonedDateTime timestamp) {
        this.timestamp = timestamp;
    }

    public void addIncluded(ChangedProfile profile) {
        this.included.add(profile);
    }

    /**
     * Appends to the included side's removed list rather than taking the profile out of its added
     * list; removeExcluded works the same way for the excluded side.
     */
    public void removeIncluded(ChangedProfile profile) {
        this.included.remove(profile);
    }

    public void addExcluded(ChangedProfile profile) {
        this.excluded.add(profile);
    }

    public void removeExcluded(ChangedProfile profile) {
        this.excluded.remove(profile);
    }

    /**
     * Hidden from JSON so the same lists are not written twice, once flat and once inside
     * included.
     */
    @JsonIgnore
    public List<ChangedProfile> getIncludedAdded() {
        return this.included.getAdded();
    }

    @JsonIgnore
    public List<ChangedProfile> getIncludedRemoved() {
        return this.included.getRemoved();
    }

    @JsonIgnore
    public List<ChangedProfile> getExcludedAdded() {
        return this.excluded.getAdded();
    }

    @JsonIgnore
    public List<ChangedProfile> getExcludedRemoved() {
        return this.excluded.getRemoved();
    }

    public void setIncludedAdded(List<ChangedProfile> ids) {
        this.included.setAdded(ids);
    }

    public void setIncludedRemoved(List<ChangedProfile> ids) {
        this.included.setRemoved(ids);
    }

    public void setExcludedAdded(List<ChangedProfile> ids) {
        this.excluded.setAdded(ids);
    }

    public void setExcludedRemoved(List<ChangedProfile> ids) {
        this.excluded.setRemoved(ids);
    }

    public ProfileChange getIncluded() {
        return included;
    }

    public ProfileChange getExcluded() {
        return excluded;
    }

    public void setIncluded(ProfileChange included) {
        this.included = included;
    }

    public void setExcluded(ProfileChange excluded) {
        this.excluded = excluded;
    }

    /**
     * Left out of the JSON, so the version, build and stack trace set by the resolver stay on the
     * object only.
     */
    @JsonIgnore
    public AuditInformation getAudit() {
        return audit;
    }

    public void setAudit(AuditInformation audit) {
        this.audit = audit;
    }

    @Override
    public String toJson() {
        // On a serialization failure the error is logged and "{}" is returned instead of an
        // exception being thrown.
        try {
            return MAPPER.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            logger.error("Failed to serialize change to profile association", e);
            return "{}";
        }
    }

    /**
     * Added and removed profiles for one side of the association; both lists start empty, and the
     * setters replace them as a whole.
     */
    public static class ProfileChange {

        private List<ChangedProfile> added = new ArrayList<>();
        private List<ChangedProfile> removed = new ArrayList<>();

        public void add(ChangedProfile id) {
            this.added.add(id);
        }

        public void remove(ChangedProfile id) {
            this.removed.add(id);
        }

        public List<ChangedProfile> getAdded() {
            return added;
        }

        /**
         * Ids only, hidden from JSON; each call builds a new list.
         */
        @JsonIgnore
        public List<Long> getAddedIds() {
            return added.stream().map(ChangedProfile::getId).collect(Collectors.toList());
        }

        public List<ChangedProfile> getRemoved() {
            return removed;
        }

        @JsonIgnore
        public List<Long> getRemovedIds() {
            return removed.stream().map(ChangedProfile::getId).collect(Collectors.toList());
        }

        public void setAdded(List<ChangedProfile> added) {
            this.added = added;
        }

        public void setRemoved(List<ChangedProfile> removed) {
            this.removed = removed;
        }

        /**
         * True when either list holds at least one entry, so a diff whose lists are all empty
         * counts as no change.
         */
        public boolean hasChange() {
            return !added.isEmpty() || !removed.isEmpty();
        }
    }

    @Override
    public boolean hasChange() {
        return included.hasChange() || excluded.hasChange();
    }

    /**
     * Id and name of a profile named in a diff; id is a primitive long and reads 0 until it is
     * set.
     */
    public static class ChangedProfile {

        private long id;
        private String name;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }


}
