/*
 * Response body holding a list of persona resources, starting as an empty list that setPersonas
 * replaces outright.
 */
package com.seldevel.ecx.api.security.resource;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to represent GET persona response
 * 
 */
public class PersonasResource extends BaseResourceSupport {
  private List<PersonaResource> personas = new ArrayList<PersonaResource>();

  public List<PersonaResource> getPersonas() {
    return personas;
  }

  public void setPersonas(List<PersonaResource> personas) {
    this.personas = personas;
  }
}
