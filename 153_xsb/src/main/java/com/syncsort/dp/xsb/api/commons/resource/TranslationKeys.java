/*
 * Holds translation keys as string constants in nested holder classes that mirror the key's dotted
 * prefix, so Common.Api.Actions.EDIT is "common.api.actions.edit". Keys whose last part varies are
 * built by static methods that append the given text to a fixed prefix. None of the classes can be
 * instantiated.
 */
package com.syncsort.dp.xsb.api.commons.resource;

/** Translation keys of the API texts shared by the API parts (link titles, type names). */
public final class TranslationKeys {

	/**
	 * Private constructors here and in every nested class keep these as pure constant holders.
	 */
	private TranslationKeys() {
	}

	public static final class Common {
		private Common() {
		}

		public static final class Api {
			private Api() {
			}

			/** Titles of the action links. */
			public static final class Actions {
				private Actions() {
				}

				/**
				 * Each key is the lowercased constant name without underscores after the
				 * "common.api.actions." prefix; e.g. JOIN_ACTIVE_DIRECTORY becomes
				 * "common.api.actions.joinactivedirectory".
				 */
				public static final String EDIT = "common.api.actions.edit";
				public static final String INITIALIZE = "common.api.actions.initialize";
				public static final String INITIALIZE_WITH_ENCRYPTION = "common.api.actions.initializewithencryption";
				public static final String INVENTORY = "common.api.actions.inventory";
				public static final String JOIN_ACTIVE_DIRECTORY = "common.api.actions.joinactivedirectory";
				public static final String LEAVE_ACTIVE_DIRECTORY = "common.api.actions.leaveactivedirectory";
				public static final String PROXYOPTIONS = "common.api.actions.proxyoptions";
				public static final String PUSHINSTALL = "common.api.actions.pushinstall";
				public static final String PUSHUPDATE = "common.api.actions.pushupdate";
				public static final String REFRESH = "common.api.actions.refresh";
				public static final String REGISTER = "common.api.actions.register";
				public static final String RESCAN = "common.api.actions.rescan";
				public static final String RESUME = "common.api.actions.resume";
				public static final String SUSPEND = "common.api.actions.suspend";
				public static final String TEST = "common.api.actions.test";
				public static final String UNINSTALL = "common.api.actions.uninstall";
				public static final String UNREGISTER = "common.api.actions.unregister";
			}

			/** Titles of the related links. */
			public static final class Related {
				private Related() {
				}

				/**
				 * Same naming rule under "common.api.related."; e.g. CONSISTENCY_GROUPS becomes
				 * "common.api.related.consistencygroups".
				 */
				public static final String CATALOG_BACKUP = "common.api.related.catalogbackup";
				public static final String CONSISTENCY_GROUPS = "common.api.related.consistencygroups";
				public static final String OPTIONS = "common.api.related.options";
				public static final String PROXYINFO = "common.api.related.proxyinfo";
				public static final String SERVERS = "common.api.related.servers";
				public static final String SITE = "common.api.related.site";
				public static final String TASKSINFO = "common.api.related.tasksinfo";
				public static final String USER = "common.api.related.user";
			}
		}
	}

	/** Key of the display name of a policy type. */
	public static String policyType(String type) {
		// Plain concatenation with no check: policyType("backup") gives "policy.type.backup", and
		// a null type gives "policy.type.null".
		return "policy.type." + type;
	}

	/** Key of the display name of a storage type. */
	public static String storageType(String type) {
		return "storage.type." + type;
	}

	/** Key of a vADP proxy version text. */
	public static String vadpVersion(String version) {
		// The version is appended as is, dots included; e.g. "7.1" gives "vadp.version.7.1".
		return "vadp.version." + version;
	}
}
