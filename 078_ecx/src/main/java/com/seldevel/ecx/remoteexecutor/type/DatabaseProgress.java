/*
 * Extends InstanceProgress with a database key, name and partition id, so one database's entry
 * carries the inherited phase, size and timing fields plus these identifiers, with no validation.
 */
package com.seldevel.ecx.remoteexecutor.type;

public class DatabaseProgress extends InstanceProgress {

	private String databasePrimaryKey;
	private String databaseName;

  private String partitionId;


	public String getDatabasePrimaryKey() {
		return databasePrimaryKey;
	}
	public void setDatabasePrimaryKey(String databasePrimaryKey) {
		this.databasePrimaryKey = databasePrimaryKey;
	}
	public String getDatabaseName() {
		return databaseName;
	}
	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

  public String getPartitionId() {
    return partitionId;
  }

  public void setPartitionId(String partitionId) {
    this.partitionId = partitionId;
  }
}
