/*
 * Expands a resolve step into catalog tasks. For the "sql" type, beforeExecution collects the
 * policy's source selections. next then returns them one per call, and consume turns each into a
 * catalog task named after its server and carrying its href. Any other type gets one placeholder
 * item and therefore one catalog task. Every task built has executor type
 * APPLICATION_CATALOG_CATALOG_TASK, which CatalogTaskExecutor runs. beforeExecution must come
 * first, because next and consume rely on the context, type and selections it stores.
 */
package com.seldevel.ecx.serviceprovider.catalog.application.resolve;

import com.seldevel.ecx.serviceprovider.catalog.application.CatalogApplicationUtils;
import com.seldevel.ecx.serviceprovider.catalog.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.helper.application.common.catalog.CatalogApplicationFactory;
import com.seldevel.ecx.serviceprovider.helper.application.common.catalog.CatalogApplicationSQLSupport;
import com.seldevel.ecx.serviceprovider.helper.application.common.catalog.CatalogApplicationUtilsImpl;
import com.seldevel.ecx.serviceprovider.helper.application.type.PolicySourceSelection;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.support.EnumResourceBundleMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("appCatalogResolveChunkExecutorBean")
@Scope(value = "prototype")
public class ResolveChunkExecutor implements ChunkExecutor {
    private static final Logger logger = LoggerFactory.getLogger(ResolveChunkExecutor.class);
    private TaskContext taskContext;
    private boolean processed;
    private List<PolicySourceSelection> sourceSelections;
    /**
     * Grows by one per consume call, so a session "S" gets resource ids "S_10", "S_11" and so on.
     */
    private int resourceIdCounter = 10;
    private String applicationType;
    private boolean isSql;
    @Autowired
    private EnumResourceBundleMessageSource messageSource;

    @Override
    public void beforeExecution(TaskContext context) {
        taskContext = context;
        applicationType = CatalogApplicationUtils.getApplicationType(taskContext);
        // This test is case-sensitive, unlike the factory lookup, so "SQL" takes the non-sql path
        // here.
        isSql = applicationType.equals("sql");
        if (isSql) {
            sourceSelections = SourceServersCollector.getSourceSelections(taskContext);
            if (sourceSelections.isEmpty()) {
                logger.error("There are no app servers selected for cataloging");
            }
            LogUtil.jobLog(logger, "Number of app servers to catalog " + sourceSelections.size());
        }
    }

    @Resource
    private List<CatalogApplicationFactory> catalogApplicationFactories = new ArrayList<>();

    @Override
    public Object next() {
        if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
            return null;
        }
        if (isSql) {
            if (!processed) {
                processed = true;
                // Runs only on the first call. The cast requires the matching factory's support to
                // be a CatalogApplicationSQLSupport, and a missing factory throws
                // NullPointerException. The returned map is not kept here.
                CatalogApplicationFactory catalogApplicationFactory = getCatalogApplicationFactory(
                        CatalogApplicationUtilsImpl.getApplicationType(taskContext));
                ((CatalogApplicationSQLSupport) catalogApplicationFactory.getCatalogApplicationSupport())
                        .getIpsToVmsMap(taskContext);
            }
            PolicySourceSelection sourceSelection = null;
            // Removes from the front, so three selections come back in policy order on three calls
            // and the fourth call returns null, which ends iteration.
            if (!sourceSelections.isEmpty()) {
                sourceSelection = sourceSelections.remove(0);
            }
            return sourceSelection;
        } else {
            if (!processed) {
                processed = true;
                return new Object();
            } else {
                return null;
            }
        }
    }

    @Override
    public Object process(Object item) {
        // Items pass through unchanged; consume does the work.
        return item;
    }

    @Override
    public List<JobTaskParameters> consume(Object item) {
        List<JobTaskParameters> jobParams = new ArrayList<>();

        JobTaskParameters jp = new JobTaskParameters();
        jp.setJobsessionId(taskContext.getSessionId());

        CatalogApplicationFactory catalogApplicationFactory = getCatalogApplicationFactory(applicationType);

        // With no factory, the task is marked FAILED but parameters without a task type are still
        // built and returned.
        if (catalogApplicationFactory == null) {
            taskContext.setProperty("TASK_COMPLETION_STATUS", XSBStatus.FAILED);
            String errorMsg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_APPLICATION_TYPE,
                    new Object[] { applicationType });
            LogUtil.jobLogError(logger, errorMsg);
        } else {
            if (isSql) {
                PolicySourceSelection sourceSelection = (PolicySourceSelection) item;
                // A display name "X" and server name "srv01" give the task type "X (srv01)".
                jp.setTaskType(catalogApplicationFactory.getTaskDisplayName() + " (" + sourceSelection.getName() + ")");
                jp.setParameter("TASK_PARAMETER_APP_SERVER", sourceSelection.getHref());
            } else {
                jp.setTaskType(catalogApplicationFactory.getTaskDisplayName());
            }
        }

        jp.setTaskName("basicOneStepJob");
        // The counter is per instance and starts at 10 for each resolve run.
        String resourceId = taskContext.getSessionId() + "_" + (resourceIdCounter++);
        jp.setResourceId(resourceId);
        jp.setWeight(1);
        jp.setTaskExecutorType("APPLICATION_CATALOG_CATALOG_TASK");
        jobParams.add(jp);

        return jobParams;
    }

    private CatalogApplicationFactory getCatalogApplicationFactory(String applicationType) {
        for (CatalogApplicationFactory f : catalogApplicationFactories) {
            if (f.getApplicationType().equalsIgnoreCase(applicationType)) {
                return f;
            }
        }
        return null;
    }

    @Override
    public void afterExecution(XSBStatus xsbStatus) {
    }

    public List<CatalogApplicationFactory> getCatalogApplicationFactories() {
        return catalogApplicationFactories;
    }

    public void setCatalogApplicationFactories(List<CatalogApplicationFactory> catalogApplicationFactories) {
        this.catalogApplicationFactories = catalogApplicationFactories;
    }
}
