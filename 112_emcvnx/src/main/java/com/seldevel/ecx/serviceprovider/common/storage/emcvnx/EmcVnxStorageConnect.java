/*
 * Logs in to a VNX array for a set of storage parameters. It resolves the identity user referenced
 * by the parameters, decrypts that user's stored password and opens an EMCVNXClient through the
 * provider from EmcVnxStorageUtils. login also loads system information into the client before
 * returning it. logout destroys a client obtained from login.
 */
package com.seldevel.ecx.serviceprovider.common.storage.emcvnx;

import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClientParam;
import com.seldevel.ecx.serviceprovider.common.storage.emcvnx.exception.EmcVnxStorageLoginException;
import com.seldevel.ecx.serviceprovider.common.storage.emcvnx.util.EmcVnxStorageUtils;
import com.syncsort.dp.xsb.commons.ResourceProperties;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.security.PasswordUtils;
import com.syncsort.dp.xsb.persistence.dao.IdentityUserDAO;
import com.syncsort.dp.xsb.persistence.dto.IdentityUserDTO;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class EmcVnxStorageConnect {
    private static final Logger logger = LoggerFactory.getLogger(EmcVnxStorageConnect.class);

    @Autowired
    private EmcVnxStorageUtils emcvnxUtils;

    @Autowired
    private IdentityUserDAO identityUserDAO;

    @Autowired
    private EnumMessageSource logMessages;

    private static final Locale LOCALE = XSBEnv.getLogLocale();

    /**
     * The user id is the last path segment of the user href with any query dropped, e.g.
     * "identity/user/42?x=1" gives "42?x=1" and then "42". The password is decrypted with the
     * properties stored on the identity user. Any failure in parsing, lookup or decryption,
     * including a non-numeric id, surfaces as EmcVnxStorageLoginException.
     */
    private EMCVNXClientParam getClientParam(EmcVnxStorageParams vnx) {

        EMCVNXClientParam param = new EMCVNXClientParam();
		param.setHostAddress(vnx.getHostAddress());

        try {
            String userHref = vnx.getUser().getHref();
            int index = userHref.lastIndexOf('/');
            String userId = userHref.substring(index + 1);
            
            // The test is index > 0, so a '?' at position 0 stays in place; Long.valueOf then
            // fails and the call ends in the login exception.
            index = userId.indexOf('?');
            if (index > 0)
                userId = userId.substring(0, index);

            IdentityUserDTO dto = identityUserDAO.read(Long.valueOf(userId));
            param.setUsername(dto.getUsername());

            ResourceProperties resProps = ResourceProperties.deserializeFromJSONString(dto.getProperties());
            String decryptedPassword;
			decryptedPassword = PasswordUtils.decryptPassword(dto.getPassword(), resProps);
			param.setPassword(decryptedPassword);
			return param;
        }catch (Exception e){
            throw new EmcVnxStorageLoginException();
        }
    }


    /**
     * @param emcvnx : The Emcvnx storage instance  
     * @return a valid Emcvnx client instance
     * @throws RuntimeException or an Emcvnx custom Exception
     */
    public EMCVNXClient login(EmcVnxStorageParams emcvnx) {
        EMCVNXClient client = null;
        EMCVNXClientParam param = getClientParam(emcvnx);
        client = emcvnxUtils.getImplEmcvnxProvider().createConnection(param);
        // If reading system info fails, the new connection is destroyed before the exception is
        // rethrown, so it is not left open. Only RuntimeException is caught.
        try {
            client.setSystemInfo(emcvnxUtils.getImplEmcvnxProvider().getSystemInfo(client));
        } catch (RuntimeException e) {
            emcvnxUtils.getImplEmcvnxProvider().destroyConnection(client);
            throw e;
        }
        return client;
    }

    /**
     * The storage parameters are not used; only the client is destroyed.
     */
    public void logout(EMCVNXClient client, EmcVnxStorageParams emcvnx) {
	emcvnxUtils.getImplEmcvnxProvider().destroyConnection(client);
    }
}
