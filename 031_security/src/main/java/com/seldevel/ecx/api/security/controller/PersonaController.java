/*
 * Exposes persona CRUD and membership changes over HTTP by delegating each call to PersonaService
 * and turning its results into resources through PersonaResourceAssembler, which receives the
 * current request. Membership actions write first and then call getPersona, so their response is
 * the persona read again with its current members. Creation is reachable through two POST routes
 * that share one implementation and answer 201, while reads, updates and membership changes answer
 * 200.
 */
package com.seldevel.ecx.api.security.controller;

import com.seldevel.ecx.api.security.domain.PersonaRequest;
import com.seldevel.ecx.api.security.domain.PersonaUsersRequest;
import com.seldevel.ecx.api.security.resource.PersonaResource;
import com.seldevel.ecx.api.security.resource.PersonaResourceAssembler;
import com.seldevel.ecx.api.security.resource.PersonaWithMembersResource;
import com.seldevel.ecx.api.security.resource.PersonasResource;
import com.seldevel.ecx.api.security.service.PersonaService;
import com.syncsort.dp.xsb.persistence.dto.UserDTO;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Controller {@link PersonaService} process persona related operations CRUD.
 */

@Controller
public class PersonaController {

	/**
	 * Owns all persona reads and writes; the controller keeps no state of its own between
	 * requests.
	 */
	@Autowired
	private PersonaService personaService;
	
	@Autowired
	private PersonaResourceAssembler personaResourceAssembler;

	@RequestMapping(method = RequestMethod.GET, value = { "/persona" })
	public HttpEntity<PersonasResource> getPersonas(HttpServletRequest request) 
	{
		List<PersonaService.Persona> personas = this.personaService.getPersonas();
		PersonasResource personasResource = personaResourceAssembler.toResource(request, personas);
		return new ResponseEntity<PersonasResource>(personasResource, HttpStatus.OK);
	}

	@RequestMapping(method = RequestMethod.GET, value = { "/persona/{personaId}" })
	public HttpEntity<PersonaWithMembersResource> getPersona(HttpServletRequest request, @PathVariable Long personaId) 
	{
		// The persona and its members are fetched in two separate service calls with the same id,
		// and both go to the assembler to build one response.
		PersonaService.Persona persona = this.personaService.getPersona(personaId);
		List<UserDTO> users = this.personaService.getMemberUserDTOs(personaId);
		PersonaWithMembersResource resource = personaResourceAssembler.toPersonaWithMembersResource(request, persona, users);		
		return new ResponseEntity<PersonaWithMembersResource>(resource, HttpStatus.OK);
	}

	@RequestMapping(method = RequestMethod.POST, value = { "/persona/{personaId}" }, params={"action=adduser"})
	public HttpEntity<PersonaWithMembersResource> actionAddUserPersona(HttpServletRequest request, @RequestBody PersonaUsersRequest usersRequest, @PathVariable Long personaId) 
	{
		// The response is built by getPersona after the change, which costs a fresh read of the
		// persona and its members.
		this.personaService.addUsersToPersona(personaId, usersRequest);
		return getPersona(request, personaId);
	}

	@RequestMapping(method = RequestMethod.POST, value = { "/persona/{personaId}" }, params={"action=removeuser"})
	public HttpEntity<PersonaWithMembersResource> actionRemoveUserPersona(HttpServletRequest request, @RequestBody PersonaUsersRequest usersRequest, @PathVariable Long personaId) 
	{
		// Mirrors adduser: the removal happens first, then the persona is read again for the
		// response.
		this.personaService.removeUsersFromPersona(personaId, usersRequest);
		return getPersona(request, personaId);
	}

	@RequestMapping(method = RequestMethod.DELETE, value = { "/persona/{personaId}" })
	@ResponseBody
	public void deletePersona(HttpServletRequest request, @PathVariable Long personaId) 
	{
		// Removal is delegated to removePersona, and no body is returned to the client.
		this.personaService.removePersona(personaId);
	}

	/**
	 * Spring picks this route over the plain POST when action=create is in the query, since the
	 * params condition makes it more specific; it just forwards to createPersona.
	 */
	@RequestMapping(method = RequestMethod.POST, value = { "/persona"}, params={"action=create"})
	public HttpEntity<PersonaResource> createActionPersona(HttpServletRequest request, @RequestBody PersonaRequest personaRequest) 
	{
		return createPersona(request, personaRequest);
	}

	@RequestMapping(method = RequestMethod.POST, value = { "/persona"})
	public HttpEntity<PersonaResource> createPersona(HttpServletRequest request, @RequestBody PersonaRequest personaRequest) 
	{
		// The service returns the created persona, which the assembler turns into the 201 body.
		PersonaService.Persona persona = this.personaService.createPersona(personaRequest);
		PersonaResource personaResource = personaResourceAssembler.toPersonaResource(request, persona);		
		return new ResponseEntity<PersonaResource>(personaResource, HttpStatus.CREATED);
	}

	@RequestMapping(method = RequestMethod.PUT, value = { "/persona/{personaId}" })
	public HttpEntity<PersonaResource> updatePersona(HttpServletRequest request, @PathVariable Long personaId, @RequestBody PersonaRequest personaRequest) 
	{
		// The path id selects the persona and the body supplies its new values; the updated
		// persona is returned with 200.
		PersonaService.Persona persona = this.personaService.updatePersona(personaId, personaRequest);
		PersonaResource personaResource = personaResourceAssembler.toPersonaResource(request, persona);		
		return new ResponseEntity<PersonaResource>(personaResource, HttpStatus.OK);
	}


}
