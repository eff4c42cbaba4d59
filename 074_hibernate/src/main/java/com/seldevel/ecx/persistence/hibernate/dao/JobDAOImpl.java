/*
 * Maps job records between JobDTO transfer objects and Hibernate Job entities for create, read,
 * update, delete and list calls. Lookups by id go through find, which logs a message and throws
 * XSBRecordDoesNotExistException when no job has that id. Name, status and start-time lists run
 * named queries and pass each entity through convertToDTO. Creating a job first resolves its
 * policy in convertFromDTO, then persists the entity with empty media and task sets and flushes
 * before the id is read. Updates copy DTO fields onto the loaded entity but keep its current
 * policy, and task views combine each task's node, report and volume names with the job's policy
 * id.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import com.seldevel.ecx.persistence.hibernate.entities.Job;
import com.seldevel.ecx.persistence.hibernate.entities.Jobtask;
import com.seldevel.ecx.persistence.hibernate.entities.JobtaskPK;
import com.seldevel.ecx.persistence.hibernate.entities.Node;
import com.seldevel.ecx.persistence.hibernate.entities.Policy;
import com.seldevel.ecx.persistence.hibernate.entities.Report;
import com.seldevel.ecx.persistence.hibernate.entities.Volume;
import com.seldevel.ecx.persistence.hibernate.messages.LogMessages;
import com.seldevel.ecx.persistence.hibernate.messages.MessageProcess;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.persistence.dao.JobDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBNotSupportedException;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.JobDTO;
import com.syncsort.dp.xsb.persistence.dto.JobTaskDTO;
import com.syncsort.dp.xsb.persistence.dto.JobTaskViewDTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import javax.persistence.TypedQuery;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Scope("prototype")
public class JobDAOImpl extends HibernateDaoImpl implements JobDAO {
	/**
	 * Passed as the first message argument in every logged not-found error, so the message names
	 * this class.
	 */
	private String className = JobDAOImpl.class.getName();
    
	@Autowired
    private MessageProcess messageProcess;
	
	/**
	 * Named query names; their parameters are bound as jobName, jobStatus, and fromTime with
	 * toTime in the find helpers below.
	 */
	private static final String NAMEDQUERY_BY_JOBNAME = "Job.findByJobName";
	private static final String NAMEDQUERY_BY_JOBSTATUS = "Job.findByJobStatus";
	private static final String NAMEDQUERY_BY_STARTTIME = "Job.findByStartTime";
	
	public JobDAOImpl() {
		super();
	}

	@Override
	public final Long create(JobDTO inDTO) {
		return createX(inDTO);
	}

	@Transactional
	private Long createX(JobDTO inDTO) {
        // Throws before anything is persisted if the DTO's policy id matches no policy.
        Job entityJob = convertFromDTO(inDTO);
        // Starts both collections empty rather than null, so later code such as listJobTask can
        // iterate the job's tasks without a null check.
        entityJob.setJobmedias(new HashSet<>());
        entityJob.setJobtasks(new HashSet<Jobtask>());
        persist(entityJob);
        // Flushes the pending insert before the generated id is read from the entity.
        flushCurrentSession();
        Long id = entityJob.getJobId();
		return id;
	}
	
	@Override
	public final void update(JobDTO inDTO) {
		updateX(inDTO);
	}

	@Transactional
	private void updateX(JobDTO inDTO) {
    	// Uses find, so updating an unknown id throws instead of creating a job.
    	Job entityJob = find(inDTO.getId());
    	// The job keeps its current policy.
    	exchangeFromDTO(entityJob, inDTO, entityJob.getPolicyId());
	}

	@Override
	public final JobDTO read(Long id) {
		Job job = find(id);
		return convertToDTO(job);
	}

	@Override
	public final void delete(Long id) {
		Job job = find(id);
		deleteJob(job);
	}
	
	public final void deleteByName(String name) {
		throw new XSBNotSupportedException(); 
	}
	
	public final void deleteJobListByName(String name) {
		// Several jobs can share a name, so every match is removed.
		List<Job> entityJobList = findByName(name);
		// An empty match fails loudly with the not-exist error rather than doing nothing.
		if (entityJobList.isEmpty()) {
			String sErrorMessage = messageProcess.log(5, LogMessages.JPADAO_JOB_NOT_EXIST_FOR_NAME.name(), new Object[] {className, name});
	        throw new XSBRecordDoesNotExistException(sErrorMessage);
		}
		for (Job entityJob : entityJobList) {
			deleteJob(entityJob);
		}
	}
		
	@Transactional
	private void deleteJob(Job job) {
		remove(job);
	}
	
	@Override
	public final JobDTO readByName(String name) {
		throw new XSBNotSupportedException(); 
	}
	
	/**
	 * Unlike deleteJobListByName, no match yields an empty list, not an exception.
	 */
	public final List<JobDTO> readJobListByName(String name) {
		List<Job> entityJobList = findByName(name);
		List<JobDTO> result = new ArrayList<JobDTO>();
		for (Job entityJob : entityJobList) {
			result.add(convertToDTO(entityJob));
		}
		return result;
	}

	public final Job convertFromDTO(JobDTO inDTO) {
        Long policyId = inDTO.getPolicyId();
        Policy entityPolicy = null;
        entityPolicy = Policy.findPolicy(currentSession(), policyId);
        if (entityPolicy == null) {
            String sErrorMessage = messageProcess.log(5, LogMessages.JPADAO_POLICY_NOT_EXIST_FOR_ID.name(), new Object[] {className, policyId});
            throw new XSBRecordDoesNotExistException(sErrorMessage);
        }
        Job entityJob = new Job();
        exchangeFromDTO(entityJob,inDTO,entityPolicy);
        return entityJob;
	}
	
	public static JobDTO convertToDTO(Job entityJob) {
        JobDTO outDTO = new JobDTO();
        outDTO.setComment(entityJob.getComment());
        outDTO.setCreationTime(entityJob.getCreationTime());
        outDTO.setCreatorId(entityJob.getCreatorId());
        outDTO.setFlags(entityJob.getFlags());
        Policy entityPolicy = entityJob.getPolicyId();
        // A job without a policy leaves the DTO's policy id unset.
        if (entityPolicy != null) {
            outDTO.setPolicyId(entityPolicy.getPolicyId());
        }
        outDTO.setId(entityJob.getJobId());
        outDTO.setType(entityJob.getType());
        outDTO.setDataSize(entityJob.getDataSize());
        outDTO.setEndTime(entityJob.getEndTime());
        outDTO.setJobName(entityJob.getJobName());
        // A null stored status reads back as UNKNOWN; any other stored string must equal an
        // XSBStatus constant name, or valueOf throws IllegalArgumentException.
        if (entityJob.getJobStatus() == null) {
            outDTO.setJobStatus(XSBStatus.UNKNOWN);
        } else {
            outDTO.setJobStatus(XSBStatus.valueOf(entityJob.getJobStatus()));
        }
        
        outDTO.setScaleFactor(entityJob.getScaleFactor());
        outDTO.setStartTime(entityJob.getStartTime());
        outDTO.setStatusLog(entityJob.getStatusLog());
        outDTO.setTrackingId(entityJob.getTrackingId());

        return outDTO;
	}

	public final List<JobDTO> listAll() {
    	List<JobDTO> result = new ArrayList<JobDTO>();
    	List<Job> entityList = Job.findAllJobs(currentSession());
		for (Job entity : entityList) {
			result.add(convertToDTO(entity));
		}
		return result;
	}
	public final List<JobDTO> listJobByStatus(XSBStatus status) {
    	List<JobDTO> result = new ArrayList<JobDTO>();
    	// Statuses are stored as enum names by exchangeFromDTO, so the query compares strings,
    	// e.g. XSBStatus.UNKNOWN is matched as "UNKNOWN".
    	List<Job> entityList = findByJobStatus(status.name());
		for (Job entity : entityList) {
			result.add(convertToDTO(entity));
		}
		return result;
	}
	public final List<JobDTO> listJobByStartTime(Date fromTime, Date toTime) {
    	List<JobDTO> result = new ArrayList<JobDTO>();
    	List<Job> entityList = findByStartTime(fromTime, toTime);
		for (Job entity : entityList) {
			result.add(convertToDTO(entity));
		}
		return result;
	}

	/**
	 * Copies every DTO field except the id and creation time onto the entity and sets the given
	 * policy; callers choose the policy, so create passes the looked-up one and update passes the
	 * job's own.
	 */
	public static void exchangeFromDTO(Job entityJob, JobDTO inDTO,Policy entityPolicy) {
		entityJob.setComment(inDTO.getComment());
        entityJob.setCreatorId(inDTO.getCreatorId());
        entityJob.setFlags(inDTO.getFlags());
        entityJob.setType(inDTO.getType());
        entityJob.setDataSize(inDTO.getDataSize());
        entityJob.setEndTime(inDTO.getEndTime());
        entityJob.setFlags(inDTO.getFlags());
        entityJob.setJobName(inDTO.getJobName());
        // A missing status is saved as "UNKNOWN", which convertToDTO turns back into
        // XSBStatus.UNKNOWN.
        if (inDTO.getJobStatus() == null) {
            entityJob.setJobStatus(XSBStatus.UNKNOWN.name());
        } else {
        	entityJob.setJobStatus(inDTO.getJobStatus().name());
        }
        entityJob.setScaleFactor(inDTO.getScaleFactor());
        entityJob.setStartTime(inDTO.getStartTime());
        entityJob.setTrackingId(inDTO.getTrackingId());
        entityJob.setStatusLog(inDTO.getStatusLog());
        entityJob.setPolicyId(entityPolicy);
	}
	
	private List<Job> findByName(String jobName) {
		TypedQuery<Job> query = createNamedQuery(NAMEDQUERY_BY_JOBNAME, Job.class);
		query.setParameter("jobName", jobName);
		List<Job> entityJobList = query.getResultList();
		return entityJobList;
	}
	
	private List<Job> findByJobStatus(String jobStatus) {
		TypedQuery<Job> query = createNamedQuery(NAMEDQUERY_BY_JOBSTATUS, Job.class);
		query.setParameter("jobStatus", jobStatus);
		List<Job> entityJobList = query.getResultList();
		return entityJobList;
	}

	private List<Job> findByStartTime(Date fromTime, Date toTime) {
		TypedQuery<Job> query = createNamedQuery(NAMEDQUERY_BY_STARTTIME, Job.class);
		query.setParameter("fromTime", fromTime).setParameter("toTime", toTime);
		List<Job> entityJobList = query.getResultList();
		return entityJobList;
	}

	@Transactional
	public Job find(Long id) {
        Job entityJob = Job.findJob(currentSession(), id);
        if (entityJob == null) {
            String sErrorMessage = messageProcess.log(5, LogMessages.JPADAO_JOB_NOT_EXIST_FOR_ID.name(), new Object[] {className, id});
            throw new XSBRecordDoesNotExistException(sErrorMessage);
        }
        return entityJob;
	}
	

	public List<JobTaskViewDTO> listJobTaskViews(Long jobId) {
		List<JobTaskViewDTO> result = new ArrayList<JobTaskViewDTO>();
		Job entityJob;
		// Looks the job up directly instead of through find, so an unknown id gives an empty list
		// rather than an exception.
		entityJob = Job.findJob(currentSession(), jobId);
        if (entityJob != null) {
        	TypedQuery<Jobtask> query = createNamedQuery("Jobtask.findByJobId", Jobtask.class);
        	// The query parameter is bound to the Job entity itself, not to its numeric id.
        	query.setParameter("jobId", entityJob);
        	List<Jobtask> jobTaskList = query.getResultList();
        	for (Jobtask jt : jobTaskList) {
        		String resourceName = null;
        		Node node = jt.getNodeId();
        		if (node != null) {
        			resourceName = node.getNodeName();
        		}
        		// Every task of the job gets the same policy id; a job without a policy yields
        		// null.
        		Policy entityPolicy = entityJob.getPolicyId();
        		JobTaskViewDTO outDTO = convertToJobTaskViewDTO(jt, resourceName, 
        				(entityPolicy == null ? null : entityPolicy.getPolicyId()));
        		result.add(outDTO);
        	}
        }
        return result;
	}
	
	/**
	 * Builds one view row from a task; the caller supplies the node name and policy id because
	 * they come from related entities.
	 */
	public static JobTaskViewDTO convertToJobTaskViewDTO(Jobtask jobTask, String nodeName, Long policyId) {
		JobTaskViewDTO outDTO = new JobTaskViewDTO();
		outDTO.setJobId(jobTask.getId().getJobId());
		outDTO.setResourceName(nodeName);
		Report report = jobTask.getReportId();
		// A report name takes precedence over the node name, e.g. node "n1" with report "r1" gives
		// resource name "r1".
		if (report != null) {
			outDTO.setResourceName(report.getReportName());
		}
		Volume vol = jobTask.getVolumeId();
		// A task without a volume gets an empty string here, never null.
		outDTO.setAdditionalInfo(vol == null ? "" : vol.getVolumeName());
		outDTO.setPolicyId(policyId);
		outDTO.setStartTime(jobTask.getStartTime());
		outDTO.setEndTime(jobTask.getEndTime());
		// Copies the task's composite key (job id and task id) into the DTO's key type.
		outDTO.setJobTaskId(convert(jobTask.getId()));
		outDTO.setJobTaskName(jobTask.getJobTaskName());
		outDTO.setJobTaskType(jobTask.getType());
        if (jobTask.getTaskStatus() == null) {
        	outDTO.setTaskStatus(XSBStatus.UNKNOWN);
        } else {
        	outDTO.setTaskStatus(XSBStatus.valueOf(jobTask.getTaskStatus()));
        }
		outDTO.setReason(jobTask.getStatusLog());
		return outDTO;
	}
	
	/**
	 * Rebuilds the entity's composite primary key as the DTO key from the same two ids.
	 */
	private static JobTaskDTO.JobTaskKey convert(JobtaskPK jobTaskPK) {
		return new JobTaskDTO.JobTaskKey(jobTaskPK.getJobId(), jobTaskPK.getTaskId());
	}

	public List<JobTaskDTO> listJobTask(Long jobId) {
		// Throws for an unknown job, unlike listJobTaskViews, and reads tasks from the entity's
		// collection rather than a query.
		Job job = find(jobId);
		List<JobTaskDTO> jobTaskDTOList = new ArrayList<JobTaskDTO> (job.getJobtasks().size());
		for (Jobtask jt : job.getJobtasks()) {
			// Conversion of each task is delegated to JobTaskDAOImpl so task DTOs are built the
			// same way in both DAOs.
			jobTaskDTOList.add(JobTaskDAOImpl.convertToDTO(jt));
		}
		return jobTaskDTOList;
	}
    
	public long getLastChangeTime() {
		return 0; 
	}
}
