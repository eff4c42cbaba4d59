/*
 * Converts audit information to and from its persistence DTO one field at a time (version, build,
 * stack trace). Both directions return null for null input, so a missing audit section stays null
 * either way.
 */
package com.seldevel.ecx.resource.association.diff;

import com.syncsort.dp.xsb.persistence.dto.AssociationDiffAuditInformationDTO;

public class AuditInformationDtoMapper {
  public AssociationDiffAuditInformationDTO to(AuditInformation info) {
    if(info == null) {
      return null;
    }
    AssociationDiffAuditInformationDTO dto = new AssociationDiffAuditInformationDTO();
    dto.setVersion(info.getVersion());
    dto.setBuild(info.getBuild());
    dto.setStackTrace(info.getStackTrace());
    return dto;
  }
  
  public AuditInformation from(AssociationDiffAuditInformationDTO dto) {
    if(dto == null) {
      return null;
    }
    return new AuditInformation(dto.getVersion(), dto.getBuild(), dto.getStackTrace());
  }
}
