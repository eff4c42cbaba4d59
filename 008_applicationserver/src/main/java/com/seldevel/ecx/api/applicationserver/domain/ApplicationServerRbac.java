package com.seldevel.ecx.api.applicationserver.domain;

import com.syncsort.dp.xsb.persistence.dto.ApplicationServerDTO;
import com.syncsort.dp.xsb.service.commons.XSBAuthorizationException;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import java.text.MessageFormat;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Manages RBAC control for application servers.
 * 
 * Usage:
 * 
 * To assert that the current user has a specific permission:
 * <pre><code>
 *  applicationServerRbac.assertPermission(appserver, permission);
 * </code></pre>
 * 
 * To give a set of permissions to the current user on the appserver:
 * <pre><code>
 *  applicationServerRbac.giveOwnershipPermissions(appserver);
 * </code></pre>
 * 
 * This will give view, edit and deregister permissions to the current user.
 *     
 */
@Component
public class ApplicationServerRbac {
    
    /**
     * Permission to register an application server.
     * The permission is asserted against the parent application server node of the site.
     */
    public static final String PERM_REGISTER = "appserver.register";
    
    /**
     * Permission to view an application server.
     * @see #getRbacPath(ApplicationServer)
     */
    public static final String PERM_VIEW = "appserver.view";
    
    /**
     * Permission to edit an application server.
     * @see #getRbacPath(ApplicationServer)
     */
    public static final String PERM_EDIT = "appserver.edit";
    
    /**
     * Permission to de-register an application server.
     * @see #getRbacPath(ApplicationServer)
     */
    public static final String PERM_DEREGISTER = "appserver.deregister";

    /**
     * Site-wide parent node for application servers. The "#" pattern prints the site id without
     * grouping separators. For example, site 1234 gives
     * "site:0/site:1234/site.all.appserver:1234", not "1,234".
     */
    public static final String APPSERVER_PARENT_PATH_FMT = 
        "site:0/site:{0,number,#}/site.all.appserver:{0,number,#}";

    public static final String APPSERVER_TYPE_PATH_FMT = 
        "site:0/site:{0,number,#}/site.all.appserver:{0,number,#}/site.all.{1}server:{0,number,#}";

    /**
     * Argument 0 is the site id, 1 is the application type and 2 is the server id. For example,
     * site 3, type "sql" and server 1005 give ".../site.all.sqlserver:3/appserver:1005".
     */
    public static final String APPSERVER_PATH_FMT = 
        "site:0/site:{0,number,#}/site.all.appserver:{0,number,#}/site.all.{1}server:{0,number,#}/appserver:{2,number,#}";

    @Autowired private AuthorizationLib authorizationLib;
    @Autowired private ApplicationServerStore applicationServerStore;

    private String getRbacPath(long siteId, long appServerId, String appType) {
        return MessageFormat.format(APPSERVER_PATH_FMT, siteId, appType, appServerId);
    }

    public String getRbacPath(String siteIdString, String appServerIdString, String appType) {
        // Long.valueOf throws NumberFormatException on null or non-numeric input.
        long siteId = Long.valueOf(siteIdString);
        long appServerId = Long.valueOf(appServerIdString);
        return getRbacPath(siteId, appServerId, appType);
    }

    public String getRbacPath(ApplicationServer appServer) {
        // Both ids are parsed with Integer.valueOf, so they must be decimal strings within int
        // range.
        return getRbacPath(
                Integer.valueOf(appServer.getSiteId()),
                Integer.valueOf(appServer.getId()),
                appServer.getApplicationType());
    }
    
    /**
     * Returns the RBAC Path for an application server ID.
     */
    public String getRbacPath(String appServerId) {
        // Loads the server from the store, which throws ApplicationServerDoesNotExistException for
        // an unknown id.
        return getRbacPath(applicationServerStore.read(appServerId));
    }

    public String getRbacPathByType(long siteId, String appType) {
        return MessageFormat.format(APPSERVER_TYPE_PATH_FMT, siteId, appType);
    }

    private String getParentRbacPath(long siteId) {
        return MessageFormat.format(APPSERVER_PARENT_PATH_FMT, siteId);
    }

    public void assertRegisterPermission(String siteIdString) {
        long siteId = Long.valueOf(siteIdString);
        // Registration is checked on the site-wide appserver node, not on a server path.
        authorizationLib.assertPermission(getParentRbacPath(siteId), PERM_REGISTER);
    }

    public void giveOwnershipPermissions(ApplicationServer appServer) {
        // Uses the server's own path, so the server needs its id and type set (for example, the
        // result of create).
        authorizationLib.givePermissionsToCurrentPrincipal(
                getRbacPath(appServer),
                new String[] {
                        PERM_VIEW,
                        PERM_EDIT,
                        PERM_DEREGISTER
                });
    }

    private String getRbacPath(ApplicationServerDTO applicationServerdto) {
        return getRbacPath(
                Integer.valueOf(applicationServerdto.getSiteId()),
                applicationServerdto.getId().longValue(),
                applicationServerdto.getApplicationType());
    }
    
    public void assertPermission(ApplicationServer appServer, String permission) {
        authorizationLib.assertPermission(getRbacPath(appServer), permission);
    }

    /**
     * Only XSBAuthorizationException maps to false; parse errors and other failures still
     * propagate.
     */
    public boolean hasPermission(ApplicationServer appServer, String permission) {
        try { 
            authorizationLib.assertPermission(getRbacPath(appServer), permission);
            return true;
        } catch (XSBAuthorizationException e) {
            return false;
        }
    }

    /**
     * An unknown or non-numeric id propagates as an exception instead of returning false.
     */
    public boolean hasPermission(String appServerId, String permission) {
        try { 
            authorizationLib.assertPermission(getRbacPath(appServerId), permission);
            return true;
        } catch (XSBAuthorizationException e) {
            return false;
        }
    }
}
