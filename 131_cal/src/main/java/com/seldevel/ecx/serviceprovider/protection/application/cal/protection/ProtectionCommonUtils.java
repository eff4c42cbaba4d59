/*
 * Works out, from an instance's discovery data, which application servers should run a backup
 * command and where the command writes its backup document. getAppServersForInstance starts from
 * the instance's active servers: a non-clustered instance gets one of them, a clustered one
 * follows the command's location setting, and any case that yields no server throws XSBException.
 * getBackupDocumentPath reads command options and returns null, with a log entry, whenever the
 * flag or the path is absent, false or of the wrong type.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.protection;

import com.seldevel.ecx.serviceprovider.helper.application.type.InstanceInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.AppServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceInstanceInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class ProtectionCommonUtils {
	 private static final Logger logger = LoggerFactory.getLogger(ProtectionCommonUtils.class);

	@Autowired
	private EnumMessageSource messageSource;

	  public Collection<AppServerInfo> getAppServersForInstance(
	      SourceInstanceInfo instance, 
	      String command) {

	    Set<AppServerInfo> appServers = instance.getActiveServers();
	    Set<AppServerInfo> appServersForBackup = new HashSet<AppServerInfo>();
	    // Checked first so every later branch can rely on at least one active server. The error
	    // text is localized through the message source with the instance name.
	    if (appServers == null || appServers.size() == 0) {
	      String message = messageSource.getMessage(
	              XSBEnv.getLogLocale(),
	              LogMessages.APP_SERVERS_AVAILABLE_APPLICATION_INSTANCE,
	              new Object[] { instance.getName() });
	      throw new XSBException(message);
	    }

	    InstanceInfo discoverInstance = instance.getDiscoverInstanceInfo();
	    String clusterType = discoverInstance.getClusterType();
	    if (clusterType == null || clusterType.isEmpty()) {
	      // For non-clustered scenario choose any one of the servers
	      for (AppServerInfo server : appServers) {
	        appServersForBackup.add(server);
	        return appServersForBackup;
	      }
	    }

	    // For clustered scenario, pick the servers according to the command location
	    Object objBackupCommand = discoverInstance.GetSupportedCommand(command);
	    // The supported command entry must be a map whose location key holds a String; if either
	    // is missing or of another type, the method throws.
	    if (objBackupCommand == null || ! (objBackupCommand instanceof Map<?, ?>)) {
	      throw new XSBException("Backup capability is not specified for instance " + instance.getName());
	    }
	    @SuppressWarnings("unchecked")
	    Map<String, Object> backupCommand = (Map<String, Object>) objBackupCommand;

	    Object objCommandLocation = backupCommand.get("location");
	    if (objCommandLocation == null || ! (objCommandLocation instanceof String)) {
	      throw new XSBException("Location is not specified for backup command");
	    }

	    String commandLocation = (String) objCommandLocation;
	    // A blank location is only logged here. It then matches neither ALL nor PREFERRED and ends
	    // at the final throw.
	    if (commandLocation == null || commandLocation.trim().length() == 0) {
	      LogUtil.jobLog(logger, LogUtil.LogType.ERROR,
	              LogMessages.NO_COMMAND_LOCATION_SPECIFIED_FOR_BACKUP_COMMAND.toString());
	    }
	    
	    appServers = instance.getActiveServers();

	    // The comparison ignores case, so all or Preferred also match. ALL returns the active
	    // server set as read from the instance.
	    if (commandLocation.equalsIgnoreCase("ALL")) {
	      return appServers;
	    }
	    if (commandLocation.equalsIgnoreCase("PREFERRED")) {
	      List<String> preferredNodes = discoverInstance.getPreferredNodes();
	      if (preferredNodes == null || preferredNodes.size() == 0) {
	        throw new XSBException("No preferred node specified for application instance " + instance.getName());
	      }
	      // Nodes are tried in listed order, and the first server whose IP set contains one of a
	      // node's host addresses wins. For example, with nodes n1 and n2, an n1 with no addresses
	      // is warned about and skipped, and a server owning an address of n2 is returned on its
	      // own.
	      for (String node : preferredNodes) {
	        Set<String> hostAddrs = instance.getclusterHostAddrs(node);
	        if (hostAddrs == null || hostAddrs.size() == 0) {
	          LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.FAILED_FIND_APPLICATION_SERVER_PREFERRED_NODE_INSTANCE.toString(),
	              new Object[] { node, instance.getName() });
	          continue;
	        }
	        for (String hostAddr : hostAddrs) {
	          for (AppServerInfo appServer : appServers) {
	            Set<String> appServerIps = appServer.getAppServerIps();
	            if (appServerIps.contains(hostAddr)) {
	              LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
	                      LogMessages.APPLICATION_SERVER_USED_BACKUP_PREFERRED_NODE_INSTANCE.toString(), 
	                      new Object[] {appServer.getName(), instance.getName()});
	              appServersForBackup.add(appServer);
	              return appServersForBackup;
	            }
	          }
	        }
	      }
	    }

	    // Reached for any other location value, or when no preferred node maps to an active
	    // server.
	    throw new XSBException("Failed to find an application server to perform the backup of instance " + instance.getName());
	  }
	  
	  /**
	   * Only a Boolean true under optionName together with a String backupDocumentPath option
	   * yields a path. Every other case logs and returns null.
	   */
	  public String getBackupDocumentPath(SourceInstanceInfo instance, String command, String optionName) {
		  String backupDocumentPath = null;
		  InstanceInfo discoverInstance = instance.getDiscoverInstanceInfo();
		  Object objCreatesBackupDocument = discoverInstance.GetSupportedCommandOption(command, optionName);
		  if (objCreatesBackupDocument != null && (objCreatesBackupDocument instanceof Boolean)) {
			  boolean createsBackupDocument = (Boolean) objCreatesBackupDocument;
			  if (!createsBackupDocument) {
				  logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.BACKUP_CREATE_BACKUP_DOCUMENT));
				  return null;
			  } else {
				  // The path is read from the backup command's option whatever command was passed
				  // in.
				  Object objBackupDocumentPath = discoverInstance.GetSupportedCommandOption("backup", "backupDocumentPath");
				  if (objBackupDocumentPath != null && (objBackupDocumentPath instanceof String)) {
					  backupDocumentPath = (String) objBackupDocumentPath;
					  return backupDocumentPath;
				  } else {
					  LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
			              LogMessages.DISCOVER_COMMAND_SPECIFY_BACKUP_DOCUMENT_FILE.toString(), new Object[0]);
					  return null;
				  }
			  }
		  } else {
			  LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
		              LogMessages.DISCOVER_COMMAND_SPECIFY_BACKUP_DOCUMENT_CREATED.toString(), new Object[0]);
			  return null;
		  }
		  
	  }
	  
}
