/*
 * Looks up copy workers from the Spring application context by bean name, which Spring sets before
 * any lookup. Each call goes back to the context, so the bean's scope decides whether a new worker
 * is returned. Only the single-volume worker receives its request info, which is passed as a bean
 * creation argument.
 */
package com.seldevel.ecx.serviceprovider.protection.storage.lifecycle.copy;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class StorageCopyWorkerFactory implements ApplicationContextAware {

  private ApplicationContext applicationContext;

  /* (non-Javadoc)
   * see org.springframework.context.ApplicationContextAware
   */
  @Override
  public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
    this.applicationContext = applicationContext;
  }

  public StorageCopyWorker getReplicationWorker(StorageCopyWorkerInfo replicationWorkerInfo) {
    return (StorageCopyWorker)applicationContext.getBean("storageCopyworker", replicationWorkerInfo);
  }
  
  public StorageGroupCopyWorker getGroupReplicationCopyWorker() {
    return (StorageGroupCopyWorker)applicationContext.getBean("storageGroupCopyworker");
  }


}
