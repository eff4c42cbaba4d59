package com.syncsort.dp.xsb.service.preference;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

import com.syncsort.dp.xsb.persistence.dao.PreferenceDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.PreferenceDTO;
import com.syncsort.dp.xsb.service.preference.util.PreferenceUtil;

/**
 * Reads the global preferences ("pref.*" keys) from the database; a preference not stored
 * there is read from the setting of the same key ("true"/"false" as Boolean, whole numbers as
 * Integer or Long, else the text).
 */
@Component
public class PreferenceService {

	@Autowired
	private PreferenceDAO preferenceDAO;

	@Autowired
	private Environment environment;

	@PostConstruct
	public void init() {
		PreferenceUtil.setPreferenceService(this);
	}

	/**
	 * @throws XSBRecordDoesNotExistException when no preference has this key
	 */
	public PreferenceDTO get(String nameKey) {
		PreferenceDTO preference = preferenceDAO.readByNameKey(nameKey);
		if (preference == null) {
			throw new XSBRecordDoesNotExistException("Preference " + nameKey + " does not exist");
		}
		return preference;
	}

	/**
	 * @return the value of the preference, or null when it is neither stored nor set
	 */
	public Object getValue(String nameKey) {
		try {
			PreferenceDTO preference = preferenceDAO.readByNameKey(nameKey);
			if (preference != null && preference.getValue() != null && preference.getValue().getValue() != null) {
				return preference.getValue().getValue();
			}
		} catch (XSBRecordDoesNotExistException e) {
			// fall back to the setting
		}
		return parse(environment.getProperty(nameKey));
	}

	/**
	 * @return the unit of a preference with a unit (e.g. "TB" of a size), from the setting
	 *         "&lt;key&gt;.unit", or null
	 */
	public String getUnit(String nameKey) {
		return environment.getProperty(nameKey + ".unit");
	}

	private static Object parse(String text) {
		if (text == null) {
			return null;
		}
		String value = text.trim();
		if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
			return Boolean.valueOf(value);
		}
		if (value.matches("-?\\d{1,18}")) {
			long number = Long.parseLong(value);
			return number >= Integer.MIN_VALUE && number <= Integer.MAX_VALUE ? (Object) (int) number : (Object) number;
		}
		return value;
	}
}
