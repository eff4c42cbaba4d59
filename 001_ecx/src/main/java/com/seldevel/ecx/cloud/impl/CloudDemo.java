/*
 * A command-line program that runs one fixed round trip against a single cloud provider. It logs
 * provider info, creates a container and lists containers. It then uploads a local file and a
 * generated stream, downloads both to "_recovered" files, lists objects and deletes both objects
 * and then the container. Arguments are platform, user, password and endpoint, in that order. Each
 * helper gets the storage service through getCloudStorage(null), and the provider is closed when
 * main's try block ends.
 */
package com.seldevel.ecx.cloud.impl;

import com.seldevel.ecx.cloud.CloudInfo;
import com.seldevel.ecx.cloud.CloudPlatform;
import com.seldevel.ecx.cloud.CloudProvider;
import com.seldevel.ecx.cloud.CloudProviderFactory;
import com.seldevel.ecx.cloud.types.CloudContainer;
import com.seldevel.ecx.cloud.types.CloudDataObject;
import com.seldevel.ecx.resource.DatagenInputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloudDemo
{
    private static final Logger logger = LoggerFactory.getLogger(CloudDemo.class);

    /**
     * Used when no arguments are given.
     */
    private static final String DEFAULT_CLOUD_PLATFORM = CloudPlatform.AWS.toString();
    private static final String DEFAULT_CONTAINER_ID = "example-demo-cloud-container";
    /**
     * Relative to the working directory; the same string is used as the local path and as the
     * object id.
     */
    private static final String DEFAULT_FILE_PATH_1 = "TestData/F50K.1";
    private static final String DEFAULT_FILE_PATH_2 = "TestData/StreamObject";
    /**
     * Appended to an object id to name the local download target, so "TestData/F50K.1" is written
     * to "TestData/F50K.1_recovered".
     */
    private static final String DEFAULT_RECOVERY_SUFFIX = "_recovered";
    /**
     * 1048576 bytes, that is 1024 × 1024, are generated for the stream upload.
     */
    private static final long DEFAULT_STREAM_SIZE = 1048576;
    
    public static void getInfo(CloudProvider provider)
    {
        CloudInfo x = provider.getInfo();
        
        logger.info("Cloud platform info:");
        logger.info("  Type: {}", x.getType());
        logger.info("  Description: {}", x.getDescription());
        logger.info("  Properties:");
        for (Map.Entry<String, String> entry : x.getProperties().entrySet()) {
        	logger.info("  ..{}={}", entry.getKey(), entry.getValue());
        }
    }

    public static void createContainer(CloudProvider provider, String containerId) throws Exception
    {
        // No properties are passed for the new container.
        provider.getCloudStorage(null).createContainer (containerId, null);
    }
    
    public static void listContainers(CloudProvider provider) throws Exception
    {
        List<CloudContainer> xList = provider.getCloudStorage(null).getContainerList(false);

        int count = xList.size();
        logger.info("Container list: {} entries", count);
        for (CloudContainer x : xList) {
        	logger.info("Container info:");
	        logger.info("  Platform type: {}", x.getPlatformType());
	        logger.info("  Resource type: {}", x.getResourceType());
	        logger.info("  ID: {}", x.getContainerId());
	        logger.info("  Name: {}", x.getName());
	        logger.info("  Creation date: {}", x.getCreationDate());
	        logger.info("  Owner: {}", x.getOwner());
	        logger.info("  Properties:");
	        for (Map.Entry<String, String> entry : x.getProperties().entrySet()) {
	        	logger.info("  ..{}={}", entry.getKey(), entry.getValue());
	        }
        }
    }
    
    public static void deleteContainer(CloudProvider provider, String containerId)  throws Exception
    {
        provider.getCloudStorage(null).deleteContainer (containerId);
    }
    
    public static void createObjectFromFile(CloudProvider provider, String containerId, String filePath) throws Exception
    {
        File f = new File (filePath);
        // The object id is the path string as given, directory separators included, so the
        // uploaded object keeps the relative path as its name.
        String objectId = filePath;
        Map<String,String> properties = new HashMap<String,String>();
        Map<String,String> xOpts = new HashMap<String,String>();
        
        // Overwrite is true, so rerunning the demo replaces an existing object.
        provider.getCloudStorage(null).createDataObject (containerId, objectId, properties, f, true, xOpts);
    }
    
    public static void createObjectFromStream(CloudProvider provider, String containerId, String filePath) throws Exception
    {
        long size = DEFAULT_STREAM_SIZE;

        // The generator produces exactly size bytes, and the same size is declared to
        // createDataObject. Try-with-resources closes the stream even if the upload fails.
        try (DatagenInputStream stream = new DatagenInputStream(size)) {
            String objectId = filePath;
            Map<String,String> properties = new HashMap<String,String>();
            Map<String,String> xOpts = new HashMap<String,String>();
            provider.getCloudStorage(null).createDataObject (containerId, objectId, properties, stream, size, true, xOpts);
        }
    }
    
    public static void retrieveObjectToFile(CloudProvider provider, String containerId, String objectId) throws Exception
    {
        // The file is written next to where the object id path points, with the recovery suffix
        // added.
        File f = new File (objectId + DEFAULT_RECOVERY_SUFFIX);
        Map<String,String> xOpts = new HashMap<String,String>();
        
        provider.getCloudStorage(null).retrieveDataObject (containerId, objectId, f, true, xOpts);
    }
    
    public static void retrieveObjectToStream(CloudProvider provider, String containerId, String objectId) throws Exception
    {
        File f = new File (objectId + DEFAULT_RECOVERY_SUFFIX);
        Map<String,String> xOpts = new HashMap<String,String>();
        
        // The output file is opened here and closed after retrieval, including when
        // retrieveDataObject throws.
        try (FileOutputStream stream = new FileOutputStream(f)) {
            provider.getCloudStorage(null).retrieveDataObject (containerId, objectId, stream, xOpts);
        }
    }
    
    public static void listObjects(CloudProvider provider, String containerId) throws Exception
    {
        // A null filter is passed, and its meaning is left to the storage implementation.
        List<CloudDataObject> xList = provider.getCloudStorage(null).getDataObjectList(containerId, null);

        int count = xList.size();
        logger.info("Object list: {} entries", count);
        for (CloudDataObject x : xList) {
        	logger.info("Object info:");
	        logger.info("  Platform type: {}", x.getPlatformType());
	        logger.info("  Resource type: {}", x.getResourceType());
	        logger.info("  ID: {}", x.getObjectId());
	        logger.info("  ContainerID: {}", x.getContainerId());
	        logger.info("  Last modified: {}", x.getLastModified());
	        logger.info("  Owner: {}", x.getOwner());
	        logger.info("  Size (bytes): {}", x.getSize());
	        logger.info("  Properties:");
	        for (Map.Entry<String, String> entry : x.getProperties().entrySet()) {
	        	logger.info("  ..{}={}", entry.getKey(), entry.getValue());
	        }
        }
    }

    public static void deleteObject(CloudProvider provider, String containerId, String objectId)  throws Exception
    {
        provider.getCloudStorage(null).deleteDataObject(containerId, objectId);
    }

    @SuppressWarnings("try")
    public static void main(String[] args)
    {
        String cloudPlatform = DEFAULT_CLOUD_PLATFORM;
        String user = null;
        String password = null;
        // The "endpoint" option that MINIO and GENERIC need (and AZURE may take) is the fourth
        // argument.
        Map<String,String> xOpts = new HashMap<String,String>();

        // The platform is set by one or more arguments. User and password are read only when there
        // are at least three, so with exactly two arguments the second is ignored. The fourth
        // argument becomes the "endpoint" option.
        int argc = args.length;
        if (argc > 0) {
            cloudPlatform = args[0];
        }
        if (argc > 2) {
            user = args[1];
            password = args[2];
        }
        if (argc > 3) {
            xOpts.put("endpoint", args[3]);
        }
        
        CloudProviderFactory cloudprovider = new CloudProviderFactoryImpl();
        
        // getCloudProvider throws for unsupported or unknown platform names, and the catch below
        // reports it.
        try (CloudProvider myProvider = cloudprovider.getCloudProvider(cloudPlatform, user, password, xOpts);) {

            // The order is required: the container exists before objects are written, objects are
            // read back after upload, and both objects are deleted before their container.
            getInfo(myProvider);
            createContainer(myProvider, DEFAULT_CONTAINER_ID);
            listContainers(myProvider);
            createObjectFromFile(myProvider, DEFAULT_CONTAINER_ID, DEFAULT_FILE_PATH_1);
            createObjectFromStream(myProvider, DEFAULT_CONTAINER_ID, DEFAULT_FILE_PATH_2);
            retrieveObjectToFile(myProvider, DEFAULT_CONTAINER_ID, DEFAULT_FILE_PATH_1);
            retrieveObjectToStream(myProvider, DEFAULT_CONTAINER_ID, DEFAULT_FILE_PATH_2);
            listObjects(myProvider, DEFAULT_CONTAINER_ID);
            deleteObject(myProvider, DEFAULT_CONTAINER_ID, DEFAULT_FILE_PATH_1);
            deleteObject(myProvider, DEFAULT_CONTAINER_ID, DEFAULT_FILE_PATH_2);
            deleteContainer(myProvider, DEFAULT_CONTAINER_ID);
        } catch (Exception e) {
            // The first failure ends the sequence, so later steps, including the deletes, are
            // skipped. Only the exception's toString is logged, without a stack trace.
            logger.error ("CloudDemo failed with exception: {}", e.toString());
        }

    }
}
