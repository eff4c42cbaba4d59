/*
 * Runs test-and-configure jobs in the background and tracks them by a caller-chosen uuid. register
 * gets a new worker from TestValidateWorkerFactory, submits it to a pool of five threads, then
 * stores the worker and its Future under the uuid. getStatus asks the stored worker for its latest
 * results, and unregister cancels the job if its thread is running and drops both entries. The two
 * maps are keyed by the same uuid and are filled and cleared together.
 */
package com.seldevel.ecx.serviceprovider.testvalidate.observer;

import com.seldevel.ecx.serviceprovider.helper.application.cal.testConfigure.util.TestAndConfigureResults;
import com.seldevel.ecx.serviceprovider.testvalidate.util.TestAndConfigureParams;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TestValidateObserver implements TestValidateObserverService {

    @Autowired
    TestValidateWorkerFactory testValidateWorkerFactory; 
    /**
     * registrar and futures are concurrent maps, so register, unregister and getStatus may be
     * called from different request threads.
     */
    ConcurrentHashMap<String, TestValidateWorker> registrar = new ConcurrentHashMap<String, TestValidateWorker>();
    ConcurrentHashMap<String, Future<?>> futures = new ConcurrentHashMap<String, Future<?>>();
    List<ExecutorService> execServices = new ArrayList<ExecutorService>();
    /**
     * With five threads, a sixth registered job waits in the pool queue until one finishes.
     */
    ExecutorService executorServieceTestWorker = Executors.newFixedThreadPool(5);
    
    
    public void initTestValidateObserver() {
        execServices.add(executorServieceTestWorker);
    }

    @Override
    public void register(String uuid, TestAndConfigureParams params) {
      TestValidateWorker testValidateWorker=  testValidateWorkerFactory.getTestAndValidateWorker(params);
      Future<?> future = executorServieceTestWorker.submit(testValidateWorker);
      // The worker and future are stored only after this two-second pause, so until then getStatus
      // or unregister for the uuid finds no entry.
      try {
        Thread.sleep(2000);
    } catch (InterruptedException e) {
        e.printStackTrace();
    }
      // Registering an existing uuid replaces both entries; the earlier job keeps running but can
      // no longer be reached by uuid.
      futures.put(uuid, future);
      registrar.put(uuid, testValidateWorker);
    }

    @Override
    public void unregister(String uuid) {
        
        // An unknown or already removed uuid gives null here and the next line throws
        // NullPointerException.
        TestValidateWorker testValidateWorker=registrar.get(uuid); 
        Thread destroyThread = testValidateWorker.getTestValidateThread();
        Future<?> future = futures.remove(uuid);
        // the worker has no thread yet while it is still queued in the pool
        if( destroyThread != null && destroyThread.isAlive() && future != null ) {
            // cancel(true) interrupts the running thread; whether the test stops depends on the
            // handler reacting to the interrupt.
            future.cancel(true);
          }
        
        registrar.remove(uuid);
    }

    @Override
    public TestAndConfigureResults getStatus(String uuid) {
        // As in unregister, a uuid with no entry makes this lookup null and the call below throws
        // NullPointerException.
        TestValidateWorker testValidateWorker=registrar.get(uuid); 
        TestAndConfigureResults results = testValidateWorker.getStatus();
        return results;
    }

}
