/*
 * Error raised when a cloud provider cannot be deregistered because it is in use; withUses fills
 * its single message parameter with a list of those uses.
 */
package com.seldevel.ecx.api.cloud.domain;

import com.syncsort.dp.xsb.api.commons.association.AssocLib;
import com.syncsort.dp.xsb.api.commons.exception.XSBProviderCannotBeDeregisteredInUseException;
import com.syncsort.dp.xsb.commons.translation.Translator;

import java.util.List;

public class CloudProviderCannotBeDeregisteredInUseException extends XSBProviderCannotBeDeregisteredInUseException {

	private static final long serialVersionUID = 1L;

	public CloudProviderCannotBeDeregisteredInUseException() {
		super();
	}

	public CloudProviderCannotBeDeregisteredInUseException(String reason, Throwable cause) {
		super(reason, cause);
	}

	public CloudProviderCannotBeDeregisteredInUseException(String reason) {
		super(reason);
	}

	public CloudProviderCannotBeDeregisteredInUseException(String[] params) {
		super(params);
	}

	/**
	 * Builds one line per usage, "  - <translated type>: <name>", each ending in a newline, and
	 * sets that string as the only parameter; an empty list gives an empty string. Returns this so
	 * it can be chained after construction.
	 */
	public CloudProviderCannotBeDeregisteredInUseException withUses(final List<Usage> usages, final Translator translator) {
		String usageString = "";
		for (final Usage usage : usages) {
			final String type = translator.translate(usage.getType());
			final String name = usage.getName();
			usageString += "  - " + type + ": " + name + "\n";
		}
		setParams(new Object[] { usageString });

		return this;
	}

	/**
	 * Immutable pair of a vertex type and a name.
	 */
	public static final class Usage {

		private final AssocLib.VertexType type;
		private final String name;

		public Usage(final AssocLib.VertexType type, final String name) {
			this.type = type;
			this.name = name;
		}

		public AssocLib.VertexType getType() {
			return type;
		}

		public String getName() {
			return name;
		}
	}

}
