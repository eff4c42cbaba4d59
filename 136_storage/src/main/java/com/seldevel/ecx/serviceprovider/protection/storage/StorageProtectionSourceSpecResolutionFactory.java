/*
 * Creates StorageProtectionSourceSpecResolver instances by looking them up by bean name in the
 * Spring application context, passing the policy spec, session id and user context as constructor
 * arguments. Spring must call setApplicationContext before getLifeCyclePolicyHelper is used,
 * because the context starts out null.
 */
package com.seldevel.ecx.serviceprovider.protection.storage;

import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.ProtectionSourceSpecResolutionFactory;

import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class StorageProtectionSourceSpecResolutionFactory implements ProtectionSourceSpecResolutionFactory, ApplicationContextAware {

	private ApplicationContext context = null;
	@Override
	public void setApplicationContext(ApplicationContext context) throws BeansException {		
		this.context = context;
	}

	@Override
	public StorageProtectionSourceSpecResolver getLifeCyclePolicyHelper(List<Object> spec, String sessionId, UserContext ctx) {
		return (StorageProtectionSourceSpecResolver)context.getBean("storageProtectionSourceSpecResolver", spec, sessionId, ctx);
	}

}
