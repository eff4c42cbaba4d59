/*
 * Task creates a Phase for each #PHASE line, named by the rest of that line. While it is the
 * current phase, until the next #PHASE, #RUN or #END RUN, Task adds #CHILD items, #ERROR entries
 * and #FLASHCOPY blocks to it.
 */
package com.syncsort.dp.xsb.commons.parser.processor;

import java.util.ArrayList;
import java.util.List;

/** A phase of a run ("#PHASE name") with its items, errors and FlashCopy relations. */
public class Phase {

	/** A FlashCopy relation of the phase ("#FLASHCOPY" and its "#PARAM" lines). */
	public static class FlashCopy {

		private String operation;
		private String source;
		private String target;
		private String type;

		public String getOperation() {
			return operation;
		}

		public String getSource() {
			return source;
		}

		public String getTarget() {
			return target;
		}

		public String getType() {
			return type;
		}

		/**
		 * Task routes #PARAM lines here while this FlashCopy is the open block; unknown keys are
		 * ignored, and a repeated key keeps its last value.
		 */
		void setParam(String key, String value) {
			switch (key) {
			case "OPERATION":
				operation = value;
				break;
			case "SOURCE":
				source = value;
				break;
			case "TARGET":
				target = value;
				break;
			case "TYPE":
				type = value;
				break;
			default:
				break;
			}
		}
	}

	private final String name;
	/**
	 * The getters return these live lists, and Task appends to them directly.
	 */
	private final List<Child> children = new ArrayList<Child>();
	private final List<Error> errors = new ArrayList<Error>();
	private final List<FlashCopy> flashCopies = new ArrayList<FlashCopy>();

	Phase(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<Child> getChildren() {
		return children;
	}

	public List<Error> getErrors() {
		return errors;
	}

	public List<FlashCopy> getFlashCopies() {
		return flashCopies;
	}
}
