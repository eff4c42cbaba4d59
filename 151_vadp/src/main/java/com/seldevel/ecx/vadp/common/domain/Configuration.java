/*
 * Jackson model of a proxy configuration document: the Configuration, its list of Option objects,
 * each option's Value and Dependency lists, and the Links block. Every class here is marked
 * NON_NULL and ignoreUnknown. Unset fields are left out when written, and fields the service adds
 * are dropped when read. A document written back from one that was read therefore keeps only the
 * fields modelled here.
 */
package com.seldevel.ecx.vadp.common.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * A VADP proxy's configuration as its REST service reads and writes it: named options with their
 * allowed and selected values.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Configuration {

	private String name;
	private String displayName;
	private String comment;
	private String type;
	private String version;
	/**
	 * Null, not empty, when the reply omits options, so callers must check before iterating.
	 */
	private List<Option> options;
	private Links links;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public List<Option> getOptions() {
		return options;
	}

	public void setOptions(List<Option> options) {
		this.options = options;
	}

	public Links getLinks() {
		return links;
	}

	public void setLinks(Links links) {
		this.links = links;
	}

	/**
	 * The links of the configuration, each Link holding its own rel and href. This class has an
	 * edit link, unlike Tasks.Links, which has only self and up.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Links {
		private Link self;
		private Link up;
		private Link edit;

		public Link getSelf() {
			return self;
		}

		public void setSelf(Link self) {
			this.self = self;
		}

		public Link getUp() {
			return up;
		}

		public void setUp(Link up) {
			this.up = up;
		}

		public Link getEdit() {
			return edit;
		}

		public void setEdit(Link edit) {
			this.edit = edit;
		}
	}

	/**
	 * required and allowMultipleValues are boxed Booleans, so null means the service did not send
	 * them and is distinct from false. NON_NULL also keeps them out of written JSON while they are
	 * null.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Option {
		private String name;
		private String type;
		private String promptTextTranslationKey;
		private Boolean required;
		private Boolean allowMultipleValues;
		/**
		 * defaultValue and selectedValue are Object, so Jackson fills them with whatever generic
		 * type the JSON holds: a string, number, boolean, list or map. Callers must cast to match.
		 */
		private Object defaultValue;
		private Object selectedValue;
		private List<Value> values;
		private List<Dependency> dependencies;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getPromptTextTranslationKey() {
			return promptTextTranslationKey;
		}

		public void setPromptTextTranslationKey(String promptTextTranslationKey) {
			this.promptTextTranslationKey = promptTextTranslationKey;
		}

		public Boolean getRequired() {
			return required;
		}

		public void setRequired(Boolean required) {
			this.required = required;
		}

		public Boolean getAllowMultipleValues() {
			return allowMultipleValues;
		}

		public void setAllowMultipleValues(Boolean allowMultipleValues) {
			this.allowMultipleValues = allowMultipleValues;
		}

		public Object getDefaultValue() {
			return defaultValue;
		}

		public void setDefaultValue(Object defaultValue) {
			this.defaultValue = defaultValue;
		}

		public Object getSelectedValue() {
			return selectedValue;
		}

		public void setSelectedValue(Object selectedValue) {
			this.selectedValue = selectedValue;
		}

		public List<Value> getValues() {
			return values;
		}

		public void setValues(List<Value> values) {
			this.values = values;
		}

		public List<Dependency> getDependencies() {
			return dependencies;
		}

		public void setDependencies(List<Dependency> dependencies) {
			this.dependencies = dependencies;
		}

		/**
		 * One allowed value of an option: a display name, an optional translation key for that
		 * name, and the raw value itself.
		 */
		@JsonInclude(JsonInclude.Include.NON_NULL)
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Value {
			private String name;
			private String nameTranslationKey;
			private Object value;

			public String getName() {
				return name;
			}

			public void setName(String name) {
				this.name = name;
			}

			public String getNameTranslationKey() {
				return nameTranslationKey;
			}

			public void setNameTranslationKey(String nameTranslationKey) {
				this.nameTranslationKey = nameTranslationKey;
			}

			@JsonIgnore
			public boolean hasNameTranslationKey() {
				return nameTranslationKey != null;
			}

			public Object getValue() {
				return value;
			}

			public void setValue(Object value) {
				this.value = value;
			}
		}

		/**
		 * Pairs a name with a selectedValue and checks nothing, so any matching against other
		 * options happens in the caller.
		 */
		@JsonInclude(JsonInclude.Include.NON_NULL)
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Dependency {
			private String name;
			private Object selectedValue;

			public String getName() {
				return name;
			}

			public void setName(String name) {
				this.name = name;
			}

			public Object getSelectedValue() {
				return selectedValue;
			}

			public void setSelectedValue(Object selectedValue) {
				this.selectedValue = selectedValue;
			}
		}
	}
}
