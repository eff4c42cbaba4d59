/*
 * Implements the Storage interface on top of the AWS SDK for Java. S3 buckets and objects serve as
 * containers and data objects, and EC2 volumes and snapshots serve as volumes and snapshots. The
 * Storage-facing methods delegate to S3- or EC2-specific methods that call the shared clients myS3
 * and myEC2, and for get and list calls they pass SDK results through DataTransformer to build the
 * Cloud types. Set up the clients before any call: initS3WithEndpoint, initS3WithRegion or setMyS3
 * for S3, then initEC2 or setMyEc2 for EC2, setting myRegion first when EC2 must target a region
 * other than us-east-1. Uploads either return a controller at once or poll one until it finishes.
 * Multipart uploads run beginS3ObjectUpload, then uploadS3ObjectPart, then endS3ObjectUpload, and
 * protection settings come from a hand-signed GET that needs the credential and region recorded by
 * the init methods.
 */
package com.seldevel.ecx.cloud.aws.impl;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.AmazonWebServiceResponse;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.ClientConfigurationFactory;
import com.amazonaws.DefaultRequest;
import com.amazonaws.Request;
import com.amazonaws.Response;
import com.amazonaws.auth.AWS4Signer;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.http.AmazonHttpClient;
import com.amazonaws.http.HttpMethodName;
import com.amazonaws.http.HttpResponseHandler;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.ec2.AmazonEC2;
import com.amazonaws.services.ec2.AmazonEC2Client;
import com.amazonaws.services.ec2.model.AvailabilityZone;
import com.amazonaws.services.ec2.model.CreateSnapshotRequest;
import com.amazonaws.services.ec2.model.CreateSnapshotResult;
import com.amazonaws.services.ec2.model.CreateVolumeRequest;
import com.amazonaws.services.ec2.model.CreateVolumeResult;
import com.amazonaws.services.ec2.model.DeleteSnapshotRequest;
import com.amazonaws.services.ec2.model.DeleteVolumeRequest;
import com.amazonaws.services.ec2.model.DescribeAvailabilityZonesResult;
import com.amazonaws.services.ec2.model.DescribeSnapshotsRequest;
import com.amazonaws.services.ec2.model.DescribeSnapshotsResult;
import com.amazonaws.services.ec2.model.DescribeVolumesRequest;
import com.amazonaws.services.ec2.model.DescribeVolumesResult;
import com.amazonaws.services.ec2.model.Filter;
import com.amazonaws.services.ec2.model.Snapshot;
import com.amazonaws.services.ec2.model.SnapshotState;
import com.amazonaws.services.ec2.model.Volume;
import com.amazonaws.services.ec2.model.VolumeState;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.internal.S3ErrorResponseHandler;
import com.amazonaws.services.s3.internal.S3StringResponseHandler;
import com.amazonaws.services.s3.model.AbortMultipartUploadRequest;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.BucketLifecycleConfiguration;
import com.amazonaws.services.s3.model.CompleteMultipartUploadRequest;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.HeadBucketRequest;
import com.amazonaws.services.s3.model.InitiateMultipartUploadRequest;
import com.amazonaws.services.s3.model.InitiateMultipartUploadResult;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.amazonaws.services.s3.model.StorageClass;
import com.amazonaws.services.s3.model.UploadPartRequest;
import com.amazonaws.services.s3.model.UploadPartResult;
import com.amazonaws.services.s3.transfer.Transfer;
import com.amazonaws.services.s3.transfer.TransferManager;
import com.amazonaws.services.s3.transfer.TransferManagerConfiguration;
import com.amazonaws.services.s3.transfer.Upload;
import com.seldevel.ecx.cloud.OperationController;
import com.seldevel.ecx.cloud.OperationMonitor;
import com.seldevel.ecx.cloud.Storage;
import com.seldevel.ecx.cloud.impl.ServiceImpl;
import com.seldevel.ecx.cloud.impl.messages.LogMessages;
import com.seldevel.ecx.cloud.impl.s3types.BucketProtectionConfiguration;
import com.seldevel.ecx.cloud.impl.s3types.S3Converter;
import com.seldevel.ecx.cloud.minio.impl.MinioAWSS3Impl;
import com.seldevel.ecx.cloud.types.CloudContainer;
import com.seldevel.ecx.cloud.types.CloudContainerAccessDeniedException;
import com.seldevel.ecx.cloud.types.CloudDataObject;
import com.seldevel.ecx.cloud.types.CloudException;
import com.seldevel.ecx.cloud.types.CloudGetObjectTimeOutException;
import com.seldevel.ecx.cloud.types.CloudObjectGetException;
import com.seldevel.ecx.cloud.types.CloudSnapshot;
import com.seldevel.ecx.cloud.types.CloudVolume;
import com.seldevel.ecx.cloud.types.ConfigurationStatus;
import com.seldevel.ecx.cloud.types.ContainerProtectionConfiguration;
import com.syncsort.dp.xsb.commons.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.UnmarshalException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseAWSS3 extends ServiceImpl implements Storage {

	private static final Logger logger = LoggerFactory.getLogger(BaseAWSS3.class);
	/**
	 * S3 client used by every bucket and object method. It is null until initS3WithEndpoint,
	 * initS3WithRegion or setMyS3 runs. Only getInitalizedS3 checks for null; every other method
	 * dereferences it directly, so calling them first raises NullPointerException.
	 */
	protected AmazonS3 myS3;
	/**
	 * EC2 client, set by initEC2 or setMyEc2 and used by every volume and snapshot method. close()
	 * shuts it down.
	 */
	private AmazonEC2 myEC2;
	/**
	 * Region name used in three places: getRegion (and so initEC2) builds a Region from it,
	 * getContainerList keeps only buckets located there, and getBucketConfiguration signs requests
	 * for it. It is set by setMyRegion or initS3WithRegion and stays null after initS3WithEndpoint
	 * alone.
	 */
	private String myRegion;
	/**
	 * Availability zones of the EC2 region, replaced by a fresh list on each initEC2 call. It is
	 * null before initEC2, so getAvailabilityZone and createEc2Volume fail with
	 * NullPointerException until initEC2 has run; an empty list makes them fail with
	 * IndexOutOfBoundsException.
	 */
	private List<AvailabilityZone> myZones;
	/**
	 * Private copy of the construction options. Because the constructor copies the entries, later
	 * changes to the caller's map do not reach this object.
	 */
	protected Map<String,String> myOpts;
	/**
	 * Credentials kept by the two initS3 methods. They are used only to sign the raw request in
	 * getBucketConfiguration, so a client supplied through setMyS3 leaves this null.
	 */
	private AWSCredentials credential;
	/**
	 * Separate HTTP client built from the SDK's default client configuration when the object is
	 * constructed. Only getBucketConfiguration uses it, to send a request the S3 client does not
	 * build.
	 */
	protected AmazonHttpClient myHttpClient = new AmazonHttpClient(new ClientConfigurationFactory().getConfig());
	
	/**
	 * Poll interval in seconds. The waiting loops sleep MONITOR_POLL_INTERVAL * 1000 = 5000 ms
	 * between checks.
	 */
	public static final int MONITOR_POLL_INTERVAL = 5;
	/**
	 * Size in bytes of the copy buffer used by both retrieveS3Object methods. Each read moves at
	 * most 8192 bytes.
	 */
	public static final int BUFFER_SIZE = 8192;
	/**
	 * 5 * 1024 * 1024 = 5,242,880 bytes, computed in int and widened. This is the smallest part
	 * uploadS3ObjectPart sends, other than a final part ending at the end of the file.
	 */
	public static final long MIN_MP_PART_SIZE = 5 * 1024 * 1024;
	/**
	 * 1 << 30 = 1,073,741,824 bytes, computed as an int and widened to long. uploadS3ObjectPart
	 * skips any part longer than this.
	 */
	public static final long MAX_MP_PART_SIZE = 1 << 30;
	public static final int MAX_PART_COUNT = 10000;
	
	/**
	 * Same as the two-argument constructor with no options, so myOpts starts empty.
	 */
	public BaseAWSS3(AWSCredentials credentials) {
		this(credentials, null);
	}
	
	/**
	 * Copies xOpts into a new HashMap; a null map leaves myOpts empty. The credentials argument is
	 * not stored here, so the S3 and EC2 clients and the signing credential come only from the
	 * init methods or setters.
	 */
	public BaseAWSS3(AWSCredentials credentials, Map<String,String> xOpts) {
		myOpts = new HashMap<String,String>();
		if (xOpts != null) {
			myOpts.putAll(xOpts);
		}
	}
	
	/**
	 * Installs an already-built S3 client in place of the initS3 methods. It does not set
	 * credential or myRegion, which getBucketConfiguration signs with.
	 */
	public void setMyS3(AmazonS3 s3) {
		this.myS3 = s3;
	}

	public void setMyEc2(AmazonEC2 ec2) {
		this.myEC2 = ec2;
	}
	
	public void setMyRegion(String myRegion) {
		this.myRegion = myRegion;
	}
	/**
	 * Only the EC2 client is shut down. myS3 and myHttpClient are left open.
	 */
	public void close() {
		if (myEC2 != null) {
			myEC2.shutdown();
		}
	}

	/**
	 * Regions.valueOf is the enum's valueOf, so it takes the constant name, for example
	 * "US_EAST_1", and rejects a region id such as "us-east-1". A null name selects
	 * AWSConst.AWS_DEFAULT_REGION. An unknown name is logged and the IllegalArgumentException is
	 * rethrown to the caller.
	 */
	public Regions getRegion(String name) {
		Regions regions = null;
		try {
			if (name == null) {
				regions = Regions.valueOf(AWSConst.AWS_DEFAULT_REGION); 
			} else {
				regions = Regions.valueOf(name);
			}
		} catch (IllegalArgumentException e) {
			logger.error("Invalid region name({}) specified", name);
			throw e;
		}	
		return regions;
	}
	
	
	/**
	 * Unlike getRegion(String), Regions.fromName takes the region id, for example "eu-west-1". An
	 * unknown id makes fromName throw IllegalArgumentException, which passes straight to the
	 * caller.
	 */
	public Region getRegionByName(String cloudRegion) {
		Region awsRegion = Region.getRegion(Regions.fromName(cloudRegion));
		return awsRegion;
	}

	/**
	 * Resolves myRegion through getRegionByName, so it must hold a region id, and falls back to
	 * US_EAST_1 when myRegion is null. initEC2 uses this to point the EC2 client, so set myRegion
	 * before calling initEC2.
	 */
	public Region getRegion() {
		Region awsRegion = null;
		if(myRegion != null) {
			awsRegion = getRegionByName(myRegion);
		}else {
			awsRegion = Region.getRegion(Regions.US_EAST_1);
		}
		return awsRegion;
	}
	
	/**
	 * xOpts is not consulted; the result is always the name of the first zone initEC2 stored, in
	 * the order describeAvailabilityZones returned them.
	 */
	public String getAvailabilityZone(Map<String,String> xOpts) {
		AvailabilityZone z = myZones.get(0);
		return z.getZoneName();
	}
	
	/**
	 * Path-style access puts the bucket name in the URL path (endpoint/bucket/key) instead of the
	 * host name, and setEndpoint sends every request to s3Endpoint. myRegion is left untouched, so
	 * the signing region in getBucketConfiguration comes from setMyRegion or stays null.
	 */
	public void initS3WithEndpoint( AWSCredentials credentials, String s3Endpoint ) {
		credential = credentials;
		myS3 = new AmazonS3Client(credentials);
		S3ClientOptions clientOptions = S3ClientOptions.builder().setPathStyleAccess(true).build();
		myS3.setS3ClientOptions(clientOptions);
		myS3.setEndpoint( s3Endpoint );
		logger.info("S3 service initialization was successful for ({})", s3Endpoint );
		
	}
	
	/**
	 * Guarded accessor for callers that need the raw client. It throws CloudException instead of
	 * returning null when no S3 client has been set up.
	 */
	public AmazonS3 getInitalizedS3() {
		if (myS3 == null) {
			throw new CloudException("Cloud s3 not initalized ");
		}
		return myS3;
	}
	
	/**
	 * The client is bound to the region resolved from its id, and myRegion is overwritten with
	 * that Region's canonical name. getContainerList filtering and request signing then use the
	 * same region.
	 */
	public void initS3WithRegion(AWSCredentials credentials, String cloudRegion) {
		credential = credentials;
		myS3 = new AmazonS3Client(credentials);
		S3ClientOptions clientOptions = S3ClientOptions.builder().setPathStyleAccess(true).build();
		Region awsRegion = getRegionByName(cloudRegion);
		myS3.setRegion(awsRegion);
		myRegion = awsRegion.getName();
		logger.info("S3 service initialization was successful for Region({})", awsRegion.getName());
	}
	
	/**
	 * A HEAD request on the bucket decides the answer: success means true. A service error whose
	 * code is exactly "404 Not Found" means false, and any other service error is rethrown. Errors
	 * that are not AmazonServiceException pass through unchanged.
	 */
	public boolean doesBucketExist(String bucketName) {
		boolean exists = false;
		try {
			HeadBucketRequest req = new  HeadBucketRequest(bucketName);
			myS3.headBucket(req);
			exists = true;
		} catch (AmazonServiceException  e) {
			String eCode = e.getErrorCode();
			logger.debug("Bucket existence check error({})", eCode);
			if (!eCode.equals("404 Not Found")) {
				throw e;
			}
		}
		return exists;
	}
	
	/**
	 * Puts the shared client into path-style mode before creating the bucket. The new options
	 * replace any set earlier and stay in force for every later call on myS3. xOpts is not used.
	 */
	public Bucket createBucket(String name, Map<String,String> xOpts) {
		logger.debug("Creating bucket({})", name);
		S3ClientOptions clientOptions = new S3ClientOptions();
		clientOptions.setPathStyleAccess(true);
		myS3.setS3ClientOptions(clientOptions);
		Bucket x = myS3.createBucket(name);
		logger.info("Created bucket({})", name);
		return x;
	}
	
	public Bucket createBucket(String name) {
		return createBucket(name, null);
	}
	
	/**
	 * Removes the bucket by name; any SDK exception passes to the caller unchanged.
	 */
	public void deleteBucket(String name) {
		logger.debug("Deleting bucket({})", name);
		myS3.deleteBucket(name);
		logger.info("Deleted bucket({})", name);
	}
	
	/**
	 * Counts by fetching the full bucket list, so it costs one listBuckets call. A null list
	 * counts as 0.
	 */
	public long getBucketCount() {
		List<Bucket> xList = getBucketList();
		long count = (xList == null) ? 0 : xList.size();
		return count;
	}
	
	/**
	 * A 404 from listBuckets is treated as having no buckets and yields an empty mutable list. Any
	 * other failure is logged and rethrown unchanged. On success, each bucket name is logged at
	 * debug level.
	 */
	public List<Bucket> getBucketList() {
		logger.debug("Compiling list of buckets");
		List<Bucket> xList = null;
		
		try{
			xList = myS3.listBuckets();
			}catch(Exception e) {
				logger.info("failed to get the buckets reason "+e);
				if((e instanceof AmazonS3Exception)) {
					int statusCode =((AmazonS3Exception)e).getStatusCode() ;
					if(statusCode == 404) {
						return new ArrayList<Bucket>();
					}			
				}
				throw e;
			}
		
		int n = (xList == null) ? 0 : xList.size();
		logger.debug("List of buckets: {}", n);
		for (Bucket x: xList) {
			logger.debug("..{}", x.getName());
		}
	
		logger.info("Compiled list of buckets. Count({})", n);
		return xList;
	}
	
	/**
	 * Linear search by exact, case-sensitive name over a fresh listBuckets call. It returns null
	 * when no bucket matches, and, unlike getBucketList, does not turn a 404 into an empty result.
	 */
	public Bucket getBucket(String name) {
		List<Bucket> xList = myS3.listBuckets();
		for (Bucket x: xList) {
			if (x.getName().equals(name)) {
				return x;
			}
		}
		return null;
	}
	
	/**
	 * Uses a metadata (HEAD) request so no object data is transferred. The same rule as
	 * doesBucketExist applies: only the error code "404 Not Found" means false, and other service
	 * errors are rethrown.
	 */
	public boolean doesS3ObjectExist(String bucketName, String key) {
		boolean exists = false;
		try {
			myS3.getObjectMetadata(bucketName, key);
			exists = true;
		} catch (AmazonServiceException  e) {
			String eCode = e.getErrorCode();
			logger.debug("Object existence check error({})", eCode);
			if (!eCode.equals("404 Not Found")) {
				throw e;
			}
		}
		return exists;
	}
	
	/**
	 * Each upload gets its own TransferManager, handed to the returned controller together with
	 * the Upload; the caller owns it and must shut it down. The read limit tells the SDK how many
	 * bytes of a stream it may buffer to replay on a retry; here it matches the manager's minimum
	 * part size. Any failure is logged and replaced by a generic Exception with no cause attached.
	 */
	private AWSOperationController doUpload(PutObjectRequest req) throws Exception {
		try {
			
			TransferManager manager = new TransferManager(myS3);
			TransferManagerConfiguration mgrConfig = manager.getConfiguration();
			logger.debug("TransferManager configuration:");
			logger.debug("..Minimum part size  : {}", mgrConfig.getMinimumUploadPartSize());
			logger.debug("..Multipart threshold: {}", mgrConfig.getMultipartUploadThreshold());
			// The cast to int is safe only while the minimum part size stays below 2^31 bytes.
			req.getRequestClientOptions().setReadLimit((int) mgrConfig.getMinimumUploadPartSize());
			
			Upload context = manager.upload(req);
			AWSOperationController opControl = new AWSOperationController();
			opControl.setManager(manager);
			opControl.setContext(context);
			
			return opControl;
		} catch (Exception e) {
			logger.error("Initiate upload request failed with exception({})", e.toString());
			throw new Exception("Upload request failed");
		}
	}
	
	/**
	 * Starts the transfer and returns at once without waiting; the caller polls or controls it
	 * through the returned controller. An existing key is an error unless overwrite is true. A
	 * negative size, for example -1, leaves Content-Length unset. properties become the object's
	 * user metadata. xOpts is not used.
	 */
	public AWSOperationController uploadS3Object(String bucketName, String key, Map<String, String> properties, InputStream stream,
			long size, boolean overwrite, Map<String,String> xOpts, ProgressListener monitor) throws Exception {

		boolean exists = doesS3ObjectExist(bucketName, key);
		if (exists && !overwrite) {
			throw new Exception("Target object exists and overwrite not enabled");
		}
		// Used only in the log message.
		String uploadAction = exists ? "UPDATE" : "CREATE";
		logger.debug("Starting upload({}) for object({}) in bucket({}) with data from input stream",  uploadAction, key, bucketName);		
		ObjectMetadata mData = new ObjectMetadata();
		if (size >= 0) {
			mData.setContentLength(size);
		}
		if (properties != null) {
			mData.setUserMetadata(properties);
		}
		PutObjectRequest req = new PutObjectRequest(bucketName, key, stream, mData);
		
		if (monitor != null) {
			req.setGeneralProgressListener(monitor);
		}
		AWSOperationController opControl = doUpload(req);
		return opControl;
	}

	
	/**
	 * The SDK takes the content length from the file itself. setMetadata replaces the request's
	 * metadata with one that holds only the user metadata from properties. Like the stream form,
	 * it returns before the transfer ends, and xOpts is not used.
	 */
	public AWSOperationController uploadS3Object(String bucketName, String key, Map<String, String> properties, File file,
		boolean overwrite, Map<String,String> xOpts, ProgressListener monitor) throws Exception {
		String fileName = file.getPath();

		boolean exists = doesS3ObjectExist(bucketName, key);
		if (exists && !overwrite) {
			throw new Exception("Target object exists and overwrite not enabled");
		}
		String uploadAction = exists ? "UPDATE" : "CREATE";
		logger.debug("Starting upload({}) for object({}) in bucket({}) with data from File({})",  uploadAction, key, bucketName, fileName);		
		
		ObjectMetadata mData = new ObjectMetadata();
		if (properties != null) {
			mData.setUserMetadata(properties);
		}
		PutObjectRequest req = new PutObjectRequest(bucketName, key, file);
		req.setMetadata(mData);
		if (monitor != null) {
			req.setGeneralProgressListener(monitor);
		}
		AWSOperationController opControl = doUpload(req);
		return opControl;
	}

	/**
	 * Blocking form of the stream upload: it polls every MONITOR_POLL_INTERVAL seconds until the
	 * Upload is done, then shuts the manager down. Only the Failed state becomes an error, so
	 * Completed or Canceled transfers return normally. Every failure surfaces as a
	 * RuntimeException whose cause is the original exception.
	 */
	public void createS3Object(String bucketName, String key, Map<String, String> properties, InputStream stream, long size, boolean overwrite, Map<String,String> xOpts, ProgressListener monitor) {
		AWSOperationController opController = null;
		try {
			opController = uploadS3Object(bucketName, key, properties, stream, size, overwrite, xOpts, monitor);
			
			Upload context = opController.getContext();
			while (!context.isDone()) {
				logger.debug("Upload(STREAM) with context({}) has state({}). Waiting({}s)...", context.getDescription(), context.getState(), MONITOR_POLL_INTERVAL);
				Thread.sleep(MONITOR_POLL_INTERVAL * 1000);
			}
			Transfer.TransferState status = context.getState();
			
			TransferManager manager = opController.getManager();
			// shutdownNow(false) stops the per-upload TransferManager but keeps myS3 open, since
			// that client is shared by every other method.
			manager.shutdownNow(false);
			logger.info("Upload(STREAM) for object({}) in bucket({}) ended with status({})", key, bucketName, status);
			if (status.equals(Transfer.TransferState.Failed)) {
				throw new Exception("Data transfer failed");
			}
		} catch (InterruptedException e) {
			logger.warn("Upload(STREAM) for object({}) in bucket({}) is being cancelled due to user interruption", key, bucketName);
			Upload context = opController.getContext();
			// On interruption the transfer is aborted and the manager shut down before the
			// interrupt flag is set again with interrupt(), so callers higher up can still see
			// that the thread was interrupted.
			context.abort();
			opController.getManager().shutdownNow(false);
			Thread.currentThread().interrupt();
			throw new RuntimeException("Create object from stream failed", e);
		} catch (Exception e) {
			logger.error("Upload(STREAM) for object({}) in bucket({}) failed with exception({})", key, bucketName, e.toString());
			throw new RuntimeException("Create object from stream failed", e);
		}
	}
	
	/**
	 * Forwards null for both the options and the progress listener.
	 */
	public void createS3Object(String bucketName, String key, Map<String, String> properties, InputStream stream, long size, boolean overwrite, Map<String,String> xOpts) {
		createS3Object(bucketName, key, properties, stream, size, overwrite, null, null);
	}
	
	public void createS3Object(String bucketName, String key, InputStream stream, long size, boolean overwrite) {
		createS3Object(bucketName, key, null, stream, size, overwrite, null, null);
	}
	
	/**
	 * Blocking form of the file upload, with the same polling, shutdown, Failed-state check and
	 * interrupt handling as the stream form above.
	 */
	public void createS3Object(String bucketName, String key, Map<String, String> properties, File file, boolean overwrite, Map<String,String> xOpts, ProgressListener monitor) {
		AWSOperationController opController = null;
		try {
			opController = uploadS3Object(bucketName, key, properties, file, overwrite, xOpts, monitor);
			
			Upload context = opController.getContext();
			while (!context.isDone()) {
				logger.debug("Upload(FILE) with context({}) has state({}). Waiting({}s)...", context.getDescription(), context.getState(), MONITOR_POLL_INTERVAL);
				Thread.sleep(MONITOR_POLL_INTERVAL * 1000);
			}
			Transfer.TransferState status = context.getState();
			
			TransferManager manager = opController.getManager();
			manager.shutdownNow(false);
			logger.info("Upload(FILE) for object({}) in bucket({}) ended with status({})", key, bucketName, status);
			if (status.equals(Transfer.TransferState.Failed)) {
				throw new Exception("Data transfer failed");
			}
		} catch (InterruptedException e) {
			logger.warn("Upload(FILE) for object({}) in bucket({}) is being cancelled due to user interruption", key, bucketName);
			Upload context = opController.getContext();
			context.abort();
			opController.getManager().shutdownNow(false);
			Thread.currentThread().interrupt();
			throw new RuntimeException("Create object from file failed", e);
		} catch (Exception e) {
			logger.error("Upload(FILE) for object({}) in bucket({}) failed with exception({})", key, bucketName, e.toString());
			throw new RuntimeException("Create object from file failed", e);
		}
	}
	
	public void createS3Object(String bucketName, String key, Map<String, String> properties, File file, boolean overwrite, Map<String,String> xOpts) {
		createS3Object(bucketName, key, properties, file, overwrite, null, null);
	}
	
	public void createS3Object(String bucketName, String key, File file, boolean overwrite) {
		createS3Object(bucketName, key, null, file, overwrite, null, null);
	}
	
	/**
	 * Streams the object into the caller's stream in BUFFER_SIZE chunks until read returns -1,
	 * counting bytes only for the log. Only the S3 input stream is closed, by the try block; the
	 * caller's stream is neither flushed nor closed. A missing object or any I/O error becomes a
	 * RuntimeException.
	 */
	public void retrieveS3Object(String bucketName, String key, OutputStream stream, Map<String,String> xOpts) {
		logger.debug("Retrieving object({}) from bucket({}), to output stream", key, bucketName);		
		try (InputStream iS = new BufferedInputStream(getS3ObjectInputStream(bucketName, key))) {
			byte[] buffer = new byte[BUFFER_SIZE];
			int rLen;
			long count = 0;
			while (true) {
				rLen = iS.read(buffer);
				if (rLen == -1) break;
				stream.write(buffer, 0, rLen);
				count += rLen;
			}
			logger.debug("Output stream written with size({})", count);
			logger.info("Retrieved object({}) from bucket({}), to output stream", key, bucketName);
		} catch (Exception e) {
			logger.error("Retrieved object({}) from bucket({}) failed with exception({})", key, bucketName, e.toString());
			throw new RuntimeException("Retrieve object to stream failed", e);
		}
	}
	
	/**
	 * The overwrite check runs before any network call, so an existing file with overwrite false
	 * fails at once. FileOutputStream truncates an existing file. The inner try closes, and so
	 * flushes, the file before the S3 stream is closed.
	 */
	public void retrieveS3Object(String bucketName, String key, File file, boolean overwrite, Map<String,String> xOpts) {
		String fileName = file.getPath();
		logger.debug("Retrieving object({}) from bucket({}), into file({})", key, bucketName, fileName);		
		if (file.exists() && !overwrite) {
			throw new RuntimeException("Target File exists and overwrite not enabled");
		}
		try (InputStream iS = new BufferedInputStream(getS3ObjectInputStream(bucketName, key))) {
			try (OutputStream oS = new BufferedOutputStream(new FileOutputStream(file))) {
				byte[] buffer = new byte[BUFFER_SIZE];
				int rLen;
				long count = 0;
				while (true) {
					rLen = iS.read(buffer);
					if (rLen == -1) break;
					oS.write(buffer, 0, rLen);
					count += rLen;
				}
				logger.debug("File({}) written with size({})", fileName, count);
				logger.info("Retrieved object({}) from bucket({}), into file({})", key, bucketName, fileName);
			}
		} catch (FileNotFoundException e) {
			logger.error("Failed to open File({}) for writing", fileName);
			throw new RuntimeException("Retrieve object to file failed", e);
		} catch (Exception e) {
			logger.error("Retrieved object({}) from bucket({}) failed with exception({})", key, bucketName, e.toString());
			throw new RuntimeException("Retrieve object to file failed", e);
		}
	}
	
	/**
	 * No existence check is made first; any SDK exception passes to the caller unchanged.
	 */
	public void deleteS3Object(String bucketName, String key) {
		logger.debug("Deleting object({}) from bucket({})", key, bucketName);
		myS3.deleteObject(bucketName, key);
		logger.info("Deleted object({}) from bucket({})", key, bucketName);		
	}
	
	/**
	 * The existence check turns a missing key or bucket into a checked Exception that names both.
	 * It costs an extra HEAD request before the GET. The returned S3Object holds an open content
	 * stream that the caller must close.
	 */
	public S3Object getS3Object(String bucketName, String key) throws Exception {
		boolean exists = doesS3ObjectExist(bucketName, key);
		if (!exists) {
			String msg = String.format("Object(%s) or bucket(%s) does not exist", key, bucketName);
			throw new Exception(msg);
		}
		logger.debug("Retrieving object({}) from bucket({})", key, bucketName);
		GetObjectRequest req = new GetObjectRequest(bucketName, key);	
		S3Object obj = myS3.getObject(req);
		
		ObjectMetadata m = obj.getObjectMetadata();
		logger.info("Object info: size({}), Content-type({})", m.getContentLength(), m.getContentType());
		logger.info("Retrieved object({}) from bucket({})", key, bucketName);
		return obj;
	}
	
	/**
	 * The caller owns the returned stream and must close it to release the underlying HTTP
	 * connection.
	 */
	public InputStream getS3ObjectInputStream(String bucketName, String key) throws Exception {
		S3Object o = getS3Object(bucketName, key);
		InputStream iS = new BufferedInputStream(o.getObjectContent());
		return iS;
	}
	
	/**
	 * Lists with the key as prefix and takes the first summary. S3 lists keys in ascending order,
	 * and a string sorts before every longer string that starts with it. For example, with objects
	 * "logs/a" and "logs/a.1", the first entry for key "logs/a" is "logs/a" itself.
	 */
	public S3ObjectSummary getS3ObjectSummary(String bucketName, String key) throws Exception {
		boolean exists = doesS3ObjectExist(bucketName, key);
		if (!exists) {
			String msg = String.format("Object(%s) or bucket(%s) does not exist", key, bucketName);
			throw new Exception(msg);
		}

		List<S3ObjectSummary> xList = getS3ObjectSummaryList(bucketName, key);
		S3ObjectSummary x = xList.get(0);
		return x;
	}
	
	/**
	 * Lists every object in the bucket, following all pages, just to count them.
	 */
	public long getObjectCount(String bucketName) {
		List<S3ObjectSummary> xList = getS3ObjectSummaryList(bucketName, null);
		long count = (xList == null) ? 0 : xList.size();
		return count;
	}

	/**
	 * Follows truncated listings with listNextBatchOfObjects until isTruncated is false, so the
	 * result holds every matching key. It costs one request per page and keeps every summary in
	 * memory. A null prefix lists the whole bucket.
	 */
	public List<S3ObjectSummary> getS3ObjectSummaryList(String bucketName, String prefix) {
		logger.debug("Compiling list of objects in bucket({}) with prefix({})", bucketName, prefix);
		ListObjectsRequest req = new ListObjectsRequest().withBucketName(bucketName);
		if (prefix != null) {
			req.setPrefix(prefix);
		}
		ObjectListing oList = myS3.listObjects(req);
		List<S3ObjectSummary> xList = new ArrayList<S3ObjectSummary>();
		xList.addAll(oList.getObjectSummaries());
		logger.debug("Retrieved initial set of objects in bucket({}))", bucketName);
		while (oList.isTruncated()) {
			logger.debug("Retrieving next set of objects in bucket({})", bucketName);
			oList = myS3.listNextBatchOfObjects(oList);
			xList.addAll(oList.getObjectSummaries());
		}
		long n = xList.size();
		logger.debug("List of objects: {}", n);
		for (S3ObjectSummary x: xList) {
			logger.debug("..Key({}), size({})", x.getKey(), x.getSize());
		}
		logger.info("Compiled list of objects in bucket({}) with prefix({}). Count({})", bucketName, prefix, n);
		
		return xList;
	}
	
	public List<S3ObjectSummary> getS3ObjectSummaryList(String bucketName) {
		return getS3ObjectSummaryList(bucketName, null);
	}

	/**
	 * The first step of a multipart upload. The overwrite rule is checked, the upload is
	 * initiated, and the initiate result is stored in the returned MPContext, which supplies the
	 * upload id to uploadS3ObjectPart and endS3ObjectUpload.
	 */
	public MPContext  beginS3ObjectUpload(String bucketName, String key, File file, boolean overwrite) {
		boolean exists = doesS3ObjectExist(bucketName, key);
		if (exists && !overwrite) {
			throw new RuntimeException("beginUpload(): Target object exists and overwrite not enabled");
		}
		String opType = exists ? "UPDATE" : "CREATE";
		MPContext context = new MPContext(bucketName, key, file);
		logger.debug("Initiating upload operation({}) for object({}) in bucket({}) from file({})", 
			opType, context.getObjectKey(), context.getBucketName(), context.getLocalFile().getPath());
		InitiateMultipartUploadRequest initReq = new InitiateMultipartUploadRequest(bucketName, key);
		InitiateMultipartUploadResult initRsp = myS3.initiateMultipartUpload(initReq);
		context.setOpControl(initRsp);
		return context;
	}
	
	/**
	 * Lengths outside 5 MiB to 1 GiB are only logged, except that a final part ending at the end
	 * of the file may be shorter. No request is sent and no ETag is recorded
	 * for that part number. Parts may be sent in any order. For example, a 3 GiB file in 1 GiB
	 * parts uses ids 1 to 3 at offsets 0, 1073741824 and 2147483648.
	 */
	public void uploadS3ObjectPart(MPContext context, long offset, long length, int partId) {
		// Worked case: a 12 MiB file sent as 5, 5 and 2 MiB parts. The 2 MiB part at offset 10 MiB
		// ends at 12 MiB, equal to the file length, so it is sent; the same 2 MiB part at offset 0
		// is skipped. A 2 GiB part is skipped at any offset.
		if ((length < MIN_MP_PART_SIZE && offset + length != context.getLocalFile().length()) || (length > MAX_MP_PART_SIZE)) {
			logger.error("PartID({}) has invalid size({}). Skipped", partId, length);
		} else {
			UploadPartRequest req = new UploadPartRequest()
				.withBucketName(context.getBucketName())
				.withKey(context.getObjectKey())
				.withUploadId(context.getUploadId())
				.withFile(context.getLocalFile())
				.withFileOffset(offset)
				.withPartSize(length)
				.withPartNumber(partId);
			UploadPartResult rsp = myS3.uploadPart(req);
			// endS3ObjectUpload sends exactly the ETags collected here, so a skipped part is
			// missing from the finished object.
			context.addTag(rsp.getPartETag());
		}
	}
	
	/**
	 * A failed completion is turned into an abort, and the caller then gets a RuntimeException.
	 */
	public void endS3ObjectUpload(MPContext context, boolean cancel) {
		// With cancel true the upload is aborted, and S3 discards every part already uploaded
		// under this upload id.
		if (cancel) {
			AbortMultipartUploadRequest req = new AbortMultipartUploadRequest(null, null, null)
					.withBucketName(context.getBucketName())
					.withKey(context.getObjectKey())
					.withUploadId(context.getUploadId());
			myS3.abortMultipartUpload(req);
			logger.debug("Upload aborted for object({}) in bucket({}) from file({})", 
				context.getObjectKey(), context.getBucketName(), context.getLocalFile().getPath());
		} else {
			try {
				CompleteMultipartUploadRequest req = new CompleteMultipartUploadRequest()
					.withBucketName(context.getBucketName())
					.withKey(context.getObjectKey())
					.withUploadId(context.getUploadId())
					.withPartETags(context.getPartTags());
				// Completion assembles the object from the collected part ETags.
				myS3.completeMultipartUpload(req);
				logger.debug("Upload completed for object({}) in bucket({}) from file({})", 
						context.getObjectKey(), context.getBucketName(), context.getLocalFile().getPath());
			} catch (Exception e) {
				AbortMultipartUploadRequest req = new AbortMultipartUploadRequest(null, null, null)
						.withBucketName(context.getBucketName())
						.withKey(context.getObjectKey())
						.withUploadId(context.getUploadId());
				// Aborting frees the stored parts. If the abort itself fails, its exception
				// propagates instead of the RuntimeException below.
				myS3.abortMultipartUpload(req);
				logger.debug("Upload failed for object({}) in bucket({}) from file({})", 
						context.getObjectKey(), context.getBucketName(), context.getLocalFile().getPath());
				throw new RuntimeException("Complete multipart upload failed", e);
			}

		}
	}
	
	/**
	 * The region comes from getRegion, so myRegion must already hold a region id; otherwise
	 * us-east-1 is used. myZones is reset to an empty list before the zone lookup. If
	 * describeAvailabilityZones fails, the error is logged and rethrown, leaving myEC2 assigned
	 * and myZones empty.
	 */
	public void initEC2(AWSCredentials credentials) {
		myZones = new ArrayList<AvailabilityZone>();
		myEC2 = new AmazonEC2Client(credentials);
		Region awsRegion = getRegion();
		myEC2.setRegion(awsRegion);
		DescribeAvailabilityZonesResult rsp = null;
		try{
			 rsp = myEC2.describeAvailabilityZones();
			 myZones.addAll(rsp.getAvailabilityZones());
		}catch(Exception e) {
			logger.info("error occur while getting availablity zones "+e);
			throw e;
		}
		logger.info("AWS EC2 service initialization was successful for Region({})", awsRegion.getName());
		logger.info("Availability Zones for region:");
		for (AvailabilityZone x: myZones) {
			logger.info("..{}", x.getZoneName());
		}
	}
	
	/**
	 * Reads the state from a fresh describe call. If getEc2Volume returns null, the
	 * NullPointerException propagates.
	 */
	public String getEc2VolumeState(String id) {
		Volume x = getEc2Volume(id);
		return x.getState();
	}
	
	public void initiateEc2VolumeCreation(long size, Map<String,String> properties) {
		throw new RuntimeException("initiateVolumeCreation() not implemented");
	}
	
	/**
	 * size is passed as the EC2 volume size in GiB after a cast to int, and the zone is the first
	 * one from initEC2. While the state equals "creating" (ignoring case) the method sleeps
	 * MONITOR_POLL_INTERVAL seconds and re-reads it. On interruption it only logs a warning and
	 * returns the volume in whatever state it has reached.
	 */
	public Volume createEc2Volume(long size, Map<String,String> properties) {
		String zone = getAvailabilityZone(properties);
		logger.debug("Creating volume of size({}GB) in AvailabilityZone({})", size ,zone);
		CreateVolumeRequest req = new CreateVolumeRequest().withSize((int) size).withAvailabilityZone(zone);
		CreateVolumeResult rsp = myEC2.createVolume(req);
		Volume x = rsp.getVolume();
		String id = x.getVolumeId();
		try {
			String state = x.getState();
			while (state.equalsIgnoreCase(VolumeState.Creating.toString())) {
				logger.debug("Waiting({}s) for volume creation to complete", MONITOR_POLL_INTERVAL);
				Thread.sleep(MONITOR_POLL_INTERVAL * 1000);
				state = getEc2VolumeState(id);
				logger.debug("Volume state: {}", state);
			}
			logger.info("Created volume({})", id);
		} catch (InterruptedException e) {
			logger.warn("Creation of volume({}) was interrupted before completion. Check state before access", id);
		}
		// The volume is fetched again so the returned object reflects the final state, not the one
		// from the create response.
		x = getEc2Volume(id);
		return x;
	}
	
	/**
	 * Deletes by id; SDK exceptions pass to the caller unchanged.
	 */
	public void deleteEc2Volume(String volumeId) {
		logger.debug("Deleting volume({})", volumeId);
		DeleteVolumeRequest req = new DeleteVolumeRequest().withVolumeId(volumeId);
		myEC2.deleteVolume(req);
		logger.info("Deleted volume({})", volumeId);
	}

	public long getEc2VolumeCount() {
		List<Volume> xList = getEc2VolumeList();
		long count = (xList == null) ? 0 : xList.size();
		return count;
	}

	/**
	 * Makes one describeVolumes call with no filter and no follow-up page requests, and returns
	 * the volumes in that single response.
	 */
	public List<Volume> getEc2VolumeList() {
		logger.debug("Compiling list of volumes");
		DescribeVolumesResult rsp = myEC2.describeVolumes();
		List<Volume> xList = rsp.getVolumes();
		int n = (xList == null) ? 0 : xList.size();
		logger.debug("List of volumes: {}", n);
		for (Volume x: xList) {
			logger.debug("..ID({}), Size({}GB), State({}), SnapshotId({}), CreateTime({})", 
					x.getVolumeId(), x.getSize(), x.getState(), x.getSnapshotId(), x.getCreateTime());
		}
		logger.info("Compiled list of volumes. Count({})", n);
		return xList;
	}
	
	/**
	 * Any service error, such as an unknown id, is logged and yields null instead of an exception.
	 */
	public Volume getEc2Volume(String volumeId) {
		Volume x = null;
		logger.debug("Finding volume({})", volumeId);
		try {
			DescribeVolumesRequest req = new DescribeVolumesRequest().withVolumeIds(volumeId);
			DescribeVolumesResult rsp = myEC2.describeVolumes(req);
			List<Volume> xList = rsp.getVolumes();
			if (xList != null) {
				x = xList.get(0);
			}
			logger.info("Found volume({})", volumeId);
		} catch (AmazonServiceException e) {
			logger.info("Could not find volume({})", volumeId);
		}
		return x;
	}

	private String getEc2SnapshotState(String id) {
		Snapshot x = getEc2Snapshot(id);
		return x.getState();
	}
	
	public void initiateEc2SnapshotCreation(String volumeId, Map<String,String> properties) {
		throw new RuntimeException("initiateSnapshotCreation() not implemented");
	}
	
	/**
	 * Polls every MONITOR_POLL_INTERVAL seconds while the state equals "pending" (ignoring case).
	 * It then fetches the snapshot again for the final state. On interruption it returns the
	 * snapshot in whatever state it has reached after only a warning.
	 */
	public Snapshot createEc2Snapshot(String volumeId, Map<String,String> properties) {
		logger.debug("Creating snapshot of volume({})", volumeId);
		CreateSnapshotRequest req = new CreateSnapshotRequest().withVolumeId(volumeId);
		CreateSnapshotResult rsp = myEC2.createSnapshot(req);
		Snapshot x = rsp.getSnapshot();
		String id = x.getSnapshotId();
		try {
			String state = x.getState();
			while (state.equalsIgnoreCase(SnapshotState.Pending.toString())) {
				logger.debug("Waiting({}s) for snapshot creation to complete", MONITOR_POLL_INTERVAL);
				Thread.sleep(MONITOR_POLL_INTERVAL * 1000);
				state = getEc2SnapshotState(id);
				logger.debug("Snapshot state: {}", state);
			}
			logger.info("Created snapshot({})", id);
		} catch (InterruptedException e) {
			logger.warn("Creation of snapshot({}) was interrupted before completion. Check state before access", id);
		}
		x = getEc2Snapshot(id);
		return x;
	}
	
	public void deleteEc2Snapshot(String snapshotId) {
		logger.debug("Deleting snapshot({})", snapshotId);
		DeleteSnapshotRequest req = new DeleteSnapshotRequest().withSnapshotId(snapshotId);
		myEC2.deleteSnapshot(req);
		logger.info("Deleted snapshot({})", snapshotId);		
	}
	
	/**
	 * Works on a best-effort basis: each snapshot's delete failure is logged and the loop moves on
	 * to the next one, so the method returns normally even if some snapshots remain.
	 */
	public void deleteEc2SnapshotsForVolume(String volumeId) {
		logger.debug("Deleting snapshots for volume({})", volumeId);
		List<Snapshot> xList = getEc2SnapshotsForVolume(volumeId);
		for (Snapshot x: xList) {
			String snapshotId = x.getSnapshotId();
			try {
				deleteEc2Snapshot(snapshotId);
			} catch (Exception e) {
				logger.error("Failed to delete snapshot({}) for volume({})", snapshotId, volumeId);
			}
		}
	}
	
	private void doSnapshotList() {

	}
	/**
	 * A null volumeId counts every snapshot the unfiltered describe call returns; otherwise only
	 * those of that volume are counted.
	 */
	public long getEc2SnapshotCount(String volumeId) {
		List<Snapshot> xList = null;
		if (volumeId == null) {
			xList = getEc2SnapshotList();
		} else {
			xList = getEc2SnapshotsForVolume(volumeId);
		}
		long count = (xList == null) ? 0 : xList.size();
		return count;
	}
	
	/**
	 * Makes one describeSnapshots call with no filter and returns the snapshots in that response.
	 */
	public List<Snapshot> getEc2SnapshotList() {
		logger.debug("Compiling list of snapshots");
		DescribeSnapshotsResult rsp = myEC2.describeSnapshots();
		List<Snapshot> xList = rsp.getSnapshots();
		int n = (xList == null) ? 0 : xList.size();
		logger.debug("List of snapshots: {}", n);
		for (Snapshot x: xList) {
			logger.debug("..ID({}, VolumeId({}), State({}), CreateTime({}))", 
					x.getSnapshotId(), x.getVolumeId(), x.getState(), x.getStartTime());
		}		
		logger.info("Compiled list of snapshots. Count({})", n);
		return xList;
	}
	
	public List<Snapshot> getEc2SnapshotsForVolume(String volumeId) {
		logger.debug("Compiling list of snapshots for volume({})", volumeId);
		// The "volume-id" filter makes EC2 return only snapshots taken from this volume.
		Filter flt = new Filter("volume-id").withValues(new String[] {volumeId});
		DescribeSnapshotsRequest req = new DescribeSnapshotsRequest().withFilters(new Filter[] {flt});
		DescribeSnapshotsResult rsp = myEC2.describeSnapshots(req);
		List<Snapshot> xList = rsp.getSnapshots();
		int n = (xList == null) ? 0 : xList.size();
		logger.debug("List of snapshots: {}", n);
		for (Snapshot x: xList) {
			logger.debug("..ID({}, VolumeId({}), State({}), CreateTime({}))", 
					x.getSnapshotId(), x.getVolumeId(), x.getState(), x.getStartTime());
		}		
		logger.info("Compiled list of snapshots. Count({})", n);
		return xList;
	}
	
	/**
	 * Any service error, such as an unknown id, is logged and yields null; getSnapshot relies on
	 * this null to report a missing snapshot.
	 */
	public Snapshot getEc2Snapshot(String snapshotId) {
		Snapshot x = null;
		logger.debug("Finding snapshot({})", snapshotId);
		try {
			DescribeSnapshotsRequest req = new DescribeSnapshotsRequest().withSnapshotIds(snapshotId);
			DescribeSnapshotsResult rsp = myEC2.describeSnapshots(req);
			List<Snapshot> xList = rsp.getSnapshots();
			if (xList != null) {
				x = xList.get(0);
			}
			logger.info("Found snapshot({})", snapshotId);
		} catch (AmazonServiceException e) {
			logger.info("Could not find snapshot({})", snapshotId);
		}
		return x;
	}

	/**
	 * properties are not used; the container name becomes the bucket name through createBucket.
	 */
	@Override
	public void createContainer(String containerName, Map<String, String> properties) throws Exception {
		createBucket(containerName);
		logger.info("Bucket with bucket name :::"+containerName+" created ");
	}

	@Override
	public void deleteContainer(String containerId) throws Exception {
			deleteBucket(containerId);
	}

	@Override
	public List<CloudContainer> getContainerList(boolean isConnectionCheckCall) throws Exception {
		List<Bucket> xList = getBucketList();
		List<CloudContainer> zList = new ArrayList<CloudContainer>();
		CloudContainer z;
		if(!isConnectionCheckCall && xList != null ) {
			for (Bucket x: xList) {
				String bucketRegion = null;
				try {
					try{
						// A failed location lookup leaves bucketRegion null. When myRegion is set,
						// a null location excludes the bucket.
						bucketRegion = myS3.getBucketLocation(x.getName());
					}catch(Exception e) {
						logger.info("Unable to get bucket location reason"+e);
					}
					if(myRegion != null && !myRegion.isEmpty()) {
						// S3 reports the US standard region as "US"
						if(bucketRegion != null && bucketRegion.equalsIgnoreCase("US")) {
							bucketRegion = "us-east-1";
						}
						// Worked case: with myRegion "us-east-1", a bucket reported as "US" is
						// normalised and kept, while one in "eu-west-1" is dropped. The comparison
						// ignores case.
						if(bucketRegion != null && bucketRegion.equalsIgnoreCase(myRegion)) {
							z = DataTransformer.makeContainer(x);
							try{
								// A protection lookup failure is logged and the container is still
								// listed, without protection settings.
								z.setProtectionConfiguration(getContainerProtection(z.getContainerId()));
							}catch(Exception e) {
								logger.info("unable to get container protection information " + e);
							}
							// The two flags come from the same lifecycle rules: false selects the
							// any-rule test and true selects the archive-transition test.
							z.setHasLifecycleConfiguration(hasLifeCycleProtecionPoliciesForCloudContainer(z.getContainerId(),false));
							z.setHasArchiveLifecycleConfiguration(hasLifeCycleProtecionPoliciesForCloudContainer(z.getContainerId(),true));
							zList.add(z);
						}

					}else {
						z = DataTransformer.makeContainer(x);
						try{
							z.setProtectionConfiguration(getContainerProtection(z.getContainerId()));
						}catch(Exception e) {
							logger.info("unable to get container protection information " + e);
						}
						z.setHasLifecycleConfiguration(hasLifeCycleProtecionPoliciesForCloudContainer(z.getContainerId(),false));
						z.setHasArchiveLifecycleConfiguration(hasLifeCycleProtecionPoliciesForCloudContainer(z.getContainerId(),true));
						zList.add(z);
					}
				}catch(Exception e) {
					// Any other failure for one bucket is logged as a job warning, and that bucket
					// is left out without stopping the loop.
					logger.info("Unable to get location information for "+x.getName()+ " reason "+e);
					LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.UNABLE_GET_LOCATION_INFORMATION.toString(), new Object[] {x.getName() });
				}

			}
		}
		return zList;
	}

	/**
	 * Builds the container from getBucket, whose result is null when no bucket has this name.
	 * Protection lookup failures are only logged.
	 */
	public CloudContainer getContainer(String containerId) throws Exception {
		Bucket x = getBucket(containerId);
		CloudContainer z = DataTransformer.makeContainer(x);
		ContainerProtectionConfiguration containerProtectionConfig = null;
		try{
			containerProtectionConfig = getContainerProtection(containerId);
		}catch(Exception e) {
			logger.info("Unable to get container protection information " + e);
		}
		// Fall back to the lifecycle rules when no protection configuration is available
		if(containerProtectionConfig == null) {
			containerProtectionConfig = getContainerLifeCycleProtectionConfiguration(containerId);
			// hasRules uses the archive-transition test and only feeds the two log lines; the
			// container's own lifecycle flags are not set on this path.
			boolean hasRules = hasLifeCycleProtecionPoliciesForCloudContainer(containerId,true);
			logger.info("offload Container "+containerId+" has life cycle rules ?"+hasRules);
			hasLifeCycleProtecionPoliciesForCloudContainer(z.getContainerId(),true);
			logger.info("Archive Container "+containerId+" has life cycle rules ?"+hasRules);
		}
	
		z.setProtectionConfiguration(containerProtectionConfig);	
		return z;
	}
	
	/**
	 * Returns null for a null id, a failed read or no lifecycle configuration. Retention is
	 * derived from the first rule alone: its expiration in days becomes the default, minimum and
	 * maximum retention, and its expiration date is copied as is. For example, a first rule
	 * expiring after 30 days gives 30, 30 and 30. Every rule is still passed along in the
	 * lifecycle rule list.
	 */
	public ContainerProtectionConfiguration getContainerLifeCycleProtectionConfiguration(String containerId) {
		if(containerId == null) {
			return null;
		}
		BucketLifecycleConfiguration resultConfig = null;
		try{
			resultConfig = myS3.getBucketLifecycleConfiguration(containerId);
		}catch(Exception e) {
			logger.info("unable to get bucket life cycle configuration "+e);
			return null;
		}
		if(resultConfig == null) {
			return null;
		}
		List<BucketLifecycleConfiguration.Rule> rules = resultConfig.getRules();
		List<Object> lifeCycleRule = new ArrayList<Object>();
		if(rules != null && rules.size()>0) {
			lifeCycleRule.addAll(rules);
		}
		resultConfig.setRules(rules);		
		BucketLifecycleConfiguration.Rule rule = rules.get(0);
		Date date = rule.getExpirationDate();
		Long numberOfDays = (long)(rule.getExpirationInDays());
		ContainerProtectionConfiguration containerProtectionConfig = new ContainerProtectionConfiguration();
		containerProtectionConfig.setDefaultRetention(numberOfDays);
		containerProtectionConfig.setMaximumRetention(numberOfDays);
		containerProtectionConfig.setMinimumRetention(numberOfDays);
		containerProtectionConfig.setExpirationByDate(date);
		containerProtectionConfig.setLifeCycleRules(lifeCycleRule);
		return containerProtectionConfig;
	}

	/**
	 * Non-blocking Storage entry point; the returned controller is the AWSOperationController from
	 * uploadS3Object, with no progress listener attached.
	 */
	public OperationController uploadDataObject(String containerId, String objectId, Map<String, String> properties,
			InputStream stream, long size, boolean overwrite, Map<String, String> xOpts) throws Exception {
		return uploadS3Object(containerId,objectId,  properties,
				 stream,  size,  overwrite,  xOpts,  null);
	}

	public OperationController uploadDataObject(String containerId, String objectId, Map<String, String> properties,
			File file, boolean overwrite, Map<String, String> xOpts) throws Exception {
		return uploadS3Object(containerId,objectId,  properties,
				 file,  overwrite,  xOpts,  null);
	}

	/**
	 * The OperationMonitor is wrapped in an AWSOperationMonitor, which goes to createS3Object as
	 * its ProgressListener. The call blocks until the transfer ends.
	 */
	public void createDataObject(String containerId, String objectId, Map<String, String> properties, InputStream stream,
			long size, boolean overwrite, Map<String, String> xOpts, OperationMonitor monitor) throws Exception {
		AWSOperationMonitor m = null;
		if(monitor != null) {
			m = new AWSOperationMonitor(monitor);
		}
		createS3Object( containerId,  objectId,  properties,  stream,
				 size,  overwrite,  xOpts,  m);
	}
	
	@Override
	public void createDataObject(String containerId, String objectId, Map<String, String> properties, InputStream stream,
			long size, boolean overwrite, Map<String, String> xOpts) throws Exception {
		createS3Object( containerId,  objectId,  properties,  stream,
				 size,  overwrite,  xOpts,  null);
	}

	/**
	 * File form of the monitored create; it blocks the same way until the transfer ends.
	 */
	public void createDataObject(String containerId, String objectId, Map<String, String> properties, File file,
			boolean overwrite, Map<String, String> xOpts, OperationMonitor monitor) throws Exception {
		AWSOperationMonitor m = null;
		if(monitor != null) {
			m = new AWSOperationMonitor(monitor);
		}
		createS3Object( containerId,  objectId,  properties,  file,
				 overwrite,  xOpts,  m);
	}
	
	@Override
	public void createDataObject(String containerId, String objectId, Map<String, String> properties, File file,
			boolean overwrite, Map<String, String> xOpts) throws Exception {
		createS3Object( containerId,  objectId,  properties,  file,
				 overwrite,  xOpts, null);
	}

	@Override
	public void retrieveDataObject(String containerId, String objectId, OutputStream stream, Map<String, String> xOpts)
			throws Exception {
		retrieveS3Object( containerId,  objectId,  stream, xOpts);		
	}

	@Override
	public void retrieveDataObject(String containerId, String objectId, File file, boolean overwrite,
			Map<String, String> xOpts) throws Exception {
		retrieveS3Object( containerId,  objectId,  file,  overwrite, xOpts);	
	}

	public boolean dataObjectExists(String containerId, String objectId) throws Exception {
		return doesS3ObjectExist(containerId, objectId); 
	}

	/**
	 * The summary comes from a prefix listing, as getS3ObjectSummary explains, and a missing
	 * object raises Exception.
	 */
	public CloudDataObject getDataObject(String containerId, String objectId) throws Exception {
		S3ObjectSummary x = getS3ObjectSummary( containerId,  objectId);
		CloudDataObject z = DataTransformer.makeDataObject(x);
		return z;
	}

	@Override
	public void deleteDataObject(String containerId, String objectId) throws Exception {
		deleteS3Object(containerId,  objectId);
		
	}

	@Override
	public List<CloudDataObject> getDataObjectList(String containerId, String filter) throws Exception {
		List<S3ObjectSummary> xList = getS3ObjectSummaryList(containerId, filter);
		List<CloudDataObject> zList = new ArrayList<CloudDataObject>();
		if (xList != null) {
			for (S3ObjectSummary x: xList) {
				CloudDataObject z = DataTransformer.makeDataObject(x);
				zList.add(z);
			}
		}
		return zList;
	}

	/**
	 * Blocks until EC2 leaves the creating state or the thread is interrupted.
	 */
	public CloudVolume createVolume(long size, Map<String, String> properties) throws Exception {
		Volume x = createEc2Volume(size, properties);
		CloudVolume z = DataTransformer.makeVolume(x);
		return z;
	}

	public void deleteVolume(String volumeId) throws Exception {
		deleteEc2Volume(volumeId);
	}

	public List<CloudVolume> getVolumeList() throws Exception {
		List<Volume> xList = getEc2VolumeList();
		List<CloudVolume> zList = new ArrayList<CloudVolume>();
		if (xList != null) {
			for (Volume x: xList) {
				CloudVolume z = DataTransformer.makeVolume(x);
				zList.add(z);
			}
		}
		return zList;
	}

	/**
	 * getEc2Volume returns null for an unknown id, and that null goes straight to
	 * DataTransformer.makeVolume.
	 */
	public CloudVolume getVolume(String volumeId) throws Exception {
		Volume x = getEc2Volume(volumeId);
		CloudVolume z = DataTransformer.makeVolume(x);
		return z;
	}

	public CloudSnapshot createSnapshot(String volumeId, Map<String, String> properties) throws Exception {
		Snapshot x = createEc2Snapshot(volumeId, properties);
		CloudSnapshot z = DataTransformer.makeSnapshot(x);
		return z;
	}

	public void deleteSnapshot(String snapshotId) throws Exception {
		deleteEc2Snapshot(snapshotId);
		
	}

	/**
	 * Best effort: deletion failures for single snapshots are logged, not thrown.
	 */
	public void deleteSnapshotsForVolume(String volumeId) {
		deleteEc2SnapshotsForVolume(volumeId);
		
	}

	public List<CloudSnapshot> getSnapshotList() throws Exception {
		List<Snapshot> xList = getEc2SnapshotList();
		List<CloudSnapshot> zList = new ArrayList<CloudSnapshot>();
		CloudSnapshot z;
		if (xList != null) {
			for (Snapshot x: xList) {
				z = DataTransformer.makeSnapshot(x);
				zList.add(z);
			}
		}
		return zList;
	}

	public List<CloudSnapshot> getSnapshotsForVolume(String volumeId) {
		List<Snapshot> xList = getEc2SnapshotsForVolume(volumeId);
		List<CloudSnapshot> zList = new ArrayList<CloudSnapshot>();
		CloudSnapshot z;
		if (xList != null) {
			for (Snapshot x: xList) {
				z = DataTransformer.makeSnapshot(x);
				zList.add(z);
			}
		}
		return zList;
	}

	/**
	 * Returns null when getEc2Snapshot found no snapshot, because the null check skips conversion.
	 */
	public CloudSnapshot getSnapshot(String snapshotId) throws Exception {
		Snapshot x = getEc2Snapshot(snapshotId);
		CloudSnapshot z = null;
		if (x != null) {
			z = DataTransformer.makeSnapshot(x);
		}
		return z;
	}

	// Issues a signed GET on the bucket with the given sub-resource and returns the raw response body
	protected String getBucketConfiguration(String bucketName, String configName) throws Exception{
		try{
			logger.info("Getting configuration for bucket " + bucketName + " config parameter: " + configName + " endPoint: " + myS3.getUrl(bucketName, null).toURI());
			// The URL is the bucket's URL as the client forms it, path-style or not depending on
			// the client options. configName is added as a query parameter with no value, so
			// "protection" yields a request on the bucket URL with "?protection" appended.
			Request<Void> request = new DefaultRequest("s3");
			request.setHttpMethod(HttpMethodName.GET);
			request.setEndpoint(myS3.getUrl(bucketName, null).toURI());
			// AWS4Signer replaces the value "required" with the computed SHA-256 hash of the
			// payload, which S3 expects on signed requests.
			request.addHeader("x-amz-content-sha256", "required");
			request.addParameter(configName, null);
			AWS4Signer signer = new AWS4Signer();
			// The signature covers myRegion and the service "s3"; a null or wrong myRegion
			// produces a signature S3 does not accept.
			signer.setRegionName(myRegion);
			signer.setServiceName(request.getServiceName());
			signer.sign(request, credential);

			// The S3 error handler turns error responses into AmazonS3Exception, caught below, and
			// the string handler returns the raw response body.
			@SuppressWarnings({ "unchecked", "deprecation" })
			HttpResponseHandler<AmazonServiceException> errorResponseHandler =
			(HttpResponseHandler<AmazonServiceException>)new S3ErrorResponseHandler(new ClientConfiguration());
			@SuppressWarnings({ "unchecked", "deprecation" })
			Response<AmazonWebServiceResponse<String>> rsp 
					= myHttpClient.requestExecutionBuilder().request(request).errorResponseHandler( errorResponseHandler ).execute((HttpResponseHandler)new S3StringResponseHandler());
			String result = rsp.getAwsResponse().getResult();
			return result;
		}catch(AmazonS3Exception e) {
			// A 403 or 400 response is treated as meaning no protection settings can be read: a
			// job warning is logged and null is returned. Other S3 status codes are logged as
			// errors and rethrown. Exceptions that are not AmazonS3Exception pass through
			// untouched.
			if(e.getStatusCode() == 403 || e.getStatusCode() == 400) {
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.UNABLE_DETERMINE_PROTECTION_CONFIGURATION_VAULT_CODE_WARNING_IGNORED_WORM_ENABLED.toString(), new Object[] {bucketName, e.getStatusCode(),e.getErrorCode()});
				return null;
			}else {
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.GENERIC_CODE.toString(), new Object[] {e.getStatusCode(), e.getErrorMessage()});
				throw e;
			}
		}
	}
	
	/**
	 * Fetches the bucket's "protection" sub-resource and converts its body. A null body yields
	 * null. Request failures are mapped to one of three checked exceptions by the text of their
	 * message, while conversion failures are only logged.
	 */
	public ContainerProtectionConfiguration getContainerProtection(String containerId) throws CloudContainerAccessDeniedException, CloudGetObjectTimeOutException, CloudObjectGetException {

		String result = null;
		String message = "";
		try {
			result =  getBucketConfiguration(containerId, "protection");
		} catch (Exception e) {
			if(e.getMessage() != null) {
				message = e.getMessage();			
			}
			if(message !=null ) {
				logger.info(message+""+e);
				// The matching is case-sensitive, so "access" and "denied" must both appear in
				// lower case. A null message leaves message empty and falls through to
				// CloudObjectGetException.
				if (message.contains("access") && message.contains("denied")) {
					throw new CloudContainerAccessDeniedException("Unable to determine protection configuration for "+containerId+" Error:  " + e.getMessage(), e);

				} else if (message.contains("time out") || message.contains("timeout")) {
					throw new CloudGetObjectTimeOutException("Unable to get protection configuration for "+containerId+". "+e.getMessage(), e);
				} else {
				throw new CloudObjectGetException("Unable to get container protection configuration " + containerId +". "+e.getMessage() , e);
				}
			}else {
				logger.info("null"+e);
			}
		}
		if (result == null) {
			return null;
		}
		ContainerProtectionConfiguration config = null;
		try {
			logger.info("Converting result to protection Configuration");
			logger.info("result"+result.toString());
			// S3Converter parses the body into BucketProtectionConfiguration. The status name is
			// matched ignoring case, and each retention present is turned into a Long count of
			// days. For example, a default retention of 30 days becomes 30, and an absent minimum
			// retention becomes null.
			BucketProtectionConfiguration bpc = S3Converter.convert(result, BucketProtectionConfiguration.class);
			// config is assigned before its fields are filled, so a failure after this point
			// returns a partly filled object rather than null.
			config = new ContainerProtectionConfiguration();
			config.setStatus(ConfigurationStatus.forNameIgnoreCase(bpc.getStatus()));
			BucketProtectionConfiguration.Retention retention = bpc.getMinimumRetention();
			config.setMinimumRetention(retention == null ? null : Long.valueOf(retention.getDays()));
			retention = bpc.getMaximumRetention();
			config.setMaximumRetention(retention == null ? null : Long.valueOf(retention.getDays()));
			retention = bpc.getDefaultRetention();
			config.setDefaultRetention(retention == null ? null : Long.valueOf(retention.getDays()));
			
		} catch (UnmarshalException e) {
			if(e.getMessage() != null) {
				message = e.getMessage();
				
			}
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.UNABLE_DETERMINE_PROTECTION_CONFIGURATION_PLEASE_ENSURE_CLOUD_OBJECT_SERVER_RUNNING_MINIMUM_VERSION.toString(), new Object[] {containerId });
		} catch (Exception e) {
			if(e.getMessage() != null) {
				message = e.getMessage();				
			}
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.UNABLE_DETERMINE_PROTECTION_CONFIGURATION.toString(), new Object[] {containerId, message });
		}

		return config;

		
	}
	
	/**
	 * For a non-archive check, any lifecycle rule at all gives true. For the archive check, only
	 * rules with transitions count. In a MinioAWSS3Impl instance, a rule counts only if it has a
	 * transition to a class other than GLACIER and its id equals "spp_archive", ignoring case. In
	 * any other class, every transition counts. Any exception, including a missing configuration,
	 * is logged and leaves the list as it stood.
	 */
	public boolean hasLifeCycleProtecionPoliciesForCloudContainer(String containerId,boolean isArchiveBucket) {
		if(containerId == null) {
			return false;
		}
		BucketLifecycleConfiguration resultConfig = null;
		List<BucketLifecycleConfiguration.Rule> rules  = null;
		List<BucketLifecycleConfiguration.Rule> filteredRules = new ArrayList<BucketLifecycleConfiguration.Rule>();
		try{
			resultConfig = myS3.getBucketLifecycleConfiguration(containerId);		 
			rules = resultConfig.getRules();
			if(isArchiveBucket) {
				if(rules != null && rules.size()>0) {
					for(BucketLifecycleConfiguration.Rule rule : rules) {
						if(rule.getTransitions() != null) {
							List<BucketLifecycleConfiguration.Transition > transitonRules = rule.getTransitions();
							for(BucketLifecycleConfiguration.Transition  transitonRule : transitonRules) {
								StorageClass storageClass = transitonRule.getStorageClass();
								// Worked case: in a MinioAWSS3Impl, rule "SPP_ARCHIVE" with a
								// STANDARD_IA transition counts, while the same rule moving to
								// GLACIER does not.
								if(!storageClass.equals(StorageClass.Glacier)) {
									if(this instanceof MinioAWSS3Impl) {
										logger.info("Minio/COS server transiton rule found on container "+containerId+" rule "+transitonRule.getStorageClassAsString()+" name "+rule.getId());
										if(rule.getId() != null) {
											if(rule.getId().equalsIgnoreCase("spp_archive")) {
												filteredRules.add(rule);
											}
										}
									}
									
								}
								// Outside MinioAWSS3Impl, the rule is added once per transition,
								// so duplicates are possible; only whether the list is non-empty
								// matters.
								if(!(this instanceof MinioAWSS3Impl)) {
									filteredRules.add(rule);
								}
							}
						}						
					}
				}
			}else {
				filteredRules.addAll(rules);
			}
		}catch(Exception e) {
			logger.info("exception occured while getting the life cycle configuration rules "+e);
		}	
		
		if(filteredRules != null && filteredRules.size()>0) {
			return true;
		}
		return false;

	}
	
	/**
	 * Always false in this class.
	 */
	public boolean isSupportSPArchive() {
		return false;
	}
}
