/*
 * Runs the single catalog step for one application type. Once beforeExecution has stored the task
 * context, next yields one placeholder item and then null. process reads the application type from
 * the context, finds the matching factory and hands the context to that factory's catalog support.
 * consume returns no follow-on tasks. When no factory matches, the task is marked FAILED through
 * the TASK_COMPLETION_STATUS context property instead of throwing, and CatalogTaskExecutor later
 * reads that property.
 */
package com.seldevel.ecx.serviceprovider.catalog.application.catalog;

import com.seldevel.ecx.serviceprovider.catalog.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.helper.application.common.catalog.CatalogApplicationFactory;
import com.seldevel.ecx.serviceprovider.helper.application.common.catalog.CatalogApplicationUtilsImpl;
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

@Component("appCatalogCatalogChunkExecutorBean")
@Scope(value = "prototype")
public class CatalogChunkExecutor implements ChunkExecutor {
    private static final Logger logger = LoggerFactory.getLogger(CatalogChunkExecutor.class);
    private TaskContext taskContext;
    /**
     * Makes next hand out exactly one item per instance; prototype scope gives each task a fresh
     * instance, so the flag starts false for every run.
     */
    private boolean processed = false;
    @Resource
    private List<CatalogApplicationFactory> catalogApplicationFactories = new ArrayList<>();
    @Autowired
    private EnumResourceBundleMessageSource messageSource;

    @Override
    public void beforeExecution(TaskContext context) {
        this.taskContext = context;
    }

    @Override
    public Object next() {
        // Checked before the flag, so a cancel before the first call means no item is ever
        // processed.
        if (JobAndTaskContextUtils.isJobCancelRequested(this.taskContext)) {
            return null;
        }

        if (!this.processed) {
            this.processed = true;
            // The item carries no data; process works only from the stored task context.
            return new Object();
        } else {
            return null;
        }
    }

    @Override
    public Object process(Object item) {
        // get application type from taskContext
        String applicationType = CatalogApplicationUtilsImpl.getApplicationType(taskContext);
        CatalogApplicationFactory catalogApplicationFactory = getCatalogApplicationFactory(
                applicationType);

        if (catalogApplicationFactory != null) {
            catalogApplicationFactory.getCatalogApplicationSupport().catalogApplications(taskContext);
        } else {
            // With no factory, the property set here makes CatalogTaskExecutor.afterExecution
            // report FAILED unless a stop or cancel was requested.
            taskContext.setProperty("TASK_COMPLETION_STATUS", XSBStatus.FAILED);
            String errorMsg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_APPLICATION_TYPE,
                    new Object[] { applicationType });
            LogUtil.jobLogError(logger, errorMsg);
        }
        return item;
    }

    private CatalogApplicationFactory getCatalogApplicationFactory(String applicationType) {
        for (CatalogApplicationFactory f : catalogApplicationFactories) {
            // Matching ignores case, so a context type of "SQL" finds a factory whose type is
            // "sql"; a null requested type matches nothing and yields null.
            if (f.getApplicationType().equalsIgnoreCase(applicationType)) {
                return f;
            }
        }
        return null;
    }

    @Override
    public List<JobTaskParameters> consume(Object item) {
        // An empty list means this step spawns no child tasks.
        List<JobTaskParameters> jobTaskParams = new ArrayList<>();
        return jobTaskParams;
    }

    @Override
    public void afterExecution(XSBStatus status) {
    }

    public List<CatalogApplicationFactory> getCatalogApplicationFactories() {
        return catalogApplicationFactories;
    }

    public void setCatalogApplicationFactories(List<CatalogApplicationFactory> catalogApplicationFactories) {
        this.catalogApplicationFactories = catalogApplicationFactories;
    }

}
