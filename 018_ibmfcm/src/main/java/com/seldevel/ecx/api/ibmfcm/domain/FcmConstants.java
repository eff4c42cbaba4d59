/*
 * String constants for link relation names and REST endpoint paths. UNREGISTER's value is
 * "delete", and LINK_SITE and SITE_ENDPOINT share the value "site": one is a link name, the other
 * an endpoint path.
 */
package com.seldevel.ecx.api.ibmfcm.domain;

public final class FcmConstants
{
    /**
     * Link names for node actions; the unregister action is exposed under the name "delete".
     */
    public static final String REFRESH = "refresh";
    public static final String EDIT = "edit";
    public static final String UNREGISTER = "delete";
    public static final String LINK_SITE = "site";
    public static final String SITE_ENDPOINT = "site";
    public static final String POLICY_ENDPOINT = "endeavour/policy";
    public static final String TRIGGER_ENDPOINT = "endeavour/trigger";
    public static final String JOB_ENDPOINT = "endeavour/job";
    public static final String BACKUP = "backup";    
    public static final String BACKUPS = "backups";
    public static final String DEVICECLASSES = "deviceclasses";
    public static final String DEVICECLASS = "deviceclass";
    public static final String VM = "vm";
    public static final String VMS = "vms";
    public static final String VMS_ENDPOINT_TITLE = "VMware Nodes in Backup";
    public static final String USEDBY = "usedby";

    /** Prevent constructor */
    private FcmConstants()
    {
    }
}
