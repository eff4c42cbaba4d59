/*
 * Converts job task records between the DTO form that callers use and the Jobtask entity, and
 * stores them through the session helpers inherited from the base DAO. Create, read, update and
 * delete look up the entity by its composite key of job id and task id, and raise a
 * record-does-not-exist exception when no row matches; lookups by name are not supported. Creating
 * or deleting a task also updates the parent Job's task collection in memory, and the injected job
 * DAO loads that parent. Other queries list tasks by status or match them by tracking id or
 * tracking name, converting each entity back into a DTO.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import com.seldevel.ecx.persistence.hibernate.entities.Job;
import com.seldevel.ecx.persistence.hibernate.entities.Jobtask;
import com.seldevel.ecx.persistence.hibernate.entities.JobtaskPK;
import com.seldevel.ecx.persistence.hibernate.entities.Node;
import com.seldevel.ecx.persistence.hibernate.entities.Report;
import com.seldevel.ecx.persistence.hibernate.entities.Volume;
import com.seldevel.ecx.persistence.hibernate.messages.LogMessages;
import com.seldevel.ecx.persistence.hibernate.messages.MessageProcess;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.persistence.dao.JobTaskDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBNotSupportedException;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.JobTaskDTO;
import com.syncsort.dp.xsb.persistence.dto.JobTaskDTO.JobTaskKey;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.TypedQuery;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Prototype scope gives each injection point its own instance. The fields declared here hold only
 * injected collaborators and a fixed class name.
 */
@Repository
@Scope("prototype")
public class JobTaskDAOImpl extends HibernateDaoImpl implements JobTaskDAO {
	/**
	 * Passed as the first argument of the not-found log messages, so the text names the DAO that
	 * failed.
	 */
	private String className = JobTaskDAOImpl.class.getName();
	@Autowired
	private MessageProcess messageProcess = null;
	@Autowired
	private JobDAOImpl jobDAOImpl = null;
	
	//////// constants /////////////////////////////////////////////////////////
	private static final String NAMEDQUERY_BY_TASKSTATUS = "Jobtask.findByTaskStatus"; //$NON-NLS-1$
	
	public JobTaskDAOImpl() {
    }

    /**
     * Hands off to createX. The returned key comes from the id of the persisted entity.
     */
    public final @Override JobTaskKey create(JobTaskDTO inDTO)
	{
        return createX(inDTO);
	}
    private @Transactional JobTaskKey createX(JobTaskDTO inDTO)
    {
        JobTaskKey outKey = null;
        Jobtask instance = null;
        Job job = null;

        // Obtain the parent Job
        Long parentKey = inDTO.getJobId();
        // The parent is loaded first because convertFromDTO sets it as the task's job reference,
        // and the task is later added to its collection.
        job = jobDAOImpl.find(parentKey);

        // Create and initialize the instance with the input data
        instance = convertFromDTO(inDTO, job);

        // Set parent references
        Volume volume = Volume.findVolume(currentSession(), inDTO.getVolumeId());
        instance.setVolumeId(volume);
        Node node = Node.findNode(currentSession(), inDTO.getNodeId());
        instance.setNodeId(node);
        Report report = Report.findReport(currentSession(), inDTO.getReportId());
        instance.setReportId(report);
        
        // Flushing sends the insert to the database inside this call, so a constraint failure
        // shows up before a key is returned. The key repeats the job id and task id that
        // exchangeFromDTO copied from the DTO.
        persist(instance);
        flushCurrentSession();
        outKey = new JobTaskKey(instance.getId().getJobId(), instance.getId().getTaskId());
        
        // update cascading object in server memory
        job.getJobtasks().add(instance);
        
        return outKey;
    }
    
    public final @Override void update(JobTaskDTO inDTO)
	{
        updateX(inDTO);
	}
    private @Transactional void updateX(JobTaskDTO inDTO)
    {
        // find throws when the key has no row, so an update never creates a record.
        Jobtask instance = find(inDTO.getJobTaskId());

        // Re-initialize the instance with the input data
        exchangeFromDTO(instance, inDTO, instance.getJobId());
    }
    
    public final @Override JobTaskDTO read(JobTaskKey id)
	{
		JobTaskDTO outDTO = null;
        Jobtask instance = null;

        // Obtain the instance
        instance = find(id);
        outDTO = convertToDTO(instance);
		return outDTO;
	}
    
    public final @Override void delete(JobTaskKey id)
	{
		// A missing key throws here, before any parent is touched.
		Jobtask jobTask = find(id);
		deleteJobTask(jobTask);
	}
    
    public final void deleteByName(String name)
	{
		// Throws on every call.
		throw new XSBNotSupportedException();
	}
    @Transactional
    private void deleteJobTask(Jobtask jobTask)
    {
        // remove the cascading child instance in the parent
        Job job = jobDAOImpl.find(jobTask.getJobId().getJobId());
        // The task leaves the parent's collection and the Job is merged before the task is
        // removed, so the merged Job no longer holds a reference to the deleted row.
        job.getJobtasks().remove(jobTask);
        merge(job);

        remove(jobTask);
    }
    
    public final @Override JobTaskDTO readByName(String name)
	{
		throw new XSBNotSupportedException();
	}

    /**
     * Builds a new, unsaved entity that carries the given parent. Volume, node and report are left
     * unset for the caller to fill in.
     */
    public final Jobtask convertFromDTO(JobTaskDTO inDTO, Job job)
	{
		Jobtask instance = new Jobtask();
		exchangeFromDTO(instance, inDTO, job);
		return instance;
	}
    /**
     * Copies the scalar fields one by one and rebuilds the DTO key from the entity's composite id.
     */
    public static JobTaskDTO convertToDTO(Jobtask instance)
	{
		JobTaskDTO outDTO = new JobTaskDTO();
		outDTO.setComment(instance.getComment());
		outDTO.setCreationTime(instance.getCreationTime());
		outDTO.setCreatorId(instance.getCreatorId());
		outDTO.setFlags(instance.getFlags());
		outDTO.setJobTaskId(new JobTaskKey(instance.getId().getJobId(), instance.getId().getTaskId()));
		outDTO.setType(instance.getType());
		outDTO.setEndTime(instance.getEndTime());
		outDTO.setJobTaskName(instance.getJobTaskName());
		outDTO.setTaskStatus(instance.getTaskStatus());
		outDTO.setStartTime(instance.getStartTime());
        
        // A task may lack a volume, node or report; each missing reference becomes a null id
        // instead of an exception.
        Volume volume = instance.getVolumeId();
        outDTO.setVolumeId(volume == null ? null : volume.getVolumeId());
        Node node = instance.getNodeId();
        outDTO.setNodeId(node == null ? null : node.getNodeId());
        Report report = instance.getReportId();
        outDTO.setReportId(report == null ? null : report.getReportId());
        outDTO.setTrackingId(instance.getTrackingId());
        outDTO.setStatusLog(instance.getStatusLog());
        outDTO.setTrackingName(instance.getTrackingName());
                
		return outDTO;
	}

    
    public final List<JobTaskDTO> listAll() {
        List<JobTaskDTO> outDTOs = new ArrayList<JobTaskDTO>();
        // Loads every row with no filter or paging, so the size of the result follows the size of
        // the table.
        List<Jobtask> resultList = Jobtask.findAllJobtasks(currentSession());
        for (Jobtask instance : resultList) {
            outDTOs.add(this.convertToDTO(instance));
        }
        return outDTOs;
    }
    
    public final List<JobTaskDTO> listJobTaskByStatus(XSBStatus status) {
        List<JobTaskDTO> outDTOs = new ArrayList<JobTaskDTO>();
        // status must be non-null because name() is read from it. The string matches what
        // exchangeFromDTO stores; for example, XSBStatus.UNKNOWN is looked up as "UNKNOWN".
        List<Jobtask> resultList = findByTaskStatus(status.name());
        for (Jobtask instance : resultList) {
            outDTOs.add(this.convertToDTO(instance));
        }
        return outDTOs;
    }
    
    private List<Jobtask> findByTaskStatus(String taskStatus) {
        TypedQuery<Jobtask> query = createNamedQuery(NAMEDQUERY_BY_TASKSTATUS, Jobtask.class);
        // Binds the "taskStatus" parameter of the named query declared for the Jobtask entity.
        List<Jobtask> result = query.setParameter("taskStatus", taskStatus).getResultList();  //$NON-NLS-1$
        return result;
    }
    
    /**
     * Returns 0 on every call without reading any stored data.
     */
    public long getLastChangeTime() {
    	long lastChangeTime = 0;
    	return lastChangeTime;
    }
    
    public static void exchangeFromDTO(Jobtask instance, JobTaskDTO inDTO, Job job)
	{
		instance.setComment(inDTO.getComment());
        instance.setCreatorId(inDTO.getCreatorId());
        instance.setFlags(inDTO.getFlags());
        instance.setType(inDTO.getType());
        instance.setEndTime(inDTO.getEndTime());
        instance.setFlags(inDTO.getFlags());
        instance.setJobTaskName(inDTO.getJobTaskName());
        // A null status is stored as UNKNOWN, so every saved row has a status string that
        // listJobTaskByStatus can match.
        if (inDTO.getTaskStatus() == null){ 
            instance.setTaskStatus(XSBStatus.UNKNOWN.name());
        }else{
            instance.setTaskStatus(inDTO.getTaskStatus().name());
        }
        instance.setStartTime(inDTO.getStartTime());
		// The primary key is taken from the DTO's job id and task id, not from the job argument.
		instance.setId(convertKey(inDTO.getJobId(), inDTO.getTaskId()));
        instance.setJobId(job);
        instance.setStatusLog(inDTO.getStatusLog());
        
        
        // just change tracking id, everything else (volume, node..) are only
        // relevant when creating instance
        instance.setTrackingId(inDTO.getTrackingId());
        instance.setTrackingName(inDTO.getTrackingName());
	}

    /**
     * Every key lookup in create, update and delete goes through here, so a missing row becomes
     * XSBRecordDoesNotExistException, and the logged message carries the class name, job id and
     * task id.
     */
    @Transactional
    private Jobtask find(JobTaskDTO.JobTaskKey jobTaskKey)
    {
        Jobtask instance = null;

        Long jobId = jobTaskKey.getJobId();
        Long taskId = jobTaskKey.getTaskId();

        // Obtain the current instance
        instance = Jobtask.findJobtask(currentSession(), convertKey(jobId, taskId));
        if (instance == null)
        {
        	String msg = messageProcess.log(5, LogMessages.JPADAO_JOBTASK_NOT_EXIST_FOR_ID.name(),
        			new Object[] { className, jobId, taskId });
            throw new XSBRecordDoesNotExistException(msg);
        }
        return instance;
    }

    /**
     * Wraps the two ids in the entity's composite key type, which the static entity finder
     * expects.
     */
    public static JobtaskPK convertKey(Long jobId, Long taskId)
	{
		return new JobtaskPK(jobId, taskId);
	}
    
    /**
     * Returns true when at least one row has this tracking id. All matching rows are fetched just
     * to test whether the list is empty.
     */
    public boolean containsTrackingId(String trackingId) {
        TypedQuery<Jobtask> query = createNamedQuery("Jobtask.findByTrackingId", //$NON-NLS-1$
                Jobtask.class);
        List<Jobtask> jobtasks = query.setParameter("trackingId", trackingId).getResultList(); //$NON-NLS-1$

        return !jobtasks.isEmpty();
    }

    /**
     * Unlike containsTrackingId, an empty result throws instead of returning false.
     */
    public JobTaskDTO getJobTaskByTrackingId(String trackingId) {
        TypedQuery<Jobtask> query = createNamedQuery("Jobtask.findByTrackingId", //$NON-NLS-1$
                Jobtask.class);
        List<Jobtask> jobtasks = query.setParameter("trackingId", trackingId).getResultList(); //$NON-NLS-1$

        if (jobtasks.isEmpty()) {
            String msg = messageProcess.log(5,
                    LogMessages.JPADAO_JOBTASK_NOT_EXIST_FOR_TRACKINGID
                            .name(), new Object[] { className, trackingId });
            throw new XSBRecordDoesNotExistException(msg);
        }

        // When several tasks share the tracking id, the first row the query returns wins.
        return convertToDTO(jobtasks.get(0));
    }
    
    public boolean containsTrackingName(String trackingName) {
        TypedQuery<Jobtask> query = createNamedQuery("Jobtask.findByTrackingName", //$NON-NLS-1$
                Jobtask.class);
        List<Jobtask> jobtasks = query.setParameter("trackingName", trackingName).getResultList(); //$NON-NLS-1$

        return !jobtasks.isEmpty();        
    }

    /**
     * Converts every task with this tracking name but returns only the first DTO; an empty match
     * throws with a logged message, just as the tracking id lookup does.
     */
    public JobTaskDTO getJobTaskByTrackingName(String trackingName) {
        TypedQuery<Jobtask> query = createNamedQuery("Jobtask.findByTrackingName", //$NON-NLS-1$
                Jobtask.class);
        List<Jobtask> jobtasks = query.setParameter("trackingName", trackingName).getResultList(); //$NON-NLS-1$

        if (jobtasks.isEmpty()) {
            String msg = messageProcess.log(5,
                    LogMessages.JPADAO_JOBTASK_NOT_EXIST_FOR_TRACKINGNAME
                            .name(), new Object[] { className, trackingName });
            throw new XSBRecordDoesNotExistException(msg);
        }

        List<JobTaskDTO> outDTOs = new ArrayList<JobTaskDTO>(jobtasks.size());
        for (Jobtask instance : jobtasks) {
            outDTOs.add(this.convertToDTO(instance));
        }

        return outDTOs.get(0);
    }
}
