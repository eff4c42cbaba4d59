/*
 * Maps a RemoteExecutorType to an executor bean looked up by name in the Spring
 * ApplicationContext. It also passes Kerberos realm updates to a config-file bean found the same
 * way. Spring must call setApplicationContext before either public method runs, because both read
 * the stored context. All bean names come from RemoteExecutorConstants, and this class creates no
 * executors itself.
 */
package com.seldevel.ecx.remoteexecutor.impl;

import com.seldevel.ecx.remoteexecutor.KrbConfigFile;
import com.seldevel.ecx.remoteexecutor.RemoteExecutor;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.remoteexecutor.impl.winrm.RemoteExecutorImplWinRM;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutorType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * The Class RemoteExecutorFactoryImpl.
 */
public class RemoteExecutorFactoryImpl implements RemoteExecutorFactory, ApplicationContextAware {

   private static final Logger logger = LoggerFactory.getLogger(RemoteExecutorFactoryImpl.class);
   private ApplicationContext applicationContext;

   /**
    * Gets the remote executor.
    *
    * @param type the type
    * @return the remote executor
    */
   @Override
   public RemoteExecutor getRemoteExecutor(RemoteExecutorType type) {
      // Stays null when no branch below matches the given type.
      RemoteExecutor remoteExecutor = null;

      // A null type throws NullPointerException here. The two SSH types and RESTAGENT are matched
      // exactly, while any type whose name starts with VMWARE or WINRM goes to the WinRM bean.
      if (type.equals(RemoteExecutorType.SSH_LINUX64)) {
         remoteExecutor = (RemoteExecutorImplSsh) applicationContext
               .getBean(RemoteExecutorConstants.REMOTE_EXECUTOR_SSH_LINUX64_BEAN_NAME);
      } else if (type.equals(RemoteExecutorType.SSH_LINUX64_FORCE)) {
         remoteExecutor = (RemoteExecutorImplSsh) applicationContext
               .getBean(RemoteExecutorConstants.REMOTE_EXECUTOR_SSH_LINUX64_FORCE_BEAN_NAME);
      } else if (type.toString().startsWith("VMWARE") || type.toString().startsWith("WINRM")) {
         // The type is passed to getBean as an explicit bean creation argument. The cast fails
         // with ClassCastException if the named bean is some other class.
         remoteExecutor = (RemoteExecutorImplWinRM) applicationContext
               .getBean(RemoteExecutorConstants.REMOTE_EXECUTOR_WINRM_WINDOWS_BEAN_NAME, type);
      } else if (type.equals(RemoteExecutorType.RESTAGENT)) {
         remoteExecutor = (RemoteExecutorImplRestAgent) applicationContext
               .getBean(RemoteExecutorConstants.REMOTE_EXECUTOR_RESTAGENT_BEAN_NAME);
      }

      // If no type matched, remoteExecutor is null and this call throws NullPointerException, so
      // the method never returns null.
      logger.info("remoteExecutor hashCode" + remoteExecutor.hashCode());;

      return remoteExecutor;
   }

   /**
    * Update Kerberos Config File
    *
    * @param userName the user name
    */
   @Override
   public void addUserDomainToKerberosRealm(String userName) {

      // The bean is looked up on every call, not cached in a field.
      KrbConfigFile kcf = (KrbConfigFile) applicationContext
            .getBean(RemoteExecutorConstants.REMOTE_EXECUTOR_KRB_CONFIG_BEAN_NAME);
      kcf.addUserDomainToKerberosRealm(userName);      
   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * org.springframework.context.ApplicationContextAware#setApplicationContext(
    * org.springframework.context.ApplicationContext)
    */
   @Override
   public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
      this.applicationContext = applicationContext;

   }

}
