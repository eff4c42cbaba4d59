/*
 * Reports the outcome of a command for one database: name and primary key, a success flag and
 * message, a recovery point, transfer figures, produced backup paths or a download path,
 * snapshots, a skipped flag and per-backup expiration results. Unlike DatabaseInputInfo it has a
 * no-argument constructor, so every field starts null, false or zero until set. ExpirationResult
 * repeats the success-and-message pair for a single expired backup.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal;

import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;

import java.util.List;
import java.util.Map;

public class DatabaseOutputInfo {
    private String name;
    
    private String primaryKey;
    
    /**
     * issuccess and skipped are separate booleans, and nothing here links them, so a skipped
     * database can still report either success value.
     */
    private boolean issuccess;
    
    private String message;
    
    /**
     * The recovery timestamp and transaction ID are kept as strings with no format check.
     */
    private String recoveryTimestamp;
    private String recoveryTransactionId;
    
    private Object appMetadata;
    
    private Object logMetadata;
    
    /**
     * Transfer figures are longs that stay 0 until set, so a reported 0 cannot be told apart from
     * a figure that was never reported.
     */
    private long transferDuration;
    private long transferSize;
        
    /**
     * The path list is held by reference, and downloadFilePath is a separate single path.
     */
    private List<String> backupPaths;
    private String downloadFilePath;
    
    private boolean skipped;
    
    private List<ProtectionInfo.AgentSnapshotInfo> snapshots;
        
    /**
     * Result for one expired backup, identified by backupId, with its own success flag and
     * message. The flag reads false and the message null until filled.
     */
    public static class ExpirationResult {
    	private String backupId;
    	
    	private boolean issuccess;
    	private String message;
    	
    	public ExpirationResult() {
    		
    	}

		public String getBackupId() {
			return backupId;
		}

		public void setBackupId(String backupId) {
			this.backupId = backupId;
		}

		public boolean isIssuccess() {
			return issuccess;
		}

		public void setIssuccess(boolean issuccess) {
			this.issuccess = issuccess;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}
    }
    
    private List<ExpirationResult> expirationResults;
    
    public DatabaseOutputInfo() {
        
    }

    public String getName() {
        return name;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public boolean isIssuccess() {
        return issuccess;
    }

    public String getMessage() {
        return message;
    }

    public Object getAppMetadata() {
        return appMetadata;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }
	
	public void setIssuccess(boolean issuccess) {
		this.issuccess = issuccess;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * The setter accepts only a Map, while the field and getter are typed Object, so appMetadata
	 * is either null or a map. For example, a map with key "k" stored here comes back from
	 * getAppMetadata as that same map.
	 */
	public void setAppMetadata(Map<?, ?> appMetadata) {
		this.appMetadata = appMetadata;
	}

	public String getRecoveryTimestamp() {
		return recoveryTimestamp;
	}

	public void setRecoveryTimestamp(String recoveryTimestamp) {
		this.recoveryTimestamp = recoveryTimestamp;
	}

	public String getRecoveryTransactionId() {
		return recoveryTransactionId;
	}

	public void setRecoveryTransactionId(String recoveryTransactionId) {
		this.recoveryTransactionId = recoveryTransactionId;
	}

	public Object getLogMetadata() {
        return logMetadata;
    }

    public void setLogMetadata(Object logMetadata) {
        this.logMetadata = logMetadata;
    }

	public long getTransferDuration() {
		return transferDuration;
	}

	public void setTransferDuration(long transferDuration) {
		this.transferDuration = transferDuration;
	}

	public long getTransferSize() {
		return transferSize;
	}

	public void setTransferSize(long transferSize) {
		this.transferSize = transferSize;
	}

	public List<String> getBackupPaths() {
		return backupPaths;
	}

	public void setBackupPaths(List<String> backupPaths) {
		this.backupPaths = backupPaths;
	}

	public String getDownloadFilePath() {
		return downloadFilePath;
	}

	public void setDownloadFilePath(String downloadFilePath) {
		this.downloadFilePath = downloadFilePath;
	}
	
	
	
	

	public List<ProtectionInfo.AgentSnapshotInfo> getSnapshots() {
		return snapshots;
	}

	public void setSnapshots(List<ProtectionInfo.AgentSnapshotInfo> snapshots) {
		this.snapshots = snapshots;
	}

	public boolean isSkipped() {
		return skipped;
	}

	public void setSkipped(boolean skipped) {
		this.skipped = skipped;
	}
	
	

	public List<ExpirationResult> getExpirationResults() {
		return expirationResults;
	}

	public void setExpirationResults(List<ExpirationResult> expirationResults) {
		this.expirationResults = expirationResults;
	}

	
	
	
}
