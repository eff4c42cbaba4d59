/*
 * Contract for TotpEnrollmentDTO records. Lookup is by an association id string and returns an
 * Optional, so no match comes back as an empty Optional rather than null. Records are stored
 * through save or create, and delete takes a String.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.TotpEnrollmentDTO;
import java.util.Optional;

public interface TotpEnrollmentDAO {

    Optional<TotpEnrollmentDTO> findByAssociationId(String id);

    /**
     * save returns a TotpEnrollmentDTO, while create returns a Long.
     */
    TotpEnrollmentDTO save(TotpEnrollmentDTO dto);

    Long create(TotpEnrollmentDTO dto);

    void delete(String value);
}
