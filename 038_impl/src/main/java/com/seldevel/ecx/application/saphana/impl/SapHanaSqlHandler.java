/*
 * Runs SAP HANA work for one server along two paths: commands sent over SSH to the hanaagent.sh
 * script, and SQL run through a JdbcTemplate. The constructor seeds a shared parameter map with
 * user, password, port and host. Each agent method opens a session through getRemoteExecutor,
 * which also re-encrypts the password entry, then adds its command keys, runs the script and
 * removes the session in a finally block. Most SQL reads go through queryForList, which logs
 * through the message source and returns null on failure. Snapshot statements go through
 * executeQuery, which rethrows.
 */
package com.seldevel.ecx.application.saphana.impl;

import com.seldevel.ecx.application.saphana.impl.data.BackupCmdResponse;
import com.seldevel.ecx.application.saphana.impl.data.ConnectCmdResponse;
import com.seldevel.ecx.application.saphana.impl.data.DatabaseDTO;
import com.seldevel.ecx.application.saphana.impl.data.DatabaseDiskInfo;
import com.seldevel.ecx.application.saphana.impl.data.DiscoverCmdResponse;
import com.seldevel.ecx.application.saphana.impl.data.GenericInfo;
import com.seldevel.ecx.application.saphana.impl.data.HostPropertyDTO;
import com.seldevel.ecx.application.saphana.impl.data.HostsPropertyDTO;
import com.seldevel.ecx.application.saphana.impl.data.LogBackupCmdResponse;
import com.seldevel.ecx.application.saphana.impl.data.SnapshotData;
import com.seldevel.ecx.application.saphana.impl.data.SystemInfo;
import com.seldevel.ecx.application.saphana.impl.messages.LogMessages;
import com.seldevel.ecx.remoteexecutor.RemoteExecutor;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutorType;
import com.seldevel.ecx.serviceprovider.common.application.ApplicationServerObject;
import com.seldevel.ecx.serviceprovider.common.application.exception.ApplicationServerConnectException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.encryption.AESSimple;
import com.syncsort.dp.xsb.commons.env.XSBEnv;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SimpleDriverDataSource;

public class SapHanaSqlHandler {

    private static final Logger logger = LoggerFactory.getLogger(SapHanaSqlHandler.class); 
   
    private SimpleDriverDataSource dataSource;
    private JdbcTemplate jdbcTemplate;
    
    private EnumMessageSource messages = null;
    private Locale locale  = XSBEnv.getLogLocale();
        
    private static final String CONNECT_PATTERN = "jdbc:sap://{0}:{1,number,#}/";
    
    private static final String HOST_INFO = "SELECT * FROM M_HOST_INFORMATION";
    public static final String  DB_INFO = "SELECT * FROM SYS.M_DATABASES";
    public static final String SYSTEM_INFO = "SELECT * FROM M_SYSTEM_OVERVIEW";
    public static final String DISK_INFO = "SELECT * FROM M_DISKS";
    /**
     * In MessageFormat a doubled single quote prints one quote, so the argument nightly yields
     * COMMENT 'nightly'.
     */
    public static final String  SNAPSHOT_PRE = "BACKUP DATA CREATE SNAPSHOT COMMENT ''{0}''";
    /**
     * Filled with the catalog backup id, a status word such as SUCCESSFUL, and the snapshot
     * comment in single quotes.
     */
    public static final String  SNAPSHOT_POST = "BACKUP DATA CLOSE SNAPSHOT BACKUP_ID {0} {1} ''{2}''";
    public static final String  SNAPSHOT_QRY = "SELECT * FROM M_BACKUP_CATALOG WHERE M_BACKUP_CATALOG.STATE_NAME = 'prepared'";
    
    public static final String SUCCESS = "SUCCESSFUL";
    public static final String FAIL = "UNSUCCESSFUL";
    
    public static final String YES = "YES";
    
    private final String LOG_PREPEND = " Querying  ";
    private final String LOG_FAILURE = " Failed to get ";
    
    private final String USERNAME = "USER";
    private final String PWD = "PWD";
    private final String PORT="PORT";
    private final String HOST="HOST";

    private final String COMMAND="command";
    private final String SNAPSHOTNAME = "SNAPSHOTNAME";
    private final String LOGPATH = "LogPath";
    private final String DURATION = "Duration";
    private final String SNAPSHOTID = "snapshotid";
    private final String SNAPSHOTCMT = "snapshotcomment";    

    private static final String HANA_AGENT ="hanaagent.sh";  
    
    /**
     * Shared by every agent call and never cleared, so LogPath or SNAPSHOTNAME set by an earlier
     * call are still sent with later commands.
     */
    private Map<String,Object> parameterMap = new HashMap<>();

    private String host;

    /**
     * Kept apart from parameterMap so encryptPwd always encrypts the plain value, not the already
     * encrypted PWD entry.
     */
    private String password;
    
    private RemoteExecutorFactory remoteExecutorFactory;

    public RemoteExecutorFactory getRemoteExecutorFactory() {
		return remoteExecutorFactory;
	}

	public void setRemoteExecutorFactory(RemoteExecutorFactory remoteExecutorFactory) {
		this.remoteExecutorFactory = remoteExecutorFactory;
	}
	

    /**
     * Uses only the first credential in the list; the PWD entry set here is overwritten by
     * getRemoteExecutor before any agent call.
     */
    SapHanaSqlHandler (ApplicationServerObject param,RemoteExecutorFactory remoteExecutorFactory)  {
        host = param.getHostAddress();
        password = param.getAppCredentials().get(0).getAppuser().getPassword();
        
        this.remoteExecutorFactory=remoteExecutorFactory;
        parameterMap.put(USERNAME,param.getAppCredentials().get(0).getAppuser().getUsername());
        parameterMap.put(PWD, param.getAppCredentials().get(0).getAppuser().getPassword());
        parameterMap.put(PORT, param.getPortNumber());
        parameterMap.put(HOST,param.getHostAddress());
    }

    /**
     * Serializes any object to JSON with a new Jackson ObjectMapper; logs and returns null if that
     * fails.
     */
    public static String getStringEquivalentOfObject(Object result) {
    	String resultStr;
		try {
			ObjectMapper mapper = new ObjectMapper();
			resultStr =  mapper.writeValueAsString(result);
		} catch (Exception e) {
			
			logger.error("  getStringEquivalentOfObject failed " , e);
			resultStr = null;
		}
		return resultStr;

    }
    	
   /**
    * Exceptions from exec reach the caller, but the finally block still removes the session.
    */
   public  ConnectCmdResponse connectToServer( Map<String ,String>  nodeInfo) {
	   RemoteExecutor remoteExecutor = getRemoteExecutor( nodeInfo);
	   parameterMap.put(COMMAND, "connect");
	   try {
	   ConnectCmdResponse result = remoteExecutor.exec(HANA_AGENT,parameterMap,ConnectCmdResponse.class,null);
	   return result;
	   }
	   finally {
		  remoteExecutor.removeSession();
	   }
   }
    

   /**
    * Unlike the other agent commands, a failure here is logged and turned into a null result.
    */
   public DiscoverCmdResponse discover( Map<String ,String>  nodeInfo) {
	   RemoteExecutor remoteExecutor = getRemoteExecutor( nodeInfo);
	   parameterMap.put(COMMAND, "discover");
	   DiscoverCmdResponse result;
	   try {
	   result = remoteExecutor.exec(HANA_AGENT,parameterMap,DiscoverCmdResponse.class,null);
	   }
	   catch (Exception e) {
		   logger.info("  operation ;"+ parameterMap.get(COMMAND)+ " failed " , e);
		   result = null;
	   }
	   finally {
		   remoteExecutor.removeSession();
	   }
	   
	   return result;
   }
   
   /**
    * Sends the log path and duration with the command and calls printme on the response before
    * returning it.
    */
   public LogBackupCmdResponse enableLog( Map<String ,String>  nodeInfo, String path, int duration) {
	   RemoteExecutor remoteExecutor = getRemoteExecutor( nodeInfo);
	   parameterMap.put(COMMAND, "enableLog");
	   parameterMap.put(LOGPATH, path);
	   parameterMap.put(DURATION, duration);
	   try {
	    LogBackupCmdResponse result = remoteExecutor.exec(HANA_AGENT,parameterMap,LogBackupCmdResponse.class,null);
	    result.printme();
	     return result;
	   }
	   finally {
		  remoteExecutor.removeSession();
	   }
   }
   
   /**
    * preBackup and postBackup differ only in the command name; both send the snapshot name and let
    * exec failures propagate.
    */
   public BackupCmdResponse preBackup( Map<String ,String>  nodeInfo, String snapshotName) {
	   RemoteExecutor remoteExecutor = getRemoteExecutor( nodeInfo);
	   parameterMap.put(COMMAND, "preBackup");
	   parameterMap.put(SNAPSHOTNAME, snapshotName);
	   try {
	    BackupCmdResponse result = remoteExecutor.exec(HANA_AGENT,parameterMap,BackupCmdResponse.class,null);
	     return result;
	   }
	   finally {
		  remoteExecutor.removeSession();
	   }
   }
   
   public BackupCmdResponse postBackup( Map<String ,String>  nodeInfo, String snapshotName) {
	   RemoteExecutor remoteExecutor = getRemoteExecutor( nodeInfo);
	   parameterMap.put(COMMAND, "postBackup");
	   parameterMap.put(SNAPSHOTNAME, snapshotName);
	   try {
	    BackupCmdResponse result = remoteExecutor.exec(HANA_AGENT,parameterMap,BackupCmdResponse.class,null);
	     return result;
	   }
	   finally {
		  remoteExecutor.removeSession();
	   }
   }
   
   // Prefixes the password with the current UTC epoch seconds and encrypts it for the agent
   private void encryptPwd () {
	    // Example: 5,250 ms since the epoch gives 5 by integer division, so password abc becomes
	    // 5abc before encryption; each call builds a new value with its own timestamp.
	    TimeZone timeZone = TimeZone.getTimeZone("UTC");
		Calendar calendar = Calendar.getInstance(timeZone);
		String data = calendar.getTimeInMillis()/1000 + password;
		parameterMap.put("PWD",AESSimple.encrypt("<AGENT_ENCRYPTION_KEY>",data));
   }
   
   /**
    * Every agent command passes through here: it sets FETCH_LOG_FILE to true in the caller's own
    * nodeInfo map, opens the SSH_LINUX64 session from that map, then re-encrypts the password. The
    * caller must call removeSession on the returned executor.
    */
   private  RemoteExecutor getRemoteExecutor( Map<String ,String>  nodeInfo) {
	   RemoteExecutor remoteExecutor = remoteExecutorFactory.getRemoteExecutor(RemoteExecutorType.SSH_LINUX64);
	   nodeInfo.put("FETCH_LOG_FILE", "true");
	   remoteExecutor.createSession(nodeInfo);
	   encryptPwd ();
	   return remoteExecutor;
   }
        
    /**
     * Any failure of the trivial query against dummy, whatever its cause, is logged and rethrown
     * as ApplicationServerConnectException naming the host.
     */
    public void validateConnection()  {
        try {
            jdbcTemplate.execute("Select 'hello world' from dummy");
        } catch (Exception e) {
            logger.info("Connection to "+host+" failed " , e);
            throw new ApplicationServerConnectException(host);
        }
    }

    public void destroyConnection() {
        
    }

    /**
     * Rows map to HostPropertyDTO by matching column names to properties; a failed query returns
     * null.
     */
    public HostsPropertyDTO getHostInfo() {
        HostsPropertyDTO result = null;
        try {
            List<HostPropertyDTO> propertyList = jdbcTemplate.query(HOST_INFO,new BeanPropertyRowMapper<>(HostPropertyDTO.class) );
            result = new HostsPropertyDTO(propertyList);            
        } catch (Exception e) {
               e.printStackTrace();
               logger.error(" Failed to get host info for "+host+",",e);
        }
        
        return result;
    }
    

    public List<DatabaseDiskInfo> getDatabaseDiskInfo() {
    	return queryForList(LogMessages.DISK_INFO,DISK_INFO,DatabaseDiskInfo.class);
	}
    
    /**
     * Maps each row onto classToMap by matching column names to bean properties. On any exception
     * it logs and returns null, so callers must tell null (failure) from an empty list (no rows).
     * The message source must be set first.
     */
    private  <T> List<T> queryForList(LogMessages msgId,String pattern,Class<T> classToMap) {
        logger.info (messages.getMessage(locale,msgId,new Object []{LOG_PREPEND,host}));
        List<T> result=null;
        try {
            result = jdbcTemplate.query(pattern, new BeanPropertyRowMapper<>(classToMap) );
        } catch (Exception e) {
            logger.error (messages.getMessage(locale,msgId,new Object []{LOG_FAILURE,host}), e);
        }
        return result;
    }

    public List<DatabaseDTO> getDatabaseInfo()  {
        return queryForList(LogMessages.DB_INFO,DB_INFO,DatabaseDTO.class);
    }




	/**
	 * With duplicate names the later pair wins; a null list gives null.
	 */
	public static SystemInfo getSystemInfoFromDiscoverCmdResponse(List<GenericInfo> infos) {
		if (infos != null) {
			Map<String,Object> dataMap = new HashMap<>();
			for (GenericInfo info:infos) {
				dataMap.put(info.getNAME(), info.getVALUE());
			}
			return getSystemInfoFromMap(dataMap);
		} else {
			return null;
		}
	}	

	/**
	 * Same conversion as getSystemInfoFromDiscoverCmdResponse, but the pairs come from
	 * M_SYSTEM_OVERVIEW over JDBC.
	 */
	public SystemInfo getSystemInfo() {
		List<GenericInfo> result = queryForList(LogMessages.SYSTEM_INFO,SYSTEM_INFO,GenericInfo.class);
        if (result != null) {
        	Map<String,Object> dataMap = new HashMap<>();
        	for (GenericInfo info:result) {
        		dataMap.put(info.getNAME(), info.getVALUE());
        	}
    		return getSystemInfoFromMap(dataMap);
        } else {
        	return null;
        }
	}

	/**
	 * A missing name leaves its field null, except Distributed, which becomes false.
	 */
	private static SystemInfo getSystemInfoFromMap(Map<String,Object> dataMap) {
		SystemInfo sysInfo = new SystemInfo();
		sysInfo.setInstanceId((String)dataMap.get("Instance ID"));
		sysInfo.setDistributed(getBooleanValue(dataMap.get("Distributed")));
		sysInfo.setPlatform((String)dataMap.get("Platform"));
		sysInfo.setVersion((String)dataMap.get("Version"));
		sysInfo.setCPU((String)dataMap.get("CPU"));
		return sysInfo;
	}

	/**
	 * yes in any case gives true; NO, an empty string or null give false. A non-String value fails
	 * the cast.
	 */
	private static Boolean getBooleanValue(Object value) {
    	Boolean bValue;
    	
    	if (value != null) {
    		bValue = YES.equalsIgnoreCase((String)value);
    	} else {
    		bValue = Boolean.FALSE;
    	}
    	
    	return bValue;
    }

	// Doubles single quotes so the value can be embedded in a quoted SQL literal
	private static String escapeLiteral(String value) {
		// Example: O'Brien becomes O''Brien, which SQL reads back as O'Brien inside quotes.
		return value == null ? null : value.replace("'", "''");
	}
    
  // Inputs snapshot comment and returns the prepared snapshot's catalog entry
    public SnapshotData preSnapshot(String snapshotName) {

    	// create snapshot 
    	executeQuery(MessageFormat.format(SNAPSHOT_PRE, escapeLiteral(snapshotName)));
		
		// Finds the new entry by matching its comment among prepared catalog rows; a failed create
		// statement propagates from executeQuery.
		return getSnapshotDataObject(snapshotName);
    	
    }

	/**
	 * Matching ignores case and takes the first hit; null means the catalog query failed or
	 * nothing matched.
	 */
	private SnapshotData getSnapshotDataObject(String snapshotName) {
		List<SnapshotData> snapshotInfos = queryForList(LogMessages.SNAPSHOT_QRY,SNAPSHOT_QRY,SnapshotData.class);
		if (snapshotInfos != null) {
			for (SnapshotData snap:snapshotInfos) {
				if (snapshotName.equalsIgnoreCase(snap.getCOMMENT())) {
					return snap;
				}
			}
		}
		
		// Could not find error	
		logger.error("Failed to find snapshot for releasing");	
		return null;
	}
			
		// Input snapshot comment
    public SnapshotData postSnapshot(String snapshotName) {
    	
		// If no prepared entry matches, no statement runs and XSBException is thrown.
		SnapshotData snapshotInfo = getSnapshotDataObject(snapshotName);
		
		if (snapshotInfo != null) {
			executeQuery(MessageFormat.format(SNAPSHOT_POST, snapshotInfo.getBACKUP_ID(),SUCCESS,escapeLiteral(snapshotName)));
			return snapshotInfo;
		} else {
			throw new XSBException("Post Snapshot failed.  Failed to release snapshot");
		}
    	
    }

	/**
	 * Logs the statement, then on failure logs it with the error and rethrows the same exception.
	 */
	private void executeQuery(String statement) {
		logger.info("Executing statement :" + statement);
		try {
			jdbcTemplate.execute(statement);
		} catch(Exception e) {
	        logger.error(" Failed to execute "+statement +" .",e);
			throw e;
		}
	}
    
    /**
     * Returns raw column-name maps instead of SystemInfo; null if the query fails.
     */
    public List<Map<String,Object>> getSystemInfoAsMap() {
        logger.info (host +" => Query  SystemInfo ");
        List<Map<String,Object>> result=null;
        try {
            result = jdbcTemplate.queryForList(SYSTEM_INFO);
        } catch (Exception e) {
             e.printStackTrace();
            logger.error(" Failed to get system  for "+host+",",e);
        }
        return result;
    }
 
    
	public EnumMessageSource getMessages() {
		return messages;
	}

	/**
	 * Needed before any call that goes through queryForList, which logs through this source.
	 */
	public void setMessages(EnumMessageSource messages) {
		this.messages = messages;
	}



}
