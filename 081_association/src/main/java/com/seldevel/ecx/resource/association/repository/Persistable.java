/*
 * Abstract base for stored association objects, joining DTOProviderBase with Named, Diffable and
 * Queryable so repositories can filter them with Query predicates.
 */
package com.seldevel.ecx.resource.association.repository;

import com.seldevel.ecx.resource.association.diff.Diffable;
import com.seldevel.ecx.resource.association.name.Named;
import com.seldevel.ecx.resource.association.query.common.Queryable;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

public abstract class Persistable extends DTOProviderBase implements Named, Diffable, Queryable {

}
