package com.syncsort.dp.xsb.commons.utility;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * Where this server and the services beside it run, from the settings (xsb.host.*, server.port);
 * every host defaults to localhost.
 */
public final class HostUtils {

	private static volatile Environment environment;

	private HostUtils() {
	}

	/** Hands the application's settings to HostUtils. */
	@Component
	public static class Settings implements EnvironmentAware {

		@Override
		public void setEnvironment(Environment env) {
			environment = env;
		}
	}

	private static String setting(String key, String defaultValue) {
		Environment env = environment;
		String value = env != null ? env.getProperty(key) : System.getProperty(key);
		return value == null || value.isEmpty() ? defaultValue : value;
	}

	/** Deployment type of this server (xsb.deployment.type), e.g. "standalone" or "docker". */
	public static String getDeploymentType() {
		return setting("xsb.deployment.type", "standalone");
	}

	public static boolean isDockerDeployment() {
		return "docker".equalsIgnoreCase(getDeploymentType());
	}

	/** Address under which this server's REST API is reached from this machine. */
	public static String getLocalHostAddress() {
		return setting("xsb.host.local", "localhost");
	}

	/** Port part of this server's URL, with its colon, e.g. ":8080". */
	public static String getLocalHostPort() {
		return ":" + setting("server.port", "8080");
	}

	public static String getLoopbackAddress() {
		return InetAddress.getLoopbackAddress().getHostAddress();
	}

	public static String getHostname() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return "localhost";
		}
	}

	public static String getRmqServerHost() {
		return setting("xsb.host.rmq", "localhost");
	}

	public static String getAzureStorageSppHost() {
		return setting("xsb.host.azure.storage", "localhost");
	}

	public static String getAWSEBSHost() {
		return setting("xsb.host.aws.ebs", "localhost");
	}

	public static String getAWSEC2Host() {
		return setting("xsb.host.aws.ec2", "localhost");
	}

	public static int getAWSEC2Port() {
		return Integer.parseInt(setting("xsb.host.aws.ec2.port", "443"));
	}
}
