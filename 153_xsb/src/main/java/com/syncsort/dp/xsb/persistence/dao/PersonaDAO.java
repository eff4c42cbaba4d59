/*
 * Contract for PersonaDTO records. addPersona and updatePersona return a PersonaDTO, and delete
 * takes a long id.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.PersonaDTO;
import java.util.List;

public interface PersonaDAO {

    PersonaDTO addPersona(PersonaDTO dto);

    void delete(long id);

    PersonaDTO getPersona(Long id);

    PersonaDTO updatePersona(PersonaDTO persona);

    List<PersonaDTO> listAll();
}
