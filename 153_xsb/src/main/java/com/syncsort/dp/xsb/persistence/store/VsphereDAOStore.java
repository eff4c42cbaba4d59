package com.syncsort.dp.xsb.persistence.store;

import com.syncsort.dp.xsb.persistence.dao.VsphereDAO;
import com.syncsort.dp.xsb.persistence.dto.VsphereDTO;
import java.util.List;
import org.springframework.stereotype.Repository;

/** VsphereDAO kept in the record store, one record per {@link VsphereDTO}. */
@Repository
public class VsphereDAOStore extends StoreDAOSupport<VsphereDTO> implements VsphereDAO {

    public VsphereDAOStore() {
        super(VsphereDTO.class);
    }

    @Override
    public VsphereDTO read(long id) {
        return readRecord(id);
    }
}
