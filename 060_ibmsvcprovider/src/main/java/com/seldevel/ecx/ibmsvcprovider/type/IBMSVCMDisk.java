package com.seldevel.ecx.ibmsvcprovider.type;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

public class IBMSVCMDisk extends DTOProviderBase {
}
