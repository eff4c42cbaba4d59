package com.syncsort.dp.xsb.commons.parser.processor;

/** A configuration section of the output ("#SECTION name"), filled from its "#PARAM" lines. */
public class Section extends Processor {

	private String name;

	public String getName() {
		return name;
	}

	void setName(String name) {
		this.name = name;
	}

	/** A section read on its own: its "#PARAM KEY=VALUE" lines. */
	@Override
	protected void processLine(String line) {
		String text = line.trim();
		int eq = text.indexOf('=');
		if (text.startsWith("#PARAM ") && eq > 0) {
			setParam(text.substring(7, eq).trim(), text.substring(eq + 1).trim());
		}
	}

	/** Takes a "#PARAM KEY=VALUE" of the section; unknown keys are ignored. */
	void setParam(String key, String value) {
	}
}
