/*
 * Models a pod in JSON: its source, the arrays it spans as PodArray entries and its usage, with
 * sourcePodId held only for processing. NON_NULL on the outer class drops null pod fields when a
 * pod is written.
 */
package com.seldevel.ecx.purestorageprovider.type;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.List;

@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PurePod extends DTOProviderBase{

	/**
	 * Static nested type, so Jackson can build instances without an enclosing PurePod. It has no
	 * NON_NULL annotation of its own, so null values inside it follow the mapper's defaults.
	 */
	public static class PodArray{
		/**
		 * Every field is a boxed type, so a missing key reads as null rather than 0 or false; for
		 * example, an array entry without frozen_at keeps frozen_at null.
		 */
		private String status;
		private String array_id;
		private String name;
		private Integer frozen_at;
		private String mediator_status;
		private Boolean pre_elected;
		private Float progress;
		public String getStatus() {
			return status;
		}
		public void setStatus(String status) {
			this.status = status;
		}
		public String getArray_id() {
			return array_id;
		}
		public void setArray_id(String array_id) {
			this.array_id = array_id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public Integer getFrozen_at() {
			return frozen_at;
		}
		public void setFrozen_at(Integer frozen_at) {
			this.frozen_at = frozen_at;
		}
		public String getMediator_status() {
			return mediator_status;
		}
		public void setMediator_status(String mediator_status) {
			this.mediator_status = mediator_status;
		}
		public Boolean getPre_elected() {
			return pre_elected;
		}
		public void setPre_elected(Boolean pre_elected) {
			this.pre_elected = pre_elected;
		}
		public Float getProgress() {
			return progress;
		}
		public void setProgress(Float progress) {
			this.progress = progress;
		}
	}
	
	private String source;
	private List<PodArray> arrays;
	
	/*
	 * The following field is not part
	 * of the json, but is necessary
	 * in the processing
	 */
	@JsonIgnore
	private String sourcePodId;	
	private PureUsage usage;	
	
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getSourcePodId() {
		return sourcePodId;
	}
	public List<PodArray> getArrays() {
		return arrays;
	}
	public void setArrays(List<PodArray> arrays) {
		this.arrays = arrays;
	}
	public void setSourcePodId(String sourcePodId) {
		this.sourcePodId = sourcePodId;
	}
	public PureUsage getUsage() {
		return usage;
	}
	public void setUsage(PureUsage usage) {
		this.usage = usage;
	}
	

}
