package com.seldevel.ecx.remoteexecutor.impl;

import com.seldevel.ecx.remoteexecutor.KrbConfigFile;
import com.syncsort.dp.xsb.commons.XSBException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * This bean name must match REMOTE_EXECUTOR_KRB_CONFIG_BEAN_NAME, which the factory uses to look
 * it up.
 */
@Component("KrbConfigFileBean")
public class KrbConfigFileImpl implements KrbConfigFile {
  private static final Logger logger = LoggerFactory.getLogger(KrbConfigFileImpl.class);
  /** separates the user from the domain name in the specified user name */
  private static final String AT_SIGN = "@";
  /**
   * Kerberos configuration file to which the realms of the users' domains are appended.
   */
  private static final String ETC_KRB5_CONF = "/opt/ECX/etc/krb5.conf";

  // update the krb5.conf template with the specified userName domain.
  // synchronized to serialize updates of the file.
  @Override
  public synchronized void addUserDomainToKerberosRealm(String userName) {
    if (userName == null) {
      return;
    }
    userName = userName.trim();
    // "a@b" is the shortest form that can hold a user and a domain, hence the minimum of 3.
    if (userName.length() < 3 || !userName.contains(AT_SIGN)) {
      return; // not a kerberos user.
    }

    if (!isValidRealmName(userName.substring(userName.indexOf(AT_SIGN) + 1))) {
      logger.warn("Invalid domain name in user name, {} not updated", ETC_KRB5_CONF);
      return;
    }

    File f = new File(ETC_KRB5_CONF);
    if (!f.isFile() || !f.canRead() || !f.canWrite()) {
      logger.warn("Unable to access {}", ETC_KRB5_CONF);
      return;
    }

    try {
      try (FileInputStream fis = new FileInputStream(ETC_KRB5_CONF)) {
        // The file is opened in append mode, so existing content is kept. The load below finishes
        // before anything is written.
        try (FileOutputStream fos = new FileOutputStream(ETC_KRB5_CONF, true)) {
          Properties props = new Properties();
          props.load(fis);
          String domainName = userName.substring(userName.indexOf(AT_SIGN) + 1).toUpperCase();
          // Properties reads a line like "CORP.EXAMPLE = {" as key CORP.EXAMPLE, so a realm that
          // is already present is not appended twice.
          if (props.getProperty(domainName) == null) {
            String val =
              domainName + " = {\n" + " kdc = " + domainName.toLowerCase() + "\n" + "}\n";
            fos.write(val.getBytes());
          }
        }
      }
    } catch (Exception exception) {
      // Any failure, including IO errors, reaches the caller as an XSBException.
      String eMsg = "update of krb config file failed e=" + exception.getMessage();
      logger.info(eMsg, exception);
      throw new XSBException(eMsg);
    }
  } // addUserDomainToKerberosRealm()

  // a realm name must not contain characters that are part of the krb5.conf syntax.
  private static boolean isValidRealmName(String domainName) {
    if (domainName.isEmpty()) {
      return false;
    }
    for (int i = 0; i < domainName.length(); i++) {
      char c = domainName.charAt(i);
      // Whitespace or any of these characters would end the key early or start new krb5.conf
      // syntax.
      if (Character.isWhitespace(c) || Character.isISOControl(c) || "{}[]=#;".indexOf(c) >= 0) {
        return false;
      }
    }
    return true;
  }
} // class
