package com.seldevel.ecx.remoteexecutor.impl;

/**
 * The Class RemoteExecutorConstants.
 */
public class RemoteExecutorConstants {

   /**
    * The class holds only static constants. The bean-name values below are looked up by string in
    * RemoteExecutorFactoryImpl. Changing one without renaming the matching bean makes getBean fail
    * at runtime.
    */
   private RemoteExecutorConstants() {
      // to prevent instantiation.
   };

   /**
    * The Constant REMOTE_EXECUTOR_SSH_LINUX64_BEAN_NAME.
    */
   public static final String REMOTE_EXECUTOR_SSH_LINUX64_BEAN_NAME = "sshLinux64RemoteExecutor";
   
   public static final String REMOTE_EXECUTOR_SSH_LINUX64_FORCE_BEAN_NAME = "sshLinux64ForceRemoteExecutor";

   /**
    * The Constant REMOTE_EXECUTOR_WINRM_WINDOWS_BEAN_NAME.
    */
   public static final String REMOTE_EXECUTOR_WINRM_WINDOWS_BEAN_NAME = "winrmWindowsRemoteExecutor";
   
   /**
    * The Constant REMOTE_EXECUTOR_KRB_CONFIG_BEAN_NAME.
    */
   public static final String REMOTE_EXECUTOR_KRB_CONFIG_BEAN_NAME = "KrbConfigFileBean";
   
   /**
    * The Constant REMOTE_EXECUTOR_RESTAGENT_BEAN_NAME.
    */
   public static final String REMOTE_EXECUTOR_RESTAGENT_BEAN_NAME = "restAgentRemoteExecutor";

   /**
    * The Constant ECX_GUEST_TOOLS_LINUX_FOLDER.
    */
   public static final String ECX_GUEST_TOOLS_LINUX_FOLDER = "/opt/ECX/guesttools/linux/x86_64";

   /**
    * The Constant ECX_GUEST_TOOLS_WINDOWS_FOLDER.
    */
   public static final String ECX_GUEST_TOOLS_WINDOWS_FOLDER = "/opt/ECX/guesttools/windows/x64";

   /**
    * The Constant REMOTE_EXECUTOR_INPUT_JSON.
    */
   public static final String REMOTE_EXECUTOR_INPUT_JSON = "input.json";

   /**
    * The Constant REMOTE_EXECUTOR_OUTPUT_JSON.
    */
   public static final String REMOTE_EXECUTOR_OUTPUT_JSON = "output.json";

   /**
    * The Constant REMOTE_EXECUTOR_OUTPUT_TEXT.
    */
   public static final String REMOTE_EXECUTOR_OUTPUT_TEXT = "output.txt";

   /**
    * The Constant REMOTE_EXECUTOR_LOG_LOG.
    */
   public static final String REMOTE_EXECUTOR_LOG_LOG = "log.log";

   /**
    * The Constant REMOTE_EXECUTOR_CANCEL_JSON.
    */
   public static final String REMOTE_EXECUTOR_CANCEL_JSON = "cancel.json";

   /**
    * The Constant REMOTE_EXECUTOR_KILL_JSON.
    */
   public static final String REMOTE_EXECUTOR_KILL_JSON = "kill.json";

   /**
    * The Constant REMOTE_EXECUTOR_STATUS_JSON.
    */
   public static final String REMOTE_EXECUTOR_STATUS_JSON = "status.json";

   /**
    * The Constant REMOTE_EXECUTOR_PROGRESS_JSON.
    */
   public static final String REMOTE_EXECUTOR_PROGRESS_JSON = "progress.json";
   
   
   /**
    * The Constant REMOTE_EXECUTOR_STATUS_LOG.
    */
   public static final String REMOTE_EXECUTOR_STATUS_LOG = "status.log";
   
   /**
    * The Constant REMOTE_EXECUTOR_LOG_FILE.
    */
   public static final String REMOTE_EXECUTOR_LOG_FILE = "command.log";
   
   /**
    * The Constant REMOTE_EXECUTOR_DIAG_FILE.
    */
   public static final String REMOTE_EXECUTOR_DIAG_FILE = "diag.zip";

   /**
    * The Constant REMOTE_EXECUTOR_DIAG_LINUX_FILE.
    */
   public static final String REMOTE_EXECUTOR_DIAG_LINUX_FILE = "diag.tar.gz";
   /**
    * The Constant REMOTE_EXECUTOR_LOG_IS_COMPRESSED.
    */
   public static final String REMOTE_EXECUTOR_LOG_IS_COMPRESSED = "REMOTE_EXECUTOR_LOG_IS_COMPRESSED";
   /**
    * The Constant REMOTE_EXECUTOR_MESSAGE_INFO.
    */
   public static final String REMOTE_EXECUTOR_MESSAGE_INFO = "INFO";

   /**
    * The Constant REMOTE_EXECUTOR_MESSAGE_JOBLOG.
    */
   public static final String REMOTE_EXECUTOR_MESSAGE_JOBLOG = "JOBLOG";

   /**
    * The Constant REMOTE_EXECUTOR_MESSAGE_WARN.
    */
   public static final String REMOTE_EXECUTOR_MESSAGE_WARN = "WARN";

   /**
    * The Constant REMOTE_EXECUTOR_MESSAGE_ERROR.
    */
   public static final String REMOTE_EXECUTOR_MESSAGE_ERROR = "ERROR";

   /**
    * The Constant REMOTE_EXECUTOR_REST_USERNAME.
    */
   public static final String REMOTE_EXECUTOR_REST_USERNAME = "userName";

   /**
    * The Constant REMOTE_EXECUTOR_REST_PASSWORD.
    */
   public static final String REMOTE_EXECUTOR_REST_PASSWORD = "password";

   /**
    * The Constant REMOTE_EXECUTOR_REST_REMOTEHOST.
    */
   public static final String REMOTE_EXECUTOR_REST_REMOTEHOST = "remoteHost";

   /**
    * The Constant REMOTE_EXECUTOR_REST_REMOTEPORT.
    */
   public static final String REMOTE_EXECUTOR_REST_REMOTEPORT = "remotePort";

   /**
    * The Constant SPP_GUESTDEPLOYER_LOG_LOCATION.
    */
   public static final String SPP_GUESTDEPLOYER_LOG_LOCATION = "/data/log/guestdeployer";

   /**
    * The Constant MAX_POLLING_TIME.
    */
   public static final long MAX_POLLING_TIME = 180;

   /**
    * The Constant MIN_POLLING_TIME.
    */
   public static final long MIN_POLLING_TIME = 5;
   
   /**
    * The threshold for max number of callback failures.
    */
   public static final Integer CALLBACK_EXCEPTION_LIMIT = 10;

   /**
    * The spp server ip pref.
    */
   public static final String SPP_SERVER_IP_PREF_KEY = "pref.general.sppserverip";

}
