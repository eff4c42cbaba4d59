/*
 * Carries the descriptive part of a plugin as a JSON bean: its name, version, image and icon URLs,
 * what it supports, and the naming rules for volumes, consistency groups, snapshots and hosts.
 * PluginResourceAssembler fills it from a Plugin, and the nested types mirror
 * PluginInformation.Support and PluginInformation.NameRules one for one. The top-level and
 * name-rule types serialize through their get-prefixed getters, while the support types serialize
 * from their fields.
 */
package com.seldevel.ecx.api.storage.restplugin.resource;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

public class PluginInformationResource {
    /**
     * The assembler fills this from plugin.getType(), and the numeric id lives on PluginResource,
     * so clients see the type under the JSON key id.
     */
    private String id; // type
    private String name;
    private String version;
    private String imageUrl;
    private String iconUrl;
    /**
     * When the assembler builds it, its backup and restore parts are never null, because it always
     * creates both and leaves their flags false when the source part is missing.
     */
    private SupportResource supports;
    /**
     * Null when the plugin has no name rules, because the assembler returns null rather than an
     * empty NameRulesResource in that case.
     */
    private NameRulesResource nameRules;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public SupportResource getSupports() {
        return supports;
    }

    public void setSupports(SupportResource supports) {
        this.supports = supports;
    }

    public NameRulesResource getNameRules() {
        return nameRules;
    }

    public void setNameRules(NameRulesResource nameRules) {
        this.nameRules = nameRules;
    }

    /**
     * The accessors use the same names as PluginInformation.Support (inventory(), backup(),
     * restore()) rather than get-prefixed bean names, so JSON is written from the fields.
     */
    @JsonAutoDetect(fieldVisibility = Visibility.ANY)
    public static class SupportResource {
        /**
         * This is a primitive, so an absent value reads as false.
         */
        private boolean inventory;
        private BackupSupportResource backup;
        private RestoreSupportResource restore;

        public boolean inventory() {
            return inventory;
        }

        public void setInventory(boolean inventory) {
            this.inventory = inventory;
        }

        public BackupSupportResource backup() {
            return backup;
        }

        public void setBackup(BackupSupportResource backup) {
            this.backup = backup;
        }

        public RestoreSupportResource restore() {
            return restore;
        }

        public void setRestore(RestoreSupportResource restore) {
            this.restore = restore;
        }

        @JsonAutoDetect(fieldVisibility = Visibility.ANY)
        public static class BackupSupportResource {
            /**
             * Both flags default to false, which is what the assembler leaves when the plugin's
             * Support has no backup part.
             */
            private boolean snapshot;
            private boolean replication;

            public boolean snapshot() {
                return snapshot;
            }

            public void setSnapshot(boolean snapshot) {
                this.snapshot = snapshot;
            }

            public boolean replication() {
                return replication;
            }

            public void setReplication(boolean replication) {
                this.replication = replication;
            }
        }

        @JsonAutoDetect(fieldVisibility = Visibility.ANY)
        public static class RestoreSupportResource {
            /**
             * The assembler leaves both flags false when the plugin's Support has no restore part.
             */
            private boolean snapshot;
            private boolean replication;

            public boolean snapshot() {
                return snapshot;
            }

            public void setSnapshot(boolean snapshot) {
                this.snapshot = snapshot;
            }

            public boolean replication() {
                return replication;
            }

            public void setReplication(boolean replication) {
                this.replication = replication;
            }
        }
    }

    /**
     * Has no JsonAutoDetect override, so it serializes through its get-prefixed getters; any of
     * the four rules may be null when the source rule is absent.
     */
    public static class NameRulesResource {
        private NameRuleResource volume;
        private NameRuleResource consistencyGroup;
        private NameRuleResource snapshot;
        private NameRuleResource host;

        public NameRuleResource getVolume() {
            return volume;
        }

        public void setVolume(NameRuleResource volume) {
            this.volume = volume;
        }

        public NameRuleResource getConsistencyGroup() {
            return consistencyGroup;
        }

        public void setConsistencyGroup(NameRuleResource consistencyGroup) {
            this.consistencyGroup = consistencyGroup;
        }

        public NameRuleResource getSnapshot() {
            return snapshot;
        }

        public void setSnapshot(NameRuleResource snapshot) {
            this.snapshot = snapshot;
        }

        public NameRuleResource getHost() {
            return host;
        }

        public void setHost(NameRuleResource host) {
            this.host = host;
        }

        public static class NameRuleResource {
            /**
             * Copied as a string from the source NameRule; nothing in this class compiles or
             * checks the pattern.
             */
            private String acceptedCharsRegex;
            private String replacementChar;
            /**
             * Boxed, so a null limit from the source rule is kept as null instead of being forced
             * into a number.
             */
            private Integer maximumLength;

            public String getAcceptedCharsRegex() {
                return acceptedCharsRegex;
            }

            public void setAcceptedCharsRegex(String acceptedCharsRegex) {
                this.acceptedCharsRegex = acceptedCharsRegex;
            }

            public String getReplacementChar() {
                return replacementChar;
            }

            public void setReplacementChar(String replacementChar) {
                this.replacementChar = replacementChar;
            }

            public Integer getMaximumLength() {
                return maximumLength;
            }

            public void setMaximumLength(Integer maximumLength) {
                this.maximumLength = maximumLength;
            }
        }
    }
}
