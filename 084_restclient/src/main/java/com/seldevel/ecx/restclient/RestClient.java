/*
 * Client holding a host, port and credentials: hands out Call objects for a path, full URL or URI,
 * and exposes timeouts and the RestTemplate that Call implementations use to execute.
 */
package com.seldevel.ecx.restclient;

import java.net.URI;

import org.springframework.web.client.RestTemplate;

public interface RestClient {
	
	public Call call(String path);
	public Call callWithUrl(String url);
	public Call callWithUri(URI uri);
	
	public String getHost();
	public Integer getPort();
	public String getUsername();
	public String getPassword();
	
	public void setTimeout(Integer timeout);
	public void setReadTimeout(Integer timeout);
	public void setConnectionTimeout(Integer timeout);
	
	public RestTemplate getRestTemplate();

}
