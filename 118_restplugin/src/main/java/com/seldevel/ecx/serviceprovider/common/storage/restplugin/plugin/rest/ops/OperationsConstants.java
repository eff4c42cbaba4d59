/*
 * Holds the path segments and action names that the Rest*Operations classes pass to SimplePath and
 * PathWithAction to address the server's REST resources. Paths lists the resource nouns. Actions
 * and its nested classes list the verbs that follow a resource id. Each class has a private
 * constructor, so it serves only as a namespace.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.ops;

/**
 * Constants used amongst the operations package.
 */
public class OperationsConstants {

    private OperationsConstants() {
    }

    public static final class Paths {

        public static final String SESSION = "session";
        public static final String STORAGE = "storage";
        public static final String SERVER = "server";
        public static final String VOLUME = "volume";
        public static final String SNAPSHOT = "snapshot";
        public static final String LUN = "lun";
        public static final String HOST = "host";
        /**
         * Has the same value "lun" as LUN. RestHostOperations uses this one after a host id, while
         * RestLunOperations uses LUN directly after the server id.
         */
        public static final String HOST_LUN = "lun";
        public static final String HOST_GROUP = "hostgroup";
        public static final String NETWORK = "network";
        public static final String CONSISTENCY_GROUP = "consistencygroup";
        public static final String POOL = "pool";
        /**
         * Has the same value "snapshot" as SNAPSHOT. It is used as the segment after a consistency
         * group id, including before a snapshot id when progress is requested.
         */
        public static final String CONSISTENCY_GROUP_SNAPSHOT = "snapshot";
        public static final String SYSTEM_PROPERTIES = "system";
        public static final String REMOTE_ARRAY = "remotearray";
        public static final String TASK = "task";

        private Paths() {
        }

        public static final class Actions {

            private Actions() {
            }

            public static final class Common {
                /**
                 * Map and unmap are shared by hosts and host groups, each appended after the host
                 * or host group id.
                 */
                public static final String MAP = "map";
                public static final String UNMAP = "unmap";

                private Common() {
                }
            }

            public static final class ConsistencyGroup {

                public static final String ADD_VOLUME = "add-volume";
                public static final String REMOVE_VOLUMES = "remove-volume";
                public static final String TAKE_SNAPSHOT = "take-snapshot";
                public static final String Add_REPLICATION_TARGET = "add-replication-target";
                private ConsistencyGroup() {
                }
            }

            public static final class Volume {

                public static final String CLONE = "clone";
                public static final String MOUNT = "mount";
                public static final String SPLIT = "split";
                public static final String RESTORE = "restore";
                public static final String RESTORE_TO_ALTERNATE = "restore-to-alternate";
                public static final String RESTORE_TO_NEW = "restore-to-new";
                private Volume() {
                }
            }

            public static final class Snapshot {

                /**
                 * RestConsistencyGroupOperations appends this to a consistency group snapshot path
                 * to read replication progress.
                 */
                public static final String GET_PROGRESS = "get-progress";
                private Snapshot() {
                }
            }

            public static final class Lun {
                public static final String ONLINE = "online";
                private Lun() {
                }
            }
        }
    }
}
