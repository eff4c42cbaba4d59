/*
 * WSClient adapted to the PBM service. Requests are built by the static PbmXmlGenDom.toXML with
 * the session value kept from setCookie. Replies are parsed by the instance xmlGen. setCookie must
 * run before marshall, or the session value passed to toXML is null.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.spbm;

import com.vmware.vim25.ws.Argument;
import com.vmware.vim25.ws.WSClient;
import com.vmware.vim25.ws.XmlGen;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.rmi.RemoteException;

public class PbmWSClient extends WSClient {

  XmlGen xmlGen = new PbmXmlGenDom();
  private String vcSessionCookie = null;
  
  public PbmWSClient(String serverUrl) throws MalformedURLException,
      RemoteException {
    super(serverUrl);
  }

  @Override
  public void setSoapActionOnApiVersion(String apiVersion) {
    // For example, API version 6.5 gives urn:pbm/6.5.
    soapAction = "urn:pbm/" + apiVersion;
  }
  
  @Override
  public void setCookie(String cookie) {
    super.setCookie(cookie);
    // keep only the session value, it is sent in the SOAP header
    String[] tokens = cookie.split("=");
    // Expects name=value; a cookie without '=' throws ArrayIndexOutOfBoundsException.
    vcSessionCookie = tokens[1];
  }
  
  public String marshall (String methodName, Argument[] paras) {
    String soapMsg = PbmXmlGenDom.toXML(methodName, paras, vimNameSpace, vcSessionCookie);
    
    return soapMsg;
  }

  public Object unMarshall(String returnType, InputStream is) throws Exception {
    return xmlGen.fromXML(returnType, is);
  }
}
