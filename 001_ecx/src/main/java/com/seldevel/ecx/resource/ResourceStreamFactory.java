package com.seldevel.ecx.resource;

import com.seldevel.ecx.cloud.aws.impl.BaseAWSProviderImpl;
import com.seldevel.ecx.cloud.aws.impl.BaseAWSS3;
import com.seldevel.ecx.cloud.impl.amazon.aws.impl.AmazonAWSProviderImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A factory class that opens resources from AWS or the local file system as an InputStream
 */
public class ResourceStreamFactory implements AutoCloseable {
	private static final Logger logger = LoggerFactory.getLogger(ResourceStreamFactory.class);
	public static final String PFX_FILE = "FILE:";
	public static final String PFX_AWS = "AWS:";
	/**
	 * Created on the first AWS path, reused for later ones, and released by close().
	 */
	private BaseAWSProviderImpl myAWS = null;
	
	@Override
	public void close() {
		logger.debug("Shutting down resource stream factory");
		if(myAWS != null) {
			myAWS.close();
		}
	}
	
	/**
	 * Function goes to get data inputStream either from AWS or Local file based on path parameter url.
	 * AWS paths have the form "AWS:bucket:key"; other paths may carry the "FILE:" prefix.
	 */
	public InputStream getInputStream(String path) throws Exception {
		InputStream stream = null;
		if(path.startsWith(PFX_AWS)) {
			String resource = path.substring(PFX_AWS.length());
			logger.debug("Creating InputStream for AWS resource({})", resource);
			if(myAWS == null) {
				myAWS = new AmazonAWSProviderImpl(null);
			}
			// All text after the first colon is used as the key. A resource without a colon
			// throws ArrayIndexOutOfBoundsException.
			String [] rParts = resource.split(":", 2);
			String  bucketName = rParts[0];
			String primaryKey = rParts[1];
			BaseAWSS3 myS3 = (BaseAWSS3)myAWS.getCloudStorage(null);
			stream =  myS3.getS3ObjectInputStream(bucketName, primaryKey);
		} else {
			String resource = null;
			// Paths without either prefix are opened as plain file paths.
			if(path.startsWith(PFX_FILE)) {
				resource = path.substring(PFX_FILE.length());
			} else {
				resource = path;
			}
			logger.debug("Creating InputStream for file system resource({})", resource);
			File bmFile = new File(resource);
			stream = new FileInputStream(bmFile);
		}
		// The caller is responsible for closing the returned stream.
		return stream;
	}//end of getInputStream
}
