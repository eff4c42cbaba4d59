/*
 * Request body holding a share type and its ShareOptions.
 */
package com.seldevel.ecx.serviceprovider.common.storage.vsnap.util;

import com.seldevel.ecx.serviceprovider.vsnap.type.ShareOptions;
import com.fasterxml.jackson.annotation.JsonProperty;

public class VsnapCreateShareParam {
    
    /**
     * The annotations on these fields set the JSON keys share_type and share_options.
     */
    @JsonProperty ( "share_type" )
    String share_type;
    
    @JsonProperty ( "share_options" )
    ShareOptions share_options;
   
    public String getShare_type(){
        return share_type;
    }
    
    public ShareOptions getOptions() {
        return share_options;
    }
    
    public void setShare_type(String share_type) {
        this.share_type = share_type;
    }
   
    public void setOptions ( ShareOptions share_options) {
        this.share_options = share_options;
    }
}
