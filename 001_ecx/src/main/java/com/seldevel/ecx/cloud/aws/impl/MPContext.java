package com.seldevel.ecx.cloud.aws.impl;

import com.amazonaws.services.s3.model.InitiateMultipartUploadResult;
import com.amazonaws.services.s3.model.PartETag;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * State of one multi-part S3 upload: the target, the source file, the upload ID and the collected
 * part ETags.
 */
public class MPContext {

	 //Information to identify the target of the multi-part upload
	private String bucketName;
	private String objectKey;
	
	// The file whose data is being uploaded
	private File localFile;

	// Result of initiating the multi-part upload; holds its upload ID
	private InitiateMultipartUploadResult opControl;

	// Tags for the individual parts of the multi-part upload.
	// We need to keep these around so that we can complete the upload.
	private List<PartETag> partTags;
	
	public MPContext(String bucket, String key, File file) {
		this.bucketName = bucket;
		this.objectKey = key;
		this.localFile = file;
		this.partTags = new ArrayList<PartETag>();
	}
	
	public String getBucketName() {
		return bucketName;
	}
	
	public String getObjectKey() {
		return objectKey;
	}

	public File getLocalFile() {
		return localFile;
	}

	public void setOpControl(InitiateMultipartUploadResult opControl) {
		this.opControl = opControl;
	}

	public List<PartETag> getPartTags() {
		return partTags;
	}


	/**
	 * Tags are kept in the order added. getPartTags returns this same list, not a copy.
	 */
	public void addTag(PartETag tag) {
		partTags.add(tag);
	}

    /**
     * Valid only after setOpControl. Before that, opControl is null and this throws.
     */
    public String getUploadId() {
		return opControl.getUploadId();
	}


}
