package com.seldevel.ecx.emcvnxprovider.type;


/**
 * An object a catalog query is associated with: its type, id and catalog session ("0" for the
 * latest version, null for none).
 */
public class EMCVNXAssociatedArgs {

	private String id;
	private String sessionId;
	private Type type;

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

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	/**
	 * The kind of object: its name in the API's links (getEnum) and its type in the catalog
	 * (toString).
	 */
	public static enum Type {
		LUN("lun", "emcvnxlun"),
		FILESYSTEM("filesystem", "emcvnxfilesystem"),
		SITE("site", "site");

		private final String linkName;
		private final String catalogType;

		private Type(String linkName, String catalogType) {
			this.linkName = linkName;
			this.catalogType = catalogType;
		}

		/**
		 * The type named in a link, ignoring case; null for a name no type has.
		 */
		public static Type getEnum(String name) {
			for (Type type : values()) {
				if (type.linkName.equalsIgnoreCase(name)) {
					return type;
				}
			}
			return null;
		}

		@Override
		public String toString() {
			return catalogType;
		}
	}

}
