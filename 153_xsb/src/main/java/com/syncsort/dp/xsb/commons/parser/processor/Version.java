package com.syncsort.dp.xsb.commons.parser.processor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Output of "vmcli -V": the versions of vmcli and of FlashCopy Manager (FCM). */
public class Version extends Processor {

	private static final Pattern VERSION = Pattern.compile("\\d+(\\.\\d+)+");

	private String vmCliVersion;
	private String fcmVersion;

	public String getVmCliVersion() {
		return vmCliVersion;
	}

	public String getFcmVersion() {
		return fcmVersion;
	}

	/** Whether the FCM version is at least major.minor.micro; false when it is not known. */
	public static boolean isValidVersion(Version version, int major, int minor, int micro) {
		if (version == null || version.getFcmVersion() == null) {
			return false;
		}
		String[] parts = version.getFcmVersion().split("\\.");
		int[] wanted = { major, minor, micro };
		for (int i = 0; i < wanted.length; i++) {
			int have = i < parts.length ? Integer.parseInt(parts[i]) : 0;
			if (have != wanted[i]) {
				return have > wanted[i];
			}
		}
		return true;
	}

	@Override
	protected void processLine(String line) {
		Matcher matcher = VERSION.matcher(line);
		if (!matcher.find()) {
			return;
		}
		String lower = line.toLowerCase();
		if (lower.contains("vmcli") && vmCliVersion == null) {
			vmCliVersion = matcher.group();
		} else if ((lower.contains("fcm") || lower.contains("flashcopy")) && fcmVersion == null) {
			fcmVersion = matcher.group();
		}
	}
}
