/*
 * Gives callers one static entry point for building a RestoreProxy. create passes every argument
 * straight to the constructor, so proxy selection, including any wait for a free proxy, happens
 * inside this call.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.proxy;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorBackupVmUpdater;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorRestoreProxy;
import com.seldevel.ecx.serviceprovider.vadpproxy.VadpProxyFactory;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;
import com.syncsort.dp.xsb.vsphereprovider.VsphereProvider;
import com.vmware.vim25.mo.Datacenter;
import com.vmware.vim25.mo.ServiceInstance;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

public class RestoreProxyFactory {
    /**
     * The three security exceptions are declared only because the constructor declares them.
     * Nothing is caught here.
     */
    public static RestoreProxy create(HypervisorRestoreProxy.VmInfo vmInfo, VadpProxyFactory vadpProxyFactory, PreferenceServiceFactory preferenceServiceFactory, VsphereProvider vsphereProvider, ServiceInstance si, Datacenter datacenter,
            HypervisorBackupVmUpdater updater) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
        return new RestoreProxy(vmInfo, vadpProxyFactory, preferenceServiceFactory,  vsphereProvider, si, datacenter, updater);
    }
}
