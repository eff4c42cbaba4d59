/*
 * Contract for EndeavourJobDTO records: read them by long id, list them all, or list them by a
 * service id given as a String. No create or delete is declared.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.EndeavourJobDTO;
import java.util.List;

public interface EndeavourJobDAO {

    List<EndeavourJobDTO> getJobsByServiceId(String id);

    List<EndeavourJobDTO> listAll();

    void update(EndeavourJobDTO dto);

    EndeavourJobDTO read(long id);

    /**
     * This overload takes the id apart from the DTO; update(dto) takes the DTO alone.
     */
    void update(long id, EndeavourJobDTO dto);
}
