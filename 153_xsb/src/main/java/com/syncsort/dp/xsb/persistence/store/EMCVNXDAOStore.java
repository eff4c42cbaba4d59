/*
 * Serves EMCVNXDAO from the record store. Each of its five operations (read by id, list all,
 * create, update, delete by id) goes straight to the inherited StoreDAOSupport helper of the same
 * purpose, and no state is kept here.
 */
package com.syncsort.dp.xsb.persistence.store;

import com.syncsort.dp.xsb.persistence.dao.EMCVNXDAO;
import com.syncsort.dp.xsb.persistence.dto.EMCVNXDTO;
import java.util.List;
import org.springframework.stereotype.Repository;

/** EMCVNXDAO kept in the record store, one record per {@link EMCVNXDTO}. */
@Repository
public class EMCVNXDAOStore extends StoreDAOSupport<EMCVNXDTO> implements EMCVNXDAO {

    /**
     * Handing EMCVNXDTO.class to the superclass fixes the type that the inherited record helpers
     * read and write for this DAO.
     */
    public EMCVNXDAOStore() {
        super(EMCVNXDTO.class);
    }

    @Override
    public EMCVNXDTO read(long id) {
        return readRecord(id);
    }

    @Override
    public List<EMCVNXDTO> listAll() {
        return listRecords();
    }

    @Override
    public Long create(EMCVNXDTO dto) {
        Long id = createRecord(dto);
        return id;
    }

    @Override
    public void update(EMCVNXDTO dto) {
        updateRecord(dto);
    }

    @Override
    public void delete(long id) {
        deleteRecord(id);
    }
}
