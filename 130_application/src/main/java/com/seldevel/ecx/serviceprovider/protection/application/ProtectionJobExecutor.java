/*
 * Runs an application-protection job session as a per-session bean. createJobTaskParameters logs
 * in the run-as user, builds the job helper, picks the storage workflow and its root sub-policies
 * (or switches to a data-masking run), and returns one Resolve task preceded by a pre-script task.
 * beforeExecution and resumeExecution publish the recovery and application catalog provider
 * contexts. The job session context is the shared state through which tasks reach the helper, the
 * providers and the workflow info. afterExecution condenses this session's deferred snapshots,
 * sends status and ransomware notifications, logs the job end and deletes the user session. notify
 * turns policy job events into Start and Cancel actions and masking schedule changes.
 */
package com.seldevel.ecx.serviceprovider.protection.application;

import com.seldevel.ecx.serviceprovider.catalog.application.CatalogApplicationUtils;
import com.seldevel.ecx.serviceprovider.protection.application.messages.LogMessages;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.application.ApplicationCatalogProvider;
import com.syncsort.dp.xsb.catalog.catalogprovider.recoveryvmware.RecoveryVmwareCatalogProvider;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.MessageContent;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.PolicyUtil;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.commons.schema.SchemaItem;
import com.syncsort.dp.xsb.commons.schema.SchemaNameValue;
import com.syncsort.dp.xsb.executor.notify.NotificationRequest;
import com.syncsort.dp.xsb.job.ExecutionResult;
import com.syncsort.dp.xsb.job.JobAction;
import com.syncsort.dp.xsb.job.JobEvent;
import com.syncsort.dp.xsb.job.JobOptions;
import com.syncsort.dp.xsb.job.JobStats;
import com.syncsort.dp.xsb.job.JobStatus;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.job.executor.JobExecutor;
import com.syncsort.dp.xsb.netappprovider.NetappProvider;
import com.syncsort.dp.xsb.netappprovider.NetappSession;
import com.syncsort.dp.xsb.netappprovider.type.CondenseReq;
import com.syncsort.dp.xsb.netappprovider.type.NetappProvCtx;
import com.syncsort.dp.xsb.netappprovider.type.NetappSessionReq;
import com.syncsort.dp.xsb.netappprovider.type.NetappSnapshot;
import com.syncsort.dp.xsb.persistence.dao.BlobDAO;
import com.syncsort.dp.xsb.persistence.dao.JobsessionDAO;
import com.syncsort.dp.xsb.persistence.dao.RestPluginDAO;
import com.syncsort.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.persistence.dto.JobsessionDTO;
import com.syncsort.dp.xsb.persistence.dto.SubPolicyStatistics;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.service.notification.NotificationService;
import com.syncsort.dp.xsb.service.notification.NotificationServiceFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonJobLogs;
import com.syncsort.dp.xsb.serviceprovider.commons.JobCatalogStats;
import com.syncsort.dp.xsb.serviceprovider.commons.NetAppProviderNode;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.CatalogCondense;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.MaskingSchedule;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.PolicyJobInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelperSWF;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.Schedule;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.StorageWorkFlowHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.StorageWorkFlowHelperFactory;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup a fresh instance, and the per-session fields below depend on
 * that, since every job method reads and writes them.
 */
@Component("protectApplicationJobExecutor")
@Scope("prototype")
public class ProtectionJobExecutor implements JobExecutor{
	private static final Logger logger = LoggerFactory.getLogger(ProtectionJobExecutor.class);
	/**
	 * Used as both key and value of the manual data-masking choice in the Start action.
	 * findStorageWorkFlowInformation compares the chosen action name against it.
	 */
	private static final String MASK = "DATA_MASK(Manual)";
	/**
	 * Set by createJobTaskParameters or resumeExecution. Every other job method reads it, so one
	 * of those two must run first.
	 */
	private JobsessionContext jobSessionContext;
	/**
	 * Created once on first need and then reused. It is republished into the context under
	 * "catalogProvider" each time the create method runs.
	 */
	private ProtectionCatalogProviderContext catalogProviderContext;
	/**
	 * Same lazy pattern as the recovery context, published under "applicationCatalogProvider".
	 */
	private ProtectionCatalogProviderContext appCatalogProviderContext;
	/**
	 * Resolved from the trigger metadata or the manual action name, and persisted so a resumed
	 * session can find it.
	 */
	private String swfID;
	private String swfName;
	private ProtectionJobHelper jobHelper;
	/**
	 * Gains one entry per root sub-policy and is published as JOB_CONTEXT_SWF_POLICY_INFO for
	 * tasks and notifications.
	 */
	private SWFPolicyInfo swfPolicyInfo = new SWFPolicyInfo();
	/**
	 * Holds the last root sub-policy's description, or the masking description; beforeExecution
	 * applies it to the session.
	 */
	private String jobDescription;
	/**
	 * Start of the run, used by jobLogEnd to report duration; resumeExecution resets it.
	 */
	private Long startTime;
	/**
	 * Max-tasks option of the last root sub-policy. While it stays 0, getJobOptions leaves the
	 * thread count alone.
	 */
	private int replicationMaxTasks = 0;
	private JobOptions jobOptions;
	
	/**
	 * When this setting is "failed", a COMPLETED job sends no status mail; any other value sends
	 * mail for every status.
	 */
	@Autowired
	@Value("${job.notification.status}")
	  String notificationEnableStatus;
	
	@Autowired
	private EnumMessageSource messageSource;

	@Autowired
	private CatalogFactory catalogFactory;

	@Autowired
	private StorageWorkFlowHelperFactory storageWorkflowPolicyHelperFactory;
	
	@Autowired
	private AuthService authService;
	
	@Autowired
	private NotificationServiceFactory notificationServiceFactory;
	
	@Autowired
	private BlobDAO blobDAO;
	
	@Autowired
	private RestPluginDAO restPluginDAO;

	@Autowired
	private JobsessionDAO jobsessionDAO;
	
	/**
	 * Needs the userSessionId property set before createApplicationJobHelperInstance and
	 * findStorageWorkFlowInformation run, because both read it. findStorageWorkFlowInformation in
	 * turn needs jobHelper and sets the swfID and swfName used afterwards. A policy without a
	 * usable workflow or root sub-policies throws InvalidPolicyDefinitionException here, before
	 * any task is created.
	 */
	@Override
	public JobTaskParameters createJobTaskParameters(JobsessionContext jobContext) {
		jobSessionContext = jobContext;
		startTime = System.currentTimeMillis();
		Map<String, Object> spec = jobContext.getPolicySnapshot().getSpec();
		// The spec must carry applicationtype, because it is compared with "osvolume" when the
		// resolve task is built. That comparison only picks which description lines are logged.
		String appType = (String)spec.get("applicationtype"); 
		CommonJobLogs.jobLogCopyRightInfo(logger, jobContext.getSessionId(), jobContext.getPolicySnapshot().getName(), jobContext.getPolicySnapshot().getId());
		// Tasks append to this empty summary list, and afterExecution passes it to jobLogEnd.
		jobContext.setProperty("SUMMARY_TASK_INFO", new ArrayList<>(0));
		jobContext.setProperty("JOB_CATALOG_STATS", new JobCatalogStats());
		// User session id.
		SessionIdentifier sessionId = authService.loginAsUser(jobSessionContext.getRunAsUserContext());
		jobSessionContext.setProperty("userSessionId", sessionId);
		createApplicationJobHelperInstance();
		findStorageWorkFlowInformation();
		//Check to see if there is an offloadtarget in the Policy, incl. the storage workflow:
		PolicyJobInfo jInfo = new PolicyJobInfo();
		jInfo.setPlatformURL("http://localhost:8082/api/endeavour/job/");
		jInfo.setSessionId(sessionId.getID());
		// Only records OFFLOAD_TARGET_NAME when the chosen workflow has a matching offload
		// sub-policy; otherwise nothing changes.
		isOffloadRequested(swfID, jInfo);
		JobTaskParameters jp = new JobTaskParameters();
		jp.setParameter("storageworkflowname", swfName);
		jp.setParameter("storageworkflowid", swfID);
		// Create a resolve task.
		createResolveJobTaskParameters(jp, appType.equals("osvolume"));

		// The Resolve task goes in as parameters, and the helper wraps it with any pre-script task
		// the policy defines.
		return JobAndTaskContextUtils.addPreScriptJobTask(jobSessionContext, jp);
	}
	
	/**
	 * Relies on jobSessionContext already being set by createJobTaskParameters, because both
	 * catalog create methods write into it.
	 */
	@Override
     public ExecutionResult beforeExecution(JobsessionContext jc) {
        // Create catalog provider.
		createCatalogProviderContext();
		createApplicationCatalogProviderContext();
     	jc.setDescription(jobDescription);
     	// Log policy information
     	try{
		    // Logging the policy options is best effort. Any failure, such as a missing or non-map
		    // "option" entry, is logged and the job still reports Started. The warn line carries
		    // the message and the info line carries the stack trace.
		    Map<String,Object> options = (Map<String,Object>) (jc.getPolicySnapshot().getSpec().get("option"));
		    CommonJobLogs.jobLogListPolicyOptions(logger, jc.getSessionId(), options, jc.getPolicySnapshot().getDisplayName(), CatalogApplicationUtils.getApplicationType(jc));
		} catch(Exception e) {
		    String eMsg = this.getClass().getName() + " jobLogListPolicyOptions failed: "+e.getLocalizedMessage();
		    logger.warn(eMsg);
		    logger.info(eMsg, e);
		}
		ExecutionResult result = new ExecutionResult(); 
		result.setResults("Started");  	
        return result;
     }
	
	/**
	 * Stays null unless isOffloadRequested finds a matching sub-policy.
	 */
	private String offloadTargetName = null;
	
	/**
	 * Walks the sub-policies tied to the workflow in list order. The first one of type
	 * SNAPSHOTOFFLOAD with subtype PURE supplies the "offloadtarget" option, which is stored both
	 * here and as a persistent property so a resumed session still sees it. A null or empty list
	 * records nothing.
	 */
	private void isOffloadRequested(String swfId,PolicyJobInfo jInfo) {
		//Here we cycle through the policies and sub-policies to identify the "OFFLOAD" subhash
		//if the subpolicyType is SNAPSHOTOFFLOAD and the subpolicySubType is PURE, we then
		//identify the offload-target specified
		String spName = null;
		StorageWorkFlowHelper swfHelper = this.storageWorkflowPolicyHelperFactory.getStorageWorkflowHelper(
				jobSessionContext.getPolicySnapshot().getSpec(), jInfo);
		List<Object> subPolicies = swfHelper.getAssociatedSubPoliciesForTrigger(swfId);
		
		if ((subPolicies != null) && (subPolicies.size() > 0)) {
			Iterator localIterator = subPolicies.iterator();
			while (localIterator.hasNext()) {
				Object subPolicy = localIterator.next();
				spName = (String)((Map)subPolicy).get("name");
				
				String spType = this.jobHelper.getSubPolicyType(spName);
				String spSubType = this.jobHelper.getSubPolicySubType(spName);
				if ((spSubType.equals("PURE")) && (spType.equals("SNAPSHOTOFFLOAD"))) {
						offloadTargetName = (String)this.jobHelper.getOption(spName, "offloadtarget");
						logger.info("Detected offload target specification in storage workflow=" + offloadTargetName);
						jobSessionContext.setPersistentProperty("OFFLOAD_TARGET_NAME", offloadTargetName);
						return;
				}
			}				
		}
	}
	
	/**
	 * Builds the options once and adjusts them on every call. Max threads is replicationMaxTasks
	 * plus 2, so 4 max tasks gives 6 threads; 0 keeps the existing value. Pre- and post-event
	 * notification is set each time.
	 */
	public JobOptions getJobOptions() {
		if(jobOptions == null) {
			jobOptions = new JobOptions();
		}
		
		if(replicationMaxTasks > 0) {
			jobOptions.setMaxThreads(replicationMaxTasks + 2);
		}
		
		jobOptions.setEventNotification(JobOptions.EventNotification.PREANDPOSTEVENT);
		return jobOptions;
	}
	
	/**
	 * Restores a session without resolving the workflow again. It copies the persisted sub-policy
	 * type, name and label into the plain properties tasks read, logs in again, and clears any
	 * recorded cancel request. It then rebuilds the helper and catalog contexts. The helper must
	 * come after the login because it reads userSessionId.
	 */
	@Override
	public ExecutionResult resumeExecution(JobsessionContext jobContext) {
		startTime = System.currentTimeMillis();
		jobSessionContext = jobContext;
		// A fresh list means the end summary covers only tasks run after the resume.
		jobSessionContext.setProperty("SUMMARY_TASK_INFO", new ArrayList<>(0));
		String subPolicyType = (String) jobSessionContext.getPersistentProperty("subpolicyType");
		String subPolicyName = (String) jobSessionContext.getPersistentProperty("subpolicyName");
		String subPolicyLabel = (String)jobSessionContext.getPersistentProperty("subpolicylabel");
		jobSessionContext.setProperty("subpolicyType", subPolicyType);
		jobSessionContext.setProperty("subpolicyName", subPolicyName);
		jobSessionContext.setProperty("subpolicylabel", subPolicyLabel);
		// User session id.
		SessionIdentifier sessionId = authService.loginAsUser(jobSessionContext.getRunAsUserContext());
		jobSessionContext.setProperty("userSessionId", sessionId);
		JobAndTaskContextUtils.reSetJobCancelRequest(jobContext);
		createApplicationJobHelperInstance();
		// Create catalog provider.
		createCatalogProviderContext();
		createApplicationCatalogProviderContext();
		return null;
	}

	/**
	 * Only the post-processing action adds tasks, namely the policy's post-script task. Any other
	 * or null action returns null.
	 */
	@Override
	public java.util.List<JobTaskParameters> createJobTasks(String actionName, int existingTaskCount) {				
		if(actionName != null && actionName.equals("JobPostProcessingAction")){
			return JobAndTaskContextUtils.addPostScriptJobTask(jobSessionContext);
		}
		return null;
	}

	@Override
	public JobsessionContext getJobsessionContext() {
		return jobSessionContext;
	}
	
	/**
	 * Processes this session's deferred reference-copy condense requests first, then sends
	 * notifications and logs the end. A notification failure only downgrades the result to
	 * PARTIAL. The user session is deleted in a finally block even if end logging throws.
	 */
	@Override
	public ExecutionResult afterExecution(XSBStatus status) {
		ConcurrentHashMap<String,CondenseReq> deferrals = (ConcurrentHashMap<String,CondenseReq>)
				jobSessionContext.getProperty("JOB_CONTEXT_DEFERRED_SNAPSHOT_DELETIONS");
		if ((deferrals != null) && (deferrals.size() > 0))
		{
			// Delete reference copy snapshots whose deletion was deferred
			logger.info("Processing deferred deletions of reference copy snapshots");
			// Each storage session opened below is recorded with its provider, so the finally
			// block can destroy it even when a condense call throws partway through.
			Map<NetappSession, NetappProvider> sessions = new HashMap<NetappSession,NetappProvider>();
			CatalogCondense catCondense = new CatalogCondense();
			ProtectionCatalogProviderContext catalogProvider =
				(ProtectionCatalogProviderContext) jobSessionContext.getProperty("catalogProvider");
			String sessionId = ""+jobSessionContext.getSessionId();
			try {
			for (String key: deferrals.keySet())
			{
				// The deferral map is shared through the context, and its keys begin with the
				// owning session's id text.
				if (!key.startsWith(sessionId)) continue; // skip deferrals of other job sessions
				CondenseReq cReq = deferrals.get(key);
				logger.info("Deleting/condensing former reference copy snapshot="+cReq.getExplicitSnapshot().getName());
				NetappProvider provider = cReq.getProvider();
				NetAppProviderNode providerNode = (NetAppProviderNode)cReq.getProviderNode();
				// 600 goes in as the communication timeout option of the new session.
				NetappSession session = createNetappSession(provider, providerNode, cReq.getSrcVserverName(), 600);
				if (!(sessions.containsKey(session)))
				{
					sessions.put(session,provider);
				}
				NetappProvCtx ctx = cReq.getCtx();
				ctx.setSession(session);
				// The storage-side condense runs before the catalog update, so the catalog is only
				// changed after the storage call returns.
				cReq.getProvider().condense(ctx, cReq);
				NetappSnapshot ns = cReq.getExplicitSnapshot();					
				catCondense.condenseSnapshot(ns, catalogProvider,false,false);
				// Removing keys during iteration is allowed on a ConcurrentHashMap and does not
				// throw ConcurrentModificationException. A failed request stays in the map.
				deferrals.remove(key);
			}
			} finally {
			// now shut down all netapp sessions
			for (NetappSession session: sessions.keySet())
			{
				// Runs whether or not every request succeeded.
				sessions.get(session).DestroySession(session);
			}
			}
		}
		
		LogUtil.jobLog(logger, "Application backup job completed with status " + status);
		ExecutionResult result = new ExecutionResult();
		// The status is not set on the success path.
		try {
			sendJobNotification(status);
		} catch (Exception e) {
			result.setStatus(XSBStatus.PARTIAL);
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.EMAIL_NOTIFICATION_FAILED);
			logger.error(message + e.getLocalizedMessage());
		}
		try {
			CommonJobLogs.jobLogEnd(logger, jobSessionContext.getSessionId(), startTime, jobSessionContext.getPolicySnapshot().getName(),
					(List) jobSessionContext.getProperty("SUMMARY_TASK_INFO"), status.toString());
		} finally {
			// Deletes the login made in createJobTaskParameters or resumeExecution.
			authService.deleteSession((SessionIdentifier)jobSessionContext.getProperty("userSessionId"));
		}
		
		return result;
	}

	/**
	 * Fills the request from the provider node. NO_SSL is the inverse of the node's SSL flag, so
	 * SSL on gives "false". The vserver is set only when a name is given.
	 */
	private NetappSession createNetappSession( NetappProvider netappProv, NetAppProviderNode node,
			String vServerName,int timeOut) {
		NetappSessionReq sessionReq = new NetappSessionReq();
		sessionReq.setHost(node.getHostAddress());
        sessionReq.setUser(node.getUsername());
        sessionReq.setPassword(node.getPassword());
        sessionReq.setLogicalHost(node.getName());
        if (vServerName != null)
        	sessionReq.setVserver(vServerName);
        Map<String, String> opts = new HashMap<String, String>();
        opts.put("NO_SSL", String.valueOf(!node.getSslConnection()));   
        opts.put("PORT_NUMBER", String.valueOf(node.getPortNumber()));
        opts.put(NetappSession.Options.COMMUNICATION_TIMEOUT.name(), String.valueOf(timeOut));
        sessionReq.setOptions(opts);
        return netappProv.CreateSession(sessionReq);
	}
	
	/**
	 * Runs the status notice and the ransomware notice independently, so a failure in the first
	 * does not skip the second. Afterwards the first exception is rethrown ahead of the second.
	 * The policy name joins workflow and policy, for example "Gold#App1".
	 */
	public void sendJobNotification(XSBStatus status) {
		if (jobSessionContext == null){
		    return;
		}
		EndeavourPolicyDTO policy = jobSessionContext.getPolicySnapshot();
		String policyName = swfName+"#"+policy.getName();
		// Notify on operational status (success, failure, ...)
		RuntimeException e1 = null;
		try {
			sendJobNotification(policyName, status.name(), (List<Object>) policy.getSpec().get("notification"));
		} catch (RuntimeException e) {
			e1 = e;
		}
		
		// Notify on ransomeware detection
		RuntimeException e2 = null;
		try {
			if (ransomwareDetected()) {
				sendJobNotification(policyName, status.name(), (List<Object>) policy.getSpec().get("notification"), true);
			}
		} catch (RuntimeException e) {
			e2 = e;
		}
		
		// Report any runtime exception
		if (null != e1) {
			throw e1;
		}
		if (null != e2) {
			throw e2;
		}
	}

	/**
	 * Returns true only when the stored session row flags threats. A missing context, a null or
	 * zero id, a null flag or any read error all count as no detection, and the read error is only
	 * logged.
	 */
	private boolean ransomwareDetected() {
		// Null checks	
		if (null == jobSessionContext) {
			return false;
		}
		Long jobsessionId = jobSessionContext.getSessionId();
		if (null == jobsessionId || 0 == jobsessionId) {
			return false;
		}
		
		// Read the database entry
		try {
			// A null dto throws inside the try and is handled as a read error.
			JobsessionDTO dto = jobsessionDAO.getJobsession(jobsessionId);
			if (null == dto.getThreatsDetected()) {
				return false;
			}
			return dto.getThreatsDetected();
		} catch (Exception e) {
			logger.error("Failed to read JobsessionDTO " + jobsessionId);
		}
		
		return false;	
	}

	/**
	 * Reads the info object from the context rather than the field. It returns null unless the
	 * workflow includes a SNAPSHOT storage backup; the null then reaches the mail body template.
	 */
	private String getSubPolicySubType(String subPolicyName) {
		String subPolicySubType = null;
		SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo) getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
		if (swfPolicyInfo != null && swfPolicyInfo.isStorageBackup("SNAPSHOT")) {
			subPolicySubType = swfPolicyInfo.getSubPolicySubType(subPolicyName);
		}
		return subPolicySubType;
	}
	
	public void sendJobNotification(String policyName, String status,
			List<Object> notification) {
		sendJobNotification(policyName, status, notification, false);
	}
	
	/**
	 * A ransomware notice gets its own subject; every other notice gets the standard one.
	 */
	private Enum<?> getNotificationSubject(boolean reportOnlyRansomeware) {
		if (reportOnlyRansomeware) {
			return LogMessages.RANSOMWARE_NOTIFICATION_SUBJECT;
		}
		return LogMessages.NOTIFICATION_SUBJECT;
	}

	/**
	 * Stops when the policy's notification settings do not ask for this kind of notice. Otherwise
	 * it builds a mail with a subject filled from policy name, session id and status. The body is
	 * a default template keyed by the sub-policy subtype, and the job log is attached. The final
	 * send still depends on notificationEnableStatus.
	 */
	public void sendJobNotification(String policyName, String status,
			List<Object> notification, boolean reportOnlyRansomeware) {
		if (jobSessionContext == null){
		    return;
		}
		Long jobsessionId = jobSessionContext.getSessionId();
		// Check if need notification
		NotificationRequest mail = new NotificationRequest();
		mail.setJobsessionId(jobsessionId);
		mail.setPolicyName(policyName);
		mail.setStatus(status);
		if (!PolicyUtil.isNotificationConfigured(notification, mail, reportOnlyRansomeware)){
			return;
		}
		
		// Works only when findStorageWorkFlowInformation has filled the field; in a masking run it
		// holds no sub-policies.
		String subPolicySubType = getSubPolicySubType(swfPolicyInfo.getAnySubPolicyName());
		
		// Add the notification subject
		String subject = messageSource.getMessage(XSBEnv.getLogLocale(), getNotificationSubject(reportOnlyRansomeware), new Object[]{policyName,jobsessionId,status});
		mail.setSubject(subject);
		
		// Add the notification body (use default for job notification)
		List<MessageContent> bodyList = new ArrayList<MessageContent>();
		MessageContent bodyContent = new MessageContent(subPolicySubType, MessageContent.MessageContentType.TEMPLATE.name(),MessageContent.MessageContentInfo.DEFAULT.name());
		bodyList.add(bodyContent);
		mail.setBody(bodyList);
		
		// Add the notification logs
		List<MessageContent> attachmentList = new ArrayList<MessageContent>();
		// The session id tells the notification service which job log to attach.
		MessageContent attachmentContent = new MessageContent(null, MessageContent.MessageContentType.JOBLOG.name(), jobsessionId.toString());
		attachmentList.add(attachmentContent);
		mail.setAttachment(attachmentList);
		
		// The service is built here even when the mail is then not sent.
		NotificationService notificationService = notificationServiceFactory.getService();
		// With the setting "failed", a COMPLETED job sends no status mail; a ransomware notice, any
		// other status or setting sends it.
		if (reportOnlyRansomeware || !notificationEnableStatus.equals("failed") || !status.equals(XSBStatus.COMPLETED.name())) {
			notificationService.sendNotification(mail);
		}
	}
	
	/**
	 * Persists the job through the helper, then creates a masking schedule keyed by the job id.
	 */
	private void jobCreateActions(ProtectionJobHelper job, JobEvent jobEvent) {
		
		job.create();
		Schedule sched = new MaskingSchedule(jobEvent.getPolicy().getSpec(), 
												jobEvent.getSessionId(),
												jobEvent.getJob().getId().toString());
		sched.createSchedule();
	}
	
	/**
	 * The job is deleted with the admin session before its masking schedule is removed.
	 */
	private void jobDeleteActions(ProtectionJobHelper job, JobEvent jobEvent) {	
		job.delete(jobEvent.getAdminSessionId());
		Schedule sched = new MaskingSchedule(jobEvent.getPolicy().getSpec(), 
												jobEvent.getSessionId(),
												jobEvent.getJob().getId().toString());		
		sched.deleteSchedule();
		
	}
	
	/**
	 * Cancel action offered for the job.
	 */	
	public final JobAction getJobActionCancel(Map<String, String> wfs) {
		
		// A CANCEL-type action with no parameters.
		JobAction action = new JobAction();
		action.setName("cancel");
		action.setTitle("Cancel");
		action.setActionType(JobAction.JobActionType.CANCEL);

		return action;
	}
	
	/**
	 * The actions are rebuilt before job.update, so the update carries the current workflow
	 * choices and the masking schedule is then updated as well.
	 */
	private void jobUpdateActions(ProtectionJobHelper job, JobEvent jobEvent) {
		setJobActions(job, jobEvent);
		job.update(jobEvent.getAdminSessionId());
		Schedule sched = new MaskingSchedule(jobEvent.getPolicy().getSpec(), 
												jobEvent.getSessionId(),
												jobEvent.getJob().getId().toString());
		sched.updateSchedule();
	}
	
	/**
	 * Builds a new helper per event. CREATE only attaches actions, while CREATED persists the job
	 * and its schedule. DELETE and UPDATE map to their own actions, and any other event string
	 * does nothing.
	 */
	@Override
	public void notify(JobEvent jobEvent) {
		ProtectionJobHelperSWF job = new ProtectionJobHelperSWF(jobEvent, storageWorkflowPolicyHelperFactory, messageSource);
		
		if(jobEvent.getEvent().equals("CREATE")){
			setJobActions(job, jobEvent);		
		}
		
		if(jobEvent.getEvent().equals("CREATED")){
			jobCreateActions(job, jobEvent);
		}
		
		if(jobEvent.getEvent().equals("DELETE")){
			jobDeleteActions(job, jobEvent);
		}
		
		if(jobEvent.getEvent().equals("UPDATE")){
			jobUpdateActions(job, jobEvent);
		}
	
	}

	/**
	 * True only when the spec holds a non-empty "datamasking" map. A missing or empty map counts
	 * as off.
	 */
	private boolean isDataMaskingEnabled(JobEvent jobEvent) {
		Map<String, Object> policySpec =  jobEvent.getPolicy().getSpec();
		
		Map<String, Object> datamasking = (Map<String, Object>) policySpec.get("datamasking");
		
		if(datamasking == null) {
			return false;
		} else {
			if(datamasking.isEmpty()) {
				return false;
			} else {
				return true;
			}
		}
	}
	
	/**
	 * Offers the eligible workflows, plus the manual masking choice when masking is configured, as
	 * one Start action. A Cancel action is added next to it. The set replaces the job's actions.
	 * The put adds to the map returned by the helper.
	 */
	private void setJobActions(ProtectionJobHelper job, JobEvent jobEvent) {
		PolicyJobInfo jInfo = new PolicyJobInfo();
		jInfo.setPlatformURL("http://localhost:8082/api/endeavour/job/");
		jInfo.setSessionId(jobEvent.getSessionId());
		
		StorageWorkFlowHelper swfHelper = storageWorkflowPolicyHelperFactory.getStorageWorkflowHelper(	
				jobEvent.getPolicy().getSpec(), jInfo);
		
		Map<String, String> wfs = swfHelper.getEligibleSWFs();
		
		if(isDataMaskingEnabled(jobEvent)) {
			wfs.put(MASK, MASK);
		}
		
		Set<JobAction> jobActions = new HashSet<JobAction>();	
		JobAction jobAction = getJobAction(wfs);
		jobActions.add(jobAction);
		//and adding in a cancel action
		JobAction jobActionCancel = getJobActionCancel(wfs);
		jobActions.add(jobActionCancel);
		
		
		jobEvent.getJob().updateActions(jobActions);
		
	}

	/**
	 * The workflow choices become the action's only parameter, named "actionname", which is read
	 * back as that property on a manual start.
	 */
	public final JobAction getJobAction(Map<String, String> wfs) {
		
		JobAction action = new JobAction();
		action.setName("start");
		action.setTitle("Start");
		action.setParameters(getJobActionParameters(wfs));
		action.setActionType(JobAction.JobActionType.START);
		
		return action;
	}
	
	/**
	 * Each map entry becomes a name-value item built from value and key, in that order. The result
	 * is one required, single-choice string prompt. The default is the first item in the map's
	 * iteration order; an empty map leaves no default.
	 */
	public Map<String, Object> getJobActionParameters(Map<String, String> wfs) {
			
		List<Object> nameValueList = new ArrayList<Object>();
		for(Map.Entry<String, String> entry : wfs.entrySet()){
			nameValueList.add(new SchemaNameValue(entry.getValue(), entry.getKey()));
		}

		SchemaItem si = new SchemaItem();
		si.setType("string");
		si.setPromptText("SLA Policy");
		si.setRequired(Boolean.TRUE);
		si.setName("Start");
		si.setValues(nameValueList);
		si.setAllowMultipleValue(Boolean.FALSE);
		if(nameValueList.size() > 0){
			si.setDefaultValue(nameValueList.get(0));
		}
		

		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("actionname",si);

		return parameters;
	}

	@Override
	public JobStatus inquiry(Long jobId) {
		return null;
	}

	public JobStats getJobStatistics(JobsessionContext jobContext) {
		// Built only when no catalog context exists yet.
		if(this.catalogProviderContext == null) {
			this.catalogProviderContext = 
				new ProtectionCatalogProviderContext(
						(RecoveryVmwareCatalogProvider)this.catalogFactory.getCatalog("recovery",null).connect(null), 
						jobSessionContext,
						messageSource);
		}
		StorageWorkFlowHelper swfHelper = this.storageWorkflowPolicyHelperFactory.getStorageWorkflowHelper(
				jobContext.getPolicySnapshot().getSpec(), null);
		
		// Statistics are read per sub-policy for the given job id through the recovery catalog.
		List<SubPolicyStatistics> subPolicyStats = swfHelper.getSubPolicyStatistics(jobContext.getJobId(), catalogProviderContext);
		JobStats jobStatus = new JobStats();
		String jobId = jobContext.getJobId();
		// A null or empty job id gives a null id; a non-numeric id throws NumberFormatException.
		jobStatus.setJobId(jobId != null && !jobId.isEmpty() ? Long.valueOf(jobId) : null);
		Map<String, Object> subPolicies = new HashMap<String, Object>();
		subPolicies.put("subpolicy", subPolicyStats);
		jobStatus.setStatistics(subPolicies);
		return jobStatus;
	}

	/**
	 * Reuses any existing context across beforeExecution and resumeExecution, but sets the blob
	 * DAO only when creating one.
	 */
	private void createCatalogProviderContext() {		
		if(catalogProviderContext == null) {
			catalogProviderContext = new ProtectionCatalogProviderContext(
					(RecoveryVmwareCatalogProvider)catalogFactory.getCatalog("recovery", null).connect(null), 
					jobSessionContext,
					messageSource);
			catalogProviderContext.setBlobDAO(blobDAO);
		}

		jobSessionContext.setProperty("catalogProvider", catalogProviderContext);
	}
	
	/**
	 * Same lazy creation as the recovery context, but backed by the application catalog.
	 */
	private void createApplicationCatalogProviderContext() {		
		if(appCatalogProviderContext == null) {
			appCatalogProviderContext = new ProtectionCatalogProviderContext(
					(ApplicationCatalogProvider)catalogFactory.getCatalog("application", null).connect(null), 
					jobSessionContext,
					messageSource);
			appCatalogProviderContext.setBlobDAO(blobDAO);
		}

		jobSessionContext.setProperty("applicationCatalogProvider", appCatalogProviderContext);
	}
	
	/**
	 * Fills the single Resolve task: zero weight, the session id as resource, and the application
	 * protection resolve executor. The log lines depend on the "datamasking" property, which
	 * exists only if runMaskingJob ran earlier. Otherwise the osvolume flag picks the first
	 * description line.
	 */
	private void createResolveJobTaskParameters(JobTaskParameters jp,boolean osvol) {
		jp.setJobsessionId(jobSessionContext.getSessionId());
		jp.setTaskType("Resolve");
		jp.setTaskName("basicOneStepJob");
		jp.setResourceId(jobSessionContext.getSessionId().toString());
		jp.setWeight(0);
		jp.setTaskExecutorType("APPLICATION_PROTECTION_RESOLVE_TASK");
		if(jobSessionContext.getProperty("datamasking") != null) {
			LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), 
					LogMessages.DATAMASKING_APPLICATION_POLICY_DESCRIPTION_LINE_ONE));
			LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), 
					LogMessages.DATAMASKING_APPLICATION_POLICY_DESCRIPTION_LINE_TWO));					
		} else {
			if(osvol)
			LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), 
					LogMessages.PROTECTION_APPLICATION_POLICY_DESCRIPTION_OSVOL_LINE_ONE));
			else
			LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), 
					LogMessages.PROTECTION_APPLICATION_POLICY_DESCRIPTION_LINE_ONE));
			LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), 
					LogMessages.PROTECTION_APPLICATION_POLICY_DESCRIPTION_LINE_TWO));
		}			
	}
	
	private void findStorageWorkFlowInformation() {
		// Needs userSessionId and jobHelper already in place, so
		// createApplicationJobHelperInstance must run first. A trigger supplies the workflow id
		// and name directly. A manual start uses the chosen action name, and a null name throws. A
		// masking run in either path returns early and skips sub-policies, workflow properties and
		// persistence.
		@SuppressWarnings("unchecked")    
		PolicyJobInfo jInfo = new PolicyJobInfo();
		jInfo.setPlatformURL("http://localhost:8082/api/endeavour/job/");
		SessionIdentifier sessionId = (SessionIdentifier)jobSessionContext.getProperty("userSessionId");
		jInfo.setSessionId(sessionId.getID());
		
		StorageWorkFlowHelper swfHelper = storageWorkflowPolicyHelperFactory.getStorageWorkflowHelper(	
				jobSessionContext.getPolicySnapshot().getSpec(), jInfo);
		jobSessionContext.setProperty("SWF_HELPER", swfHelper);

		// Check whether the job was started by a trigger
	    final Object triggerData = jobSessionContext.getProperty("TRIGGER");
	    // Trigger metadata is cast to a map, and only its workflow and datamasking entries are
	    // read.
	    if (triggerData != null) {
			// Triggered case
    	    final Map<?, ?> metadata = (Map) triggerData;
    	    swfID = (String)metadata.get("storageworkflowid");
			swfName = (String)metadata.get("storageworkflowname");
			if (metadata.get("datamasking") != null)
			{
				runMaskingJob();
				return;
			}
	    } else {
			// Manual start case
			String actionName = (String)jobSessionContext.getProperty("actionname");
			logger.info("Action name: " + actionName );
			
			//if actionName is "DATA_MASK(Manual)", it needs to go to data masking job code
			if (MASK.equals(actionName))
			{
				runMaskingJob();
				return;
			}
	    	
	    	// At most one entry is read from the iterator.
	    	Map<String, String> swfs = swfHelper.getStorageWorkFlows();
	    	Map.Entry<String, String> swfEntry;  
	    	Iterator iterator = swfs.entrySet().iterator();  
	    	// Iterate over only once.  
	    	if(iterator.hasNext()) {  
	    		swfEntry = (Map.Entry<String, String>)iterator.next();  
	    		swfID = swfEntry.getKey();
	    	}

	    	if(actionName == null) {
	    		// No specific action name is passed
				throw new InvalidPolicyDefinitionException("Invalid policy : trigger without any actions");
			}
			// The action name selected through the Start action is taken as the workflow id, and
			// the name is looked up from it.
			swfID = actionName;
			swfName = swfHelper.getStorageWorkFlowName(swfID);
		}

		List<Object> subPolicies = swfHelper.getRootSubPoliciesForTrigger(swfID);

		// A workflow with no root sub-policies is rejected before any task exists.
		if (subPolicies.size() == 0) {
			throw new InvalidPolicyDefinitionException(
					"Invalid policy : No subpolicies to start or missing storage workflow ");
		}
		// Each pass overwrites jobDescription, so the final description and max-tasks value come
		// from the last root sub-policy in list order.
		String lastSubPolicy = null;
		//cycle through all subpolicies, and fill in the lists documenting these (names, types, subtypes, ...etc.)
		for (Object subPolicy : subPolicies) {
			String subPolicyName = (String) ((Map<String, Object>) subPolicy).get("name");

			String subPolicyType = jobHelper.getSubPolicyType(subPolicyName);
			String subPolicySubType = jobHelper.getSubPolicySubType(subPolicyName);
			String subPolicyLabel = jobHelper.getLabel(subPolicyName);
			String subPolicyId = jobHelper.getSubPoilicyId(subPolicyName);
			swfPolicyInfo.addSubPolicy(subPolicyId, subPolicyType, subPolicySubType, subPolicyName);
			createJobDescription(subPolicyName, subPolicyType, subPolicyLabel);
			lastSubPolicy = subPolicyName;
		}
		replicationMaxTasks  = jobHelper.getMaxTasksOption(lastSubPolicy);

		jobSessionContext.setProperty("storageworkflowname", swfName);
		jobSessionContext.setProperty("storageworkflowid", swfID);
		swfPolicyInfo.setRestPluginDAO(restPluginDAO);
		jobSessionContext.setProperty("JOB_CONTEXT_SWF_POLICY_INFO", swfPolicyInfo);
		// Store persistent properties such that they can be retrieved in resumeExecution.
		 jobSessionContext.setPersistentProperty("storageworkflowname", swfName);
		 // The plain properties set above do not reach resumeExecution, which reads these
		 // persistent copies.
		 jobSessionContext.setPersistentProperty("storageworkflowid", swfID);
		 LogUtil.jobLog(logger, "SLA Policy name:"+swfName);
	}

	/**
	 * Masking runs are marked in both plain and persistent properties. The plain one drives the
	 * Resolve task's log lines in createResolveJobTaskParameters.
	 */
	private void runMaskingJob() {
		jobDescription = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.MASKING_JOB_DESCR);
		jobSessionContext.setProperty("datamasking", true);
		jobSessionContext.setPersistentProperty("datamasking", true);
	}

	/**
	 * Builds "type(label)", or "type(name)" when the label is null, then appends each
	 * run-after-parent descendant. For example, SAFEGUARD with label "daily" and one qualifying
	 * child entry rep1→REPLICATION gives "Safeguarded Copy(daily), REPLICATION(rep1)".
	 */
	private void createJobDescription(String subPolicyName, String subPolicyType, String subPolicyLabel) {

		List<String> subPolicies = new ArrayList<String>();
		getSubPolicies(subPolicyName, subPolicies);

		StringBuilder description = new StringBuilder();

		// Make SAFEGUARD type to SAFEGUARDED Copy
		if ("SAFEGUARD".equals(subPolicyType))
			subPolicyType = "Safeguarded Copy";
		
		if (subPolicyLabel != null) {
			description.append(subPolicyType + "(" + subPolicyLabel + ")");
		} else {
			description.append(subPolicyType + "(" + subPolicyName + ")");
		}
		for (String subPolicy : subPolicies) {
			description.append(", ").append(subPolicy);
		}

		jobDescription = description.toString();
	}

	/**
	 * Adds all qualifying direct children of a level as "value(key)", then recurses into each of
	 * them. A child not marked run-after-parent is left out together with everything below it.
	 */
	private void getSubPolicies(String subPolicyName, List<String> subPolicies) {
		Map<String, String> allSubPoliciesMap = jobHelper.getChildren(subPolicyName);
		Map<String, String> subPoliciesMap = new HashMap<String, String>();
		for(Map.Entry<String, String> entry : allSubPoliciesMap.entrySet()){
			if(jobHelper.isRunAfterParent(entry.getKey())) {
				subPoliciesMap.put(entry.getKey(), entry.getValue());
			}
		}
		for(Map.Entry<String, String> entry : subPoliciesMap.entrySet()){
			subPolicies.add(entry.getValue() + "(" + entry.getKey() + ")");
		}
		for(Map.Entry<String, String> entry : subPoliciesMap.entrySet()){
			getSubPolicies(entry.getKey(), subPolicies);
		}
	}
	
	/**
	 * Builds a stand-alone job event from the policy snapshot, the user session and the job id,
	 * then publishes the helper as JOB_HELPER. A missing userSessionId or a non-numeric job id
	 * makes this throw.
	 */
	private void createApplicationJobHelperInstance() {
		JobEvent jobEvent = new JobEvent(); 
		jobEvent.setPolicy(jobSessionContext.getPolicySnapshot());
		SessionIdentifier sessionId = (SessionIdentifier)jobSessionContext.getProperty("userSessionId");
	    jobEvent.setSessionId(sessionId.getID()); 
	
	    EndeavourJobDTO jobDTO = new EndeavourJobDTO();
	    jobDTO.setId(Long.valueOf((jobSessionContext.getJobId())));
	    jobEvent.setJob(jobDTO);    
	                   
	    jobEvent.setJobUrl("http://localhost:8082/api/endeavour/job/");
	    jobHelper = new ProtectionJobHelperSWF(jobEvent, storageWorkflowPolicyHelperFactory, messageSource);
	    jobSessionContext.setProperty("JOB_HELPER", jobHelper);
	}
}
