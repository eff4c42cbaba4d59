/*
 * Serves IBMSVCDAO from the record store, with create, update, delete, list all and read by id
 * each passed to the inherited StoreDAOSupport helper of the same purpose. No state is kept here.
 */
package com.syncsort.dp.xsb.persistence.store;

import com.syncsort.dp.xsb.persistence.dao.IBMSVCDAO;
import com.syncsort.dp.xsb.persistence.dto.IBMSVCDTO;
import java.util.List;
import org.springframework.stereotype.Repository;

/** IBMSVCDAO kept in the record store, one record per {@link IBMSVCDTO}. */
@Repository
public class IBMSVCDAOStore extends StoreDAOSupport<IBMSVCDTO> implements IBMSVCDAO {

    /**
     * Handing IBMSVCDTO.class to the superclass fixes the type that the inherited record helpers
     * read and write for this DAO.
     */
    public IBMSVCDAOStore() {
        super(IBMSVCDTO.class);
    }

    @Override
    public Long create(IBMSVCDTO dto) {
        Long id = createRecord(dto);
        return id;
    }

    @Override
    public void update(IBMSVCDTO dto) {
        updateRecord(dto);
    }

    @Override
    public void delete(long id) {
        deleteRecord(id);
    }

    @Override
    public List<IBMSVCDTO> listAll() {
        return listRecords();
    }

    @Override
    public IBMSVCDTO read(Long id) {
        return readRecord(id);
    }
}
