/*
 * Connects the options-diff DAO to the shared DAO-backed diff service and pairs it with the mapper
 * that converts between OptionsDiff and its stored DTO form.
 */
package com.seldevel.ecx.resource.association.option.diff.service;

import com.seldevel.ecx.resource.association.diff.AbstractDaoDiffService;
import com.seldevel.ecx.resource.association.option.diff.OptionsDiff;
import com.syncsort.dp.xsb.persistence.dao.AssociationDiffDAO;
import com.syncsort.dp.xsb.persistence.dao.AssociationOptionsDiffDAO;
import com.syncsort.dp.xsb.persistence.dto.AssociationOptionsDiffDTO;

import org.springframework.beans.factory.annotation.Autowired;

public class DaoOptionsDiffService
	extends AbstractDaoDiffService<AssociationOptionsDiffDTO, OptionsDiff>
	implements OptionsDiffService {
	
	@Autowired
	public DaoOptionsDiffService(AssociationOptionsDiffDAO dao) {
		// The options-diff DAO is handed to the base class as the generic diff DAO, and each
		// service instance gets its own mapper.
		super((AssociationDiffDAO) dao, new OptionsDiffDtoMapper());
	}
}
