/*
 * Holds shared constants for application integration. These include string keys for vCenter, guest
 * and option maps, operation and catalog type names, app-type codes, OS names and default ports.
 * Three lookup tables are filled once when the class loads: SQL operation names to numeric codes,
 * SQL system database names to ids, and app keys to lowercase names. Nothing else is computed, and
 * there is no instance state.
 */
package com.seldevel.ecx.serviceprovider.helper.application;

import java.util.HashMap;

public class CommConst {
	/**
	 * Built with double-brace initialisation, which creates an anonymous HashMap subclass and
	 * fills it when CommConst loads. final fixes only the reference; the map stays writable, so a
	 * put or remove by any caller changes it for every user in the process. Its keys equal the
	 * catalog and restore type constants below, so SQLPROTECTTYPES.get(LOGBACKUP) yields "3".
	 */
	public final static HashMap<String, String> SQLPROTECTTYPES = new HashMap<String, String>()
	{
		{
			put("DATABASEBKNOSNAP", "1");
			put("DATABASEBKSNAP", "2");
			put("LOGBACKUP", "3");
			put("LOGTRUNCATION", "4");
			put("GETINSTANCES", "5");
			put("DATABASERESTORE", "6");
			put("LOGRESTORE", "7");
			put("GETAGS", "8");
			put("CLEANUP", "9");
			put("DISABLELOG", "10");
			put("ENABLELOG", "11");
			// Codes are strings, not ints, and are not contiguous: PURGELOG gets "13" after
			// ENABLELOG's "11", so a code cannot be derived from a key's position.
			put("PURGELOG", "13");
		}
	};
	
	/**
	 * Keys are lowercase and HashMap lookup is case-sensitive, so a caller must lowercase a
	 * database name first. For example, containsKey("MASTER") is false while containsKey("master")
	 * is true.
	 */
	public final static HashMap<String, String> SQL_SYSTEM_DBS = new HashMap<String, String>()
			{
				{
					put("master", "1");
					put("model", "2");
					put("tempdb", "3");
					put("msdb", "4");
					put("reportserver", "5");
					put("reportservertempdb", "6");
					put("resource", "7");
				}
			};
	
	/**
	 * Keys match APP_SQL, APP_EXCH, APP_SHAREPOINT and APP_AD below, and "osvol" maps to itself,
	 * matching OSVOL. APP_ORACLE has no entry, so LIMITAPPS.get(APP_ORACLE) returns null.
	 */
	public final static HashMap<String, String> LIMITAPPS = new HashMap<String, String>()
	{
		{
			put("SQL", "sql");
			put("EXCH", "exchange");
			put("SHAREPOINT", "sharepoint");
			put("ACTIVEDIRECTORY", "ad");
			put("osvol", "osvol");
		}
	};
	//Catalog Types
	public static final String DATABASEBKNOSNAP = "DATABASEBKNOSNAP";
	public static final String DATABASEBKSNAP = "DATABASEBKSNAP";
	public static final String LOGBACKUP = "LOGBACKUP";
	public static final String LOGTRUNCATION = "LOGTRUNCATION";

	//catalog and differential restore types
	public static final String DATABASERESTORE = "DATABASERESTORE";
	public static final String LOGRESTORE = "LOGRESTORE";
	/**
	 * GETINSTANCES, GETAGS and CLEANUP sit with the restore types here, but they are also keys of
	 * SQLPROTECTTYPES, with codes "5", "8" and "9".
	 */
	public static final String GETINSTANCES = "GETINSTANCES";
	public static final String ENABLELOG = "ENABLELOG";
	public static final String DISABLELOG = "DISABLELOG";
	public static final String PURGELOG = "PURGELOG";
	public static final String GETAGS = "GETAGS";
	public static final String CLEANUP = "CLEANUP";
	
	//Oracle options
	public static final String ORACLE_BACKUP_TYPE = "ORACLE_BACKUP_TYPE";
	public static final String ORACLE_ENABLE_LOG_BACKUP = "ORACLE_ENABLE_LOG_BACKUP";
	public static final String ORACLE_RMAN_CATALOG = "ORACLE_RMAN_CATALOG";
	

	//General options
	public final static String VCENTERHOST = "VCENTERHOST";
	public final static String VCENTERUSER = "VCENTERUSER";
	public final static String VCENTERPASSWD = "VCENTERPASSWD";
	/**
	 * The constant name SSLCONNECTION differs from its value; map entries are stored under the
	 * value "SSL".
	 */
	public final static String SSLCONNECTION = "SSL";
	public final static String VCENTERPORT = "VCENTERPORT";
	public static final String GUESTNAME = "GUESTNAME";
	public final static String GUESTHOST = "GUESTHOST";
	public final static String GUESTUUID = "GUESTUUID";
	public final static String GUESTINSTANCEUID = "GUESTINSTANCEUID";
	public final static String GUESTPORT = "GUESTPORT";
	public static final String GUESTOS = "GUESTOS";
	public static final String GUESTUSER = "GUESTUSER";
	public static final String GUESTPASSWD = "GUESTPASSWD";
	public static final String GUESTPRVKEY = "GUESTPRVKEY";
	public static final String GUESTDBCREDS = "GUESTDBCREDS"; 
	public static final String GUESTAPPOBJ = "GUESTAPPOBJ";
	public static final String GUEST_PUB_KEY = "GUEST_PUB_KEY";
	public static final String GUEST_PUB_KEY_TYPE = "GUEST_PUB_KEY_TYPE";
	public static final String GUEST_PUB_KEY_FINGERPRINT = "GUEST_PUB_KEY_FINGERPRINT";
	public static final String CREDENTIAL_TYPE = "CREDENTIAL_TYPE";
	public static final String USE_SYSTEM_FOR_ALL_APPS = "USE_SYSTEM_FOR_ALL_APPS";
	/**
	 * This is a value for a CREDENTIAL_TYPE entry, not a key itself.
	 */
	public static final String VM_CREDENTIALS_TYPE_SYSTEM ="SYSTEM";
	
	public final static String DATABASE_RESULTS = "DATABASE_RESULTS";

	public static final String BACKUP_METADATA = "BACKUP_METADATA";

	public static final String JOB_METADATA = "JOB_METADATA";
	public static final String PROTECTION_TIME = "PROTECTION_TIME";

	public static final String DISK_MAPPINGS = "DISK_MAPPINGS";
	
	//Oracle options
	public static final String RMAN_REMOTE_CATALOG_INFO = "RMAN_REMOTE_CATALOG_INFO";
	
	//log backup settings
	public static final String HTTP = "http";
	/**
	 * Values from here to RETRYDELAY are lowercase or camelCase. A lookup with VCENTERUSER
	 * ("VCENTERUSER") will therefore not find an entry stored under VCENTERUSERNAME
	 * ("vCenterUsername").
	 */
	public static final String HTTPS = "https";
	public static final String SDK = "sdk";
	public static final String VCENTERURL = "vCenterURL";
	public static final String VCENTERUSERNAME = "vCenterUsername";
	public static final String VCENTERPASSWORD = "vCenterPassword";
	public static final String MAXTRIES = "maxTries";
	public static final String RETRYDELAY = "retryDelay";

	public static final String APP_TYPE = "APP_TYPE";
	public static final String APP_INSTANCE = "APP_INSTANCE";
	public static final String APP_DB = "APP_DB";
	public static final String APP_SQL = "SQL";
	public static final String APP_EXCH = "EXCH";
	public static final String APP_SHAREPOINT = "SHAREPOINT";
	public static final String APP_ORACLE = "ORACLE";
	public static final String APP_AD = "ACTIVEDIRECTORY";
	//OS volume
	public static final String OSVOL = "osvol";

	/**
	 * ALL_APP_INSTANCES and ALL_APP_DBS share the value "*", so the string alone cannot tell which
	 * wildcard was meant; only the key it is stored under can.
	 */
	public static final String ALL_APP_INSTANCES = "*";
	public static final String ALL_APP_DBS = "*";
	public static final String DELETEONGUEST = "deleteOnGuest";
	
	public static final String UUID = "uuid";
	public static final String INSTANCEUID = "instanceUuid";
	/**
	 * Two encodings are kept: UTF-16LE under VMWAREDOCENCODING and UTF-8 under ECXVSSDOCENCODING.
	 * Decoding with the wrong one gives wrong text, because UTF-16LE spends two bytes on each
	 * ASCII character where UTF-8 spends one.
	 */
	public static final String VMWAREDOCENCODING = "UTF-16LE";
	public static final String ECXVSSDOCENCODING = "UTF-8";

	public static final String BACKUP_INFO = "BACKUP_INFO";
	public static final String SQL_BACKUP_INFO = "SQL_BACKUP_INFO";
	
	/**
	 * COMMANDLOWER and SUPPORTED_COMMAND below both hold "command", so either constant reads the
	 * same map entry.
	 */
	public static final String COMMANDLOWER = "command";
	public static final String MASKING_SCRIPT = "MASKING_SCRIPT";
	public static final String DATABASES = "DATABASES";
	public static final String DESTINATION = "DESTINATION";
	public static final String TYPE = "TYPE";
	public static final String CLEANUP_METADATA = "CLEANUP_METADATA";
	
	/**
	 * Role values are capitalised, and String.equals is case-sensitive, so "primary" does not
	 * equal PRIMARY_ROLE.
	 */
	public static final String PRIMARY_ROLE = "Primary";
	public static final String SECONDARY_ROLE = "Secondary";
	public static final String SQL_RESTORE_INPUT = "SQL_RESTORE_INPUT";
	public static final String SQL_CLEANUP_INPUT = "SQL_CLEANUP_INPUT";

	public static final String MOUNT = "mount";
	public static final String RECOVER_CLONE = "RECOVER_CLONE";
	public static final String INSTANT_CLONE = "INSTANT_CLONE";
	public static final String CLONE = "CLONE";
	public static final String RECOVERY_COPY = "RECOVERY_COPY";
	
	public static final String DEVOPS = "devOps";
	public static final String IA = "IA";
	public static final String INSTANT_SEEDING = "instantSeeding";
	public static final String RECOVERY = "recovery";
	public static final String PIT = "pit";
	public static final String LIMITAPPSOPT = "limitApps";
	public static final String STANDALONE = "standalone";
	public static final String ALWAYSON = "alwayson";
	public static final String VOLUMES = "volumes";
	
	public static final String VCENTER_LOGIN_INFO = "VCENTER_LOGIN_INFO";
	public static final String VM_LOGIN_INFO = "VM_LOGIN_INFO";
	public static final String HOST_CREDENTIALS = "HOST_CREDENTIALS";

	/**
	 * A message text, not a map key.
	 */
	public final static String NOAPPLICATIONFOUND = "There was no supported application found on the client";
	public static final String JOB_CONTEXT_IPS_TO_VM_MAP  = "JOB_CONTEXT_IPS_TO_VM_MAP";
	public final static String APP_CATALOG_PROVIDER = "appCatalogProvider";
	
	public static final String TASK_STATUS_PARTIAL = "TASK_STATUS_PARTIAL";
	public static final String TASK_STATUS_FAILED = "TASK_STATUS_FAILED";
	public static final String TASK_PROPERTY_SERVER = "server";
	
	public static final String PARAMETER_JOB_INDEX = "JobIndex";
	
	public static final String SOURCE_SPEC_NODE_NAME = "name";
	public static final String SOURCE_SPEC_NODE_URI = "href";
	public static final String POLICY_SPEC_APP_TYPE = "applicationtype";

	public static final String POLICY_STATUS_STARTED = "Started";
	public static final String POLICY_STATUS_STOPPED = "Stopped";

	public static final String POLICY_DEF_SOURCES = "source";
	public static final String POLICY_DEF_OPTIONS = "option";
	public static final String CHUNK_TYPE_DONOTHING = "DEFAULT_CATALOG_DONOTHING"; 
	
	public static final String PHYSICAL = "physical";
	public static final String VIRTUAL = "virtual";
	
	/**
	 * OS names are lowercase. An input such as "Windows" does not equal WINDOWS under equals, so
	 * compare with equalsIgnoreCase or lowercase the input first.
	 */
	public static final String SOLARIS = "solaris";
	public static final String WINDOWS = "windows";
	public static final String LINUX = "linux";
	
	
	/**
	 * 5985 is the standard WinRM HTTP port and 22 the standard SSH port. Both are int, unlike the
	 * string keys around them.
	 */
	public static final int WINRM_PORT = 5985;
	public static final int SSH_PORT = 22;
	
	/**
	 * SUPPORTED_COMMANDS holds "supportedCommands", while SUPPORTED_COMMAND holds "command", the
	 * same value as COMMANDLOWER. The names differ by one letter but map to unrelated values.
	 */
	public static final String SUPPORTED_COMMANDS  = "supportedCommands";
	public static final String SUPPORTED_COMMAND  = "command";
	public static final String COMMAND_OPTION  = "options";
	public static final String APP_TYPE_VMWARE  = "vmware";	
}
