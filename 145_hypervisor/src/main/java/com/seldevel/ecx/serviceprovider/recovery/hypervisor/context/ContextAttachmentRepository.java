/*
 * Keeps attachments in a map keyed by each attachment's own key, serving lookups during the job
 * and converting to and from a map of ContextAttachment for persistence. The map constructor
 * rebuilds domain objects and getContextMap converts them back.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor.context;

import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextMapRepository;
import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextUtil;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.domain.Attachment;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.domain.AttachmentRepository;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ContextAttachmentRepository implements ContextMapRepository<ContextAttachment, Attachment>, AttachmentRepository {

	@JsonProperty
	private Map<String, Attachment> attachments = new HashMap<String, Attachment>();

	public ContextAttachmentRepository() {
	}
	
	public ContextAttachmentRepository(final Map<String,ContextAttachment> contextMap) {
		this.attachments = getObjectMap(contextMap);
	}
	
	@Override
	public Map<String, Attachment> getObjectMap(final Map<String, ContextAttachment> contextMap) {
		return ContextUtil.getObjectMap(contextMap);
	}

	@Override
	public Map<String, ContextAttachment> getContextMap() {
		return ContextUtil.getContextMap(attachments, ContextAttachment.class);
	}

	////////////////////////////////////////////////////////////////////////////////

	@Override
	public Attachment getAttachment(String key) {
		return attachments.get(key);
	}

	@Override
	public Collection<Attachment> getAttachments() {
		// Returns the map's live values view, so later adds and removes show through it.
		return attachments.values();
	}

	@Override
	public Attachment addAttachment(final Attachment attachment) {
		// A null attachment is ignored and null is returned; one whose key is already present
		// replaces the earlier entry.
		if (attachment != null) {
			attachments.put(attachment.getKey(), attachment);
		}
		return attachment;
	}

	@Override
	public void removeAttachment(Attachment attachment) {
		// Unlike addAttachment, this expects a non-null attachment; a key that is not present
		// leaves the map unchanged.
		attachments.remove(attachment.getKey());
	}
}
