/*
 * Describes a plugin as read from JSON: its id, name, version, image and icon locations, the
 * capabilities it supports and the naming rules its storage imposes. Support splits capabilities
 * into an inventory flag plus separate backup and restore flag pairs, and NameRules holds one
 * NameRule per object kind. Unknown keys are ignored at every level, so extra fields in the JSON
 * are skipped rather than failing the read.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class PluginInformation
{
    private String id;
    private String name;
    private String version;
    private String imageUrl;
    private String iconUrl;
    /**
     * Null when the JSON has no supports object; a caller must check before reading any
     * capability.
     */
    private Support supports;
    /**
     * Likewise null when nameRules is absent.
     */
    private NameRules nameRules;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl)
    {
        this.iconUrl = iconUrl;
    }

    public Support getSupports()
    {
        return supports;
    }

    public void setSupports(Support supports)
    {
        this.supports = supports;
    }

    public NameRules getNameRules()
    {
        return nameRules;
    }

    public void setNameRules(NameRules nameRules)
    {
        this.nameRules = nameRules;
    }

    /**
     * Capabilities the plugin can support
     */
    @JsonIgnoreProperties(ignoreUnknown=true)
    static public class Support {

        /**
         * Primitive flag, so an absent inventory key reads as false.
         */
        private boolean inventory;
        private BackupSupport backup;
        private RestoreSupport restore;

        /**
         * The capability accessors here and in the nested classes omit the get/is prefix, so
         * Jackson does not serialize them; the values are only bound inbound through the setters.
         */
        public boolean inventory()
        {
            return inventory;
        }

        public void setInventory(boolean inventory)
        {
            this.inventory = inventory;
        }

        public BackupSupport backup()
        {
            return backup;
        }

        public void setBackup(BackupSupport backup)
        {
            this.backup = backup;
        }

        public RestoreSupport restore()
        {
            return restore;
        }

        public void setRestore(RestoreSupport restore)
        {
            this.restore = restore;
        }

        /**
         * Holds the backup flags; both default to false when the JSON omits them, and the whole
         * object is null when backup itself is absent.
         */
        @JsonIgnoreProperties(ignoreUnknown=true)
        static public class BackupSupport {

            private boolean snapshot;
            private boolean replication;

            public boolean snapshot()
            {
                return snapshot;
            }

            public void setSnapshot(boolean snapshot)
            {
                this.snapshot = snapshot;
            }

            public boolean replication()
            {
                return replication;
            }

            public void setReplication(boolean replication)
            {
                this.replication = replication;
            }

        }

        /**
         * Same shape as BackupSupport but for restore; the two are separate types, so a flag added
         * to one does not appear in the other.
         */
        @JsonIgnoreProperties(ignoreUnknown=true)
        static public class RestoreSupport {

            private boolean snapshot;
            private boolean replication;

            public boolean snapshot()
            {
                return snapshot;
            }

            public void setSnapshot(boolean snapshot)
            {
                this.snapshot = snapshot;
            }

            public boolean replication()
            {
                return replication;
            }

            public void setReplication(boolean replication)
            {
                this.replication = replication;
            }

        }

    }

    /**
     * storage specific rules that dictate volume/host name conventions
     */
    @JsonIgnoreProperties(ignoreUnknown=true)
    static public class NameRules {

        /**
         * Each rule is independent and null when its key is missing, so a plugin may supply rules
         * for only some kinds of object.
         */
        private NameRule volume;
        private NameRule consistencyGroup;
        private NameRule snapshot;
        private NameRule host;

        public NameRule volume()
        {
            return volume;
        }

        public void setVolume(NameRule volume)
        {
            this.volume = volume;
        }

        public NameRule consistencyGroup()
        {
            return consistencyGroup;
        }

        public void setConsistencyGroup(NameRule consistencyGroup)
        {
            this.consistencyGroup = consistencyGroup;
        }

        public NameRule snapshot()
        {
            return snapshot;
        }

        public void setSnapshot(NameRule snapshot)
        {
            this.snapshot = snapshot;
        }

        public NameRule host()
        {
            return host;
        }

        public void setHost(NameRule host)
        {
            this.host = host;
        }

        /**
         * One naming constraint: a regular expression for accepted characters, a replacement
         * string and a length cap. Unlike the capability classes it uses get-prefixed accessors,
         * so all three fields are both read from and written to JSON.
         */
        @JsonIgnoreProperties(ignoreUnknown=true)
        static public class NameRule {

            private String acceptedCharsRegex;
            private String replacementChar;
            /**
             * Integer, so an absent limit stays null and is distinguishable from an explicit 0.
             */
            private Integer maximumLength;

            public String getAcceptedCharsRegex()
            {
                return acceptedCharsRegex;
            }

            public void setAcceptedCharsRegex(String acceptedCharsRegex)
            {
                this.acceptedCharsRegex = acceptedCharsRegex;
            }

            public String getReplacementChar()
            {
                return replacementChar;
            }

            public void setReplacementChar(String replacementChar)
            {
                this.replacementChar = replacementChar;
            }

            public Integer getMaximumLength()
            {
                return maximumLength;
            }

            public void setMaximumLength(Integer maximumLength)
            {
                this.maximumLength = maximumLength;
            }

        }

    }

}
