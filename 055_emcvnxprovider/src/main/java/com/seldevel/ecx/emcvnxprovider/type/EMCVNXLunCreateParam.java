/*
 * Request body for creating a LUN. It inherits every field of the modify request and adds one
 * dedup block, and Jackson drops any field left null.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class EMCVNXLunCreateParam extends EMCVNXLunModifyParam {
    // Dedup Parameters
    private DedupParameters dedupParameters;
    
    public static class DedupParameters {
        // enable or disable data deduplication
        private Boolean deduplication;
        
        public Boolean getDeduplication() {
            return deduplication;
        }
        
        public void setDeduplication(Boolean deduplication) {
            this.deduplication = deduplication;
        }
    }
    
    public DedupParameters getDedupParameters() {
        return dedupParameters;
    }
    
    public void setDedupParameters(DedupParameters dedupParameters) {
        this.dedupParameters = dedupParameters;
    }
}
