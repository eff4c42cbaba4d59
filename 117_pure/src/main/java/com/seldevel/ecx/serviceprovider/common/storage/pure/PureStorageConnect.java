/*
 * Turns request parameters into a live Pure client. It resolves the user href to a stored identity
 * record, decrypts that user's password, opens a connection with the host address and optional API
 * token, and stores the array's system info on the client before returning it. logout destroys a
 * connection through the same provider.
 */
package com.seldevel.ecx.serviceprovider.common.storage.pure;

import com.seldevel.ecx.purestorageprovider.type.PureClient;
import com.seldevel.ecx.purestorageprovider.type.PureClientParam;
import com.seldevel.ecx.serviceprovider.common.storage.pure.exception.PureStorageLoginException;
import com.seldevel.ecx.serviceprovider.common.storage.pure.exception.PureStorageUserNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.pure.util.PureStorageUtils;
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

	private static final Logger logger = LoggerFactory
			.getLogger(PureStorageConnect.class);

	@Autowired
	private PureStorageUtils pureStorageUtils;
	
	@Autowired
	private EnumMessageSource logMessages;

	@Autowired 
	private IdentityUserDAO identityUserDAO;
	 
	private static final Locale LOCALE = XSBEnv.getLogLocale();

	/**
	 * The user id is the last path segment of the href with any query removed. For example,
	 * "/api/identity/user/42?x=1" gives "42?x=1" and then "42". Any failure in the lookup,
	 * including a non-numeric id or a decryption error, becomes PureStorageUserNotFoundException.
	 * A lookup that returns null falls through to PureStorageLoginException.
	 */
	private PureClientParam getClientParam(PureStorageParams pure) {
		int index = 0;
		String userHref = pure.getUser().getHref();
		index = userHref.lastIndexOf('/');
		String userId = userHref.substring(index + 1);
		index = userId.indexOf('?');
		if (index > 0) {
			userId = userId.substring(0, index);
		}
		try {
			IdentityUserDTO dto = identityUserDAO.read(Long.valueOf(userId));
			if (dto != null) {
				PureClientParam param = new PureClientParam();
				param.setHostAddress(pure.getHostAddress());
				String api_token = pure.getApi_token();
				// An empty token is treated as absent, so only a non-empty token is set.
				if (api_token != null && api_token.isEmpty() == false) {
					param.setApi_token(api_token);
				}
				param.setUsername(dto.getUsername());
				ResourceProperties resProps = ResourceProperties.deserializeFromJSONString(dto.getProperties());
				String decryptedPassword = PasswordUtils.decryptPassword(dto.getPassword(), resProps);
				param.setPassword(decryptedPassword);
				return param;
			} 
		} catch (Exception e) {
			throw new PureStorageUserNotFoundException();
		}
		throw new PureStorageLoginException();
	}

	public PureClient login(PureStorageParams pure) {
		PureClient client = null;
		PureClientParam param = getClientParam(pure);
		client = pureStorageUtils.getImplPureStorageProvider()
				.createConnection(param);
		// If reading system info fails with a runtime exception, the new connection is destroyed
		// before the exception is rethrown, so it is not left open.
		try {
			client.setSystemInfo(pureStorageUtils.getImplPureStorageProvider()
					.getSystemInfo(client));
		} catch (RuntimeException e) {
			logout(client);
			throw e;
		}
		return client;
	}

	public void logout(PureClient client) {
		pureStorageUtils
				.getImplPureStorageProvider()
				.destroyConnection(client);
	}
}
