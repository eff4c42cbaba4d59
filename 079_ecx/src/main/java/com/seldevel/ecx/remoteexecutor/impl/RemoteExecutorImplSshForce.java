/*
 * Prototype-scoped SSH executor registered under the bean name the factory requests for
 * SSH_LINUX64_FORCE, so each lookup gets a new instance.
 */
package com.seldevel.ecx.remoteexecutor.impl;

import com.seldevel.ecx.deploy.common.ECXAgentConfiguration;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("sshLinux64ForceRemoteExecutor")
@Scope("prototype")
public class RemoteExecutorImplSshForce extends RemoteExecutorImplSsh {
   
   /**
    * Ignores both arguments and always returns the same result: not latest, update not skipped,
    * empty version, upgrade-aware.
    */
   @Override
   protected ECXAgentConfiguration.AgentVersion isServiceInstalled(String versionFileDirectory, String applicationString) {
      ECXAgentConfiguration.AgentVersion ret = new ECXAgentConfiguration.AgentVersion();
      ret.setLatest(false);
      ret.setSkipUpdate(false);
      ret.setVersion("");
      ret.setUpgradeAware(true);
      return ret;
   }

   
}
