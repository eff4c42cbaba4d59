/*
 * Names the query views the storage API accepts; a view value matches a constant's name
 * case-insensitively and can be rendered back as a view=name query parameter.
 */
package com.seldevel.ecx.api.storage.controller;

public enum View {
	CATALOG_BACKUP("catalogbackup");

	private final String name;

	private View(final String name) {
		this.name = name;
	}

	public static boolean is(final String view, final View desiredView) {
		return desiredView.matches(view);
	}

	public String getName() {
		return name;
	}

	public boolean matches(final String view) {
		return name.equalsIgnoreCase(view);
	}

	public String getQueryParameter() {
		return "view=" + name;
	}
}
