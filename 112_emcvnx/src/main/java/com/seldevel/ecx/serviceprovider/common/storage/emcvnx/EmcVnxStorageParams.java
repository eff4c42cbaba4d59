package com.seldevel.ecx.serviceprovider.common.storage.emcvnx;

import com.seldevel.ecx.api.applicationserver.domain.ObjWithHref;
import com.seldevel.ecx.api.emcvnx.domain.EMCVNX;

/**
 * A registered EMC array as the storage provider keeps it: the same record the EMC API (011) keeps,
 * stored in EMCVNXDTO. The identity the storage registration names is kept as the record's user.
 */
public class EmcVnxStorageParams extends EMCVNX {

	public void setUser(com.syncsort.dp.xsb.commons.type.ObjWithHref user) {
		ObjWithHref href = null;
		if (user != null) {
			href = new ObjWithHref();
			href.setHref(user.getHref());
		}
		setUser(href);
	}
}
