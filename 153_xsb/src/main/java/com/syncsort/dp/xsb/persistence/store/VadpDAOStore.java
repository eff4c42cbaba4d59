/*
 * Keeps VADP DTOs as records of one kind. read and getVadp perform the same look-up, and
 * updateVadp and addVadp return the DTO they were given.
 */
package com.syncsort.dp.xsb.persistence.store;

import com.syncsort.dp.xsb.persistence.dao.VadpDAO;
import com.syncsort.dp.xsb.persistence.dto.VadpDTO;
import java.util.List;
import org.springframework.stereotype.Repository;

/** VadpDAO kept in the record store, one record per {@link VadpDTO}. */
@Repository
public class VadpDAOStore extends StoreDAOSupport<VadpDTO> implements VadpDAO {

    public VadpDAOStore() {
        super(VadpDTO.class);
    }

    @Override
    public VadpDTO read(long id) {
        return readRecord(id);
    }

    @Override
    public List<VadpDTO> listAll() {
        return listRecords();
    }

    @Override
    public VadpDTO getVadp(long id) {
        return readRecord(id);
    }

    @Override
    public VadpDTO updateVadp(VadpDTO vadp) {
        updateRecord(vadp);
        // Returns the caller's DTO, not a fresh read of the record.
        return vadp;
    }

    @Override
    public VadpDTO addVadp(VadpDTO dto) {
        // The new sequence id is written into the DTO, so the returned object carries it even
        // though the id is not returned separately.
        createRecord(dto);
        return dto;
    }

    @Override
    public void delete(Long id) {
        deleteRecord(id);
    }
}
