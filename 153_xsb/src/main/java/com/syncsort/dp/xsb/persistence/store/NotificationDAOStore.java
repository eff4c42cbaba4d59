package com.syncsort.dp.xsb.persistence.store;

import com.syncsort.dp.xsb.persistence.dao.NotificationDAO;
import com.syncsort.dp.xsb.persistence.dto.AlertDTO;
import java.util.List;
import org.springframework.stereotype.Repository;

/** NotificationDAO kept in the record store, one record per {@link AlertDTO}. */
@Repository
public class NotificationDAOStore extends StoreDAOSupport<AlertDTO> implements NotificationDAO {

    public NotificationDAOStore() {
        super(AlertDTO.class);
    }

    @Override
    public void addAlert(AlertDTO dto) {
        Long id = createRecord(dto);
    }
}
