package com.syncsort.dp.xsb.commons;

/** One part (body or attachment) of a notification mail: what it is and where its content comes from. */
public class MessageContent {

	public enum MessageContentName {
		STORAGE, HYPERVISOR, EMCVNX, IBM, IBMSVC, PURESTORAGE
	}

	public enum MessageContentType {
		TEMPLATE, JOBLOG
	}

	public enum MessageContentInfo {
		DEFAULT
	}

	private String name;
	private String type;
	private String info;

	public MessageContent(String name, String type, String info) {
		this.name = name;
		this.type = type;
		this.info = info;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getInfo() {
		return info;
	}
}
