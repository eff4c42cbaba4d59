package com.syncsort.dp.xsb.serviceprovider.commons.policy;

import java.util.Map;

import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;

/**
 * Reads one sub-policy of a policy spec: {"name": …, "type": …, "source": {…}, "destination": {…},
 * "option": {…}}. A sub-policy without a name or type is not valid.
 */
public class LifeCycleSubPolicyHelper {

	private final Map<String, Object> subPolicy;
	private final EnumMessageSource messageSource;

	public LifeCycleSubPolicyHelper(Map<String, Object> subPolicy, EnumMessageSource messageSource) {
		if (subPolicy == null || !(subPolicy.get("name") instanceof String) || !(subPolicy.get("type") instanceof String)) {
			throw new InvalidPolicyDefinitionException("Invalid sub-policy: name and type are required");
		}
		this.subPolicy = subPolicy;
		this.messageSource = messageSource;
	}

	public String getName() {
		return (String) subPolicy.get("name");
	}

	public String getType() {
		return (String) subPolicy.get("type");
	}

	public Map<String, Object> getSource() {
		return map(subPolicy.get("source"));
	}

	public Map<String, Object> getDestination() {
		return map(subPolicy.get("destination"));
	}

	/** The value of the option, null when the sub-policy does not set it. */
	public Object getOption(String optionName) {
		Map<String, Object> options = map(subPolicy.get("option"));
		return options == null ? null : options.get(optionName);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object value) {
		return value instanceof Map ? (Map<String, Object>) value : null;
	}
}
