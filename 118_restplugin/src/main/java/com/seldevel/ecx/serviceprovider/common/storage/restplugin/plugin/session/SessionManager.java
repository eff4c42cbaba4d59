/*
 * Caches one plugin session per generator type and sessionable ID, creating sessions with
 * credentials read from the identity user store. To build a session, it loads the user for the
 * sessionable's user ID, decrypts the stored password with the user's resource properties, and
 * hands endpoint and credentials to the generator. All public methods are synchronized on the
 * manager. So the lookup-then-create in findExistingOrCreate runs as one step, and a slow session
 * creation blocks other callers meanwhile.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error.UserNotFoundException;
import com.syncsort.dp.xsb.commons.ResourceProperties;
import com.syncsort.dp.xsb.commons.security.PasswordUtils;
import com.syncsort.dp.xsb.persistence.dao.IdentityUserDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.IdentityUserDTO;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class SessionManager {

    private static final Logger logger = LoggerFactory.getLogger(SessionManager.class);

    private final IdentityUserDAO userDao;
    /**
     * Plain HashMap guarded by the synchronized methods; entries are only added or replaced.
     */
    private final Map<SessionKey, Session> sessions;

    @Autowired
    public SessionManager(IdentityUserDAO userDao) {
        this.userDao = Objects.requireNonNull(userDao);
        sessions = new HashMap<SessionKey, Session>();
    }

    public synchronized Session findExistingOrCreate(SessionGenerator generator, Sessionable sessionable) {
        SessionKey key = new SessionKey(generator, sessionable);
        Session existing = sessions.get(key);
        if (existing == null) {
            return create(generator, sessionable);
        }
        return existing;
    }

    /**
     * put overwrites any session already stored under an equal key, which is how
     * purgeExistingAndCreate discards a stale one. If the generator throws, nothing is stored.
     */
    public synchronized Session create(SessionGenerator generator, Sessionable sessionable) {
        Session created = createSession(generator, sessionable);
        sessions.put(new SessionKey(generator, sessionable), created);
        return created;
    }

    private Session createSession(SessionGenerator generator, Sessionable sessionable) {
        return generator.createSession(sessionable.getEndpoint(), findCredentials(sessionable.getUserId()));
    }

    private Credentials findCredentials(long userId) {
        IdentityUserDTO user = findUserById(userId);
        return new Credentials(user.getUsername(), decryptPassword(user));
    }

    /**
     * Both a null read and XSBRecordDoesNotExistException are logged with the ID and end as
     * UserNotFoundException; other exceptions from the DAO propagate unchanged.
     */
    private IdentityUserDTO findUserById(long id) {
        try {
            IdentityUserDTO user = userDao.read(id);
            if (user == null) {
                logger.error("Failed to find user associated with user ID " + id);
                throw new UserNotFoundException();
            }
            return user;
        } catch (XSBRecordDoesNotExistException e) {
            logger.error("Failed to find user associated with user ID " + id, e);
            throw new UserNotFoundException();
        }
    }

    private static String decryptPassword(IdentityUserDTO user) {
        ResourceProperties resProps = ResourceProperties.deserializeFromJSONString(user.getProperties());
        return PasswordUtils.decryptPassword(user.getPassword(), resProps);
    }

    public synchronized Session purgeExistingAndCreate(SessionGenerator generator, Sessionable sessionable) {
        return create(generator, sessionable);
    }

    /**
     * Two keys are equal when generator types and sessionable IDs match, so different generator
     * instances of the same type share one cached session.
     */
    static class SessionKey {

        private final SessionGenerator generator;
        private final String sessionableId;

        public SessionKey(SessionGenerator generator, Sessionable sessionable) {
            this.generator = generator;
            this.sessionableId = sessionable.getId();
        }

        private String getGeneratorId() {
            return generator.getType();
        }

        @Override
        public int hashCode() {
            return Objects.hash(getGeneratorId(), sessionableId.hashCode());
        }

        @Override
        public boolean equals(Object obj) {
            SessionKey other = (SessionKey)obj;
            return (Objects.equals(getGeneratorId(), other.getGeneratorId()) && Objects.equals(sessionableId, other.sessionableId));
        }

    }

}
