/*
 * Pairs one option value with the resource it came from, so that options from different resources
 * can be compared. A Source records a name and metadata path, and ResourceAssociationUtil derives
 * its pk and type from that path. The defaultSource factory supplies all four values directly, and
 * the empty factory leaves all four null. collidesWith combines keysMatch and hasSameSource, and
 * the source comparison looks only at the pk.
 */
package com.seldevel.ecx.resource.association.option;

import com.seldevel.ecx.resource.association.ResourceAssociationUtil;
import com.seldevel.ecx.resource.association.path.MetadataPath;
import com.seldevel.ecx.resource.association.resource.AssociableResource;

public class AssociatedOption implements AssociableOption {

    private final Source source;
    private final String key;
    private final Object value;

    public AssociatedOption(String sourceName, String sourceMetadataPath, String key, Object value) {
        this(new AssociatedOption.Source(sourceName, sourceMetadataPath), key, value);
    }

    /**
     * Takes the name and metadata path from the resource, so pk and type are derived from that
     * path as in Source(String, String).
     */
    public static AssociatedOption fromResource(AssociableResource resource, String key, Object value) {
        return new AssociatedOption(resource.getName(), resource.getMetadataPath(), key, value);
    }

    public AssociatedOption(Source source, String key, Object value) {
        this.source = source;
        this.key = key;
        this.value = value;
    }

    /**
     * The empty source has a null pk, so hasSameSource is false against every option and
     * collidesWith is true against any option with the same non-null key.
     */
    public static AssociatedOption withoutSource(String key, Object value) {
        return new AssociatedOption(Source.empty(), key, value);
    }

    /**
     * The result carries the empty source.
     */
    public static AssociatedOption from(AssociableOption option) {
        return withoutSource(option.getKey(), option.getValue());
    }

    public static AssociatedOption defaultOption(String key, Object value) {
        return new AssociatedOption(Source.defaultSource(), key, value);
    }

    public Source getSource() {
        return source;
    }

    /**
     * Returns null only when source is null; an empty source still passes its null path to
     * MetadataPath.of.
     */
    public MetadataPath getMetadataPath() {
        return source == null ? null : MetadataPath.of(source.getMetadataPath());
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "AssociatedOption [key=" + key + ", value=" + value + ", source=" + source + "]";
    }

    /**
     * Checks if the current {@link AssociatedOption} collides with <code>other</code>. Collision means that the keys are the same, that the source is
     * different and all of the arguments are present.
     *
     * @throws NullPointerException if other is null
     *
     * @param other the option to compare with
     * @return should return true if other collides with this instance
     */
    public boolean collidesWith(AssociatedOption other) {
        // Example: key "retries" on both options with pks "p1" and "p2" gives true, and both "p1"
        // gives false. If either pk is null the sources never match, so equal keys alone give
        // true.
        return keysMatch(other) && !hasSameSource(other);
    }

    public boolean keysMatch(AssociatedOption other) {
        // A null key on either side never matches, even null against null.
        return key != null && other.key != null && this.key.equals(other.key);
    }

    /**
     * Method {@link AssociatedOption#keysMatch(AssociatedOption)} must also be called whenever {@link AssociatedOption#hasSameSource(AssociatedOption)} is called.
     *
     * @param other the option to compare with
     * @return true if both sources have the same non-null pk
     */
    public boolean hasSameSource(AssociatedOption other) {
        // Name, type and metadata path play no part; two sources with equal pk but different paths
        // count as the same.
        return this.source.getPk() != null && other.getSource().getPk() != null && this.source.getPk().equals(other.getSource().getPk());
    }

    public static class Source {

        private final String pk;

        private final String type;

        private final String name;

        private final String metadataPath;

        private Source(String pk, String type, String name, String metadataPath) {
            this.pk = pk;
            this.type = type;
            this.name = name;
            this.metadataPath = metadataPath;
        }

        public Source(String name, String metadataPath) {
            // Only the name is taken as given; pk and type are both derived from metadataPath by
            // ResourceAssociationUtil.
            this(ResourceAssociationUtil.getResourcePk(metadataPath),
                    ResourceAssociationUtil.getResourceType(metadataPath),
                    name, metadataPath);
        }

        public static Source unnamed(String metadataPath) {
            return new Source(null, metadataPath);
        }

        public static Source defaultSource() {
            // A fixed pk means every default source matches every other under hasSameSource, so
            // default options never collide with each other.
            String pk = "d3d9fb53-0aae-4185-9fba-628a2c5f8406";
            String type = "System";
            String name = "default";
            String metadataPath = "/";

            return new Source(pk, type, name, metadataPath);
        }

        private static Source empty() {
            return new Source(null, null, null, null);
        }

        public String getPk() {
            return pk;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getMetadataPath() {
            return metadataPath;
        }

        @Override
        public String toString() {
            // Omits pk and type, so two sources that print alike may still differ under
            // hasSameSource.
            return "Source [metadataPath=" + metadataPath + ", name=" + name + "]";
        }
    }
}
