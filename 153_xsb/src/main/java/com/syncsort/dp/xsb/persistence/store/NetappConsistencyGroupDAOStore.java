package com.syncsort.dp.xsb.persistence.store;

import com.syncsort.dp.xsb.persistence.dao.NetappConsistencyGroupDAO;

import org.springframework.stereotype.Repository;

/** NetappConsistencyGroupDAO kept in the record store; it declares no operations. */
@Repository
public class NetappConsistencyGroupDAOStore implements NetappConsistencyGroupDAO {
}
