/*
 * Describes one action a job offers, with its name, display title, type and run parameters.
 * Equality and hash code use only the name, so in a set such as ExecutionResult's actions, two
 * actions with the same name count as one.
 */
package com.syncsort.dp.xsb.job;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * An action a job offers (start, resume, cancel or a custom one), with the parameters it is run with.
 */
public class JobAction {

	public enum JobActionType {
		START, RESUME, CANCEL, CUSTOM
	}

	/**
	 * Title strings for the standard start, resume and cancel actions.
	 */
	public static final class CommonTitles {
		public static final String START = "Start";
		public static final String RESUME = "Resume";
		public static final String CANCEL = "Cancel";

		private CommonTitles() {
		}
	}

	private String name;
	private String title;
	private JobActionType actionType;
	private Map<String, Object> parameters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** A title given as a message key keeps that key. */
	public void setTitle(com.syncsort.dp.xsb.commons.translation.Translatable title) {
		// Only the translation key is stored as the title, and a null title clears it.
		this.title = title != null ? title.getTranslationKey() : null;
	}

	public JobActionType getActionType() {
		return actionType;
	}

	public void setActionType(JobActionType actionType) {
		this.actionType = actionType;
	}

	public Map<String, Object> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, Object> parameters) {
		this.parameters = parameters;
	}

	/**
	 * The map is created on first use, so an action that never got parameters returns null from
	 * getParameters; a repeated key replaces the earlier value.
	 */
	public void addParameter(String key, Object value) {
		if (parameters == null) {
			parameters = new HashMap<String, Object>();
		}
		parameters.put(key, value);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof JobAction)) {
			return false;
		}
		return Objects.equals(name, ((JobAction) o).name);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(name);
	}
}
