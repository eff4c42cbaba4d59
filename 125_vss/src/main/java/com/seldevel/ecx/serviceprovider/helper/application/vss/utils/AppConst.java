/*
 * Holds shared string constants: file name prefixes and suffixes, map keys, application and writer
 * identifiers, guest-side Windows paths, local Unix paths, executable and library names, and
 * command words. Also holds a two-value enum for the kind of backup document file. No code here
 * reads or combines them; each is a plain public static final value that callers use directly.
 */
package com.seldevel.ecx.serviceprovider.helper.application.vss.utils;

public class AppConst {
	/**
	 * Start and end parts of document file names, e.g. BACKUPDOCPREFIX plus XMLFILESUFFIX gives
	 * "backup.xml", the same text as BACKUPXML.
	 */
	public static final String BACKUPDOCPREFIX			= "backup";
	public static final String WRITERDOCPREFIX			= "writer";
	public static final String XMLFILESUFFIX			= ".xml";
	public static final String JSONFILESUFFIX			= ".json";
	public static final String APPLICATIONJSON			= "application/json";	
	public static final String VMWAREBACKUPDOCSFX		= "-vss_manifests";
	
	/**
	 * Upper-case names of the two metadata kinds.
	 */
	public static final String VSSBACKUPMETADATA		= "VSS-BACKUP-METADATA";
	public static final String VSSWRITERMETADATA		= "VSS-WRITER-METADATA";
	// the backup doc file name
	public static final String BACKUPXML				= "backup.xml";
	
	// these constants are used for remote application restore task
	// the directory where the files are extracted to VM
	public static final String APPREMOTEDIR				= "APPREMOTEDIR";  
	// the directory where the binaries reside in VM
	public static final String APPREMOTEBIN				= "APPREMOTEBIN";  
	// the local extracted directory
	public static final String APPLOCALDIR				= "APPLOCALDIR";  
	// the local binary directory
	public static final String APPLOCALBIN				= "APPLOCALBIN";
	
	/**
	 * Key names plus "*", a single-character value for the database field.
	 */
	public static final String SQLINSTANCE				= "SqlInstance";
	public static final String SQLDB					= "SqlDb";
	public static final String ALLSQLDBS				= "*";
	
	/**
	 * Upper-case key names, written in the same style as the remote directory keys above.
	 */
	public static final String BACKUPDEVICEPATH			= "BACKUPDEVICEPATH"; 
	public static final String BACKUPOPTIONS			= "BACKUPOPTIONS";

	public static final String SQLDEFAULTINSTNACE 		= "MSSQLSERVER";

	/**
	 * Four writer IDs in GUID text form, followed by four application display names in the same
	 * order.
	 */
	public static final String SHAREPOINTWRITERID 		= "da452614-4858-5e53-a512-38aab25c61ad";
	public static final String SQLWRITERID				= "a65faa63-5ea8-4ebc-9dbd-a0c4db26912a"; 
	public static final String EXCHWRITERID				= "76fe1ac4-15f7-4bcd-987e-8e1acb462fb7";
	public static final String ADWRITERID				= "b2014c9e-8711-4c5c-a5a9-3cf384484757";
	public static final String SQLAPPLICATION			= "SQL Server";
	public static final String EXCHAPPLICATION			= "Exchange Server";
	public static final String SHAREPOINTAPPLICATION	= "SharePoint Server";
	public static final String ADAPPLICATION			= "Active Directory Server";

	public static final String LOGDOTLOG				= "log.log";
	
	/**
	 * Windows guest paths written with doubled backslashes for Java; the tools folders end with a
	 * backslash, so a file name can be appended directly, while the log, root and temp folders do
	 * not, so a caller must add the separator.
	 */
	public static final String WINGUESTTOOLSDIR			= "c:\\Catalogic\\ECX\\sqltools\\tools\\";
	public static final String WINSQLGUESTLOGDIR		= "c:\\Catalogic\\ECX\\sqltools\\logs";
	public static final String WINSQLGUESTROOTDIR		= "c:\\Catalogic\\ECX\\sqltools";
	public static final String WINSQLGUESTOUTPUTDIR		= "c:\\Catalogic\\ECX\\sqltools\\temp";
	public static final String WINVSSGUESTTOOLSDIR		= "c:\\Catalogic\\ECX\\vssreq\\tools\\";
	public static final String WINVSSGUESTLOGDIR		= "c:\\Catalogic\\ECX\\vssreq\\logs";
	public static final String WINVSSGUESTROOTDIR		= "c:\\Catalogic\\ECX\\vssreq";
	public static final String WINVSSGUESTOUTPUTDIR		= "c:\\Catalogic\\ECX\\vssreq\\temp";
	/**
	 * Fixed output file name, a log file prefix, and suffixes that callers join with other parts
	 * to build guest file names.
	 */
	public static final String BACKUPDOCOUTPUT			= "ecxvssmetas.json";
	public static final String SQLLOGFILEPREFIX			= "sqlvdi_";
	public static final String WINLOGFILESUFFIX			= ".log";
	public static final String WINOUTPUTSUFFIX			= ".json";
	/**
	 * Local Unix paths with forward slashes, one folder for each of the 64-bit and 32-bit tool
	 * sets.
	 */
	public static final String ECXTOOLSDIR64			= "/opt/ECX/guesttools/windows/x64";
	public static final String ECXTOOLSDIR32			= "/opt/ECX/guesttools/windows/x32";
	
	/**
	 * A suffix starting with "/", so joining it to VIRGODIR gives
	 * "/opt/virgo/serviceability/logs".
	 */
	public static final String VIRGOLOGDIRSUFFIX		= "/serviceability/logs";
	public static final String VIRGODIR					= "/opt/virgo";
	
	/**
	 * File names only, with no folder; a caller joins them with a tools folder above.
	 */
	public static final String SQLVDIBIN				= "sqlvdiwrapper.exe";
	public static final String ECXCOMMANDBIN			= "ecxagent.exe";
	public static final String LOG4CXX					= "log4cxx.dll";
	public static final String OPENSSL					= "libeay32.dll";
	
	/**
	 * An absolute base folder followed by three bare folder names that callers put under it.
	 */
	public static final String ECXOUTPUTDIR				= "/data/log/ecxdeployer";
	public static final String ECXOUTFOLDER 			= "outputs";
	public static final String ECXLOGFOLDER 			= "logs";
	public static final String ECXINPUTFOLDER			= "inputs";
	
	public static final String VSSREQUESTOR				= "ecxvssreq.exe";
	/**
	 * Camel-case key names, unlike the upper-case keys elsewhere in this class.
	 */
	public static final String GUESTOUTPUTPATH			= "guestOutputPath";
	public static final String GUESTOUTPUTFILENAME		= "guestOutputFileName";
	public static final String GUESTOUTPUTDIR			= "guestOutputDir";
	public static final String BACKUPDOCPATH			= "backupDocPath";
	public static final String SQLBACKUPTYPE			= "SQLBACKUPTYPE";
	public static final String ISSKIPDBIFNOBACKUP		= "ISSKIPDBIFNOBACKUP";
	public static final String VSSAPPLICATIONS			= "VSSAPPLICATIONS";

	/**
	 * A single pipe character; used with String.split it is a regular expression metacharacter and
	 * must be quoted.
	 */
	public static final String CLIENTSTRDELIMITER		= "|";
	
	public static final String INPUT					= "INPUT";
	public static final String OUTPUTTYPE				= "OUTPUTTYPE";
	public static final String RESULTDATA				= "ResultData";
	public static final String VMWARE					= "VMWARE";
	
	public static final String VMWAREWINRM				= "VMWAREWINRM";	

	/**
	 * Command words, all lower case.
	 */
	public static final String LOG_BACKUP_CMD 			= "enablelogbackup";
	public static final String RESTORE_CMD				= "restore";
	public static final String GET_INSTANCES_CMD		= "getinstances";
	public static final String TRUNCATE_LOG_CMD			= "truncatelog";
	public static final String GET_DATABASEGROUPS_CMD	= "getdatabasegroups";
	public static final String CLEANUP_CMD				= "cleanup";
	public static final String DISABLE_LOG_CMD			= "disablelog";
	public static final String ENABLE_LOG_CMD			= "enablelog";
	
	public static final String PURGE_LOG_CMD			= "purgelog";
	public static final String RESCAN_CMD				= "rescan";
	public static final String SNAPSHOT_CMD				= "snapshot";
	
	/**
	 * The Java escapes make this the text \\?\VOLUME at run time.
	 */
	public static final String VOLUMEGUID_PREIX			= "\\\\?\\VOLUME";
	
	// primary or secondary architecture type
	public static final String PRIMARY = "primary";
	public static final String SECONDARY = "secondary";

	/**
	 * Names the two kinds of file a backup document can come in.
	 */
	public enum BACKUPDOCFILETYPE {
		XMLFILE, ZIPFILE
	}
}
