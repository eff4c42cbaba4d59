/*
 * Connects to a storage array using its stored record and the identity user that the record
 * references. getClientParam takes the user id from the last path segment of the user href and
 * reads that user. It decrypts the user's password with the user's own resource properties, then
 * builds host, optional API token and credentials into a PureClientParam. login passes these to
 * the provider's createConnection and fetches system info, so callers get back either a client
 * that already holds its system info or an exception. logout logs a message and destroys the
 * connection.
 */
package com.seldevel.ecx.api.purestorage.domain;

import com.seldevel.ecx.api.purestorage.messages.LogMessages;
import com.seldevel.ecx.api.purestorage.util.PureStorageUtils;
import com.seldevel.ecx.purestorageprovider.type.PureClient;
import com.seldevel.ecx.purestorageprovider.type.PureClientParam;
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

public class PureStorageConnect {
    private static final Logger logger = LoggerFactory.getLogger(PureStorageConnect.class);

    @Autowired
    private PureStorageUtils  pureStorageUtils;

    @Autowired
    private EnumMessageSource logMessages;

    @Autowired
    private IdentityUserDAO   identityUserDAO;

    /**
     * Read once when the class loads and used for every log message.
     */
    private static final Locale LOCALE = XSBEnv.getLogLocale();

    private PureClientParam getClientParam(PureStorage pure) {

    	String userHref = pure.getUser().getHref();
        // For "…/users/42?x=1" the part after the last '/' is "42?x=1". If there is no '/',
        // lastIndexOf gives -1 and the whole href is kept.
        int index = userHref.lastIndexOf('/');
        String userId = userHref.substring(index + 1);

        index = userId.indexOf('?');
        // Only a '?' after position 0 is cut off, so "42?x=1" becomes "42".
        if ( index > 0 )
            userId = userId.substring(0, index);

        try {
        	// A non-numeric id makes Long.valueOf throw inside the try, so it is reported as the
        	// user-not-found case.
        	IdentityUserDTO dto = identityUserDAO.read(Long.valueOf(userId));
        	if (dto != null) {
        		PureClientParam param = new PureClientParam();
        		param.setHostAddress(pure.getHostAddress());
        		String api_token = pure.getApi_token();
        		// A null or empty token is left unset on the parameters.
        		if (api_token != null && !api_token.isEmpty()) {
        			param.setApi_token(api_token);
        		}
        		param.setUsername(dto.getUsername());
               	ResourceProperties resProps = ResourceProperties.deserializeFromJSONString(dto.getProperties());
               	String decryptedPassword = PasswordUtils.decryptPassword(dto.getPassword(), resProps);
        		param.setPassword(decryptedPassword);
            	return param;
        	}
        }
        catch (Exception e) {
        	// Any exception in the block, including one from password decryption, becomes this
        	// exception, and the original cause is not attached.
        	throw new PureStorageUserNotFoundException();
        }

        // Reached only when the DAO returns null for the id.
        throw new PureStorageLoginException();
    }

    public PureClient login(PureStorage pure) {
        PureClient client = null;

        PureClientParam param = getClientParam(pure);

        client = pureStorageUtils.getImplPureStorageProvider().createConnection(param);

        try {
            client.setSystemInfo(pureStorageUtils.getImplPureStorageProvider().getSystemInfo(client));
        }
        catch (RuntimeException e) {
            // The connection is closed before the original exception is rethrown, so it is not
            // left open.
            pureStorageUtils.getImplPureStorageProvider().destroyConnection(client);
            throw e;
        }

        return client;
    }

    public void logout(PureClient client) {
        logger.info(logMessages.getMessage(LOCALE, LogMessages.PURESTORAGE_LOGOUT));
        pureStorageUtils.getImplPureStorageProvider().destroyConnection(client);
    }
}
