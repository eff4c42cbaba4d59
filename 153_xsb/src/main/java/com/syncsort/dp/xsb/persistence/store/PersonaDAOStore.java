/*
 * Serves PersonaDAO from the record store, with add, delete by id, read by id, update and list all
 * passed to the inherited StoreDAOSupport helpers. Add and update hand back the same object they
 * were given.
 */
package com.syncsort.dp.xsb.persistence.store;

import com.syncsort.dp.xsb.persistence.dao.PersonaDAO;
import com.syncsort.dp.xsb.persistence.dto.PersonaDTO;
import java.util.List;
import org.springframework.stereotype.Repository;

/** PersonaDAO kept in the record store, one record per {@link PersonaDTO}. */
@Repository
public class PersonaDAOStore extends StoreDAOSupport<PersonaDTO> implements PersonaDAO {

    public PersonaDAOStore() {
        super(PersonaDTO.class);
    }

    @Override
    public PersonaDTO addPersona(PersonaDTO dto) {
        // The id createRecord returns is dropped, and the argument object itself is returned.
        createRecord(dto);
        return dto;
    }

    @Override
    public void delete(long id) {
        deleteRecord(id);
    }

    @Override
    public PersonaDTO getPersona(Long id) {
        return readRecord(id);
    }

    @Override
    public PersonaDTO updatePersona(PersonaDTO persona) {
        updateRecord(persona);
        return persona;
    }

    @Override
    public List<PersonaDTO> listAll() {
        return listRecords();
    }
}
