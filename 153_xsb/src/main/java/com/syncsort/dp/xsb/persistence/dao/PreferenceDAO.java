/*
 * Read-only contract for PreferenceDTO records: look one up by name key, or search them through
 * PreferenceSearchCriteria.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.PreferenceDTO;
import com.syncsort.dp.xsb.persistence.dto.PreferenceSearchCriteria;
import java.util.List;

public interface PreferenceDAO {

    PreferenceDTO readByNameKey(String name);

    List<PreferenceDTO> searchPreferences(PreferenceSearchCriteria criteria);
}
