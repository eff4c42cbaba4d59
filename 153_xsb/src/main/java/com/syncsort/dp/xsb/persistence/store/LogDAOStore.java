package com.syncsort.dp.xsb.persistence.store;

import com.syncsort.dp.xsb.persistence.dao.LogDAO;
import com.syncsort.dp.xsb.persistence.dto.LogDTO;
import com.syncsort.dp.xsb.persistence.dto.LogQueryCriteria;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import org.springframework.stereotype.Repository;

/** LogDAO kept in the record store, one record per {@link LogDTO}. */
@Repository
public class LogDAOStore extends StoreDAOSupport<LogDTO> implements LogDAO {

    private final ReentrantLock accessLogLock = new ReentrantLock();

    public LogDAOStore() {
        super(LogDTO.class);
    }

    @Override
    public Integer getTotalAccessLogCount() {
        return (int) countRecords();
    }

    @Override
    public List<LogDTO> queryAccessLogs(LogQueryCriteria criteria) {
        return searchRecords(criteria);
    }

    @Override
    public void addAccessLog(LogDTO dto) {
        Long id = createRecord(dto);
    }

    @Override
    public void lockAccessLog() {
        accessLogLock.lock();
    }

    @Override
    public void unlockAccessLog() {
        accessLogLock.unlock();
    }
}
