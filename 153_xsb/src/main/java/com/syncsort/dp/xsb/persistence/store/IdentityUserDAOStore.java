/*
 * Serves IdentityUserDAO from the record store, with read by id, list all, create, update and
 * delete by id each passed straight to the inherited StoreDAOSupport helper of the same purpose.
 * No state is kept here.
 */
package com.syncsort.dp.xsb.persistence.store;

import com.syncsort.dp.xsb.persistence.dao.IdentityUserDAO;
import com.syncsort.dp.xsb.persistence.dto.IdentityUserDTO;
import java.util.List;
import org.springframework.stereotype.Repository;

/** IdentityUserDAO kept in the record store, one record per {@link IdentityUserDTO}. */
@Repository
public class IdentityUserDAOStore extends StoreDAOSupport<IdentityUserDTO> implements IdentityUserDAO {

    /**
     * Handing IdentityUserDTO.class to the superclass fixes the type that the inherited record
     * helpers read and write.
     */
    public IdentityUserDAOStore() {
        super(IdentityUserDTO.class);
    }

    @Override
    public IdentityUserDTO read(long id) {
        return readRecord(id);
    }

    @Override
    public List<IdentityUserDTO> listAll() {
        return listRecords();
    }

    @Override
    public Long create(IdentityUserDTO dto) {
        Long id = createRecord(dto);
        return id;
    }

    @Override
    public void update(IdentityUserDTO dto) {
        updateRecord(dto);
    }

    @Override
    public void delete(long id) {
        deleteRecord(id);
    }
}
