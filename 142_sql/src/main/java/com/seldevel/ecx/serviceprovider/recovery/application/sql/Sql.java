/*
 * Wraps an application integration provider so that recovery hosts can drive database restore,
 * resignature, cleanup, initiator rescan and lookup, and log-backup enable or disable. Each method
 * turns AppHost objects into string maps: session parameters become guest info, and the host's
 * vCenter info is built with the VMware context held here. These maps are handed to the provider
 * together with an options map and the caller's callback. Restore and resignature take several
 * hosts: they use the first host's vCenter info, every host's guest info, and per-host credential
 * pairs. The only shared state is the provider and the context set at construction.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.sql;

import com.seldevel.ecx.serviceprovider.helper.application.AppIntegrationProvider;
import com.seldevel.ecx.serviceprovider.helper.application.ApplicationCallBack;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseGroupInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.InitiatorInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.InitiatorResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.LogBackupStateSwitchInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.LogBackupStateSwitchResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.RestoreResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.SqlRestoreInput;
import com.seldevel.ecx.serviceprovider.recovery.application.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.common.VMwareContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.VM;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Sql {
    private AppIntegrationProvider appProviderSql;
    /**
     * Passed to each AppHost whenever its vCenter info is built.
     */
    private VMwareContext vc;

    public Sql(AppIntegrationProvider appProviderSql, VMwareContext vc) {
        this.appProviderSql = appProviderSql;
        this.vc = vc;
    }

    /**
     * Returns a one-element list of this host's session parameters, the list shape the provider
     * calls take for guest info.
     */
    private List<Map<String, String>> getGuestInfo(AppHost host) {
        List<Map<String, String>> list = new ArrayList<>(1);
        list.add(host.getSessionParams());
        return list;
    }

    /**
     * Returns one entry per host, in list order; an empty host list gives an empty list.
     */
    private List<Map<String, String>> getGuestInfo(List<AppHost> hosts) {
        List<Map<String, String>> list = new ArrayList<>(hosts.size());
        for (AppHost clusterHost : hosts) {
            list.add(clusterHost.getSessionParams());
        }
        return list;
    }

    private Map<String, String> getVCenterInfo(AppHost host) {
        return host.getVCenterInfo(vc);
    }


    /**
     * Builds a two-key map for each host, in list order. VCENTER_LOGIN_INFO holds a one-element
     * list with that host's vCenter info, and VM_LOGIN_INFO holds a one-element list with its
     * session parameters. For example, two hosts give a two-element list, and each element has
     * both keys.
     */
    private List<Map<String, List<Map<String, String>>>> getHostsCredInfo(List<AppHost> hosts) {
        List<Map<String, List<Map<String, String>>>> list = new ArrayList<>(hosts.size());
        for (AppHost clusterHost : hosts) {
            Map<String, List<Map<String, String>>> vminfomap = new HashMap<>(2);
            List<Map<String, String>> vcentermap = new ArrayList<>(1);
            vcentermap.add(getVCenterInfo(clusterHost));
            vminfomap.put("VCENTER_LOGIN_INFO", vcentermap);
            vminfomap.put("VM_LOGIN_INFO", getGuestInfo(clusterHost));
            list.add(vminfomap);
        }
        return list;
    }    

    /**
     * Puts the restore input under SQL_RESTORE_INPUT and the per-host credential pairs under
     * HOST_CREDENTIALS, then passes the guest info of all hosts to the provider.
     */
    public RestoreResult restore(List<AppHost> hosts, SqlRestoreInput input, ApplicationCallBack callBack) throws Exception {
        Map<String, Object> options = new HashMap<>();
        options.put("SQL_RESTORE_INPUT", input);
        options.put("HOST_CREDENTIALS", getHostsCredInfo(hosts));
        // Only the first host supplies vCenter info. An empty host list throws
        // IndexOutOfBoundsException here, after the credential list has been built and before the
        // provider is called.
        RestoreResult result = appProviderSql.restore(getVCenterInfo(hosts.get(0)), getGuestInfo(hosts), options, callBack);
        return result;
    }

    public boolean cleanup(AppHost host, SqlRestoreInput.CleanupMetadata cleanupMetadata, ApplicationCallBack callBack) throws Exception {
        Map<String, Object> options = new HashMap<>();
        // A null argument is replaced with a default-constructed instance, so the options map
        // always carries SQL_CLEANUP_INPUT.
        if (cleanupMetadata == null) {
            cleanupMetadata = new SqlRestoreInput.CleanupMetadata();
        }
        options.put("SQL_CLEANUP_INPUT", cleanupMetadata);
        return appProviderSql.cleanup(getVCenterInfo(host), getGuestInfo(host), options, callBack);
    }

    public boolean rescan(AppHost host, ApplicationCallBack callBack) throws Exception {
        return appProviderSql.rescanInitiators(getVCenterInfo(host), getGuestInfo(host), callBack);
    }

    /**
     * Unlike the other calls, this bundles vCenter info, guest info and the callback into one
     * InitiatorInfo object rather than passing them separately.
     */
    public InitiatorResult getInitiators(AppHost host, ApplicationCallBack callBack) throws Exception {
        InitiatorInfo initInfo = new InitiatorInfo();
        initInfo.setvCenterInfo(getVCenterInfo(host));
        initInfo.setGuestInfos(getGuestInfo(host));
        initInfo.setCallback(callBack);
        return appProviderSql.getInitiators(initInfo);
    }

    public List<DatabaseGroupInfo> getDatabaseGroups(Collection<AppHost> hosts, ApplicationCallBack callback) {
        Map<String, String> vCenterInfo = null;
        List<Map<String, String>> guestInfos = new ArrayList<>();
        for (AppHost host : hosts) {
            if (vCenterInfo == null) {
                vCenterInfo = getVCenterInfo(host);
            }
            guestInfos.add(getGuestInfo(host).get(0));
        }

        return new ArrayList<>();
    }

    public void enableLog(AppHost host, LogBackupStateSwitchInfo input, ApplicationCallBack callBack) throws Exception {
        Map<String, Object> options = new HashMap<>();
        // Passes an empty options map, so the provider gets only the switch input.
        appProviderSql.enableLog(getVCenterInfo(host), getGuestInfo(host), input, options, callBack);
    }

    public boolean disableLog(AppHost host, LogBackupStateSwitchInfo input, ApplicationCallBack callBack) throws Exception {
        Map<String, Object> options = new HashMap<>();
        LogBackupStateSwitchResult result = appProviderSql.disableLog(getVCenterInfo(host), getGuestInfo(host), input, options, callBack);
        // Returns false unless the first result detail reads "true". Boolean.parseBoolean ignores
        // case and gives false for null or other text. Details after the first are not read, and a
        // null or empty result also yields false.
        boolean previouslyEnabled = false;
        if (result != null && result.getResults() != null && !result.getResults().isEmpty()) {
            LogBackupStateSwitchResult.LogBackupStateSwitchResultDetail detail = result.getResults().get(0);
            previouslyEnabled = Boolean.parseBoolean(detail.getIsLogBackupEnabled());
        }

        return previouslyEnabled;
    }

    /**
     * Assembles its inputs exactly as restore does; only the provider method called differs.
     */
    public RestoreResult resignature(List<AppHost> hosts, SqlRestoreInput input, ApplicationCallBack callBack) throws Exception {
        Map<String, Object> options = new HashMap<>();
        options.put("SQL_RESTORE_INPUT", input);
        options.put("HOST_CREDENTIALS", getHostsCredInfo(hosts));

        RestoreResult result = appProviderSql.resignature(getVCenterInfo(hosts.get(0)), getGuestInfo(hosts), options, callBack);
        return result;
    }

    /**
     * Named string values for commands, job types, command types, database topology and restore
     * types; postFillContext matches the view against SQL_TYPE_STANDALONE.
     */
    public static class RestoreInput {
        public static String COMMAND_RESTORE = "restore";
        public static String COMMAND_ENABLELOG = "ENABLELOG";
        public static String COMMAND_DISABLELOG = "DISABLELOG";
        public static String COMMAND_PURGELOG = "PURGELOG";
        public static String COMMAND_RESIGNATURE = "resignature";
    	public static String TYPE_DEVOPS = "devOps";
    	public static String TYPE_IA = "IA";
        public static String TYPE_CLONE = "instantClone";
        public static String TYPE_SEEDING = "instantSeeding";
        public static String TYPE_RECOVERY = "recovery";
        public static String COMMAND_TYPE_MOUNT = "MOUNT";
        public static String COMMAND_TYPE_RECOVERY_CLONE = "RECOVERY_CLONE";
        public static String COMMAND_TYPE_INSTANT_CLONE = "INSTANT_CLONE";
        public static String COMMAND_TYPE_CLONE = "CLONE";
        public static String COMMAND_TYPE_RECOVERY_COPY = "RECOVERY_COPY";
    	public static String SQL_TYPE_STANDALONE = "standalone";
    	public static String SQL_TYPE_ALWAYSON = "alwayson";
        public static String RESTORE_TYPE_REOCVERY = "recovery";
        public static String RESTORE_TYPE_PIT = "pit";
    }

    public static class LogInput {
        /**
         * Differs from RestoreInput.TYPE_SEEDING, which is "instantSeeding".
         */
        public static String TYPE_SEEDING = "seeding";
    }
    
    /**
     * Builds one guest map for system credentials. CREDENTIAL_TYPE is always SYSTEM and
     * USE_SYSTEM_FOR_ALL_APPS is always "true". GUESTHOST is always present but is null when
     * appNodeInfo is null. The VM ids are added only for a non-null vm, and the user, password and
     * database-credential entries only for non-null appNodeInfo.
     */
    public static Map<String, String> getGuestInfo(VM vm, Map<String, String> appNodeInfo) {
		Map<String, String> guestInfo = new HashMap<>();
		guestInfo.put("CREDENTIAL_TYPE", "SYSTEM");
		guestInfo.put("GUESTHOST", appNodeInfo != null ? appNodeInfo.get("GUESTHOST") : null);
		if(vm != null) {
			guestInfo.put("GUESTUUID", vm.getUniqueId());
			guestInfo.put("GUESTINSTANCEUID", vm.getInsatnceUuid());
		}
		if(appNodeInfo != null) {
			guestInfo.put("GUESTUSER", appNodeInfo.get("GUESTUSER"));
			guestInfo.put("GUESTPASSWD", appNodeInfo.get("GUESTPASSWD"));
			guestInfo.put("GUESTDBCREDS", appNodeInfo.get("GUESTDBCREDS"));
		}
		guestInfo.put("USE_SYSTEM_FOR_ALL_APPS", Boolean.TRUE.toString());
		return guestInfo;
    }
}
