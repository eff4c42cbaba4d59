/*
 * Supplies the Oracle choices that drive a generic recovery flow: the Spring bean names of the
 * steps used for load data, mount, cleanup, rescan and restore, and null for every other phase. It
 * also turns off vdisk load balancing and revert support, leaves the context unchanged after it is
 * filled, and gives the REST path for listing Oracle instances.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.oracle;

import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationOptionsHelper;
import com.seldevel.ecx.serviceprovider.recovery.application.Options;
import com.seldevel.ecx.serviceprovider.recovery.application.PolicySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OracleApplicationOptionsHelper implements ApplicationOptionsHelper {
    private static final Logger logger = LoggerFactory.getLogger(OracleApplicationOptionsHelper.class);
    public boolean isLoadBalanceVdisk() {
        return false;
    }

    public boolean isRevertSupported() {
        // Revert is reported as unsupported, and each revert-related bean getter below also
        // returns null.
        logger.info("[ORACLE Helper] isRevertSupported - false.");
        return false;
    }

    public String getLoadDataBeanName() {
        // These names must match the @Component names of the step classes; OracleCleanupStep, for
        // example, is registered as "RECOVERY_APPLICATION_OracleCleanupStep".
        return "RECOVERY_APPLICATION_OracleLoadDataStep";
    }

    public String getMountBeanName() {
        return "RECOVERY_APPLICATION_OracleMountStep";
    }

    public String getCleanupBeanName() {
        return "RECOVERY_APPLICATION_OracleCleanupStep";
    }

    public String getRescanBeanName() {
        return "RECOVERY_APPLICATION_OracleRescanStep";
    }

    public String getVerifyShutdownBeanName() {
        // A null here means no bean name is given for this phase, unlike the named steps above.
        return null;
    }

    public String getShutdownBeanName() {
        return null;
    }

    public String getRescanBeforeRevertBeanName() {
        return null;
    }

    public String getRescanAfterRevertBeanName() {
        return null;
    }

    public String getRestoreAfterRevertBeanName() {
        return null;
    }

    public String getDismountBeforeRevertBeanName() {
        return null;
    }

    public String getMountAfterRevertBeanName() {
        return null;
    }

    public String getRescanBeforeRestoreBeanName() {
        return null;
    }

    public String getRestoreBeanName() {
        return "RECOVERY_APPLICATION_OracleRestoreStep";
    }

    public String getSeedBeanName() {
        return null;
    }

    public String getResignatureBeanName() {
        return null;
    }

    public String getRescanProxyBeanName() {
        return null;
    }

    /**
     * Oracle adds nothing to the policy spec or options once the context is filled.
     */
    public void postFillContext(PolicySpec policySpec, Options options) {}

    public String getInstancesPath() {
        // Relative API path used to reach Oracle instance listings.
        return "/api/application/oracle/instance";
    }
}
