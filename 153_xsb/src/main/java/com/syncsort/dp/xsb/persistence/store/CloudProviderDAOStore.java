package com.syncsort.dp.xsb.persistence.store;

import com.syncsort.dp.xsb.persistence.dao.CloudProviderDAO;
import com.syncsort.dp.xsb.persistence.dto.CloudProviderDTO;
import java.util.List;
import java.util.UUID;
import org.springframework.stereotype.Repository;

/** CloudProviderDAO kept in the record store, one record per {@link CloudProviderDTO}. */
@Repository
public class CloudProviderDAOStore extends StoreDAOSupport<CloudProviderDTO> implements CloudProviderDAO {

    public CloudProviderDAOStore() {
        super(CloudProviderDTO.class);
    }

    @Override
    public List<CloudProviderDTO> listAll() {
        return listRecords();
    }

    @Override
    public CloudProviderDTO read(long id) {
        return readRecord(id);
    }

    @Override
    public Long create(CloudProviderDTO dto) {
        // the provider's lasting unique id (the catalog restore source id derives from it)
        if (dto.getUUID() == null) {
            dto.setUUID(UUID.randomUUID().toString());
        }
        Long id = createRecord(dto);
        return id;
    }

    @Override
    public void update(CloudProviderDTO dto) {
        updateRecord(dto);
    }

    @Override
    public void delete(long id) {
        deleteRecord(id);
    }

    @Override
    public void deleteNow(Long id) {
        deleteRecord(id);
    }
}
