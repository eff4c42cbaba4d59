package com.seldevel.ecx.api.ibmsvc.domain;

import com.syncsort.dp.xsb.persistence.dto.IBMSVCDTO;
import com.syncsort.dp.xsb.service.commons.XSBAuthorizationException;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import java.text.MessageFormat;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class IBMSVCRbac {

    /**
     * Class to handle all the RBAC related operations for ibmsvc
     */

    /*
     * Define all the rights
     */
    // this right is checked on the parent path and is used to register an
    // ibmsvc under the specific xsb site
    public static final String PERM_REGISTER = "ibmsvc.register";
    public static final String PERM_VIEW = "ibmsvc.view";
    public static final String PERM_EDIT = "ibmsvc.edit";
    public static final String PERM_DEREGISTER = "ibmsvc.deregister";

    public static final String IBMSVC_PARENT_PATH_FMT = "site:0/site:{0,number,#}/site.all.ibmsvc:{0,number,#}";
    public static final String IBMSVC_PATH_FMT = "site:0/site:{0,number,#}/site.all.ibmsvc:{0,number,#}/ibmsvc:{1,number,#}";

    @Autowired
    private AuthorizationLib authorizationLib;

    @Autowired
    private IBMSVCStore ibmSvcStore;

    private String getRbacPath(long siteId, long ibmsvcId) {
        return MessageFormat.format(IBMSVC_PATH_FMT, siteId, ibmsvcId);
    }

    private String getParentRbacPath(long siteId) {
        return MessageFormat.format(IBMSVC_PARENT_PATH_FMT, siteId);
    }

    private String getRbacPath(IBMSVC ibmsvc) {
        return getRbacPath(Integer.valueOf(ibmsvc.getSiteId()).intValue(), Integer.valueOf(ibmsvc.getId()).intValue());
    }

    /**
     * Returns RBAC path
     * 
     * @param ibmSvcId
     * @return RBAC path
     */
    public String getRbacPath(String ibmSvcId) {
        return getRbacPath(ibmSvcStore.read(ibmSvcId));
    }

    private String getRbacPath(IBMSVCDTO ibmsvcdto) {

        return getRbacPath(Integer.valueOf(ibmsvcdto.getSiteId()).intValue(), Long.parseLong(ibmsvcdto.getId()));
    }

    /**
     * Verify the existence of the permission
     * 
     * @param ibm
     * @param permission
     */
    public void assertPermission(IBMSVC ibm, String permission) {

        authorizationLib.assertPermission(getRbacPath(ibm), permission);
    }

    /**
     * Returns boolean of the permission
     * 
     * @param ibmsvc
     * @param permission
     * @return true if the permission is granted
     */
    public boolean hasPermission(IBMSVC ibmsvc, String permission) {

        try {
            authorizationLib.assertPermission(getRbacPath(ibmsvc), permission);
        } catch (XSBAuthorizationException e) {

            return false;
        }
        return true;
    }

    /**
     * Returns boolean of the permission
     * 
     * @param ibmSvcId
     * @param permission
     * @return true if the permission is granted
     */
    public boolean hasPermission(String ibmSvcId, String permission) {

        try {
            authorizationLib.assertPermission(getRbacPath(ibmSvcId), permission);
        } catch (XSBAuthorizationException e) {

            return false;
        }
        return true;
    }

    public void assertRegisterPermission(String siteId) {

        authorizationLib.assertPermission(getParentRbacPath(Long.valueOf(siteId)), IBMSVCRbac.PERM_REGISTER);
    }

    // give ownership to the ibmsvc
    public void giveOwnershipPermissions(IBMSVC ibmsvc) {

        authorizationLib.givePermissionsToCurrentPrincipal(getRbacPath(ibmsvc), new String[] {
                PERM_VIEW, PERM_EDIT, PERM_DEREGISTER
        });
    }

}
