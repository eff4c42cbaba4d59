/*
 * Subclass of the shared REST client that adds no members.
 */
package com.seldevel.ecx.api.ibmsvc.domain;

import com.syncsort.dp.xsb.restclient.RestClient;

public class IBMSVCRestClient extends RestClient{
}
