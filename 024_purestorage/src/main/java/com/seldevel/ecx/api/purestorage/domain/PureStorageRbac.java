/*
 * Maps arrays to paths in an authorization hierarchy and hands permission checks and grants to
 * AuthorizationLib. Register permission is checked on a per-site parent node. View, edit and
 * deregister permissions apply to each array's own node beneath that parent. The assert methods
 * let authorization exceptions propagate. The hasPermission methods turn only
 * XSBAuthorizationException into false.
 */
package com.seldevel.ecx.api.purestorage.domain;

import com.syncsort.dp.xsb.service.commons.XSBAuthorizationException;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import java.text.MessageFormat;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PureStorageRbac {
    public static final String PERM_REGISTER = "purestorage.register";
    public static final String PERM_VIEW = "purestorage.view";
    public static final String PERM_EDIT = "purestorage.edit";
    public static final String PERM_DEREGISTER = "purestorage.deregister";

    /**
     * Site id 3 gives "site:0/site:3/site.all.purestorage:3". The "#" pattern drops grouping
     * separators, so 1000 prints as "1000".
     */
    public static final String PURE_PARENT_PATH_FMT = "site:0/site:{0,number,#}/site.all.purestorage:{0,number,#}";
    /**
     * Adding array id 7 to the example appends "/purestorage:7".
     */
    public static final String PURE_PATH_FMT = PURE_PARENT_PATH_FMT + "/purestorage:{1,number,#}";

    @Autowired
    private AuthorizationLib authorizationLib;

    @Autowired
    private PureStorageStore  pureStorageStore;

    private String getRbacPath(long siteId, long pureId) {
        return MessageFormat.format(PURE_PATH_FMT, siteId, pureId);
    }

    private String getParentRbacPath(long siteId) {
        return MessageFormat.format(PURE_PARENT_PATH_FMT, siteId);
    }

    public String getRbacPath(String siteId, String pureId) {
        // Both strings must parse as long, otherwise NumberFormatException is thrown.
        return getRbacPath(Long.valueOf(siteId).longValue(), Long.valueOf(pureId).longValue());
    }

    public String getRbacPath(PureStorage pure) {
        // Both ids are parsed as int here and then widened to call the long overload.
        return getRbacPath(Integer.valueOf(pure.getSiteId()).intValue(), Integer.valueOf(pure.getId()).intValue());
    }

    public String getRbacPath(String pureId) {
        // The record is read from the store first, because the path needs its site id.
        return getRbacPath(pureStorageStore.read(pureId));
    }

    public void assertPermission(PureStorage pure, String permission) {
        authorizationLib.assertPermission(getRbacPath(pure), permission);
    }

    public void assertPermission(String siteId, String pureId, String permission) {
        authorizationLib.assertPermission(getRbacPath(siteId, pureId), permission);
    }

    public boolean hasPermission(PureStorage pure, String permission) {
        try {
            authorizationLib.assertPermission(getRbacPath(pure), permission);
            return true;
        }
        catch (XSBAuthorizationException e) {
            // Any other exception type still propagates to the caller.
            return false;
        }
    }

    public boolean hasPermission(String pureId, String permission) {
        try {
            authorizationLib.assertPermission(getRbacPath(pureId), permission);
            return true;
        }
        catch (XSBAuthorizationException e) {
            return false;
        }
    }

    public void assertRegisterPermission(String siteId) {
        authorizationLib.assertPermission(getParentRbacPath(Long.valueOf(siteId)), PERM_REGISTER);
    }

    public void giveOwnershipPermissions(PureStorage pure) {
        // The current principal gets view, edit and deregister permissions on the array's node,
        // but not register permission.
        authorizationLib.givePermissionsToCurrentPrincipal(getRbacPath(pure), new String[] {
                PERM_VIEW, PERM_EDIT, PERM_DEREGISTER
        });
    }
}
