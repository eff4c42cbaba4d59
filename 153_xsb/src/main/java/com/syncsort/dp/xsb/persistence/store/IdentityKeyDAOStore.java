/*
 * Serves IdentityKeyDAO from the record store, with read by id, create, list all, update and
 * delete by id each passed straight to the inherited StoreDAOSupport helper of the same purpose.
 * No state is kept here.
 */
package com.syncsort.dp.xsb.persistence.store;

import com.syncsort.dp.xsb.persistence.dao.IdentityKeyDAO;
import com.syncsort.dp.xsb.persistence.dto.IdentityKeyDTO;
import java.util.List;
import org.springframework.stereotype.Repository;

/** IdentityKeyDAO kept in the record store, one record per {@link IdentityKeyDTO}. */
@Repository
public class IdentityKeyDAOStore extends StoreDAOSupport<IdentityKeyDTO> implements IdentityKeyDAO {

    /**
     * Handing IdentityKeyDTO.class to the superclass fixes the type that the inherited record
     * helpers read and write.
     */
    public IdentityKeyDAOStore() {
        super(IdentityKeyDTO.class);
    }

    @Override
    public IdentityKeyDTO read(long id) {
        return readRecord(id);
    }

    @Override
    public Long create(IdentityKeyDTO dto) {
        Long id = createRecord(dto);
        return id;
    }

    @Override
    public List<IdentityKeyDTO> listAll() {
        return listRecords();
    }

    @Override
    public void update(IdentityKeyDTO dto) {
        updateRecord(dto);
    }

    @Override
    public void delete(long id) {
        deleteRecord(id);
    }
}
