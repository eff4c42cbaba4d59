/*
 * Turns a storage path object into a list of path elements with a StoragePathBuilder and derives
 * two strings from that list. The metadata path is a chain of type:id segments. The location is
 * the element names minus the last one. addPaths writes both into a DTO, logging and swallowing
 * any failure, so the DTO keeps whatever was set before the error.
 */
package com.seldevel.ecx.serviceprovider.common.storage.util;

import com.seldevel.ecx.serviceprovider.common.storage.StoragePathElement;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePathObject;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility for converting a {@link StoragePathObject} into a proper path and populating a DTO's
 * metadataPath and location.
 *
 */
public class StorageCatalogPathUtil {

	private static final Logger logger = LoggerFactory.getLogger(StorageCatalogPathUtil.class);

	private static final int NO_SLASH = -1;
	private static final int ROOT_SLASH = 0;
	private static final String COLON = ":";
	private static final String SLASH = "/";

	/**
	 * Returns the DTO untouched when the path object or the builder is null, and rejects only a
	 * null DTO. Because of this order, a null DTO with a null path object comes back as null
	 * without error.
	 */
	public static <T extends DTOProviderBase> T addPaths(StoragePathObject storagePathObject, T dto, StoragePathBuilder storagePathBuilder){
		if (storagePathObject == null) {
			return dto;
		}
		if(storagePathBuilder == null){
			return dto;
		}
		if(dto == null){
			throw new IllegalArgumentException("Cannot set metadata path and location of null DTO");
		}

		try{
			List<StoragePathElement> pathElements = storagePathBuilder.buildPath(storagePathObject);
			dto.setLocation(generateLocation(pathElements));
			dto.setMetadataPath(generateMetadataPath(pathElements));
		}catch(Exception e){
			LogUtil.jobLogWarn(logger, "Paths were not set for class type=" + dto.getClass().getSimpleName() + " name =" + dto.getName(), e);
		}
		return dto;

	}


	public static String generateMetadataPath(List<StoragePathElement> pathElements) {
		if(pathElements == null){
			return "";
		}
		StringBuilder metadataPathBuilder = new StringBuilder();

		for (StoragePathElement pathElement : pathElements) {
			// Example: elements (vm, 12) and (disk, 3) give "/vm:12/disk:3"; an empty list gives
			// an empty string.
			metadataPathBuilder.append(SLASH + pathElement.getType() + COLON + pathElement.getId());
		}

		return metadataPathBuilder.toString();
	}


	/**
	 * Example: names a, b, c build "/a/b/c", whose last slash at index 4 leaves "/a/b". A single
	 * name "a" has its last slash at 0 and gives "/". An empty list has no slash, so "/" is
	 * prefixed to the empty builder, also giving "/".
	 */
	public static String generateLocation(List<StoragePathElement> pathElements) {
		if(pathElements == null){
			return SLASH;
		}

		StringBuilder locationBuilder = new StringBuilder();

		for (StoragePathElement pe : pathElements) {
			locationBuilder.append(SLASH + pe.getName());
		}

		String location;
		int lastSlashIndex = locationBuilder.lastIndexOf(SLASH);


		if (lastSlashIndex == NO_SLASH) {
			location = SLASH + locationBuilder.toString();
		} else if (lastSlashIndex == ROOT_SLASH){
			location = SLASH;
		} else {
			location = extractAllButLastLocation(locationBuilder, lastSlashIndex);
		}

		return location;
	}


	/**
	 * Unlike addPaths, these overloads let builder exceptions propagate and need a non-null
	 * builder.
	 */
	public static String generateMetadataPath(StoragePathObject pathObject, StoragePathBuilder pathBuilder) {
		return generateMetadataPath(pathBuilder.buildPath(pathObject));
	}


	public static String generateLocation(StoragePathObject pathObject, StoragePathBuilder pathBuilder) {
		return generateLocation(pathBuilder.buildPath(pathObject));
	}


	private static String extractAllButLastLocation(StringBuilder locationBuilder, int lastSlashIndex) {
		return locationBuilder.substring(0, lastSlashIndex);
	}

}
