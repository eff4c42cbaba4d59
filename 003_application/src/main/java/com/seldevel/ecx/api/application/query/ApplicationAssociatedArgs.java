package com.seldevel.ecx.api.application.query;

import java.util.Objects;

/**
 * An object a query is about, parsed from its link: its application type, catalog type, id, (for a
 * version) the session id, where "0" means the latest version, and whether only masked copies count.
 * Two args are equal when all of these are.
 */
public class ApplicationAssociatedArgs {

	/** Catalog type of the object, by the name used in links. */
	public enum Type {
		INSTANCE("instance"),
		DATABASE("database"),
		DATABASEGROUP("databasegroup"),
		VOLUME("volume"),
		SITE("site");

		private final String text;

		Type(String text) {
			this.text = text;
		}

		/**
		 * The type named by text, in any case; null for a name that is no type.
		 */
		public static Type getEnum(String text) {
			for (Type type : values()) {
				if (type.text.equalsIgnoreCase(text)) {
					return type;
				}
			}
			return null;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	private String applicationType;
	private Type type;
	private String id;
	private String sessionId;
	private boolean maskedonly;

	public String getApplicationType() {
		return applicationType;
	}

	public void setApplicationType(String applicationType) {
		this.applicationType = applicationType;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public boolean isMaskedonly() {
		return maskedonly;
	}

	public void setMaskedonly(boolean maskedonly) {
		this.maskedonly = maskedonly;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ApplicationAssociatedArgs)) {
			return false;
		}
		ApplicationAssociatedArgs other = (ApplicationAssociatedArgs) obj;
		return type == other.type && maskedonly == other.maskedonly && Objects.equals(applicationType, other.applicationType)
				&& Objects.equals(id, other.id) && Objects.equals(sessionId, other.sessionId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(applicationType, type, id, sessionId, maskedonly);
	}
}
