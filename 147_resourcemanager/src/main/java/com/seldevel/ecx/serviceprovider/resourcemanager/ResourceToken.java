package com.seldevel.ecx.serviceprovider.resourcemanager;

import com.seldevel.ecx.serviceprovider.resourcemanager.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBLogMarker;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * The Class ResourceToken.
 */
public class ResourceToken implements Comparable<ResourceToken> {

    /**
     * The Enum TokenState.
     */
    public enum TokenState {
        /**
         * Tokens start QUEUED. Moving to ACTIVE or CANCELLED stops the waiting-status timer.
         */
        QUEUED,
        ACTIVE,
        CANCELLED,
        COMPLETED
    }

    private static final Logger logger = LoggerFactory.getLogger(ResourceToken.class);

    /**
     * The token key.
     */
    private String tokenKey;

    /**
     * The token state.
     */
    private TokenState tokenState;

    /**
     * The context instance.
     */
    private TaskContext taskContext;

    /**
     * The timer.
     */
    private Timer timer;

    /**
     * The queue.
     */
    private ResourceQueue queue;

    /**
     * The request.
     */
    private ResourceRequest request;

    /**
     * The job id.
     */
    private String jobId;

    /**
     * The job session id.
     */
    private String jobSessionId;

    /**
     * start time of the request
     */
    private long startTime;

    /**
     * end time of the request
     */
    private long endTime;

    /**
     * activation time of the request
     */
    private long activateTime;

    /**
     * resource manager type
     */
    private ResourceManager.ResourceManagerType resourceManagerType;

    /**
     * The resource manager.
     */
    private ResourceManager resourceManager;


    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Periodically logs the waiting status of a queued token.
     */
    private static class UpdateTimer extends TimerTask {

        /**
         * The resource token.
         */
        ResourceToken resourceToken;

        /**
         * Instantiates a new update timer.
         *
         * @param resourceToken the resource token
         */
        UpdateTimer(ResourceToken resourceToken) {
            this.resourceToken = resourceToken;
        }

        /*
         * (non-Javadoc)
         *
         * @see java.util.TimerTask#run()
         */
        public void run() {

            // Runs on the Timer thread, so the job session id is put into MDC for these log lines
            // to carry it.
            if (resourceToken.getJobSessionId() != null) {
                MDC.put(XSBLogMarker.JOBSESSIONID.name(), resourceToken.getJobSessionId());
            }
            // Integer.MAX_VALUE from the resource-wide threshold means no limit, and it is logged
            // as unlimited instead of the per-token throttle.
            int globalthrottle = resourceToken.resourceManager.getThrottleThreshold(resourceToken.getRequest().getResourceId());
            Set<ResourceToken> activeTokens = resourceToken.resourceManager.getActiveTokensByResourceAndRequesterType(resourceToken.getRequest().getResourceId(), resourceToken.getRequest().getRequesterType());

            int active = activeTokens.size();

            int throttle = resourceToken.resourceManager.getThrottleThreshold(resourceToken);
            String unit = "items";
            String extra = "";
            ResourceManager.ResourceManagerType resourceType = resourceToken.getResourceManagerType();
            if (resourceType == ResourceManager.ResourceManagerType.STORAGE) {

                // For storage waited on by hypervisor requesters, active counts requested streams,
                // not tokens: three tokens asking for 2, 4 and 1 give 7.
                if (resourceToken.getRequest().getRequesterType() == ResourceManager.RequesterType.HYPERVISOR) {
                    active = 0;
                    for (ResourceToken activeToken : activeTokens) {
                        active += activeToken.getRequest().getRequestCount();
                    }
                }
                unit = "streams";
                extra = "";
            }

            if (globalthrottle == Integer.MAX_VALUE) {
                LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null,
                        LogMessages.WAITING_RESOURCE_SESSIONID.toString(),
                        new Object[]{resourceToken.getRequest().getRequesterName(), resourceType, resourceToken.getRequest().getResourceName(), active, unit, "unlimited", extra});
            } else {
                LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null,
                        LogMessages.WAITING_RESOURCE_SESSIONID.toString(),
                        new Object[]{resourceToken.getRequest().getRequesterName(), resourceType, resourceToken.getRequest().getResourceName(), active, unit, throttle, extra});
            }
        }
    }

    /**
     * Instantiates a new resource token.
     *
     * @param request         the request
     * @param queueId         the queue id
     * @param updateFrequency the status log interval in minutes
     * @param resourceManager the resource manager
     */
    public ResourceToken(ResourceRequest request, String queueId, int updateFrequency, ResourceManager resourceManager) {

        this.request = request;
        this.taskContext = request.getTaskContext();
        // Requires the request's task context, its session id and its job session context to be
        // non-null.
        this.jobSessionId = this.taskContext.getSessionId().toString();
        this.jobId = this.taskContext.getJobsessionContext().getJobId();
        this.tokenKey = UUID.randomUUID().toString();

        this.queue = new ResourceQueue(request.getResourceId(), request.getResourceName(), queueId, request.getRequesterType());
        this.tokenState = TokenState.QUEUED;
        this.resourceManagerType = request.getResourceManagerType();
        this.resourceManager = resourceManager;
        // compareTo orders tokens by this value.
        this.startTime = System.currentTimeMillis();
        logger.info(String.format("Start time for %s: %s. requesterType: %s, resourceManagerType: %s, resourceName: %s, resourceId: %s",
                request.getRequesterName(), this.startTime, request.getRequesterType(), this.resourceManagerType, request.getResourceName(), request.getRequesterId()));
        // Only tokens with a manager type and no callback get a status timer.
        if (resourceManagerType != null && request.getResourceCallBack() == null) {
            this.timer = new Timer();
            // Converts minutes to milliseconds, so 5 gives 300000 ms for both the first delay and
            // the period. Casting before multiplying keeps the product a long. A value of 0 or
            // less makes Timer.schedule throw IllegalArgumentException.
            long time = (long) updateFrequency * 60 * 1000;
            timer.schedule(new UpdateTimer(this), time, time);
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ResourceToken)) {
            return false;
        }

        ResourceToken token = (ResourceToken) o;

        // Identity is the random tokenKey only.
        return token.tokenKey.equals(this.tokenKey);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        return (tokenKey == null ? super.hashCode() : tokenKey.hashCode());
    }

    /**
     * Gets the token key.
     *
     * @return the token key
     */
    public String getTokenKey() {
        return tokenKey;
    }

    /**
     * Sets the token key.
     *
     * @param tokenKey the new token key
     */
    public void setTokenKey(String tokenKey) {
        // tokenKey drives equals, hashCode and the state lock, so change it only before the token
        // is stored in a set or map.
        this.tokenKey = tokenKey;
    }

    /**
     * Gets the token state.
     *
     * @return the token state
     */
    public TokenState getTokenState() {

        // State reads and writes lock on tokenKey, so the timer thread and callers share one
        // monitor.
        synchronized (tokenKey) {
            return tokenState;
        }
    }

    /**
     * Sets the token state.
     *
     * @param tokenState the new token state
     */
    public void setTokenState(TokenState tokenState) {
        synchronized (tokenKey) {
            this.tokenState = tokenState;
            // ACTIVE or CANCELLED cancels the timer, so no waiting status is logged after the
            // token leaves the queue, and stamps activateTime. COMPLETED stamps endTime.
            if (tokenState.equals(TokenState.ACTIVE) || tokenState.equals(TokenState.CANCELLED)) {
                if (timer != null) {
                    timer.cancel();
                }
                this.activateTime = System.currentTimeMillis();
            } else if (tokenState.equals(TokenState.COMPLETED) || tokenState.equals(TokenState.CANCELLED)) {
                this.endTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Gets the context instance.
     *
     * @return the context
     */
    public TaskContext getTaskContext() {
        return taskContext;
    }

    /**
     * Sets the context instance.
     *
     * @param taskContext the context
     */
    public void setTaskContext(TaskContext taskContext) {
        this.taskContext = taskContext;
    }


    /**
     * Gets the queue.
     *
     * @return the queue
     */
    public ResourceQueue getQueue() {
        return queue;
    }

    /**
     * Sets the queue.
     *
     * @param queue the new queue
     */
    public void setQueue(ResourceQueue queue) {
        this.queue = queue;
    }

    /**
     * Gets the request.
     *
     * @return the request
     */
    public ResourceRequest getRequest() {
        return request;
    }

    /**
     * Sets the request.
     *
     * @param request the new request
     */
    public void setRequest(ResourceRequest request) {
        this.request = request;
    }

    /**
     * Gets the job id.
     *
     * @return the job id
     */
    public String getJobId() {
        return jobId;
    }

    /**
     * Sets the job id.
     *
     * @param jobId the new job id
     */
    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    /**
     * Gets the job session id.
     *
     * @return the job session id
     */
    public String getJobSessionId() {
        return jobSessionId;
    }

    /**
     * Sets the job session id.
     *
     * @param jobSessionId the new job session id
     */
    public void setJobSessionId(String jobSessionId) {
        this.jobSessionId = jobSessionId;
    }

    /**
     * compare two ResourceTokens based on the start time
     *
     * @param otherToken the token to compare with
     * @return -1 if this token started earlier, 1 if later, otherwise the token key order
     */
    public int compareTo(ResourceToken otherToken) {

        // An earlier start time sorts first; equal start times are ordered by token key.
        long diff = this.startTime - otherToken.startTime;
        if (diff < 0) {
            return -1;
        } else if (diff > 0) {
            return 1;
        } else {
            return this.tokenKey.compareTo(otherToken.tokenKey);
        }
    }

    public long getActivateTime() {
        return activateTime;
    }

    public void setActivateTime(long updateTime) {
        this.activateTime = updateTime;
    }

    public ResourceManager.ResourceManagerType getResourceManagerType() {
        return resourceManagerType;
    }

    public void setResourceManagerType(ResourceManager.ResourceManagerType resourceManagerType) {
        this.resourceManagerType = resourceManagerType;
    }

}
