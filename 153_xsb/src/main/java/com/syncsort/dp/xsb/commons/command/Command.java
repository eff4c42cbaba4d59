package com.syncsort.dp.xsb.commons.command;

import java.util.ArrayList;
import java.util.List;

/** A program and its arguments, built up argument by argument; run without a shell. */
public class Command {

	/** The option name of an argument, e.g. "--mode". */
	public interface ArgumentKey {
		String getKey();
	}

	private final List<String> arguments = new ArrayList<String>();

	/** Positions of arguments that must not appear in logs (secrets). */
	private final List<Integer> sanitized = new ArrayList<Integer>();

	private Command(String program) {
		arguments.add(program);
	}

	public static Command of(String program) {
		return new Command(program);
	}

	/** A command that runs what its arguments name through sudo. */
	public static Command sudo() {
		return new Command("sudo");
	}

	public Command addArgument(String argument) {
		arguments.add(argument);
		return this;
	}

	public Command addArgument(String key, String value) {
		arguments.add(key);
		arguments.add(value);
		return this;
	}

	/** Adds an option whose value is a secret: it is passed on but shown as "****" in logs. */
	public Command addSanitizedArgument(String key, String value) {
		arguments.add(key);
		sanitized.add(arguments.size());
		arguments.add(value);
		return this;
	}

	public Command addArgument(ArgumentKey key, String value) {
		return addArgument(key.getKey(), value);
	}

	public String[] asArray() {
		return arguments.toArray(new String[0]);
	}

	/** The command line with secret values masked. */
	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < arguments.size(); i++) {
			text.append(i == 0 ? "" : " ").append(sanitized.contains(i) ? "****" : arguments.get(i));
		}
		return text.toString();
	}
}
