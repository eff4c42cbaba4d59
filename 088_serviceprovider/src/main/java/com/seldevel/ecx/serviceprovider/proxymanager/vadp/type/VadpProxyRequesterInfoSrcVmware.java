package com.seldevel.ecx.serviceprovider.proxymanager.vadp.type;

import com.seldevel.ecx.serviceprovider.proxymanager.type.ProxyRequesterInfoSrc;
import com.seldevel.ecx.serviceprovider.vadpproxy.type.VdiskInfo;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * The VMware source side of a proxy request. Action, host, threshold and disk map together
 * describe the work given to a proxy.
 */
@Getter
@Setter
public class VadpProxyRequesterInfoSrcVmware extends ProxyRequesterInfoSrc {

    /**
     * This is a primitive int, so it is 0 when unset. hostThreshold is an Integer and stays null
     * if never set.
     */
    int concurrent;

    /**
     * El valor puede ser backup o recover
     */
    String action;

    /**
     * Id del servidor vcenter
     */
    String hypervisorManagementServerId;

    /**
     * Id del Host de donde se obtienen los discos
     */
    String hypervisorHostId;

    /**
     * Limite de discos que puede atender del mismo host un proxy
     */
    Integer hostThreshold;

    /**
     * Discos sobre los que se realiza el backup o recover.
     * String: fileName delta disco (osedisk.vmdk por ejemplo)
     */
    Map<String, VdiskInfo> disks;

    /**
     * En el caso que se solicite la reparacion de un datastore
     * el listado de storageVolumeIds involucrados en la operacion
     */
    List<String> storageVolIds;
}
