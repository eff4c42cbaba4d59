/*
 * Keeps storage DTOs as records of one kind, and every method delegates to StoreDAOSupport. Reads,
 * updates and deletes of an unknown id therefore throw the not-found exception. Both search
 * methods load all records and filter them in memory.
 */
package com.syncsort.dp.xsb.persistence.store;

import com.syncsort.dp.xsb.persistence.dao.StorageDAO;
import com.syncsort.dp.xsb.persistence.dto.StorageCommonDTO;
import com.syncsort.dp.xsb.persistence.dto.StorageSearchCriteria;
import java.util.List;
import org.springframework.stereotype.Repository;

/** StorageDAO kept in the record store, one record per {@link StorageCommonDTO}. */
@Repository
public class StorageDAOStore extends StoreDAOSupport<StorageCommonDTO> implements StorageDAO {

    public StorageDAOStore() {
        super(StorageCommonDTO.class);
    }

    @Override
    public StorageCommonDTO read(long id) {
        return readRecord(id);
    }

    @Override
    public List<StorageCommonDTO> listAll() {
        return listRecords();
    }

    @Override
    public void update(StorageCommonDTO dto) {
        updateRecord(dto);
    }

    @Override
    public Long create(StorageCommonDTO dto) {
        Long id = createRecord(dto);
        return id;
    }

    @Override
    public void delete(long id) {
        deleteRecord(id);
    }

    @Override
    public void permanentlyDelete(long id) {
        // Does the same as delete: the record is removed from the store either way.
        deleteRecord(id);
    }

    @Override
    public List<StorageCommonDTO> findAllBySiteId(String id) {
        // Compares each record's siteId property with the id as text, so a numeric siteId of 5
        // matches "5". A record without a siteId getter reads as null and matches only a null id.
        return filterRecords("siteId", id);
    }

    @Override
    public List<StorageCommonDTO> listAll(StorageSearchCriteria criteria) {
        // Keeps records that match every non-null, non-empty getter of the criteria; a null
        // criteria returns every record.
        return searchRecords(criteria);
    }
}
