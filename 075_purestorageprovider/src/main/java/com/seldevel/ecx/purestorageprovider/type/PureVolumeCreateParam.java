package com.seldevel.ecx.purestorageprovider.type;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Creates a volume of the given size or copies one from source. name and pod are sent only in the
 * path; the provider puts them into the volume's name.
 */
@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PureVolumeCreateParam {
	@JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
	private String name;
	@JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
	private String pod;
	private Long size;
	private String source;
	private Boolean overwrite;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPod() {
		return pod;
	}

	public void setPod(String pod) {
		this.pod = pod;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public Boolean getOverwrite() {
		return overwrite;
	}

	public void setOverwrite(Boolean overwrite) {
		this.overwrite = overwrite;
	}

}
