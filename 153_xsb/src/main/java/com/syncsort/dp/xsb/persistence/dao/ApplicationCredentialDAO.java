/*
 * Declares the storage operations for application credential records: create, which returns the
 * new id, read by id or by name, listing, update, and delete by id.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.ApplicationCredentialDTO;
import java.util.List;

public interface ApplicationCredentialDAO {

    /**
     * Lists only the credentials tied to the resource that the long argument selects.
     */
    List<ApplicationCredentialDTO> listCredentialsForResource(long value);

    ApplicationCredentialDTO readByName(String name);

    Long create(ApplicationCredentialDTO dto);

    List<ApplicationCredentialDTO> listAll();

    void delete(long id);

    void update(ApplicationCredentialDTO dto);

    ApplicationCredentialDTO read(Long id);
}
