/*
 * Wraps a persisted identity user record and exposes its id, username and stored password. It can
 * also produce the cleartext password; VadpServiceImpl passes these objects to the installer
 * endpoint mapper.
 */
package com.seldevel.ecx.vadp.service.impl;

import com.syncsort.dp.xsb.commons.ResourceProperties;
import com.syncsort.dp.xsb.commons.security.PasswordUtils;
import com.syncsort.dp.xsb.persistence.dto.IdentityUserDTO;

import java.util.Objects;

public class VadpUserIdentity {

    private final IdentityUserDTO user;

    public VadpUserIdentity(IdentityUserDTO user) {
        this.user = Objects.requireNonNull(user);
    }

    public long getId() {
        return user.getId();
    }

    public String getUsername() {
        return user.getUsername();
    }

    public String getCyphertextPassword() {
        return user.getPassword();
    }

    /**
     * Parses the record's JSON properties on each call and passes them, with the stored password,
     * to PasswordUtils.decryptPassword; nothing is cached.
     */
    public String getCleartextPassword() {
        ResourceProperties resourceProperties = ResourceProperties.deserializeFromJSONString(user.getProperties());
        return PasswordUtils.decryptPassword(getCyphertextPassword(), resourceProperties);
    }

}
