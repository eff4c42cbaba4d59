/*
 * Wraps a REST call so that a request returning a task descriptor can be followed until the task
 * finishes. Plain execution, headers and bodies pass straight to the wrapped call.
 * executeWaitForTask sends the request, reads the task id and polls /api/common/task/{id} with a
 * growing sleep until the task reports success, then converts its result to the requested type.
 * The paged variant repeats this for each next link and gathers the pages in order. One static
 * ObjectMapper converts results and is also passed to the TaskExceptionHandler attached to each
 * poll.
 */
package com.seldevel.ecx.serviceprovider.common.sdk;

import com.seldevel.ecx.restclient.Call;
import com.seldevel.ecx.restclient.ExceptionHandler;
import com.seldevel.ecx.restclient.RestClient;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class SdkCallImpl implements SdkCall {

    /**
     * Initial poll delay, used as milliseconds by Thread.sleep.
     */
    public static final int START_WAIT_FOR_TASK_SLEEP = 5;

    /**
     * Cap on the poll delay: 5 * 60 = 300 milliseconds.
     */
    public static final int MAX_WAIT_FOR_TASK_SLEEP = 5 * 60;

    private static final Logger logger = LoggerFactory.getLogger(SdkCallImpl.class);

    private static  ObjectMapper mapper = new ObjectMapper();

    private final Call call;

    public SdkCallImpl(Call call) {
        this.call = call;
    }

    @Override
    public <ResponseBodyType> ResponseEntity<ResponseBodyType> execute(HttpMethod httpMethod, Class<ResponseBodyType> clazz) {
        return call.execute(httpMethod, clazz);
    }

    @Override
    public <ResponseBodyType> ResponseBodyType executeFailNot2XX(HttpMethod httpMethod, Class<ResponseBodyType> clazz) {
        return call.executeFailNot2XX(httpMethod, clazz);
    }

    @Override
    public SdkCall header(String name, String value) {
        // Changes the wrapped call and returns this wrapper, so chained calls keep the SdkCall
        // type.
        this.call.header(name, value);
        return this;
    }

    @Override
    public <RequestBodyType> SdkCall requestBody(RequestBodyType requestBody) {
        this.call.requestBody(requestBody);
        return this;
    }

    @Override
    public Call exceptionHandler(ExceptionHandler exceptionHandler) {
        this.call.exceptionHandler(exceptionHandler);
        return this;
    }

    @Override
    public String getUrl() {
        return call.getUrl();
    }

    @Override
    public RestClient restClient() {
        return call.restClient();
    }

    @Override
    public <ResponseType> ResponseType executeWaitForTask(HttpMethod httpMethod, Class<ResponseType> clazz) {
        logger.info("Creating Task ");
        // The initial response must deserialize to a Task that carries the id to poll.
        Task task = call.executeFailNot2XX(httpMethod, Task.class);
        logger.info("task created taskId "+
                task.getTask_id()+" status "+
                task.getStatus());

        return waitForTask(task.getTask_id(), clazz);
    }

    public <ResultType> ResultType waitForTask(String taskId, Class<ResultType> resultType) {
        return waitForTask(taskId, resultType, START_WAIT_FOR_TASK_SLEEP);
    }

    /**
     * Loops until a poll reports success and has no attempt or time limit; otherwise it ends only
     * when a poll throws or the thread is interrupted.
     */
    public <ResultType> ResultType waitForTask(String taskId, Class<ResultType> resultType, int sleep) {

        logger.info("waiting for task to complete taskId "+taskId +" sleep "+sleep);
        for (;;) {
            String path = "/api/common/task/"+taskId;
            // Each poll is a fresh call on the same RestClient, with a TaskExceptionHandler
            // attached to inspect the returned Task.
            Task task = call.restClient().call(path).exceptionHandler(new TaskExceptionHandler(mapper))
                    .executeFailNot2XX(HttpMethod.GET, Task.class);
            if (task.isSuccess()) {
                logger.info(" taskId "+task.getStatus()
                +" success ");
                // The shared mapper converts the task's result to the requested type.
                ResultType result = mapper.convertValue(task.getResult(), resultType);
                return result;
            }

            // Creep the wait time up until it maximums
            if (sleep > MAX_WAIT_FOR_TASK_SLEEP) {
                sleep = MAX_WAIT_FOR_TASK_SLEEP;
            }
            logger.info("Sleep time "+sleep+" for taskId "+task.getTask_id());
            try {
                logger.info(" taskId "+task.getTask_id()
                +" sleeping");
                Thread.sleep(sleep);
                logger.info(" taskId "+task.getTask_id()
                +" out of sleep sleeping");                
            } catch (InterruptedException e) {
                // Restores the interrupt flag so code further up the stack can still see it while
                // the unchecked exception unwinds.
                Thread.currentThread().interrupt();
                throw new IllegalStateException("Interrupted while waiting for taskId " + taskId, e);
            }
            sleep = sleep * 2;
        }
    }

    @Override
    public <ResponseType extends Pageable<?>> List<ResponseType> executePageableWaitForTask(HttpMethod httpMethod,
            Class<ResponseType> clazz) {

        // The first page is added first, followed by each page after it in order.
        List<ResponseType> list = new ArrayList<>();

        // kick off the first task
        ResponseType result = executeWaitForTask(httpMethod, clazz);
        list.add(result);

        String next = result.getNext();
        if (next != null) {
            // fetch the following pages recursively
            SdkCallImpl sdkCallImpl = new SdkCallImpl(call.restClient().callWithUrl(next));
            List<ResponseType> nextResults = sdkCallImpl.executePageableWaitForTask(httpMethod, clazz);
            list.addAll(nextResults);
        }

        return list;
    }


}
