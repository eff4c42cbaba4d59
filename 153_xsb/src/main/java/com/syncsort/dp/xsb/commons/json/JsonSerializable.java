package com.syncsort.dp.xsb.commons.json;

/** An object that writes itself as JSON. */
public interface JsonSerializable {

	String toJson();
}
