/*
 * Serves PureStorageDAO from the record store, with read by id, list all, create, update and
 * delete by id each passed straight to the inherited StoreDAOSupport helper of the same purpose.
 * No state is kept here.
 */
package com.syncsort.dp.xsb.persistence.store;

import com.syncsort.dp.xsb.persistence.dao.PureStorageDAO;
import com.syncsort.dp.xsb.persistence.dto.PureStorageDTO;
import java.util.List;
import org.springframework.stereotype.Repository;

/** PureStorageDAO kept in the record store, one record per {@link PureStorageDTO}. */
@Repository
public class PureStorageDAOStore extends StoreDAOSupport<PureStorageDTO> implements PureStorageDAO {

    /**
     * Handing PureStorageDTO.class to the superclass fixes the type that the inherited record
     * helpers read and write.
     */
    public PureStorageDAOStore() {
        super(PureStorageDTO.class);
    }

    @Override
    public PureStorageDTO read(long id) {
        return readRecord(id);
    }

    @Override
    public List<PureStorageDTO> listAll() {
        return listRecords();
    }

    @Override
    public Long create(PureStorageDTO dto) {
        Long id = createRecord(dto);
        return id;
    }

    @Override
    public void update(PureStorageDTO dto) {
        updateRecord(dto);
    }

    @Override
    public void delete(long id) {
        deleteRecord(id);
    }
}
