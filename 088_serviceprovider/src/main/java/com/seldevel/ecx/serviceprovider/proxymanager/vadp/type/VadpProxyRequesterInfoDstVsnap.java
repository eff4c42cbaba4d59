/*
 * Request destination details that add a set of vSnap IP addresses, with a Lombok getter and
 * setter.
 */
package com.seldevel.ecx.serviceprovider.proxymanager.vadp.type;

import com.seldevel.ecx.serviceprovider.proxymanager.type.ProxyRequesterInfoDst;

import java.util.Set;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class VadpProxyRequesterInfoDstVsnap extends ProxyRequesterInfoDst {

    Set<String> vsnapIps;

}
