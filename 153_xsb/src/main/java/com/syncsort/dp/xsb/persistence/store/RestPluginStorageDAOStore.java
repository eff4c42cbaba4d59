/*
 * Serves RestPluginStorageDAO from the record store, with read by id, list all, create, update and
 * delete by id each passed straight to the inherited StoreDAOSupport helper of the same purpose.
 * No state is kept here.
 */
package com.syncsort.dp.xsb.persistence.store;

import com.syncsort.dp.xsb.persistence.dao.RestPluginStorageDAO;
import com.syncsort.dp.xsb.persistence.dto.RestPluginStorageDTO;
import java.util.List;
import org.springframework.stereotype.Repository;

/** RestPluginStorageDAO kept in the record store, one record per {@link RestPluginStorageDTO}. */
@Repository
public class RestPluginStorageDAOStore extends StoreDAOSupport<RestPluginStorageDTO> implements RestPluginStorageDAO {

    public RestPluginStorageDAOStore() {
        super(RestPluginStorageDTO.class);
    }

    @Override
    public RestPluginStorageDTO read(long id) {
        return readRecord(id);
    }

    @Override
    public List<RestPluginStorageDTO> listAll() {
        return listRecords();
    }

    @Override
    public long create(RestPluginStorageDTO dto) {
        Long id = createRecord(dto);
        // The interface returns a primitive long, so the Long from createRecord is unboxed on
        // return, and a null would throw NullPointerException.
        return id;
    }

    @Override
    public void update(RestPluginStorageDTO dto) {
        updateRecord(dto);
    }

    @Override
    public void delete(long id) {
        deleteRecord(id);
    }
}
