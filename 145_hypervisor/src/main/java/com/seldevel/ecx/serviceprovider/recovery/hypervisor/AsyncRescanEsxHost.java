/*
 * Rescans one hypervisor host's storage inside a Runnable. The constructor copies the creating
 * thread's SLF4J MDC map, and run installs it on the thread that executes the task so log lines
 * keep that context. Failures are stored instead of thrown; once the task has finished, the owner
 * calls throwException to rethrow them on its own thread.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorException;

import java.util.Map;

import org.slf4j.MDC;

/**
 * Perform all rescan activities
 */

public class AsyncRescanEsxHost implements Runnable {

    
    private Hypervisor  esxHost;
    private HypervisorHost  host;
    private boolean  isVmfsOnly;
    private boolean isRefreshStorage;
    /**
     * Set only by run and stays null on success. It is rethrown without a throws clause, so
     * HypervisorException is unchecked.
     */
    private HypervisorException ex = null;

    private Map<String,String> contextMap;
    
    AsyncRescanEsxHost(HypervisorHost host, boolean isVmfsOnly, boolean isRefreshStorage) {
        this.host = host;
        this.isVmfsOnly = isVmfsOnly;
        this.isRefreshStorage = isRefreshStorage;
        this.contextMap = MDC.getCopyOfContextMap();
    }

    public AsyncRescanEsxHost(Hypervisor esxHost, HypervisorHost host, boolean isVmfsOnly, boolean isRefreshStorage) {
        this(host,isVmfsOnly,isRefreshStorage);
        this.esxHost = esxHost;
    }
    
    public String getName() {
        return host.getName();
    }
    
    public Hypervisor getEsxHost() {
        return esxHost;
    }   
    
    public HypervisorHost getHypervisorHost() {
        return host;
    }
    
    public void throwException() {
        if (ex != null)
            throw ex;
    }

    
    @Override
    public void run() {
        try {
            MDC.setContextMap(contextMap);
            if (!isVmfsOnly) {
                host.rescanStorage();
            }
            host.rescanFileSystems();
            if (isRefreshStorage ) {
                host.refreshStorage();
                try {
                    // Waits 1000*20 = 20000 ms after refreshStorage before the task ends; an
                    // interrupt cuts the wait short.
                    Thread.sleep(1000*20);
                } catch (InterruptedException e1) {
                    // ignore the exception
                }
            }
        } catch (HypervisorException e) {
            ex = e;
        }
        
    }
    
}
