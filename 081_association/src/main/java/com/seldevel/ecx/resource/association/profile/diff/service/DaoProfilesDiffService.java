/*
 * Stores and reads profile diffs through the association diff DAO. The generic base class does the
 * storage work, and ProfilesDiffDtoMapper converts between ProfilesDiff and its DTO.
 */
package com.seldevel.ecx.resource.association.profile.diff.service;

import com.seldevel.ecx.resource.association.diff.AbstractDaoDiffService;
import com.seldevel.ecx.resource.association.profile.diff.ProfilesDiff;
import com.seldevel.ecx.resource.association.profile.repository.StorageProfileRepository;
import com.syncsort.dp.xsb.persistence.dao.AssociationProfilesDiffDAO;
import com.syncsort.dp.xsb.persistence.dto.AssociationProfilesDiffDTO;

import org.springframework.beans.factory.annotation.Autowired;

public class DaoProfilesDiffService extends AbstractDaoDiffService<AssociationProfilesDiffDTO, ProfilesDiff>
		implements ProfilesDiffService {

	@Autowired
	public DaoProfilesDiffService(AssociationProfilesDiffDAO dao, StorageProfileRepository repository) {
		// The mapper is given the repository so that profile ids read back from storage can be
		// paired with their names.
		super(dao, new ProfilesDiffDtoMapper(repository));
	}

}
