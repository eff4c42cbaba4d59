/*
 * Declares create, update, delete, list-all and read by id for application template records.
 * create returns the new record's id as a Long.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.ApplicationTemplateDTO;
import java.util.List;

public interface ApplicationTemplateDAO {

    Long create(ApplicationTemplateDTO dto);

    void update(ApplicationTemplateDTO dto);

    void delete(long id);

    List<ApplicationTemplateDTO> listAll();

    ApplicationTemplateDTO read(long id);
}
