/*
 * CRUD contract for ScriptServerDTO records: delete takes a primitive long, read takes a boxed
 * Long, and listAll returns them as a list.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.ScriptServerDTO;
import java.util.List;

public interface ScriptServerDAO {

    Long create(ScriptServerDTO dto);

    void update(ScriptServerDTO dto);

    void delete(long id);

    List<ScriptServerDTO> listAll();

    ScriptServerDTO read(Long id);
}
