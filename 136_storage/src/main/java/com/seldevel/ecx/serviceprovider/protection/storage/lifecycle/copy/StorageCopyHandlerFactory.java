package com.seldevel.ecx.serviceprovider.protection.storage.lifecycle.copy;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Factory class for different replication handlers
 */
@Component
public class StorageCopyHandlerFactory implements ApplicationContextAware {

  /**
   * Set by Spring before either getter is called.
   */
  private ApplicationContext applicationContext;

  /* (non-Javadoc)
   * see org.springframework.context.ApplicationContextAware
   */
  @Override
  public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
    this.applicationContext = applicationContext;
  }

  /**
   * @return the {@code StorageCopyHandler} for single replication
   */
  public StorageCopyHandler getCopyHandler() {
    // Bean names must match the definitions exactly; note the differing word order of
    // "storageHandlerCopy" and "storageGroupCopyHandler". An unknown name makes getBean throw.
    return (StorageCopyHandler)applicationContext.getBean("storageHandlerCopy");

  }
  
  /**
   * @return the {@code StorageCopyHandler} for group replication
   */
  public StorageCopyHandler getGroupCopyHandler() {
    return (StorageCopyHandler)applicationContext.getBean("storageGroupCopyHandler");
  }

}
