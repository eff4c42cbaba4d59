/*
 * Static helpers that turn epoch seconds into Date, build and split dotted primary keys, trim
 * names to an allowed character set and length, and hash strings to hex SHA-256.
 */
package com.seldevel.ecx.serviceprovider.common.storage.vsnap.util;

import com.syncsort.dp.xsb.commons.XSBException;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Date;

import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VsnapCommonUtil {

	private static final Logger logger = LoggerFactory.getLogger(VsnapCommonUtil.class);

	/**
	 * Reads seconds as decimal text and scales them to milliseconds; "90" gives a Date 90000 ms
	 * after the epoch. Non-numeric or null text throws NumberFormatException.
	 */
	public static Date convertEpochTimeToDate(String epochTime) {
		Long epochLong = Long.parseLong(epochTime);
		long epochSeconds = (long) epochLong;

		Date date = new Date(epochSeconds * 1000L);

		return date;
	}

	/**
	 * A null argument throws NullPointerException on unboxing.
	 */
	public static Date convertEpochToDate(Long epochSeconds) {
                long epoch = (long) epochSeconds;
		Date date = new Date(epoch * 1000L);

		return date;
	}

	/**
	 * Builds serverId.type.ObjectId, so (vol, s1, 7) gives s1.vol.7. An id that already starts
	 * with serverId is returned unchanged.
	 */
	public static synchronized String getPK(String type, String serverId,
			String ObjectId) {
		// if the objectId already starts with the server id, return
		// it as it is
		if (ObjectId != null && ObjectId.startsWith(serverId))
			return ObjectId;
		else
			return serverId + '.' + type + '.' + ObjectId;
	}

	public static synchronized String getObjectIdFromPk(String type,
			String serverId, String pk) {
		// Accepts exactly one part (returned as is) or exactly three parts, whose third part is
		// returned: s1.vol.7 gives 7. The server part is compared ignoring case, and any other
		// count throws.
		String[] strs = pk.split("\\.");

		if (strs.length == 1) {
			return strs[0];
		} else if (strs.length == 3) {
			if (serverId != null && strs[0] != null
					&& !strs[0].equalsIgnoreCase(serverId)) {
				throw new XSBException("Invalid PK for the the object: " + type
						+ ", server ID does not match ");
			}
			return strs[2];
		} else {
			throw new XSBException("Invalid PK for the the object: " + type);
		}
	}

	/**
	 * Replaces each matching char, cuts to maxLength, then drops one trailing non-alphanumeric
	 * char, so "my vol!" becomes my-vol- and then my-vol. Null returns null, and an empty string
	 * throws at the trailing check.
	 */
	private static String format(String str, String regex, String replacement,
			 int maxLength) {
		String newStr = null;
		if (str == null) {
			newStr = null;
		} else {
			newStr = str.replaceAll(regex, replacement);
			if (newStr.length() > maxLength) {
				newStr = newStr.substring(0, maxLength);
			}

                        // Only letters and digits pass this check, so a final _ or : that the
                        // regex kept is still removed, but only once: ab-- becomes ab-.
                        if (newStr.substring(newStr.length() - 1, newStr.length()).matches("[^a-zA-Z0-9]")) {
                            newStr = newStr.substring(0, newStr.length() - 1);
                        }
		}

		return newStr;
	}

	public static String formatVolumeName(String name) {
		return format(name, "[^-_a-zA-Z0-9]", "-", 
				255);
	}

	public static String formatProtectionGroupName(String name) {
		return format(name, "[^-a-zA-Z0-9:]", "-",
				255);
	}

	public static String formatSnapshotSuffix(String suffix) {
		return format(suffix, "[^-a-zA-Z0-9:]", "-",
				255);
	}

	public static String formatHostName(String name) {
		return format(name, "[^-a-zA-Z0-9]", "-",
				255);
	}

	/**
	 * Returns the SHA-256 of the UTF-8 bytes as 64 lowercase hex chars; any failure becomes an
	 * XSBException.
	 */
	public static String generateHash(String value) {
		try {
			MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
	        sha256.reset();
	        sha256.update(value.getBytes(Charset.forName("UTF8")));
	        byte[] resuktByte = sha256.digest();
	        String result = new String(Hex.encodeHex(resuktByte));
	        return result;
		} catch (Exception e) {
			logger.info("Hashing function failed " + e);
			throw new XSBException("Hash function failed " + e.getMessage());
		}
	}
}
