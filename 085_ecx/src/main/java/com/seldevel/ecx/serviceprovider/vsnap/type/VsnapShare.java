package com.seldevel.ecx.serviceprovider.vsnap.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * Keys with no matching property are ignored rather than failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VsnapShare extends DTOProviderBase {
    /**
     * The JSON "id" key fills share_id.
     */
    @JsonProperty("id")
    String share_id;
    String name;
    @JsonProperty("vol_id")
    String volume_id;
    String share_type;
    /**
     * Bound as a nested JSON object under share_options. It is null when the key is absent.
     */
    ShareOptions share_options;
    String time_created;
    String time_updated;

    /**
     * @return the share_id
     */
    public String getShare_id() {
        return share_id;
    }

    /**
     * @return the name
     */
    @Override
    public String getName() {
        // Overrides the base-class getName, so DTOProviderBase code sees this share's name.
        return name;
    }

    /**
     * @return the share_type
     */
    public String getShare_type() {
        return share_type;
    }

    /**
     * @return the share_options
     */
    public ShareOptions getShare_options() {
        return share_options;
    }

    /**
     * @return the time_created
     */
    public String getTime_created() {
        return time_created;
    }

    /**
     * @return the time_updated
     */
    public String getTime_updated() {
        return time_updated;
    }

    /**
     * @param share_id
     *            the share_id to set
     */
    public void setShare_id(String share_id) {
        this.share_id = share_id;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param share_type
     *            the share_type to set
     */
    public void setShare_type(String share_type) {
        this.share_type = share_type;
    }

    /**
     * @param share_options
     *            the share_options to set
     */
    public void setShare_options(ShareOptions share_options) {
        this.share_options = share_options;
    }

    /**
     * @param time_created
     *            the time_created to set
     */
    public void setTime_created(String time_created) {
        this.time_created = time_created;
    }

    /**
     * @param time_updated
     *            the time_updated to set
     */
    public void setTime_updated(String time_updated) {
        this.time_updated = time_updated;
    }

    /**
     * @return the volume_Id
     */
    public String getVolume_Id() {
        return volume_id;
    }

    /**
     * @param volume_Id
     *            the volume_Id to set
     */
    public void setVolume_Id(String volume_Id) {
        this.volume_id = volume_Id;
    }
}
