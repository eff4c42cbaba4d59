/*
 * CRUD contract for EMCVNXDTO records: read and delete take a primitive long id, create returns a
 * boxed Long, and listAll returns them as a list.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.EMCVNXDTO;
import java.util.List;

public interface EMCVNXDAO {

    EMCVNXDTO read(long id);

    List<EMCVNXDTO> listAll();

    Long create(EMCVNXDTO dto);

    void update(EMCVNXDTO dto);

    void delete(long id);
}
