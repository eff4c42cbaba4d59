package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type;

import java.util.Objects;

/**
 * An object a hypervisor query is about, parsed from its link: its type, id and (for a version) the
 * session id; a session id of "0" means the latest version, none means every version. Two args are
 * equal when all three are.
 */
public class HypervisorAssociatedArgs {

	/** Catalog type of the object, by the name used in links. */
	public enum Type {
		VM("vm"),
		VDISK("vdisk"),
		VOLUME("volume"),
		NETWORK("network"),
		FOLDER("folder"),
		VMGROUP("vmgroup"),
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

	private Type type;
	private String id;
	private String sessionId;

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

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof HypervisorAssociatedArgs)) {
			return false;
		}
		HypervisorAssociatedArgs other = (HypervisorAssociatedArgs) obj;
		return type == other.type && Objects.equals(id, other.id) && Objects.equals(sessionId, other.sessionId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, id, sessionId);
	}
}
