/*
 * Adapts a blob storage client to the generic Storage interface for the AZURE platform. Container
 * listing and lookup, blob listing and single-blob lookup call the client, and the results are
 * converted into CloudContainer and CloudDataObject. Each conversion stamps the credentials'
 * storage account as owner. Blob last-modified text is parsed into a Date by getGMTDate. Container
 * creation and deletion, uploads, downloads, deletes, and the volume and snapshot operations throw
 * CloudException("Not Support"), while the two capability queries at the end return false.
 */
package com.seldevel.ecx.cloud.azure.impl;

import com.seldevel.ecx.cloud.CloudPlatform;
import com.seldevel.ecx.cloud.OperationController;
import com.seldevel.ecx.cloud.OperationMonitor;
import com.seldevel.ecx.cloud.Storage;
import com.seldevel.ecx.cloud.impl.ServiceImpl;
import com.seldevel.ecx.cloud.impl.azuretypes.AzureBlobContainer;
import com.seldevel.ecx.cloud.impl.azuretypes.AzureBlobItem;
import com.seldevel.ecx.cloud.impl.azuretypes.AzureBlobStorageCredentials;
import com.seldevel.ecx.cloud.impl.messages.LogMessages;
import com.seldevel.ecx.cloud.types.CloudContainer;
import com.seldevel.ecx.cloud.types.CloudDataObject;
import com.seldevel.ecx.cloud.types.CloudException;
import com.seldevel.ecx.cloud.types.CloudSnapshot;
import com.seldevel.ecx.cloud.types.CloudVolume;
import com.seldevel.ecx.cloud.types.ContainerProtectionConfiguration;
import com.syncsort.dp.xsb.commons.LogUtil;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AzureBlobStorageImpl extends ServiceImpl implements Storage
{
    private static final Logger logger = LoggerFactory.getLogger(AzureBlobStorageImpl.class);
    /**
     * A private copy of the extra options passed to the constructor. It is an empty map when none
     * were given, so it is never null.
     */
    private Map<String, String> myOpts;
    /**
     * Supplies the storage account that every converted container and data object gets as its
     * owner.
     */
    private AzureBlobStorageCredentials credentials = null;
    /**
     * Performs all remote calls; it is built once in the constructor and reused by every supported
     * method.
     */
    private AzureBlobStorageClient azureBlobStorageClient;

    /**
     * Constructor
     */
    public AzureBlobStorageImpl(AzureBlobStorageCredentials credentials) {
        // Passing null options gives the client a null endpoint and leaves myOpts empty.
        this (credentials, null);
    }

    public AzureBlobStorageImpl(AzureBlobStorageCredentials credentials, Map<String, String> xOpts)
    {
        // The endpoint comes from the "endpoint" key of the options. It is null when there are no
        // options or the key is absent.
        this.azureBlobStorageClient = new AzureBlobStorageClient(credentials, xOpts != null ? xOpts.get("endpoint") : null);
        this.credentials = credentials;
        this.myOpts = new HashMap<String, String>();
        if (xOpts != null) {
            myOpts.putAll(xOpts);
        }
    }

    @Override
    public void createContainer(String containerName, Map<String, String> properties) throws Exception {
        // CloudException is unchecked, as getContainerProtection and deleteSnapshotsForVolume
        // throw it without a throws clause, so callers of unsupported operations get a runtime
        // exception.
        throw new CloudException("Not Support");
    }

    @Override
    public void deleteContainer(String containerId) throws Exception {
        throw new CloudException("Not Support");
    }

    @Override
    public List<CloudContainer> getContainerList(boolean isConnectionCheckCall) throws Exception
    {
        // Each container from the client becomes one CloudContainer in the same order; an empty
        // client list yields an empty result. The isConnectionCheckCall flag does not affect what
        // is returned here.
        List<CloudContainer> result = new ArrayList<CloudContainer>();
        List<AzureBlobContainer> containerList = this.azureBlobStorageClient.getContainerList();
        for (AzureBlobContainer blobContainer: containerList) {
            result.add(makeContainer(blobContainer, credentials.getStorageAccount()));
        }
        return (result);
    }
    
    public CloudContainer getContainer(String containerId) throws Exception
    {
        // Stays null when the client finds no container for the id, so callers must check for
        // null.
        CloudContainer result = null;
        AzureBlobContainer blobContainer = this.azureBlobStorageClient.getContainer(containerId);
        if (blobContainer != null) {
            result = makeContainer(blobContainer, credentials.getStorageAccount());
        }
        return (result);
    }

    public ContainerProtectionConfiguration getContainerProtection(String containerId) {
        throw new CloudException("Not Support");
    }

    public OperationController uploadDataObject(
    	String containerId, 
        String objectId, 
        Map<String, String> properties, 
        InputStream stream, 
        long size, 
        boolean overwrite, 
        Map<String, String> xOpts) throws Exception {
        throw new CloudException("Not Support");
    }

    public OperationController uploadDataObject(
        String containerId, 
        String objectId, 
        Map<String, String> properties, 
        File file, 
        boolean overwrite, 
        Map<String, String> xOpts) throws Exception {
        throw new CloudException("Not Support");
    }

    public void createDataObject(
        String containerId, 
        String objectId, 
        Map<String, String> properties, 
        InputStream stream, 
        long size, 
        boolean overwrite, 
        Map<String, String> xOpts, 
        OperationMonitor monitor) throws Exception {
        throw new CloudException("Not Support");
    }

    @Override
    public void createDataObject(
        String containerId, 
        String objectId, 
        Map<String, String> properties, 
        InputStream stream, 
        long size, 
        boolean overwrite, 
        Map<String, String> xOpts) throws Exception {
        throw new CloudException("Not Support");
    }

    public void createDataObject(
        String containerId, 
        String objectId, 
        Map<String, String> properties, 
        File file, 
        boolean overwrite, 
        Map<String, String> xOpts, 
        OperationMonitor monitor) throws Exception {
        throw new CloudException("Not Support");
    }

    @Override
    public void createDataObject(
        String containerId, 
        String objectId, 
        Map<String, String> properties, 
        File file, 
        boolean overwrite, 
        Map<String, String> xOpts) throws Exception {
        throw new CloudException("Not Support");
    }

    @Override
    public void retrieveDataObject(
        String containerId, 
        String objectId, 
        OutputStream stream, 
        Map<String, String> xOpts) throws Exception {
        throw new CloudException("Not Support");
    }

    @Override
    public void retrieveDataObject(
        String containerId, 
        String objectId, 
        File file, 
        boolean overwrite, 
        Map<String, String> xOpts) throws Exception {
        throw new CloudException("Not Support");
    }

    public boolean dataObjectExists(String containerId, String objectId) throws Exception {
        throw new CloudException("Not Support");
    }
    
    public CloudDataObject getDataObject(String containerId, String objectId) throws Exception
    {
        // The blob is looked up by container id and object id, then converted with the same
        // container id.
        AzureBlobItem blobItem = this.azureBlobStorageClient.getBlob(containerId, objectId);
        return makeDataObject(containerId, blobItem, credentials.getStorageAccount());
    }
    
    @Override
    public void deleteDataObject(String containerId, String objectId) throws Exception {
        throw new CloudException("Not Support");
    }
    
    @Override
    public List<CloudDataObject> getDataObjectList(String containerId, String filter) throws Exception 
    {
        List<CloudDataObject> result = new ArrayList<CloudDataObject>();
        // The filter is handed to the client unchanged. Each returned blob is converted with the
        // containerId argument as its container id, not a value read from the blob.
        List<AzureBlobItem> blobItemList = this.azureBlobStorageClient.getBlobList(containerId, filter);
        for (AzureBlobItem blobItem: blobItemList) {
            result.add(makeDataObject(containerId, blobItem, credentials.getStorageAccount()));
        }
        return (result);
    }

    /*
     * Volume API
     */
    public CloudVolume createVolume(long size, Map<String, String> properties) throws Exception {
        throw new CloudException("Not Support");
    }

    public void deleteVolume(String volumeId) throws Exception {
        throw new CloudException("Not Support");
    }
    
    public List<CloudVolume> getVolumeList() throws Exception {
        throw new CloudException("Not Support");
    }
    
    public CloudVolume getVolume(String volumeId) throws Exception {
        throw new CloudException("Not Support");
    }
    
    /*
     * Snapshot API
     */
    public CloudSnapshot createSnapshot(String volumeId, Map<String, String> properties) throws Exception {
        throw new CloudException("Not Support");
    }
    
    public void deleteSnapshot(String snapshotId) throws Exception {
        throw new CloudException("Not Support");
    }

    public void deleteSnapshotsForVolume(String volumeId) {
        throw new CloudException("Not Support");
    }

    public List<CloudSnapshot> getSnapshotList() throws Exception {
        throw new CloudException("Not Support");
    }

    public List<CloudSnapshot> getSnapshotsForVolume(String volumeId) {
        throw new CloudException("Not Support");
    }

    public CloudSnapshot getSnapshot(String snapshotId) throws Exception {
        throw new CloudException("Not Support");
    }

    /*
     * Helper functions
     */
    private static CloudContainer makeContainer(AzureBlobContainer x, String storageAccount)
    {
    	// The blob container name serves as both id and name. That is why getContainer takes a
    	// container name as its id.
    	CloudContainer z = new CloudContainer(CloudPlatform.AZURE);
        z.setContainerId(x.getName());
        z.setName(x.getName());
        z.setOwner(storageAccount);
    	return (z);
    }

    private static CloudDataObject makeDataObject(String containerId, AzureBlobItem x, String storageAccount)
    {
        CloudDataObject z = new CloudDataObject(CloudPlatform.AZURE);
        z.setContainerId(containerId);
        z.setName(x.getName());
        z.setOwner(storageAccount);
        // Size is the blob's content length. The last-modified time is parsed from text, so it is
        // null whenever that text cannot be parsed.
        z.setSize(x.getProperties().getContentLength());
        z.setLastModified(getGMTDate(x.getProperties().getLastModified()));
        return (z);
    }
    
    private static Date getGMTDate(String dateString)
    {
        final SimpleDateFormat rfc1123Format;
        // The pattern expects an English weekday and month abbreviation, a two-digit day, a
        // four-digit year, a 24-hour time and a zone name. Locale.US keeps parsing independent of
        // the JVM's default locale, and a new formatter per call means no SimpleDateFormat
        // instance is shared between threads.
        rfc1123Format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        // GMT is the formatter's zone, so the parsed instant is taken as GMT when the zone text
        // does not set one.
        rfc1123Format.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date currentDate = null;
        try {
            currentDate = rfc1123Format.parse(dateString);
        } catch (ParseException e) {
            // A ParseException is logged with the raw string and swallowed, and the method then
            // returns null instead of throwing.
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_PARSE_THE_DATE.toString(), dateString);
        }
        return (currentDate);
    }

    public boolean hasLifeCycleProtecionPoliciesForCloudContainer(String containerId, boolean isArchiveBucket) {
        // Always false; no policy lookup is made for Azure containers.
        return false;
    }

    public boolean isSupportSPArchive() {
        // Always false for this storage type.
        return false;
    }
}
