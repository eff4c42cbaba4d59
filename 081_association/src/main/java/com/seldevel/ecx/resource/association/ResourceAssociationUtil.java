/*
 * Static helpers for metadata paths of the form "/type:pk/type:pk", such as "/a:1/b:2": they split
 * such a path into its cumulative ancestors, read the type and key of its segments, and compare
 * paths as text. Two of them rewrite a "username" option that holds an http or https URL so that
 * it keeps its file part but points at a given server, or at localhost when no server is given.
 */
package com.seldevel.ecx.resource.association;

import com.seldevel.ecx.resource.association.option.AssociableOption;
import com.seldevel.ecx.resource.association.option.AssociableOptions;
import com.seldevel.ecx.resource.association.resource.AssociableResource;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import static com.seldevel.ecx.resource.association.option.AssociatedOption.withoutSource;

public class ResourceAssociationUtil {

	/**
	 * Changes the given map in place; a username that is not a valid URL stays as it is.
	 */
	public static void processAssociatedOptions(Map<String, Object> associatedOptions, URL serverUrl) {
		if(associatedOptions == null || associatedOptions.isEmpty()) {
			return;
		}

		if (associatedOptions.get("username") != null) {
			String urlString = associatedOptions.get("username").toString();
			// Any value beginning with "http" passes, which also covers "https".
			if (urlString.startsWith("https") || urlString.startsWith("http")) {
				URL newUrl = null;
				try {
					URL url = new URL(urlString);
					if (serverUrl == null) {
						// Keeps the protocol and port, and puts localhost as the host.
						newUrl = new URL(url.getProtocol(), "localhost", url.getPort(), url.getFile());
					} else {
						newUrl = new URL(serverUrl.getProtocol(), serverUrl.getHost(), serverUrl.getPort(), url.getFile());
					}
				} catch (Exception ignored) {
					// not a valid URL: keep the original value
				}
				
				if (newUrl != null) {
					// The value is stored as a URL object, not as text.
					associatedOptions.put("username", newUrl);
				}
			}
		}
	}

	public static List<AssociableOption> processAssociatedOptions(AssociableOptions associatedOptions, URL serverUrl) {
		return processAssociatedOptions(associatedOptions.findAll(), serverUrl);
	}

	public static List<AssociableOption> processAssociatedOptions(List<? extends AssociableOption> options, URL serverUrl) {
		// Works on a copy, so the caller's list is not changed.
		final List<AssociableOption> result = options == null ? new ArrayList<>() : new ArrayList<>(options);
		if(options == null || options.isEmpty()) {
			return result;
		}

		// Only the first option with the key "username" is used.
		Optional<? extends AssociableOption> usernameOption = options.stream().filter(option -> option.getKey().equals("username")).findFirst();

		if (usernameOption.isPresent()) {
			String urlString = usernameOption.get().getValue().toString();
			if (urlString.startsWith("https") || urlString.startsWith("http")) {
				URL newUrl = null;
				try {
					URL url = new URL(urlString);
					if (serverUrl == null) {
						newUrl = new URL(url.getProtocol(), "localhost", url.getPort(), url.getFile());
					} else {
						newUrl = new URL(serverUrl.getProtocol(), serverUrl.getHost(), serverUrl.getPort(), url.getFile());
					}
				} catch (Exception ignored) {
					// not a valid URL: keep the original value
				}

				if (newUrl != null) {
					// The rewritten value is appended as a new option without a source; the
					// original username option stays in the list.
					result.add(withoutSource("username", newUrl));
				}
			}
		}

		return result;
	}

	public static String getResource(String metadataPath) {
		// With no '/', index is -1 and the whole string is returned.
		int index = metadataPath.lastIndexOf("/");
		return metadataPath.substring(index + 1);
	}
	
	public static String getResourceType(String metadataPath) {
		int index = metadataPath.lastIndexOf("/");
		// For "/a:1/b:2" this gives "b".
		String type = metadataPath.substring(index + 1).split(":")[0];
		return type; 
	}

	public static String getResourcePk(String metadataPath) {
		int index = metadataPath.lastIndexOf("/");
		// For "/a:1/b:2" this gives "2"; a last segment with no colon throws
		// ArrayIndexOutOfBoundsException.
		String type = metadataPath.substring(index + 1).split(":")[1];
		return type;
	}
	public static String extractProviderNodeId(String metadataPath) {
		// Splitting "/a:1/b:2" on '/' gives "", "a:1" and "b:2", so this returns "1", the key of
		// the first segment.
		String providerNodeId = metadataPath.split("/")[1].split(":")[1];
		return providerNodeId;
	}

	public static String getParentPk(String metadataPath) {
		// For "/a:1/b:2" the part after the first colon is "1/b", so this also returns the first
		// segment's key, "1".
		String parentPk = metadataPath.split(":")[1].split("/")[0];
		return parentPk;
	}

	public static List<AssociableResourceInfo> parseLocation(AssociableResource resource) {
		return parseLocation(resource.getMetadataPath());
	}

	public static List<AssociableResourceInfo> parseLocation(String path) {

		List<AssociableResourceInfo> nodes = new ArrayList<>();
		// Assumes a leading '/', which substring(1) drops before the split.
		String[] metadataPathSegments = path.substring(1).split("/");
		String currentMetadataPath = "";
		for(String segment : metadataPathSegments) {
			// Builds each node's path from all segments so far, so "/a:1/b:2" gives "/a:1" and
			// then "/a:1/b:2".
			currentMetadataPath = currentMetadataPath + "/" + segment;
			String[] elements = segment.split(":");
			// Uses only the first two colon-separated parts; a segment with no colon throws
			// ArrayIndexOutOfBoundsException.
			AssociableResourceInfo node = new AssociableResourceInfo(currentMetadataPath, elements[0], elements[1]);
			nodes.add(node);
		}

		return nodes;
	}

	public static String getParentPath(String metadataPath) {
		String parentPath = "";
		// A path with no '/' has the empty string as its parent.
		if(metadataPath.lastIndexOf("/") > -1) {
			parentPath = metadataPath.substring(0, metadataPath.lastIndexOf("/"));
		}
		return parentPath;
	}
	
	public static boolean isSamePath(String metadataPath1, String metadataPath2) {

		if(metadataPath1 == null || metadataPath2 == null) {
			return false;
		}

		if(metadataPath1.length() < metadataPath2.length()) {
			return false;
		} else {
			// Compares by suffix only, so "/a:1/b:2" and "/b:2" count as the same path, while the
			// reverse order gives false.
			return metadataPath1.endsWith(metadataPath2);
		}
	}

	public static boolean isParentPath(String parentMetadataPath, String childMetadataPath) {

		if(parentMetadataPath == null || childMetadataPath == null) {
			return false;
		}

		// An equal-length path, including the same path, is never a parent. The prefix must end at
		// a segment boundary, so "/a:1" is no parent of "/a:10".
		if(parentMetadataPath.length() >= childMetadataPath.length()) {
			return false;
		} else {
			// For "/a:1" and "/a:1/b:2", the character right after the prefix is '/', so the
			// result is true.
			return childMetadataPath.startsWith(parentMetadataPath) && (parentMetadataPath.endsWith("/")
					|| childMetadataPath.charAt(parentMetadataPath.length()) == '/');
		}
	}

	public static boolean isPossibleParentPath(String parentMetadataPath, String childMetadataPath) {

		if(parentMetadataPath == null || childMetadataPath == null) {
			return false;
		}

		if(parentMetadataPath.length() >= childMetadataPath.length()) {
			return false;
		} else {
			// Matches the text anywhere with no segment boundary, so "a:1" counts for "/x:2/a:10".
			return childMetadataPath.contains(parentMetadataPath);
		}
	}
}
