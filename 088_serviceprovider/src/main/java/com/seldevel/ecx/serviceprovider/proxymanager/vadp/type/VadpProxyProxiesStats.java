/*
 * Proxy-side VADP statistics: the proxy count, the total task count and the maximum allowed cores,
 * all set once by the constructor.
 */
package com.seldevel.ecx.serviceprovider.proxymanager.vadp.type;

import com.seldevel.ecx.serviceprovider.proxymanager.type.ProxyProxiesStats;

import lombok.Getter;

@Getter
public class VadpProxyProxiesStats extends ProxyProxiesStats {

    /**
     * Numero de proxies
     */
    int count;

    /**
     * Total de tareas
     */
    int tasks;

    /**
     * Numero maximo de cores admitidos
     */
    int maxAllowedCores;

    /**
     * Lombok adds getters only and there are no setters, so the values come solely from these
     * arguments.
     */
    public VadpProxyProxiesStats(int count, int tasks, int maxAllowedCores) {
        this.count = count;
        this.tasks = tasks;
        this.maxAllowedCores = maxAllowedCores;
    }

}
