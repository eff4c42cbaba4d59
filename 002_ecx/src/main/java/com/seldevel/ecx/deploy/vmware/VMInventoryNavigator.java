/*
 * Finds the managed entities of one type below a root inventory entity and picks one of them out
 * by its name. searchManagedEntities builds a recursive container view on the root's server
 * connection, reads the view's contents, destroys the view and adds the root itself when its own
 * type matches. searchManagedEntity builds on that list and fetches the "name" property for every
 * match in one batch.
 */
package com.seldevel.ecx.deploy.vmware;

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

public class VMInventoryNavigator {

	ManagedEntity root;
	private static final Logger logger = LoggerFactory
			.getLogger(VMInventoryNavigator.class);

	public VMInventoryNavigator(ManagedEntity root) {
		this.root = root;
	}

	public ManagedEntity[] searchManagedEntities(String type)
			throws RuntimeFault, RemoteException {
		ServiceInstance si = root.getServerConnection().getServiceInstance();
		ContainerView containerView = si.getViewManager()
				.createContainerView(root, new String[] { type }, true);

		// The contents are read before the view is destroyed, and destoryView logs any failure and
		// swallows it, so the search still returns its results.
		ManagedObject[] mos = containerView.getView();
		destoryView(containerView);

		// The extra slot leaves room for the root, which may be appended below.
		List<ManagedEntity> mes = new ArrayList<ManagedEntity>(mos.length + 1);
		for (int i = 0; i < mos.length; i++) {
			if (mos[i] != null) {
				mes.add((ManagedEntity) mos[i]);
			}
		}

		// also check root
		if (root.getMOR().getType().equalsIgnoreCase(type)) {
			// The root is added when its managed object reference type equals type, ignoring case.
			ManagedEntity exactRoot = MorUtil.createExactManagedEntity(
					root.getServerConnection(), root.getMOR());
			mes.add(exactRoot);
		}

		return mes.toArray(new ManagedEntity[mes.size()]);
	}

	public void destoryView(View view) {
		if (view == null) {
			return;
		}

		try {
			view.destroyView();
		} catch (Exception e) {
			//ignore any exception
			logger.info("Failed to destroy view", e);
		}
	}

	public ManagedEntity searchManagedEntity(String type, String name)
			throws InvalidProperty, RuntimeFault, RemoteException {
		ManagedEntity[] mes = searchManagedEntities(type);
		Hashtable[] props = PropertyCollectorUtil.retrieveProperties(
				(ManagedObject[]) mes, type, new String[] { "name" });
		for (int i = 0; i < props.length; i++) {
			// Each table holds only the requested "name" property, so its first value is the name.
			// The loop assumes props[i] describes mes[i].
			String propName = (String) props[i].values().iterator().next();
			if (propName.equalsIgnoreCase(name)) {
				return mes[i];
			}
		}
		// Null is returned when no name matches, and also when there are no entities of the type
		// at all.
		return null;
	}
}
