/*
 * Collects the option-level differences recorded for one metadata path, split into added, modified
 * and removed lists, together with an id, a timestamp and audit information. Entries are appended
 * through the overloaded add methods, looked up by key, and serialized to JSON by joining each
 * entry's own JSON. hasDifferences and hasChange both report whether any list is non-empty.
 */
package com.seldevel.ecx.resource.association.option.diff;

import com.seldevel.ecx.resource.association.diff.AuditInformation;
import com.seldevel.ecx.resource.association.diff.Diff;
import com.syncsort.dp.xsb.commons.json.JsonSerializable;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class OptionsDiff implements JsonSerializable, Diff {

    private Long id;
    private ZonedDateTime timestamp;
    private final String metadataPath;
    /**
     * Each list starts empty, but the setters replace it with the caller's list as given; a null
     * list set there would make hasDifferences, getAllDifferences and toJson throw.
     */
    private List<AddedOption> added = new ArrayList<>();
    private List<ModifiedOption> modified = new ArrayList<>();
    private List<RemovedOption> removed = new ArrayList<>();
    private AuditInformation audit;

    public OptionsDiff(String metadataPath) {
        this.metadataPath = metadataPath;
        // The timestamp defaults to the creation instant in UTC and can be replaced through
        // setTimestamp.
        this.timestamp = Instant.now().atZone(ZoneOffset.UTC);
    }

    public void add(AddedOption diff) {
        added.add(diff);
    }

    public void add(ModifiedOption diff) {
        modified.add(diff);
    }

    public void add(RemovedOption diff) {
        removed.add(diff);
    }

    public List<? extends OptionDiff> getAllDifferences() {
        // Lists the entries in the order added, then modified, then removed.
        return Stream.of(added, modified, removed)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    public boolean hasDifferences() {
        return !added.isEmpty() || !modified.isEmpty() || !removed.isEmpty();
    }

    public Optional<RemovedOption> findRemoval(String key) {
        return findByKey(removed, key);
    }

    private static <D extends OptionDiff> Optional<D> findByKey(List<D> collection, String key) {
        // Returns the first entry whose key equals the given one; a null key matches only entries
        // with a null key.
        return collection.stream().filter(r -> Objects.equals(key, r.getKey())).findFirst();
    }

    public Optional<AddedOption> findAddition(String key) {
        return findByKey(added, key);
    }

    public Optional<ModifiedOption> findModification(String key) {
        return findByKey(modified, key);
    }

    public List<AddedOption> getAdded() {
        return added;
    }

    public List<ModifiedOption> getModified() {
        return modified;
    }

    public List<RemovedOption> getRemoved() {
        return removed;
    }

    @Override
    public String toJson() {
        // Builds the JSON by hand in the order added, removed, modified, placing the metadata path
        // between quotes as is; id, timestamp and audit are left out.
        return "{"
                + "\"metadataPath\":\"" + metadataPath + "\","
                + "\"added\":[" + serialize(added) + "],"
                + "\"removed\":[" + serialize(removed) + "],"
                + "\"modified\":[" + serialize(modified) + "]"
                + "}";
    }

    private static String serialize(List<? extends OptionDiff> differences) {
        // An empty list serializes to nothing, giving an empty JSON array.
        return differences.stream()
                .map(JsonSerializable::toJson)
                .collect(Collectors.joining(","));
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public ZonedDateTime getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(ZonedDateTime timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String getMetadataPath() {
        return metadataPath;
    }

    public void setAdded(List<AddedOption> added) {
        this.added = added;
    }

    public void setModified(List<ModifiedOption> modified) {
        this.modified = modified;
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

    @Override
    public boolean hasChange() {
        return !added.isEmpty() || !modified.isEmpty() || !removed.isEmpty();
    }

}
