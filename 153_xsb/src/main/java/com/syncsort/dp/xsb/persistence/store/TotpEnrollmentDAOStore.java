/*
 * Keeps TOTP enrollment DTOs as records of one kind. They are found by association id, saved by
 * updating or else creating, and deleted by id text.
 */
package com.syncsort.dp.xsb.persistence.store;

import com.syncsort.dp.xsb.persistence.dao.TotpEnrollmentDAO;
import com.syncsort.dp.xsb.persistence.dto.TotpEnrollmentDTO;
import java.util.List;
import java.util.Optional;
import org.springframework.stereotype.Repository;

/** TotpEnrollmentDAO kept in the record store, one record per {@link TotpEnrollmentDTO}. */
@Repository
public class TotpEnrollmentDAOStore extends StoreDAOSupport<TotpEnrollmentDTO> implements TotpEnrollmentDAO {

    public TotpEnrollmentDAOStore() {
        super(TotpEnrollmentDTO.class);
    }

    @Override
    public Optional<TotpEnrollmentDTO> findByAssociationId(String id) {
        // Matches records whose associations property equals the id as text or, if it is a
        // collection, contains it. When several match, the first in list order is returned.
        List<TotpEnrollmentDTO> found = filterRecords("associations", id);
        return found.isEmpty() ? Optional.empty() : Optional.of(found.get(0));
    }

    @Override
    public TotpEnrollmentDTO save(TotpEnrollmentDTO dto) {
        // Updates the enrollment stored under the DTO's id, or else creates it under a new
        // sequence id that is written into the DTO.
        saveRecord(dto);
        return dto;
    }

    @Override
    public Long create(TotpEnrollmentDTO dto) {
        Long id = createRecord(dto);
        return id;
    }

    @Override
    public void delete(String value) {
        // The string is used directly as the id text.
        deleteRecord(value);
    }
}
