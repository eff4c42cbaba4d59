package com.seldevel.ecx.resource.association.option.diff;

import com.syncsort.dp.xsb.commons.json.JsonSerializable;

/**
 * findByKey in OptionsDiff matches on this key with equals.
 */
public interface OptionDiff extends JsonSerializable {

    /**
     * The identifying path pattern of this difference.
     * @return the key of the difference
     */
    String getKey();

}
