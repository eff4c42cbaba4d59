/*
 * Opens and closes provider connections to an EMCVNX system for the user that the system's user
 * href points at. getClientParam resolves that href to a stored identity and decrypts its
 * password. login hands the host, user name and password to the provider from EMCVNXUtils, then
 * loads system information into the new client. logout logs the user and host, then destroys the
 * connection through the same provider.
 */
package com.seldevel.ecx.api.emcvnx.domain;

import com.seldevel.ecx.api.emcvnx.messages.LogMessages;
import com.seldevel.ecx.api.emcvnx.util.EMCVNXUtils;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClientParam;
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

public class EMCVNXConnect {
	private static final Logger logger = LoggerFactory.getLogger(EMCVNXConnect.class);

	@Autowired
	private EMCVNXUtils emcvnxUtils;

	@Autowired
	private IdentityUserDAO identityUserDAO;

	@Autowired
	private EnumMessageSource logMessages;

	private static final Locale LOCALE = XSBEnv.getLogLocale();

	/**
	 * Takes the text after the last '/' of the user href and cuts off any query string, so
	 * "a/b/42?x=1" gives "42", and then reads identity 42. A href with no '/' is used whole. Any
	 * failure here, such as a non-numeric id, a missing user or a decryption error, becomes an
	 * EMCVNXLoginException.
	 */
	private EMCVNXClientParam getClientParam(EMCVNX vnx) {
		EMCVNXClientParam param = new EMCVNXClientParam();
		param.setHostAddress(vnx.getHostAddress());
		try {
			String userHref = vnx.getUser().getHref();
			// get substring till last /
			int index = userHref.lastIndexOf('/');
			String userId = userHref.substring(index + 1);
			// check for query parameters in string
			index = userId.indexOf('?');
			if (index > 0) {
				userId = userId.substring(0, index);
			}
			IdentityUserDTO dto = identityUserDAO.read(Long.valueOf(userId));
			param.setUsername(dto.getUsername());

			ResourceProperties resProps = ResourceProperties.deserializeFromJSONString(dto.getProperties());
			String decryptedPassword = PasswordUtils.decryptPassword(dto.getPassword(), resProps);
			param.setPassword(decryptedPassword);
		} catch (Exception e) {
			throw new EMCVNXLoginException("User not found", e);
		}

		return param;
	}

	public EMCVNXClient login(EMCVNX emcvnx) {
		EMCVNXClient client = null;
		EMCVNXClientParam param = getClientParam(emcvnx);
		client = emcvnxUtils.getImplEmcvnxProvider().createConnection(param);
		// If reading the system information fails, the connection just opened is destroyed before
		// the exception is rethrown, so the caller never gets a half-set-up client.
		try {
			client.setSystemInfo(emcvnxUtils.getImplEmcvnxProvider().getSystemInfo(client));
		} catch (RuntimeException e) {
			emcvnxUtils.getImplEmcvnxProvider().destroyConnection(client);
			throw e;
		}
		return client;
	}

	public void logout(EMCVNXClient client, EMCVNX emcvnx) {
		String user = emcvnx.getUser().getHref();
		String host = emcvnx.getHostAddress();
		logger.info(logMessages.getMessage(LOCALE, LogMessages.EMCVNX_LOGOUT, new Object[] { user, host }));
		emcvnxUtils.getImplEmcvnxProvider().destroyConnection(client);
	}
}
