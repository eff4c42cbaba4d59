package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.HypervisorDTO;
import com.syncsort.dp.xsb.persistence.dto.HypervisorSearchCriteria;
import java.util.List;

public interface HypervisorDAO {

    HypervisorDTO read(long id);

    List<HypervisorDTO> listAll();

    Long create(HypervisorDTO dto);

    void update(HypervisorDTO dto);

    void delete(long id);

    void deleteNow(long id);

    List<HypervisorDTO> listAll(HypervisorSearchCriteria criteria);

    HypervisorDTO readIncludeDeleted(Long id);
}
