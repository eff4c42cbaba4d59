/*
 * Serves OssmProxyDAO from the record store, passing update, list, create, read and delete to the
 * inherited StoreDAOSupport helpers. Reads and deletes come in two overloads each, one taking a
 * numeric id and one taking a string.
 */
package com.syncsort.dp.xsb.persistence.store;

import com.syncsort.dp.xsb.persistence.dao.OssmProxyDAO;
import com.syncsort.dp.xsb.persistence.dto.OssmProxyDTO;
import java.util.List;
import org.springframework.stereotype.Repository;

/** OssmProxyDAO kept in the record store, one record per {@link OssmProxyDTO}. */
@Repository
public class OssmProxyDAOStore extends StoreDAOSupport<OssmProxyDTO> implements OssmProxyDAO {

    public OssmProxyDAOStore() {
        super(OssmProxyDTO.class);
    }

    @Override
    public void update(OssmProxyDTO dto) {
        updateRecord(dto);
    }

    @Override
    public List<OssmProxyDTO> listAll() {
        return listRecords();
    }

    @Override
    public OssmProxyDTO read(Long id) {
        return readRecord(id);
    }

    @Override
    public Long create(OssmProxyDTO dto) {
        Long id = createRecord(dto);
        return id;
    }

    /**
     * Overload resolution picks the path: a String goes to the string-keyed readRecord and
     * deleteRecord, and a Long to the id-keyed ones. What the string is matched against is settled
     * by those helpers.
     */
    @Override
    public OssmProxyDTO read(String value) {
        return readRecord(value);
    }

    @Override
    public void delete(String value) {
        deleteRecord(value);
    }

    @Override
    public void delete(Long id) {
        deleteRecord(id);
    }
}
