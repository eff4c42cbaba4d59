/*
 * Keeps access-log entries as records. queryAccessLogs searches them, cuts out one block, and
 * stamps each entry with its page and the match total. lockAccessLog and unlockAccessLog share one
 * lock, so a caller can keep other threads out between the two calls.
 */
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

    /**
     * Reentrant, so the owning thread may lock again; every lock needs an unlock from that same
     * thread, and an unlock by another thread throws IllegalMonitorStateException.
     */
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
        // the block [startIndex, startIndex + requestCount) of the matching entries; each carries
        // its page index and the number of matching entries
        List<LogDTO> all = searchRecords(criteria);
        int size = criteria == null ? 0 : criteria.getRequestCount();
        int from = criteria == null ? 0 : Math.min(Math.max(criteria.getStartIndex(), 0), all.size());
        // Example with 25 matches: startIndex 10 and requestCount 10 give from 10 and to 20. A
        // requestCount of 0 or less returns every match from "from" on, and a startIndex of 40 is
        // clamped to 25, which gives an empty block.
        int to = size <= 0 ? all.size() : (int) Math.min(all.size(), (long) from + size);
        List<LogDTO> block = new java.util.ArrayList<LogDTO>(all.subList(from, to));
        for (LogDTO dto : block) {
            // The page is counted in whole blocks: startIndex 15 with requestCount 10 gives page
            // 1.
            dto.setPage((long) (size <= 0 ? 0 : from / size));
            dto.setTotal((long) all.size());
        }
        return block;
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
