package com.seldevel.ecx.serviceprovider.protection.storage.lifecycle.copy;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Factory class for instantiating the copy catalog builder
 */
@Component
public class CopyCatalogBuilderFactory implements ApplicationContextAware {

  /**
   * Set by Spring through setApplicationContext before the factory is used.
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
   * Gets the copy catalog builder, initialized with the given info
   * 
   * @param copyCatalogBuilderInfo
   * @return returns the appropriate {@code CopyCatalogBuilder} bean
   */
  public CopyCatalogBuilder getCopyCatalogBuilder(CopyCatalogBuilderInfo copyCatalogBuilderInfo) {

    // Looks up the builder by bean name on every call and initializes it with the given info
    // before returning it, so a caller never receives an uninitialized builder.
    CopyCatalogBuilder copyCatalogBuilder = (CopyCatalogBuilder)applicationContext.getBean("copyCatalogHandler");

    copyCatalogBuilder.initalize(copyCatalogBuilderInfo);
    return copyCatalogBuilder;
  }
}
