/*
 * CRUD contract for IBMSVCDTO records: delete takes a primitive long, read takes a boxed Long, and
 * create returns a Long.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.IBMSVCDTO;
import java.util.List;

public interface IBMSVCDAO {

    Long create(IBMSVCDTO dto);

    void update(IBMSVCDTO dto);

    void delete(long id);

    List<IBMSVCDTO> listAll();

    IBMSVCDTO read(Long id);
}
