package com.seldevel.ecx.api.applicationserver.domain;

/**
 * @deprecated use com.syncsort.dp.xsb.commons.type.KeyWithHref
 */
@Deprecated
public class KeyWithHref 
extends com.syncsort.dp.xsb.commons.type.KeyWithHref {

}
