/*
 * Declares no methods, so this interface serves only as a type.
 */
package com.syncsort.dp.xsb.persistence.dao;

public interface NetappConsistencyGroupDAO {
}
