/*
 * Talks to the vCenter PBM endpoint using the session of an existing ServiceInstance. It looks up
 * the profile tied to a VM or disk, lists profile ids per category and fetches profile contents.
 * The constructor builds a PbmWSClient for the /pbm path with the first cookie segment, and update
 * swaps in a fresh cookie. Each call targets the single ProfileManager reference, and
 * getProfileIds also sends the STORAGE resource type; both are shared static objects set once in
 * the static block.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.spbm;

import com.syncsort.dp.xsb.commons.XSBException;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.ws.Argument;
import com.vmware.vim25.ws.WSClient;

import java.net.URI;
import java.rmi.RemoteException;

import org.apache.http.client.utils.URIBuilder;

public class VmwareSpbmClient {
  private WSClient wsc;
  private String serverUuid;
  
  private static PbmProfileResourceType resType = new PbmProfileResourceType();
  private static ManagedObjectReference profileManager = new ManagedObjectReference();
  static {
      profileManager.setType("PbmProfileProfileManager");
      profileManager.setVal("ProfileManager");
      resType.setResourceType("STORAGE");
  }
  
  public VmwareSpbmClient(ServiceInstance si) {
    try {
      // Used as serverUuid in every object reference this client sends.
      serverUuid = si.getAboutInfo().getInstanceUuid();
      String extractedCookie = getCookie(si);
      URI uri;
        uri = si.getServerConnection().getUrl().toURI();
        URIBuilder uriBuilder = new URIBuilder(uri);
        // Keeps the scheme, host and port of the ServiceInstance URL and replaces the path with
        // /pbm.
        String url = uriBuilder.setPath("/pbm").build().toString();
        wsc = new PbmWSClient(url);
        wsc.setCookie(extractedCookie);
        // PbmWSClient.marshall passes this string to toXML as it is, including its leading space
        // and closing '>'.
        wsc.setVimNameSpace(" xmlns=\"urn:pbm\">");
        wsc.setSoapActionOnApiVersion(si.getAboutInfo().getApiVersion());
    } catch (Exception e) {
      // Any setup failure, such as a bad URL or a cookie without '=', ends up as this one
      // exception.
      throw new XSBException("Count not get connection to pbm service");
    }
  }
  
  private String getCookie(ServiceInstance si) {
      String cookieVal = si.getServerConnection().getVimService().getWsc().getCookie();
      // A cookie like a=b; Path=/ yields a=b, which PbmWSClient.setCookie reduces to b.
      String[] tokens = cookieVal.split(";");
      String extractedCookie = tokens[0];
    return extractedCookie;
  }
  
  /**
   * Re-reads only the cookie; serverUuid and the URL stay as they were set at construction.
   */
  public void update(ServiceInstance si) {
    wsc.setCookie(getCookie(si));
  }
  
  public PbmProfileId getVmProfileId(String vmMor) throws RemoteException {
    PbmServerObjectRef vmObj = new PbmServerObjectRef();
    vmObj.setObjectType(PbmObjectType.virtualMachine.toString());
    vmObj.setKey(vmMor);
    vmObj.setServerUuid(serverUuid);
    return getProfileId(vmObj);
  }
  
  public PbmProfileId getVmDiskProfileId(String vmMor, int diskId) throws RemoteException {
    PbmServerObjectRef diskObj = new PbmServerObjectRef();
    diskObj.setObjectType(PbmObjectType.virtualDiskId.toString());
    // For example, VM key vm-42 with disk 2000 gives the key vm-42:2000.
    diskObj.setKey(vmMor + ':' + diskId);
    diskObj.setServerUuid(serverUuid);
    return getProfileId(diskObj);
  }
  
  private PbmProfileId getProfileId(PbmServerObjectRef object) throws RemoteException {
    Argument[] paras = new Argument[2];
    paras[0] = new Argument("_this", "ManagedObjectReference", profileManager);
    paras[1] = new Argument("entity", "PbmServerObjectRef", object);
    PbmProfileId[] ids = (PbmProfileId[])wsc.invoke("PbmQueryAssociatedProfile", paras, "PbmProfileId[]");
    // Null or empty replies give null; when several ids come back, only the first is returned.
    if (ids == null || ids.length == 0)
      return null;
    return ids[0];
  }
  
  public PbmProfileId[] getProfileIds(String catalog) throws RemoteException {
    Argument[] paras = new Argument[3];
    paras[0] = new Argument("_this", "ManagedObjectReference", profileManager);
    paras[1] = new Argument("resourceType", "PbmProfileResourceType" , resType);
    // The category string is sent unchanged, for example PbmProfileCategory.REQUIREMENT.
    paras[2] = new Argument("profileCategory", "String" , catalog);
    return (PbmProfileId[])wsc.invoke("PbmQueryProfile", paras, "PbmProfileId[]");
  }
  
  /**
   * Takes ids, for example those from getProfileIds, and returns the array produced by
   * deserializing the PbmRetrieveContent reply.
   */
  public PbmProfile[] getProfiles(PbmProfileId[] profileIds) throws RemoteException {
    Argument[] paras = new Argument[2];
    paras[0] = new Argument("_this", "ManagedObjectReference", profileManager);
    paras[1] = new Argument("profileIds", "String[]", profileIds);
    return (PbmProfile[])wsc.invoke("PbmRetrieveContent", paras, "PbmProfile[]");
  }
}
