/*
 * Resolves a HypervisorFactoryType for a type string by asking each available service instance in
 * turn whether it accepts that type.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.util;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorFactory;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorFactoryType;
import com.syncsort.dp.xsb.commons.XSBPluginNotFoundException;
import com.syncsort.dp.xsb.commons.plugin.ServiceInstances;

import java.util.List;

/**
 * Currently this is just a delegate class which retrieves
 * a hypervisor factory type instance based on its type.
 *
 */
public class HypervisorFactoryImpl implements HypervisorFactory {
    /*
     * 
     * Constructor
     * 
     */

    public HypervisorFactoryImpl(ServiceInstances<HypervisorFactoryType> hypervisorFactoryTypeInstances) {
        this.hypervisorFactoryTypes = hypervisorFactoryTypeInstances;
    }

    private ServiceInstances<HypervisorFactoryType> hypervisorFactoryTypes;

    /* 
     * 
     * Interface
     * 
     */
    
    @Override
    public HypervisorFactoryType getFactoryType(String type) {
        // The list is fetched on every call. The first instance in list order whose acceptsType
        // returns true wins, even if later ones also accept.
        List<HypervisorFactoryType> all = hypervisorFactoryTypes.getAvailableSvcInstances();
        for(HypervisorFactoryType f: all) {
            if(f.acceptsType(type)) {
                return f;
            }
        }
        // Reached when the list is empty or no instance accepts the type, which is attached as the
        // exception's parameter.
        XSBPluginNotFoundException ex = new XSBPluginNotFoundException("Unsupported type");
        ex.setParams(new String[] { type });
        throw ex;
    }
}
