/*
 * Lets the REST client judge a polled task body. isFailure flags a Task that reports failure, and
 * getMessage pulls result.error.message from it for the error text, using the ObjectMapper
 * supplied by SdkCallImpl.
 */
package com.seldevel.ecx.serviceprovider.common.sdk;

import com.seldevel.ecx.restclient.ExceptionHandler;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

public class TaskExceptionHandler implements ExceptionHandler {

    private final ObjectMapper mapper;

    public TaskExceptionHandler(ObjectMapper mapper) {
        this.mapper = mapper;
    }

    /**
     * Bodies that are not a Task, null included, are never treated as failures.
     */
    public boolean isFailure(Object responseBody) {
        if (!(responseBody instanceof Task)) {
            return false;
        }
        Task task = (Task) responseBody;
        return task == null || task.isFailure();
    }
    public String getMessage(Object responseBody) {
        if (!(responseBody instanceof Task)) {
            return null;
        }
        Task task = (Task) responseBody;
        String message = null;
        if (task.getResult() != null) {
            message = getExceptionMessageFromResult(task.getResult());
        }
        return message;
    }

    /**
     * Example: a result of {"error":{"message":"x"}} gives "x"; a missing error, a non-map shape
     * or a non-string message throws inside the try and yields null.
     */
    public String getExceptionMessageFromResult(Object result) {
        try {
            Object error = mapper.convertValue(result, Map.class).get("error");
            String message = (String) mapper.convertValue(error, Map.class).get("message");
            return message;
        } catch (Exception e) {
            return null;
        }
    }
    
}
