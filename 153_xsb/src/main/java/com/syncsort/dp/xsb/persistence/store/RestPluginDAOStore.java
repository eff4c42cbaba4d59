/*
 * Serves RestPluginDAO from the record store, with create, read by id, delete by id, list all and
 * update each passed straight to the inherited StoreDAOSupport helper of the same purpose. No
 * state is kept here.
 */
package com.syncsort.dp.xsb.persistence.store;

import com.syncsort.dp.xsb.persistence.dao.RestPluginDAO;
import com.syncsort.dp.xsb.persistence.dto.RestPluginDTO;
import java.util.List;
import org.springframework.stereotype.Repository;

/** RestPluginDAO kept in the record store, one record per {@link RestPluginDTO}. */
@Repository
public class RestPluginDAOStore extends StoreDAOSupport<RestPluginDTO> implements RestPluginDAO {

    public RestPluginDAOStore() {
        super(RestPluginDTO.class);
    }

    @Override
    public long create(RestPluginDTO dto) {
        Long id = createRecord(dto);
        // The method returns a primitive long, so the Long from createRecord is unboxed here, and
        // a null would throw NullPointerException.
        return id;
    }

    @Override
    public RestPluginDTO read(long id) {
        return readRecord(id);
    }

    @Override
    public void delete(long id) {
        deleteRecord(id);
    }

    @Override
    public List<RestPluginDTO> listAll() {
        return listRecords();
    }

    @Override
    public void update(RestPluginDTO dto) {
        updateRecord(dto);
    }
}
