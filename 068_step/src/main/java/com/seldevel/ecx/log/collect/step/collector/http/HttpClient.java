/*
 * Abstraction for fetching an endpoint's response and writing it into a given local file.
 */
package com.seldevel.ecx.log.collect.step.collector.http;

import com.seldevel.ecx.log.collect.step.collector.http.client.Endpoint;

import java.io.File;

public interface HttpClient {

	void downloadTo(Endpoint endpoint, File destination);
}
