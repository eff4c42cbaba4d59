/*
 * Implements AssociationProfilesDiffDAO on StoreDAOSupport for AssociationProfilesDiffDTO, with
 * only list, read and create, each passed straight to the matching base helper; this store has no
 * update or delete method.
 */
package com.syncsort.dp.xsb.persistence.store;

import com.syncsort.dp.xsb.persistence.dao.AssociationProfilesDiffDAO;
import com.syncsort.dp.xsb.persistence.dto.AssociationProfilesDiffDTO;
import java.util.List;
import org.springframework.stereotype.Repository;

/** AssociationProfilesDiffDAO kept in the record store, one record per {@link AssociationProfilesDiffDTO}. */
@Repository
public class AssociationProfilesDiffDAOStore extends StoreDAOSupport<AssociationProfilesDiffDTO> implements AssociationProfilesDiffDAO {

    public AssociationProfilesDiffDAOStore() {
        super(AssociationProfilesDiffDTO.class);
    }

    @Override
    public List<AssociationProfilesDiffDTO> listAll() {
        return listRecords();
    }

    @Override
    public AssociationProfilesDiffDTO read(Long id) {
        return readRecord(id);
    }

    @Override
    public Long create(AssociationProfilesDiffDTO dto) {
        // Returns the id that createRecord assigns to the new record.
        Long id = createRecord(dto);
        return id;
    }
}
