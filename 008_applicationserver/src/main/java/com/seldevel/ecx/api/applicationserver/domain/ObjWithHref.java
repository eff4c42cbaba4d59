package com.seldevel.ecx.api.applicationserver.domain;

/**
 * @deprecated use com.syncsort.dp.xsb.commons.type.ObjWithHref
 */
@Deprecated
public class ObjWithHref 
extends com.syncsort.dp.xsb.commons.type.ObjWithHref {
}
