/*
 * Holds one registered application server as a mutable bean: identity, host and port, OS key and
 * user references, credentials, certificate settings and operation properties.
 * ApplicationServerStore fills it from the persistence DTO on read and copies it back on create
 * and update. ApplicationServerRbacImpl builds its authorization path from getId. It meets AppId
 * through getNodeId and getType, which forward to the id and the application type, while the site
 * name and site id are fixed empty strings. Nothing here validates input; Boolean fields may stay
 * null, while the primitive ones default to false or zero.
 */
package com.seldevel.ecx.serviceprovider.common.application.domain;

import com.seldevel.ecx.serviceprovider.common.application.type.ApplicationCredential;
import com.seldevel.ecx.serviceprovider.common.application.type.ApplicationOpProperties;
import com.syncsort.dp.xsb.api.commons.job.AppId;
import com.syncsort.dp.xsb.commons.type.KeyWithHref;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;

import java.util.List;
import java.util.Set;

public class ApplicationServer implements AppId {
  private String id;
  private String name;
  private String hostAddress;
  private String comment;
  /**
   * Wrapper type, so null means unset; the store copies it across as is in both directions.
   */
  private Boolean catalogEligible;
  private String serverType;
  private String vsphereId;
  private String applicationType;
  private String osType;
  private Boolean useKeyAuthentication;
  private Boolean logicalDelete;
  private Set<String> applicationTypes;
  /**
   * Primitive, so a stored null reads back as false, and convertToDTO always writes it, so false
   * replaces whatever was stored.
   */
  private boolean useCACertificate;

  private KeyWithHref oskey;

  private ObjWithHref osuser;
  private ObjWithHref certificate;

  /**
   * After a store read this is never null, only possibly empty; a hand-built object may leave it
   * null, and convertToDTO then stores an empty credential list.
   */
  private List<ApplicationCredential> appCredentials;

  /**
   * Zero means unset: convertToDTO skips writing 0, and convertFromDTO leaves 0 when the DTO has
   * no port.
   */
  private int portNumber;
  private ApplicationOpProperties opProperties;
  /**
   * Every object built by the store has this set to true and script set to false.
   */
  private boolean application;
  private boolean script;
  private String metadataPath;

  /**
   * The decimal string of the numeric DTO id; a null or empty id tells convertToDTO that the
   * server is not yet persisted, and both the store and the RBAC paths parse it as a number.
   */
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public int getPortNumber() {
    return portNumber;
  }

  public void setPortNumber(int port) {
    this.portNumber = port;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getHostAddress() {
    return hostAddress;
  }

  public void setHostAddress(String hostAddress) {
    this.hostAddress = hostAddress;
  }

  public String getComment() {
    return comment;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  /**
   * Always empty, whatever the other fields hold.
   */
  public String getSiteName() {
    return "";
  }

  public Boolean getCatalogEligible() {
    return catalogEligible;
  }

  public void setCatalogEligible(Boolean catalogEligible) {
    this.catalogEligible = catalogEligible;
  }

  public String getServerType() {
    return serverType;
  }

  public void setServerType(String serverType) {
    this.serverType = serverType;
  }

  public String getVsphereId() {
    return vsphereId;
  }

  public void setVsphereId(String vsphereId) {
    this.vsphereId = vsphereId;
  }

  public String getOsType() {
    return osType;
  }

  public void setOsType(String osType) {
    this.osType = osType;
  }

  public Boolean getUseKeyAuthentication() {
    return useKeyAuthentication;
  }

  public void setUseKeyAuthentication(Boolean useKeyAuthentication) {
    this.useKeyAuthentication = useKeyAuthentication;
  }

  public KeyWithHref getOskey() {
    return oskey;
  }

  public void setOskey(KeyWithHref oskey) {
    this.oskey = oskey;
  }

  public ObjWithHref getOsuser() {
    return osuser;
  }

  public void setOsuser(ObjWithHref osuser) {
    this.osuser = osuser;
  }

  public List<ApplicationCredential> getAppCredentials() {
    return appCredentials;
  }

  public void setAppCredentials(List<ApplicationCredential> appCredentials) {
    this.appCredentials = appCredentials;
  }

  public String getApplicationType() {
    return applicationType;
  }

  public void setApplicationType(String applicationType) {
    this.applicationType = applicationType;
  }

  /**
   * Same value as getId, exposed under the AppId accessor name.
   */
  public String getNodeId() {
    return getId();
  }

  public String getType() {
    return getApplicationType();
  }

  public String getMetadataPath() {
    return metadataPath;
  }

  public void setMetadataPath(String metadataPath) {
    this.metadataPath = metadataPath;
  }

  public String getSiteId() {
    return "";
  }

  /**
   * Returns the wrapper, so it can be null on objects not read through the store.
   */
  public Boolean isLogicalDelete() {
    return logicalDelete;
  }

  public void setLogicalDelete(Boolean logicalDelete) {
    this.logicalDelete = logicalDelete;
  }

  public Set<String> getApplicationTypes() {
    return applicationTypes;
  }

  public void setApplicationTypes(Set<String> applicationTypes) {
    this.applicationTypes = applicationTypes;
  }

  public boolean getApplication() {
    return application;
  }

  public void setApplication(boolean application) {
    this.application = application;
  }

  public ApplicationOpProperties getOpProperties() {
    return opProperties;
  }

  public void setOpProperties(ApplicationOpProperties opProperties) {
    this.opProperties = opProperties;
  }

  public boolean getScript() {
    return script;
  }

  public void setScript(boolean script) {
    this.script = script;
  }

  public ObjWithHref getCertificate() {
    return certificate;
  }

  public void setCertificate(ObjWithHref certificate) {
    this.certificate = certificate;
  }

  public boolean getUseCACertificate() {
    return useCACertificate;
  }

  public void setUseCACertificate(boolean useCACertificate) {
    this.useCACertificate = useCACertificate;
  }

}
