/*
 * Carries out the remote client operations in three steps: RestUrlGenerator builds a URL for each
 * endpoint, RestClient issues the call, and RestRemoteVadpClientErrorHandler maps the outcome.
 * That mapping gives an Optional, an empty result or an exception. Memory, core count and task
 * count are fetched as text and parsed. Log downloads write the returned bytes to a zip file named
 * after the host address. Reachability first tries the ping endpoint, and when the host answers
 * ping with 405 it falls back to the memory endpoint.
 */
package com.seldevel.ecx.vadp.remote.client.rest;

import com.seldevel.ecx.vadp.common.domain.Capacity;
import com.seldevel.ecx.vadp.common.domain.Configuration;
import com.seldevel.ecx.vadp.common.domain.Ping;
import com.seldevel.ecx.vadp.common.domain.Tasks;
import com.seldevel.ecx.vadp.common.error.ConfigurationUpdateFailedException;
import com.seldevel.ecx.vadp.common.error.HostUnreachableException;
import com.seldevel.ecx.vadp.env.config.EnvironmentConfiguration;
import com.seldevel.ecx.vadp.remote.client.ClientRequest;
import com.seldevel.ecx.vadp.remote.client.RemoteVadpClient;
import com.seldevel.ecx.vadp.remote.client.UnauthenticatedClientRequest;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.Optional;

import net.sf.json.JSONObject;

import org.springframework.web.client.RestOperations;

public class RestRemoteVadpClient implements RemoteVadpClient {

	private final RestUrlGenerator urlGenerator;
	private final RestClient client;
	private final RestRemoteVadpClientErrorHandler errorHandler;
	
	public RestRemoteVadpClient(RestUrlGenerator urlGenerator, 
			EnvironmentConfiguration.ClientEnvironmentConfiguration config, 
			RestOperations operations) {
		this.urlGenerator = Objects.requireNonNull(urlGenerator);
		// The RestClient and error handler are built per instance from the given config and
		// operations, not injected.
		client = new RestClient(config, operations);
		errorHandler = new RestRemoteVadpClientErrorHandler();
	}
	
	@Override
	public Optional<Configuration> findConfiguration(ClientRequest request) {
		Objects.requireNonNull(request);
		String url = urlGenerator.getConfigurationUrl(request);
		return errorHandler.handle(url, () -> client.get(url, request, Configuration.class));
	}

	@Override
	public Optional<Tasks> findTasks(ClientRequest request) {
		Objects.requireNonNull(request);
		String url = urlGenerator.getTasksUrl(request);
		return errorHandler.handle(url, () -> client.get(url, request, Tasks.class));
	}
	
	@Override
	public Optional<Capacity> findAvailableMemory(ClientRequest request) {
		Objects.requireNonNull(request);
		String url = urlGenerator.getAvailableMemoryUrl(request);
		return errorHandler.handle(url, 
				() -> client.get(url, request), 
				body -> {
					// The parsed value is multiplied by 1024, so a body of "2048" becomes a
					// Capacity of 2097152. A null or non-numeric body throws NumberFormatException
					// inside the converter, which the handler catches and turns into empty.
					Long bytes = Long.parseLong(body) * 1024;
					return new Capacity(bytes);
				});
	}
	
	@Override
	public Optional<Integer> findCoreCount(ClientRequest request) {
		Objects.requireNonNull(request);
		String url = urlGenerator.getCoreCountUrl(request);
		// A body that is not an integer makes parseInt throw, and the handler returns empty.
		return errorHandler.handle(url, 
				() -> client.get(url, request), 
				Integer::parseInt);
	}

	@Override
	public Optional<Configuration> updateConfiguration(ClientRequest request, Configuration updated) {
		Objects.requireNonNull(request);
		Objects.requireNonNull(updated);
		String url = urlGenerator.getConfigurationUrl(request);
		// The PUT response body is ignored. On success the configuration is fetched again with a
		// second GET, so the result is what the host reports after the update, and an empty fetch
		// becomes null and then empty. A non-200 status or an unhandled exception ends in
		// ConfigurationUpdateFailedException. A 4xx client error other than 403 or 405 still
		// yields empty.
		return errorHandler.handle(url, 
				() -> client.put(url, updated, JSONObject.class, request),
				() -> {
					throw new ConfigurationUpdateFailedException();
				},
				body -> findConfiguration(request).orElse(null));
	}
	
	@Override
	public Optional<Integer> findTaskCount(ClientRequest request) {
		Objects.requireNonNull(request);
		String url = urlGenerator.getTaskCountUrl(request);
		return errorHandler.handle(url, 
				() -> client.get(url, request), 
				Integer::parseInt);
	}

	@Override
	public Optional<File> downloadLogForJobSessionTo(ClientRequest request, long jobSessionId, Path destination) {
		Objects.requireNonNull(request);
		Objects.requireNonNull(destination);
		DownloadPathBuilder pathBuilder = new DownloadPathBuilder(request, destination);
		String url = urlGenerator.getLogCollectUrlForJobSession(request, jobSessionId);
		// The target path is fixed before the request. A job-session download and a full download
		// for the same host therefore share one file name.
		Path zipFileDestination = pathBuilder.build();
		return errorHandler.handle(url, 
				() -> client.get(url, request, byte[].class), 
				bytes -> {
					try {
						// Files.write with default options creates the file or truncates an
						// existing one, so a later download replaces the earlier zip.
						Files.write(zipFileDestination, bytes);
						return zipFileDestination.toFile();
					} catch (IOException e) {
						// handleZipError returns null, which the handler wraps with ofNullable
						// into an empty result.
						return errorHandler.handleZipError(url, e);
					}
				});
	}

	@Override
	public boolean isReachable(UnauthenticatedClientRequest endpoint) {
		try {
			return ping(endpoint).isPresent();
		} catch(UnsupportedOperationException e) {
			return isLegacyVadpReachable(endpoint);
		}
	}

	/**
	 * Counts the host as reachable when the memory endpoint returns a parsable value. Unlike ping,
	 * this path does not catch HostUnreachableException, so it propagates.
	 */
	private boolean isLegacyVadpReachable(ClientRequest endpoint) {
		return findAvailableMemory(endpoint).isPresent();
	}

	@Override
	public Optional<Ping> ping(UnauthenticatedClientRequest request) {
		Objects.requireNonNull(request);
		String url = urlGenerator.getPingUrl(request);
		// Only HostUnreachableException is turned into empty here. Authentication failures and
		// UnsupportedOperationException still propagate.
		try {
			return errorHandler.handle(url, () -> client.get(url, request, Ping.class));
		} catch(HostUnreachableException e) {
			return Optional.empty();
		}
	}

	@Override
	public Optional<Ping> pingWithTimeout(UnauthenticatedClientRequest endpoint, long retryCount, long intervalInMs) {
		// Makes up to retryCount attempts, counting from 1, and a retryCount of 0 or less makes
		// none and returns empty. The log-and-sleep runs only between attempts: with retryCount 3
		// the sequence is ping, sleep, ping, sleep, ping.
		for(int retriesExecuted = 1; retriesExecuted <= retryCount; retriesExecuted++) {
			Optional<Ping> response = ping(endpoint);
			if(response.isPresent()) {
				return response;
			} 
			if(isNotLastRetry(retryCount, retriesExecuted)) {
				errorHandler.handleFailedPing(endpoint, retryCount, intervalInMs, retriesExecuted);
			}
		}
		return Optional.empty();
	}

	private static boolean isNotLastRetry(long retryCount, int retriesExecuted) {
		return retriesExecuted < retryCount;
	}

	/**
	 * Derives the local zip path for a host's log download from the request address and the
	 * destination folder.
	 */
	private static class DownloadPathBuilder {
		private final ClientRequest request;
		private final Path destination;
		
		public DownloadPathBuilder(ClientRequest request, Path destination) {
			this.request = request;
			this.destination = destination;
		}
		
		public Path build() {
			// The result is the absolute destination joined with the formatted address plus
			// ".zip". A null address gives "null.zip" through string concatenation.
			return Paths.get(destination.toAbsolutePath().toString(), format(request.getIpAddress()) + ".zip");
		}
		
		// Turns the address into a file name without characters that are illegal in paths
		private static String format(String path) {
			if(path == null) {
				return null;
			}
			return path.trim().replace(':', '_').replaceAll("[\\\\/:*?\"<>|]", "");
		}
	}

	@Override
	public Optional<File> downloadLogTo(ClientRequest request, Path destination) {
		Objects.requireNonNull(request);
		Objects.requireNonNull(destination);
		DownloadPathBuilder pathBuilder = new DownloadPathBuilder(request, destination);
		String url = urlGenerator.getLogCollectUrl(request);
		Path zipFileDestination = pathBuilder.build();
		return errorHandler.handle(url, 
				() -> client.get(url, request, byte[].class), 
				bytes -> {
					try {
						Files.write(zipFileDestination, bytes);
						return zipFileDestination.toFile();
					} catch (IOException e) {
						return errorHandler.handleZipError(url, e);
					}
				});
	}
}
