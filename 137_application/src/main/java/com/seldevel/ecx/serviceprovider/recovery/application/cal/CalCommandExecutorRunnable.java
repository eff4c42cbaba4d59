/*
 * Wraps one executor call on one host so it can run on another thread, and keeps the output for
 * the caller to read afterwards.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.cal;

import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppHost;

import java.util.List;
import java.util.Map;

import org.slf4j.MDC;

public class CalCommandExecutorRunnable <Input, Output> implements Runnable
{
    private final CalCommandExecutor <Input, Output> executor;
    private final AppHost host;
    private final Input input;
    private final List <CalObjects.UploadFile> uploadFiles;
    private Output output;
    /**
     * The logging context is copied when the runnable is built, on the creating thread, and
     * installed in run, so log lines from the worker thread carry the same MDC values.
     */
    private Map <String, String> contextMap = MDC.getCopyOfContextMap ();

    public CalCommandExecutorRunnable (CalCommandExecutor <Input, Output> executor, AppHost host, Input input, List <CalObjects.UploadFile> uploadFiles) {
        this.executor = executor;
        this.host = host;
        this.input = input;
        this.uploadFiles = uploadFiles;
    }

    @Override
    public void run ()
    {
        MDC.setContextMap (contextMap);
        output = executor.execute (host, input, uploadFiles);
    }

    /**
     * Stays null until run has completed.
     */
    public Output getOutput () { return output; }
}
