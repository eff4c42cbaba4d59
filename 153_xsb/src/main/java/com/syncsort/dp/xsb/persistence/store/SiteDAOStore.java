/*
 * Keeps sites as records of the SiteDTO kind. Listing, reading by id or name and updating go
 * straight to StoreDAOSupport. Creation either keeps a preset id or checks that the name is free
 * and then draws a new id from the store's sequence.
 */
package com.syncsort.dp.xsb.persistence.store;

import com.syncsort.dp.xsb.persistence.dao.SiteDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordAlreadyExistException;
import com.syncsort.dp.xsb.persistence.dto.SiteDTO;
import java.util.List;
import org.springframework.stereotype.Repository;

/** SiteDAO kept in the record store, one record per {@link SiteDTO}. */
@Repository
public class SiteDAOStore extends StoreDAOSupport<SiteDTO> implements SiteDAO {

    public SiteDAOStore() {
        super(SiteDTO.class);
    }

    @Override
    public List<SiteDTO> listAll() {
        return listRecords();
    }

    @Override
    public SiteDTO read(long id) {
        return readRecord(id);
    }

    @Override
    public Long create(SiteDTO dto) {
        // A preset id skips both the name check and the sequence, and the record is inserted
        // directly under that id with the DTO's name as its look-up name.
        if (dto.getId() != null) {
            // a site with a fixed id (the default site) keeps it
            store.insert(SiteDTO.class.getName(), String.valueOf(dto.getId()), dto.getName(), dto, null);
            return dto.getId();
        }
        // Passing null as the id to exclude means any existing site with this name counts as
        // taken; a DTO with no name never counts.
        if (nameTaken(dto, null)) {
            throw new XSBRecordAlreadyExistException("Site " + dto.getName() + " already exists");
        }
        // createRecord also writes the new id into the DTO, so the caller's object matches the
        // stored record.
        Long id = createRecord(dto);
        return id;
    }

    @Override
    public void update(SiteDTO dto) {
        updateRecord(dto);
    }

    @Override
    public SiteDTO readByName(String name) {
        return readRecordByName(name);
    }
}
