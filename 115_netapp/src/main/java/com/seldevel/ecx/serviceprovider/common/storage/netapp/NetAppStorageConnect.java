/*
 * Opens and closes ONTAP sessions for a NetApp storage described by NetAppStorageParams and reads
 * system details through them. getSessionReq builds the request, resolving the stored identity
 * user from the user href and decrypting its password; login passes that request to the ONTAP
 * provider and attaches host and port parameters to auth and communication failures. With a
 * session open, getNetappSystemInfo picks one node record, getUniqueId derives an id from it, and
 * getAdditionalInfo flattens node and session version data into a label-to-string map. logout
 * destroys a session that login opened.
 */
package com.seldevel.ecx.serviceprovider.common.storage.netapp;

import com.seldevel.ecx.serviceprovider.common.storage.netapp.exception.NetAppStorageAccessException;
import com.seldevel.ecx.serviceprovider.common.storage.netapp.exception.NetAppStorageLoginException;
import com.seldevel.ecx.serviceprovider.common.storage.netapp.exception.NetAppStorageRegisterNotSupportedException;
import com.seldevel.ecx.serviceprovider.common.storage.netapp.util.NetAppStorageUtils;
import com.syncsort.dp.xsb.commons.ResourceProperties;
import com.syncsort.dp.xsb.commons.XSBAuthenticationException;
import com.syncsort.dp.xsb.commons.XSBCommunicationException;
import com.syncsort.dp.xsb.commons.XSBCommunicationTimeOutException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.security.PasswordUtils;
import com.syncsort.dp.xsb.netappprovider.NetappSession;
import com.syncsort.dp.xsb.netappprovider.exception.NetappQueryException;
import com.syncsort.dp.xsb.netappprovider.type.NetappNodeInfo;
import com.syncsort.dp.xsb.netappprovider.type.NetappProvCtx;
import com.syncsort.dp.xsb.netappprovider.type.NetappSessionReq;
import com.syncsort.dp.xsb.persistence.dao.IdentityUserDAO;
import com.syncsort.dp.xsb.persistence.dto.IdentityUserDTO;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class NetAppStorageConnect {

    private static final Logger logger = LoggerFactory.getLogger(NetAppStorageConnect.class);

    /**
     * Sent as the value of the session's communication timeout option.
     */
    private static final int STORAGE_PROVIDER_COMMN_TIMEOUT = 300;

    /**
     * Labels used as the keys of the map built by getAdditionalInfo.
     */
    private static final String SERIAL_NO = "Serial No";
    private static final String SYSTEM_ID = "System ID";
    private static final String MODEL = "Model";
    private static final String MEMORY = "Memory";
    private static final String OS_VERSION = "OS Version";
    private static final String OS_GENERATION_VERSION = "OS Generation Version";
    private static final String OS_MAJOR_VERSION = "OS Major Version";
    private static final String OS_MINOR_VERSION = "OS Minor Version";
    private static final String API_VERSION = "API Version";
    private static final String API_MAJOR_VERSION = "API Major Version";
    private static final String API_MINOR_VERSION = "API Minor Version";
    private static final String NUMBER_OF_PROCESSORS = "Number of Processors";

    /**
     * Bytes per megabyte; the node's memory size is multiplied by this.
     */
    private static final long MB_NUMBYTES = 1024 * 1024;

    /**
     * Compared against lower-cased node types to tell cluster entries from others.
     */
    private static final String CLUSTER = "cluster";

    @Autowired
    private NetAppStorageUtils netAppStorageUtils;
    @Autowired
    private IdentityUserDAO identityUserDAO;
    @Autowired
    private EnumMessageSource logMessages;
    private static final Locale LOCALE = XSBEnv.getLogLocale();

    public NetappSessionReq getSessionReq(NetAppStorageParams netapp){
        NetappSessionReq sessionReq = new NetappSessionReq();
        sessionReq.setHost(netapp.getHostAddress());
        try {
            // The user id is the last path segment of the href with any query string cut off, so a
            // href ending in /users/1007?x=1 gives 1007. A '?' at the very start of that segment
            // is not cut, and the id then fails to parse.
            String userHref = netapp.getUser().getHref();
            int index = userHref.lastIndexOf('/');
            String userId = userHref.substring(index + 1);
            index = userId.indexOf('?');
            if (index > 0) {
                userId = userId.substring(0, index);
            }
            // A missing user, a non-numeric id or a failed decrypt all end in the catch below.
            IdentityUserDTO dto = identityUserDAO.read(Long.valueOf(userId));
            ResourceProperties resProps = ResourceProperties.deserializeFromJSONString(dto.getProperties());
            String decryptedPassword = PasswordUtils.decryptPassword(dto.getPassword(), resProps);
            sessionReq.setUser(dto.getUsername());
            sessionReq.setPassword(decryptedPassword);
            sessionReq.setLogicalHost(netapp.getName());
            Map<String, String> opts = new HashMap<String, String>();
            // NO_SSL is the inverse of the SSL flag, so an SSL connection sends "false".
            opts.put("NO_SSL", String.valueOf(!netapp.getSslConnection()));
            opts.put("PORT_NUMBER", String.valueOf(netapp.getPortNumber()));
            opts.put(NetappSession.Options.COMMUNICATION_TIMEOUT.name(), String.valueOf(STORAGE_PROVIDER_COMMN_TIMEOUT));
            sessionReq.setOptions(opts);
        } catch (Exception e) {
            // Every failure while building the request becomes this same exception, with no cause
            // passed on.
            throw new NetAppStorageLoginException();
        }
        return sessionReq;
    }
    
    public NetappSession login(NetAppStorageParams netapp)  {
        // Building the request can itself throw NetAppStorageLoginException before any connection
        // is attempted.
        NetappSessionReq sessionReq = getSessionReq(netapp);
        NetappSession session = null;
        try {
            session = netAppStorageUtils.getONTAP().CreateSession(sessionReq);
        } catch (XSBAuthenticationException e) {
            // Auth failures carry only the host as a parameter; communication and timeout failures
            // carry both host and port.
            e.setParams(new String[] { sessionReq.getHost() });
            throw e;
        } catch (XSBCommunicationException e) {
            e.setParams(new String[] { netapp.getHostAddress(), String.valueOf(netapp.getPortNumber()) });
            throw e;
        } catch (XSBCommunicationTimeOutException e) {
            e.setParams(new String[] { netapp.getHostAddress(), String.valueOf(netapp.getPortNumber()) });
            throw e;
        } catch (NetappQueryException e) {
            // Query failures are recast as communication failures, keeping the message and the
            // query exception's own cause rather than the query exception itself.
            XSBCommunicationException ex = new XSBCommunicationException(e.getMessage(), e.getCause());
            ex.setParams(new String[] { netapp.getHostAddress(), String.valueOf(netapp.getPortNumber()) });
            throw ex;
        }
        return session;
    }

    public void logout(NetappSession session, NetAppStorageParams netapp){
        // The netapp argument is not used; only the session is destroyed.
        netAppStorageUtils.getONTAP().DestroySession(session);
    }

    public Map<String, String> getAdditionalInfo(NetappSession session, NetappNodeInfo ssInfo){
        Map<String, String> additionalInfo = new HashMap<String, String>();
        additionalInfo.put(NUMBER_OF_PROCESSORS, String.valueOf(ssInfo.getProcessorCount()));
        additionalInfo.put(API_VERSION, ssInfo.getApiVersion());
        // API and OS major, minor and generation numbers come from the session, not from the node
        // info.
        additionalInfo.put(API_MAJOR_VERSION, String.valueOf(session.getZapiMajorVer()));
        additionalInfo.put(API_MINOR_VERSION, String.valueOf(session.getZapiMinorVer()));
        additionalInfo.put(OS_VERSION, ssInfo.getOsVersion());
        additionalInfo.put(OS_GENERATION_VERSION, String.valueOf(session.getOntapGenerationVer()));
        additionalInfo.put(OS_MAJOR_VERSION, String.valueOf(session.getOntapMajorVer()));
        additionalInfo.put(OS_MINOR_VERSION, String.valueOf(session.getOntapMinorVer()));
        // Memory is converted from megabytes to bytes, so 4096 gives 4294967296; a missing size is
        // recorded as 0.
        additionalInfo.put(MEMORY, String.valueOf((ssInfo.getMemorySize() != null ? ssInfo.getMemorySize().longValue() * MB_NUMBYTES : 0L)));
        additionalInfo.put(MODEL, ssInfo.getModel());
        additionalInfo.put(SYSTEM_ID, ssInfo.getSystemId());
        additionalInfo.put(SERIAL_NO, ssInfo.getSerialNumber());
        return additionalInfo; 
    }

    public NetappNodeInfo getNetappSystemInfo(NetappSession session){
        NetappProvCtx ctx = new NetappProvCtx(session);
        // The extended-info flag is set on the context before the query.
        ctx.setExtendedInfo(true);
        NetappNodeInfo netappSystemInfos[] = netAppStorageUtils.getONTAP().getSystemInfo(ctx);
        // An empty array is treated as an access failure, while a null array or a null first entry
        // is treated as a system that cannot be registered.
        if (netappSystemInfos != null && netappSystemInfos.length == 0) {
            throw new NetAppStorageAccessException("");
        } else if (netappSystemInfos == null || (netappSystemInfos != null && netappSystemInfos[0] == null)) {
            throw new NetAppStorageRegisterNotSupportedException("");
        }

        // Returns the first node whose lower-cased type either lacks cluster or is exactly
        // cluster, skipping types that contain cluster but are longer. If no node matches, or
        // every type is null, the first entry is returned.
        for (NetappNodeInfo netappSystemInfo : netappSystemInfos) {
            String nodeType = netappSystemInfo.getNodeType();
            if (nodeType != null && (!nodeType.toLowerCase().contains(CLUSTER) || nodeType.toLowerCase().equals(CLUSTER))) {
                return netappSystemInfo;
            }
        }
        return netappSystemInfos[0];
    }

    public String getUniqueId(NetappNodeInfo netappNodeInfo){
        String uniqueId = null;
        // Cluster-type nodes are identified by their cluster UUID and others by system id; the
        // node type must be non-null here.
        if (netappNodeInfo.getNodeType().toLowerCase().contains(CLUSTER)) {
            uniqueId = netappNodeInfo.getClusterProperties().getUuid();
        } else {
            uniqueId = netappNodeInfo.getSystemId();
        }
        return uniqueId;
    }
}
