package com.syncsort.dp.xsb.commons.type;

/** A message returned with a response: its text, a title and its type (e.g. "warning"). */
public class ResponseMessage {

	private String content;
	private String title;
	private String type;

	public ResponseMessage(String content, String title, String type) {
		this.content = content;
		this.title = title;
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}
}
