/*
 * Composite identifier made of a job id and a task id, meant to be embedded in an owning entity's
 * mapping. Flexjson helpers turn one key or a collection of keys into JSON and back.
 */
package com.seldevel.ecx.persistence.hibernate.entities;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import org.springframework.beans.factory.annotation.Configurable;

@Embeddable
@Configurable
public final class JobtaskPK implements Serializable {
    
    private static final long serialVersionUID = 1L;

	@Column(name="jobId", nullable = false)
    private Long jobId;
    
    @Column(name="taskId", nullable = false)
    private Long taskId;
    
    public JobtaskPK(Long jobId, Long taskId) {
    	this.jobId = jobId;
    	this.taskId = taskId;
    }

    // Required by JPA for embeddable instantiation.
    private JobtaskPK() {
    }

	public Long getJobId() {
		return jobId;
	}

	public void setJobId(Long jobId) {
		this.jobId = jobId;
	}

	public Long getTaskId() {
		return taskId;
	}

	public void setTaskId(Long taskId) {
		this.taskId = taskId;
	}
    
	public String toJson() {
		// Excluding every class property keeps the runtime type name out of the output, so the
		// JSON holds only jobId and taskId.
		return new JSONSerializer().exclude("*.class").serialize(this);
	}
	
	public static JobtaskPK fromJsonToJobtaskPK(String json) {
		// The JSON carries no class names, so binding the root (null path) to JobtaskPK tells the
		// deserializer what to build.
		return new JSONDeserializer<JobtaskPK>().use(null, JobtaskPK.class).deserialize(json);
	}
	
	public static String toJsonArray(Collection<JobtaskPK> collection) {
		return new JSONSerializer().exclude("*.class").serialize(collection);
	}
	
	public static Collection<JobtaskPK> fromJsonArrayToJobtaskPKs(String json) {
		// The root becomes an ArrayList and each element under the values path a JobtaskPK, so an
		// array of two objects yields a two-element list.
		return new JSONDeserializer<List<JobtaskPK>>().use(null, ArrayList.class).use("values", JobtaskPK.class).deserialize(json);
	}
	
}
