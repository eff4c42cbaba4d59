/*
 * Delete request for a LUN with no fields of its own, so any property comes from its parent class.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class EMCVNXLunDeleteParam extends EMCVNXStorageResourceDeleteParam {
}
