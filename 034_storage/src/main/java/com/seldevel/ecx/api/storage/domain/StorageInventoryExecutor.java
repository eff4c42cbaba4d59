/*
 * Starts a named inventory job for a storage source in the background after a delay. runInventory
 * logs in as the native admin right away, wraps the session and settings in a Task, records the
 * task in the pending set and schedules it on a single-thread executor. When the delay ends, the
 * task claims itself from pending, finds the job's start link by name, and polls the storage's
 * initializeStatus up to retry times. It then posts the start request and deletes the session in
 * every case. Setters and init must run before runInventory.
 */
package com.seldevel.ecx.api.storage.domain;

import com.seldevel.ecx.api.storage.controller.StorageController;
import com.syncsort.dp.xsb.commons.utility.StringUtils;
import com.syncsort.dp.xsb.restclient.RestClient;
import com.syncsort.dp.xsb.service.authentication.AuthService;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class StorageInventoryExecutor {

    private static final Logger logger = LoggerFactory.getLogger(StorageInventoryExecutor.class);

    private ScheduledExecutorService taskExecutor;

    /**
     * Holds tasks whose session has not yet been released. Tasks compare by identity and removal
     * succeeds only once per task, so exactly one of run or destroy deletes each session.
     */
    private final Set<Task> pending = ConcurrentHashMap.newKeySet();

    private RestClient restClient;

    private AuthService authService;

    /**
     * With the defaults, a task starts after 20 minutes and may then sleep up to 10 times 60000
     * ms, so the job starts up to about 30 minutes after scheduling.
     */
    private Long delayMinutes = 20L;

    private Long waitIntervalMs = 60000L;

    private Integer retry = 10;

    private String jobName = "Storage Server Inventory";

    /**
     * Filters the jobs listing by exact name; the job name is formatted in and the whole text is
     * URL-encoded before the request.
     */
    private static final String FILTER = "[{\"property\":\"name\" ,\"op\":\"=\", \"value\":\"%s\"}]";
    private static final String STARTMSG = "Job (%s) scheduled to run in %s minutes.";

    public void init() {

        // With a single thread, tasks run one after another, and a task sleeping while it polls
        // holds back any other task that is due.
        taskExecutor = Executors.newSingleThreadScheduledExecutor();
    }

    public void destroy() {

        // shutdownNow discards runs still waiting out their delay, whose sessions are deleted here,
        // and interrupts a running one. An interrupted sleep lands in run's catch, and finally still
        // deletes the session.
        if (taskExecutor != null)
            taskExecutor.shutdownNow();
        for (Task t : pending) {
            if (pending.remove(t))
                authService.deleteSession(t.sessionId);
        }
    }

    /**
     * The admin session is created here, at scheduling time, and lives through the whole delay
     * until the task or destroy deletes it.
     */
    public void runInventory(String sourceHref) {

        logger.info(String.format(STARTMSG, jobName, delayMinutes));
        Task r = new Task(sourceHref, restClient, jobName, getAdminSessionId(), retry, waitIntervalMs, logger);
        // The task is added before scheduling so that run, which first removes itself, finds it
        // even with a zero delay.
        pending.add(r);
        taskExecutor.schedule(r, delayMinutes, TimeUnit.MINUTES);
    }

    public void runInventory(Integer storageId) {
        // Builds the encoded URI of the StorageController mapping with the storage id appended as
        // a path segment, and uses it as the source href.
        WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(StorageController.class);
        String source = builder.slash(storageId)
                .toUriComponentsBuilder()
                .build().encode().toUriString();
        runInventory(source);
    }

    class Task implements Runnable {
        private String sourceHref;
        private RestClient restClient;
        private String sessionId;
        private String jobName;
        private Logger logger;
        private int retryCount;
        private long waitMs;

        public Task(String sourceHref, RestClient restClient, String jobName, String sessionID, int retryCount, long waitIntervalMs, Logger logger) {
            this.sourceHref = sourceHref;
            this.restClient = restClient;
            this.sessionId = sessionID;
            this.jobName = jobName;
            this.logger = logger;
            this.retryCount = retryCount;
            this.waitMs = waitIntervalMs;
        }

        @Override
        public void run() {
            // A false result means destroy has already claimed this task and deleted its session,
            // so the run makes no calls.
            if (!pending.remove(this))
                return;
            try {

                // The job URL is resolved before polling, so a missing job fails at once and lands
                // in the catch below.
                String jobActionUrl = getJobActionUrl();

                // count starts at 0, so the first wait logs "count=0 of 10". A missing status
                // counts as not initialized, and when no check succeeds the loop ends after
                // retryCount sleeps and the job is started anyway.
                for (int count = 0; count < retryCount; count++) {
                    Boolean isInitialized = isInitialized(sourceHref);
                    if (isInitialized == null || !isInitialized) {
                        logger.info(String.format("Waiting for initialization of storage (href=%s, count=%s of %s).", sourceHref, count, retryCount));
                        Thread.sleep(waitMs);
                    } else {
                        break;
                    }
                }

                runJob(jobActionUrl);
            } catch (Exception e) {
                // Any failure, including an interrupted sleep or a missing job, is only logged and
                // never retried.
                logger.error(String.format("Failed to run job (%s), error (%s)", jobName, e.getMessage()));
            } finally {
                authService.deleteSession(sessionId);
            }

        }

        public JSONObject runJob(String jobActionUrl) {
            logger.info(String.format("Task started (%s)", jobActionUrl));
            return restClient.postRemoteWithHref(createRequestBody(sourceHref), jobActionUrl, sessionId, JSONObject.class);
        }

        /**
         * Produces {"source":[{"href":<source>,"include":true,"resourceType":"storage"}]}, with
         * the href taken from the task's own sourceHref field.
         */
        private JSONObject createRequestBody(String sourceHref) {
            JSONObject sourceJson = new JSONObject();
            sourceJson.put("href", this.sourceHref);
            sourceJson.put("include", true);
            sourceJson.put("resourceType", "storage");
            JSONArray jsonArray = new JSONArray();
            jsonArray.add(sourceJson);
            JSONObject retVal = new JSONObject();
            retVal.put("source", jsonArray);
            return retVal;
        }

        /**
         * Takes the start link of the first job the name filter returns; an empty jobs array
         * throws, and run logs the error.
         */
        private String getJobActionUrl() {
            JSONObject jsonObject = restClient.getRemote("?filter=" + StringUtils.encodeURL(String.format(FILTER, jobName)), JSONObject.class, sessionId);
            JSONArray jsonArray = jsonObject.getJSONArray("jobs");
            return jsonArray.getJSONObject(0).getJSONObject("links").getJSONObject("start").getString("href");
        }

        /**
         * Returns true for "Initialized" or "Ready" in any letter case, false for any other
         * status, and null when the response has no initializeStatus.
         */
        private Boolean isInitialized(String storageHref) {
            JSONObject jsonObject = restClient.getRemoteWithHref(storageHref, JSONObject.class, sessionId);
            if (jsonObject.containsKey("initializeStatus")) {
                if (jsonObject.getString("initializeStatus").equalsIgnoreCase("Initialized") || jsonObject.getString("initializeStatus").equalsIgnoreCase("Ready")) {
                    return true;
                }
                return false;
            }
            return null;
        }
    }

    private String getAdminSessionId() {
        return authService.loginAsNativeAdminUser().getID();
    }

    public RestClient getRestClient() {
        return restClient;
    }

    public void setRestClient(RestClient restClient) {
        this.restClient = restClient;
    }

    public Long getDelayMinutes() {
        return delayMinutes;
    }

    public void setDelayMinutes(Long delayMinutes) {
        this.delayMinutes = delayMinutes;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public AuthService getAuthService() {
        return authService;
    }

    public void setAuthService(AuthService authService) {
        this.authService = authService;
    }


    public Long getWaitIntervalMs() {
        return waitIntervalMs;
    }

    public void setWaitIntervalMs(Long waitIntervalMs) {
        this.waitIntervalMs = waitIntervalMs;
    }

    public Integer getRetry() {
        return retry;
    }

    public void setRetry(Integer retry) {
        this.retry = retry;
    }
}
