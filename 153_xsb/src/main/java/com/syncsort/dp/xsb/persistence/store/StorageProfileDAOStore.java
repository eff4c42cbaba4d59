/*
 * Keeps storage profile (SLA policy) DTOs as records of one kind whose names are unique among
 * them. Create rejects any taken name, and update rejects a name held by another record. Listing
 * can use generic property filters, the search criteria applied in memory here, or nothing at all.
 * Both counts reuse these paths.
 */
package com.syncsort.dp.xsb.persistence.store;

import com.syncsort.dp.xsb.commons.XSBFilters;
import com.syncsort.dp.xsb.persistence.dao.StorageProfileDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBDuplicateRecordException;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordAlreadyExistException;
import com.syncsort.dp.xsb.persistence.dto.StorageProfileDTO;
import com.syncsort.dp.xsb.persistence.dto.StorageProfileSearchCriteria;
import java.util.List;
import org.springframework.stereotype.Repository;

/** StorageProfileDAO kept in the record store, one record per {@link StorageProfileDTO}. */
@Repository
public class StorageProfileDAOStore extends StoreDAOSupport<StorageProfileDTO> implements StorageProfileDAO {

    public StorageProfileDAOStore() {
        super(StorageProfileDTO.class);
    }

    @Override
    public List<StorageProfileDTO> listAll(XSBFilters filters) {
        // Each filter's value is compared as text with the record property of the same name, and a
        // record must satisfy all of them.
        return filterRecords(filters);
    }

    @Override
    public long getTotalStorageProfileCount() {
        // Counts every record of the kind, with no filtering.
        return countRecords();
    }

    @Override
    public StorageProfileDTO read(Long id) {
        return readRecord(id);
    }

    @Override
    public Long create(StorageProfileDTO dto) {
        if (nameTaken(dto, null)) {
            // Create throws XSBRecordAlreadyExistException, while update throws
            // XSBDuplicateRecordException for the same clash, so a caller catching one type sees
            // only that path.
            throw new XSBRecordAlreadyExistException("SLA policy " + dto.getName() + " already exists");
        }
        Long id = createRecord(dto);
        return id;
    }

    @Override
    public void delete(Long id) {
        deleteRecord(id);
    }

    @Override
    public void update(StorageProfileDTO dto) {
        // Passing the profile's own id excludes its stored record, so saving a profile under its
        // unchanged name passes.
        if (nameTaken(dto, dto.getId())) {
            throw new XSBDuplicateRecordException("SLA policy " + dto.getName() + " already exists");
        }
        updateRecord(dto);
    }

    @Override
    public List<StorageProfileDTO> listAll() {
        return listRecords();
    }

    @Override
    public List<StorageProfileDTO> listAll(StorageProfileSearchCriteria criteria) {
        // names, ids and types are matched here against the record's name, id and type; a null or empty type matches every record, else ignoring case
        List<StorageProfileDTO> out = listRecords();
        // Criteria fields differ in what counts as unset. profileNames must not be null and is
        // skipped only when empty. uniqueIds applies whenever it is non-null, so an empty id list
        // removes every record. types compare exactly, so "Gold" in types misses a record of type
        // "gold" that type "Gold" would keep.
        out.removeIf(dto -> !criteria.getProfileNames().isEmpty() && !criteria.getProfileNames().contains(dto.getName())
                || criteria.getUniqueIds() != null && !criteria.getUniqueIds().contains(dto.getId())
                || criteria.getTypes() != null && !criteria.getTypes().isEmpty() && !criteria.getTypes().contains(dto.getType())
                || criteria.getType() != null && !criteria.getType().isEmpty() && !criteria.getType().equalsIgnoreCase(dto.getType()));
        return out;
    }

    @Override
    public long getTotalStorageProfileCount(StorageProfileSearchCriteria criteria) {
        // Builds the full filtered list only to count it, so the cost grows with the number of
        // records.
        return (long) listAll(criteria).size();
    }
}
