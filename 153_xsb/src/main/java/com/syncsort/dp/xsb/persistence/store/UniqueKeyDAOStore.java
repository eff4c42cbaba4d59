/*
 * Keeps unique key DTOs as records of one kind that are only created and read back by name.
 * Creation draws a new sequence id and does no name check, so two keys may share a name.
 */
package com.syncsort.dp.xsb.persistence.store;

import com.syncsort.dp.xsb.persistence.dao.UniqueKeyDAO;
import com.syncsort.dp.xsb.persistence.dto.UniqueKeyDTO;
import java.util.List;
import org.springframework.stereotype.Repository;

/** UniqueKeyDAO kept in the record store, one record per {@link UniqueKeyDTO}. */
@Repository
public class UniqueKeyDAOStore extends StoreDAOSupport<UniqueKeyDTO> implements UniqueKeyDAO {

    public UniqueKeyDAOStore() {
        super(UniqueKeyDTO.class);
    }

    @Override
    public UniqueKeyDTO readByName(String name) {
        // Throws the not-found exception when no record has this name.
        return readRecordByName(name);
    }

    @Override
    public Long create(UniqueKeyDTO dto) {
        Long id = createRecord(dto);
        return id;
    }
}
