/*
 * Serves HypervisorDAO from the record store, passing reads, creates, updates and deletes to the
 * inherited StoreDAOSupport helpers. Logical deletion is only a flag on the DTO. The criteria
 * listing reads every record and keeps or drops each by that flag, while read and
 * readIncludeDeleted return a record whatever its flag.
 */
package com.syncsort.dp.xsb.persistence.store;

import com.syncsort.dp.xsb.persistence.dao.HypervisorDAO;
import com.syncsort.dp.xsb.persistence.dto.HypervisorDTO;
import com.syncsort.dp.xsb.persistence.dto.HypervisorSearchCriteria;
import com.syncsort.dp.xsb.commons.XSBFilters;
import java.util.ArrayList;
import java.util.List;
import org.springframework.stereotype.Repository;

/** HypervisorDAO kept in the record store, one record per {@link HypervisorDTO}. */
@Repository
public class HypervisorDAOStore extends StoreDAOSupport<HypervisorDTO> implements HypervisorDAO {

    public HypervisorDAOStore() {
        super(HypervisorDTO.class);
    }

    @Override
    public HypervisorDTO read(long id) {
        return readRecord(id);
    }

    @Override
    public List<HypervisorDTO> listAll() {
        return listRecords();
    }

    @Override
    public Long create(HypervisorDTO dto) {
        Long id = createRecord(dto);
        return id;
    }

    @Override
    public void update(HypervisorDTO dto) {
        updateRecord(dto);
    }

    @Override
    public void delete(long id) {
        deleteRecord(id);
    }

    /**
     * Takes the same path as delete, removing the record at once.
     */
    @Override
    public void deleteNow(long id) {
        deleteRecord(id);
    }

    @Override
    public List<HypervisorDTO> listAll(HypervisorSearchCriteria criteria) {
        // logically deleted records: only those, those too, or none
        List<HypervisorDTO> out = new ArrayList<HypervisorDTO>();
        for (HypervisorDTO dto : listRecords()) {
            // Example with record A flagged as logically deleted and B not: onlyLogicalDeleted
            // gives [A] whatever includeLogicalDeleted says; otherwise includeLogicalDeleted true
            // gives [A, B] and false gives [B].
            if (criteria.isOnlyLogicalDeleted() ? dto.isLogicalDelete() : criteria.isIncludeLogicalDeleted() || !dto.isLogicalDelete()) {
                out.add(dto);
            }
        }
        return out;
    }

    @Override
    public List<HypervisorDTO> listAll(XSBFilters filters) {
        return filterRecords(filters);
    }

    @Override
    public HypervisorDTO readIncludeDeleted(Long id) {
        return readRecord(id);
    }
}
