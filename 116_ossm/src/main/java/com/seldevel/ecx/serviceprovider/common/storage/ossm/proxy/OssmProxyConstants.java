/*
 * Fixed values for installing an OSSM proxy bundle under /ossm/ and for locating its logs on the
 * host. Several are String.format templates whose %s slots the caller fills.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.proxy;

/**
 * Class wrapping constants used by OSSM proxy.
 */
public class OssmProxyConstants {

    public static final String AGENT_PORT = "3337";

    public static final String BUNDLE_ROOT_PATH = "/ossm/";
    public static final String BUNDLE_FILENAME = "bundle.tar.gz";

    // install commands
    public static final String UNZIP_COMMAND = "tar -xf %s -C %s";
    public static final String EXECUTE_INSTALL_COMMAND = "cd /ossm/;./run.sh";

    /**
     * %s is the directory to create; -p also creates missing parents without failing if the
     * directory exists, and -m777 sets its mode.
     */
    public static final String MKDIR_COMMAND = "sudo mkdir -p -m777 %s";
    public static final String DIR_OWNER_COMMAND = "sudo chown -R $(id -u -n):$(id -g -n) /ossm/";
   

    /**
     * Each directory pairs with the matching filename, e.g. CA_LOG_DIRECTORY plus CA_LOG_FILENAME
     * gives /ossm/log/proxy_ca/ca.log.
     */
    public static final String CA_LOG_DIRECTORY = "/ossm/log/proxy_ca/";
    public static final String MA_LOG_DIRECTORY = "/ossm/log/ossm.mount/";
    public static final String SYSLOG_DIRECTORY = "/var/log/";

    public static final String CA_LOG_FILENAME = "ca.log";
    public static final String MA_LOG_FILENAME = "ma.log";
    public static final String SYSLOG_FILENAME = "messages";
}
