package com.seldevel.ecx.serviceprovider.common.sdk;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A task of the SDK provider service, as returned when a call starts it and by
 * /api/common/task/{id}: its id, its status and, once it is done, its result. Unknown JSON fields
 * are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Task {

    private String task_id;
    private String status;
    private Object result;

    public String getTask_id() {
        return task_id;
    }

    public String getStatus() {
        return status;
    }

    public Object getResult() {
        return result;
    }

    /**
     * The task has ended well (status "completed", in any case).
     */
    public boolean isSuccess() {
        return "completed".equalsIgnoreCase(status);
    }

    /**
     * The task has ended badly (status "failed" or "error", in any case).
     */
    public boolean isFailure() {
        return "failed".equalsIgnoreCase(status) || "error".equalsIgnoreCase(status);
    }
}
