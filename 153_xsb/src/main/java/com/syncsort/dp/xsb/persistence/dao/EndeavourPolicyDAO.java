/*
 * Read-only contract for EndeavourPolicyDTO records: list them all, filter them through an
 * EndeavourPolicySearchCriteria, or look one up by name.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicySearchCriteria;
import java.util.List;

public interface EndeavourPolicyDAO {

    List<EndeavourPolicyDTO> search(EndeavourPolicySearchCriteria criteria);

    List<EndeavourPolicyDTO> listAll();

    /**
     * Declared to return Object rather than EndeavourPolicyDTO, so callers must cast the result.
     */
    Object readByName(String name);
}
