/*
 * Carries a plugin description as plain mutable state: URLs, a numeric id, type and version, plus
 * two nested objects that describe what the plugin supports and how volume, consistency group,
 * snapshot and host names must be formed. Nothing here validates or derives values; each setter
 * stores its argument by reference and each reader returns the stored value unchanged. SupportDTO
 * nests BackupSupportDTO and RestoreSupportDTO, and NameRulesDTO holds four NameRuleDTO instances,
 * so a caller fills the innermost objects first and attaches them through the outer setters.
 * References stay null until set, booleans start false and the long id starts at 0.
 */
package com.syncsort.dp.xsb.persistence.dto;

public class RestPluginDTO extends DTOBase {
    private String iconUrl;
    private String imageUrl;
    private String href;
    /**
     * A primitive long, so 0 stands for unset; this class extends DTOBase, not RestPluginDTOBase,
     * so it does not share that class's String id.
     */
    private long id;
    private String type;
    private String version;
    /**
     * Null until setSupports is called; getSupports creates no default, so callers that reach into
     * it must check for null first.
     */
    private RestPluginDTO.SupportDTO supports;
    /**
     * Null until set, and each of its four rules can itself be null.
     */
    private RestPluginDTO.NameRulesDTO nameRules;

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public RestPluginDTO.SupportDTO getSupports() {
        return supports;
    }

    public void setSupports(RestPluginDTO.SupportDTO supports) {
        this.supports = supports;
    }

    public RestPluginDTO.NameRulesDTO getNameRules() {
        return nameRules;
    }

    public void setNameRules(RestPluginDTO.NameRulesDTO nameRules) {
        this.nameRules = nameRules;
    }

    /**
     * Reads use bare names such as backup(), restore() and inventory() instead of get-prefixed
     * getters, while writes use set-prefixed setters, so a reader looking for getInventory will
     * not find one.
     */
    public static class SupportDTO {
        /**
         * Primitive, so it reads false until set; a false value cannot be told apart from a value
         * that was never reported.
         */
        private boolean inventory;
        private RestPluginDTO.SupportDTO.BackupSupportDTO backup;
        private RestPluginDTO.SupportDTO.RestoreSupportDTO restore;

        public void setInventory(boolean inventory) {
            this.inventory = inventory;
        }

        public void setBackup(RestPluginDTO.SupportDTO.BackupSupportDTO backup) {
            this.backup = backup;
        }

        public void setRestore(RestPluginDTO.SupportDTO.RestoreSupportDTO restore) {
            this.restore = restore;
        }

        public RestPluginDTO.SupportDTO.BackupSupportDTO backup() {
            return backup;
        }

        public RestPluginDTO.SupportDTO.RestoreSupportDTO restore() {
            return restore;
        }

        public boolean inventory() {
            return inventory;
        }

        /**
         * Has the same two flags as RestoreSupportDTO but is a separate type, so values must be
         * copied field by field to move from one to the other.
         */
        public static class BackupSupportDTO {
            private boolean snapshot;
            private boolean replication;

            public void setSnapshot(boolean snapshot) {
                this.snapshot = snapshot;
            }

            public void setReplication(boolean replication) {
                this.replication = replication;
            }

            public boolean snapshot() {
                return snapshot;
            }

            public boolean replication() {
                return replication;
            }
        }

        public static class RestoreSupportDTO {
            private boolean snapshot;
            private boolean replication;

            public void setSnapshot(boolean snapshot) {
                this.snapshot = snapshot;
            }

            public void setReplication(boolean replication) {
                this.replication = replication;
            }

            public boolean snapshot() {
                return snapshot;
            }

            public boolean replication() {
                return replication;
            }
        }
    }

    /**
     * The four rules are independent and any of them may be null; nothing here falls back from one
     * rule to another.
     */
    public static class NameRulesDTO {
        private RestPluginDTO.NameRulesDTO.NameRuleDTO volume;
        private RestPluginDTO.NameRulesDTO.NameRuleDTO consistencyGroup;
        private RestPluginDTO.NameRulesDTO.NameRuleDTO snapshot;
        private RestPluginDTO.NameRulesDTO.NameRuleDTO host;

        public RestPluginDTO.NameRulesDTO.NameRuleDTO getVolume() {
            return volume;
        }

        public void setVolume(RestPluginDTO.NameRulesDTO.NameRuleDTO volume) {
            this.volume = volume;
        }

        public RestPluginDTO.NameRulesDTO.NameRuleDTO getConsistencyGroup() {
            return consistencyGroup;
        }

        public void setConsistencyGroup(RestPluginDTO.NameRulesDTO.NameRuleDTO consistencyGroup) {
            this.consistencyGroup = consistencyGroup;
        }

        public RestPluginDTO.NameRulesDTO.NameRuleDTO getSnapshot() {
            return snapshot;
        }

        public void setSnapshot(RestPluginDTO.NameRulesDTO.NameRuleDTO snapshot) {
            this.snapshot = snapshot;
        }

        public RestPluginDTO.NameRulesDTO.NameRuleDTO getHost() {
            return host;
        }

        public void setHost(RestPluginDTO.NameRulesDTO.NameRuleDTO host) {
            this.host = host;
        }

        /**
         * Holds the pieces of a naming rule: a regex string for accepted characters, the text that
         * replaces other characters, and a length cap. No pattern is compiled or checked here, so
         * a malformed regex is accepted and only fails when some caller compiles it.
         */
        public static class NameRuleDTO {
            private String acceptedCharsRegex;
            /**
             * A String rather than a char, so it can be empty or longer than one character;
             * nothing here enforces a length of one.
             */
            private String replacementChar;
            /**
             * Boxed, so null means no cap was given; unboxing it into an int without a null check
             * throws NullPointerException.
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
