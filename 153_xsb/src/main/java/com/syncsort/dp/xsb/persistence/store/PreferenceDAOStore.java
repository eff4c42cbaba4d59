/*
 * Serves PreferenceDAO with two record-store look-ups, a read by name key and a criteria search.
 * Each goes unchanged to the inherited StoreDAOSupport helper of the same purpose.
 */
package com.syncsort.dp.xsb.persistence.store;

import com.syncsort.dp.xsb.persistence.dao.PreferenceDAO;
import com.syncsort.dp.xsb.persistence.dto.PreferenceDTO;
import com.syncsort.dp.xsb.persistence.dto.PreferenceSearchCriteria;
import java.util.List;
import org.springframework.stereotype.Repository;

/** PreferenceDAO kept in the record store, one record per {@link PreferenceDTO}. */
@Repository
public class PreferenceDAOStore extends StoreDAOSupport<PreferenceDTO> implements PreferenceDAO {

    public PreferenceDAOStore() {
        super(PreferenceDTO.class);
    }

    @Override
    public PreferenceDTO readByNameKey(String name) {
        // The name key is passed as the record name that readRecordByName matches.
        return readRecordByName(name);
    }

    @Override
    public List<PreferenceDTO> searchPreferences(PreferenceSearchCriteria criteria) {
        return searchRecords(criteria);
    }
}
