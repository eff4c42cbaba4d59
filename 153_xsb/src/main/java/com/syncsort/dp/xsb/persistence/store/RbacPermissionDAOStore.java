package com.syncsort.dp.xsb.persistence.store;

import com.syncsort.dp.xsb.persistence.dao.RbacPermissionDAO;
import com.syncsort.dp.xsb.persistence.dto.RbacPermissionDTO;
import java.util.List;
import org.springframework.stereotype.Repository;

/** RbacPermissionDAO kept in the record store, one record per {@link RbacPermissionDTO}. */
@Repository
public class RbacPermissionDAOStore extends StoreDAOSupport<RbacPermissionDTO> implements RbacPermissionDAO {

    public RbacPermissionDAOStore() {
        super(RbacPermissionDTO.class);
    }

    @Override
    public RbacPermissionDTO readByName(String name) {
        return readRecordByName(name);
    }

    @Override
    public List<RbacPermissionDTO> getPermissionsForVirtualResource(String value) {
        return filterRecords("virtualResource", value);
    }

    @Override
    public List<RbacPermissionDTO> listAll() {
        return listRecords();
    }
}
