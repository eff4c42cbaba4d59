/*
 * Searches the vSphere inventory below one root entity for entities of a given type name.
 * searchManagedEntities opens a temporary recursive container view, copies its contents and
 * destroys the view whether or not the search succeeds. searchManagedEntity builds on it by
 * fetching each result's name.
 */
package com.seldevel.ecx.serviceprovider.vadpproxy.impl.vsphere;

import com.vmware.vim25.InvalidProperty;
import com.vmware.vim25.RuntimeFault;
import com.vmware.vim25.mo.ContainerView;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ManagedObject;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.View;
import com.vmware.vim25.mo.util.MorUtil;
import com.vmware.vim25.mo.util.PropertyCollectorUtil;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InventoryNavigator2 {
    private static final Logger logger = LoggerFactory.getLogger(InventoryNavigator2.class);
    /**
     * Starting point for every search; its own type is also checked, so it can appear in results.
     */
    ManagedEntity root;

    public InventoryNavigator2(ManagedEntity root) {
        this.root = root;
    }

    public ManagedEntity[] searchManagedEntities(String type)
            throws RuntimeFault, RemoteException {
        ContainerView containerView = null;
        try {
            ServiceInstance si = root.getServerConnection().getServiceInstance();
            containerView = si.getViewManager().createContainerView(root, new String[] {type}, true) ;
            ManagedObject[] mos = containerView.getView();
            // One slot of spare capacity for the root entity that may be appended below.
            List<ManagedEntity> mes = new ArrayList<ManagedEntity>(mos.length + 1);
            for(int i=0;i<mos.length;i++){
                if (mos[i] != null) {
                    mes.add((ManagedEntity)mos[i]);
                }
            }
            // The root is added only when its type matches, ignoring case; for example, a root of
            // type Folder searched with "folder" is included.
            if(root.getMOR().getType().equalsIgnoreCase(type)){
                ManagedEntity exactRoot = MorUtil.createExactManagedEntity(root.getServerConnection(), root.getMOR());
                mes.add(exactRoot);
            }
            return mes.toArray(new ManagedEntity[mes.size()]);
        } catch (Exception e) {
            logger.info("Error finding type: " + type, e);
            throw e;
        } finally {
            // Runs on success and on failure so the server-side view is released; errors while
            // destroying it are only logged.
            destoryView(containerView);
        }
    }

    public void destoryView(View view) {
        if (view == null) {
            return;
        }
        try {
            view.destroyView();
        } catch (Exception e) {
            logger.info("Failed to destroy view", e);
        }
    }
    
    public ManagedEntity searchManagedEntity(String type, String name) 
    throws InvalidProperty, RuntimeFault, RemoteException{
        ManagedEntity[] mes = searchManagedEntities(type);
        // Reads only the name property, in one call for all found entities; the loop treats result
        // i as belonging to mes[i].
        Hashtable[] props = PropertyCollectorUtil.retrieveProperties(
                (ManagedObject[]) mes, type, new String[] {"name"});
        for (int i = 0; i < props.length; i++) {
            // Each table holds just the requested name, so its first value is the name.
            String propName = (String) props[i].values().iterator().next();
            // The comparison ignores case, the first match wins, and null is returned when no name
            // matches.
            if (propName.equalsIgnoreCase(name)) {
                return mes[i];
            }
        }
        return null;
    }
}
