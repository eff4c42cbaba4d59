/*
 * CRUD contract for HypervisorDTO records with two removal calls, delete and deleteNow, and three
 * listAll overloads: unfiltered, by HypervisorSearchCriteria, and by XSBFilters.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.HypervisorDTO;
import com.syncsort.dp.xsb.persistence.dto.HypervisorSearchCriteria;
import com.syncsort.dp.xsb.commons.XSBFilters;
import java.util.List;

public interface HypervisorDAO {

    HypervisorDTO read(long id);

    List<HypervisorDTO> listAll();

    Long create(HypervisorDTO dto);

    void update(HypervisorDTO dto);

    void delete(long id);

    void deleteNow(long id);

    /**
     * A bare null argument matches both this overload and the XSBFilters one, so it will not
     * compile without a cast.
     */
    List<HypervisorDTO> listAll(HypervisorSearchCriteria criteria);

    List<HypervisorDTO> listAll(XSBFilters filters);

    /**
     * Takes a boxed Long, while read takes a primitive long.
     */
    HypervisorDTO readIncludeDeleted(Long id);
}
