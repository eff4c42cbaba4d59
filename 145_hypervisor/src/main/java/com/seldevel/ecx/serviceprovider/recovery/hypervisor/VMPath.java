/*
 * Parses a slash-separated inventory path and a matching slash-separated string of type names into
 * typed nodes, paired by position. The node list is built once in the constructor and read by two
 * queries: the first datacenter name, and the folder path below the folder named "vm".
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import java.util.ArrayList;
import java.util.List;

/**
 * Парсер пути к машине
 */
public class VMPath {

	private static final String PATH_TOKEN = "/";
	private List<Node> nodes;

	public VMPath(String path, String pathType) {
		String[] pathNodes = path.split(PATH_TOKEN);
		String[] typeNodes = pathType.split(PATH_TOKEN);
		
		nodes = new ArrayList<>(pathNodes.length);

		// The type string must have at least as many segments as the path, or this loop throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < pathNodes.length; i++) {
			nodes.add(new Node(pathNodes[i], typeNodes[i]));
		}
	}

	public String getDatacenter() {
		for (Node node : nodes) {
			if (node.getType() == Node.Type.DATACENTER)
				return node.getName();
		}
		return null;
	}

	public String getVMFolderPath() {
		// Stays null until the "vm" folder is seen, then joins the names after it until a vApp
		// node; "dc/vm/a/b/app" typed "Datacenter/Folder/Folder/Folder/VirtualApp" gives "a/b".
		String path = null;
		for (Node node : nodes) {
			if (path == null) {
				if (node.isVMFolder())
					path = "";
			} else if (node.getType() == Node.Type.VAPP)
				break;
			else {
				if (!path.isEmpty())
					path += PATH_TOKEN;
				path += node.getName();
			}
		}
		return path;
	}

	private static class Node {
		private String name;
		private Type type;

		private static final String VM_FOLDER_NAME = "vm";
		private static final String FOLDER_TYPE = "Folder";
		private static final String DATACENTER_TYPE = "Datacenter";
		private static final String VAPP_TYPE = "VirtualApp";

		public static enum Type {
			UNKNOWN, FOLDER, DATACENTER, VAPP
		}

		public Node(String name, String type) {
			setName(name);
			// Matching is case-sensitive, and any unmatched type becomes UNKNOWN, which
			// getVMFolderPath still appends.
			if (type.equals(FOLDER_TYPE)) {
				setType(Type.FOLDER);
			} else if (type.equals(DATACENTER_TYPE)) {
				setType(Type.DATACENTER);
			} else if (type.equals(VAPP_TYPE)) {
				setType(Type.VAPP);
			} else {
				setType(Type.UNKNOWN);
			}
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public Type getType() {
			return type;
		}

		public void setType(Type type) {
			this.type = type;
		}

		public boolean isVMFolder() {
			return type == Type.FOLDER && name.equals(VM_FOLDER_NAME);
		}
	}
}
