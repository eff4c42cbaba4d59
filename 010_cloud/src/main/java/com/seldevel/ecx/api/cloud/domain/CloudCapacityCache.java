/*
 * Computes and caches the used space of each cloud provider, keyed by provider id, with one Future
 * per id, so a slow count runs once and concurrent callers wait on the same result. getValue first
 * seeds futures for every registered provider, then blocks on the requested one; update=true
 * replaces the entry and recounts. Counts run on a cached thread pool and sum object sizes over
 * all containers or only the one named by the "bucket" property. A failed count is removed so the
 * next call retries.
 */
package com.seldevel.ecx.api.cloud.domain;

import com.seldevel.ecx.api.cloud.exception.CloudProviderGetBucketException;
import com.seldevel.ecx.cloud.Storage;
import com.seldevel.ecx.cloud.types.CloudContainer;
import com.seldevel.ecx.cloud.types.CloudDataObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class CloudCapacityCache {
    /**
     * Entries are never expired here; a value stays until update=true replaces it or a failure
     * removes it.
     */
    private final ConcurrentMap<String, Future<CloudCapacity>> cache = new ConcurrentHashMap<>();

    @Autowired
    private CloudProviderInfoRegistar cloudProviderInfoRegistar;

    private static final String PROPERTY_BUCKET = "bucket";
    private static final Logger logger = LoggerFactory.getLogger(CloudCapacityCache.class);

    private static final String FMT_FAILED_TO_GET_CLOUD_USED_SPACE = "loud id {%s} used space";

    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = Executors.defaultThreadFactory().newThread(r);
            return t;
        }
    });
    /**
     * Wraps a known value in a callable so it takes the same path as a computed count; with
     * update=false it is ignored when the id already has an entry.
     */
    public void setValue(String cloudProviderId, final CloudCapacity value, boolean update) {
        createFuture(cloudProviderId, update, new Callable<CloudCapacity>() {
            public CloudCapacity call() throws Exception {
                return value;
            }
        });
    }

    /**
     * Race example: two threads with update=false both see no entry and both build a task, but
     * only the one whose putIfAbsent returns null submits it; the other gets that future back and
     * its own task never runs. With update=true, put replaces any entry and the new task always
     * runs, while callers already holding the old future still get the old result.
     */
    private Future<CloudCapacity> createFuture(String key, boolean update, Callable<CloudCapacity> callable) {
        Future<CloudCapacity> future = this.cache.get(key);
        if ((future == null) || update) {
            FutureTask<CloudCapacity> futureTask = new FutureTask<CloudCapacity>(callable);
            future = update ? this.cache.put(key, futureTask) : this.cache.putIfAbsent(key, futureTask);
            if ((future == null) || update) {
                future = futureTask;
                executor.submit(futureTask);
            }
        }
        return future;
    }
    
    /**
     * The callable runs on the executor; any exception inside is wrapped in
     * CloudProviderGetBucketException, which future.get then throws as an ExecutionException.
     */
    private Callable<CloudCapacity> getCloudSpaceUsed(final CloudProviderInfo cloudProviderInfo, 
            final Storage cloudStorage){
        return new Callable<CloudCapacity>() {
            public CloudCapacity call() throws Exception {
                long cloudSpaceUsed = 0L;
                String cloudProviderId = cloudProviderInfo.getId();
                try {
                    // get the bucket for cloud ( cloud stores bucket in propertine)
                    String bucketGiven = null;
                    boolean isCalculateAll = false;
                    if (cloudProviderInfo.getProperties() != null) {
                        bucketGiven = (String)cloudProviderInfo.getProperties().get(PROPERTY_BUCKET);
                    }
                    
                    String providerType = cloudProviderInfo.getType();
                    
                    // These types count every container whether or not a bucket is set, and aws
                    // and azure do so only with no bucket. Any other type, such as generic, counts
                    // one named bucket; with no bucket, equals(null) matches no container and the
                    // result is 0.
                    if(providerType.equalsIgnoreCase(CloudProviderConstant.CLOUD_PROVIDER_CLOUD_OBJECT_STORAG_ON_PREMISE)
                            || providerType.equalsIgnoreCase(CloudProviderConstant.CLOUD_PROVIDER_CLOUD_OBJECT_STORAG_OFF_PREMISE)
                            || providerType.equalsIgnoreCase(CloudProviderConstant.CLOUD_PROVIDER_CLOUD_OBJECT_STORAGE)
                            || providerType.equalsIgnoreCase(CloudProviderConstant.CLOUD_PROVIDER_SPECTURM_PROTECTED)) { 
                        isCalculateAll = true;
                    } else if ((providerType.equalsIgnoreCase(CloudProviderConstant.CLOUD_PROVIDER_AMAZON_WEB_SERVICES)
                                || providerType.equalsIgnoreCase(CloudProviderConstant.CLOUD_PROVIDER_AZURE))
                            && (bucketGiven == null)){ // if bucket is null, calculate all buckets' objects for aws and azure
                        isCalculateAll = true;
                    }
                    
                    List<CloudContainer> containers = null;
                    List<CloudDataObject> dataObjectList = new ArrayList<>();
                    
                    containers = cloudStorage.getContainerList(false);
                    
                    for (CloudContainer container : containers) {
                        if (isCalculateAll) {
                            dataObjectList.addAll(cloudStorage.getDataObjectList(container.getContainerId(), null));
                        } else {
                            if (container.getName().equals(bucketGiven)) {
                                dataObjectList.addAll(cloudStorage.getDataObjectList(container.getContainerId(), null));
                                break;
                            }
                        }
                    }
                    for (CloudDataObject dataObject : dataObjectList) {
                        cloudSpaceUsed += dataObject.getSize();
                    }
                } catch (Exception e) {
                    logger.error("Failed to get cloud container, cloudProvider " + cloudProviderInfo.getName() + " / id " + cloudProviderId);
                    throw new CloudProviderGetBucketException(e.getMessage(), e);
                }
                
                // Example: objects of 100 and 250 bytes give used=350, with updateTime set to now.
                return new CloudCapacity(cloudSpaceUsed, System.currentTimeMillis());
            }
        };
    }
    
    public CloudCapacity getValue(String cloudProviderId) {
        return getValue(cloudProviderId, false);
        
    }

    /**
     * Returns null rather than throwing on any failure, so callers must check for it.
     */
    public CloudCapacity getValue(String cloudProviderId, boolean update) {
        try {
            // Runs on every call and submits a count for each registered provider that has no
            // entry yet, so the first call starts counts for all providers.
            prepareValues();
            CloudProviderInfo cloudProviderInfo = cloudProviderInfoRegistar.getCloudProviderInfo(cloudProviderId);
            Storage cloudStoarge = cloudProviderInfoRegistar.getCloudStorage(cloudProviderInfo);
            Future<CloudCapacity> future = createFuture(cloudProviderId, update, getCloudSpaceUsed(cloudProviderInfo, cloudStoarge));
            
            // Blocks until the count ends; a failed count throws here, and the catch drops the
            // entry so a later call recounts instead of getting the same failure from the cached
            // future.
            return future.get();
        } catch (InterruptedException | ExecutionException | RuntimeException e) {
            // whatever exception here, it will remove from cache
            cache.remove(cloudProviderId);
            String msg = String.format(FMT_FAILED_TO_GET_CLOUD_USED_SPACE, cloudProviderId);
            logger.error(msg, e);
            return null;
        }
    }
    
    // make all cloud provider value in cache
    private void prepareValues() {
        CloudProviderInfo[] cloudProviderInfos = this.cloudProviderInfoRegistar.getCloudProviderInfos();
        for(CloudProviderInfo cloudProviderInfo:cloudProviderInfos){
            Storage cloudStoarge = cloudProviderInfoRegistar.getCloudStorage(cloudProviderInfo);
            createFuture(cloudProviderInfo.getId(), false, getCloudSpaceUsed(cloudProviderInfo, cloudStoarge));
        }
    }
}
