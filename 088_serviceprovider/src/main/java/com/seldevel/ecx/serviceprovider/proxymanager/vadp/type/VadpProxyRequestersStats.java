package com.seldevel.ecx.serviceprovider.proxymanager.vadp.type;

import com.seldevel.ecx.serviceprovider.proxymanager.type.ProxyRequestersStats;

import lombok.Getter;

@Getter
public class VadpProxyRequestersStats extends ProxyRequestersStats {

    /**
     * Numero de peticiones pendientes
     */
    int countTotal;

    /**
     * Numero de peticiones pendientes que aún no se les ha asignado proxy
     */
    int countQueued;

    /**
     * Numero de peticiones pendientes que ya se les ha asignado proxy
     */
    int countAssigned;

    /**
     * The fields split countTotal into queued and assigned, for example 5 = 3 + 2. The values are
     * stored without checking that they add up.
     */
    public VadpProxyRequestersStats(int countTotal, int countQueued, int countAssigned) {
        this.countTotal = countTotal;
        this.countQueued = countQueued;
        this.countAssigned = countAssigned;
    }

}
