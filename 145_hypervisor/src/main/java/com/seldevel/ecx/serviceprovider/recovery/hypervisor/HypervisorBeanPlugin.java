/*
 * Gives access to Spring beans under the plugin type "hypervisor". Spring supplies the application
 * context through setApplicationContext, and getBean and containsBean delegate to it, so they work
 * only after that injection.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.recovery.common.BeanPlugin;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class HypervisorBeanPlugin implements BeanPlugin, ApplicationContextAware {

	private ApplicationContext ac;

	public String getType() {
		return "hypervisor";
	}
	
	public ObjectMapper createObjectMapper() {
		return null;
	}
	
	public <T> T getBean(final String name, final Class<T> requiredType) {
		return ac.getBean(name, requiredType);
	}

	public boolean containsBean(final String name) {
		return ac.containsBean(name);
	}

	public void setApplicationContext(final ApplicationContext applicationContext) throws BeansException {
		this.ac = applicationContext;
	}
}
