/*
 * Fetches an endpoint's content and writes it into the given output stream.
 */
package com.seldevel.ecx.log.collect.step.collector.http.download;

import com.seldevel.ecx.log.collect.step.collector.http.client.Endpoint;

import java.io.OutputStream;

public interface Client {

	void downloadTo(Endpoint endpoint, OutputStream os);

}
