// Stand-in for the vSphere 6.5 API managed object com.vmware.vim25.mo.CryptoManager, which yavijava 6.0.05 (the
// newest yavijava on Maven Central) lacks; only ListKeys, sent through yavijava's generic SOAP call.
package com.vmware.vim25.mo;

import com.vmware.vim25.CryptoKeyId;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ws.Argument;

import java.rmi.RemoteException;

public class CryptoManager extends ManagedObject {

  public CryptoManager(ServerConnection serverConnection, ManagedObjectReference mor) {
    super(serverConnection, mor);
  }

  public CryptoKeyId[] listKeys() throws RemoteException {
    Argument[] params = new Argument[] { new Argument("_this", "ManagedObjectReference", getMOR()) };
    return (CryptoKeyId[]) getVimService().getWsc().invoke("ListKeys", params, "CryptoKeyId[]");
  }
}
