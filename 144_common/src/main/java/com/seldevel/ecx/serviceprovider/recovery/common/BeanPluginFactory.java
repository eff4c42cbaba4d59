/*
 * Resolves named beans by checking the injected plugins first, matched on a type string, and
 * falling back to the Spring application context. Both the plugin list and the context are set
 * through setters and are read by every lookup except the local getBean, which uses only the
 * context.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

import com.syncsort.dp.xsb.commons.XSBException;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class BeanPluginFactory implements ApplicationContextAware
{
	private static final Logger logger = LoggerFactory.getLogger(BeanPluginFactory.class);
	
	private ApplicationContext applicationContext;
	private List<BeanPlugin> beanPlugins;
	
	/**
	 * Matching ignores case and returns the first plugin in list order; if nothing matches, an
	 * XSBException is thrown.
	 */
	public BeanPlugin assertPlugin(String type) {
		for (BeanPlugin beanPlugin : beanPlugins)
		{
			if (beanPlugin.getType().equalsIgnoreCase(type))
			{
				return beanPlugin;
			}
		}
		
		throw new XSBException("Unsupported application type: " + type);
	}
	
	public <T> T getBean(String name, Class<T> requiredType) {
		logger.info(String.format("getBean local (name=%s, appType=%s)", name, requiredType.getSimpleName()));
		return applicationContext.getBean(name, requiredType);
	}

	public <T> T getBean(String applicationType, String name, Class<T> requiredType) {
		
		// A null type skips the type match and searches every plugin instead.
		if (applicationType == null) {
			return searchBean(name, requiredType);
		}
		
		logger.info(String.format("getBean (name=%s, appType=%s, class=%s)", name, applicationType, requiredType.getSimpleName()));
		BeanPlugin beanPlugin = assertPlugin(applicationType);
		
		// If the matched plugin lacks the name, the lookup falls back to the Spring context
		// instead of failing.
		if (beanPlugin.containsBean(name)) {
			return beanPlugin.getBean(name, requiredType);
		}
		
		return applicationContext.getBean(name, requiredType);
	}

	private <T> T searchBean(String name, Class<T> requiredType) {
		logger.info(String.format("searchBean(name=%s, appType=%s)", name, requiredType.getSimpleName()));
		// Returns the bean from the first plugin in list order that holds the name, so earlier
		// plugins shadow later ones.
		for (BeanPlugin beanPlugin : beanPlugins)
		{
			if (beanPlugin.containsBean(name))  {
				return beanPlugin.getBean(name, requiredType);
			}
		}
		
		return applicationContext.getBean(name, requiredType);
	}
	
	/* (non-Javadoc)
	 * @see org.springframework.context.ApplicationContextAware#setApplicationContext(org.springframework.context.ApplicationContext)
	 */
	public void setApplicationContext(ApplicationContext ctx)
			throws BeansException {
		// Spring calls this for ApplicationContextAware beans; the stored context serves local and
		// fallback lookups.
		applicationContext = ctx;
	}

	public ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	public void setBeanPlugins(List<BeanPlugin> beanPlugins) {
		this.beanPlugins = beanPlugins;
	}

	public List<BeanPlugin> getBeanPlugins() {
		return beanPlugins;
	}
	
}
