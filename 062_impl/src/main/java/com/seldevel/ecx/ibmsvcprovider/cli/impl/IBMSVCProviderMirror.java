/*
 * Wraps the storage system's remote-copy command-line tools for partnerships and relationships.
 * Each public method gets an IBMSVCConnection from the client, builds an argument array with a
 * private *Params helper, and runs one CLI command. It then either parses the comma-delimited
 * output into IBMSVCMirrorPartnership or IBMSVCMirror objects, or treats empty stdout as the sign
 * of success. List methods parse concise output into one property array per row, and single-object
 * lookups parse detailed output; both feed the same buildPartnership and buildMirror mappers.
 * Methods that take a unique id parse it into a MirrorUniqueId and pass it to resourceIdUtil
 * before acting on the raw mirror id inside it.
 */
package com.seldevel.ecx.ibmsvcprovider.cli.impl;

import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider;
import com.seldevel.ecx.ibmsvcprovider.cli.impl.resourceid.IBMSVCResourceIdUtil;
import com.seldevel.ecx.ibmsvcprovider.cli.impl.resourceid.MirrorUniqueId;
import com.seldevel.ecx.ibmsvcprovider.cli.impl.resourceid.VolumeUniqueId;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCExecCommandException;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCMirrorChangeException;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCMirrorCreateException;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCMirrorDeleteException;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCMirrorIPPartnershipCreateException;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCMirrorPartnershipChangeException;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCMirrorPartnershipDeleteException;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirror;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorChangeParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorDeleteParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorIPPartnershipCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorPartnership;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorPartnershipChangeParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorStartParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorStopParam;
import com.syncsort.dp.xsb.commons.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Holds no per-call state apart from the two injected collaborators, so one instance can serve
 * many clients; every method takes its connection from the client argument rather than keeping
 * one.
 */
public class IBMSVCProviderMirror {

	/**
	 * Only the start and stop paths log through this logger, via LogUtil job log calls.
	 */
	private static final Logger logger = LoggerFactory
			.getLogger(IBMSVCProviderMirror.class);

	/**
	 * Given the original unique-id string and its parsed MirrorUniqueId before any relationship
	 * command runs; getMirror also passes the fetched mirror, the other callers pass null.
	 */
	@Autowired
	IBMSVCResourceIdUtil resourceIdUtil;
	@Autowired
	IBMSVCProviderVolume providerVolume;

	// List the partnerships for this system
	public IBMSVCMirrorPartnership[] getMirrorPartnerships(IBMSVCClient client) {
		// Rows are collected in a list first because the row count is only known after parsing.
		List<IBMSVCMirrorPartnership> partnershipList = new ArrayList<IBMSVCMirrorPartnership>();
		// Every public method makes this cast, so the client's connection must be an
		// IBMSVCConnection or a ClassCastException is thrown before any command runs.
		IBMSVCConnection connection = (IBMSVCConnection) client.getConnection();

		// "-delim ," makes the CLI separate columns with commas, which must match the separator
		// handed to the parser below.
		IBMSVCCliResult result = connection.executeIBMCli("lspartnership",
				"-delim", ",");

		// Each inner array holds one partnership's name/value pairs, which buildPartnership maps
		// field by field.
		IBMSVCOutputProperty[][] propsArray = IBMSVCProviderUtil
				.parseConciseOutput(result.getStdout(), ",");

		for (IBMSVCOutputProperty[] props : propsArray) {
			partnershipList.add(buildPartnership(client, props));
		}

		// The result array is sized to the list, so a listing with no rows gives a zero-length
		// array rather than null.
		return partnershipList
				.toArray(new IBMSVCMirrorPartnership[partnershipList.size()]);
	}

	// Get details of a partnership
	public IBMSVCMirrorPartnership getMirrorPartnership(IBMSVCClient client,
			String systemId) {
		IBMSVCConnection connection = (IBMSVCConnection) client.getConnection();

		// The system id is wrapped in double quotes so it reaches the CLI as a single argument
		// even if it contains spaces.
		IBMSVCCliResult result = connection.executeIBMCli("lspartnership",
				"-delim", ",", "\"" + systemId + "\"");

		// Detailed output describes one object, so the parser returns a flat property array rather
		// than an array of rows.
		IBMSVCOutputProperty[] props = IBMSVCProviderUtil.parseDetailedOutput(
				result.getStdout(), ",");

		// Shares the mapper with the listing path, so both return partnerships filled the same
		// way.
		return buildPartnership(client, props);
	}

	// Delete a partnership
	public void deleteMirrorPartnership(IBMSVCClient client, String systemId) {
		IBMSVCConnection connection = (IBMSVCConnection) client.getConnection();

		// The id is quoted here as in the other commands that take an object id.
		IBMSVCCliResult result = connection.executeIBMCli("rmpartnership",
				"\"" + systemId + "\"");

		// Success is judged only by output: rmpartnership is expected to print nothing, so any
		// stdout line is treated as failure, while null or empty stdout counts as success.
		if (result.getStdout() != null && result.getStdout().length > 0) {
			throw new IBMSVCMirrorPartnershipDeleteException(
					"Output of rmpartnership command is not empty, but there should be no feedback if the command succeeded.");
		}
	}

	// Create IP partnership
	public IBMSVCMirrorPartnership createMirrorIPPartnership(
			IBMSVCClient client, IBMSVCMirrorIPPartnershipCreateParam param) {
		IBMSVCConnection connection = (IBMSVCConnection) client.getConnection();

		// All validation happens while the arguments are built, so an invalid type, a missing
		// cluster IP or a missing bandwidth throws IBMSVCMirrorIPPartnershipCreateException before
		// mkippartnership is sent.
		String[] commandParams = createIPPartnershipParams(param);

		IBMSVCCliResult result = connection.executeIBMCli("mkippartnership",
				commandParams);

		// The output should be empty
		if (result.getStdout() != null && result.getStdout().length > 0) {
			throw new IBMSVCMirrorIPPartnershipCreateException(
					"Output of mkippartnership command is not empty, but there should be no feedback if the command succeeded.");
		}

		// mkippartnership prints nothing, so the new partnership is found by listing all of them
		// and returning the first one whose cluster IP and type match the request, ignoring case.
		// If several partnerships share both values, the first one listed wins.
		IBMSVCMirrorPartnership[] partnerships = getMirrorPartnerships(client);
		for (IBMSVCMirrorPartnership partnership : partnerships) {
			// The null checks skip listed partnerships that lack a type or cluster IP, such as
			// rows without those columns, rather than failing on them.
			if (partnership.getClusterIP() != null
					&& partnership.getClusterIP().equalsIgnoreCase(
							param.getClusterIP())
					&& partnership.getType() != null
					&& partnership.getType().equalsIgnoreCase(param.getType())) {
				return partnership;
			}
		}

		// If didn't find the new partnership, then it seems CreatePartnership
		// didn't
		// work correctly.
		throw new IBMSVCMirrorIPPartnershipCreateException(
				"CreatePartnership with type=" + param.getType()
						+ " clusterIP=" + param.getClusterIP() + " failed.");
	}

	// Change partnership settings
	public void changeMirrorPartnership(IBMSVCClient client, String systemId,
			IBMSVCMirrorPartnershipChangeParam param) {
		IBMSVCConnection connection = (IBMSVCConnection) client.getConnection();

		// Rejects conflicting or invalid settings before any command is sent; the system id always
		// ends up as the last argument.
		String[] commandParams = changePartnershipParams(systemId, param);

		IBMSVCCliResult result = connection.executeIBMCli("chpartnership",
				commandParams);

		// The output should be empty
		if (result.getStdout() != null && result.getStdout().length > 0) {
			throw new IBMSVCMirrorPartnershipChangeException(
					"Output of chpartnership command is not empty, but there should be no feedback if the command succeeded.");
		}
	}

	/**
	 * Builds chpartnership arguments in one of two exclusive modes: a bare -start or -stop, or a
	 * set of setting changes. In both modes the quoted system id is appended last.
	 */
	private String[] changePartnershipParams(String systemId,
			IBMSVCMirrorPartnershipChangeParam param) {
		List<String> params = new ArrayList<String>();

		// Start/stop must be sent on its own. When isStart is non-null, any setting that would
		// emit an option makes the call fail: a non-empty type, noChapSecret true, either rate, or
		// a non-empty chapSecret or clusterIP. For example, isStart=false with
		// linkBandwidthMbits=50 throws here.
		if (param.getIsStart() != null
				&& ((param.getType() != null && !param.getType().isEmpty())
						|| (param.getNoChapSecret() != null && param
								.getNoChapSecret())
						|| param.getBackgroundCopyRate() != null
						|| param.getLinkBandwidthMbits() != null
						|| (param.getChapSecret() != null && !param
								.getChapSecret().isEmpty()) || (param
						.getClusterIP() != null && !param.getClusterIP()
						.isEmpty()))) {
			throw new IBMSVCMirrorPartnershipChangeException(
					"Some parameters are mutually exclusive!");
		}

		if (param.getIsStart() != null) {
			// start/stop
			if (param.getIsStart().booleanValue()) {
				params.add("-start");
			} else {
				params.add("-stop");
			}
		} else {
			// Type accepts only ipv4 or ipv6, ignoring case, and also requires a non-empty
			// clusterIP. -type is added before the clusterIP check, but a throw discards the
			// partial list, so nothing half-built is returned.
			if (param.getType() != null && !param.getType().isEmpty()) {
				if (!param.getType().equalsIgnoreCase("ipv6")
						&& !param.getType().equalsIgnoreCase("ipv4")) {
					throw new IBMSVCMirrorPartnershipChangeException(
							"Paramter type is invalid!");
				}
				params.add("-type");
				params.add(param.getType());

				if (param.getClusterIP() == null
						|| param.getClusterIP().isEmpty()) {
					throw new IBMSVCMirrorPartnershipChangeException("A value of ["
							+ param.getType()
							+ "] requires the parameter [-clusterip] to be specified!");
				}
			}

			// The bandwidth is clamped into 15..100000 rather than rejected. For example, 10 is
			// sent as "15", 200000 as "100000", and 500 as "500".
			if (param.getLinkBandwidthMbits() != null) {
				params.add("-linkbandwidthmbits");
				// Do a sanity check
				if (param.getLinkBandwidthMbits().intValue() > 100000) {
					params.add("100000");
				} else if (param.getLinkBandwidthMbits().intValue() < 15) {
					params.add("15");
				} else {
					params.add("" + param.getLinkBandwidthMbits());
				}
			}

			// The copy rate is clamped into 0..100. For example, 150 is sent as "100", -5 as "0",
			// and 40 as "40".
			if (param.getBackgroundCopyRate() != null) {
				params.add("-backgroundcopyrate ");
				// Do a sanity check
				if (param.getBackgroundCopyRate().intValue() > 100) {
					params.add("100");
				} else if (param.getBackgroundCopyRate().intValue() < 0) {
					params.add("0");
				} else {
					params.add("" + param.getBackgroundCopyRate());
				}
			}

			// The cluster IP is sent whenever it is non-empty, with or without a type change, and
			// is quoted as a single argument.
			if (param.getClusterIP() != null && !param.getClusterIP().isEmpty()) {
				params.add("-clusterip");
				params.add("\"" + param.getClusterIP() + "\"");
			}

			// Sending both -nochapsecret and -chapsecret is rejected. noChapSecret=false with a
			// chapSecret is allowed and simply sends the secret.
			if (param.getNoChapSecret() != null && param.getNoChapSecret() == true
					&& param.getChapSecret() != null
					&& !param.getChapSecret().isEmpty()) {
				throw new IBMSVCMirrorPartnershipChangeException(
						"Paramter noChapSecret and chapSecret are mutually exclusive!");
			}

			// This branch only runs after the conflict check above, so at most one of the two CHAP
			// options is emitted.
			if (param.getNoChapSecret() != null && param.getNoChapSecret() == true) {
				params.add("-nochapsecret");
			} else if (param.getChapSecret() != null
					&& !param.getChapSecret().isEmpty()) {
				params.add("-chapsecret");
				params.add("\"" + param.getChapSecret() + "\"");
			}
		}

		// The system ID should always be at the end
		params.add("\"" + systemId + "\"");

		return params.toArray(new String[params.size()]);

	}

	/**
	 * Builds mkippartnership arguments. type (ipv4 or ipv6), clusterIP and linkBandwidthMbits are
	 * required, while chapSecret and backgroundCopyRate are optional. Unlike
	 * changePartnershipParams, no system id is appended.
	 */
	private String[] createIPPartnershipParams(
			IBMSVCMirrorIPPartnershipCreateParam param) {
		List<String> params = new ArrayList<String>();

		// The null and empty checks run before equalsIgnoreCase, so a missing type reports the
		// same error as an unknown one instead of failing with a null pointer.
		if (param.getType() == null || param.getType().isEmpty()
				|| (!param.getType().equalsIgnoreCase("ipv6") && !param
						.getType().equalsIgnoreCase("ipv4"))) {
			throw new IBMSVCMirrorIPPartnershipCreateException(
					"Paramter type is not specified or is invalid!");
		}
		params.add("-type");
		params.add(param.getType());

		// -type was already added, but throwing here discards the list, so no partial arguments
		// escape.
		if (param.getClusterIP() == null || param.getClusterIP().isEmpty()) {
			throw new IBMSVCMirrorIPPartnershipCreateException(
					"Paramter clusterIP is not specified!");
		}
		params.add("-clusterip");
		params.add("\"" + param.getClusterIP() + "\"");

		if (param.getChapSecret() != null && !param.getChapSecret().isEmpty()) {
			params.add("-chapsecret");
			params.add("\"" + param.getChapSecret() + "\"");
		}

		// The bandwidth is mandatory on create, whereas it is optional on change.
		if (param.getLinkBandwidthMbits() == null) {
			throw new IBMSVCMirrorIPPartnershipCreateException(
					"Paramter linkBandwidthMbits is not specified!");
		}
		params.add("-linkbandwidthmbits");

		// Do a sanity check
		if (param.getLinkBandwidthMbits().intValue() > 100000) {
			params.add("100000");
		} else if (param.getLinkBandwidthMbits().intValue() < 1) {
			params.add("1");
		} else {
			params.add("" + param.getLinkBandwidthMbits());
		}

		// The optional copy rate is clamped into 0..100, as in the change path.
		if (param.getBackgroundCopyRate() != null) {
			params.add("-backgroundcopyrate ");
			// Do a sanity check
			if (param.getBackgroundCopyRate().intValue() > 100) {
				params.add("100");
			} else if (param.getBackgroundCopyRate().intValue() < 0) {
				params.add("0");
			} else {
				params.add("" + param.getBackgroundCopyRate());
			}
		}

		return params.toArray(new String[params.size()]);
	}

	/**
	 * Lists every relationship, with no copy-type filter and no log level.
	 */
	public IBMSVCMirror[] getMirrors(IBMSVCClient client) {
		return getMirrors(client, null, null);
	}

	/**
	 * Lists relationships filtered by copy type, with no log level.
	 */
	public IBMSVCMirror[] getMirrors(IBMSVCClient client, String copyType) {
		return getMirrors(client, null, copyType);
	}

	/**
	 * The level is passed both to the command execution and to the output parser. A null or empty
	 * copyType lists every relationship.
	 */
	public IBMSVCMirror[] getMirrors(IBMSVCClient client,
			IBMSVCProvider.LogLevel level, String copyType) {
		List<IBMSVCMirror> mirrorList = new ArrayList<IBMSVCMirror>();
		IBMSVCConnection connection = (IBMSVCConnection) client.getConnection();

		IBMSVCCliResult result;
		// A non-empty copyType adds -filtervalue copy_type=<value>, so the system filters the
		// rows. For example, copyType "global" sends "copy_type=global".
		if (copyType != null && !copyType.isEmpty()) {
			result = connection.executeIBMCliLog(level, "lsrcrelationship",
					"-delim", ",", "-filtervalue", "copy_type=" + copyType);
		} else {
			result = connection.executeIBMCliLog(level, "lsrcrelationship",
					"-delim", ",");
		}

		// Each row becomes one IBMSVCMirror via buildMirror, which also derives its composite
		// primary key.
		IBMSVCOutputProperty[][] propsArray = IBMSVCProviderUtil
				.parseConciseOutput(result.getStdout(), ",", level);

		for (IBMSVCOutputProperty[] props : propsArray) {
			mirrorList.add(buildMirror(client, props));
		}

		return mirrorList.toArray(new IBMSVCMirror[mirrorList.size()]);
	}

	/**
	 * mirrorId here is the system's own relationship id, not the dotted unique id used by
	 * getMirror.
	 */
	public IBMSVCMirror getMirrorWithIbmId(IBMSVCClient client, String mirrorId) {
		return getMirrorWithIbmId(client, mirrorId, null);
	}

	/**
	 * The level only affects how the command is executed and logged; parseDetailedOutput is called
	 * without it.
	 */
	public IBMSVCMirror getMirrorWithIbmId(IBMSVCClient client,
			String mirrorId, IBMSVCProvider.LogLevel level) {
		IBMSVCConnection connection = (IBMSVCConnection) client.getConnection();

		IBMSVCCliResult result = connection.executeIBMCliLog(level,
				"lsrcrelationship", "-delim", ",", "\"" + mirrorId + "\"");

		IBMSVCOutputProperty[] props = IBMSVCProviderUtil.parseDetailedOutput(
				result.getStdout(), ",");

		return buildMirror(client, props);
	}

	/**
	 * The order matters: the unique id is parsed first to get the raw id, the mirror is fetched
	 * with that id, and only then can verifyMirrorUniqueId be given the fetched mirror.
	 */
	public IBMSVCMirror getMirror(IBMSVCClient client, String uniqueId) {
		MirrorUniqueId muid = MirrorUniqueId.parseUniqueId(client, uniqueId);
		IBMSVCMirror mirror = getMirrorWithIbmId(client, muid.getMirrorId());
		resourceIdUtil.verifyMirrorUniqueId(client, uniqueId, muid, mirror);
		return mirror;
	}

	public void startMirror(final IBMSVCClient client, final String uniqueId,
			final IBMSVCMirrorStartParam param) {
		// Unlike getMirror, verification here gets null instead of a fetched mirror, so the start
		// command follows the check directly without an extra lookup.
		final MirrorUniqueId muid = MirrorUniqueId.parseUniqueId(client,
				uniqueId);
		resourceIdUtil.verifyMirrorUniqueId(client, uniqueId, muid, null);
		startMirrorWithIbmId(client, muid.getMirrorId(), param);
	}

	public void startMirrorWithIbmId(final IBMSVCClient client,
			final String mirrorId, final IBMSVCMirrorStartParam param) {
		final IBMSVCConnection connection = (IBMSVCConnection) client.getConnection();

		// The name is resolved before the try block and only for log messages; if the lookup
		// fails, the raw id is logged instead.
		final String name = getMirrorName(client, mirrorId);

		LogUtil.jobLog(logger, "Starting RemoteCopy " + name + " on node "
				+ client.getSystemInfo().getName());
		// The flag lets the finally block log exactly one outcome line, success or failure. The
		// caught exception is rethrown unchanged, so callers see the original error.
		boolean failed = false;
		try {
			final String[] commandParams = startMirrorParams(mirrorId, param);
			final IBMSVCCliResult result = connection.executeIBMCli(
					"startrcrelationship", commandParams);

			// The empty-output check throws inside the try block, so unexpected output is logged
			// as a failed start just like a command error.
			if ((result.getStdout() != null) && (result.getStdout().length > 0)) {
				throw new IBMSVCMirrorChangeException(
						"Output of startrcrelationship command is not empty, but there should be no feedback if the command succeeded.");
			}
		} catch (final Exception e) {
			failed = true;
			throw e;
		} finally {
			if (failed) {
				LogUtil.jobLogError(logger, "Failed to start RemoteCopy "
						+ name + " on node "
						+ client.getSystemInfo().getName());
			} else {
				LogUtil.jobLog(logger, "Started RemoteCopy " + name
						+ " on node " + client.getSystemInfo().getName());
			}
		}
	}

	/**
	 * Returns a best-effort display name. Any exception from the lookup is swallowed, and a
	 * missing mirror or null name also falls back to the raw mirrorId, so logging never makes the
	 * start or stop fail.
	 */
	private String getMirrorName(final IBMSVCClient client,
			final String mirrorId) {
		String name = mirrorId;
		try {
			final IBMSVCMirror mirror = getMirrorWithIbmId(client, mirrorId, null);
			if ((mirror != null) && (mirror.getName() != null)) {
				name = mirror.getName();
			}
		} catch (final Exception e) {
			//ignore
		}
		return name;
	}

	public void stopMirror(final IBMSVCClient client, final String uniqueId,
			final IBMSVCMirrorStopParam param) {
		// Same parse-then-verify sequence as startMirror, again without fetching the mirror first.
		final MirrorUniqueId muid = MirrorUniqueId.parseUniqueId(client,
				uniqueId);
		resourceIdUtil.verifyMirrorUniqueId(client, uniqueId, muid, null);
		stopMirrorWithIbmId(client, muid.getMirrorId(), param);
	}

	public void stopMirrorWithIbmId(final IBMSVCClient client,
			final String mirrorId, final IBMSVCMirrorStopParam param) {
		final IBMSVCConnection connection = (IBMSVCConnection) client.getConnection();

		final String name = getMirrorName(client, mirrorId);

		LogUtil.jobLog(logger, "Stopping RemoteCopy  " + name + " on node "
				+ client.getSystemInfo().getName());

		// Same failure-flag and finally logging pattern as startMirrorWithIbmId.
		boolean failed = false;
		try {
			// The arguments are -access when requested, followed by the quoted mirror id.
			final String[] commandParams = stopMirrorParams(mirrorId, param);
			final IBMSVCCliResult result = connection.executeIBMCli(
					"stoprcrelationship", commandParams);

			// As with start, unexpected output is thrown inside the try block so the failure is
			// logged.
			if ((result.getStdout() != null) && (result.getStdout().length > 0)) {
				throw new IBMSVCMirrorChangeException(
						"Output of stoprcrelationship command is not empty, but there should be no feedback if the command succeeded.");
			}
		} catch (final Exception e) {
			failed = true;
			throw e;
		} finally {
			if (failed) {
				LogUtil.jobLogError(logger, "Failed to stop RemoteCopy " + name
						+ " on node " + client.getSystemInfo().getName());
			} else {
				LogUtil.jobLog(logger, "Stopped RemoteCopy " + name
						+ " on node " + client.getSystemInfo().getName());
			}
		}
	}

	public void changeMirror(final IBMSVCClient client, final String uniqueId,
			final IBMSVCMirrorChangeParam param) {
		// Parses and verifies the unique id, then hands the raw mirror id to
		// changeMirrorWithIbmId.
		final MirrorUniqueId muid = MirrorUniqueId.parseUniqueId(client,
				uniqueId);
		resourceIdUtil.verifyMirrorUniqueId(client, uniqueId, muid, null);
		changeMirrorWithIbmId(client, muid.getMirrorId(), param);
	}

	public void changeMirrorWithIbmId(final IBMSVCClient client,
			final String mirrorId, final IBMSVCMirrorChangeParam param) {
		final IBMSVCConnection connection = (IBMSVCConnection) client.getConnection();

		// Each entry is a complete option string, such as "-name x". Validation in
		// changeMirrorParams runs before any command is sent.
		final String[] commandParams = changeMirrorParams(client, param);
		// One chrcrelationship command is sent per attribute, each ending with the quoted mirror
		// id. For example, isGlobal=true plus name "x" sends two commands. A failure stops the
		// loop and leaves earlier attributes already changed. An empty parameter set sends
		// nothing.
		for (final String attribute : commandParams) {
			final IBMSVCCliResult result = connection.executeIBMCli(
					"chrcrelationship", attribute, "\"" + mirrorId + "\"");

			if ((result.getStdout() != null) && (result.getStdout().length > 0)) {
				throw new IBMSVCMirrorChangeException(
						"Output of chrcrelationship command is not empty, but there should be no feedback if the command succeeded.");
			}
		}
	}

	@SuppressWarnings("unused")
	private IBMSVCMirrorPartnership buildPartnership(IBMSVCClient client,
			IBMSVCOutputProperty[] props) {
		IBMSVCMirrorPartnership partnership = new IBMSVCMirrorPartnership();

		for (IBMSVCOutputProperty property : props) {
			if (property.getName().equals("id")) {
				partnership.setPrimaryKey(property.getValue());
			} else if (property.getName().equals("name")) {
				partnership.setName(property.getValue());
			} else if (property.getName().equals("location")) {
				partnership.setLocation(property.getValue());
			} else if (property.getName().equals("partnership")) {
				partnership.setPartnership(property.getValue());
			} else if (property.getName().equals("bandwidth")) {
				partnership.setBandwidth(IBMSVCProviderUtil
						.getIntegerValue(property.getValue()));
			} else if (property.getName().equals("code_level")) {
				partnership.setCodeLevel(property.getValue());
			} else if (property.getName().equals("console_IP")) {
				partnership.setConsoleIP(property.getValue());
			} else if (property.getName().equals("gm_link_tolerance")) {
				partnership.setGmLinkTolerance(IBMSVCProviderUtil
						.getIntegerValue(property.getValue()));
			} else if (property.getName().equals(
					"gm_inter_cluster_delay_simulation")) {
				partnership
						.setGmInterSystemDelaySimulation(IBMSVCProviderUtil
								.getIntegerValue(property.getValue()));
			} else if (property.getName().equals(
					"gm_intra_cluster_delay_simulation")) {
				partnership
						.setGmIntraSystemDelaySimulation(IBMSVCProviderUtil
								.getIntegerValue(property.getValue()));
			} else if (property.getName().equals(
					"relationship_bandwidth_limit")) {
				partnership.setRelationshipBandwidthLimit(IBMSVCProviderUtil
						.getIntegerValue(property.getValue()));
			} else if (property.getName().equals("gm_max_host_delay")) {
				partnership.setGmMaxHostDelay(IBMSVCProviderUtil
						.getIntegerValue(property.getValue()));
			} else if (property.getName().equals("type")) {
				partnership.setType(property.getValue());
			} else if (property.getName().equals("cluster_ip")) {
				partnership.setClusterIP(property.getValue());
			} else if (property.getName().equals("chap_secret")) {
				partnership.setChapSecret(property.getValue());
			} else if (property.getName().equals("event_log_sequence")) {
				partnership.setEventLogSequence(IBMSVCProviderUtil
						.getIntegerValue(property.getValue()));
			} else if (property.getName().equals("link_bandwidth_mbits")) {
				partnership.setLinkBandwidthMbits(IBMSVCProviderUtil
						.getIntegerValue(property.getValue()));
			} else if (property.getName().equals("background_copy_rate")) {
				partnership.setBackgroupCopyRate(IBMSVCProviderUtil
						.getIntegerValue(property.getValue()));
			}
		}
		return partnership;
	}

	/**
	 * Besides mapping columns to setters, remembers the relationship id and master volume id so
	 * the composite primary key can be built after the loop, once all columns have been seen.
	 */
	private IBMSVCMirror buildMirror(IBMSVCClient client,
			IBMSVCOutputProperty[] props) {
		IBMSVCMirror mirror = new IBMSVCMirror();
		// Both default to the empty string, so a missing id column leaves an empty segment in the
		// key rather than the text null.
		String mirrorId = "";
		String masterVdiskId = "";
		for (IBMSVCOutputProperty property : props) {
			if (property.getName().equals("id")) {
				mirrorId = property.getValue();
				mirror.setIbmSvcMirrorId(mirrorId);
			} else if (property.getName().equals("name")) {
				mirror.setName(property.getValue());
			} else if (property.getName().equals("master_cluster_id")) {
				mirror.setMasterClusterId(property.getValue());
			} else if (property.getName().equals("master_cluster_name")) {
				mirror.setMasterClusterName(property.getValue());
			} else if (property.getName().equals("master_vdisk_id")) {
				masterVdiskId = property.getValue();
				mirror.setMasterVdiskId(masterVdiskId);
			} else if (property.getName().equals("master_vdisk_name")) {
				mirror.setMasterVdiskName(property.getValue());
			} else if (property.getName().equals("aux_cluster_id")) {
				mirror.setAuxClusterId(property.getValue());
			} else if (property.getName().equals("aux_cluster_name")) {
				mirror.setAuxClusterName(property.getValue());
			} else if (property.getName().equals("aux_vdisk_id")) {
				mirror.setAuxVdiskId(property.getValue());
			} else if (property.getName().equals("aux_vdisk_name")) {
				mirror.setAuxVdiskName(property.getValue());
			} else if (property.getName().equals("cycle_period_seconds")) {
				mirror.setCyclePeriodSeconds(IBMSVCProviderUtil
						.getIntegerValue(property.getValue()));
			} else if (property.getName().equals("cycling_mode")) {
				mirror.setCyclingMode(property.getValue());
			} else if (property.getName().equals("primary")) {
				mirror.setPrimary(property.getValue());
			} else if (property.getName().equals("consistency_group_id")) {
				// The group id is qualified with the system key, for example system "S1" and group
				// "4" give "S1.4". getIbmRCCGId strips this prefix again when a group is passed
				// back in. An empty value leaves the group id unset.
				if (property.getValue() != null
						&& !property.getValue().equals("")) {
					mirror.setConsistencyGroupId(client.getSystemInfo()
							.getPrimaryKey() + "." + property.getValue());
				}
			} else if (property.getName().equals("consistency_group_name")) {
				mirror.setConsistencyGroupName(property.getValue());
			} else if (property.getName().equals("state")) {
				mirror.setState(property.getValue());
			} else if (property.getName().equals("bg_copy_priority")) {
				mirror.setBgCopyPriority(IBMSVCProviderUtil
						.getIntegerValue(property.getValue()));
			} else if (property.getName().equals("progress")) {
				mirror.setProgress(IBMSVCProviderUtil.getIntegerValue(property
						.getValue()));
			} else if (property.getName().equals("freeze_time")) {
				mirror.setFreezeTime(property.getValue());
			} else if (property.getName().equals("status")) {
				mirror.setStatus(property.getValue());
			} else if (property.getName().equals("sync")) {
				mirror.setSync(property.getValue());
			} else if (property.getName().equals("copy_type")) {
				mirror.setCopyType(property.getValue());
			} else if (property.getName().equals("master_change_vdisk_name")) {
				mirror.setMasterChangeVdiskName(property.getValue());
			} else if (property.getName().equals("aux_change_vdisk_name")) {
				mirror.setAuxChangeVdiskName(property.getValue());
			}
		}

		// The key joins six dot-separated parts: system key, relationship id, master cluster, aux
		// cluster, master volume and aux volume, for example "S1.3.C1.C2.10.20". A cluster or aux
		// volume id that was never set is concatenated as the text null.
		mirror.setPrimaryKey(client.getSystemInfo().getPrimaryKey() + "."
				+ mirrorId + "." + mirror.getMasterClusterId() + "."
				+ mirror.getAuxClusterId() + "." + masterVdiskId + "."
				+ mirror.getAuxVdiskId());
		return mirror;
	}

	// Create a new mirror with the specified settings
	// If the mirror fails to be created (ie. bad parameters), the exception
	// IBMSVCMirrorCreateException is thrown
	// If the mirror is created, then the mirror ID is returned
	public String createMirror(IBMSVCClient client, IBMSVCMirrorCreateParam param) {
		// A create can either succeed or be rejected with IBMSVCMirrorCreateException while the
		// arguments are built, for example when a master or aux value contains a dot and
		// VolumeUniqueId parsing runs.
		IBMSVCConnection connection = (IBMSVCConnection) client.getConnection();

		String[] commandParams = createMirrorParams(client, param);

		// If the command reports failure but its captured stdout still has the success message,
		// the id is returned anyway. Otherwise the parse throws IBMSVCMirrorCreateException, which
		// replaces the original exception.
		try {
			IBMSVCCliResult result = connection.executeIBMCli(
					"mkrcrelationship", commandParams);

			// Get the mirror ID from output of command
			return getMirrorIdFromCreateMirrorOutput(result.getStdout());
		} catch (IBMSVCExecCommandException ex) {
			return getMirrorIdFromCreateMirrorOutput(ex.getStdout());
		}
	}

	/**
	 * Only the first output line is inspected. It must contain "successfully created" and a
	 * non-empty pair of square brackets. For example, "RC Relationship, id [7], successfully
	 * created" returns "7", while "... id [] ..." throws.
	 */
	private String getMirrorIdFromCreateMirrorOutput(String[] stdout) {
		if (stdout == null || stdout.length == 0) {
			throw new IBMSVCMirrorCreateException(
					"Output of mkrcrelationship command is empty.");
		}

		String output = stdout[0];
		if (!output.contains("successfully created")) {
			throw new IBMSVCMirrorCreateException(
					"successfully created is not found in output of mkrcrelationship command.");
		}

		int i = output.indexOf('[');
		if (i == -1) {
			throw new IBMSVCMirrorCreateException(
					"[ is not found in output of mkrcrelationship command.");
		}
		// The search for ']' starts at the '[' so that a closing bracket appearing earlier in the
		// line is ignored.
		int j = output.indexOf(']', i);
		if (j == -1) {
			throw new IBMSVCMirrorCreateException(
					"] is not found in output of mkrcrelationship command.");
		}
		// Adjacent brackets mean an empty id, which is rejected rather than returned as an empty
		// string.
		if (j == i + 1) {
			throw new IBMSVCMirrorCreateException(
					"Mirror id is not found in output of mkrcrelationship command.");
		}

		return output.substring(i + 1, j);
	}

	/**
	 * Checks the three mutually exclusive pairs first, then emits each option with its value as
	 * one string, because the caller sends every entry as its own chrcrelationship call.
	 */
	private String[] changeMirrorParams(IBMSVCClient client,
			IBMSVCMirrorChangeParam param) {
		List<String> params = new ArrayList<String>();

		if (param.getMasterChange() != null
				&& !param.getMasterChange().isEmpty()
				&& param.getNoMasterChange() != null
				&& param.getNoMasterChange()) {
			throw new IBMSVCMirrorChangeException(
					"Parameters masterChange and noMasterChange are mutually exclusive.");
		}
		if (param.getAuxChange() != null && !param.getAuxChange().isEmpty()
				&& param.getNoAuxChange() != null && param.getNoAuxChange()) {
			throw new IBMSVCMirrorChangeException(
					"Parameters auxChange and noAuxChange are mutually exclusive.");
		}
		if (param.getConsistGrp() != null && !param.getConsistGrp().isEmpty()
				&& param.getNoConsistGrp() != null && param.getNoConsistGrp()) {
			throw new IBMSVCMirrorChangeException(
					"Parameters consistGrp and noConsistGrp are mutually exclusive.");
		}

		// isGlobal=true sends -global, false sends -metro, and null leaves the copy type
		// unchanged.
		if (param.getIsGlobal() != null) {
			if (param.getIsGlobal()) {
				// global
				params.add("-global");
			} else {
				// metro
				params.add("-metro");
			}
		}

		// Cycling mode is only sent when isGlobal is null or true. With isGlobal=false any
		// cycling-mode setting is skipped without an error.
		if ((param.getIsGlobal() == null || param.getIsGlobal())
				&& param.getIsCyclingModeMulti() != null) {
			if (param.getIsCyclingModeMulti()) {
				params.add("-cyclingmode multi");
			} else {
				params.add("-cyclingmode none");
			}
		}

		if (param.getCyclePeriodSeconds() != null) {
			// The minimum is 60 seconds. For example, 30 throws, while 300 becomes
			// "-cycleperiodseconds 300".
			if (param.getCyclePeriodSeconds().intValue() < 60) {
				throw new IBMSVCMirrorChangeException(
						"Parameters cyclePeriodSeconds ["
								+ param.getCyclePeriodSeconds()
								+ "] is below the minimum level.");
			}

			params.add("-cycleperiodseconds " + param.getCyclePeriodSeconds());
		}

		// parameter masterChange and noMasterChange are mutually exclusive.
		if (param.getMasterChange() != null
				&& !param.getMasterChange().isEmpty()) {
			params.add("-masterchange " + param.getMasterChange());
		} else if (param.getNoMasterChange() != null
				&& param.getNoMasterChange()) {
			params.add("-nomasterchange");
		}

		// paramter auxChange and noAuxChange are mutually exclusive
		if (param.getAuxChange() != null && !param.getAuxChange().isEmpty()) {
			params.add("-auxchange " + param.getAuxChange());
		} else if (param.getNoAuxChange() != null && param.getNoAuxChange()) {
			params.add("-noauxchange");
		}

		// The name is passed unquoted inside the option string.
		if (param.getName() != null && !param.getName().isEmpty()) {
			params.add("-name " + param.getName());
		}

		// paramter consistGrp and noConsistGrp are mutually exclusive
		if (param.getConsistGrp() != null && !param.getConsistGrp().isEmpty()) {
			// A consistency group may be given in system-qualified form such as "S1.4", and only
			// the system's own id is sent.
			params.add("-consistgrp "
					+ getIbmRCCGId(client, param.getConsistGrp()));
		} else if (param.getNoConsistGrp() != null && param.getNoConsistGrp()) {
			params.add("-noconsistgrp");
		}

		return params.toArray(new String[params.size()]);
	}

	/**
	 * Adds -access only when explicitly true; the quoted mirror id is always last.
	 */
	private String[] stopMirrorParams(String mirrorId,
			IBMSVCMirrorStopParam param) {
		List<String> params = new ArrayList<String>();
		if (param.getAccess() != null && param.getAccess().booleanValue()) {
			params.add("-access");
		}

		params.add("\"" + mirrorId + "\"");

		return params.toArray(new String[params.size()]);
	}

	/**
	 * masterPrimary true sends "-primary master", false sends "-primary aux", and null omits
	 * -primary. -force and -clean are added only when true, and the quoted mirror id comes last.
	 */
	private String[] startMirrorParams(String mirrorId,
			IBMSVCMirrorStartParam param) {
		List<String> params = new ArrayList<String>();
		if (param.getMasterPrimary() != null) {
			params.add("-primary");
			if (param.getMasterPrimary().booleanValue()) {
				params.add("master");
			} else {
				params.add("aux");
			}
		}

		if (param.getForce() != null && param.getForce().booleanValue()) {
			params.add("-force");
		}

		if (param.getClean() != null && param.getClean().booleanValue()) {
			params.add("-clean");
		}

		params.add("\"" + mirrorId + "\"");

		return params.toArray(new String[params.size()]);
	}

	/**
	 * Unlike changeMirrorParams, each option and its value are separate tokens here, with values
	 * quoted. Every field is optional at this level; null fields are omitted.
	 */
	private String[] createMirrorParams(IBMSVCClient client,
			IBMSVCMirrorCreateParam param) {
		List<String> params = new ArrayList<String>();

		if (param.getMaster() != null) {
			params.add("-master");
			// Any dot marks a unique id, which is parsed with VolumeUniqueId and replaced by its
			// volume id. A plain value without a dot is passed as given.
			if (param.getMaster().indexOf('.') >= 0) {
				// This means a unique-id - obtain the vdiskId
				VolumeUniqueId vuid = VolumeUniqueId.parseUniqueId(client,
						param.getMaster());
				params.add("\"" + vuid.getVolumeId() + "\"");
			} else {
				params.add("\"" + param.getMaster() + "\"");
			}
		}

		if (param.getAux() != null) {
			params.add("-aux");
			// The aux volume is resolved the same way as the master.
			if (param.getAux().indexOf('.') >= 0) {
				// This means a unique-id - obtain the vdiskId
				VolumeUniqueId vuid = VolumeUniqueId.parseUniqueId(client,
						param.getAux());
				params.add("\"" + vuid.getVolumeId() + "\"");
			} else {
				params.add("\"" + param.getAux() + "\"");
			}
		}

		if (param.getCluster() != null) {
			params.add("-cluster");
			params.add("\"" + param.getCluster() + "\"");
		}

		if (param.getName() != null) {
			params.add("-name");
			params.add("\"" + param.getName() + "\"");
		}

		if (param.getConsistgrp() != null) {
			params.add("-consistgrp");
			// Strips a system-qualified prefix from the group before quoting it.
			params.add("\"" + getIbmRCCGId(client, param.getConsistgrp()) + "\"");
		}

		// Flag options are added only when true; false and null both omit them.
		if (param.getSync() != null && param.getSync().booleanValue()) {
			params.add("-sync");
		}

		if (param.getGlobal() != null && param.getGlobal().booleanValue()) {
			params.add("-global");
		}

		// The cycling mode value is passed through quoted, without checking what it contains.
		if (param.getCyclingmode() != null) {
			params.add("-cyclingmode");
			params.add("\"" + param.getCyclingmode() + "\"");
		}

		return params.toArray(new String[params.size()]);
	}

	/**
	 * Removes a leading "<system key>." from a consistency group id. For example, with key "S1":
	 * "S1.4" has length 4, which exceeds 3, character 2 is '.', and it starts with "S1", so "4" is
	 * returned.
	 */
	private String getIbmRCCGId(IBMSVCClient client, String consistGroup) {
		// The length check keeps the charAt index below in range and requires at least one
		// character after the dot. "S1." (length 3) and "4" are returned unchanged.
		if (consistGroup.length() <= client.getSystemInfo().getPrimaryKey()
				.length() + 1) {
			return consistGroup;
		}

		// Both the dot position and the prefix must match, so an id like "S12.4" with key "S1" is
		// left as is.
		if (consistGroup.charAt(client.getSystemInfo().getPrimaryKey().length()) == '.'
				&& consistGroup.startsWith(client.getSystemInfo()
						.getPrimaryKey())) {
			return consistGroup.substring(client.getSystemInfo()
					.getPrimaryKey().length() + 1);
		}

		return consistGroup;
	}

	// Delete a mirror
	public void deleteMirror(IBMSVCClient client, String uniqueId,
			IBMSVCMirrorDeleteParam param) {
		// Verification runs before the delete command, so an invalid unique id fails without
		// touching the system.
		IBMSVCConnection connection = (IBMSVCConnection) client.getConnection();

		MirrorUniqueId muid = MirrorUniqueId.parseUniqueId(client, uniqueId);
		resourceIdUtil.verifyMirrorUniqueId(client, uniqueId, muid, null);

		// A null param is allowed and means no -force.
		String[] commandParams = deleteMirrorParams(muid.getMirrorId(), param);

		// A delete that fails because the relationship is already gone is treated as success. Only
		// a failure while the relationship still exists is rethrown.
		try {
			IBMSVCCliResult result = connection.executeIBMCli(
					"rmrcrelationship", commandParams);

			if (result.getStdout() != null && result.getStdout().length > 0) {
				throw new IBMSVCMirrorDeleteException(
						"Output of rmrcrelationship command is not empty, but there should be no feedback if the command succeeded.");
			}
		} catch (IBMSVCExecCommandException ex) {
			// If the mirror does not exist, then that's ok - stay silent
			boolean mirrorExists;
			try {
				// This lookup probes whether the relationship still exists. Only a failure of type
				// IBMSVCExecCommandException counts as not found; other exceptions from the lookup
				// propagate.
				getMirrorWithIbmId(client, muid.getMirrorId());
				mirrorExists = true;
			} catch (IBMSVCExecCommandException e) {
				// The mirror does not exist. Swallow it....
				mirrorExists = false;
			}
			// If the mirror still exists, then rethrow.
			if (mirrorExists) {
				// The original delete exception is rethrown, not the lookup's, so callers see the
				// actual rmrcrelationship error.
				throw ex;
			}
		}
	}

	/**
	 * Adds -force only when param is non-null and its force flag is true; the quoted id is always
	 * the last argument.
	 */
	private String[] deleteMirrorParams(String id,
			IBMSVCMirrorDeleteParam param) {
		List<String> params = new ArrayList<String>();

		if (param != null && param.getForce() != null
				&& param.getForce().booleanValue()) {
			params.add("-force");
		}

		params.add("\"" + id + "\"");
		return params.toArray(new String[params.size()]);
	}

}
