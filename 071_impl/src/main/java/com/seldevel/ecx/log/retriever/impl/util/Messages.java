/*
 * Groups string constants by log source, with one nested class for storage and one for VADP. Each
 * value is an identifier rather than sentence text. The storage retriever hands these to jobLog or
 * LogUtil.getLogMessage together with parameters such as a storage id or a host list.
 */
package com.seldevel.ecx.log.retriever.impl.util;

public class Messages {

    public static final class Storage {

        public static final String NO_LOGS_FOUND = "LOG_RETRIEVER_STORAGE_NO_LOGS_FOUND";

        @Deprecated
        public static final String DOWNLOADING_LOGS = "LOG_RETRIEVER_STORAGE_DOWNLOADING_LOGS";

        /**
         * The storage retriever formats this with the list of host addresses as its one parameter.
         */
        public static final String DOWNLOADING_LOGS_WITH_HOSTNAMES = "LOG_RETRIEVER_STORAGE_DOWNLOADING_LOGS_WITH_HOSTNAMES";

        public static final String DOWNLOADING_LOGS_WITH_HOSTNAMES_IN_BACKGROUND = "LOG_RETRIEVER_STORAGE_DOWNLOADING_LOGS_WITH_HOSTNAMES_IN_BACKGROUND";

        public static final String COMPLETED = "LOG_RETRIEVER_STORAGE_COMPLETED";

        /**
         * Takes the storage id; the server variant below takes the storage server id instead.
         */
        public static final String CANNOT_DOWNLOAD_LOG_FOR_STORAGE = "LOG_RETRIEVER_STORAGE_CANNOT_DOWNLOAD_LOG_FOR_STORAGE";

        public static final String CANNOT_DOWNLOAD_LOG_FOR_STORAGE_SERVER = "LOG_RETRIEVER_STORAGE_CANNOT_DOWNLOAD_LOG_FOR_STORAGE_SERVER";

        public static final String SKIPPING_DOWNLOAD_ON_SUCCESS = "LOG_RETRIEVER_STORAGE_SKIPPING_DOWNLOAD_ON_SUCCESS";
    }

    public static final class Vadp {

        public static final String NO_LOGS_FOUND = "LOG_RETRIEVER_VADP_NO_LOGS_FOUND";

        public static final String DOWNLOADING_LOGS = "LOG_RETRIEVER_VADP_DOWNLOADING_LOGS";

        public static final String COMPLETED = "LOG_RETRIEVER_VADP_COMPLETED";

        public static final String CANNOT_DOWNLOAD_LOG_FOR_VADP = "LOG_RETRIEVER_VADP_CANNOT_DOWNLOAD_LOG_FOR_VADP";
    }
}
