/*
 * Stores security scan server DTOs as records of one kind, reading them by id and rewriting them
 * in place. Both calls go through StoreDAOSupport, which throws the not-found exception when no
 * record matches.
 */
package com.syncsort.dp.xsb.persistence.store;

import com.syncsort.dp.xsb.persistence.dao.SecurityScanServerDAO;
import com.syncsort.dp.xsb.persistence.dto.SecurityScanServerDTO;
import java.util.List;
import org.springframework.stereotype.Repository;

/** SecurityScanServerDAO kept in the record store, one record per {@link SecurityScanServerDTO}. */
@Repository
public class SecurityScanServerDAOStore extends StoreDAOSupport<SecurityScanServerDTO> implements SecurityScanServerDAO {

    /**
     * Registers SecurityScanServerDTO as the record kind and as the class that stored records are
     * turned back into.
     */
    public SecurityScanServerDAOStore() {
        super(SecurityScanServerDTO.class);
    }

    @Override
    public void update(SecurityScanServerDTO dto) {
        // Fails with the not-found exception when the DTO has no id or nothing is stored under it;
        // it never creates a record.
        updateRecord(dto);
    }

    @Override
    public SecurityScanServerDTO read(Long id) {
        return readRecord(id);
    }
}
