/*
 * Builds the JSON descriptors for two preferences, concurrent backup and disable new allocation.
 * getConcurrentBackupPreference wraps the PreferenceValue from
 * getPrefDefaultValueForConcurrentBackup in a PreferenceListValue and converts it to a Jackson
 * JsonNode. That method picks the selected option and the default from setOption, and asks
 * getPrefActualValueForConcurrentBackup for one SubPreferenceListVal per option. When no option is
 * given, getConcurrentBackupPrefOptionByValue maps a raw integer to an option name. The
 * disable-new-allocation descriptor follows the same pattern but holds a single boolean and no
 * option list.
 */
package com.seldevel.ecx.api.storage.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreferenceUtils {

	/**
	 * The OPTION_NAME_* values go into the optionName and selected-value fields, while the
	 * equal-valued OPTION_* constants below go into the option field of each SubPreferenceListVal.
	 */
	public static final String OPTION_NAME_UNLIMITED = "Unlimited";
	public static final String OPTION_NAME_PAUSE = "Pause";
	public static final String OPTION_NAME_LIMIT = "Limit";

	public static final String OPTION_UNLIMTED = "Unlimited";
	public static final String OPTION_PAUSE = "Pause";
	public static final String OPTION_LIMT = "Limit";
	
	public static final String OPTION_NAME_VM_OR_DB_STREAMS = "VM or Database streams";
	public static final String PREF_VALUE_VM_OR_DATABASE_STREAMS = "vMOrDatabaseStreams";
	
	public static final String PREF_TYPE_LIST = "pref.type.list";
	public static final String PREF_TYPE_INTEGER = "pref.type.integer";
	
	public static final String DATA_TYPE_INTEGER = "integer";
	public static final String DATA_TYPE_LIST  = "list";
	
	/**
	 * Compared case-insensitively with setOption, it selects the branch that resets the Limit
	 * option to its default.
	 */
	public static final String PREF_CONCURRENT_REST_VALUE = "reset";
	
	public static final String PREF_CONCURRENT_BACKUP_DEFAULT_VALUE = "1000";

	
	private static final Logger logger = LoggerFactory.getLogger(PreferenceUtils.class);

	
	

/**
 * Maps a stored integer to an option name. Null, negative and Integer.MAX_VALUE mean Unlimited, 0
 * means Pause, and any other positive number means Limit, so -1 gives Unlimited and 500 gives
 * Limit. An argument that is not an Integer fails the cast with ClassCastException.
 */
private static String getConcurrentBackupPrefOptionByValue(Object value) {
	if (value == null) {
		return OPTION_NAME_UNLIMITED;
	}

	Integer val = (Integer) value;
	
	if (val.intValue() < 0) {
		return OPTION_NAME_UNLIMITED;
	}
	
	if (val.intValue() == Integer.MAX_VALUE) {
		return OPTION_NAME_UNLIMITED;
	}
	
	if (val.intValue() == 0) {
		return OPTION_NAME_PAUSE;
	}
	
	return OPTION_NAME_LIMIT;
	
}

	/**
	 * If conversion throws, the exception is logged at info level and null is returned, so callers
	 * must handle a null node.
	 */
	public static JsonNode getConcurrentBackupPreference(String setOption,Object setValue){

		ObjectMapper objectMapper = new ObjectMapper();
		// With FAIL_ON_SELF_REFERENCES off, Jackson does not abort the conversion on a
		// self-referencing bean.
		objectMapper.configure(SerializationFeature.FAIL_ON_SELF_REFERENCES, false);

		PreferenceListValue preferenceListValue = new PreferenceListValue();

		preferenceListValue.setId("concurrentBackup");
		preferenceListValue.setName("Concurrent Backup");
		preferenceListValue.setNameKey("concurrentBackup");
		preferenceListValue.setType(DATA_TYPE_LIST);
		preferenceListValue.setTypeKey(PREF_TYPE_LIST);

		PreferenceValue defaultValue = getPrefDefaultValueForConcurrentBackup(setOption,setValue);

		preferenceListValue.setValue(defaultValue);
		JsonNode returnVal = null;

		try {
			returnVal = objectMapper.convertValue(preferenceListValue,JsonNode.class);
		}catch(Exception e){
			logger.info("Exception occured "+e);
		}

		return returnVal;
	}

	/**
	 * Chooses the selection by setOption, compared case-insensitively: null derives it from
	 * setValue, "pause" selects Pause, "reset" and "limit" select Limit, and "unlimited" selects
	 * Unlimited. In the null, pause and limit branches the Limit entry still carries setValue. Any
	 * other setOption leaves all three entries null, so the list holds three null elements.
	 */
	public static PreferenceValue getPrefDefaultValueForConcurrentBackup(String setOption,Object setValue){

		PreferenceValue defaultValue = new PreferenceValue();

		ArrayList<SubPreferenceListVal> defaultValues = new ArrayList<SubPreferenceListVal>();

		SubPreferenceListVal unlimted = null;
		SubPreferenceListVal pause = null;
		SubPreferenceListVal limited = null;

		// Example: with setValue 0 the selection is Pause and the default is Unlimited; with
		// setValue 250 the selection is Limit and the Limit entry holds 250.
		if(setOption == null){

			defaultValue.setDefaultValue(OPTION_NAME_UNLIMITED);
			defaultValue.setType("list");
			defaultValue.setValue(getConcurrentBackupPrefOptionByValue(setValue));
			defaultValue.setTypeKey(PREF_TYPE_LIST);

			unlimted = getPrefActualValueForConcurrentBackup(OPTION_NAME_UNLIMITED,null);

			pause = getPrefActualValueForConcurrentBackup(OPTION_NAME_PAUSE,null);

			limited = getPrefActualValueForConcurrentBackup(OPTION_NAME_LIMIT,setValue);


		}else if(setOption.equalsIgnoreCase("pause")){

			defaultValue.setDefaultValue(OPTION_NAME_PAUSE);
			defaultValue.setType("list");
			defaultValue.setValue(OPTION_NAME_PAUSE);
			defaultValue.setTypeKey(PREF_TYPE_LIST);

			unlimted = getPrefActualValueForConcurrentBackup(OPTION_NAME_UNLIMITED,null);

			pause = getPrefActualValueForConcurrentBackup(OPTION_NAME_PAUSE,null);

			limited = getPrefActualValueForConcurrentBackup(OPTION_NAME_LIMIT,setValue);



		}else if(setOption.equalsIgnoreCase(PREF_CONCURRENT_REST_VALUE)){

			defaultValue.setDefaultValue(OPTION_NAME_UNLIMITED);
			defaultValue.setType("list");
			defaultValue.setValue(OPTION_NAME_LIMIT);
			defaultValue.setTypeKey(PREF_TYPE_LIST);

			unlimted = getPrefActualValueForConcurrentBackup(OPTION_NAME_UNLIMITED,null);

			pause = getPrefActualValueForConcurrentBackup(OPTION_NAME_PAUSE,null);

			limited = getPrefActualValueForConcurrentBackup(OPTION_NAME_LIMIT,null);

			

		}else if(setOption.equalsIgnoreCase("limit")){
			defaultValue.setDefaultValue(OPTION_NAME_UNLIMITED);
			defaultValue.setType("list");
			defaultValue.setValue(OPTION_NAME_LIMIT);
			defaultValue.setTypeKey(PREF_TYPE_LIST);

			unlimted = getPrefActualValueForConcurrentBackup(OPTION_NAME_UNLIMITED,null);

			pause = getPrefActualValueForConcurrentBackup(OPTION_NAME_PAUSE,null);

			limited = getPrefActualValueForConcurrentBackup(OPTION_NAME_LIMIT,setValue);


		}else if(setOption.equalsIgnoreCase("unlimited")){

			defaultValue.setDefaultValue(OPTION_NAME_UNLIMITED);
			defaultValue.setType("list");
			defaultValue.setValue(OPTION_NAME_UNLIMITED);
			defaultValue.setTypeKey(PREF_TYPE_LIST);

			unlimted = getPrefActualValueForConcurrentBackup(OPTION_NAME_UNLIMITED,null);

			pause = getPrefActualValueForConcurrentBackup(OPTION_NAME_PAUSE,null);

			limited = getPrefActualValueForConcurrentBackup(OPTION_NAME_LIMIT,null);

		}

		// Entries are added in the order Limit, Pause, Unlimited, and that is the order of the
		// values list.
		defaultValues.add(limited);
		defaultValues.add(pause);
		defaultValues.add(unlimted);

		defaultValue.setValues(defaultValues);

		return defaultValue;
	}

	/**
	 * Unlimited and Pause get a SubPreferenceValue whose fields are all null, with only option and
	 * optionName set. Limit describes an integer streams field with a default of 1000. A name that
	 * matches none of the three returns a bare SubPreferenceListVal, and a null name throws
	 * NullPointerException on equalsIgnoreCase.
	 */
	public static SubPreferenceListVal getPrefActualValueForConcurrentBackup(String optionName,Object setValue){

		SubPreferenceListVal value = new SubPreferenceListVal();

		if(optionName.equalsIgnoreCase(OPTION_NAME_UNLIMITED)){

			value.setId(null);
			value.setName(null);
			value.setNameKey(null);
			value.setType(null);
			value.setTypeKey(null);

			SubPreferenceValue val = new SubPreferenceValue();

			val.setDefaultValue(null);
			val.setType(null);
			val.setTypeKey(null);
			val.setValue(null);

			value.setValue(val);
			value.setOption(OPTION_UNLIMTED);
			value.setOptionName(optionName);

		}else if(optionName.equalsIgnoreCase(OPTION_NAME_PAUSE)){

			value.setId(null);
			value.setName(null);
			value.setNameKey(null);
			value.setType(null);
			value.setTypeKey(null);

			SubPreferenceValue val = new SubPreferenceValue();

			val.setDefaultValue(null);
			val.setType(null);
			val.setTypeKey(null);
			val.setValue(null);

			value.setValue(val);

			value.setOption(OPTION_PAUSE);
			value.setOptionName(optionName);

		}else if(optionName.equalsIgnoreCase(OPTION_NAME_LIMIT)){

			value.setId(PREF_VALUE_VM_OR_DATABASE_STREAMS);
			value.setName(OPTION_NAME_VM_OR_DB_STREAMS);
			value.setNameKey(PREF_VALUE_VM_OR_DATABASE_STREAMS);
			value.setType(DATA_TYPE_INTEGER);
			value.setTypeKey(PREF_TYPE_INTEGER);

			SubPreferenceValue val = new SubPreferenceValue();

			val.setDefaultValue(new Integer(1000));
			val.setType(DATA_TYPE_INTEGER);
			val.setTypeKey(PREF_TYPE_INTEGER);

			// With a null setValue the value field stays unset, so only the 1000 default is
			// present.
			if(setValue != null){
				val.setValue(setValue);
			}

			value.setValue(val);

			value.setOption(OPTION_LIMT);
			value.setOptionName(optionName);

		}

		return value;
	}
	
	/**
	 * Builds a boolean preference with default false and its value taken from setValue. It returns
	 * null if conversion fails.
	 */
	public static JsonNode getDisableNewAllocationPreference(String setOption,boolean setValue){

		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(SerializationFeature.FAIL_ON_SELF_REFERENCES, false);

		PreferenceListValue preferenceListValue = new PreferenceListValue();

		preferenceListValue.setId("disableNewAllocation");
		preferenceListValue.setName("Disable New Allocation");
		preferenceListValue.setNameKey("disableNewAllocation");
		preferenceListValue.setType("boolean");
		preferenceListValue.setTypeKey("pref.type.boolean");

		PreferenceValue defaultValue =  new PreferenceValue();

		defaultValue.setType("boolean");
		defaultValue.setTypeKey("pref.type.boolean");
		defaultValue.setDefaultValue(false);
		defaultValue.setValue(setValue);

		preferenceListValue.setValue(defaultValue);
		JsonNode returnVal = null;

		try {
			returnVal = objectMapper.convertValue(preferenceListValue,JsonNode.class);
		}catch(Exception e){
			logger.info("Exception occured "+e);
		}

		return returnVal;
	}

}
