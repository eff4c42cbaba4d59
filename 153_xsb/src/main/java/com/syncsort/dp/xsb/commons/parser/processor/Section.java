package com.syncsort.dp.xsb.commons.parser.processor;

/** A configuration section of the output ("#SECTION name"), filled from its "#PARAM" lines. */
public class Section {

	private String name;

	public String getName() {
		return name;
	}

	void setName(String name) {
		this.name = name;
	}

	/** Takes a "#PARAM KEY=VALUE" of the section; unknown keys are ignored. */
	void setParam(String key, String value) {
	}
}
