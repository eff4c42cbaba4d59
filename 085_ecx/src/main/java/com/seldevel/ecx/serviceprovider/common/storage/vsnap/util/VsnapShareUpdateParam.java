/*
 * Pairs a share type string with a ShareOptions object for a share update; the options object is
 * held by reference, not copied.
 */
package com.seldevel.ecx.serviceprovider.common.storage.vsnap.util;

import com.seldevel.ecx.serviceprovider.vsnap.type.ShareOptions;

public class VsnapShareUpdateParam {
	String share_type;
	ShareOptions share_options;
	
	public String getShare_type() {
		return share_type;
	}
	public ShareOptions getShare_options() {
		return share_options;
	}
	public void setShare_type(String share_type) {
		this.share_type = share_type;
	}
	public void setShare_options(ShareOptions share_options) {
		this.share_options = share_options;
	}
	
	
}
