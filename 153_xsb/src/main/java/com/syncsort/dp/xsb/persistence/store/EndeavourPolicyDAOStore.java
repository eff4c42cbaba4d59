/*
 * Serves EndeavourPolicyDAO with three record-store look-ups: a criteria search, a full listing
 * and a read by name. Each is handed unchanged to the inherited StoreDAOSupport helper of the same
 * purpose.
 */
package com.syncsort.dp.xsb.persistence.store;

import com.syncsort.dp.xsb.persistence.dao.EndeavourPolicyDAO;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicySearchCriteria;
import java.util.List;
import org.springframework.stereotype.Repository;

/** EndeavourPolicyDAO kept in the record store, one record per {@link EndeavourPolicyDTO}. */
@Repository
public class EndeavourPolicyDAOStore extends StoreDAOSupport<EndeavourPolicyDTO> implements EndeavourPolicyDAO {

    public EndeavourPolicyDAOStore() {
        super(EndeavourPolicyDTO.class);
    }

    @Override
    public List<EndeavourPolicyDTO> search(EndeavourPolicySearchCriteria criteria) {
        return searchRecords(criteria);
    }

    @Override
    public List<EndeavourPolicyDTO> listAll() {
        return listRecords();
    }

    /**
     * The interface types the result as Object; whatever readRecordByName gives back is returned
     * as it stands.
     */
    @Override
    public Object readByName(String name) {
        return readRecordByName(name);
    }
}
