/*
 * Shared constants for the FCM provider. They cover format patterns for IDs, temporary file names
 * and command paths, regular expressions for disk sizes and parent disk files, shell commands,
 * keys for parsed provider and disk properties, flags for the FCM command interface, and the
 * lowest accepted version. The class cannot be instantiated, so every value is read statically.
 */
package com.seldevel.ecx.ibmproviderfcm.impl;

public class Constants {
	private Constants() {
	}
	
	/**
	 * @Link Constants file patterns
	 * {@linkplain}
	 */
	public static final String PATH_SEPARATOR  			= System.getProperty("file.separator");
	/**
	 * Two placeholders filled by String.format, so "a" and "b" give "FCM_a_b"; the one-argument
	 * pattern below gives "FCM_a".
	 */
	public static final String UNIQUE_ID_PATTERN_1 		= "FCM_%s_%s";
	public static final String UNIQUE_ID_PATTERN_2 		= "FCM_%s";
	/**
	 * Matches two digit runs joined by any single character, because the dot is unescaped, then a
	 * space and a non-space token: "12.50 GB" yields groups "12", "50" and "GB".
	 */
	public static final String VM_DISK_SIZE_PATTERN 	= "(\\d+).(\\d+) (\\S+)";
	/**
	 * Splits a bracketed first token from the rest: "[ds1] vm/vm.vmdk" yields "ds1" and
	 * "vm/vm.vmdk"; the bracketed part cannot hold spaces.
	 */
	public static final String VM_PARENTFILE_PATTERN 	= "^\\[(\\S+)\\] (.*)$";
	/**
	 * Joins a directory and a file name with the platform separator, so "/opt/bin" and "tool" give
	 * "/opt/bin/tool" on Unix.
	 */
	public static final String COMMAND_PATTERN  		= "%s" + PATH_SEPARATOR + "%s";

	
	public static final String VERSION 			    = "-V";
	/**
	 * @Link Command file properties
	 * {@linkplain}
	 */
	public static final String SBIN_IFCONFIG_A 			= "/sbin/ifconfig -a";
	public static final String SBIN_IP_ADDR             = "/sbin/ip addr";
	public static final String TEMPFILENAME_PATTERN 	= "EndeavourFCMProviderTempFile_%s_%s";
	public static final String TEMPFILEEXT         	    = ".tmp";
	public static final String OUT                      = "Out";
	public static final String ERR                      = "Err";


	/**
	 * @Link Provider file properties
	 * {@linkplain}
	 */
	public static final String VMINSTANCEUUID	 		= "vminstanceuuid";
	public static final String VMUUID			 		= "vmuuid";
	public static final String DATACENTERNAME	 		= "datacentername";
	public static final String DATASTOREURL		 		= "datastoreurl";
	public static final String LUNID			 		= "lunid";
	public static final String DATASTORENAME	 		= "datastorename";
	public static final String ESXHOSTNAME		 		= "esxhostname";
	public static final String ISTEMPLATE		 		= "isTemplate";
	public static final String VMNAME			 		= "vmname";
	public static final String VMRESOURCPOOLPATH 		= "vmresourcepoolpath";
	public static final String VMFOLDER			 		= "vmfolder";
	public static final String SITE_ID                  = "siteId";
	public static final String HOST_ADDRESS             = "hostAddress";
	public static final String NAME              		= "name";
	public static final String VALUE              		= "value";
	public static final String OP2              		= "op";
	public static final String PROPERTY              	= "property";
	public static final String FLASH              		= "FLASH";

	/**
	 * @Link VMDK file properties
	 * {@linkplain}
	 */
	public static final String DISKKEY 					= "diskkey";
	public static final String DISKLABEL 				= "disklabel";
	public static final String DISKSIZE					= "disksize";
	public static final String PARENTDISKFILE 			= "parentdiskfile";


      
	/**
	 * @Link properties of FCM command interface
	 * {@linkplain}
	 */

	public static final String F_DB_INQUIRE            = "-f db_inquire";
	public static final String F_INQUIRE_DETAIL        = "-f inquire_detail";
	public static final String F_INQUIRE               = "-f inquire";
	public static final String B_BACKUP_PATTERN        = "-B %s";
	public static final String F_INQUIRE_CONFIG        = "-f inquire_config";
	public static final String T_FCM                   = "-t FCM";


    /**
     * @Link properties for minimum required FCM version
     * {@linkplain}
     */
    public static final int MIN_RELEASE_VERSION = 4;
    public static final int MIN_MAJOR_VERSION   = 1;
    public static final int MIN_MINOR_VERSION   = 3;

}
