/*
 * Contract for the access log: count its entries, query them through LogQueryCriteria, append a
 * LogDTO, and take or release a lock through the paired calls lockAccessLog and unlockAccessLog.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.LogDTO;
import com.syncsort.dp.xsb.persistence.dto.LogQueryCriteria;
import java.util.List;

public interface LogDAO {

    /**
     * Returns a boxed Integer rather than a primitive int.
     */
    Integer getTotalAccessLogCount();

    List<LogDTO> queryAccessLogs(LogQueryCriteria criteria);

    void addAccessLog(LogDTO dto);

    void lockAccessLog();

    void unlockAccessLog();
}
