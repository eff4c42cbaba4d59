/*
 * Jackson data-binding types for the JSON resources of a recovery catalog: recovery points,
 * snapshots, hypervisor objects, volumes, copies, databases, application servers and backup
 * metadata. A caller deserializes a response into one of these classes, reads its fields, then
 * follows the hrefs that the nested Links classes unwrap from Link objects to fetch the next
 * resource. List wrappers (the *Versions, plural and Children subclasses) hold the arrays those
 * follow-up calls return. ProtectionInfo, Link and Copy.Mapping.MappingItem are shared across
 * entities, and the Snapshot and Volume interfaces let callers handle cloud and storage variants
 * alike. Nested classes read one another's private fields directly, which Java allows because all
 * of them sit inside Catalog.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Catalog holds no state and serves only as a namespace for the nested static types. The
 * unused-warning suppression covers the many private fields that only Jackson's reflection ever
 * writes.
 */
@SuppressWarnings ("unused")
public class Catalog {

    // Smallest building block of the model: a rel and an href. Every Links wrapper in this class
    // reads only getHref, so rel is reachable only through getRel.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class Link {

        @JsonProperty
        private String rel;

        @JsonProperty
        private String href;

        public String getRel() {
            return rel;
        }

        public String getHref() {
            return href;
        }
    }

    // Top-level recovery point: an id, a protection time and links to the snapshot lists behind
    // it. Unknown JSON keys are skipped, as on nearly every class here, so extra server fields do
    // not break deserialization.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class RecoveryPoint {

        @JsonProperty
        private Links links;

        @JsonProperty
        private String id;

        // Boxed Long, so a response without protectionTime yields null rather than 0; callers must
        // null-check before unboxing.
        @JsonProperty
        private Long protectionTime;

        public Links getLinks() {
            return links;
        }

        public String getId() {
            return id;
        }

        public Long getProtectionTime() {
            return protectionTime;
        }

        // Only self is required here. The two snapshot links are read null-safely, so a recovery
        // point that has only one kind of snapshot list still works.
        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Links {
            @JsonProperty
            private Link self;

            @JsonProperty
            private Link cloudSnapshots;

            @JsonProperty
            private Link storageSnapshots;

            // Dereferences self without a check; a JSON object with no self link leaves the field
            // null and this call throws NullPointerException.
            public String getSelf() {
                return self.getHref();
            }

            public String getCloudSnapshots() {
                // Returns null when the cloudSnapshots link is absent, which lets a caller tell
                // whether a cloud snapshot list exists before fetching it.
                return (cloudSnapshots != null) ? cloudSnapshots.getHref() : null;
            }

            public String getStorageSnapshots() {
                // Same null-safe pattern as the cloud link: null means the recovery point carries
                // no storage snapshot list.
                return (storageSnapshots != null) ? storageSnapshots.getHref() : null;
            }
        }
    }

    // Generic wrapper for a JSON object whose payload is an array under the key children. Jackson
    // can only build typed elements when T is fixed by a concrete subclass such as CloudSnapshots;
    // deserializing into a raw Children leaves the elements as generic maps.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class Children<T> {

        // Null, not an empty list, when the response has no children key; callers iterating it
        // need a null check.
        @JsonProperty
        private List<T> children;

        public List<T> getChildren() {
            return children;
        }
    }

    // Narrows the element type to Snapshot implementations, so code holding any Snapshots subclass
    // can walk its children through the Snapshot interface alone.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class Snapshots<T extends Snapshot> extends Children<T> {

    }

    // Binds T to CloudSnapshot; Jackson reads that binding from the superclass's generic signature
    // and builds CloudSnapshot elements from the children array.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class CloudSnapshots extends Snapshots<CloudSnapshot> {

    }

    // Binds T to StorageSnapshot so the children array deserializes into StorageSnapshot objects.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class StorageSnapshots extends Snapshots<StorageSnapshot> {

    }

    // Uniform view over cloud and storage snapshots. Each implementation maps these accessors onto
    // its own JSON shape. The overloads that take a MappingItem read from a copy's mapping entry
    // instead of the snapshot's own properties.
    public interface Snapshot {

        String getSelfLink();

        String getVolumeId();

        /**
         * Both implementations in this class return the mapping item's volumePk, ignoring the
         * snapshot itself.
         */
        String getVolumeId(Copy.Mapping.MappingItem mi);

        String getVolumeName();

        String getName();

        String getStorageType();

        String getStorageId();

        String getStorageServerId();

        /**
         * The implementations differ here: the cloud snapshot returns the mapping item's nodeName,
         * the storage snapshot its storageServerId.
         */
        String getStorageServerId(Copy.Mapping.MappingItem mi);
    }

    // Snapshot whose data lives under a properties object. Its storage type is a fixed literal
    // rather than a JSON value.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class CloudSnapshot implements Snapshot {

        @JsonProperty
        private Links links;

        @JsonProperty
        private Properties properties;

        public Links getLinks() {
            return links;
        }

        public Properties getProperties() {
            return properties;
        }

        @Override
        public String getSelfLink() {
            // Requires both links and its self entry; either one missing throws
            // NullPointerException.
            return this.getLinks().getSelf();
        }

        @Override
        public String getVolumeId() {
            // Reads parentPk, so properties must be present in the JSON or this throws
            // NullPointerException.
            return this.properties.getParentPk();
        }

        @Override
        public String getVolumeId(Copy.Mapping.MappingItem mi) {
            return mi.getVolumePk();
        }

        @Override
        public String getVolumeName() {
            // Returns the same parentPk as getVolumeId, so for cloud snapshots the volume id and
            // volume name are always equal strings.
            return this.properties.getParentPk();
        }

        @Override
        public String getName() {
            return this.properties.getName();
        }

        @Override
        public String getStorageType() {
            // Hard-coded, never read from JSON; it is the same literal that
            // CloudVolume.getStorageType returns.
            return "awsgateway";
        }

        @Override
        public String getStorageId() {
            // The storage id comes from providerNodeId, while the server id below comes from host,
            // so the two can differ for one snapshot.
            return this.properties.getProviderNodeId();
        }

        @Override
        public String getStorageServerId() {
            return this.properties.getHost();
        }

        @Override
        public String getStorageServerId(Copy.Mapping.MappingItem mi) {
            // Takes nodeName from the mapping item, whereas StorageSnapshot takes storageServerId
            // for the same call.
            return mi.getNodeName();
        }

        // Holds only the self link; getSelf needs it present.
        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Links {

            @JsonProperty
            private Link self;

            public String getSelf() {
                return self.getHref();
            }

        }

        // Raw JSON fields behind the cloud snapshot's interface methods; each one is null when its
        // key is missing.
        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Properties {

            @JsonProperty
            private String name;

            @JsonProperty
            private String providerNodeId;

            @JsonProperty
            private String parentPk;

            @JsonProperty
            private String host;

            public String getName() {
                return name;
            }

            public String getProviderNodeId() {
                return providerNodeId;
            }

            public String getParentPk() {
                return parentPk;
            }

            public String getHost() {
                return host;
            }

        }
    }

    // Storage-array snapshot that prefers the values in protectionInfo.primaryVolumeInfo when that
    // object exists and falls back to its own properties otherwise. The checks only test
    // primaryVolumeInfo, so properties and properties.protectionInfo must both be present or these
    // getters throw NullPointerException.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class StorageSnapshot implements Snapshot {

        @JsonProperty
        private Links links;

        @JsonProperty
        private Properties properties;

        @Override
        public String getSelfLink() {
            // Delegates to the nested Links; links and its self entry must both be present.
            return links.getSelf();
        }

        @Override
        public String getVolumeId() {
            // Example: with primaryVolumeInfo {primaryKey "pk1"} and storageVolumeId "sv9", the
            // result is "pk1". Without primaryVolumeInfo the result is "sv9". The
            // primaryVolumeInfo field is private in ProtectionInfo but readable here because both
            // classes are nested in Catalog.
            if (properties.protectionInfo.primaryVolumeInfo != null)
                return properties.protectionInfo.primaryVolumeInfo.getPrimaryKey();
            return properties.getStorageVolumeId();
        }

        @Override
        public String getVolumeId(Copy.Mapping.MappingItem mi) {
            // Same as the cloud variant: the id comes from the mapping item's volumePk.
            return mi.getVolumePk();
        }

        @Override
        public String getVolumeName() {
            // Follows the same precedence as getVolumeId: the primary volume's name when present,
            // else storageVolumeName.
            if (properties.protectionInfo.primaryVolumeInfo != null)
                return properties.protectionInfo.primaryVolumeInfo.getName();
            return properties.getStorageVolumeName();
        }

        @Override
        public String getName() {
            return properties.getName();
        }

        @Override
        public String getStorageType() {
            // The only storage getter without a primaryVolumeInfo branch; it always returns the
            // snapshot's own storageType.
            return properties.getStorageType();
        }

        @Override
        public String getStorageId() {
            // With primary info present this returns its providerNodeId, the same value
            // getStorageServerId returns in that case.
            if (properties.protectionInfo.primaryVolumeInfo != null)
                return properties.protectionInfo.primaryVolumeInfo.getProviderNodeId();
            return properties.getStorageId();
        }

        @Override
        public String getStorageServerId() {
            // The two ids match whenever primaryVolumeInfo exists; they can differ only in the
            // fallback, where storageId and storageServerId come from separate JSON fields.
            if (properties.protectionInfo.primaryVolumeInfo != null)
                return properties.protectionInfo.primaryVolumeInfo.getProviderNodeId();
            return properties.getStorageServerId();
        }

        // Holds only the self link, which getSelf dereferences unchecked.
        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Links {

            @JsonProperty
            private Link self;

            public String getSelf() {
                return self.getHref();
            }

        }

        @Override
        public String getStorageServerId(Copy.Mapping.MappingItem mi) {
            // Reads storageServerId from the mapping item, unlike CloudSnapshot, which uses
            // nodeName.
            return mi.getStorageServerId();
        }

        // JSON fields of a storage snapshot. protectionInfo has no getter and is package-private;
        // the outer class reads it directly. Its type resolves to Catalog.ProtectionInfo because
        // StorageSnapshot declares no nested class of that name.
        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Properties {

            @JsonProperty
            private String name;

            @JsonProperty
            private String storageVolumeId;

            @JsonProperty
            private String storageVolumeName;

            @JsonProperty
            private String storageVolumeType;

            @JsonProperty
            private String storageType;

            @JsonProperty
            private String storageId;

            @JsonProperty
            private String storageServerId;

            // Its absence does not stop deserialization, but every outer method that checks
            // primaryVolumeInfo first dereferences this field.
            @JsonProperty
            ProtectionInfo protectionInfo;

            public String getName() {
                return name;
            }

            public String getStorageVolumeId() {
                return storageVolumeId;
            }

            public String getStorageType() {
                return storageType;
            }

            public String getStorageId() {
                return storageId;
            }

            public String getStorageServerId() {
                return storageServerId;
            }

            public String getStorageVolumeType() {
                return storageVolumeType;
            }

            public String getStorageVolumeName() {
                return storageVolumeName;
            }

        }
    }

    // Site record with id, name and description, plus a required self link.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class Site {

        @JsonProperty
        private Links links;

        @JsonProperty
        private String id;

        @JsonProperty
        private String name;

        @JsonProperty
        private String description;

        public Links getLinks() {
            return links;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Links {

            @JsonProperty
            private Link self;

            public String getSelf() {
                return self.getHref();
            }

        }
    }

    // Hypervisor management endpoint with a name, an id and links to itself and its hosts.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class VCenter {

        @JsonProperty
        private Links links;

        @JsonProperty
        private String name;

        @JsonProperty
        private String id;

        public Links getLinks() {
            return links;
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        // Both getters dereference without a check, so self and hosts must be present in the JSON.
        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Links {

            @JsonProperty
            private Link self;

            @JsonProperty
            private Link hosts;

            public String getSelf() {
                return self.getHref();
            }

            public String getHosts() {
                return hosts.getHref();
            }

        }
    }

    // Management server record. sslConnection is a Boolean, so it is null when absent, while
    // portNumber is a primitive and reads 0 when absent.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class ManagementServer {

        @JsonProperty
        private Links links;

        @JsonProperty
        private String name;

        @JsonProperty
        private String id;

        @JsonProperty
        private Boolean sslConnection;

        // Primitive int: a missing port deserializes to 0, which cannot be told apart from an
        // explicit 0.
        @JsonProperty
        private int portNumber;

        @JsonProperty
        private String uniqueId;

        public Links getLinks() {
            return links;
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        public Boolean getSslConnection() {
            return sslConnection;
        }

        public int getPortNumber() {
            return portNumber;
        }

        public String getUniqueId() {
            return uniqueId;
        }

        // Like the other Links here, getSelf and getHosts throw NullPointerException when their
        // link is missing.
        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Links {

            @JsonProperty
            private Link self;

            @JsonProperty
            private Link hosts;

            public String getSelf() {
                return self.getHref();
            }

            public String getHosts() {
                return hosts.getHref();
            }

        }
    }

    // Tag with a name, a primaryKey and description, plus links to itself and its category.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class Tag {

        @JsonProperty
        private Links links;

        @JsonProperty
        private String name;

        @JsonProperty
        private String primaryKey;

        @JsonProperty
        private String description;

        public Links getLinks() {
            return links;
        }

        public String getName() {
            return name;
        }

        public String getPrimaryKey() {
            return primaryKey;
        }

        public String getDescription() {
            return description;
        }

        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Links {

            @JsonProperty
            private Link self;

            // The JSON key is the lowercase field name, tagcategory; getTagCategory only changes
            // the Java-side spelling.
            @JsonProperty
            private Link tagcategory;

            public String getSelf() {
                return self.getHref();
            }

            public String getTagCategory() {
                return tagcategory.getHref();
            }

        }
    }

    // Wrapper for the tags array; the getter returns null when the key is absent.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class Tags {

        @JsonProperty
        private List<Tag> tags;

        public List<Tag> getTags() {
            return tags;
        }
    }

    // Tag category with cardinality kept as a raw string and associableTypes as a list; both are
    // null when missing.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class TagCategory {

        @JsonProperty
        private Links links;

        @JsonProperty
        private String name;

        @JsonProperty
        private String primaryKey;

        @JsonProperty
        private String description;

        @JsonProperty
        private String cardinality;

        @JsonProperty
        private List<String> associableTypes;

        public Links getLinks() {
            return links;
        }

        public String getName() {
            return name;
        }

        public String getPrimaryKey() {
            return primaryKey;
        }

        public String getDescription() {
            return description;
        }

        public String getCardinality() {
            return cardinality;
        }

        public List<String> getAssociableTypes() {
            return associableTypes;
        }

        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Links {

            @JsonProperty
            private Link self;

            public String getSelf() {
                return self.getHref();
            }

        }
    }

    // The JSON key is tagcategories (all lowercase); the getter adds the capital C only on the
    // Java side.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class TagCategories {

        @JsonProperty
        private List<TagCategory> tagcategories;

        public List<TagCategory> getTagCategories() {
            return tagcategories;
        }
    }

    // Host record; its Links require both self and vsphere for the getters.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class Host {

        @JsonProperty
        private Links links;

        @JsonProperty
        private String name;

        @JsonProperty
        private String configProductVersion;

        public Links getLinks() {
            return links;
        }

        public String getName() {
            return name;
        }

        public String getConfigProductVersion() {
            return configProductVersion;
        }

        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Links {

            @JsonProperty
            private Link self;

            @JsonProperty
            private Link vsphere;

            public String getSelf() {
                return self.getHref();
            }

            public String getVSphere() {
                return vsphere.getHref();
            }

        }
    }

    // Wrapper for a hosts array of Host; null when the key is absent.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class Hosts {

        @JsonProperty
        private List<Host> hosts;

        public List<Host> getHosts() {
            return hosts;
        }
    }

    // Same element type as Hosts but read from a versions key, while the getter is still named
    // getHosts.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class HostVersions {

        @JsonProperty
        private List<Host> versions;

        public List<Host> getHosts() {
            return versions;
        }
    }

    // Hypervisor-side host record with id, hypervisorType and an ipAddresses list that is null
    // when absent.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class HypervisorHost {

        @JsonProperty
        private Links links;

        @JsonProperty
        private String name;

        @JsonProperty
        private String id;

        @JsonProperty
        private String configProductVersion;

        @JsonProperty
        private String hypervisorType;

        @JsonProperty
        private List<String> ipAddresses;

        public Links getLinks() {
            return links;
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        public String getHypervisorType() {
            return hypervisorType;
        }

        public List<String> getIpAddresses() {
            return ipAddresses;
        }

        // Both getters dereference unchecked, so self and hypervisor links must be present.
        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Links {

            @JsonProperty
            private Link self;

            @JsonProperty
            private Link hypervisor;

            public String getSelf() {
                return self.getHref();
            }

            public String getHypervisor() {
                return hypervisor.getHref();
            }

        }
    }

    // Reads the same hosts key as Hosts but builds HypervisorHost elements; the two wrappers
    // differ only in element type.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class HypervisorHosts {

        @JsonProperty
        private List<HypervisorHost> hosts;

        public List<HypervisorHost> getHosts() {
            return hosts;
        }
    }

    // Cluster with a name and links. Its Links getters for self, vsphere and hosts all dereference
    // without checks.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class Cluster {

        @JsonProperty
        private Links links;

        @JsonProperty
        private String name;

        public Links getLinks() {
            return links;
        }

        public String getName() {
            return name;
        }

        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Links {

            @JsonProperty
            private Link self;

            @JsonProperty
            private Link vsphere;

            @JsonProperty
            private Link hosts;

            public String getSelf() {
                return self.getHref();
            }

            public String getVSphere() {
                return vsphere.getHref();
            }

            public String getHosts() {
                return hosts.getHref();
            }

        }
    }

    // Hypervisor cluster: the same shape as Cluster plus an id.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class HypervisorCluster {

        @JsonProperty
        private Links links;

        @JsonProperty
        private String name;

        @JsonProperty
        private String id;

        public Links getLinks() {
            return links;
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Links {

            @JsonProperty
            private Link self;

            @JsonProperty
            private Link vsphere;

            @JsonProperty
            private Link hosts;

            public String getSelf() {
                return self.getHref();
            }

            public String getVSphere() {
                return vsphere.getHref();
            }

            public String getHosts() {
                return hosts.getHref();
            }

        }
    }

    // Datastore with links and properties. Membership in a datastore cluster is derived from
    // properties.drsType instead of being stored.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class Datastore {

        @JsonProperty
        private Links links;

        @JsonProperty
        private Properties properties;

        public Links getLinks() {
            return links;
        }

        public Properties getProperties() {
            return properties;
        }

        // The constant is the receiver, so a null drsType gives false instead of throwing.
        // Example: "drs_child" gives true (case-insensitive), "NONE" gives false. A null
        // properties object still throws NullPointerException.
        public boolean isInDatastoreCluster() {
            return Properties.DRSTYPE_CHILD.equalsIgnoreCase(properties.getDrsType());
        }

        // Five getters are required (self, recoverypoint, vsphere, hosts, vms) and throw
        // NullPointerException when missing. The seven volume, copy and destination links are
        // optional and return null.
        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Links {

            @JsonProperty
            private Link self;

            @JsonProperty
            private Link recoverypoint;

            @JsonProperty
            private Link vsphere;

            @JsonProperty
            private Link hosts;

            @JsonProperty
            private Link vms;

            @JsonProperty
            private Link netappvolume;

            @JsonProperty
            private Link ibmvolume;

            @JsonProperty
            private Link cloudvolume;

            @JsonProperty
            private Link storagevolume;

            @JsonProperty
            private Link copies;

            @JsonProperty
            private Link destDatastore;

            @JsonProperty
            private Link clusterdatastore;

            public String getSelf() {
                return self.getHref();
            }

            public String getRecoveryPoint() {
                return recoverypoint.getHref();
            }

            // Named getVCenter but reads the vsphere link; callers must keep that pairing in mind
            // when mapping JSON keys.
            public String getVCenter() {
                return vsphere.getHref();
            }

            public String getHosts() {
                return hosts.getHref();
            }

            public String getVMs() {
                return vms.getHref();
            }

            public String getNetAppVolumes() {
                // Each volume-kind link is optional; a caller can try them in turn and treat null
                // as "no volume of that kind".
                return (netappvolume != null) ? netappvolume.getHref() : null;
            }

            public String getIbmVolumes() {
                return (ibmvolume != null) ? ibmvolume.getHref() : null;
            }

            public String getCloudVolumes() {
                return (cloudvolume != null) ? cloudvolume.getHref() : null;
            }

            public String getStorageVolumes() {
                return (storagevolume != null) ? storagevolume.getHref() : null;
            }

            public String getCopies() {
                return (copies != null) ? copies.getHref() : null;
            }

            public String getDestinationDatastore() {
                return (destDatastore != null) ? destDatastore.getHref() : null;
            }

            public String getClusterDatastore() {
                return (clusterdatastore != null) ? clusterdatastore.getHref() : null;
            }
        }

        // Datastore properties from the hypervisor. isInDatastoreCluster compares only against
        // DRSTYPE_CHILD; any other drsType value counts as not in a cluster.
        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Properties {

            final public static String DRSTYPE_NONE = "NONE";
            final public static String DRSTYPE_CHILD = "DRS_CHILD";

            @JsonProperty
            private String name;

            @JsonProperty
            private String host;

            @JsonProperty
            private String esxServer;

            @JsonProperty
            private String drsType;

            @JsonProperty
            private Summary summary;


            // One entry per host that mounts the datastore, each with the host name and mount
            // path; null when absent.
            @JsonProperty
            private List<HostInfo> hostInfo;

            // Per-host mount record: the host name plus a nested mount path, both null when
            // missing.
            @JsonIgnoreProperties (ignoreUnknown = true)
            public static class HostInfo {

                @JsonProperty
                private String name;

                @JsonProperty
                private MountInfo mountInfo;

                public String getName() {
                     return name;
                }

                public MountInfo getMountInfo() {
                     return mountInfo;
                }

                @JsonIgnoreProperties (ignoreUnknown = true)
                public static class MountInfo {

                     @JsonProperty
                     private String path;

                     public String getPath() {
                         return path;
                     }
                 }
            }

            @JsonProperty
            private Info Info;

            public String getName() {
                return name;
            }

            public String getHost() {
                 return host;
            }

            public String getEsxServer() {
                return esxServer;
            }

            public String getDrsType() {
                return drsType;
            }

            public Summary getSummary() {
                return summary;
            }

            public List<HostInfo> getHostInfo() {
                return hostInfo;
            }

            public Info getInfo() {
                return Info;
            }

            // Classifies the datastore type string. isVmfs needs an exact, case-sensitive match,
            // while isNfs accepts any case and any suffix after the prefix.
            @JsonIgnoreProperties (ignoreUnknown = true)
            public static class Summary {

                final public static String VMFS = "VMFS";
                final public static String NFS = "NFS";

                @JsonProperty
                private String type;

                public String getType() {
                    return type;
                }

                public boolean isVmfs() {
                    // Case-sensitive: "vmfs" gives false here, although isNfs would accept "nfs".
                    return VMFS.equals(type);
                }

                public boolean isNfs() {
                    // Example: "nfs41" becomes "NFS41", which starts with NFS, so the result is
                    // true; null gives false. toUpperCase uses the default locale.
                    if (type != null)
                        return type.toUpperCase().startsWith("NFS");
                    return false;
                }

                public boolean isUnknown() {
                    // Only a null type counts as unknown. A type such as "OTHER" makes isVmfs,
                    // isNfs and isUnknown all false.
                    return type == null;
                }
            }

            // Type-specific details: a url, NAS remote host and path, or a VMFS major version.
            // Each part is null when the JSON omits it.
            @JsonIgnoreProperties (ignoreUnknown = true)
            public static class Info {

                @JsonProperty
                private String url;

                @JsonProperty
                private Nas nas;

                @JsonProperty
                private Vmfs vmfs;

                public String getUrl() {
                    return url;
                }

                public Nas getNas() {
                    return nas;
                }

                public Vmfs getVmfs() {
                    return vmfs;
                }

                @JsonIgnoreProperties (ignoreUnknown = true)
                public static class Nas {

                    @JsonProperty
                    private String remoteHost;

                    @JsonProperty
                    private String remotePath;

                    @JsonProperty
                    private String userName;

                    public String getRemoteHost() {
                        return remoteHost;
                    }

                    public String getRemotePath() {
                        return remotePath;
                    }

                    public String getUserName() {
                        return userName;
                    }

                }

                @JsonIgnoreProperties (ignoreUnknown = true)
                public static class Vmfs {

                    // Primitive int, so a missing majorVersion reads as 0.
                    @JsonProperty
                    private int majorVersion;

                    public int getMajorVersion() {
                        return majorVersion;
                    }
                }
            }

        }
    }

    // Wrapper for a datastores array; null when the key is absent.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class DatastoreVersions {

        @JsonProperty
        private List<Datastore> datastores;

        public List<Datastore> getDatastores() {
            return datastores;
        }
    }

    // Hypervisor-side volume with flat identity fields, mount data, block or file backing and
    // protection info. Its isInDatastoreCluster takes no input from the JSON.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class HypervisorVolume {

        @JsonProperty
        private Links links;

        @JsonProperty
        private String name;

        @JsonProperty
        private String uniqueId;

        @JsonProperty
        private String mountId;

        @JsonProperty
        private String id;

        // Declared as Collection, so Jackson picks a concrete list type when it deserializes;
        // callers should not rely on set semantics.
        @JsonProperty
        private Collection<String> mountedHostKeys;

        @JsonProperty
        private Collection<String> mountPoints;

        @JsonProperty
        private BlockBackingInfo blockBackingInfo;

        @JsonProperty
        private FileBackingInfo fileBackingInfo;

        @JsonProperty
        private ProtectionInfo protectionInfo;

        public Links getLinks() {
            return links;
        }

        public String getName() {
            return name;
        }

        public String getUniqueId() {
            return uniqueId;
        }

        public String getMountId() {
            return mountId;
        }

        public String getId() {
            return id;
        }

        public Collection<String> getMountedHostKeys() {
            return mountedHostKeys;
        }

        public Collection<String> getMountPoints() {
            return mountPoints;
        }

        public BlockBackingInfo getBlockBackingInfo() {
            return blockBackingInfo;
        }

        public FileBackingInfo getFileBackingInfo() {
            return fileBackingInfo;
        }

        public boolean isInDatastoreCluster() {
            // Returns false for every hypervisor volume, whatever its JSON holds; Datastore's
            // version instead inspects drsType.
            return false;
        }

        public ProtectionInfo getProtectionInfo() {
            return protectionInfo;
        }

        // self, recoverypoint, hypervisor, hosts and vms are required and throw
        // NullPointerException when missing. storagevolume, copies, destvolume and
        // clusterdatastore return null when missing.
        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Links {

            @JsonProperty
            private Link self;

            @JsonProperty
            private Link recoverypoint;

            @JsonProperty
            private Link hypervisor;

            @JsonProperty
            private Link hosts;

            @JsonProperty
            private Link vms;

            @JsonProperty
            private Link storagevolume;

            @JsonProperty
            private Link copies;

            @JsonProperty
            private Link destvolume;

            @JsonProperty
            private Link clusterdatastore;

            public String getSelf() {
                return self.getHref();
            }

            public String getRecoveryPoint() {
                return recoverypoint.getHref();
            }

            public String getHypervisor() {
                return hypervisor.getHref();
            }

            public String getHosts() {
                return hosts.getHref();
            }

            public String getVMs() {
                return vms.getHref();
            }

            public String getStorageVolumes() {
                return (storagevolume != null) ? storagevolume.getHref() : null;
            }

            public String getCopies() {
                return (copies != null) ? copies.getHref() : null;
            }

            public String getDestinationVolume() {
                return (destvolume != null) ? destvolume.getHref() : null;
            }

            public String getClusterDatastore() {
                return (clusterdatastore != null) ? clusterdatastore.getHref() : null;
            }
        }

        // Block backing carries only a version string, null when absent.
        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class BlockBackingInfo {

            @JsonProperty
            private String version;

            public String getVersion() {
                return version;
            }
        }

        // File backing: path, host and type strings, each null when missing.
        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class FileBackingInfo {

            @JsonProperty
            private String path;

            @JsonProperty
            private String host;

            @JsonProperty
            private String type;

            public String getPath() {
                return path;
            }

            public String getHost() {
                return host;
            }

            public String getType() {
                return type;
            }
        }

        // Mirrors Datastore.Properties without the name field, including identical DRS constants.
        // A change to one copy's Summary logic has to be made in the other.
        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Properties {

            final public static String DRSTYPE_NONE = "NONE";
            final public static String DRSTYPE_CHILD = "DRS_CHILD";

            @JsonProperty
            private String host;

            @JsonProperty
            private String esxServer;

            @JsonProperty
            private String drsType;

            @JsonProperty
            private Summary summary;


            // Per-host mount list with the same shape as Datastore.Properties.hostInfo.
            @JsonProperty
            private List<HostInfo> hostInfo;

            @JsonIgnoreProperties (ignoreUnknown = true)
            public static class HostInfo {

                @JsonProperty
                private String name;

                @JsonProperty
                private MountInfo mountInfo;

                public String getName() {
                     return name;
                }

                public MountInfo getMountInfo() {
                     return mountInfo;
                }

                @JsonIgnoreProperties (ignoreUnknown = true)
                public static class MountInfo {

                     @JsonProperty
                     private String path;

                     public String getPath() {
                          return path;
                     }
                }
            }

            @JsonProperty
            private Info Info;

            public String getHost() {
                return host;
            }

            public String getEsxServer() {
                return esxServer;
            }

            public String getDrsType() {
                return drsType;
            }

            public Summary getSummary() {
                return summary;
            }

            public List<HostInfo> getHostInfo() {
                return hostInfo;
            }

            public Info getInfo() {
                return Info;
            }

            // Same checks as Datastore's Summary: isVmfs is exact and case-sensitive, isNfs is a
            // case-insensitive prefix test, isUnknown is true only on null.
            @JsonIgnoreProperties (ignoreUnknown = true)
            public static class Summary {

                final public static String VMFS = "VMFS";
                final public static String NFS = "NFS";

                @JsonProperty
                private String type;

                public String getType() {
                    return type;
                }

                public boolean isVmfs() {
                    return VMFS.equals(type);
                }

                public boolean isNfs() {
                    // Example: "NFS" or "nfs41" gives true; "VMFS" gives false; null gives false
                    // without touching toUpperCase.
                    if (type != null)
                        return type.toUpperCase().startsWith("NFS");
                    return false;
                }

                public boolean isUnknown() {
                    return type == null;
                }
            }

            @JsonIgnoreProperties (ignoreUnknown = true)
            public static class Info {

                @JsonProperty
                private String url;

                @JsonProperty
                private Nas nas;

                @JsonProperty
                private Vmfs vmfs;

                public String getUrl() {
                    return url;
                }

                public Nas getNas() {
                    return nas;
                }

                public Vmfs getVmfs() {
                    return vmfs;
                }

                @JsonIgnoreProperties (ignoreUnknown = true)
                public static class Nas {

                    @JsonProperty
                    private String remoteHost;

                    @JsonProperty
                    private String remotePath;

                    @JsonProperty
                    private String userName;

                    public String getRemoteHost() {
                        return remoteHost;
                    }

                    public String getRemotePath() {
                        return remotePath;
                    }

                    public String getUserName() {
                        return userName;
                    }

                }

                @JsonIgnoreProperties (ignoreUnknown = true)
                public static class Vmfs {

                    // Missing majorVersion deserializes to 0.
                    @JsonProperty
                    private int majorVersion;

                    public int getMajorVersion() {
                        return majorVersion;
                    }
                }
            }

        }
    }

    // Reads the volumes key; the getter calls the list getHypervisorVolumes.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class HypervisorVolumeVersions {

        @JsonProperty
        private List<HypervisorVolume> volumes;

        public List<HypervisorVolume> getHypervisorVolumes() {
            return volumes;
        }
    }

    /**
     * VMware Datastore Cluster
     */
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class DatastoreCluster {

         // Holds only a self link, required by getSelf.
         @JsonProperty
         private Links links;

         @JsonProperty
         private String name;

         public Links getLinks() {
             return links;
         }

         public String getName() {
             return name;
         }

         @JsonIgnoreProperties (ignoreUnknown = true)
         public static class Links {

             @JsonProperty
             private Link self;

             public String getSelf() {
                 return self.getHref();
             }

         }
    }

    // Reads the shared children key; fixing T here makes Jackson build DatastoreCluster elements.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class DatastoreClusters extends Children<DatastoreCluster> {

    }

    // VM record. The config field resolves to VM.Config (name plus guest network list), while
    // properties.config resolves to Properties.Config (uuids, guest and template flag); the shared
    // simple name points to different types by scope.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class VM {

        @JsonProperty
        private Links links;

        @JsonProperty
        private String vsphereId;

        @JsonProperty
        private Properties properties;

        @JsonProperty
        private ProtectionInfo protectionInfo;

        // Has no getter in VM; its content is the guest network configuration declared just below.
        @JsonProperty
        private Config config;

        public Links getLinks() {
            return links;
        }

        public String getVSphereId() {
            return vsphereId;
        }

        public Properties getProperties() {
            return properties;
        }

        public ProtectionInfo getProtectionInfo() {
            return protectionInfo;
        }

        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Config {

            @JsonProperty
            private String name;

            @JsonProperty
            private List<GuestNetworkInfo> guestNetworkInfo;

            // Guest network entry. Field initializers supply defaults that stay in place when the
            // JSON omits a key, because Jackson calls the no-arg constructor and then sets only
            // the keys it sees.
            @JsonIgnoreProperties (ignoreUnknown = true)
            public static class GuestNetworkInfo {
                // Absent key leaves ""; an explicit JSON null overwrites it with null, so callers
                // cannot assume non-null.
                @JsonProperty
                private String network = "";

                @JsonProperty
                private String bootProto;

                @JsonProperty
                private String macAddress = "";

                @JsonProperty
                private String subnetMask;

                // Defaults to true; only an explicit false in the JSON or a setter call clears it.
                @JsonProperty
                private boolean connected = true;

                @JsonProperty
                private String[] ipAddresses;

                @JsonProperty
                private String[] gateways;

                @JsonProperty
                private String[] dnsServers;

                // Package-private no-arg constructor: code outside this package cannot create an
                // entry directly. Jackson with default settings overrides the access check to
                // build instances.
                GuestNetworkInfo() {

                }

                public String getNetwork() {
                    return network;
                }

                public String getMacAddress() {
                    return macAddress;
                }

                public void setNetwork(String network) {
                    this.network = network;
                }

                public void setMacAddress(String macAddress) {
                    this.macAddress = macAddress;
                }

                public boolean isConnected() {
                    return connected;
                }

                public void setConnected(boolean connected) {
                    this.connected = connected;
                }

                public String getSubnetMask() {
                    return subnetMask;
                }

                public void setSubnetMask(String subnetMask) {
                    this.subnetMask = subnetMask;
                }

                public String[] getIpAddresses() {
                    return ipAddresses;
                }

                public void setIpAddresses(String[] ipAddresses) {
                    this.ipAddresses = ipAddresses;
                }

                public String[] getGateways() {
                    return gateways;
                }

                public void setGateways(String[] gateways) {
                    this.gateways = gateways;
                }

                public String[] getDnsServers() {
                    return dnsServers;
                }

                public void setDnsServers(String[] dnsServers) {
                    this.dnsServers = dnsServers;
                }

                public String getBootProto() {
                    return bootProto;
                }

                public void setBootProto(String bootProto) {
                    this.bootProto = bootProto;
                }

            }

            public List<GuestNetworkInfo> getGuestNetworkInfo() {
                return guestNetworkInfo;
            }

            public void setGuestNetworkInfo(List<GuestNetworkInfo> guestNetworkInfo) {
                this.guestNetworkInfo = guestNetworkInfo;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

        }

        // Each of the ten getters dereferences its link without a check and throws
        // NullPointerException when that link is missing from the JSON.
        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Links {

            @JsonProperty
            private Link self;

            @JsonProperty
            private Link recoverypoint;

            @JsonProperty
            private Link vsphere;

            @JsonProperty
            private Link host;

            @JsonProperty
            private Link datastores;

            @JsonProperty
            private Link vdisks;

            @JsonProperty
            private Link snapshots;

            @JsonProperty
            private Link vnics;

            @JsonProperty
            private Link copies;

            @JsonProperty
            private Link credentials;

            public String getSelf() {
                return self.getHref();
            }

            public String getRecoveryPoint() {
                return recoverypoint.getHref();
            }

            // Named getVCenter but backed by the vsphere link key.
            public String getVCenter() {
                return vsphere.getHref();
            }

            public String getHost() {
                return host.getHref();
            }

            public String getDatastores() {
                return datastores.getHref();
            }

            public String getVDisks() {
                return vdisks.getHref();
            }

            public String getSnapshots() {
                return snapshots.getHref();
            }

            public String getVNics() {
                return vnics.getHref();
            }

            public String getCopies() {
                return copies.getHref();
            }

            public String getCredentials() {
                return credentials.getHref();
            }

        }

        // VM properties from the hypervisor inventory: name, placement, path, managed-object
        // reference and a nested config.
        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Properties {

            @JsonProperty
            private String name;

            @JsonProperty
            private String resourcePool;

            @JsonProperty
            private String host;

            @JsonProperty
            private String path;

            @JsonProperty
            private String pathType;

            @JsonProperty
            private String configVersion;

            @JsonProperty
            private String mor;

            @JsonProperty
            private String fcmId;

            // This is Properties.Config, not VM.Config: it carries uuid, instanceUuid, path and
            // template data.
            @JsonProperty
            private Config config;

            public String getName() {
                return name;
            }

            public String getResourcePool() {
                return resourcePool;
            }

            public String getHost() {
                return host;
            }

            public String getPath() {
                return path;
            }

            public String getPathType() {
                return pathType;
            }

            public String getConfigVersion() {
                return configVersion;
            }

            public String getMor() {
                return mor;
            }

            public String getFcmId() {
                return fcmId;
            }

            public Config getConfig() {
                return config;
            }

            // Guest IP stack info. ipRouteConfig has no @JsonProperty, but its public getter and
            // setter let Jackson bind it anyway. The chain runs down to a list of routes, each
            // with a gateway.
            @JsonIgnoreProperties (ignoreUnknown = true)
            public static class GuestStackInfo {
                IpRouteConfig ipRouteConfig;

                @JsonIgnoreProperties (ignoreUnknown = true)
                public static class IpRouteConfig {
                    // Package-private and unannotated; Jackson binds it through setIpRoute and
                    // getIpRoute. It is null when absent.
                    List<IpRoute> ipRoute;

                    @JsonIgnoreProperties (ignoreUnknown = true)
                    public static class IpRoute {
                        @JsonProperty
                        private String network;
                        // Boxed, so a route without a prefix length reads as null rather than 0.
                        @JsonProperty
                        private Integer prefixLength;
                        @JsonProperty
                        private Gateway gateway;

                        public String getNetwork() {
                            return network;
                        }
                        public void setNetwork(String network) {
                            this.network = network;
                        }
                        public Integer getPrefixLength() {
                            return prefixLength;
                        }
                        public void setPrefixLength(Integer prefixLength) {
                            this.prefixLength = prefixLength;
                        }
                        public Gateway getGateway() {
                            return gateway;
                        }
                        public void setGateway(Gateway gateway) {
                            this.gateway = gateway;
                        }

                        // Route gateway: an address and a device name, both settable.
                        @JsonIgnoreProperties (ignoreUnknown = true)
                        public static class Gateway {
                            @JsonProperty
                            private String ipAddress;
                            @JsonProperty
                            private String device;
                            public String getIpAddress() {
                                return ipAddress;
                            }
                            public void setIpAddress(String ipAddress) {
                                this.ipAddress = ipAddress;
                            }
                            public String getDevice() {
                                return device;
                            }
                            public void setDevice(String device) {
                                this.device = device;
                            }
                        }
                    }

                    public List<IpRoute> getIpRoute() {
                        return ipRoute;
                    }
                    public void setIpRoute(List<IpRoute> ipRoute) {
                        this.ipRoute = ipRoute;
                    }
                }

                public IpRouteConfig getIpRouteConfig() {
                    return ipRouteConfig;
                }
                public void setIpRouteConfig(IpRouteConfig ipRouteConfig) {
                    this.ipRouteConfig = ipRouteConfig;
                }
            }

            // Identity and guest details of the VM; the template flag is stored boxed so that
            // absence can be detected.
            @JsonIgnoreProperties (ignoreUnknown = true)
            public static class Config {
                @JsonProperty
                private String uuid;

                @JsonProperty
                private String instanceUuid;

                @JsonProperty
                private String vmPathName;

                @JsonProperty
                private String guestFullName;

                @JsonProperty
                private String guestId;

                @JsonProperty
                private Boolean template;

                public String getGuestFullName() {
                    return guestFullName;
                }

                public String getGuestId() {
                    return guestId;
                }

                public String getUuid() {
                    return uuid;
                }

                public String getInstanceUuid() {
                    return instanceUuid;
                }

                public String getVmPathName() {
                    return vmPathName;
                }

                public boolean isTemplate() {
                    // Null-safe unboxing: a missing template key gives false, so this never throws
                    // on absent data.
                    return (template != null) ? template : false;
                }
            }

            // List of guest stack entries, null when absent; it has a setter, so callers may also
            // replace it.
            @JsonProperty
            private List<GuestStackInfo> guestStackInfos;

            public List<GuestStackInfo> getGuestStackInfos() {
                return guestStackInfos;
            }
            public void setGuestStackInfos(List<GuestStackInfo> guestStackInfos) {
                this.guestStackInfos = guestStackInfos;
            }
        }
    }


    // Wrapper for a vms array of VM; the getter returns null when the key is absent.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class VMVersions {

        @JsonProperty
        private List<VM> vms;

        public List<VM> getVMs() {
            return vms;
        }
    }

    // Name and key pair used for a VM's resource pool and datacenter, and the base of the vm-group
    // and volume summaries.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class HypervisorObjectSummary {
        @JsonProperty
        private String name;

        @JsonProperty
        private String key;

        public String getName() {
            return name;
        }

        public String getKey() {
            return key;
        }

    }

    // Adds childConfigKey; HypervisorVm and HypervisorVmGroup expose it through null-safe
    // getVmGroupChildConfigKey methods.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class HypervisorVmGroupSummary extends HypervisorObjectSummary {
        @JsonProperty
        private String childConfigKey;

        public String getChildConfigKey() {
            return childConfigKey;
        }

    }

    // configVolume is primitive, so a summary without that key reports false.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class HypervisorVolumeSummary extends HypervisorObjectSummary {
        @JsonProperty
        private boolean configVolume;

        public boolean isConfigVolume() {
            return configVolume;
        }
    }

    // Hypervisor-side VM with identity, folder placement, config, volumes and encryption-related
    // ids, plus free-form customAttributes and vmMetadata. Several getters wrap nested objects
    // null-safely, while most of its Links getters do not.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class HypervisorVm {
        @JsonProperty
        private Links links;

        @JsonProperty
        private ProtectionInfo protectionInfo;

        @JsonProperty
        private String id;

        @JsonProperty
        private String name;

        @JsonProperty
        private String uniqueId;

        @JsonProperty
        private String hypervisorFolderKey;

        @JsonProperty
        private String hypervisorFolderPath;

        @JsonProperty
        private String configFilePath;

        // Primitive boolean: absence yields false, which matches VM's isTemplate, where a null
        // Boolean also becomes false.
        @JsonProperty
        private boolean template;

        @JsonProperty
        private String hypervisorKey;

        // Returned whole by getResourcePool; for the datacenter only the name is exposed.
        @JsonProperty
        private HypervisorObjectSummary resourcePool;

        @JsonProperty
        private Config config;

        @JsonProperty
        private HypervisorVmGroupSummary vmGroup;

        @JsonProperty
        private String hypervisorHostKey;

        @JsonProperty
        private List<HypervisorVolumeSummary> volumes;

        @JsonProperty
        private HypervisorObjectSummary datacenter;

        @JsonProperty
        private String fileDirPath;

        @JsonProperty
        private String profileId;

        @JsonProperty
        private String keyId;

        @JsonProperty
        private String keyProviderId;

        @JsonProperty
        private String vmVersion;

        // String-to-string map; null when absent rather than empty.
        @JsonProperty
        private Map<String,String> customAttributes;

        @JsonProperty
        private List<Attachment> attachments;

        // Typed as Object, so Jackson fills it with a Map, List, String, Number or Boolean to
        // match the JSON shape; callers must check the type before casting.
        @JsonProperty
        private Object vmMetadata;

        @JsonProperty
         private Long sessionId;

        public Links getLinks() {
            return links;
        }

        public ProtectionInfo getProtectionInfo() {
            return protectionInfo;
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        public String getUniqueId() {
            return uniqueId;
        }

        public String getHypervisorFolderKey() {
            return hypervisorFolderKey;
        }

        public String getHypervisorFolderPath() {
            return hypervisorFolderPath;
        }

        public String getConfigPath() {
            // The getter name drops "File": it returns the configFilePath JSON value.
            return configFilePath;
        }

        public boolean isTemplate() {
            return template;
        }

        public String getHypervisorKey() {
            return hypervisorKey;
        }

        public String getDatacenterName() {
            // Null when the datacenter summary is absent; otherwise the summary's name, which may
            // itself be null.
            return datacenter != null ? datacenter.getName() : null;
        }

        public String getFileDirPath() {
            return fileDirPath;
        }

        // Hypervisor VM config. Compared with VM.Config it adds osName, and its network entries
        // carry a deviceConfigId.
        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Config {

            @JsonProperty
            private String name;

            @JsonProperty
            private String osName;

            @JsonProperty
            private List<GuestNetworkInfo> guestNetworkInfo;

            // Same defaults as VM's guest network entry: network and macAddress start as "",
            // connected as true. An explicit JSON null still overwrites the strings.
            @JsonIgnoreProperties (ignoreUnknown = true)
            public static class GuestNetworkInfo {
                @JsonProperty
                private String network = "";

                @JsonProperty
                private String bootProto;

                @JsonProperty
                private String macAddress = "";

                @JsonProperty
                private String subnetMask;

                @JsonProperty
                private boolean connected = true;

                @JsonProperty
                private String[] ipAddresses;

                @JsonProperty
                private String[] gateways;

                @JsonProperty
                private String[] dnsServers;

                @JsonProperty
                private String deviceConfigId;

                public String getDeviceConfigId() {
                    return deviceConfigId;
                }

                public void setDeviceConfigId(String deviceConfigId) {
                    this.deviceConfigId = deviceConfigId;
                }

                // Package-private constructor; Jackson with default settings still uses it to
                // build entries.
                GuestNetworkInfo() {

                }

                public String getNetwork() {
                    return network;
                }

                public String getMacAddress() {
                    return macAddress;
                }

                public void setNetwork(String network) {
                    this.network = network;
                }

                public void setMacAddress(String macAddress) {
                    this.macAddress = macAddress;
                }

                public boolean isConnected() {
                    return connected;
                }

                public void setConnected(boolean connected) {
                    this.connected = connected;
                }

                public String getSubnetMask() {
                    return subnetMask;
                }

                public void setSubnetMask(String subnetMask) {
                    this.subnetMask = subnetMask;
                }

                public String[] getIpAddresses() {
                    return ipAddresses;
                }

                public void setIpAddresses(String[] ipAddresses) {
                    this.ipAddresses = ipAddresses;
                }

                public String[] getGateways() {
                    return gateways;
                }

                public void setGateways(String[] gateways) {
                    this.gateways = gateways;
                }

                public String[] getDnsServers() {
                    return dnsServers;
                }

                public void setDnsServers(String[] dnsServers) {
                    this.dnsServers = dnsServers;
                }

                public String getBootProto() {
                    return bootProto;
                }

                public void setBootProto(String bootProto) {
                    this.bootProto = bootProto;
                }

            }

            public List<GuestNetworkInfo> getGuestNetworkInfo() {
                return guestNetworkInfo;
            }

            public void setGuestNetworkInfo(List<GuestNetworkInfo> guestNetworkInfo) {
                this.guestNetworkInfo = guestNetworkInfo;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getOsName() {
                return osName;
            }

            public void setOsName(String osName) {
                this.osName = osName;
            }

        }

        public HypervisorObjectSummary getResourcePool() {
            return resourcePool;
        }

        public String getVmGroupChildConfigKey() {
            // Null when vmGroup is absent, so VMs outside any group give null instead of throwing.
            return vmGroup != null ? vmGroup.getChildConfigKey() : null;
        }


        // Only tags and destvolume are read null-safely. The other eleven getters dereference
        // their link and throw NullPointerException when it is missing.
        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Links {

            @JsonProperty
            private Link self;

            @JsonProperty
            private Link recoverypoint;

            @JsonProperty
            private Link options;

            @JsonProperty
            private Link hypervisor;

            @JsonProperty
            private Link host;

            @JsonProperty
            private Link volumes;

            @JsonProperty
            private Link vdisks;

            @JsonProperty
            private Link snapshots;

            @JsonProperty
            private Link vnics;

            @JsonProperty
            private Link copies;

            @JsonProperty
            private Link credentials;

            @JsonProperty
            private Link tags;

            @JsonProperty
            private Link destvolume;

            public String getSelf() {
                return self.getHref();
            }

            public String getRecoveryPoint() {
                return recoverypoint.getHref();
            }

            public String getHypervisor() {
                return hypervisor.getHref();
            }

            public String getHost() {
                return host.getHref();
            }

            public String getVolumes() {
                return volumes.getHref();
            }

            public String getVDisks() {
                return vdisks.getHref();
            }

            public String getSnapshots() {
                return snapshots.getHref();
            }

            public String getVNics() {
                return vnics.getHref();
            }

            public String getCopies() {
                return copies.getHref();
            }

            public String getCredentials() {
                return credentials.getHref();
            }

            public String getOptions() {
                return options.getHref();
            }

            public String getTags() {
                return (tags != null) ? tags.getHref() : null;
            }

            public String getDestVolume() {
                return (destvolume != null) ? destvolume.getHref() : null;
            }
        }

        public Config getConfig() {
            return config;
        }

        public String getHypervisorHostKey() {
            return hypervisorHostKey;
        }

        public List<HypervisorVolumeSummary> getVolumes() {
            return volumes;
        }

        public String getProfileId() {
            return profileId;
        }

        public String getKeyId() {
            return keyId;
        }

        public String getKeyProviderId() {
            return keyProviderId;
        }

        public String getVmVersion() {
            return vmVersion;
        }

        public Map<String, String> getCustomAttributes() {
            return customAttributes;
        }

        public List<Attachment> getAttachments() {
            return attachments;
        }

        public Object getVmMetadata() {
            return vmMetadata;
        }

        public Long getSessionId() {
            return sessionId;
        }
    }

    // Wrapper for a vms array of HypervisorVm, null when absent.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class HypervisorVmVersions {

        @JsonProperty
        private List<HypervisorVm> vms;

        public List<HypervisorVm> getVMs() {
            return vms;
        }
    }

    // Virtual disk record with links, properties and a shared ProtectionInfo.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class VDisk {

        @JsonProperty
        private Links links;

        @JsonProperty
        private Properties properties;

        @JsonProperty
        private ProtectionInfo protectionInfo;

        public Links getLinks() {
            return links;
        }

        public Properties getProperties() {
            return properties;
        }

        public ProtectionInfo getProtectionInfo() {
            return protectionInfo;
        }

        // All six getters dereference without checks; each link must be present before its getter
        // is called.
        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Links {

            @JsonProperty
            private Link self;

            @JsonProperty
            private Link recoverypoint;

            @JsonProperty
            private Link vsphere;

            @JsonProperty
            private Link datastore;

            @JsonProperty
            private Link vms;

            @JsonProperty
            private Link copies;

            public String getSelf() {
                return self.getHref();
            }

            public String getRecoveryPoint() {
                return recoverypoint.getHref();
            }

            public String getVCenter() {
                return vsphere.getHref();
            }

            public String getDatastore() {
                return datastore.getHref();
            }

            public String getVMs() {
                return vms.getHref();
            }

            public String getCopies() {
                return copies.getHref();
            }

        }

        // Disk properties: name, host, an id string and the device info holding its backing chain.
        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Properties {

            @JsonProperty
            private String name;

            @JsonProperty
            private String host;

            @JsonProperty
            private String fcmId;

            @JsonProperty
            private Info info;

            public String getName() {
                return name;
            }

            public String getHost() {
                return host;
            }

            public String getFcmId() {
                return fcmId;
            }

            public Info getInfo() {
                return info;
            }

            @JsonIgnoreProperties (ignoreUnknown = true)
            public static class Info {

                // key, controllerKey and unitNumber are primitives, so absent values read as 0,
                // which cannot be told apart from real zeros.
                @JsonProperty
                private int key;

                @JsonProperty
                private int controllerKey;

                @JsonProperty
                private int unitNumber;

                @JsonProperty
                private long capacityInKB;

                @JsonProperty
                private Backing backing;

                public int getKey() {
                    return key;
                }

                public int getControllerKey() {
                    return controllerKey;
                }

                public int getUnitNumber() {
                    return unitNumber;
                }

                public long getCapacityInKB() {
                    return capacityInKB;
                }

                public Backing getBacking() {
                    return backing;
                }

                // Recursive backing: parent is another Backing, so a chain of files is walked by
                // calling getParent until it returns null. Example: {fileName "a", parent
                // {fileName "b"}} gives "a", then "b", then null.
                @JsonIgnoreProperties (ignoreUnknown = true)
                public static class Backing {

                    @JsonProperty
                    private String fileName;

                    @JsonProperty
                    private Backing parent;

                    @JsonProperty
                    private String uuid;

                    @JsonProperty
                    private String diskMode;

                    public String getFileName() {
                        return fileName;
                    }

                    public Backing getParent() {
                        return parent;
                    }

                    public String getUuid() {
                        return uuid;
                    }

                    public String getDiskMode() {
                        return diskMode;
                    }

                }
            }
        }
    }

    // Wrapper for a vdisks array of VDisk; the getter is named getVDisks.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class VDiskVersions {

        @JsonProperty
        private List<VDisk> vdisks;

        public List<VDisk> getVDisks() {
            return vdisks;
        }
    }


    // Hypervisor virtual disk with file names, controller placement, size and encryption-related
    // ids. Primitive and boxed numbers are mixed here.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class HypervisorVDisk {

        @JsonProperty
        private Links links;

        @JsonProperty
        private ProtectionInfo protectionInfo;

        @JsonProperty
        private String name;

        @JsonProperty
        private String fileName;

        @JsonProperty
        private String baseFileName;

        @JsonProperty
        private String backingUuid;

        @JsonProperty
        private String guestId;

        @JsonProperty
        private String vendor;

        @JsonProperty
        private int controllerAddress;

        @JsonProperty
        private int unitNumber;

        // The only boxed controller value: null means absent. controllerAddress and unitNumber are
        // primitives and read 0 when missing.
        @JsonProperty
        private Integer controllerKey;

        // Boxed Long, so a missing size is null; unboxing it without a check throws
        // NullPointerException.
        @JsonProperty
        private Long size;

        @JsonProperty
        private String fileDirPath;

        @JsonProperty
        private String profileId;

        @JsonProperty
        private String keyId;

        @JsonProperty
        private String keyProviderId;

        @JsonProperty
        private String hypervisorKey;

        @JsonProperty
        private String format;

        @JsonProperty
        private String volumeKey;

    	public Links getLinks() {
    		return links;
    	}

    	public ProtectionInfo getProtectionInfo() {
    		return protectionInfo;
    	}

    	public String getName() {
    		return name;
    	}

    	public String getFileName() {
    		return fileName;
    	}

    	public String getBaseFileName() {
    		return baseFileName;
    	}

    	public String getBackingUuid() {
    		return backingUuid;
    	}

    	public String getGuestId() {
    		return guestId;
    	}

    	public String getVendor() {
    		return vendor;
    	}

    	public int getControllerAddress() {
    		return controllerAddress;
    	}

    	public Integer getControllerKey() {
    		return controllerKey;
    	}

    	public int getUnitNumber() {
    		return unitNumber;
    	}

    	public Long getSize() {
    		return size;
    	}

    	public String getFileDirPath() {
    		return fileDirPath;
    	}

    	public String getProfileId() {
    		return profileId;
    	}

    	public String getKeyId() {
    		return keyId;
    	}

    	public String getKeyProviderId() {
    		return keyProviderId;
    	}

    	public String getHypervisorKey() {
    		return hypervisorKey;
    	}

    	public String getFormat() {
    		return format;
    	}

    	public String getVolumeKey() {
    		return volumeKey;
    	}

    	// All six getters dereference unchecked; the JSON keys are the lowercase field names, such
    	// as volume and vm.
    	@JsonIgnoreProperties (ignoreUnknown = true)
	    public static class Links {

	    	@JsonProperty
	    	private Link self;

	    	@JsonProperty
	    	private Link recoverypoint;

	    	@JsonProperty
	    	private Link hypervisor;

	    	@JsonProperty
	    	private Link volume;

	    	@JsonProperty
	    	private Link vm;

	    	@JsonProperty
	    	private Link copies;


	    	public String getSelf() {
	    		return self.getHref();
	    	}

	    	public String getRecoveryPoint() {
	    		return recoverypoint.getHref();
	    	}

	    	public String getHypervisor() {
	    		return hypervisor.getHref();
	    	}

	    	public String getVolume() {
	    		return volume.getHref();
	    	}

	    	// Named in the plural but reads the singular vm link.
	    	public String getVMs() {
	    		return vm.getHref();
	    	}

	    	public String getCopies() {
	    		return copies.getHref();
	    	}
    	}
    }

    // Wrapper for a vdisks array of HypervisorVDisk.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class HypervisorVDiskVersions {

        @JsonProperty
        private List<HypervisorVDisk> vdisks;

        public List<HypervisorVDisk> getVDisks() {
            return vdisks;
        }
    }

    // Attachment of a storage device to a hypervisor object, with device name, storage system id
    // and links.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class HypervisorAttachment {

        @JsonProperty
        private Links links;

        @JsonProperty
        private ProtectionInfo protectionInfo;

        @JsonProperty
        private String deviceName;

        @JsonProperty
        private String storageSystemId;

        public Links getLinks() {
            return links;
        }

        public ProtectionInfo getProtectionInfo() {
            return protectionInfo;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getStorageSystemId() {
            return storageSystemId;
        }

        // Each of the six getters throws NullPointerException when its link is absent.
        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Links {

            @JsonProperty
            private Link self;

            @JsonProperty
            private Link recoverypoint;

            @JsonProperty
            private Link hypervisor;

            @JsonProperty
            private Link storagevolume;

            @JsonProperty
            private Link vm;

            @JsonProperty
            private Link copies;


            public String getSelf() {
                return self.getHref();
            }

            public String getRecoveryPoint() {
                return recoverypoint.getHref();
            }

            public String getHypervisor() {
                return hypervisor.getHref();
            }

            public String getStorageVolume() {
                return storagevolume.getHref();
            }

            public String getVMs() {
                return vm.getHref();
            }

            public String getCopies() {
                return copies.getHref();
            }
        }
    }

    // Wrapper for an attachments array, null when missing.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class HypervisorAttachmentVersions {

        @JsonProperty
        private List<HypervisorAttachment> attachments;

        public List<HypervisorAttachment> getAttachments() {
            return attachments;
        }
    }

    // Virtual application container with links and properties; the properties include start and
    // stop settings per member entity.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class VApp {

        @JsonProperty
        private Links links;

        @JsonProperty
        private Properties properties;

        public Links getLinks() {
            return links;
        }

        public Properties getProperties() {
            return properties;
        }

        // All eight getters dereference without a check; getVCenter reads the vsphere key.
        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Links {

            @JsonProperty
            private Link self;

            @JsonProperty
            private Link recoverypoint;

            @JsonProperty
            private Link vsphere;

            @JsonProperty
            private Link vms;

            @JsonProperty
            private Link datastores;

            @JsonProperty
            private Link vapps;

            @JsonProperty
            private Link resourcepools;

            @JsonProperty
            private Link copies;

            public String getSelf() {
                return self.getHref();
            }

            public String getRecoveryPoint() {
                return recoverypoint.getHref();
            }

            public String getVCenter() {
                return vsphere.getHref();
            }

            public String getVMs() {
                return vms.getHref();
            }

            public String getDatastores() {
                return datastores.getHref();
            }

            public String getVApps() {
                return vapps.getHref();
            }

            public String getResourcePools() {
                return resourcepools.getHref();
            }

            public String getCopies() {
                return copies.getHref();
            }

        }

        // vApp properties. vAppConfigInfo binds to a JSON key spelled exactly like the field.
        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Properties {

            @JsonProperty
            private String name;

            @JsonProperty
            private String path;

            @JsonProperty
            private String pathType;

            @JsonProperty
            private String mor;

            @JsonProperty
            private VAppConfigInfo vAppConfigInfo;

            public String getName() {
                return name;
            }

            public String getPath() {
                return path;
            }

            public String getPathType() {
                return pathType;
            }

            public String getMor() {
                return mor;
            }

            public VAppConfigInfo getVAppConfigInfo() {
                return vAppConfigInfo;
            }

            // Config info: an instance uuid plus one entity entry per member, null when absent.
            @JsonIgnoreProperties (ignoreUnknown = true)
            public static class VAppConfigInfo {

                @JsonProperty
                private String instanceUuid;

                @JsonProperty
                private List<EntityConfig> entityConfig;

                public String getInstanceUuid() {
                    return instanceUuid;
                }

                public List<EntityConfig> getEntityConfig() {
                    return entityConfig;
                }

                // Per-member start and stop settings. All numbers and flags are boxed, so an
                // absent setting is null rather than 0 or false.
                @JsonIgnoreProperties (ignoreUnknown = true)
                public static class EntityConfig {

                    @JsonProperty
                    private Key key;

                    @JsonProperty
                    private String tag;

                    @JsonProperty
                    private Integer startOrder;

                    @JsonProperty
                    private Integer startDelay;

                    @JsonProperty
                    private Boolean waitingForGuest;

                    @JsonProperty
                    private String startAction;

                    @JsonProperty
                    private Integer stopDelay;

                    @JsonProperty
                    private String stopAction;

                    @JsonProperty
                    private Boolean destroyWithParent;

                    public Key getKey() {
                        return key;
                    }

                    public String getTag() {
                        return tag;
                    }

                    public Integer getStartOrder() {
                        return startOrder;
                    }

                    public Integer getStartDelay() {
                        return startDelay;
                    }

                    public Boolean getWaitingForGuest() {
                        return waitingForGuest;
                    }

                    public String getStartAction() {
                        return startAction;
                    }

                    public Integer getStopDelay() {
                        return stopDelay;
                    }

                    public String getStopAction() {
                        return stopAction;
                    }

                    public Boolean getDestroyWithParent() {
                        return destroyWithParent;
                    }

                    // Identifies the member entity by a val and type string pair.
                    @JsonIgnoreProperties (ignoreUnknown = true)
                    public static class Key {

                        @JsonProperty
                        private String val;

                        @JsonProperty
                        private String type;

                        public String getVal() {
                            return val;
                        }

                        public String getType() {
                            return type;
                        }
                    }
                }
            }
        }
    }

    // Hypervisor VM group with child configs and an optional nested group summary.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class HypervisorVmGroup {

        @JsonProperty
        private Links links;

        @JsonProperty
        private String name;

        @JsonProperty
        private String id;

        @JsonProperty
        private String uniqueId;

        @JsonProperty
        private String vmFolderPath;

        @JsonProperty
        private List<ChildConfig> childConfigs;

        @JsonProperty
        private HypervisorVmGroupSummary vmGroup;

        public Links getLinks() {
            return links;
        }

        public String getName() {
            return name;
        }

        public String getUniqueId() {
            return uniqueId;
        }

        public String getHypervisorVmGroupKey() {
            // Returns the id field under a key-style name; there is no separate getId.
            return id;
        }

        public String getVmFolderPath() {
            return vmFolderPath;
        }

        public List<ChildConfig> getChildConfigs() {
            return childConfigs;
        }

        public String getVmGroupChildConfigKey() {
            // Null-safe: groups without a nested vmGroup summary give null.
            return vmGroup != null ? vmGroup.getChildConfigKey() : null;
        }

        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Links {

            @JsonProperty
            private Link self;

            @JsonProperty
            private Link recoverypoint;

            @JsonProperty
            private Link hypervisor;

            public String getSelf() {
                return self.getHref();
            }

            public String getRecoveryPoint() {
                return recoverypoint.getHref();
            }

            public String getHypervisor() {
                return hypervisor.getHref();
            }

        }

        // Start and stop settings for one child, keyed by a flat string instead of EntityConfig's
        // nested Key. All numeric and flag values are boxed.
        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class ChildConfig {

            @JsonProperty
            private String key;

            @JsonProperty
            private String type;

            @JsonProperty
            private String startAction;

            @JsonProperty
            private Integer startDelay;

            @JsonProperty
            private Integer startOrder;

            @JsonProperty
            private String stopAction;

            @JsonProperty
            private Integer stopDelay;

            @JsonProperty
            private Boolean waitingForGuest;

            public String getKey() {
                return key;
            }

            public String getType() {
                return type;
            }

            public String getStartAction() {
                return startAction;
            }

            public Integer getStartDelay() {
                return startDelay;
            }

            public Integer getStartOrder() {
                return startOrder;
            }

            public String getStopAction() {
                return stopAction;
            }

            public Integer getStopDelay() {
                return stopDelay;
            }

            public Boolean getWaitingForGuest() {
                return waitingForGuest;
            }

            }
    }

    // Folder with only links; both getSelf and getVMs require their link.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class Folder {

        @JsonProperty
        private Links links;

        public Links getLinks() {
            return links;
        }

        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Links {

            @JsonProperty
            private Link self;

            @JsonProperty
            private Link vms;

            public String getSelf() {
                return self.getHref();
            }

            public String getVMs() {
                return vms.getHref();
            }

        }

    }

    // Snapshot of a VM by name, with a required self link.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class VMSnapshot {

        @JsonProperty
        private Links links;

        @JsonProperty
        private String name;

        public Links getLinks() {
            return links;
        }

        public String getName() {
            return name;
        }

        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Links {

            @JsonProperty
            private Link self;

            public String getSelf() {
                return self.getHref();
            }
        }
    }

    // Wrapper for a snapshots array of VMSnapshot.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class VMSnapshotVersions {

        @JsonProperty
        private List<VMSnapshot> snapshots;

        public List<VMSnapshot> getVMSnapshots() {
            return snapshots;
        }
    }

    // Hypervisor-side VM snapshot: a name and a self link.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class HypervisorVmSnapshot {

        @JsonProperty
        private Links links;

        @JsonProperty
        private String name;

        public Links getLinks() {
            return links;
        }

        public String getName() {
            return name;
        }

        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Links {

            @JsonProperty
            private Link self;

            public String getSelf() {
                return self.getHref();
            }
        }
    }

    // Reads the snapshots key; the getter is spelled getVmSnapshots, unlike VMSnapshotVersions'
    // getVMSnapshots.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class HypervisorVmSnapshotVersions {

        @JsonProperty
        private List<HypervisorVmSnapshot> snapshots;

        public List<HypervisorVmSnapshot> getVmSnapshots() {
            return snapshots;
        }
    }

    // Network with public, annotated fields and setters for the port-group and switch ids, so code
    // may both read and overwrite them.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class Network {

        final public static String STANDARD = "Standard";
        final public static String DISTRIBUTED = "Distributed";

        @JsonProperty
        private Links links;

        @JsonProperty
        public String name;

        @JsonProperty
        public String type;

        @JsonProperty
        public String dvPortGroupKey;

        @JsonProperty
        public String dvSwitchUuid;

        public Links getLinks() {
            return links;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public boolean isStandard() {
            // Case-insensitive: "standard" gives true. type must be non-null, because getType() is
            // the receiver and a null value throws NullPointerException.
            return getType().equalsIgnoreCase(Network.STANDARD);
        }

        public boolean isDistributed() {
            // Same rule as isStandard; a network whose type matches neither constant is neither
            // standard nor distributed.
            return getType().equalsIgnoreCase(Network.DISTRIBUTED);
        }

        public String getDvPortGroupKey() {
            return dvPortGroupKey;
        }

        public void setDvPortGroupKey(String dvPortGroupKey) {
            this.dvPortGroupKey = dvPortGroupKey;
        }

        public String getDvSwitchUuid() {
            return dvSwitchUuid;
        }

        public void setDvSwitchUuid(String dvSwitchUuid) {
            this.dvSwitchUuid = dvSwitchUuid;
        }

        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Links {

            @JsonProperty
            private Link self;

            public String getSelf() {
                return self.getHref();
            }

        }
    }

    // Wrapper for a networks array of Network.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class NetworkVersions {

        @JsonProperty
        private List<Network> networks;

        public List<Network> getNetworks() {
            return networks;
        }
    }

    // Hypervisor-side network: Network's fields plus an id, with the same case-insensitive,
    // non-null-type checks.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class HypervisorNetwork {

        final public static String STANDARD = "Standard";
        final public static String DISTRIBUTED = "Distributed";

        @JsonProperty
        private Links links;

        @JsonProperty
        public String name;

        @JsonProperty
        public String type;

        @JsonProperty
        public String dvPortGroupKey;

        @JsonProperty
        public String dvSwitchUuid;

        @JsonProperty
        public String id;

        public Links getLinks() {
            return links;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public boolean isStandard() {
            // Throws NullPointerException when type is null; example: "DISTRIBUTED" makes
            // isDistributed true and this false.
            return getType().equalsIgnoreCase(HypervisorNetwork.STANDARD);
        }

        public boolean isDistributed() {
            return getType().equalsIgnoreCase(HypervisorNetwork.DISTRIBUTED);
        }

        public String getDvPortGroupKey() {
            return dvPortGroupKey;
        }

        public void setDvPortGroupKey(String dvPortGroupKey) {
            this.dvPortGroupKey = dvPortGroupKey;
        }

        public String getDvSwitchUuid() {
            return dvSwitchUuid;
        }

        public void setDvSwitchUuid(String dvSwitchUuid) {
            this.dvSwitchUuid = dvSwitchUuid;
        }

        public String getId() {
            return id;
        }

        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Links {

            @JsonProperty
            private Link self;

            public String getSelf() {
                return self.getHref();
            }

        }
    }

    // Wrapper for a networks array of HypervisorNetwork.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class HypervisorNetworkVersions {

        @JsonProperty
        private List<HypervisorNetwork> networks;

        public List<HypervisorNetwork> getNetworks() {
            return networks;
        }
    }

    // Virtual NIC. key is a primitive int, so absence reads as 0; startConnected and connected are
    // primitives that read false when absent, unlike the guest network entry, whose connected
    // starts true.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class VNic {

        @JsonProperty
        private Links links;

        @JsonProperty
        public int key;

        @JsonProperty
        public String macAddress;

        @JsonProperty
        public boolean startConnected;

        @JsonProperty
        public boolean connected;

        @JsonProperty
        public String addressType;

        public Links getLinks() {
            return links;
        }

        public int getKey() {
            return key;
        }

        public String getMacAddress() {
            return macAddress;
        }

        public String getAddressType() {
            return addressType;
        }

        // Both self and network links must be present; their getters dereference unchecked.
        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Links {

            @JsonProperty
            private Link self;

            @JsonProperty
            private Link network;

            public String getSelf() {
                return self.getHref();
            }

            public String getNetwork() {
                return network.getHref();
            }
        }

        public boolean isStartConnected() {
            return startConnected;
        }

        public void setStartConnected(boolean startConnected) {
            this.startConnected = startConnected;
        }

        public boolean isConnected() {
            return connected;
        }

        public void setConnected(boolean connected) {
            this.connected = connected;
        }

    }

    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class VNicVersions {

        @JsonProperty
        private List<VNic> vnics;

        public List<VNic> getVNics() {
            return vnics;
        }
    }

    // Hypervisor-side NIC identified by a vmDeviceId string instead of an int key; its network
    // link comes from a plural networks key.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class HypervisorVNic {

        @JsonProperty
        private Links links;

        @JsonProperty
        public String vmDeviceId;

        @JsonProperty
        public String macAddress;

        @JsonProperty
        public boolean startConnected;

        @JsonProperty
        public boolean connected;

        @JsonProperty
        public String addressType;

        public Links getLinks() {
            return links;
        }

        public String getVmDeviceId() {
            return vmDeviceId;
        }

        public String getMacAddress() {
            return macAddress;
        }

        public String getAddressType() {
            return addressType;
        }

        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Links {

            @JsonProperty
            private Link self;

            @JsonProperty
            private Link networks;

            public String getSelf() {
                return self.getHref();
            }

            public String getNetworks() {
                return networks.getHref();
            }
        }

        public boolean isStartConnected() {
            return startConnected;
        }

        public void setStartConnected(boolean startConnected) {
            this.startConnected = startConnected;
        }

        public boolean isConnected() {
            return connected;
        }

        public void setConnected(boolean connected) {
            this.connected = connected;
        }

    }

    // Wrapper for a vnics array of HypervisorVNic.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class HypervisorVNicVersions {

        @JsonProperty
        private List<HypervisorVNic> vnics;

        public List<HypervisorVNic> getVNics() {
            return vnics;
        }
    }

    // Top of a three-level interface chain: a versioned volume that also exposes its self,
    // recovery-point and copies links. StorageVolumeVersion is its only implementation in this
    // class.
    public static interface VolumeVersion extends VolumeExtended {

        String getSelfLink();

        String getRecoveryPointLink();

        String getCopiesLink();

    }

    // Middle level, adding an id string and NFS and CIFS support flags to the basic Volume
    // accessors.
    public static interface VolumeExtended extends Volume {

        String getFcmId();

        boolean isSupportNfs();

        boolean isSupportCifs();

    }

    // Base volume view implemented by CloudVolume, StorageVolume and, through the chain,
    // StorageVolumeVersion. getPk is null in two of those three.
    public static interface Volume {

        String getName();

        String getId();

        String getStorageType();

        String getStorageId();

        String getStorageServerId();

        String getStorageVolumeType();

        String getCloudPartnerId();

        String getPk();

    }

    // A copy of protected data: id, primary flag, copy time, its own ProtectionInfo and a list of
    // source-to-destination mappings.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class Copy {

        // String constants for copy kinds; Copy itself compares nothing against them, so any case
        // handling is up to the caller.
        final public static String SNAPSHOT = "SNAPSHOT";
        final public static String VMCOPY = "VMCOPY";
        final public static String BACKUP = "BACKUP";
        final public static String VAULT = "VAULT";
        final public static String MIRROR = "MIRROR";
        final public static String REPLICATION = "REPLICATION";
        final public static String CLOUD = "CLOUD";
        final public static String SPPOFFLOAD = "SPPOFFLOAD";
        final public static String SPPARCHIVE = "SPPARCHIVE";

        @JsonProperty
        private Links links;

        @JsonProperty
        private String id;

        // Primitive, so a copy without the key reports false.
        @JsonProperty
        private boolean primary;

        @JsonProperty
        private Long copyTime;

        // Resolves to Copy.ProtectionInfo, the nested class with only subPolicyType, not the
        // richer Catalog.ProtectionInfo.
        @JsonProperty
        private ProtectionInfo protectionInfo;

        @JsonProperty
        private List<Mapping> mappings;

        public Links getLinks() {
            return links;
        }

        public String getId() {
            return id;
        }

        public boolean isPrimary() {
            return primary;
        }

        public Long getCopyTime() {
            return copyTime;
        }

        public String getSubPolicyType() {
            // Throws NullPointerException when the copy has no protectionInfo object.
            return protectionInfo.getSubPolicyType();
        }

        public List<Mapping> getMappings() {
            return mappings;
        }

        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Links {

            @JsonProperty
            private Link self;

            public String getSelf() {
                return self.getHref();
            }
        }

        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class ProtectionInfo {

            @JsonProperty
            private String subPolicyType;

            public String getSubPolicyType() {
                return subPolicyType;
            }
        }

        // Pairs a source and destination MappingItem per snapshot version. Unlike most classes
        // here it lacks @JsonIgnoreProperties, so unless the ObjectMapper is configured otherwise,
        // an unknown key inside a mapping fails deserialization.
        public static class Mapping {

            @JsonProperty
            private String snapshotVersionUuid;

            @JsonProperty
            private MappingItem source;

            @JsonProperty
            private MappingItem destination;

            @JsonProperty
            private String storageType;

            public MappingItem getSource() {
                return source;
            }

            public MappingItem getDestination() {
                return destination;
            }

            public String getSnapshotVersionUuid() {
                return snapshotVersionUuid;
            }

            /**
             * Location data for one side of a mapping. Snapshot's overloaded methods read its
             * volumePk, nodeName or storageServerId, depending on the snapshot kind.
             */
            @JsonIgnoreProperties (ignoreUnknown = true)
            public static class MappingItem {

                @JsonProperty
                private String nodeName;

                @JsonProperty
                private String nodeId;

                @JsonProperty
                private String vServerName;

                @JsonProperty
                private String storageServerId;

                @JsonProperty
                private String volumeName;

                @JsonProperty
                private String volumePk;

                @JsonProperty
                private String snapshotName;

                @JsonProperty
                private String siteId;

                @JsonProperty
                private String offloadProviderId;

                @JsonProperty
                private String offloadPartnerId;

                @JsonProperty
                private String offloadPartnerType;

                public MappingItem() {
                }

                public String getNodeName() {
                    return nodeName;
                }

                public String getNodeId() {
                    return nodeId;
                }

                public String getvServerName() {
                    return vServerName;
                }

                public String getStorageServerId() {
                    return storageServerId;
                }

                public String getVolumeName() {
                    return volumeName;
                }

                public String getVolumePk() {
                    return volumePk;
                }

                public String getSnapshotName() {
                    return snapshotName;
                }

                public String getSiteId() {
                    return siteId;
                }

                public String getOffloadProviderId() {
                    return offloadProviderId;
                }

                public String getOffloadPartnerId() {
                    return offloadPartnerId;
                }

                public String getOffloadPartnerType() {
                    return offloadPartnerType;
                }
            }

        }
    }

    // Page of copies plus links; version is optional, self is required.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class Copies {

        @JsonProperty
        private Links links;

        @JsonProperty
        private List<Copy> copies;

        public Copies() {
        }

        public Links getLinks() {
            return links;
        }

        public List<Copy> getCopies() {
            return copies;
        }

        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Links {

            @JsonProperty
            private Link self;

            @JsonProperty
            private Link version;

            public Links() {
            }

            public String getSelf() {
                return self.getHref();
            }

            public String getVersion() {
                // Null when the version link is absent.
                return (version != null) ? version.getHref() : null;
            }
        }
    }

    // Resource pool known only by name.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class ResourcePool {

        @JsonProperty
        private String name;

        public String getName() {
            return name;
        }

    }

    // Hypervisor resource pool: a name and an id.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class HypervisorResourcePool {

        @JsonProperty
        private String name;

        @JsonProperty
        private String id;

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

    }

    // Datastore reference holding only a name.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class LiveDatastore {

        @JsonProperty
        private String name;

        public String getName() {
            return name;
        }

    }

    // Target VM of a recovery with links, path properties, a uuid-bearing config and an id.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class TargetVM {

        @JsonProperty
        private Links links;

        @JsonProperty
        private Properties properties;

        @JsonProperty
        private Config config;

        @JsonProperty
        private String vsphereId;

        public TargetVM() {
        }

        public Links getLinks() {
            return links;
        }

        public Properties getProperties() {
            return properties;
        }

        public Config getConfig() {
            return config;
        }

        public String getVsphereId() {
            return vsphereId;
        }

        // All four getters dereference without a check; getVCenter reads the vsphere link.
        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Links {

            @JsonProperty
            private Link self;

            @JsonProperty
            private Link vsphere;

            @JsonProperty
            private Link datacenter;

            @JsonProperty
            private Link host;

            public Links() {
            }

            public String getSelf() {
                return self.getHref();
            }

            public String getVCenter() {
                return vsphere.getHref();
            }

            public String getDatacenter() {
                return datacenter.getHref();
            }

            public String getHost() {
                return host.getHref();
            }

        }

        // Inventory path and its type, both null when missing.
        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Properties {

            @JsonProperty
            private String path;

            @JsonProperty
            private String pathType;

            public Properties () {
            }

            public String getPath() {
                return path;
            }

            public String getPathType() {
                return pathType;
            }

        }

        // Target VM's name, uuid and instanceUuid.
        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Config {

            @JsonProperty
            private String name;

            @JsonProperty
            private String uuid;

            @JsonProperty
            private String instanceUuid;

            public Config() {

            }

            public String getName() {
                return name;
            }

            public String getUuid() {
                return uuid;
            }

            public String getInstanceUuid() {
                return instanceUuid;
            }

        }

    }

    // Datacenter with a name and an id.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class Datacenter {

        @JsonProperty
        private String name;

        @JsonProperty
        private String id;

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }
    }

    // Entry with a resource type; its links require self and contents before those getters are
    // called.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class Content {

        @JsonProperty
        private Links links;

        @JsonProperty
        private String resourceType;

        public Content() {

        }

        public Links getLinks() {
            return links;
        }

        public String getResourceType() {
            return resourceType;
        }

        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Links {

            @JsonProperty
            private Link self;

            @JsonProperty
            private Link contents;

            public Links() {

            }

            public String getSelf() {
                return self.getHref();
            }

            public String getContents() {
                return contents.getHref();
            }

        }
    }

    // Wrapper for a contents array of Content, null when absent.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class Contents {

        @JsonProperty
        private List<Content> contents;

        public Contents() {

        }

        public List<Content> getContents() {
            return contents;
        }

    }

    // Cloud volume. Most interface values are derived from properties or fixed literals rather
    // than from top-level JSON fields.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class CloudVolume implements Volume {

        @JsonProperty
        private String name;

        @JsonProperty
        private Properties properties;

        public CloudVolume() {

        }

        @Override
        public String getName() {
            // Returns properties.pk, not the top-level name field, so getName and getId always
            // return the same string.
            return this.properties.getPk();
        }

        @Override
        public String getId() {
            return this.properties.getPk();
        }

        @Override
        public String getStorageType() {
            // Fixed literal, the same one CloudSnapshot.getStorageType returns.
            return "awsgateway";
        }

        @Override
        public String getStorageId() {
            return this.properties.getProviderNodeId();
        }

        @Override
        public String getStorageServerId() {
            return this.properties.getHost();
        }

        @Override
        public String getStorageVolumeType() {
            // Constant, never read from JSON.
            return "CACHED";
        }

        @Override
        public String getCloudPartnerId() {
            // Always null for cloud volumes.
            return null;
        }

        // Backing data: pk, the provider node id (returned as the storage id) and host (returned
        // as the server id).
        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Properties {

            @JsonProperty
            private String pk;

            @JsonProperty
            private String providerNodeId;

            @JsonProperty
            private String host;

            public Properties () {
            }

            public String getPk() {
                return pk;
            }

            public String getProviderNodeId() {
                return providerNodeId;
            }

            public String getHost() {
                return host;
            }

        }

        @Override
        public String getPk() {
            return null;
        }

    }

    // Storage-array volume whose getters all delegate to properties, so properties must be
    // present. getSelfLink additionally needs links and self.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class StorageVolume implements Volume {

        @JsonProperty
        private Properties properties;

        @JsonProperty
        private Links links;

        public StorageVolume() {

        }

        public String getSelfLink() {
            return links.getSelf();
        }

        @Override
        public String getName() {
            return properties.getName();
        }

        @Override
        public String getId() {
            return properties.getStorageVolumeId();
        }

        @Override
        public String getStorageType() {
            return properties.getStorageType();
        }

        @Override
        public String getStorageId() {
            return properties.getStorageId();
        }

        @Override
        public String getStorageServerId() {
            return properties.getStorageServerId();
        }

        @Override
        public String getStorageVolumeType() {
            return properties.getStorageVolumeType();
        }

        @Override
        public String getCloudPartnerId() {
            return properties.getCloudPartnerId();
        }

        public String getStorageVendor() {
           return properties.getStorageVendor();
        }

        public String getStorageDiskId() {
           // Example: storageDiskIds ["d1","d2"] gives "d1"; an empty list or an absent key gives
           // null.
           if(properties.getStorageDiskIds() != null && !properties.getStorageDiskIds().isEmpty()) {
               return properties.getStorageDiskIds().get(0);
           } else {
               return null;
           }
        }

        // Passes through the boxed session id, which is null when absent.
        public Long getSessionId() {
            return properties.getSessionId();
        }

        // Raw volume fields; storageDiskIds is a list of which the outer class uses only the first
        // entry.
        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Properties {

            @JsonProperty
            private Long sessionId;

            @JsonProperty
            private String name;

            @JsonProperty
            private String storageVolumeId;

            @JsonProperty
            private String storageVolumeType;

            @JsonProperty
            private String storageType;

            @JsonProperty
            private String storageId;

            @JsonProperty
            private String storageServerId;

            @JsonProperty
            private String storageVendor;

            @JsonProperty
            private List<String> storageDiskIds;

            @JsonProperty
            private String cloudPartnerId;

            @JsonProperty
            private String pk;

            public Long getSessionId() {
                return sessionId;
            }

            public String getName() {
                return name;
            }

            public String getStorageVolumeId() {
                return storageVolumeId;
            }

            public String getStorageType() {
                return storageType;
            }

            public String getStorageId() {
                return storageId;
            }

            public String getStorageServerId() {
                return storageServerId;
            }

            public String getStorageVolumeType() {
                return storageVolumeType;
            }

            public String getStorageVendor() {
                return storageVendor;
            }

            public List<String> getStorageDiskIds() {
                return storageDiskIds;
            }

            public String getCloudPartnerId() {
                return cloudPartnerId;
            }

            public String getPk() {
                return pk;
            }
        }

        // Holds only self, which getSelf dereferences unchecked.
        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Links {

            @JsonProperty
            private Link self;

            public Links() {

            }

            public String getSelf() {
                return self.getHref();
            }

        }

        @Override
        public String getPk() {
            return properties.getPk();
        }
    }

    // Children subclass bounded to Volume, so any Volumes list can be handled through the Volume
    // interface.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class Volumes<T extends Volume> extends Children<T> {

    }

    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class CloudVolumes extends Volumes<CloudVolume> {

    }

    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class StorageVolumes extends Volumes<StorageVolume> {

    }

    // Probe object used to choose which class to deserialize a volume version into.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class StorageObject {

        @JsonProperty
        private String netappId;

        @JsonProperty
        private String storageId;

        public StorageObject() {

        }

        // Example: a JSON object with storageId "s1" gives StorageVolumeVersion.class; without
        // storageId the result is null, whatever the other field holds.
        public Class<? extends VolumeVersion> getVolumeVersionClass() {
            if (this.storageId != null) {
                return Catalog.StorageVolumeVersion.class;
            }
            return null;
        }
    }

    // Flat volume version with no properties wrapper; id comes from storageVolumeId, and the
    // extended and version accessors either use links or return fixed values.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class StorageVolumeVersion implements VolumeVersion {

        @JsonProperty
        private Links links;

        @JsonProperty
        private String name;

        @JsonProperty
        private String storageVolumeId;

        @JsonProperty
        private String storageVolumeType;

        @JsonProperty
        private String storagePoolId;

        @JsonProperty
        private String storageType;

        @JsonProperty
        private String storageId;

        @JsonProperty
        private String storageServerId;

        public StorageVolumeVersion() {

        }

        public Links getLinks() {
            return links;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getId() {
            return storageVolumeId;
        }

        @Override
        public String getStorageType() {
            return storageType;
        }

        @Override
        public String getStorageId() {
            return storageId;
        }

        @Override
        public String getStorageServerId() {
            return storageServerId;
        }

        @Override
        public String getFcmId() {
            return null;
        }

        @Override
        public String getStorageVolumeType() {
            return storageVolumeType;
        }

        @Override
        public String getCloudPartnerId() {
            return null;
        }

        @Override
        public String getSelfLink() {
            return getLinks().getSelf();
        }

        @Override
        public String getRecoveryPointLink() {
            return getLinks().getRecoveryPoint();
        }

        @Override
        public String getCopiesLink() {
            return getLinks().getCopies();
        }

        @Override
        public boolean isSupportNfs() {
            return false;
        }

        @Override
        public boolean isSupportCifs() {
            return false;
        }

        // All three links are required by their getters.
        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Links {

            @JsonProperty
            private Link self;

            @JsonProperty
            private Link recoverypoint;

            @JsonProperty
            private Link copies;

            public Links () {

            }

            public String getSelf() {
                return self.getHref();
            }

            public String getRecoveryPoint() {
                return recoverypoint.getHref();
            }

            public String getCopies() {
                return copies.getHref();
            }

        }

        @Override
        public String getPk() {
            return null;
        }
    }

    // Shared protection data attached to many entities: protection method, destination and primary
    // volume info, database fields, offload fields and per-volume storage snapshots. The method
    // checks are case-insensitive and null-safe.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class ProtectionInfo {

        // Three of these constants back the isCBT, isSPPOffload and isAppBackup checks below.
        final public static String STORAGE_PRIMARY_SNAPSHOT = "STORAGE_PRIMARY_SNAPSHOT";
        final public static String VMWARE_CBT = "VMWARE_CBT";
        final public static String SPECTRUM_PROTECT_OFFLOAD = "SPECTRUM_PROTECT_OFFLOAD";
        final public static String APPLICATION_BLI = "APPLICATION_BLI";

        @JsonProperty
        private String protectionMethod;

        @JsonProperty
        private DestinationInfo destinationInfo;

        @JsonProperty
        private String[] storageType;

        @JsonProperty
        private PrimaryVolumeInfo primaryVolumeInfo;

        @JsonProperty
        private Long protectionTime;

        @JsonProperty
        private String recoveryTransactionId;

        @JsonProperty
        private String rmanTag;

        @JsonProperty
        private String backupDocumentKey;

        @JsonProperty
        private String dbServerTime;

        @JsonProperty
        private String sppoBackupId;

        @JsonProperty
        private String sppoDataCenter;

        @JsonProperty
        private String sppoSourceVmName;

        @JsonProperty
        private String sppoDataMover;

        @JsonProperty
        private String sppoBackupTime;

        @JsonProperty
        private String sppoTsmIp;

        @JsonProperty
        private String logBackupMethod;

        @JsonProperty
        private String sppoTsmPort;

        // Boxed, and isExcludedFromBackup returns it as is; using that result directly in an if
        // condition throws NullPointerException when the key was absent.
        @JsonProperty
        private Boolean excludedFromBackup;

        @JsonProperty
        private ApplicationBliDestinationInfo applicationBliDestinationInfo;

        @JsonProperty
        private List<BackupPathsInfo> backupPathsInfos;

        // Used by getStorageIdForVolume to map a volume id to its storage id.
        @JsonProperty
        private List<StorageSnapshotInfo> storageSnapshots;

        @JsonProperty
        private ObjectStorageInfo objectStorageInfo;

        public String getProtectionMethod() {
            return protectionMethod;
        }

        public boolean isCBT() {
            // Example: "vmware_cbt" gives true; null gives false without calling equalsIgnoreCase.
            return (protectionMethod != null) && protectionMethod.equalsIgnoreCase(VMWARE_CBT);
        }

        public boolean isSPPOffload() {
            return (protectionMethod != null) && protectionMethod.equalsIgnoreCase(SPECTRUM_PROTECT_OFFLOAD);
        }

        public boolean isAppBackup() {
            return (protectionMethod != null) && protectionMethod.equalsIgnoreCase(APPLICATION_BLI);
        }

        public DestinationInfo getDestinationInfo() {
            return destinationInfo;
        }

        public PrimaryVolumeInfo getPrimaryVolumeInfo() {
            return primaryVolumeInfo;
        }

        public Long getProtectionTime() {
            return protectionTime;
        }

        public String getRecoveryTransactionId() {
            return recoveryTransactionId;
        }

        public String getRmanTag() {
            return rmanTag;
        }

        public String getBackupDocumentKey() {
            return backupDocumentKey;
        }

        public String getDbServerTime() {
            return dbServerTime;
        }

        public String getSppoBackupId() {
            return sppoBackupId;
        }

        // The offload and log-method fields have setters, so code can change an already
        // deserialized instance that other holders share.
        public void setSppoBackupId(String id) {
            this.sppoBackupId = id;
        }

        public String getSppoDataCenter() {
            return sppoDataCenter;
        }

        public void setSppoDataCenter(String dataCenter) {
            this.sppoDataCenter = dataCenter;
        }

        public String getSppoSourceVmName() {
            return sppoSourceVmName;
        }

        public void setSppoSourceVmName(String sppoTempVmName) {
            this.sppoSourceVmName = sppoTempVmName;
        }

        public String getSppoBackupTime() {
            return sppoBackupTime;
        }

        public void setSppoBackupTime(String sppoBackupTime) {
            this.sppoBackupTime = sppoBackupTime;
        }

        public Boolean isExcludedFromBackup() {
            return excludedFromBackup;
        }

        public ApplicationBliDestinationInfo getApplicationBliDestinationInfo() {
            return applicationBliDestinationInfo;
        }

        public List<BackupPathsInfo> getBackupPathsInfos() {
            return backupPathsInfos;
        }

        public List<StorageSnapshotInfo> getStorageSnapshots() {
            return storageSnapshots;
        }

        public ObjectStorageInfo getObjectStorageInfo() {
            return objectStorageInfo;
        }

        public String getLogBackupMethod() {
            return logBackupMethod;
        }

        public void setLogBackupMethod(String logBackupMethod) {
            this.logBackupMethod = logBackupMethod;
        }

        // Destination file and config paths for a backup, plus the destination volume key; each
        // field is null when missing.
        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class DestinationInfo {

            @JsonProperty
            private String destinationFileName;

            @JsonProperty
            private String vmxBackup;

            @JsonProperty
            private String vmxfBackup;

            @JsonProperty
            private String vmx;

            @JsonProperty
            private String vmxf;

            @JsonProperty
            private String configFile;

            @JsonProperty
            private String extendedConfigFile;

            @JsonProperty
            private String configFileBackup;

            @JsonProperty
            private String extendedConfigFileBackup;

            @JsonProperty
            private String backupPath;

            @JsonProperty
            private String destinationVolumeKey;

            public String getDestinationFileName() {
                return destinationFileName;
            }

            public String getVmxBackup() {
                return vmxBackup;
            }

            public String getVmxfBackup() {
                return vmxfBackup;
            }

            public String getVmx() {
                return vmx;
            }

            public String getVmxf() {
                return vmxf;
            }

            public String getConfigFile() {
                return configFile;
            }

            public String getExtendedConfigFile() {
                return extendedConfigFile;
            }

            public String getConfigFileBackup() {
                return configFileBackup;
            }

            public String getExtendedConfigFileBackup() {
                return extendedConfigFileBackup;
            }

            public String getBackupPath() {
                return backupPath;
            }

            public String getDestinationVolumeKey() {
                return destinationVolumeKey;
            }
        }

        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class ApplicationBliDestinationInfo {

            // Static but not final, so an assignment anywhere changes the values every later
            // comparison reads.
            public static String VOLUME_TYPE_LUN = "lun";
            public static String VOLUME_TYPE_NFS = "nfs";
            public static String VOLUME_TYPE_CIFS = "cifs";

            @JsonProperty
            private String dataVolumeType;

            @JsonProperty
            private String logVolumeType;

            public String getDataVolumeType() {
                return dataVolumeType;
            }

            public String getLogVolumeType() {
                return logVolumeType;
            }
        }

        // Primary-volume identity that StorageSnapshot prefers over its own properties when
        // present.
        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class PrimaryVolumeInfo {

            @JsonProperty
            private String name;

            @JsonProperty
            private String primaryKey;

            @JsonProperty
            private String providerNodeId;

            public String getName() {
                return name;
            }

            public String getPrimaryKey() {
                return primaryKey;
            }

            public String getProviderNodeId() {
                return providerNodeId;
            }
        }

        // Destination volume key with its backup paths; isValid tells complete entries from
        // partial ones.
        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class BackupPathsInfo {

            @JsonProperty
            private String destStorageVolumePk;

            @JsonProperty
            private List<String> backupPaths;

            public boolean isValid() {
                // Both parts must be non-null and non-empty. Example: pk "v1" with paths ["/a"]
                // gives true; pk "" or an empty path list gives false.
                return (destStorageVolumePk != null && !destStorageVolumePk.isEmpty()) &&
                        (backupPaths != null && !backupPaths.isEmpty());
            }

            public String getDestStorageVolumePk() {
                return destStorageVolumePk;
            }

            public List<String> getBackupPaths() {
                return backupPaths;
            }
        }

        // One storage snapshot per volume, used by the lookup below.
        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class StorageSnapshotInfo {

            @JsonProperty
            private String storageId;

            @JsonProperty
            private String storageVolumeId;

            @JsonProperty
            private String storageType;

            public String getStorageId() {
                return storageId;
            }

            public String getStorageVolumeId() {
                return storageVolumeId;
            }

            public String getStorageType() {
                return storageType;
            }
        }

        // Null when either the argument or the storageSnapshots list is null. Each entry's
        // storageVolumeId must be non-null, because the loop calls contains on it.
        @JsonIgnore
        public String getStorageIdForVolume(String storageVolumeId) {
            if (storageVolumeId == null || storageSnapshots == null) {
                return null;
            }
            for (StorageSnapshotInfo storageSnapshot : storageSnapshots) {
                // Substring match and first hit wins. Example: looking up "vol1" matches an entry
                // with "pool/vol1", and also one with "vol10", whichever comes first in the list.
                if (storageSnapshot.getStorageVolumeId().contains(storageVolumeId)) {
                    return storageSnapshot.getStorageId();
                }
            }

            return null;
        }
    }

    // Because unknown keys are ignored, any JSON object with a protectionInfo key can be read into
    // this type just to inspect protection data.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class ObjectWithProtectionInfo {

        @JsonProperty
        private ProtectionInfo protectionInfo;

        public ProtectionInfo getProtectionInfo() {
            return protectionInfo;
        }

        public boolean isSPPOffload() {
            // False when protectionInfo is absent, so callers need no null check of their own.
            return (protectionInfo != null) ? protectionInfo.isSPPOffload() : false;
        }
    }

    // VM reference carrying only a name; OsVolume uses its presence to decide isVirtual.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class VmInfo {

        @JsonProperty
        private String name;

        public String getName() {
            return name;
        }
    }

    // Credential list response: total kept as a string, plus the entries.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class Credential {

        @JsonProperty
        private String total;

        @JsonProperty
        private List<vmCredential> vmCredentials;

        public String getTotal() {
            return total;
        }

        public List<vmCredential> getVmCredentials() {
            return vmCredentials;
        }
    }

    // Each entry keeps username, password, type and id exactly as the JSON gave them.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class vmCredential {

        @JsonProperty
        private String username;

        @JsonProperty
        private String password;

        @JsonProperty
        private String type;

        @JsonProperty
        private String id;

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }

        public String getType() {
            return type;
        }

        public String getId() {
            return id;
        }
    }

    // Application folder with a location and links; the instance link is optional.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class ApplicationFolder {

        @JsonProperty
        private Links links;

        @JsonProperty
        private String name;

        @JsonProperty
        private String id;

        @JsonProperty
        private String type;

        @JsonProperty
        private String location;

        public Links getLinks() {
            return links;
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getLocation() {
            return location;
        }

        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Links {

            @JsonProperty
            private Link self;

            @JsonProperty
            private Link instance;

            public String getSelf() {
                return self.getHref();
            }

            public String getInstance() {
                // Null when the folder has no instance link.
                return (instance != null)? instance.getHref() : null;
            }
        }
    }

    // Application instance with a type string and server ids; isOracle and isSql are
    // case-insensitive and return false for a null type.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class ApplicationInstance {

        final public static String TYPE_ORACLE = "oracle";
        final public static String TYPE_SQL = "sql";

        @JsonProperty
        private Links links;

        @JsonProperty
        private String name;

        @JsonProperty
        private String id;

        @JsonProperty
        private String type;

        @JsonProperty
        private List<String> serverIds;

        public Links getLinks() {
            return links;
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public boolean isOracle() {
            return TYPE_ORACLE.equalsIgnoreCase(type);
        }

        public boolean isSql() {
            return TYPE_SQL.equalsIgnoreCase(type);
        }

        public List<String> getServerIds() {
            return serverIds;
        }

        // self is required; servers, vms and appServerVms return null when absent.
        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Links {

            @JsonProperty
            private Link self;

            @JsonProperty
            private Link servers;

            @JsonProperty
            private Link vms;

            @JsonProperty
            private Link appServerVms;

            public String getSelf() {
                return self.getHref();
            }

            public String getServers() {
                return (servers != null)? servers.getHref() : null;
            }

            public String getVms() {
                return (vms != null) ? vms.getHref() : null;
            }

            public String getAppServerVms() {
                return (appServerVms != null) ? appServerVms.getHref() : null;
            }
        }
    }

    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class ApplicationInstances {

        @JsonProperty
        private List<ApplicationInstance> instances;

        public List<ApplicationInstance> getInstances() {
            return instances;
        }
    }

    // Adds type predicates to an application-server class defined elsewhere. Each getter comes
    // from that superclass, and each comparison is case-insensitive and returns false for null.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class AppServer extends com.seldevel.ecx.serviceprovider.helper.application.type.AppServer {

        final public static String APPLICATIONTYPE_ORACLE = "oracle";
        final public static String APPLICATIONTYPE_SQL = "sql";
        final public static String OSTYPE_WINDOWS = "windows";
        final public static String SERVERTYPE_VIRTUAL = "virtual";

        public boolean isOracle() {
            return APPLICATIONTYPE_ORACLE.equalsIgnoreCase(getApplicationType());
        }

        public boolean isSql() {
            return APPLICATIONTYPE_SQL.equalsIgnoreCase(getApplicationType());
        }

        public boolean isWidnows() {
            // Compares the superclass's getOsType result with the windows constant, ignoring case.
            return OSTYPE_WINDOWS.equalsIgnoreCase(getOsType());
        }

        public boolean isVirtual() {
            return SERVERTYPE_VIRTUAL.equalsIgnoreCase(getServerType());
        }
    }

    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class AppServers {

        // Fixed request path constant for the list this wrapper holds.
        final public static String PATH = "/api/appserver";

        @JsonProperty
        private List<AppServer> appservers;

        public List<AppServer> getAppServers() {
            return appservers;
        }
    }

    // Link record between a VM and an application server; both links are optional.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class AppServerVm {

        @JsonProperty
        private Links links;

        @JsonProperty
        private String appServerId;

        public Links getLinks() {
            return links;
        }

        public String getAppServerId() {
            return appServerId;
        }

        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Links {

            @JsonProperty
            private Link vm;

            @JsonProperty
            private Link server;

            public String getVm() {
                return (vm != null) ? vm.getHref() : null;
            }

            public String getServer() {
                return (server != null) ? server.getHref() : null;
            }
        }
    }

    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class AppServerVms {

        @JsonProperty
        private List<AppServerVm> appservervms;

        public List<AppServerVm> getAppServerVms() {
            // When the key is absent each call builds a new empty list, so items added to it are
            // lost; the method never returns null.
            return (appservervms != null) ? appservervms : new ArrayList<>();
        }
    }

    // Application database with protection info, file paths and many links. isEligibleForPIT
    // treats a missing flag as eligible.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class Database {

        final public static String TYPE_ORACLE = "oracle";
        final public static String TYPE_SQL = "sql";

        @JsonProperty
        private Links links;

        @JsonProperty
        private String name;

        @JsonProperty
        private String location;

        @JsonProperty
        private String id;

        @JsonProperty
        private String siteId; // object site id

        @JsonProperty
        private String type;

        @JsonProperty
        private ProtectionInfo protectionInfo;

        @JsonProperty
        private VmInfo vmInfo;

        // Boxed and named like its getter; it is left null when the JSON omits the key.
        @JsonProperty
        private Boolean isEligibleForPIT;

        @JsonProperty
        private List<Path> paths;

        @JsonProperty
        private String databaseGroupPk;

        @JsonProperty
        private String jobGroupName;

        @JsonProperty
        private String subType;

        @JsonProperty
        private String metadataPath;

        @JsonProperty
        private List<String> alternatePaths;


        public Links getLinks() {
            return links;
        }

        public String getName() {
            return name;
        }

        public String getLocation() {
            return location;
        }

        public String getId() {
            return id;
        }

        public String getSubType() {
            return subType;
        }

        public String getSiteId() {
            return siteId;
        }

        public String getType() {
            return type;
        }

        public String getJobGroupName() {
            return jobGroupName;
        }

        public boolean isOracle() {
            return TYPE_ORACLE.equalsIgnoreCase(type);
        }

        public boolean isSql() {
            return TYPE_SQL.equalsIgnoreCase(type);
        }

        public ProtectionInfo getProtectionInfo() {
            return protectionInfo;
        }

        public VmInfo getVmInfo() {
            return vmInfo;
        }

        public boolean isEligibleForPIT() {
            // Example: absent or null gives true; an explicit false gives false.
            return (isEligibleForPIT != null) ? isEligibleForPIT : true;
        }

        public List<Path> getPaths() {
            return paths;
        }

        public String getDatabaseGroupPk() {
            return databaseGroupPk;
        }

        public String getMetadataPath() {
            return metadataPath;
        }

        public List<String> getAlternatePaths() {
            return alternatePaths;
        }

        // One database file: its name, mount point and file type.
        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Path {
            @JsonProperty
            private String name;

            @JsonProperty
            private String mountPoint;

            @JsonProperty
            private String fileType;

            public String getName() {
                return name;
            }

            public String getMountPoint() {
                return mountPoint;
            }

            public String getFileType() {
                return fileType;
            }
        }

        // self, recoverypoint, copies, backupmetadata, versions, instance and vm are required and
        // throw NullPointerException when missing. The ten remaining disk and destination-volume
        // links return null when absent.
        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Links {

            @JsonProperty
            private Link self;

            @JsonProperty
            private Link recoverypoint;

            @JsonProperty
            private Link copies;

            @JsonProperty
            private Link dataDisks;

            @JsonProperty
            private Link logDisks;

            @JsonProperty
            private Link backupmetadata;

            @JsonProperty
            private Link versions;

            @JsonProperty
            private Link instance;

            @JsonProperty
            private Link vm;

            @JsonProperty
            private Link databaseGroup;

            @JsonProperty
            private Link logdestinationvirtualdisk;

            @JsonProperty
            private Link logdestinationvolume;

            @JsonProperty
            private Link osVolumes;

            @JsonProperty
            private Link destinationDataVolume;

            @JsonProperty
            private Link destinationLogVolume;

            @JsonProperty
            private Link destinationDataOsVolume;

            @JsonProperty
            private Link destinationLogOsVolume;

            public String getSelf() {
                return self.getHref();
            }

            public String getRecoveryPoint() {
                return recoverypoint.getHref();
            }

            public String getCopies() {
                return copies.getHref();
            }

            public String getDataDisks() {
                return (dataDisks != null) ? dataDisks.getHref() : null;
            }

            public String getLogDisks() {
                return (logDisks != null) ? logDisks.getHref() : null;
            }

            public String getBackupMetadata() {
                return backupmetadata.getHref();
            }

            public String getVersions() {
                return versions.getHref();
            }

            public String getInstance() {
                return instance.getHref();
            }

            public String getVm() {
                return vm.getHref();
            }

            public String getDatabaseGroup() {
                return databaseGroup != null ? databaseGroup.getHref() : null;
            }

            public String getLogDestinationVirtualDisk() {
                return logdestinationvirtualdisk != null ? logdestinationvirtualdisk.getHref() : null;
            }

            public String getLogDestinationVolume() {
                return logdestinationvolume != null ? logdestinationvolume.getHref() : null;
            }

            public String getOsVolumes() {
                return osVolumes != null ? osVolumes.getHref() : null;
            }

            public String getDestinationDataVolume() {
                return destinationDataVolume != null ? destinationDataVolume.getHref() : null;
            }

            public String getDestinationLogVolume() {
                return destinationLogVolume != null ? destinationLogVolume.getHref() : null;
            }

            public String getDestinationDataOsVolume() {
                return destinationDataOsVolume != null ? destinationDataOsVolume.getHref() : null;
            }

            public String getDestinationLogOsVolume() {
                return destinationLogOsVolume != null ? destinationLogOsVolume.getHref() : null;
            }
        }
    }

    // Reads the versions key; the getter names the list getDatabases.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class DatabaseVersions {

        @JsonProperty
        private List<Database> versions;

        public List<Database> getDatabases() {
            return versions;
        }
    }

    // Database copies: links plus a package-private, annotated list of VersionCopy entries.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class DatabaseCopy {
        @JsonProperty
        private Links links;

        @JsonProperty
        List<VersionCopy> copies;

        public Links getLinks() {
            return links;
        }

        public List<VersionCopy> getCopies() {
            return copies;
        }

        // self and up are required by their getters; version returns null when missing.
        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Links {

            @JsonProperty
            private Link self;

            @JsonProperty
            private Link up;

            @JsonProperty
            private Link version;

            public String getSelf() {
                return self.getHref();
            }

            public String getUp() {
                return up.getHref();
            }

            public String getVersion() {
                return version != null ? version.getHref() : null;
            }
        }

        // Copy record without @JsonProperty on its fields; Jackson binds it through the public
        // getters and setters. sessionId is a String here, while versionSessionId is a Long.
        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class VersionCopy {

            private String id;
            private String name;
            private String sessionId;
            private Long copyTime;
            private Long storageProfileId;
            private String storageProfileName;
            private String siteId;
            private String recoveryPoint;
            private boolean primary;
            private ProtectionInfo protectionInfo;
            private Long versionSessionId;
            // Elements are untyped, so Jackson fills them with generic maps, unlike Copy.mappings,
            // which builds typed Mapping objects.
            private List<Object> mappings;

            public String getId() {
                return id;
            }

            public void setId( String id )
            {
                this.id = id;
            }

            public String getName()
            {
                return name;
            }

            public void setName( String name )
            {
                this.name = name;
            }

            public String getSessionId() {
                return sessionId;
            }

            public void setSessionId(String sessionId) {
                this.sessionId = sessionId;
            }

            public Long getCopyTime()
            {
                return copyTime;
            }

            public void setCopyTime( Long copyTime )
            {
                this.copyTime = copyTime;
            }

            public Long getStorageProfileId() {
                return storageProfileId;
            }

            public void setStorageProfileId(Long storageProfileId) {
                this.storageProfileId = storageProfileId;
            }

            public String getStorageProfileName() {
                return storageProfileName;
            }

            public void setStorageProfileName(String storageProfileName) {
                this.storageProfileName = storageProfileName;
            }

            public String getSiteId() {
                return siteId;
            }

            public void setSiteId( String siteId )
            {
                this.siteId = siteId;
            }

            public String getRecoveryPoint() {
                return recoveryPoint;
            }

            public void setRecoveryPoint( String recoveryPoint )
            {
                this.recoveryPoint = recoveryPoint;
            }

            public boolean isPrimary()
            {
                return primary;
            }

            public void setPrimary( boolean primary )
            {
                this.primary = primary;
            }

            public ProtectionInfo getProtectionInfo()
            {
                return protectionInfo;
            }

            public void setProtectionInfo( ProtectionInfo protectionInfo )
            {
                this.protectionInfo = protectionInfo;
            }


            public Long getVersionSessionId() {
                return versionSessionId;
            }

            public void setVersionSessionId(Long versionSessionId) {
                this.versionSessionId = versionSessionId;
            }

            public List<Object> getMappings() {
                return mappings;
            }

            public void setMappings(List<Object> mappings) {
                this.mappings = mappings;
            }

            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();

                sb.append("Version Copy:");
                sb.append("Mappings:" + mappings);

                return sb.toString();
            }

            // Resolves ahead of Catalog.ProtectionInfo inside VersionCopy. It lacks
            // @JsonIgnoreProperties, so an unknown key fails deserialization unless the mapper is
            // configured otherwise.
            public static class ProtectionInfo
            {
                private String policyName;
                private String subPolicyName;
                private String subPolicyType;
                private Long protectionTime;
                /**
                 * Primitive long, so an absent copyTime reads as 0, while protectionTime above is
                 * boxed and reads as null.
                 */
                private long copyTime;
                private String protectionMethod;

                public String getPolicyName()
                {
                    return this.policyName;
                }

                public void setPolicyName(String policyName)
                {
                    this.policyName = policyName;
                }

                public String getSubPolicyName()
                {
                    return this.subPolicyName;
                }

                public void setSubPolicyName(String subPolicyName)
                {
                    this.subPolicyName = subPolicyName;
                }

                public String getSubPolicyType() {
                    return subPolicyType;
                }

                public void setSubPolicyType(String subPolicyType) {
                    this.subPolicyType = subPolicyType;
                }

                public Long getProtectionTime() {
                    return protectionTime;
                }

                public void setProtectionTime(Long protectionTime) {
                    this.protectionTime = protectionTime;
                }

                public long getCopyTime() {
                    return copyTime;
                }

                public void setCopyTime(long copyTime) {
                    this.copyTime = copyTime;
                }

                public String getProtectionMethod() {
                    return protectionMethod;
                }

                public void setProtectionMethod(String protectionMethod) {
                    this.protectionMethod = protectionMethod;
                }
            }
        }
    }

    // File search hit: a summary with name, location and parent key, plus links whose osvolume
    // entry is optional.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class File {

        @JsonProperty
        private Links links;

        @JsonProperty
        private Summary summary;

        public Links getLinks() {
            return links;
        }

        public Summary getSummary() {
            return summary;
        }

        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Links {

            @JsonProperty
            private Link self;

            @JsonProperty
            private Link osvolume;

            public String getSelf() {
                return self.getHref();
            }

            public String getOsVolume() {
                // Null when the file has no osvolume link.
                return (osvolume != null) ? osvolume.getHref() : null;
            }
        }

        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Summary {

            @JsonProperty
            private String name;

            @JsonProperty
            private String location;

            @JsonProperty
            private String parentPk;

            public String getParentPk() {
                return parentPk;
            }

            public String getName() {
                return name;
            }

            public String getLocation() {
                return location;
            }
        }
    }

    // Wrapper for a results array of File, null when absent.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class FileSearchResults {

        @JsonProperty
        private List<File> results;

        public List<File> getResults() {
            return results;
        }

    }

    // Application disk: uuid, vendor and links. self, recoverypoint and copies are required;
    // storagevolume and virtualdisk are optional.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class ApplicationDisk {

        @JsonProperty
        private Links links;

        @JsonProperty
        private String uuid;

        @JsonProperty
        private String vendor;

        public Links getLinks() {
            return links;
        }

        public String getUuid() {
            return uuid;
        }

        public String getVendor() {
            return vendor;
        }

        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Links {

            @JsonProperty
            private Link self;

            @JsonProperty
            private Link recoverypoint;

            @JsonProperty
            private Link copies;

            @JsonProperty
            private Link storagevolume;

            @JsonProperty
            private Link virtualdisk;


            public String getSelf() {
                return self.getHref();
            }

            public String getRecoveryPoint() {
                return recoverypoint.getHref();
            }

            public String getCopies() {
                return copies.getHref();
            }

            public String getStorageVolume() {
                return (storagevolume != null) ? storagevolume.getHref() : null;
            }

            public String getVirtualDisk() {
                return (virtualdisk != null) ? virtualdisk.getHref() : null;
            }
        }

    }

    // Reads the disks key; the getter is named getApplicationDisks.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class ApplicationDisks {
        @JsonProperty
        private List<ApplicationDisk> disks;

        public List<ApplicationDisk> getApplicationDisks() {
            return disks;
        }
    }

    // The first form of an application backup's metadata, which 137's older DatabaseCatalogLoaders
    // read: each instance's or database's metadata by its id, under the properties like V2's.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class BackupMetadata {

        @JsonProperty
        private Properties properties;

        // Null when either properties or its instances map is absent. Map values are untyped JSON
        // trees, such as nested maps.
        public Map<String, Object> getInstances() {
            return properties != null ? properties.instances : null;
        }

        // Its private instances field is read directly by the outer getter, which nesting in
        // Catalog allows.
        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Properties {

            @JsonProperty
            private Map<String, Object> instances;
        }
    }

    // Versioned metadata. Every accessor first checks properties and otherwise falls back: single
    // types true, multiple types false, version 1, collections null.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class BackupMetadataV2 {

        @JsonProperty
        private Properties properties;

        public boolean isMetadataSingle() {
            // With no properties at all, metadata counts as single, matching the null-type rule in
            // Properties.
            return properties != null ? properties.isSingleAppMetadataType() : true;
        }

        public boolean isMetadataMultiple() {
            return properties != null ? properties.isMultipleAppMetadataType() : false;
        }

        public String getMetadataType() {
            return properties != null ? properties.appMetadataType : null;
        }

        public Collection<AppServerMetadata> getMetadata() {
            // Returns only the map's values; the string keys are dropped, so callers have to
            // identify servers through each entry's appServerId.
            return properties != null ? properties.getMetadata() : null;
        }

        public String getSnapshotMetadataType() {
            return properties != null ? properties.snapshotBackupMetadataType : null;
        }

        public Collection<AppServerMetadata> getSnapshotMetadata() {
            return properties != null ? properties.getSnapshotMetadata() : null;
        }

        public boolean isLogMetadataSingle() {
            return properties != null ? properties.isSingleLogMetadataType() : true;
        }

        public boolean isLogMetadataMultiple() {
            return properties != null ? properties.isMultipleLogMetadataType() : false;
        }

        public String getLogMetadataType() {
            return properties != null ? properties.logMetadataType : null;
        }

        public Collection<AppServerMetadata> getLogBackupMetadata() {
            return properties != null ? properties.getLogMetadata() : null;
        }

        public int getVersion() {
            // Defaults to 1 both when properties is missing and when its version is null.
            return properties != null ? properties.getVersion() : 1;
        }

        public boolean isVersion2() {
            // Exact test: version 3 gives false here, just like version 1.
            return getVersion() == 2;
        }

        // Metadata maps keyed by string, each with a type string that says whether it holds one or
        // several entries, plus a version.
        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Properties {

            @JsonProperty
            private String appMetadataType;

            // Default Jackson map binding keeps JSON key order; getMetadata returns a live
            // values() view of this map.
            @JsonProperty
            private Map<String, AppServerMetadata> metadata;

            @JsonProperty
            private String snapshotBackupMetadataType;

            @JsonProperty
            private Map<String, AppServerMetadata> snapshotBackupMetadata;

            @JsonProperty
            private String logMetadataType;

            @JsonProperty
            private Map<String, AppServerMetadata> logBackupMetadata;

            @JsonProperty
            private Integer version;

            // Static and not final, so reassigning one changes every later single or multiple
            // check.
            public static String METADATA_TYPE_SINGLE = "SINGLE";
            public static String METADATA_TYPE_MULTIPLE = "MULTIPLE";

            public boolean isSingleAppMetadataType() {
                // Null type counts as single. Example: "multiple" gives false here and true in
                // isMultipleAppMetadataType; "OTHER" gives false in both.
                if (appMetadataType == null) {
                    return true;
                }
                return METADATA_TYPE_SINGLE.equalsIgnoreCase(appMetadataType);
            }

            public boolean isMultipleAppMetadataType() {
                // The constant is the receiver, so a null type gives false without throwing.
                return METADATA_TYPE_MULTIPLE.equalsIgnoreCase(appMetadataType);
            }

            public Collection<AppServerMetadata> getMetadata() {
                return (metadata != null) ? metadata.values() : null;
            }

            public Collection<AppServerMetadata> getSnapshotMetadata() {
                return (snapshotBackupMetadata != null) ? snapshotBackupMetadata.values() : null;
            }

            public boolean isSingleLogMetadataType() {
                // Same rule as the app type: null or any case of SINGLE gives true.
                if (logMetadataType == null) {
                    return true;
                }
                return METADATA_TYPE_SINGLE.equalsIgnoreCase(logMetadataType);
            }

            public boolean isMultipleLogMetadataType() {
                return METADATA_TYPE_MULTIPLE.equalsIgnoreCase(logMetadataType);
            }

            public Collection<AppServerMetadata> getLogMetadata() {
                return (logBackupMetadata != null) ? logBackupMetadata.values() : null;
            }

            public int getVersion() {
                // Unboxes null-safely, defaulting to 1 when the key is absent.
                return (version != null) ? version : 1;
            }
        }

        // One application server's metadata: its id, its address and an untyped metadata tree.
        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class AppServerMetadata {

            @JsonProperty
            private String appServerId;

            @JsonProperty
            private String appServerAddress;

            @JsonProperty
            private Object metadata;

            public String getAppServerId() {
                return appServerId;
            }

            public String getAppServerAddress() {
                return appServerAddress;
            }

            public Object getMetadata() {
                return metadata;
            }
        }
    }

    // Older shape with metadata and log metadata kept as untyped objects; both getters return null
    // when properties is absent.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class BackupMetadataV1 {

        @JsonProperty
        private Properties properties;

        public Object getMetadata() {
            return (properties != null) ? properties.metadata : null;
        }

        public Object getLogBackupMetadata() {
            return (properties != null) ? properties.logBackupMetadata : null;
        }

        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Properties {

            @JsonProperty
            private Object metadata;

            @JsonProperty
            private Object logBackupMetadata;
        }
    }

    // Database group with a primary instance key and a list of secondary instance keys.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class DatabaseGroup {

        @JsonProperty
        private Links links;

        @JsonProperty
        private String name;

        @JsonProperty
        private String id;

        @JsonProperty
        private String primaryInstancePk;

        @JsonProperty
        private List<String> secondaryInstancePks;

        public Links getLinks() {
            return links;
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        public String getPrimaryInstancePk() {
            return primaryInstancePk;
        }

        public List<String> getSecondaryInstancePks() {
            return secondaryInstancePks;
        }

        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Links {

            @JsonProperty
            private Link self;

            @JsonProperty
            private Link instances;

            public String getSelf() {
                return self.getHref();
            }

            public String getInstances() {
                // Dereferences unchecked; instances must be present in the JSON.
                return instances.getHref();
            }
        }
    }

    // Wrapper for a databasegroups array; the getter keeps that lowercase spelling.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class DatabaseGroups {

        @JsonProperty
        private List<DatabaseGroup> databasegroups;

        public DatabaseGroups () {

        }

        public List<DatabaseGroup> getDatabasegroups() {
            return databasegroups;
        }
    }

    // Operating-system volume with logical-volume names, mount points, partitions, protection info
    // and a free-form metadata map.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class OsVolume {

        @JsonProperty
        private Links links;

        @JsonProperty
        private String name;

        @JsonProperty
        private String pk;

        @JsonProperty
        private String lvName;

        @JsonProperty
        private String vgName;

        @JsonProperty
        private String fsType;

        @JsonProperty
        private String volumeSerialNo;

        @JsonProperty
        private List<String> mountPoints;

        @JsonProperty
        private List<Disk> disks;

        @JsonProperty
        private ProtectionInfo protectionInfo;

        @JsonProperty
        private VmInfo vmInfo;

        @JsonProperty
        private Map<String, Object>  volumeMetadata;


        public Links getLinks() {
            return links;
        }

        public String getName() {
            return name;
        }

        public List<String> getMountPoints() {
            return mountPoints;
        }

        public boolean isVirtual() {
            // Virtual exactly when vmInfo was present. Example: a volume whose JSON has vmInfo
            // {name "x"} gives true; without that key it gives false.
            return vmInfo != null;
        }

        public String getPk() {
            return pk;
        }

        public String getLvName() {
            return lvName;
        }

        public String getVgName() {
            return vgName;
        }

        public String getFsType() {
            return fsType;
        }

        public String getVolumeSerialNo() {
            return volumeSerialNo;
        }

        public List<Disk> getDisks() {
            return disks;
        }

        public ProtectionInfo getProtectionInfo() {
            return protectionInfo;
        }

        public Map<String, Object> getVolumeMetaData(){
            // Untyped values; null when the volumeMetadata key is absent.
            return volumeMetadata;
        }

        // self and disks are required by their getters; recoverypoint, copies, latestversion and
        // appserver return null when absent.
        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Links {

            @JsonProperty
            private Link self;

            @JsonProperty
            private Link recoverypoint;

            @JsonProperty
            private Link copies;

            @JsonProperty
            private Link disks;

            @JsonProperty
            private Link latestversion;

            @JsonProperty
            private Link appserver;

            public String getSelf() {
                return self.getHref();
            }

            public String getRecoveryPoint() {
                return (recoverypoint != null) ? recoverypoint.getHref() : null;
            }

            public String getCopies() {
                return (copies != null) ? copies.getHref() : null;
            }

            public String getDisks() {
                return disks.getHref();
            }

            public String getLatestVersion() {
                return (latestversion != null) ? latestversion.getHref() : null;
            }

            public String getAppServer() {
                return (appserver != null) ? appserver.getHref() : null;
            }
        }

        // Partition entry: parent disk, partition and partition type strings.
        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Disk {

            @JsonProperty
            private String parentDisk;

            @JsonProperty
            private String partition;

            @JsonProperty
            private String partitionType;

            public String getParentDisk() {
                return parentDisk;
            }

            public String getPartition() {
                return partition;
            }

            public String getPartitionType() {
                return partitionType;
            }
        }
    }

    // Reads the volumes key as OsVolume elements; the getter is named getOsVolumes.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class OsVolumes {

        @JsonProperty
        private List<OsVolume> volumes;

        public OsVolumes () {

        }

        public List<OsVolume> getOsVolumes() {
            return volumes;
        }
    }

    // user and sshUser are bare Link objects at the top level rather than under links; both
    // getters return their href or null.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class ObjectWithUser {

        @JsonProperty
        private Link user;

        @JsonProperty
        private Link sshUser;

        @JsonProperty
        private String type;

        @JsonProperty
        private String version;

        public String getUser() {
            return (user != null) ? user.getHref() : null;
        }

        public String getSshUser() {
            return (sshUser != null) ? sshUser.getHref() : null;
        }

        public String getType() {
            return type;
        }

        public String getVersion() {
            return version;
        }

    }

    // Storage server reference; site is kept as a raw string.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class StorageServer {

        @JsonProperty
        private String storageType;

        @JsonProperty
        private String storageId;

        @JsonProperty
        private String storageServerId;

        @JsonProperty
        private String site;

        public String getStorageType() {
            return storageType;
        }

        public String getStorageId() {
            return storageId;
        }

        // Falls back to the storage id when no separate server id is given
        public String getStorageServerId() {
            return (storageServerId != null) ? storageServerId : storageId;
        }

        public String getSite() {
            return site;
        }

    }

    // Cloud endpoint. Its connection settings sit in a private Properties object that the outer
    // getters read field by field, each returning null when properties is absent.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class Cloud {

        @JsonProperty
        private Links links;

        @JsonProperty
        private String id;

        @JsonProperty
        private String name;

        @JsonProperty
        private String type;

        // Top-level Link rather than an entry under links; getAccessKeyHref unwraps it
        // null-safely.
        @JsonProperty
        private Link accesskey;

        @JsonProperty
        private Properties properties;

        @JsonProperty
        private String provider;

        @JsonIgnoreProperties (ignoreUnknown = true)
        public static class Links {

            @JsonProperty
            private Link self;

            public String getSelf() {
                return self.getHref();
            }

        }

        // Has no getters and no @JsonIgnoreProperties, so unless the ObjectMapper is configured
        // otherwise an unknown key inside properties fails deserialization.
        public static class Properties {

            @JsonProperty
            private String type;

            @JsonProperty
            private Link certificate;

            @JsonProperty
            private String hostname;

            @JsonProperty
            private Integer port;

            @JsonProperty
            private Boolean ssl;

            @JsonProperty
            private String bucket;

            @JsonProperty
            private String endpoint;

            @JsonProperty
            private String region;

            @JsonProperty
            private String archiveBucket;
        }

        public Links getLinks() {
            return links;
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        public String getProvider() {
            return provider;
        }

        public String getHostname() {
            return (properties != null) ? properties.hostname : null;
        }

        public Integer getPort() {
            // Example: properties with port 443 gives 443; a missing port or a missing properties
            // object gives null, so callers must check before unboxing.
            return (properties != null && properties.port != null) ? properties.port : null;
        }

        public Boolean isSsl() {
            // Boxed Boolean: null when either properties or ssl is absent, so using it directly in
            // a condition can throw.
            return (properties != null && properties.ssl != null) ? properties.ssl : null;
        }

        public String getBucket() {
            return (properties != null) ? properties.bucket : null;
        }

        public String getArchiveBucket() {
            return (properties != null) ? properties.archiveBucket : null;
        }

        public String getEndpoint() {
            return (properties != null) ? properties.endpoint : null;
        }

        public String getCertificateHref() {
            // Both properties and its certificate link must exist; otherwise the result is null.
            return (properties != null && properties.certificate != null) ? properties.certificate.getHref() : null;
        }

        public String getAccessKeyHref( ) {
            return (accesskey != null) ? accesskey.getHref() : null;
        }

        public String getRegion(){
            return (properties != null) ? properties.region : null;
        }

        public String getType(){
            return (properties != null) ? properties.type : null;
        }
    }

    // Storage attachment with device, volume, system, subsystem and storage ids, each null when
    // missing.
    @JsonIgnoreProperties (ignoreUnknown = true)
    public static class Attachment {

        @JsonProperty
        private String deviceName;

        @JsonProperty
        private String storageVolumeId;

        @JsonProperty
        private String storageSystemId;

        @JsonProperty
        private String storageSubsystemId;

        @JsonProperty
        private String storageType;

        @JsonProperty
        private String storageId;

        public Attachment() {

        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getStorageVolumeId() {
            return storageVolumeId;
        }

        public String getStorageSystemId() {
            return storageSystemId;
        }

        public String getStorageSubsystemId() {
            return storageSubsystemId;
        }

        public String getStorageType() {
            return storageType;
        }

        public String getStorageId() {
            return storageId;
        }

    }

    // Object-storage service data: URLs, interface, type and bucket. Like Cloud.Properties it
    // lacks @JsonIgnoreProperties, so an unknown key fails deserialization unless the mapper is
    // configured otherwise.
    public static class ObjectStorageInfo {

        @JsonProperty
        private String cloudServiceUrl;

        @JsonProperty
        private String cloudServiceType;

        @JsonProperty
        private String cloudServiceInterface;

        @JsonProperty
        private String cloudRegistrationUrl;

        @JsonProperty
        private String encPassPhraseUrl;

        @JsonProperty
        private String bucket;

        public ObjectStorageInfo() {

        }

        public String getCloudServiceUrl() {
            return cloudServiceUrl;
        }

        public String getEncPassPhraseUrl() {
            return encPassPhraseUrl;
        }

        public String getBucket() {
            return bucket;
        }

        public String getCloudServiceType() {
            return cloudServiceType;
        }

        public String getCloudServiceInterface() {
            return cloudServiceInterface;
        }

        public String getCloudRegistrationUrl() {
            return cloudRegistrationUrl;
        }
    }

}
