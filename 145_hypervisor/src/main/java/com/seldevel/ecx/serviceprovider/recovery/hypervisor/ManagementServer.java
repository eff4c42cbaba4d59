/*
 * Holds a hypervisor management server's identity and connection settings, keyed by a fixed uri.
 * It is built either from a bare uri or from a catalog entry, and getHypervisorManagementServer
 * resolves the stored key into the context's live server object.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class ManagementServer {

  /**
   * The only field fixed at construction; the one-argument constructor sets nothing else, so the
   * other fields stay null, false or 0 until their setters run.
   */
  private final String uri;
  private String name;
  private Set<String> vmNames;
  private Set<String> vmGroupNames;
  private String hypervisorManagementServerKey;
  private boolean isRemote;
  private String uniqueId;
  /**
   * A Boolean, not a boolean, so it stays null until set.
   */
  private Boolean isSsl;
  private int portNumber;

  public ManagementServer(String uri) {
    this.uri = uri;
  }

  public ManagementServer(Catalog.ManagementServer catalogManagementServer) {
    // The uri comes from the catalog entry's self link.
    uri     = catalogManagementServer.getLinks().getSelf();

    setName(catalogManagementServer.getName());
    setHypervisorManagementServerKey(catalogManagementServer.getId());
    setUniqueId(catalogManagementServer.getUniqueId());
    setIsSsl(catalogManagementServer.getSslConnection());
    setPortNumber(catalogManagementServer.getPortNumber());
  }

  /**
   * Looks the server up by the stored key, so the result depends on that key having been set by
   * the catalog constructor or the setter.
   */
  public HypervisorManagementServer getHypervisorManagementServer(HypervisorContext hc) {
    return hc.getManagementServer(hypervisorManagementServerKey);
  }

  public String getUri() {
    return uri;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Set<String> getVmNames() {
    return vmNames;
  }

  /**
   * Copies into a new HashSet, dropping duplicates; a Set argument picks the overload below
   * instead, which keeps the caller's set itself, so later changes to it show here.
   */
  public void setVmNames(Collection<String> vmNames) {
    this.vmNames = new HashSet<>();
    this.vmNames.addAll(vmNames);
  }

  public void setVmNames(Set<String> vmNames) {
    this.vmNames = vmNames;
  }

  public Set<String> getVmGroupNames() {
    return vmGroupNames;
  }

  /**
   * Same split as the vm names: the Collection overload copies, the Set overload shares the
   * caller's set.
   */
  public void setVmGroupNames(Collection<String> vmGroupNames) {
    this.vmGroupNames = new HashSet<>();
    this.vmGroupNames.addAll(vmGroupNames);
  }

  public void setVmGroupNames(Set<String> vmGroupNames) {
    this.vmGroupNames = vmGroupNames;
  }

  public String getHypervisorManagementServerKey() {
    return hypervisorManagementServerKey;
  }

  public void setHypervisorManagementServerKey(String hypervisorManagementServerKey) {
    this.hypervisorManagementServerKey = hypervisorManagementServerKey;
  }

  public boolean isRemote() {
    return isRemote;
  }

  public void setRemote(boolean remote) {
    isRemote = remote;
  }

  public String getUniqueId() {
    return uniqueId;
  }

  public void setUniqueId(String uniqueId) {
    this.uniqueId = uniqueId;
  }

  public Boolean getIsSsl() {
    return isSsl;
  }

  public void setIsSsl(Boolean ssl) {
    isSsl = ssl;
  }

  public int getPortNumber() {
    return portNumber;
  }

  public void setPortNumber(int portNumber) {
    this.portNumber = portNumber;
  }
}
