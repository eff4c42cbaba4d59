/*
 * Describes the option changes found by one diff: options added with a value, modified with old
 * and new values, and removed by key alone, along with the diff's id, metadata path, time and
 * audit details. All three lists and the audit start non-null and empty, so readers see empty
 * collections instead of null for a diff with no changes; only a setter given null makes them
 * null. The nested types carry no logic.
 */
package com.seldevel.ecx.api.resource.association.resource.option;

import com.seldevel.ecx.api.resource.association.resource.AuditInformationResource;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.ArrayList;
import java.util.List;

public class OptionsDiffResource extends BaseResourceSupport {

  private Long id;
  private String metadataPath;
  /**
   * Kept as a string; the class applies no format or parsing to it.
   */
  private String timestamp;
  private List<AddedOptionResource> added = new ArrayList<>();
  private List<ModifiedOptionResource> modified = new ArrayList<>();
  private List<RemovedOptionResource> removed = new ArrayList<>();
  /**
   * Starts as an empty AuditInformationResource, the same result
   * AuditInformationResource.from(null) gives.
   */
  private AuditInformationResource audit = new AuditInformationResource();

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getMetadataPath() {
    return metadataPath;
  }

  public void setMetadataPath(String metadataPath) {
    this.metadataPath = metadataPath;
  }

  public String getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(String timestamp) {
    this.timestamp = timestamp;
  }

  public List<AddedOptionResource> getAdded() {
    return added;
  }

  public void setAdded(List<AddedOptionResource> added) {
    this.added = added;
  }

  public List<ModifiedOptionResource> getModified() {
    return modified;
  }

  public void setModified(List<ModifiedOptionResource> modified) {
    this.modified = modified;
  }

  public List<RemovedOptionResource> getRemoved() {
    return removed;
  }

  public void setRemoved(List<RemovedOptionResource> removed) {
    this.removed = removed;
  }

  public AuditInformationResource getAudit() {
    return audit;
  }

  public void setAudit(AuditInformationResource audit) {
    this.audit = audit;
  }

  /**
   * A key with its single value; ModifiedOptionResource holds from and to instead, and
   * RemovedOptionResource holds only the key.
   */
  public static class AddedOptionResource {
    private String key;
    private String value;

    public String getKey() {
      return key;
    }

    public void setKey(String key) {
      this.key = key;
    }

    public String getValue() {
      return value;
    }

    public void setValue(String value) {
      this.value = value;
    }
  }

  public static class ModifiedOptionResource {
    private String key;
    /**
     * The option's value before the change; to holds the value after it.
     */
    private String from;
    private String to;

    public String getKey() {
      return key;
    }

    public void setKey(String key) {
      this.key = key;
    }

    public String getFrom() {
      return from;
    }

    public void setFrom(String from) {
      this.from = from;
    }

    public String getTo() {
      return to;
    }

    public void setTo(String to) {
      this.to = to;
    }
  }

  public static class RemovedOptionResource {
    private String key;

    public String getKey() {
      return key;
    }

    public void setKey(String key) {
      this.key = key;
    }
  }
}
