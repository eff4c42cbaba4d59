/*
 * Serves ScriptServerDAO from the record store, with create, update, delete by id, list all and
 * read by id each passed straight to the inherited StoreDAOSupport helper of the same purpose. No
 * state is kept here.
 */
package com.syncsort.dp.xsb.persistence.store;

import com.syncsort.dp.xsb.persistence.dao.ScriptServerDAO;
import com.syncsort.dp.xsb.persistence.dto.ScriptServerDTO;
import java.util.List;
import org.springframework.stereotype.Repository;

/** ScriptServerDAO kept in the record store, one record per {@link ScriptServerDTO}. */
@Repository
public class ScriptServerDAOStore extends StoreDAOSupport<ScriptServerDTO> implements ScriptServerDAO {

    /**
     * Handing ScriptServerDTO.class to the superclass fixes the type that the inherited record
     * helpers read and write.
     */
    public ScriptServerDAOStore() {
        super(ScriptServerDTO.class);
    }

    @Override
    public Long create(ScriptServerDTO dto) {
        Long id = createRecord(dto);
        return id;
    }

    @Override
    public void update(ScriptServerDTO dto) {
        updateRecord(dto);
    }

    @Override
    public void delete(long id) {
        deleteRecord(id);
    }

    @Override
    public List<ScriptServerDTO> listAll() {
        return listRecords();
    }

    @Override
    public ScriptServerDTO read(Long id) {
        return readRecord(id);
    }
}
