/*
 * Checks that a plugin's icon and image, given as base64 data URLs, decode to readable images of
 * fixed sizes: 16 by 16 for the icon and 48 by 48 for the image. Each URL is decoded with
 * commons-net Base64 and read by ImageIO; unreadable data and wrong sizes raise separate
 * exceptions, which assertImagesAreValid rewraps as icon or image errors.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error.ImageDimensionsException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error.InvalidImageException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error.InvalidPluginIconException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error.InvalidPluginImageException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error.PluginIconDimensionsException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error.PluginImageDimensionsException;
import com.syncsort.dp.xsb.persistence.dto.RestPluginDTO;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.apache.commons.net.util.Base64;

public class ImageUrlValidator {

	private static final String DATA_URL_PREFIX = "base64,";

	/**
	 * The sizes are constants copied into instance fields, so changing them here changes what
	 * every validator accepts.
	 */
	static class Configuration {

		public static final int ICON_WIDTH = 16;
		public static final int ICON_HEIGHT = 16;

		public static final int IMAGE_WIDTH = 48;
		public static final int IMAGE_HEIGHT = 48;

		private Configuration() {
		}

	}

	// TODO: User configuration in external file
	private final int iconWidth = Configuration.ICON_WIDTH;
	private final int iconHeight = Configuration.ICON_HEIGHT;

	private final int imageWidth = Configuration.IMAGE_WIDTH;
	private final int imageHeight = Configuration.IMAGE_HEIGHT;

	public void assertImagesAreValid(RestPluginDTO dto) {
		try {
			// A null URL skips the check; the icon is checked first, so an icon error is reported
			// before any image error.
			if (dto.getIconUrl() != null) {
				assertImageIsValid(dto.getIconUrl(), iconWidth, iconHeight);
			}
		} catch (InvalidImageException ex) {
			throw new InvalidPluginIconException(ex);
		} catch (ImageDimensionsException ex) {
			throw new PluginIconDimensionsException(ex);
		}

		try {
			if (dto.getImageUrl() != null) {
				assertImageIsValid(dto.getImageUrl(), imageWidth, imageHeight);
			}
		} catch (InvalidImageException ex) {
			throw new InvalidPluginImageException(ex);
		} catch (ImageDimensionsException ex) {
			throw new PluginImageDimensionsException(ex);
		}
	}

	private void assertImageIsValid(String url, int expectedWidth, int expectedHeight) {
		try {
			Image image = imageFromUrl(url);
			int width = image.getWidth(null);
			int height = image.getHeight(null);
			// Both sizes must match exactly; a 32 by 32 icon fails against the expected 16 by 16.
			if (width != expectedWidth || height != expectedHeight) {
				throw new ImageDimensionsException(expectedWidth, expectedHeight, width, height);
			}

		} catch (IOException ex) {
			// Decoding or reading failures surface as InvalidImageException, kept apart from size
			// failures.
			throw new InvalidImageException(ex.getMessage(), ex);
		} catch (ImageDimensionsException ex) {
			throw ex;
		}
	}

	private static BufferedImage imageFromUrl(String url) throws IOException {
		// The prefix may appear anywhere in the URL: in "data:image/png;base64,..." it is found at
		// index 15, so the data starts at index 22.
		int urlPrefixStartIndex = url.indexOf(DATA_URL_PREFIX);
		if (urlPrefixStartIndex == -1) {
			// A URL with no prefix at all is reported as an unreadable image.
			throw new IOException("URL does not begin with '" + DATA_URL_PREFIX + "'");
		}
		int dataStartingIndex = urlPrefixStartIndex + DATA_URL_PREFIX.length();
		byte[] data = Base64.decodeBase64(url.substring(dataStartingIndex));
		InputStream dataInputStream = new ByteArrayInputStream(data);
		BufferedImage image = ImageIO.read(dataInputStream);
		// ImageIO returns null when no reader can decode the data
		if (image == null) {
			throw new IOException("Data is not a readable image");
		}
		return image;
	}

}
