/*
 * Catalog record for one replication relationship, built on PluginStorageCatalogObject. It pairs a
 * source side and a target side. Each side is described by a storage id and name, a storage server
 * id and name, and the id and name of the replicated object. The record also holds the
 * replication's own id, a task id and the kind of object being replicated. Every field is a string
 * stored as given with no checks, so any of them may be null until set.
 */
package com.seldevel.ecx.serviceprovider.common.storage.catalog;

public class PluginStorageCatalogReplication extends PluginStorageCatalogObject
{
	/**
	 * Free-form string naming the kind of object replicated; no set of allowed values is enforced
	 * here.
	 */
	private String replicationObjectType;
	private String replicationId;
	private String replicationTaskId;
	private String sourceStorageId;
	/**
	 * The source server fields and their accessors are spelled sourceStoragerServer..., while the
	 * target ones are spelled targetStorageServer...; code that refers to them by name must match
	 * each spelling exactly.
	 */
	private String sourceStoragerServerId;
	private String sourceStorageName;
	private String sourceStoragerServerName;
	private String sourceObjectId;
	private String sourceObjectName;
	/**
	 * The target object id and name are set independently of each other and of the source pair, so
	 * nothing here keeps the two sides consistent.
	 */
	private String targetObjectId;
	private String targetObjectName;
	private String targetStorageId;
	private String targetStorageServerId;
	private String targetStorageName;
	private String targetStorageServerName;
	
	public String getSourceStorageId()
	{
		return sourceStorageId;
	}

	public void setSourceStorageId(String sourceStorageId) 
	{
		this.sourceStorageId = sourceStorageId;
	}

	public String getSourceStoragerServerId()
	{
		return sourceStoragerServerId;
	}

	public void setSourceStoragerServerId(String sourceStoragerServerId) 
	{
		this.sourceStoragerServerId = sourceStoragerServerId;
	}

	public String getSourceStorageName()
	{
		return sourceStorageName;
	}

	public void setSourceStorageName(String sourceStorageName)
	{
		this.sourceStorageName = sourceStorageName;
	}

	public String getSourceStoragerServerName()
	{
		return sourceStoragerServerName;
	}

	public void setSourceStoragerServerName(String sourceStoragerServerName)
	{
		this.sourceStoragerServerName = sourceStoragerServerName;
	}

	public String getTargetStorageId()
	{
		return targetStorageId;
	}

	public void setTargetStorageId(String targetStorageId)
	{
		this.targetStorageId = targetStorageId;
	}

	public String getTargetStorageServerId()
	{
		return targetStorageServerId;
	}

	public void setTargetStorageServerId(String targetStorageServerId)
	{
		this.targetStorageServerId = targetStorageServerId;
	}

	public String getTargetStorageName()
	{
		return targetStorageName;
	}

	public void setTargetStorageName(String targetStorageName)
	{
		this.targetStorageName = targetStorageName;
	}

	public String getTargetStorageServerName()
	{
		return targetStorageServerName;
	}

	public void setTargetStorageServerName(String targetStorageServerName)
	{
		this.targetStorageServerName = targetStorageServerName;
	}

	public String getReplicationObjectType()
	{
		return replicationObjectType;
	}

	public void setReplicationObjectType(String replicationObjectType)
	{
		this.replicationObjectType = replicationObjectType;
	}

	public String getReplicationId()
	{
		return replicationId;
	}

	public void setReplicationId(String replicationId)
	{
		this.replicationId = replicationId;
	}

	public String getSourceObjectId()
	{
		return sourceObjectId;
	}

	public void setSourceObjectId(String sourceObjectId)
	{
		this.sourceObjectId = sourceObjectId;
	}

	public String getSourceObjectName()
	{
		return sourceObjectName;
	}

	public void setSourceObjectName(String sourceObjectName)
	{
		this.sourceObjectName = sourceObjectName;
	}

	public String getTargetObjectId()
	{
		return targetObjectId;
	}

	public void setTargetObjectId(String targetObjectId)
	{
		this.targetObjectId = targetObjectId;
	}

	public String getTargetObjectName()
	{
		return targetObjectName;
	}

	public void setTargetObjectName(String targetObjectName)
	{
		this.targetObjectName = targetObjectName;
	}

	/**
	 * The task id is held apart from replicationId; neither setter reads or changes the other.
	 */
	public String getReplicationTaskId()
	{
		return replicationTaskId;
	}

	public void setReplicationTaskId(String replicationTaskId) 
	{
		this.replicationTaskId = replicationTaskId;
	}
}
