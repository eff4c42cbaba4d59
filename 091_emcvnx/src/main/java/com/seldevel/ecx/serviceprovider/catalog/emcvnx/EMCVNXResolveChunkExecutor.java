/*
 * Turns the single resolve task into catalog tasks without resolving anything itself.
 * beforeExecution reads the session id and the task info that the task executor placed in the task
 * context. next yields one placeholder item and then null, process passes it through unchanged,
 * and consume builds the catalog task parameters from that info. beforeExecution must therefore
 * run before consume.
 */
package com.seldevel.ecx.serviceprovider.catalog.emcvnx;

import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/***
 * It is a resolve chunk executor. This class does not resolve actually. It passes given source paths to TaskExecutor 
 *  ECX creates single resolve task. EMCVNXResolveChunk is instantiated once.
 */
@Component(EMCVNXServiceProviderConstants.RESOLVE_CHUNK_BEAN_NAME)
@Scope("prototype")
public class EMCVNXResolveChunkExecutor implements ChunkExecutor {

    private static final Logger logger = LoggerFactory.getLogger(EMCVNXResolveChunkExecutor.class);
    private Long jobsessionId;
    private EMCVNXTaskInfo eMCVNXTaskInfo;
    /**
     * This flag makes next return an item only once; the second call returns null, which ends the
     * chunk, so consume runs once per instance.
     */
    private boolean processed = false;
    @Autowired
    private EnumMessageSource messageSource;

    

    @Override
    public void beforeExecution(TaskContext context) {
        jobsessionId = context.getSessionId();
        eMCVNXTaskInfo = (EMCVNXTaskInfo)context.getProperty(EMCVNXServiceProviderConstants.EMCVNX_TASK_INFO);
    }

  
    @Override
    public Object next() {
     if (!processed) {
         processed = true;
         return new Object();
      }
      return null;
    }
    
  
	@Override
	public Object process(Object item) {
		return item;
	}
        
  @Override
 // Creates one catalog task per source, each with weight 1 and its source index as parameter.
  public List<JobTaskParameters> consume(Object item) {
     List<JobTaskParameters> jobParams = new ArrayList<JobTaskParameters>();
         // For example, with a sub-job count of 3 and session 42, the resource ids are 42_0, 42_1
         // and 42_2. A count of zero yields an empty list.
         for (int index = 0; index < this.eMCVNXTaskInfo.getSubJobsCount(); index++) {
             JobTaskParameters jp = new JobTaskParameters();
		jp.setJobsessionId(jobsessionId);
		jp.setTaskType(EMCVNXServiceProviderConstants.TASK_NAME_EXECUTE);
		jp.setTaskName(EMCVNXServiceProviderConstants.ONE_STEP_JOB);
		jp.setResourceId(jobsessionId + "_" + index);
		// The catalog task reads this index back to pick its entry from the policy's source list,
		// so the indexes must follow that list's order.
		jp.setParameter(EMCVNXServiceProviderConstants.PRAMETER_JOB_INDEX, new Integer(index));
		jp.setTaskExecutorType(EMCVNXServiceProviderConstants.TASK_TYPE_CATALOG);
		jp.setWeight(1);
		jobParams.add(jp);
	    }
        return jobParams;
  }

	@Override
	public void afterExecution(XSBStatus status) {

	}


}
