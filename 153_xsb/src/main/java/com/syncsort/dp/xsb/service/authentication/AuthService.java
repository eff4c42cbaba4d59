/*
 * Checks user names and passwords against stored hashes, and a TOTP code where one is needed, then
 * opens sessions in SessionManager. Logins and failed logins are counted on the user record, and
 * errors while counting are only logged. Secure tokens standing for sessions live in an in-memory
 * map: createSecureToken prunes its expired entries, and deleteSession drops a session's tokens
 * together with the session.
 */
package com.syncsort.dp.xsb.service.authentication;

import java.time.Instant;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import com.syncsort.dp.xsb.api.commons.web.auth.AuthorizedRequest;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.XSBAuthenticationException;
import com.syncsort.dp.xsb.commons.auth.Credentials;
import com.syncsort.dp.xsb.commons.encryption.PasswordEncoder;
import com.syncsort.dp.xsb.persistence.dao.UserDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.UserDTO;
import com.syncsort.dp.xsb.persistence.dto.UserDTO.UserType;
import com.syncsort.dp.xsb.service.commons.SessionData;
import com.syncsort.dp.xsb.sessionmanager.SessionManager;

/**
 * Logs users in and out. Sessions are kept by {@link SessionManager}; passwords are checked
 * against their stored hashes. At start, when the native admin user (setting
 * {@code xsb.security.admin.username}) does not exist yet, it is created with the password of
 * the setting {@code xsb.security.admin.password}.
 */
@Component
public class AuthService implements SmartInitializingSingleton {

	private static final Logger logger = LoggerFactory.getLogger(AuthService.class);

	/** The id of the super user (see the TOTP requester). */
	public static final long NATIVE_ADMIN_USER_ID = 1000L;

	@Autowired
	private SessionManager sessionManager;

	@Autowired
	private UserDAO userDAO;

	@Autowired
	private com.seldevel.ecx.mfa.totp.service.TotpService totpService;

	/**
	 * Defaults to admin when the setting is absent; login also uses it to mark the sessions of a
	 * user with this name as native admin.
	 */
	@Value("${xsb.security.admin.username:admin}")
	private String adminUserName;

	/**
	 * Empty by default, in which case no native admin is created at start.
	 */
	@Value("${xsb.security.admin.password:}")
	private String adminPassword;

	private final SuperUserInTotpEnrollmentWatcher superUserInTotpEnrollmentWatcher = new SuperUserInTotpEnrollmentWatcher();

	private final Map<String, SecureToken> secureTokens = new ConcurrentHashMap<>();

	@Override
	public void afterSingletonsInstantiated() {
		// Failures are logged instead of thrown, so a failing user store does not stop the
		// application context from starting.
		try {
			createNativeAdminUser();
		} catch (RuntimeException e) {
			logger.error("Cannot create the native admin user", e);
		}
	}

	private void createNativeAdminUser() {
		// An existing user of that name leaves everything untouched, so restarts do not overwrite
		// the admin's password.
		if (findUser(adminUserName) != null) {
			return;
		}
		if (adminPassword == null || adminPassword.isEmpty()) {
			logger.warn("No native admin user and no setting xsb.security.admin.password to create it");
			return;
		}
		UserDTO admin = new UserDTO();
		admin.setId(NATIVE_ADMIN_USER_ID);
		admin.setName(adminUserName);
		admin.setUserName(adminUserName);
		admin.setUserType(UserType.NATIVE_USER);
		admin.setType(UserType.NATIVE_USER.toString());
		admin.setNativeUser(true);
		admin.setNativeAdminUser(true);
		admin.setUserPassword(PasswordEncoder.encodePassword(adminPassword));
		admin.setLastPasswordUpdate(System.currentTimeMillis());
		userDAO.create(admin);
		logger.info("Created the native admin user {}", adminUserName);
	}

	/**
	 * Checks the user name ("user" or "tenant/user") and password and opens a session; the
	 * login is counted on the user (the internal logins below are not).
	 */
	public SessionIdentifier authenticate(String userName, String password) {
		return authenticate(userName, password, null);
	}

	/**
	 * As above, with the TOTP code of a user who has TOTP enabled (null when none was sent).
	 */
	public SessionIdentifier authenticate(String userName, String password, String totpToken) {
		// The password is checked first, so the TOTP step only sees a known, usable user; the
		// login is counted and the session opened only after both steps pass.
		UserDTO user = checkCredentials(userName, password);
		try {
			totpService.login().authenticate(user.getUserName(), totpToken);
		} catch (com.seldevel.ecx.mfa.totp.domain.error.TotpException e) {
			// A rejected TOTP code counts as a failed login, like a wrong password.
			recordFailedLogin(user);
			throw new XSBAuthenticationException(e.getMessage(), e);
		}
		recordLogin(user);
		return login(user);
	}

	/**
	 * Checks the credentials the request carries; opens no session.
	 */
	public void authenticate(AuthorizedRequest request) {
		Credentials credentials = request.getCredentials();
		if (credentials == null) {
			throw new XSBAuthenticationException("No credentials");
		}
		// Applies the same checks as a login, including failure counting, but with no TOTP step
		// and no session.
		checkCredentials(credentials.getUsername(), credentials.getPassword());
	}

	public SessionIdentifier loginAsNativeAdminUser() {
		// No password is checked and the login is not counted; only a missing admin user stops it.
		UserDTO admin = findUser(adminUserName);
		if (admin == null) {
			throw new XSBAuthenticationException("The native admin user does not exist");
		}
		return login(admin);
	}

	/**
	 * Opens a session for the user a job runs as.
	 */
	public SessionIdentifier loginAsUser(UserContext userContext) {
		if (userContext == null || userContext.getUserId() == null) {
			throw new XSBAuthenticationException("No user");
		}
		UserDTO user;
		try {
			// The DAO may report a missing user either by exception or by null, and both become an
			// authentication failure.
			user = userDAO.read(userContext.getUserId());
		} catch (XSBRecordDoesNotExistException e) {
			throw new XSBAuthenticationException("User " + userContext.getUserId() + " does not exist", e);
		}
		if (user == null) {
			throw new XSBAuthenticationException("User " + userContext.getUserId() + " does not exist");
		}
		assertUsable(user);
		return login(user);
	}

	public void deleteSession(SessionIdentifier sessionId) {
		if (sessionId != null) {
			deleteSession(sessionId.getID());
		}
	}

	public void deleteSession(String sessionId) {
		// Tokens are dropped only when the session manager reports that it removed the session, so
		// an unknown id leaves the map as it was.
		if (sessionManager.removeSession(sessionId)) {
			secureTokens.values().removeIf(token -> token.sessionId.equals(sessionId));
		}
	}

	/**
	 * Makes a token that stands for the session on requests below the given API path, for the
	 * given time (seconds) and number of uses.
	 */
	public String createSecureToken(String sessionId, long lifetimeSeconds, int accessCount, String path) {
		if (sessionManager.getSession(sessionId) == null) {
			throw new XSBAuthenticationException("Session does not exist");
		}
		// Expired tokens are pruned on each creation, so dead entries do not pile up in the map.
		secureTokens.values().removeIf(SecureToken::isExpired);
		String token = UUID.randomUUID().toString().replace("-", "");
		// Expiry is absolute: a lifetime of 60 seconds created at time t ms expires at t + 60000.
		secureTokens.put(token, new SecureToken(sessionId, System.currentTimeMillis() + lifetimeSeconds * 1000L, accessCount, path));
		return token;
	}

	public SuperUserInTotpEnrollmentWatcher getSuperUserInTotpEnrollmentWatcher() {
		return superUserInTotpEnrollmentWatcher;
	}

	private UserDTO checkCredentials(String userName, String password) {
		UserDTO user = findUser(userName);
		// Every failure cause gives one message. The type is compared by name through
		// String.valueOf, so a user with no type is refused.
		if (user == null || password == null || !UserType.NATIVE_USER.name().equals(String.valueOf(user.getUserType()))
				|| !PasswordEncoder.matches(password, user.getUserPassword())) {
			// Failed attempts are counted only for existing users; an unknown name leaves no
			// record.
			if (user != null) {
				recordFailedLogin(user);
			}
			throw new XSBAuthenticationException("Invalid user name or password");
		}
		assertUsable(user);
		return user;
	}

	private static void assertUsable(UserDTO user) {
		if (user.isAccountDisabled() || user.isAccountLocked()) {
			throw new XSBAuthenticationException("The account of " + user.getUserName() + " is disabled or locked");
		}
	}

	private SessionIdentifier login(UserDTO user) {
		// A session is marked native admin by the user's flag, or simply by the user name matching
		// the configured admin name.
		boolean nativeAdmin = user.isNativeAdminUser() || adminUserName.equals(user.getUserName());
		SessionData session = sessionManager.create(user.getId(), user.getUserName(), user.getTenantId(), nativeAdmin);
		return new SessionIdentifier(session.getSessionId());
	}

	private UserDTO findUser(String userName) {
		if (userName == null || userName.isEmpty()) {
			return null;
		}
		UserDTO user = readByName(userName);
		// For input such as t1/bob, the full text is tried first and then bob; a name without a
		// slash is looked up once.
		int slash = userName.indexOf('/');
		if (user == null && slash >= 0) {
			user = readByName(userName.substring(slash + 1));
		}
		return user;
	}

	private UserDTO readByName(String userName) {
		try {
			return userDAO.readByName(userName);
		} catch (XSBRecordDoesNotExistException e) {
			return null;
		}
	}

	private void recordLogin(UserDTO user) {
		try {
			// A null count starts at 1; a failure to save is only logged, so the login still
			// succeeds.
			user.setLoginCount(user.getLoginCount() == null ? 1 : user.getLoginCount() + 1);
			user.setLastLogin(Instant.now().toString());
			userDAO.update(user);
		} catch (RuntimeException e) {
			logger.warn("Cannot record the login of {}: {}", user.getUserName(), e.getMessage());
		}
	}

	private void recordFailedLogin(UserDTO user) {
		try {
			// An update error is only logged, and the caller still throws its authentication
			// error.
			user.setFailedLogin(user.getFailedLogin() + 1);
			user.setLastFailedLogin(Instant.now().toString());
			userDAO.update(user);
		} catch (RuntimeException e) {
			logger.warn("Cannot record the failed login of {}: {}", user.getUserName(), e.getMessage());
		}
	}

	/**
	 * Holds the session a token stands for, its absolute expiry in epoch milliseconds, the allowed
	 * path and the number of uses given.
	 */
	private static final class SecureToken {
		final String sessionId;
		final long expiresAt;
		final String path;
		final int remaining;

		SecureToken(String sessionId, long expiresAt, int accessCount, String path) {
			this.sessionId = sessionId;
			this.expiresAt = expiresAt;
			this.remaining = accessCount;
			this.path = path == null ? "" : path;
		}

		/**
		 * A token counts as expired only once the current time is strictly past expiresAt.
		 */
		boolean isExpired() {
			return System.currentTimeMillis() > expiresAt;
		}
	}
}
