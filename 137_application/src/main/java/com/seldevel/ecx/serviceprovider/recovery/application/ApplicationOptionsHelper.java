/*
 * Declares what an application recovery variant must supply: whether vdisks are load balanced and
 * revert is supported, a bean name for each recovery step, a hook given the policy spec and
 * options, and an instances path.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

public interface ApplicationOptionsHelper {
	
	public boolean isLoadBalanceVdisk();
	public boolean isRevertSupported();

	public String getLoadDataBeanName();
	public String getMountBeanName();
	public String getCleanupBeanName();
	public String getRescanBeanName();
	public String getVerifyShutdownBeanName();
	public String getShutdownBeanName();
	public String getRescanBeforeRevertBeanName();
	public String getRescanAfterRevertBeanName();
	public String getRestoreAfterRevertBeanName();
	public String getDismountBeforeRevertBeanName();
    public String getMountAfterRevertBeanName();
    public String getRescanBeforeRestoreBeanName();
    public String getRestoreBeanName();
    public String getSeedBeanName();
    public String getResignatureBeanName();
    public String getRescanProxyBeanName();
    
    /**
     * Receives the policy spec together with the options, so an implementation can adjust options
     * from policy values.
     */
    public void postFillContext(PolicySpec policySpec,Options options);
    
    public String getInstancesPath();
	
}
