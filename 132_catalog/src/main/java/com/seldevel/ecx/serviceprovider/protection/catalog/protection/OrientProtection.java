/*
 * Sends one backup request for the task to a fixed local REST endpoint and records the outcome in
 * a ProtectionResult. setTaskContext has to be called before protect, because getRequestBody reads
 * every value it sends from the stored TaskContext. protect builds the request body, posts it
 * through RestApiUtils, treats any returned map as success, and prints a task-done message with
 * the elapsed time. The bean is prototype-scoped, so each task gets its own context and result.
 */
package com.seldevel.ecx.serviceprovider.protection.catalog.protection;

import com.seldevel.ecx.serviceprovider.protection.catalog.CommandUtils;
import com.seldevel.ecx.serviceprovider.protection.catalog.ProtectionContext;
import com.seldevel.ecx.serviceprovider.protection.catalog.ProtectionResult;
import com.seldevel.ecx.serviceprovider.protection.catalog.RestApiUtils;
import com.seldevel.ecx.serviceprovider.protection.catalog.TaskDurationStats;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class OrientProtection implements ProtectionContext {

	private static final Logger logger = LoggerFactory.getLogger(OrientProtection.class);
	@Autowired
	private RestApiUtils restApiUtils;

	TaskContext taskContext;

	/**
	 * protect only ever sets success to true or sets an error string, and result() hands back this
	 * same object.
	 */
	ProtectionResult result = new ProtectionResult();

	private Map getRequestBody(TaskContext taskContext) {
		Map requestBody = new HashMap();
		String cloud_endpoint = (String) taskContext.getProperty("CLOUD_ENDPOINT");
		String cloud_apikey = (String) taskContext.getProperty("CLOUD_APIKEY");
		String cloud_apisecret = (String) taskContext.getProperty("CLOUD_APISECRET");
		String cloud_bucket = (String) taskContext.getProperty("CLOUD_BUCKET");
		String cloud_provider = (String) taskContext.getProperty("CLOUD_PROVIDER");
		String cloud_metainfo = (String) taskContext.getProperty("CLOUD_METAINFO");
		String cloud_certificate = (String) taskContext.getProperty("CLOUD_CERTIFICATE");
		
		// The archive name joins the destination and the task session id, for example a
		// DESTINATION_PATH of "/data" with session 7 gives "/data/odb_7.zip".
		requestBody.put("path", (String) taskContext.getProperty("DESTINATION_PATH") + "/odb_" + taskContext.getSessionId() + ".zip");
		requestBody.put("remotehost", (String) taskContext.getProperty("REMOTE_HOST"));

		// Cloud settings are only sent when a cloud endpoint is configured
		if(cloud_endpoint != null) {
			// The cloud values other than the endpoint are copied as they are, even when they are
			// null.
			requestBody.put("cloud_endpoint", cloud_endpoint);
			requestBody.put("cloud_apikey", cloud_apikey);
			requestBody.put("cloud_apisecret", cloud_apisecret);
			requestBody.put("cloud_bucket", cloud_bucket);
			requestBody.put("cloud_provider", cloud_provider);
			requestBody.put("cloud_metainfo", cloud_metainfo);
			// This id comes from the job session context, not from the task session id used in the
			// path.
			requestBody.put("job_session_id", String.valueOf(taskContext.getJobsessionContext().getSessionId()));
			// The certificate stays optional even when cloud settings are sent, and an empty
			// string is left out like a null one.
			if (cloud_certificate != null && !cloud_certificate.isEmpty()) {
				requestBody.put("cloud_certificate", cloud_certificate);
			}
		}
		return requestBody;
	}

	private String getURLForSource() {
		String uriString = "http://localhost:8082/api/endeavour/association?action=backup";
		return uriString;
	}

	@Override
	public void protect() {
		TaskDurationStats duration = new TaskDurationStats();
		// A null response is the only failure signal, so any returned map, even an empty one,
		// counts as success.
		Map response = restApiUtils.executePostCommand(getURLForSource(),
				getRequestBody(taskContext));
		if (response != null) {
			result.setSuccess(true);
			// Only the response keys are logged, and the values are never read.
			for (Object key : response.keySet()) {
				logger.info("response orient :" + (String) key);
			}
		} else {

			result.setErrorString("Failed to protect orient db data ");
		}
		// The timer stops after the outcome is recorded, so the printed message carries the final
		// result and the time spent building and posting the request.
		duration.taskDone();
		CommandUtils.printTaskDoneMessage("Association", duration, result);
	}

	@Override
	public ProtectionResult result() {
		return this.result;
		
	}

	@Override
	public void cleanUp() {

	}

	@Override
	public void setTaskContext(TaskContext taskContext) {
		this.taskContext=taskContext;
		
	}

}
