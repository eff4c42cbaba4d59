/*
 * Implements AssociationOptionsDiffDAO on StoreDAOSupport for AssociationOptionsDiffDTO, with only
 * list, read and create, each passed straight to the matching base helper; this store has no
 * update or delete method.
 */
package com.syncsort.dp.xsb.persistence.store;

import com.syncsort.dp.xsb.persistence.dao.AssociationOptionsDiffDAO;
import com.syncsort.dp.xsb.persistence.dto.AssociationOptionsDiffDTO;
import java.util.List;
import org.springframework.stereotype.Repository;

/** AssociationOptionsDiffDAO kept in the record store, one record per {@link AssociationOptionsDiffDTO}. */
@Repository
public class AssociationOptionsDiffDAOStore extends StoreDAOSupport<AssociationOptionsDiffDTO> implements AssociationOptionsDiffDAO {

    public AssociationOptionsDiffDAOStore() {
        super(AssociationOptionsDiffDTO.class);
    }

    @Override
    public List<AssociationOptionsDiffDTO> listAll() {
        return listRecords();
    }

    @Override
    public AssociationOptionsDiffDTO read(Long id) {
        return readRecord(id);
    }

    @Override
    public Long create(AssociationOptionsDiffDTO dto) {
        // Returns the id that createRecord assigns to the new record.
        Long id = createRecord(dto);
        return id;
    }
}
