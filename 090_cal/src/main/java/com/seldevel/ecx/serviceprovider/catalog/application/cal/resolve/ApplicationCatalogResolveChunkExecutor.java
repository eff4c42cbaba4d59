/*
 * Turns the policy's source selections into one catalog task per application server.
 * beforeExecution loads the selections once into a work list. next hands them out from the front,
 * tags each with a running job index in sourceIndex, and stops early once the job's cancel flag is
 * set. process passes the item through unchanged. consume reads the index back to build a single
 * JobTaskParameters carrying the server href, that index and the optional registration info, so an
 * item must go through next before consume.
 */
package com.seldevel.ecx.serviceprovider.catalog.application.cal.resolve;

import com.seldevel.ecx.serviceprovider.catalog.application.cal.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.helper.application.cal.DiscoverInputCAL;
import com.seldevel.ecx.serviceprovider.helper.application.type.PolicySourceSelection;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("appCatalogCalResolveChunkExecutorBean")
@Scope("prototype")
public class ApplicationCatalogResolveChunkExecutor implements ChunkExecutor {
  private static final Logger logger = LoggerFactory
      .getLogger(ApplicationCatalogResolveChunkExecutor.class);
  private TaskContext taskContext;
  private List<PolicySourceSelection> sourceSelections;
  @Autowired
  private EnumMessageSource messageSource;

  /**
   * Job index recorded when next hands a selection out; consume looks it up again, so an item that
   * never passed through next would get a null index.
   */
  private Map<PolicySourceSelection, Integer> sourceIndex;
  /**
   * Suffix for resource ids, bumped once per consume call: the first task gets sessionId_10, the
   * second sessionId_11.
   */
  private int resourceIdCounter = 10;
  /**
   * Zero-based index in hand-out order: the first selection returned by next gets 0.
   */
  private int sourceCounter = 0;

  @Override
  public void beforeExecution(TaskContext context) {
    taskContext = context;
    sourceSelections = new ArrayList<PolicySourceSelection>();
    // Copied into a local list that next consumes by removal.
    sourceSelections.addAll(SourceServersCollector.getSourceSelections(taskContext, messageSource));
    // Having no servers is only logged: the run goes on and next returns null on its first call.
    if (sourceSelections.size() == 0) {
      LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.NO_APPSERVERS_TO_CATALOG.toString());
    }
    sourceIndex = new HashMap<PolicySourceSelection, Integer>();
    LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.NUMBER_APP_SERVERS_CATALOG.toString(), sourceSelections.size());
  }

  @Override
  public Object next() {
    // Checked before taking an item, so a cancel stops further servers from being handed out; the
    // remaining selections stay in the list.
    if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
      return null;
    }
    PolicySourceSelection sourceSelection = null;
    if (sourceSelections.size() > 0) {
      // Taking from the head keeps policy order, and the post-increment means indexes run 0, 1, 2
      // in that order.
      sourceSelection = sourceSelections.remove(0);
      sourceIndex.put(sourceSelection, sourceCounter++);
    }
    return sourceSelection;
  }

  @Override
  public Object process(Object item) {
    return item;
  }

  @Override
  public List<JobTaskParameters> consume(Object item) {
    PolicySourceSelection sourceSelection = (PolicySourceSelection) item;
    List<JobTaskParameters> jobParams = new ArrayList<JobTaskParameters>();

    JobTaskParameters jp = new JobTaskParameters();
    jp.setJobsessionId(taskContext.getSessionId());
    jp.setTaskType(
        "Catalog (" + sourceSelection.getName() + ")");
    jp.setTaskName("basicOneStepJob");
    // Session id plus the counter, e.g. session abc and counter 10 give abc_10, and the counter
    // moves to 11.
    String resourceId = taskContext.getSessionId() + "_" + (resourceIdCounter++);
    jp.setResourceId(resourceId);
    jp.setWeight(1);
    jp.setTaskExecutorType("APPLICATION_CATALOG_CAL_CATALOG_TASK");
    
    jp.setParameter("TASK_PARAMETER_APP_SERVER", sourceSelection.getHref());
    jp.setParameter("TASK_PARAMETER_JOB_INDEX", sourceIndex.get(sourceSelection));
    // The job index is also passed under a second key
    jp.setParameter("JobIndex", sourceIndex.get(sourceSelection));

    DiscoverInputCAL.ResourceRegistrationInfo resourceRegistrationInfo = null;
    // Registration info is copied field by field into the DiscoverInputCAL type; when the
    // selection has none, the parameter is still set, with null.
    if (sourceSelection.getResourceRegistrationInfo() != null) {
      resourceRegistrationInfo = new DiscoverInputCAL.ResourceRegistrationInfo();
      resourceRegistrationInfo.setName(sourceSelection.getResourceRegistrationInfo().getName());
      resourceRegistrationInfo.setPath(sourceSelection.getResourceRegistrationInfo().getPath());      
    }
    jp.setParameter("TASK_PARAMETER_RESOURCE_REGISTRATION_INFO",
        resourceRegistrationInfo);

    jobParams.add(jp);

    return jobParams;
  }

  @Override
  public void afterExecution(XSBStatus status) {
    // do nothing
  }

}
