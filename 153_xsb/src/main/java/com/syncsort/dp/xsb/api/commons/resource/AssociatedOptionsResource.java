/*
 * Carries, as a response body, a resource's effective options together with a message and, per
 * option name, the set of conflicting values. Collision entries are immutable and compare by value
 * and by all four fields of their source, so a set keeps one entry per distinct source and value.
 * Null fields of the outer resource are left out of its JSON.
 */
package com.syncsort.dp.xsb.api.commons.resource;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.type.ResponseMessage;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The options that apply to a resource through its associations, with a warning message and the
 * conflicting values per option when associations disagree.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AssociatedOptionsResource extends BaseResourceSupport {

	/**
	 * Option name to the value that applies; the map is held as given.
	 */
	private Map<String, Object> options;
	private ResponseMessage responseMessage;
	/**
	 * Keyed by option name; a Set so that the same source giving the same value twice is stored
	 * once, which relies on the equals and hashCode below.
	 */
	private Map<String, Set<AssociatedOptionsCollisionResource>> collisions;

	public Map<String, Object> getOptions() {
		return options;
	}

	public void setOptions(Map<String, Object> options) {
		this.options = options;
	}

	public ResponseMessage getResponseMessage() {
		return responseMessage;
	}

	public void setResponseMessage(ResponseMessage responseMessage) {
		this.responseMessage = responseMessage;
	}

	public Map<String, Set<AssociatedOptionsCollisionResource>> getCollisions() {
		return collisions;
	}

	public void setCollisions(Map<String, Set<AssociatedOptionsCollisionResource>> collisions) {
		this.collisions = collisions;
	}

	/** One conflicting value of an option and the association it comes from. */
	public static class AssociatedOptionsCollisionResource {
		private final CollisionSourceResource source;
		private final Object value;

		public AssociatedOptionsCollisionResource(CollisionSourceResource source, Object value) {
			this.source = source;
			this.value = value;
		}

		public CollisionSourceResource getSource() {
			return source;
		}

		public Object getValue() {
			return value;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof AssociatedOptionsCollisionResource)) {
				return false;
			}
			AssociatedOptionsCollisionResource c = (AssociatedOptionsCollisionResource) o;
			// Objects.equals lets two null sources or two null values count as equal; the
			// instanceof check also returns false for a null argument.
			return Objects.equals(source, c.source) && Objects.equals(value, c.value);
		}

		@Override
		public int hashCode() {
			// Hashes exactly the two fields equals compares, so equal entries always share a hash
			// and collapse in a HashSet.
			return Objects.hash(source, value);
		}

		/** The association a conflicting value comes from. */
		public static class CollisionSourceResource {
			private final String name;
			private final String pk;
			private final String type;
			private final String metadataPath;

			public CollisionSourceResource(String name, String pk, String type, String metadataPath) {
				this.name = name;
				this.pk = pk;
				this.type = type;
				this.metadataPath = metadataPath;
			}

			public String getName() {
				return name;
			}

			public String getPk() {
				return pk;
			}

			public String getType() {
				return type;
			}

			public String getMetadataPath() {
				return metadataPath;
			}

			@Override
			public boolean equals(Object o) {
				if (!(o instanceof CollisionSourceResource)) {
					return false;
				}
				CollisionSourceResource s = (CollisionSourceResource) o;
				// All four fields must match, nulls matching nulls; two associations with the same
				// name but different pk stay distinct entries.
				return Objects.equals(name, s.name) && Objects.equals(pk, s.pk) && Objects.equals(type, s.type)
						&& Objects.equals(metadataPath, s.metadataPath);
			}

			@Override
			public int hashCode() {
				return Objects.hash(name, pk, type, metadataPath);
			}
		}
	}
}
