/*
 * Serves IbmFcmNodeDAO from the record store. Create, update, delete, list all and read by id each
 * go to the inherited StoreDAOSupport helper of the same purpose, and criteria queries go to its
 * search helper.
 */
package com.syncsort.dp.xsb.persistence.store;

import com.syncsort.dp.xsb.persistence.dao.IbmFcmNodeDAO;
import com.syncsort.dp.xsb.persistence.dto.IbmFcmNodeDTO;
import com.syncsort.dp.xsb.persistence.dto.IbmFcmNodeQueryCriteria;
import java.util.List;
import org.springframework.stereotype.Repository;

/** IbmFcmNodeDAO kept in the record store, one record per {@link IbmFcmNodeDTO}. */
@Repository
public class IbmFcmNodeDAOStore extends StoreDAOSupport<IbmFcmNodeDTO> implements IbmFcmNodeDAO {

    public IbmFcmNodeDAOStore() {
        super(IbmFcmNodeDTO.class);
    }

    @Override
    public Long create(IbmFcmNodeDTO dto) {
        Long id = createRecord(dto);
        return id;
    }

    @Override
    public void update(IbmFcmNodeDTO dto) {
        updateRecord(dto);
    }

    @Override
    public void delete(long id) {
        deleteRecord(id);
    }

    @Override
    public List<IbmFcmNodeDTO> listAll() {
        return listRecords();
    }

    @Override
    public IbmFcmNodeDTO read(long id) {
        return readRecord(id);
    }

    /**
     * The criteria object reaches searchRecords unchanged, so which of its fields are matched, and
     * how, is decided there.
     */
    @Override
    public List<IbmFcmNodeDTO> query(IbmFcmNodeQueryCriteria criteria) {
        return searchRecords(criteria);
    }
}
