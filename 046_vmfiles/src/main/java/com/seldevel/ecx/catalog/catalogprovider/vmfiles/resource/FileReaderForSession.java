/*
 * Builds one QueryIteratorImpl for a session on first use and caches it, rooted at
 * baseFilePath/sessionId. Later getQryMgr calls return the same iterator and ignore their
 * arguments.
 */
package com.seldevel.ecx.catalog.catalogprovider.vmfiles.resource;

import com.syncsort.dp.xsb.association.Association;

public class FileReaderForSession {
	
	private  Long sessionId;
	private  String baseFilePath;
	private  String tempFilePath;
	private  String exPattern;
	private  QueryIteratorImpl qryMgr;
	
	public FileReaderForSession(Long sessionId, String baseFilePath, String tempFilePath, String exclusionPattern){
		this.sessionId=sessionId;
	this.baseFilePath=baseFilePath;
	this.tempFilePath=tempFilePath;
	this.exPattern=exclusionPattern;
	}
	
	public  QueryIteratorImpl getQryMgr(Boolean deleteArchive, Association association){
		if(qryMgr==null){
		// With base "/data" and session 42, the directory is "/data/42".
		qryMgr = new QueryIteratorImpl(sessionId,baseFilePath+"/"+sessionId,tempFilePath,exPattern);
		// Association is set before initialize; the delete-archive flag only after it.
		qryMgr.setAssociation(association);
		qryMgr.initialize();
		qryMgr.setDeletearchive(deleteArchive);
		}
		return qryMgr;
	}
	
	
		
}
