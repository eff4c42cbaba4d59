package com.syncsort.dp.xsb.persistence.store;

import com.syncsort.dp.xsb.job.executor.JobStore;
import com.syncsort.dp.xsb.persistence.dao.EndeavourJobDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.EndeavourJobDTO;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * EndeavourJobDAO kept in the record store, one record per {@link EndeavourJobDTO}. A job of the job framework
 * ({@link JobStore}) is read by its id with its name and status, and the fields kept for it here (such as its scan
 * counter) from its record, which an update by id makes when the job has none.
 */
@Repository
public class EndeavourJobDAOStore extends StoreDAOSupport<EndeavourJobDTO> implements EndeavourJobDAO {

    @Autowired
    private JobStore jobs;

    public EndeavourJobDAOStore() {
        super(EndeavourJobDTO.class);
    }

    @Override
    public List<EndeavourJobDTO> getJobsByServiceId(String id) {
        return filterRecords("serviceId", id);
    }

    @Override
    public List<EndeavourJobDTO> listAll() {
        return listRecords();
    }

    @Override
    public void update(EndeavourJobDTO dto) {
        updateRecord(dto);
    }

    @Override
    public EndeavourJobDTO read(long id) {
        Map<String, Object> job = jobs.getJob(id);
        if (job == null) {
            return readRecord(id);
        }
        EndeavourJobDTO dto;
        try {
            dto = readRecord(id);
        } catch (XSBRecordDoesNotExistException e) {
            dto = new EndeavourJobDTO();
            dto.setId(id);
        }
        dto.setName((String) job.get("name"));
        dto.setStatus((String) job.get("status"));
        return dto;
    }

    /** Sets the fields the update gives (those not null) on the job's record. */
    @Override
    public void update(long id, EndeavourJobDTO dto) {
        EndeavourJobDTO job = read(id);
        if (dto.getStatus() != null) {
            job.setStatus(dto.getStatus());
        }
        if (dto.getRunUserCtx() != null) {
            job.setRunUserCtx(dto.getRunUserCtx());
        }
        if (dto.getServiceId() != null) {
            job.setServiceId(dto.getServiceId());
        }
        if (dto.getScanCounter() != null) {
            job.setScanCounter(dto.getScanCounter());
        }
        if (dto.getSubType() != null) {
            job.setSubType(dto.getSubType());
        }
        putRecord(id, job);
    }
}
