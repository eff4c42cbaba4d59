/*
 * Serves NetappDAO from the record store, with create, update, delete, list all and read by id
 * each passed to the inherited StoreDAOSupport helper of the same purpose. No state is kept here.
 */
package com.syncsort.dp.xsb.persistence.store;

import com.syncsort.dp.xsb.persistence.dao.NetappDAO;
import com.syncsort.dp.xsb.persistence.dto.NetappDTO;
import java.util.List;
import org.springframework.stereotype.Repository;

/** NetappDAO kept in the record store, one record per {@link NetappDTO}. */
@Repository
public class NetappDAOStore extends StoreDAOSupport<NetappDTO> implements NetappDAO {

    /**
     * Handing NetappDTO.class to the superclass fixes the type that the inherited record helpers
     * read and write for this DAO.
     */
    public NetappDAOStore() {
        super(NetappDTO.class);
    }

    @Override
    public Long create(NetappDTO dto) {
        Long id = createRecord(dto);
        return id;
    }

    @Override
    public void update(NetappDTO dto) {
        updateRecord(dto);
    }

    @Override
    public void delete(long id) {
        deleteRecord(id);
    }

    @Override
    public List<NetappDTO> listAll() {
        return listRecords();
    }

    @Override
    public NetappDTO read(Long id) {
        return readRecord(id);
    }
}
