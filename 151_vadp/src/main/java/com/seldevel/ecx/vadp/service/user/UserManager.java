/*
 * Looks up a user record by id through the DAO and wraps it in a VadpUserIdentity, returning an
 * empty Optional when there is no record.
 */
package com.seldevel.ecx.vadp.service.user;

import com.seldevel.ecx.vadp.service.impl.VadpUserIdentity;
import com.syncsort.dp.xsb.persistence.dao.IdentityUserDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;

import java.util.Objects;
import java.util.Optional;

public class UserManager {

    private final IdentityUserDAO userDao;

    public UserManager(IdentityUserDAO userDao) {
        this.userDao = Objects.requireNonNull(userDao);
    }

    public Optional<VadpUserIdentity> findById(long id) {
        try {
            // A null read result and a missing-record exception both give an empty Optional.
            return Optional.ofNullable(userDao.read(id))
                    .map(VadpUserIdentity::new);
        } catch (XSBRecordDoesNotExistException e) {
            return Optional.empty();
        }
    }
}
