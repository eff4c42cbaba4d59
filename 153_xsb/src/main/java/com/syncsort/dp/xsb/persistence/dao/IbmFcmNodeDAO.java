/*
 * CRUD contract for IbmFcmNodeDTO records, addressed by long id, with a full listing and a
 * criteria-based query.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.IbmFcmNodeDTO;
import com.syncsort.dp.xsb.persistence.dto.IbmFcmNodeQueryCriteria;
import java.util.List;

public interface IbmFcmNodeDAO {

    Long create(IbmFcmNodeDTO dto);

    void update(IbmFcmNodeDTO dto);

    void delete(long id);

    List<IbmFcmNodeDTO> listAll();

    IbmFcmNodeDTO read(long id);

    /**
     * Filters through IbmFcmNodeQueryCriteria, while listAll returns the unfiltered list.
     */
    List<IbmFcmNodeDTO> query(IbmFcmNodeQueryCriteria criteria);
}
