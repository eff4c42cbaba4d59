/*
 * Opens client connections to a storage system for a set of storage parameters, and turns system
 * information into display values. login takes the user id from the parameters' user href, reads
 * that user from the identity store and decrypts the stored password. It then passes host,
 * username and password to the provider returned by getCliIbmsvcProvider. getAdditionalInfo copies
 * system details into a keyed map and extracts the build from the code level text. logout does
 * nothing.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ibmsvc;

import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClientParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCSystemInfo;
import com.seldevel.ecx.serviceprovider.common.storage.ibmsvc.exception.IbmSvcStorageLoginException;
import com.seldevel.ecx.serviceprovider.common.storage.ibmsvc.util.IbmSvcStorageUtils;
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

public class IbmSvcStorageConnect  {
    private static final Logger logger = LoggerFactory.getLogger(IbmSvcStorageConnect.class);
    
    /**
     * Keys of the map built by getAdditionalInfo.
     */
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
	private IbmSvcStorageUtils ibmsvcUtils;

    @Autowired
    private EnumMessageSource logMessages;

    @Autowired
	private IdentityUserDAO identityUserDAO;
    
    private static final Locale LOCALE = XSBEnv.getLogLocale();
    
	private IBMSVCClientParam getClientParam(IbmSvcStorageParams ibmsvc) {
		 
		// The user id is the href's last path segment with any query string removed; for example,
		// ".../users/12?x=1" gives "12", while a '?' at the very start of the segment is kept.
		String userHref = ibmsvc.getUser().getHref();
         int index = userHref.lastIndexOf('/');
         String userId = userHref.substring(index + 1);
         index = userId.indexOf('?');
         if (index > 0) {
             userId = userId.substring(0, index);
         }
         
         // Any failure while parsing the id, reading the user or decrypting the password,
         // including a non-numeric id, becomes an IbmSvcStorageLoginException that wraps the
         // cause.
         try {
             // read user from database
             IdentityUserDTO dto = (IdentityUserDTO) identityUserDAO.read(Long.valueOf(userId));
             if (dto != null) {
            	 ResourceProperties resProps = ResourceProperties.deserializeFromJSONString(dto.getProperties());
	            	String decryptedPassword = PasswordUtils.decryptPassword(dto.getPassword(), resProps);
	            	IBMSVCClientParam param = new IBMSVCClientParam(ibmsvc.getHostAddress(),
	            			dto.getUsername(), decryptedPassword);	            	
	            	return param;
                 }
         } 
         catch (Exception e) {

        	 throw new IbmSvcStorageLoginException(ibmsvc.getHostAddress(), e);
         }
         // Reached only when no user exists for the id; the login exception is then thrown without
         // a cause.
         throw new IbmSvcStorageLoginException(ibmsvc.getHostAddress());
	}
    
    /**
     * Throws IbmSvcStorageLoginException when the credentials cannot be resolved; login does not
     * catch errors from createConnection.
     */
    public IBMSVCClient login(IbmSvcStorageParams ibmsvc) {

        IBMSVCClient client = null;

        IBMSVCClientParam param = getClientParam(ibmsvc);
        client = ibmsvcUtils.getCliIbmsvcProvider().createConnection(param);
        
        return client;
    }

   
    public void logout(IBMSVCClient client, IbmSvcStorageParams ibmsvc) {
    }

    /**
     * OS type, product type and product line id are always empty strings; the API version is the
     * raw code level, and the two counts are stored as decimal text.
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
		if (version == null)
			return null;

		Pattern p = Pattern.compile("\\(build (.*)\\)");
		Matcher m = p.matcher(version);
		if (m.find()) {
			return m.group(1);
		}
		return null;
	}
	
}
