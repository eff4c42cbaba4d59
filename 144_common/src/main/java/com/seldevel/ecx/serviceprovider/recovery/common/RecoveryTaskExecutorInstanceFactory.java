package com.seldevel.ecx.serviceprovider.recovery.common;

import com.syncsort.dp.xsb.job.executor.TaskExecutor;
import com.syncsort.dp.xsb.job.executor.TaskExecutorInstanceFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Task Factory: 
 * An Abstract base class to implement TaskExecutor Factory class for Recovery related tasks.
 * 
 * This class will be used to retrieve TaskExecutor bean instances of type RecoveryTaskExecutor via Spring,
 * base on the taskType passed in.
 * 
 * 
 */
public abstract class RecoveryTaskExecutorInstanceFactory implements TaskExecutorInstanceFactory, ApplicationContextAware {

	private ApplicationContext appContext;

	public abstract String getExecutorBeanName();
	
	public abstract RecoveryTaskChunkType[] getRecoveryTaskChunkTypes();

	public TaskExecutor getTaskExecutor(String taskType) {
		// Creates the bean named by getExecutorBeanName, with taskType as its constructor
		// argument.
		return (TaskExecutor) appContext.getBean(getExecutorBeanName(), new Object[] { taskType });
	}

	/**
	 * Accepts a type if any chunk type entry matches it, ignoring case.
	 */
	public boolean acceptType(String taskType) {
		RecoveryTaskChunkType rtct = getRecoveryTaskChunkType(taskType);
		return rtct != null ? true : false;
	}
	
	private RecoveryTaskChunkType getRecoveryTaskChunkType(String taskType) {
		for(RecoveryTaskChunkType rtct : getRecoveryTaskChunkTypes()) {
			if (rtct.getTaskType().equalsIgnoreCase(taskType)) {
				return rtct;
			}
		}
		return null;
	}
	
	/**
	 * Set by Spring. getTaskExecutor depends on it.
	 */
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		this.appContext = context;
	}
}
