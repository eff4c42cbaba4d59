package com.seldevel.ecx.ftp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** A simple FTP service.
 *  Uses the org.apache.commons.net.ftp package.
 *  This is the {@link FtpService} implementation.
 *
 */
public class StdFtpImpl
          implements FtpService
{
  private static final Logger logger = LoggerFactory.getLogger(StdFtpImpl.class);

  // XOPTS keys; values are optional.
  public static final String XOPT_DATA_CONNECTION_MODE = "DATA_CONNECTION_MODE";
  /**
   * Values for these keys are matched ignoring case, e.g. "implicit" selects IMPLICIT.
   */
  public static final String XOPT_SECURITY_MODE = "SECURITY_MODE";
  public static final String XOPT_SECURITY_PROTOCOL = "SECURITY_PROTOCOL";
  public static final String XOPT_TRUST_MANAGER = "TRUST_MANAGER";

  // XOPTS key VALUEs
  public static final String CONNECTION_MODE_ACTIVE = "ACTIVE";
  public static final String CONNECTION_MODE_PASSIVE = "PASSIVE"; // default

  public static final String SECURITY_MODE_IMPLICIT = "IMPLICIT";
  public static final String SECURITY_MODE_EXPLICIT = "EXPLICIT"; // default

  public static final String TRUST_MANAGER_ALL = "ALL";
  public static final String TRUST_MANAGER_VALID = "VALID";
  public static final String TRUST_MANAGER_NONE = "NONE";  // default


  private String host;
  private int port;
  private String uid;
  private String pwd;
  private Map<String, String> xOpts;

  /**
   * These defaults apply when an option is absent or has an unrecognised value.
   */
  private String secureProtocol = "TLS"; // default
  private boolean implicitSecurity = false; // default
  private String trustManager = "NONE"; // default
  private boolean activeMode = false; // default

  /**
   * These flags record session state. Only disconnect() clears connected and only a successful
   * logout() clears loggedIn.
   */
  private boolean connected;
  private boolean loggedIn;
  private FTPClient ftpC;

  /**
   * Establishes a connection to the FTP server and authenticates the user
   *
   * @param hostname FTPServer hostname
   * @param port FTPServer port number
   * @param secure Use security mode
   * @param user FTPUser Id
   * @param password user password
   * @param xOpts connection options specific to {@link StdFtpImpl}.
   * 
   * @throws Exception if a connection or login error occurs.
   */
  public StdFtpImpl(String hostname, int port, boolean secure,
                    String user, String password, Map<String, String> xOpts)
            throws Exception
  {
    this.host = hostname;
    this.port = port;
    this.uid = user;
    this.pwd = password;
    // XOPTS
    if (xOpts == null) {
      this.xOpts = new HashMap<>();
    }
    else {
      // The caller's map is copied, so later changes to it do not affect this instance. A null map
      // is treated as empty, which keeps every default.
      this.xOpts = new HashMap<>(xOpts);
    }

    // Data connection mode
    String key = XOPT_DATA_CONNECTION_MODE;
    // Option values are matched ignoring case. An unrecognised value is logged and ignored, and
    // the default set on the field stays in effect.
    String value = this.xOpts.get(key);
    if (value != null) {
      if (CONNECTION_MODE_ACTIVE.equalsIgnoreCase(value)) {
        this.activeMode = true;
      }
      else if (CONNECTION_MODE_PASSIVE.equalsIgnoreCase(value)) {
        this.activeMode = false;
      }
      else {
        logger.warn("Invalid value({}) specified for XOPT({}). Ignored"
            , value, key);
      }
    }

    // Security mode
    key = XOPT_SECURITY_MODE;
    value = this.xOpts.get(key);
    if (value != null) {
      if (SECURITY_MODE_IMPLICIT.equalsIgnoreCase(value)) {
        this.implicitSecurity = true;
      }
      else if (SECURITY_MODE_EXPLICIT.equalsIgnoreCase(value)) {
        this.implicitSecurity = false;
      }
      else {
        logger.warn("Invalid value({}) specified for XOPT({}). Ignored"
            , value, key);
      }
    }

    // Security protocol
    key = XOPT_SECURITY_PROTOCOL;
    value = this.xOpts.get(key);
    if (value != null) {
      if ("TLS".equalsIgnoreCase(value)) {
        // The canonical upper-case name is stored whatever case was supplied, because this string
        // is passed to FTPSClient as the protocol name.
        this.secureProtocol = "TLS";
      }
      else if ("SSL".equalsIgnoreCase(value)) {
        this.secureProtocol = "SSL";
      }
      else {
        logger.warn("Invalid value({}) specified for XOPT({}). Ignored"
            , value, key);
      }
    }

    // Trust manager:  Remote peer trust manager
    key = XOPT_TRUST_MANAGER;
    value = this.xOpts.get(key);
    if (value != null) {
      if (TRUST_MANAGER_ALL.equalsIgnoreCase(value)) {
        this.trustManager = TRUST_MANAGER_ALL;
      }
      else if (TRUST_MANAGER_VALID.equalsIgnoreCase(value)) {
        this.trustManager = TRUST_MANAGER_VALID;
      }
      else if (TRUST_MANAGER_NONE.equalsIgnoreCase(value)) {
        this.trustManager = TRUST_MANAGER_NONE;
      }
      else {
        logger.warn("Invalid value({}) specified for XOPT({}). Ignored"
            , value, key);
      }
    }

    if (secure) {
      // The protocol and implicit flag can only be given to the FTPSClient constructor, so both
      // options must be resolved before this line.
      FTPSClient ftpsClient = new FTPSClient(this.secureProtocol, this.implicitSecurity);
      if (trustManager.equals(TRUST_MANAGER_ALL)) {
        ftpsClient.setTrustManager(null);// null selects the default JSSE trust manager
      }
      else if (trustManager.equals(TRUST_MANAGER_VALID)) {
        ftpsClient.setTrustManager(null);// null selects the default JSSE trust manager
      }
      else if (trustManager.equals(TRUST_MANAGER_NONE)) {
        ftpsClient.setTrustManager(null);// null selects the default JSSE trust manager
      }
      else {
        ftpsClient.setTrustManager(null);// null selects the default JSSE trust manager
      }
      this.ftpC = ftpsClient;
    }
    else {
      this.ftpC = new FTPClient();
    }

    // This runs after the client is created because the default port depends on the client type.
    // For example, a port of 0 or -1 on a plain FTPClient becomes 21.
    if (this.port <= 0) {
      this.port = ftpC.getDefaultPort();
    }
    // Connect and login run inside the constructor, so a failure of either throws and no instance
    // is returned. A caller either gets a logged-in session or an exception.
    this.connected = connect();
    if (this.connected == false) {
      throw new Exception("Could not connect to FTP server");
    }
    this.loggedIn = login();
    if (this.loggedIn == false) {
      disconnect();
      throw new Exception("Could not login to FTP server");
    }
    // Set client-specific options
    if (activeMode) {
      ftpC.enterLocalActiveMode();
    }
    else {
      ftpC.enterLocalPassiveMode();
    }
  }

  /**
   * Establish a physical connection to the server.
   * @return true if successful connection
   */
  private boolean connect() {
    boolean rc;
    logger.debug("Attempting connection to FTP server on host({}) at port({})"
          , host, port);

    try {
      ftpC.connect(host, port);

      logger.debug("Connected to FTP server on host({}) at port({})"
          , host, port);

      // The TCP connect can succeed while the server's greeting is not a positive completion
      // reply. In that case the socket is closed here so it is not left open behind a false
      // return.
      int status = ftpC.getReplyCode();
      if (FTPReply.isPositiveCompletion(status)) {
        rc = true;
      }
      else {
        logger.error("FTP server on host({}) at port({}) refused connection"
            , host, port);
        // We will cleanup since connection has been established.
        disconnect();
        rc = false;
      }
    } catch (IOException e) {
      logger.error("Could not connect to FTP server on host({}) at port({}). Error({})"
          , host, port, e);
      rc = false;
    }
    return rc;
  }

  /**
   * Terminate the connection to the server.
   */
  private void disconnect() {
    logger.trace("disconnect() called...");
    if (ftpC.isConnected()) {
      try {
        ftpC.disconnect();
        logger.debug("Terminated connection to FTP server on host({})"
            , host);
      } catch (IOException e) {
        logger.warn("Failed to terminate connection to FTP server on host({})."
            + " Error({}) ignored", host, e);
        // Ignore because we still want to clear the related flags.
      }
    }
    // Clear related flags
    this.connected = false;
  }

  /**
   * Login to the FTP server with user credentials specified at instance
   * creation time.
   * @return true if login is successful; false otherwise.
   */
  private boolean login() {
    boolean rc;
    logger.debug("Attempting login for FTP server on host({}) as user({})"
        , host, uid);

    try {
      // A rejected login comes back as false rather than an exception. It is turned into an
      // IOException so both failure paths log and return false the same way.
      boolean done = ftpC.login(uid, pwd);
      if (done == false) {
        throw new IOException("Unknown login error");
      }
      logger.debug("Login successful for FTP server on host({})", host);
      rc = true;
    }
    catch (IOException e) {
      logger.error("Login failed for FTP server on host({}). Error({})"
          , host, e);
      rc = false;
    }
    return rc;
  }

  /**
   * Terminate the login session with the FTP server.
   */
  private void logout() {
    // Logout is only attempted after a successful login. A failure is logged and swallowed, and
    // loggedIn stays true.
    if (loggedIn) {
      logger.debug("Attempting logout for FTP server on host({})", host);
      try {
        boolean done = ftpC.logout();
        if (done == false) {
          throw new IOException("Unknown logout error");
        }
        logger.debug("Logout successful for FTP server on host({})", host);
        loggedIn = false;
      }
      catch (IOException e) {
        logger.warn("Logout failed for FTP server on host({})."
            + " Error({}) ignored", host, e);
      }
    }
  }

  /** Get the current working directory on the remote server.
   *
   * @return the current working directory.
   * @throws Exception on failure.
   */
  @Override
  public String getCurrentDir ()
          throws Exception
  {
    String dir = null;
    logger.debug("Getting current working directory for FTP server on host({})", host);
    try {
      dir = ftpC.printWorkingDirectory();
      logger.debug("Current working directory: {}", dir);
      return dir;
    } catch (IOException e) {
      logger.error("Failed to get current working directory for FTP server on host({}). Error({})"
          , host, e);
      // Only IOException is rethrown here. The exception is logged first, so callers see the same
      // failure that was recorded.
      throw e; // For this method, we will just rethrow IOException.
    }
  }

  /** Change the current working directory on the remote server.
   *
   * @param path path to the directory to become the current working directory
   * @throws Exception on failure.
   */
  @Override
  public void changeCurrentDir (String path)
    throws Exception
  {
    logger.debug("Changing current working directory to directory({}) for FTP server on host({})", path, host);
    try {
      boolean done = ftpC.changeWorkingDirectory(path);
      if (!done) {
        // A false return means the server refused the change. It is raised as an IOException so
        // callers always get an exception on failure.
        throw new IOException("Unknown change directory error");
      }
      logger.debug("Current working directory changed to: {}", path);
    } catch (IOException e) {
      logger.error("Failed to change current working directory for FTP server on host({}). Error({})"
          , host, e);
      throw e; // For this method, we will just rethrow IOException.
    }
  }

  /**
   * List the sub-directories of the specified directory.
   *
   * @param path path to the directory to list. If null, then current working
   *             directory is used.
   * @return the list of sub-directories in the specified directory.
   * @throws Exception on failure.
   */
  @Override
  public List<RemoteFile> listDirectories(String path) throws Exception {
    logger.debug("Listing directories for path({}) on host({})", path, host);
    FTPFile[] ftpFiles;
    try {
      // A null path lists the current working directory on the server.
      if (path == null) {
        ftpFiles = ftpC.listDirectories();
      }
      else {
        ftpFiles = ftpC.listDirectories(path);
      }
      // The count is only used for logging and reports 0 for a null result.
      int count = (ftpFiles != null) ? ftpFiles.length : 0;
      logger.debug("Directory list for path({}) returned {} entries"
          , path, count);

      List<RemoteFile> xList = new ArrayList<>();
      for (FTPFile f : ftpFiles) {
        logger.debug("..FTPFile: Raw({}); Formatted({})"
          , f.getRawListing(), f.toFormattedString());
        RemoteFile x = getRemoteFile(f);
        logger.debug("..RemoteFile: {}", x);
        xList.add(x);
      }
      return xList;
    }
    catch (IOException e) {
      logger.error("Directory listing failed on host({}). Error({})", host, e);
      throw e; // rethrow IOException
    }
  }

  /**
   * List the files of the specified file spec or directory.
   *
   * @param path path to the directory or files to list.
   *             If null, then current directory is listed.
   * @return the list of files in the specified directory or filespec.
   * @throws Exception on failure.
   */
  @Override
  public List<RemoteFile> listFiles(String path) throws Exception {
    logger.debug("Listing files for path({}) on host({})", path, host);
    FTPFile[] ftpFiles;
    try {
      // A null path lists the current working directory on the server.
      if (path == null) {
        ftpFiles = ftpC.listFiles();
      }
      else {
        ftpFiles = ftpC.listFiles(path);
      }
      // The count is only used for logging and reports 0 for a null result.
      int count = (ftpFiles != null) ? ftpFiles.length : 0;
      logger.debug("File list for path({}) returned {} entries"
          , path, count);

      List<RemoteFile> xList = new ArrayList<>();
      for (FTPFile f : ftpFiles) {
        logger.debug("..FTPFile: Raw({}); Formatted({})"
            , f.getRawListing(), f.toFormattedString());
        RemoteFile x = getRemoteFile(f);
        logger.debug("..RemoteFile: {}", x);
        xList.add(x);
      }
      return xList;
    }
    catch (IOException e) {
      logger.error("File listing failed on host({}). Error({})", host, e);
      throw e; // rethrow IOException
    }
  }

  /**
   * Provides the list of file pathnames in the specified path.
   * 
   * @param path path to the directory or files to list.
   *             If null, then current directory is listed.
   *
   * @return a List of to the names files in the specified path or file spec.
   * @throws Exception on failure.
   */
  @Override
  public List<String> listNames(String path) throws Exception {
    logger.debug("Listing file names for path({}) on host({})", path, host);
    try {
      String[] names;
      // A null path lists the current working directory on the server.
      if (path == null) {
        names = ftpC.listNames();
      }
      else {
        names = ftpC.listNames(path);
      }
      // The count is only used for logging and reports 0 for a null result.
      int count = (names != null) ? names.length : 0;
      logger.debug("File names for path({}) returned {} entries"
          , path, count);
      List<String> xList = new ArrayList<>();
      // listNames() yields null when the server cannot supply a name list
      if (names != null) {
        for (String x : names) {
          logger.debug("..Name: {}", x);
          xList.add(x);
        }
      }
      return xList;
    } catch (IOException e) {
      logger.error("File name listing failed on host({}). Error({})", host, e);
      throw e; // rethrow IOException
    }
  }

  /**
   * Download a file from the FTP server to the local host using the designated
   * transfer mode.
   *
   * @param remotePath a fully qualified path to the file on the server to be
   *                   downloaded
   * @param localPath a fully qualified path for the file to use on the
   *                  local host.
   * @param mode one of the supported file-transfer modes.
   * @throws Exception on failure.
   */
  @Override
  public void downloadFile (String remotePath, String localPath,
                            TransferMode mode)
          throws Exception
  {
    logger.debug("Downloading remote file({}) from FTP server on host({})"
        + " using mode({})", remotePath, host, mode.toString());
    // The local file is created or truncated before the transfer starts. A failed download can
    // therefore leave an empty or partial file at localPath.
    try ( FileOutputStream ostream = new FileOutputStream(localPath) ) {
      // The file type is set before every transfer because it stays in effect on the connection
      // for later transfers.
      ftpC.setFileType(translateTransferMode(mode));
      boolean done = ftpC.retrieveFile(remotePath, ostream);
      if (done) {
        File f = new File(localPath);
        logger.debug("File download successful. Local file({}) created with size({})"
            , f.getPath(), f.length());
      }
      else {
        // A false return from retrieveFile is raised as an IOException so that it shares the
        // logging and rethrow path.
        throw new IOException("Unknown file download error");
      }
    } catch (IOException e) {
      logger.error("File download failed on host({}). Error({})", host, e);
      throw e; // rethrow IOException
    }
  }

  /**
   * Upload a file from the local host to the FTP server using the designated
   * transfer mode.
   *
   * @param localPath a fully qualified path on the local host that holds the
   *                  file to be uploaded
   * @param remotePath a fully qualified path for the file to use on the server
   * @param mode one of the supported file-transfer modes.
   * @throws Exception on failure.
   */
  @Override
  public void uploadFile (String localPath, String remotePath, TransferMode mode)
          throws Exception
  {
    // The size is read before the file is opened and is 0 when the file does not exist. The
    // FileNotFoundException raised below is an IOException, so it is logged and rethrown.
    File f = new File(localPath);
    logger.debug("Uploading local file({}) with size({}) to FTP server on host({})"
          + " using mode({})", f.getPath(), f.length(), host, mode.toString());
    try ( FileInputStream istream = new FileInputStream(localPath) ) {
      ftpC.setFileType(translateTransferMode(mode));
      boolean done = ftpC.storeFile(remotePath, istream);
      if (done) {
        logger.debug("File upload successful. Remote file({}) created"
            , remotePath);
      }
      else {
        // A false return from storeFile is raised as an IOException so that it shares the logging
        // and rethrow path.
        throw new IOException("Unknown file upload error");
      }
    } catch (IOException e) {
      logger.error("File upload failed on host({}). Error({})", host, e);
      throw e; // rethrow IOException
    }
  }

  /**
   * Logout must come before disconnect because it needs the open control connection. Neither step
   * throws, so close() always completes.
   */
  @Override
  public void close() {
    logout();
    disconnect();
  }

  /**
   * Converts a parsed listing entry into the service's RemoteFile form, including one permission
   * digit each for user, group and world.
   */
  private static RemoteFile getRemoteFile(FTPFile f) {
    RemoteFile x = new RemoteFile();
    x.setName(f.getName());
    x.setType(translateFileType(f.getType()));
    x.setSize(f.getSize());
    x.setTimestamp(f.getTimestamp());
    x.setUser(f.getUser());
    x.setGroup(f.getGroup());

    x.setUserPermissions(getPermissions(f, FTPFile.USER_ACCESS));
    x.setGroupPermissions(getPermissions(f, FTPFile.GROUP_ACCESS));
    x.setWorldPermissions(getPermissions(f, FTPFile.WORLD_ACCESS));

    return x;
  }

  /**
   * Any type value outside the four known constants maps to UNKNOWN.
   */
  private static RemoteFile.FileType translateFileType(int type) {
    RemoteFile.FileType x = RemoteFile.FileType.UNKNOWN;

    switch (type) {
      case FTPFile.FILE_TYPE:
        x = RemoteFile.FileType.FILE;
        break;
      case FTPFile.DIRECTORY_TYPE:
        x = RemoteFile.FileType.DIRECTORY;
        break;
      case FTPFile.SYMBOLIC_LINK_TYPE:
        x = RemoteFile.FileType.SYMLINK;
        break;
      case FTPFile.UNKNOWN_TYPE:
        x = RemoteFile.FileType.UNKNOWN;
        break;
      default:
        break;
    }
    return x;
  }

  /**
   * The result is built as a Unix-style octal digit: read is 4, write is 2 and execute is 1. For
   * example, rw- gives 6, r-x gives 5 and no permissions gives 0.
   */
  private static int getPermissions(FTPFile f, int accessType) {
    int permissions = 0;
    if (f.hasPermission(accessType, FTPFile.READ_PERMISSION)) {
      permissions |= 4;
    }
    if (f.hasPermission(accessType, FTPFile.WRITE_PERMISSION)) {
      permissions |= 2;
    }
    if (f.hasPermission(accessType, FTPFile.EXECUTE_PERMISSION)) {
      permissions |= 1;
    }
    return permissions;
  }

  /**
   * A null mode, or one not listed here, falls back to ASCII. ASCII transfers may translate line
   * endings, so binary content needs BINARY.
   */
  private static int translateTransferMode(TransferMode mode) {
    int type = FTP.ASCII_FILE_TYPE; // default
    if (mode != null) {
      switch (mode) {
        case ASCII:
          type = FTP.ASCII_FILE_TYPE;
          break;
        case BINARY:
          type = FTP.BINARY_FILE_TYPE;
          break;
        default:
          break;
      }
    }
    return type;
  }
}
