/*
 * Holds a Jackson-bound JSON list of virtual machines: the outer object carries one list, and each
 * entry nests optional objects for links, metadata, config, runtime and guest details. Every
 * nested type ignores unknown JSON properties, so extra fields in the input do not fail binding.
 * The VM entry hides the nesting behind flat accessors that walk each chain and return null when
 * any step is missing, so callers rarely need the nested types. Entries compare and hash by uuid,
 * and an application-server object can be attached after binding through a setter.
 */
package com.seldevel.ecx.serviceprovider.helper.application.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VSphereVms
{
    /**
     * Starts as an empty list, so a payload with no vms key leaves an empty list rather than null.
     */
    @JsonProperty
    private final List<VSphereVm> vms = new ArrayList<VSphereVm>();

    /**
     * Returns the held list itself, not a copy, so changes a caller makes to it show up in this
     * object and in its toString.
     */
    public List<VSphereVm> getVMs()
    {
        return vms;
    }

    @Override
    public String toString()
    {
        return vms.toString();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class VSphereVm
    {
        @JsonProperty
        private Links links;

        @JsonProperty
        private String name;

        @JsonProperty
        private String uuid;

        @JsonProperty
        private Metadata metadata;

        @JsonProperty
        private String hostId;

        @JsonProperty
        private Config config;

        @JsonProperty
        private RunTimeInfo runTimeInfo;

        @JsonProperty
        private String guestFullName;

        @JsonProperty
        private GuestInfo guestInfo;

        private AppServer appServer;

        public String getName()
        {
            return name;
        }

        /**
         * Returns null both when runTimeInfo is absent and when it has no powerState, so callers
         * cannot tell these two cases apart.
         */
        public String getPowerState()
        {
            if (runTimeInfo != null) {
                return runTimeInfo.getPowerState();
            }
            return null;
        }

        public String getUuid()
        {
            return uuid;
        }

        public String getMetadataPath()
        {
            if (metadata != null) {
                return metadata.getPath();
            }
            return null;
        }

        public String getMetadataParentVmFolderId()
        {
            if (metadata != null) {
                return metadata.getParentVmFolderId();
            }
            return null;
        }

        public String getGuestId()
        {
            if (config != null) {
                return config.getGuestId();
            }
            return null;
        }

        public String getInstanceUuid()
        {
            if (config != null) {
                return config.getInstanceUuid();
            }
            return null;
        }

        /**
         * Each link getter checks both the links block and the named link before reading href, so
         * a missing block or a missing entry yields null instead of a NullPointerException.
         */
        public String getSelfUrl()
        {
            if (links != null && links.getSelf() != null) {
                return links.getSelf().getHref();
            }
            return null;
        }

        public String getDatastoresUrl()
        {
            if (links != null && links.getDatastores() != null) {
                return links.getDatastores().getHref();
            }
            return null;
        }

        public String getVsphereUrl()
        {
            if (links != null && links.getVsphere() != null) {
                return links.getVsphere().getHref();
            }
            return null;
        }

        /**
         * Merges the address lists of every net entry into one new mutable set, so an address
         * reported on two entries appears once; for example entries listing [a, b] and [b, c] give
         * {a, b, c}. A missing guestInfo, net list or per-entry address list gives an empty or
         * partial set, never null.
         */
        public Set<String> getAllIpAddresses()
        {
            final Set<String> allIps = new HashSet<String>();
            if (guestInfo == null) {
                return allIps;
            }
            final List<NetworkInfo> networkInfos = guestInfo.getNet();
            if (networkInfos == null) {
                return allIps;
            }
            for (final NetworkInfo networkInfo : networkInfos) {
                final List<String> ips = networkInfo.getIpAddress();
                if (ips == null) {
                    continue;
                }
                allIps.addAll(ips);
            }
            return allIps;
        }

        /**
         * Equality rests on uuid alone, so two entries that differ in every other field but share
         * a uuid are equal and a HashSet keeps only one. An entry with a null uuid equals only
         * itself, through the identity check that runs before the uuid test.
         */
        @Override
        public boolean equals(final Object obj)
        {
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof VSphereVm)) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            final VSphereVm rhs = (VSphereVm) obj;
            return uuid != null && uuid.equals(rhs.getUuid());
        }

        /**
         * Kept in step with equals: the uuid hash when present, otherwise the identity hash, so
         * null-uuid entries that equal only themselves still hash consistently.
         */
        @Override
        public int hashCode()
        {
            return (uuid == null) ?  super.hashCode() : uuid.hashCode();
        }

        public String getCredentialsUrl()
        {
            if (links != null && links.getCredentials() != null) {
                return links.getCredentials().getHref();
            }
            return null;
        }

        public String getHostId() {
            return hostId;
        }

        public String getGuestFullName() {
            return guestFullName;
        }

        public GuestInfo getGuestInfo() {
            return guestInfo;
        }

        public AppServer getAppServer()
        {
            return appServer;
        }

        public void setAppServer(final AppServer appServer)
        {
            this.appServer = appServer;
        }

        /**
         * Reads the path through getMetadataPath, so a missing metadata block prints as the text
         * null rather than failing.
         */
        @Override
        public String toString()
        {
            final StringBuilder sb = new StringBuilder();
            sb.append("Name:");
            sb.append(name);
            sb.append(" Uuid:");
            sb.append(uuid);
            sb.append(" Metadatapath");
            sb.append(getMetadataPath());
            return sb.toString();
        }

        /**
         * Returns the value of the first extraConfig entry whose key is exactly
         * "seldevel.vm.mode". Returns null when config or extraConfig is absent, or when no key
         * matches.
         */
        public String getSeldevelVmType()
        {
            if (config != null) {
                final List<ExtraConfig> extra = config.getExtraConfig();
                if(extra != null) {
                    for(final ExtraConfig e: extra) {
                        if(e.getKey().equals("seldevel.vm.mode")) {
                            return e.getValue();
                        }
                    }
                }
            }
            return null;
        }
    }

    /**
     * This type and the holders below only read data: Jackson fills their private fields through
     * the annotations and they expose getters only.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Metadata
    {

        @JsonProperty
        private String path;

        @JsonProperty
        private String parentVmFolderId;

        public String getPath()
        {
            return path;
        }

        public String getParentVmFolderId()
        {
            return parentVmFolderId;
        }
    }

    /**
     * Each field is one named link object carrying an href; any of them may be absent from the
     * JSON and then stays null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Links
    {
        @JsonProperty
        private Link self;

        @JsonProperty
        private Link datastores;

        @JsonProperty
        private Link vsphere;

        @JsonProperty
        private Link credentials;

        public Link getSelf()
        {
            return self;
        }

        public Link getDatastores()
        {
            return datastores;
        }

        public Link getVsphere()
        {
            return vsphere;
        }

        public Link getCredentials()
        {
            return credentials;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Link
    {
        @JsonProperty
        private String href;

        public String getHref()
        {
            return href;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Config
    {
        @JsonProperty
        private String guestId;

        @JsonProperty
        private String instanceUuid;

        /**
         * Searched in order by getSeldevelVmType, so when a key repeats, the first matching entry
         * wins.
         */
        @JsonProperty
        private List<ExtraConfig> extraConfig;

        public String getGuestId()
        {
            return guestId;
        }

        public String getInstanceUuid()
        {
            return instanceUuid;
        }

        public List<ExtraConfig> getExtraConfig()
        {
            return extraConfig;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class RunTimeInfo
    {
        @JsonProperty
        private String powerState;

        public String getPowerState()
        {
            return powerState;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ExtraConfig
    {
        @JsonProperty
        private String key;

        @JsonProperty
        private String value;

        public String getKey()
        {
            return key;
        }

        public String getValue()
        {
            return value;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class GuestInfo {

        @JsonProperty
        private String hostName;

        @JsonProperty
        private List<NetworkInfo> net;

        /**
         * No flat accessor on VSphereVm surfaces hostName; callers reach it through getGuestInfo.
         */
        public String getHostName() {
            return hostName;
        }

        public List<NetworkInfo> getNet() {
            return net;
        }
    }

    /**
     * One of these per element of the guest net list; its address list may be null, which
     * getAllIpAddresses skips.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class NetworkInfo {
        @JsonProperty
        private List<String> ipAddress;

        public List<String> getIpAddress() {
            return ipAddress;
        }
    }
}
