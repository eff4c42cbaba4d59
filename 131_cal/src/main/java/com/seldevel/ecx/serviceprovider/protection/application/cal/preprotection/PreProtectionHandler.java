/*
 * Groups a protection job's source instances by the application server they run on, then builds a
 * pre-snapshot input for each server that names the backup job and lists every instance with its
 * databases. The grouping map is local to one call. Each server's instance set goes to
 * getPreProtectionInput, which reads the policy snapshot from the task context's job session. The
 * map is filled completely before any input is built, so an instance reached through several
 * servers appears in each of their sets.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.preprotection;

import com.seldevel.ecx.serviceprovider.helper.application.cal.DatabaseInputInfo;
import com.seldevel.ecx.serviceprovider.helper.application.cal.InstanceInputInfo;
import com.seldevel.ecx.serviceprovider.helper.application.cal.PreSnapshotInput;
import com.seldevel.ecx.serviceprovider.helper.application.type.JobInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.AppServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceInstanceInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceObjects;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class PreProtectionHandler {
  private static final Logger logger =
    LoggerFactory.getLogger(PreProtectionHandler.class);

  public void performPreProtectionActions(
    SourceObjects sourceObjects, TaskContext taskContext) {

    // Keyed by app server. An instance with two servers is added to both sets, and a HashSet keeps
    // one copy of instances that are equal by equals.
    Map<AppServerInfo, Set<SourceInstanceInfo>> appServerInstances = new HashMap<>();
    Set<SourceInstanceInfo> sourceInstances = sourceObjects.getInstances();
    for (SourceInstanceInfo sourceInstance : sourceInstances) {
      Set<AppServerInfo> appServerInfos = sourceInstance.getAppServers();
      for (AppServerInfo appServer : appServerInfos) {
        Set<SourceInstanceInfo> instances = appServerInstances.get(appServer);
        // Creates the set the first time a server is seen, so later instances on the same server
        // join it.
        if (instances == null) {
          instances = new HashSet<SourceInstanceInfo>();
          appServerInstances.put(appServer, instances);
        }
        instances.add(sourceInstance);
      }
    }

    for (Map.Entry<AppServerInfo, Set<SourceInstanceInfo>> appServerInstancesEntry :
      appServerInstances.entrySet()) {
      AppServerInfo appServer = appServerInstancesEntry.getKey();
      Set<SourceInstanceInfo> instances = appServerInstancesEntry.getValue();

      getPreProtectionInput(taskContext, instances);
    }
  }

  /**
   * Builds one input per server group: job info from the current policy, plus one entry per source
   * instance holding its type, name, id and database list, in the set's iteration order.
   */
  private PreSnapshotInput getPreProtectionInput(TaskContext taskContext,
      Set<SourceInstanceInfo> instances) {
    PreSnapshotInput input = new PreSnapshotInput();
    // Get the job id and name for the backup job
    EndeavourPolicyDTO policy = taskContext.getJobsessionContext().getPolicySnapshot();
    long currentTime = System.currentTimeMillis();
    // Converts milliseconds to whole seconds by integer division, so 12,345 ms becomes 12.
    currentTime = currentTime / 1000;
    JobInfo jobInfo = new JobInfo(policy.getId().toString(),
        policy.getName(), "BACKUP", Long.toString(currentTime));
    input.setJobInfo(jobInfo);

    List<InstanceInputInfo> instancesInput = new ArrayList<>();
    for (SourceInstanceInfo instanceInfo : instances) {
      List<DatabaseInputInfo> databaseInputInfos = new ArrayList<>();
      Set<SourceDatabaseInfo> sourceDbs = instanceInfo.getSourceDatabases();
      for (SourceDatabaseInfo sourceDb : sourceDbs) {
        DatabaseInputInfo databaseInputInfo = new DatabaseInputInfo(
          sourceDb.getName(), sourceDb.getId());
        databaseInputInfos.add(databaseInputInfo);
      }

      InstanceInputInfo instanceInputInfo =
        new InstanceInputInfo(instanceInfo.getType(),
          instanceInfo.getName(), instanceInfo.getId(), databaseInputInfos);

      instancesInput.add(instanceInputInfo);
    }
    input.setInstances(instancesInput);

    return input;
  }
}
