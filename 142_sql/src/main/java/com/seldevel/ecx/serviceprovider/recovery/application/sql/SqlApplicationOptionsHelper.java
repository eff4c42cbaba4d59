/*
 * Gives database-specific answers to the application options helper contract. It names the step
 * beans for load, mount, cleanup, rescan, restore, seed, resignature and proxy rescan, and it
 * reports vdisk load balancing as on and revert as unsupported. It also gives a fixed REST path
 * for instances and sets the options view in a post-fill hook. Shutdown and revert step getters
 * return null.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.sql;

import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationOptionsHelper;
import com.seldevel.ecx.serviceprovider.recovery.application.Options;
import com.seldevel.ecx.serviceprovider.recovery.application.PolicySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SqlApplicationOptionsHelper implements ApplicationOptionsHelper {
    private static final Logger logger = LoggerFactory.getLogger(SqlApplicationOptionsHelper.class);

    /**
     * Unconditionally true.
     */
    public boolean isLoadBalanceVdisk() {
        return true;
    }

    /**
     * Logs on every call; false matches the null bean names returned by the revert-step getters
     * below.
     */
    public boolean isRevertSupported() {
        logger.info("[SQL Helper] isRevertSupported - false.");
        return false;
    }

    /**
     * Each named bean follows the pattern RECOVERY_APPLICATION_Sql<Step>Step.
     */
    public String getLoadDataBeanName() {
        return "RECOVERY_APPLICATION_SqlLoadDataStep";
    }

    public String getMountBeanName() {
        return "RECOVERY_APPLICATION_SqlMountStep";
    }

    public String getCleanupBeanName() {
        return "RECOVERY_APPLICATION_SqlCleanupStep";
    }

    public String getRescanBeanName() {
        return "RECOVERY_APPLICATION_SqlRescanStep";
    }

    /**
     * No bean name is given for verify-shutdown or shutdown; the same holds for the revert-related
     * getters.
     */
    public String getVerifyShutdownBeanName() {
        return null;
    }

    public String getShutdownBeanName() {
        return null;
    }

    public String getRescanBeforeRevertBeanName() {
    	// Not supported
        return null;
    }

    public String getRescanAfterRevertBeanName() {
    	// Not supported
        return null;
    }

    public String getRestoreAfterRevertBeanName() {
    	// Not supported
        return null;
    }

    public String getDismountBeforeRevertBeanName() {
    	// Not supported
        return null;
    }

    public String getMountAfterRevertBeanName() {
    	// Not supported
        return null;
    }

    public String getRescanBeforeRestoreBeanName() {
        return "RECOVERY_APPLICATION_SqlRescanBeforeRestoreStep";
    }

    public String getRestoreBeanName() {
        return "RECOVERY_APPLICATION_SqlRestoreStep";
    }

    public String getSeedBeanName() {
        return "RECOVERY_APPLICATION_SqlSeedStep";
    }

    public String getResignatureBeanName() {
        return "RECOVERY_APPLICATION_SqlResignatureStep";
    }


    public String getRescanProxyBeanName() {
        return "RECOVERY_APPLICATION_SqlRescanProxyStep";
    }

    /**
     * Only a view equal to "standalone", ignoring case, changes the options. Any other view,
     * including "alwayson", leaves the options view as it was. A null view does too, because the
     * constant is the receiver of equalsIgnoreCase.
     */
    public void postFillContext(PolicySpec policySpec, Options options) {
		String view = policySpec.getView();
		if (Sql.RestoreInput.SQL_TYPE_STANDALONE.equalsIgnoreCase(view)) {
			options.setView(Options.View.STANDALONE);
		}
    }

    /**
     * Fixed path string, not built from the policy or options.
     */
    public String getInstancesPath() {
        return "/api/application/sql/instance";
    }
}
