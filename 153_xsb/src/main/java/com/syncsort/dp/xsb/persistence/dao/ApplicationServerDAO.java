/*
 * Declares create, read, update, list-all and two delete operations for application server
 * records. The difference between delete and deleteNow is not defined in this interface.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.ApplicationServerDTO;
import java.util.List;

public interface ApplicationServerDAO {

    ApplicationServerDTO read(long id);

    Long create(ApplicationServerDTO dto);

    void update(ApplicationServerDTO dto);

    void delete(long id);

    List<ApplicationServerDTO> listAll();

    void deleteNow(long id);
}
