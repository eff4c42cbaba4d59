/*
 * Contract for looking up attachments by key, listing them, and adding or removing them.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor.domain;

import java.util.Collection;

public abstract interface AttachmentRepository
{
  public abstract Attachment getAttachment(String key);

  public abstract Collection<Attachment> getAttachments();

  public abstract Attachment addAttachment(Attachment attachment);

  public abstract void removeAttachment(Attachment attachment);
}
