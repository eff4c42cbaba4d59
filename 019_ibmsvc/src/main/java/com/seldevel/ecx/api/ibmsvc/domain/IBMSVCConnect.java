/*
 * Turns a registered IBM SVC record into a live client connection and summarizes what that system
 * reports. getClientParam looks up the stored identity behind the record's user link and decrypts
 * its password. login then passes host, username and password to the CLI provider from
 * IBMSVCUtils. getAdditionalInfo and getBuild flatten the system info, node count and I/O group
 * count into a string map. logout writes a log entry naming the user link and host. The class
 * holds no per-call state, only its injected helpers.
 */
package com.seldevel.ecx.api.ibmsvc.domain;

import com.seldevel.ecx.api.ibmsvc.messages.LogMessages;
import com.seldevel.ecx.api.ibmsvc.util.IBMSVCUtils;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClientParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCSystemInfo;
import com.syncsort.dp.xsb.commons.ResourceProperties;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.security.PasswordUtils;
import com.syncsort.dp.xsb.persistence.dao.IdentityUserDAO;
import com.syncsort.dp.xsb.persistence.dto.IdentityUserDTO;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class IBMSVCConnect {

    private static final Logger logger = LoggerFactory.getLogger(IBMSVCConnect.class);

    private static final String IBM_PRODUCT_FULL_NAME = "ProductFullName";
    private static final String IBM_PRODUCT_TYPE = "ProductType";
    private static final String IBM_PRODUCT_APIVER = "ProductApiVersion";
    private static final String IBM_PRODUCT_BUILD = "ProductBuild";
    private static final String IBM_PRODUCT_OSTYPE = "OSType";
    private static final String IBM_PRODUCT_LINEID = "ProductLineIdentifier";

    private static final String IBM_SYSTEM_FULL_NAME = "SystemFullName";
    private static final String IBM_SYSTEM_CONSOLE_IP = "ConsoleIP";
    private static final String IBM_SYSTEM_CLUSTER_NTP_IP_ADDRESS = "ClusterNtpIPAddress";
    private static final String IBM_SYSTEM_CLUSTER_ISNS_IP_ADDRESS = "ClusterIsnsIPAddress";
    private static final String IBM_SYSTEM_NODE_COUNT = "NodeCount";
    private static final String IBM_SYSTEM_IO_GROUP_COUNT = "IoGroupCount";

    @Autowired
    private IBMSVCUtils ibmsvcUtils;

    @Autowired
    private EnumMessageSource logMessages;

    @Autowired
    private IdentityUserDAO identityUserDAO;

    private static final Locale LOCALE = XSBEnv.getLogLocale();

    /**
     * Takes the identity id from the last path segment of the user href and drops any query
     * string. For example, ".../users/2101?x=1" gives "2101?x=1", and cutting at '?' leaves
     * "2101". A non-numeric id, a failed read or a failed decryption is wrapped into an
     * IBMSVCLoginException that keeps the cause. A missing identity row falls through to the same
     * exception without a cause.
     */
    private IBMSVCClientParam getClientParam(IBMSVC ibmsvc) {
        String userHref = ibmsvc.getUser().getHref();
        int index = userHref.lastIndexOf('/');
        String userId = userHref.substring(index + 1);
        index = userId.indexOf('?');
        // The test is index > 0, so a '?' at position 0 is left in place, and Long.valueOf then
        // fails inside the try.
        if (index > 0) {
            userId = userId.substring(0, index);
        }
        try {
            IdentityUserDTO dto = identityUserDAO.read(Long.valueOf(userId));
            if (dto != null) {
                ResourceProperties resProps = ResourceProperties.deserializeFromJSONString(dto.getProperties());
                String decryptedPassword = PasswordUtils.decryptPassword(dto.getPassword(), resProps);
                IBMSVCClientParam param = new IBMSVCClientParam(ibmsvc.getHostAddress(), dto.getUsername(),
                        decryptedPassword);
                return param;
            }
        } catch (Exception e) {
            throw new IBMSVCLoginException(ibmsvc.getHostAddress(), e);
        }
        throw new IBMSVCLoginException(ibmsvc.getHostAddress());
    }

    /**
     * May return null if the provider returns null; the caller in IBMSVCRegistar checks for that.
     */
    public IBMSVCClient login(IBMSVC ibmsvc) {
        IBMSVCClient client = null;

        IBMSVCClientParam param = getClientParam(ibmsvc);
        client = ibmsvcUtils.getCliIbmsvcProvider().createConnection(param);

        return client;
    }

    public void logout(IBMSVCClient client, IBMSVC ibmsvc) {
        String user = ibmsvc.getUser().getHref();
        String host = ibmsvc.getHostAddress();
        logger.info(logMessages.getMessage(LOCALE, LogMessages.IBM_LOGOUT, new Object[] {
                user, host
        }));
    }

    /**
     * Each of the twelve keys is always present. OS type, product type and line identifier are
     * fixed empty strings, and the counts are stored as decimal text, for example 4 nodes becomes
     * "4".
     */
    public Map<String, String> getAdditionalInfo(IBMSVCSystemInfo info, int nodeCount, int ioGroupCount) {
        Map<String, String> nodeInfo = new HashMap<String, String>();
        nodeInfo.put(IBM_PRODUCT_FULL_NAME, info.getProductName());
        nodeInfo.put(IBM_PRODUCT_OSTYPE, "");
        nodeInfo.put(IBM_PRODUCT_APIVER, info.getCodeLevel());
        nodeInfo.put(IBM_PRODUCT_TYPE, "");
        nodeInfo.put(IBM_PRODUCT_BUILD, getBuild(info.getCodeLevel()));
        nodeInfo.put(IBM_PRODUCT_LINEID, "");
        nodeInfo.put(IBM_SYSTEM_FULL_NAME, info.getName());
        nodeInfo.put(IBM_SYSTEM_CONSOLE_IP, info.getConsoleIP());
        nodeInfo.put(IBM_SYSTEM_CLUSTER_NTP_IP_ADDRESS, info.getClusterNtpIPAddress());
        nodeInfo.put(IBM_SYSTEM_CLUSTER_ISNS_IP_ADDRESS, info.getClusterIsnsIPAddress());
        nodeInfo.put(IBM_SYSTEM_NODE_COUNT, String.valueOf(nodeCount));
        nodeInfo.put(IBM_SYSTEM_IO_GROUP_COUNT, String.valueOf(ioGroupCount));
        return nodeInfo;
    }

    private String getBuild(String version) {
        if (null == version) {
            return null;
        }
        // The group is greedy, so any later ')' on the line widens the capture up to the last one.
        Pattern p = Pattern.compile("\\(build (.*)\\)");
        Matcher m = p.matcher(version);

        // The loop body returns on its first pass, so only the first match is ever used.
        while (m.find()) {
            return m.group(1);
        }
        return null;
    }
}
