/*
 * Persona resource that also carries a list of member user resources, empty until members are
 * added or the list is replaced.
 */
package com.seldevel.ecx.api.security.resource;

import java.util.ArrayList;
import java.util.List;

public class PersonaWithMembersResource extends PersonaResource {
	private List<UserResource> members = new ArrayList<>();
	
	public List<UserResource> getMembers() {
		return members;
	}
	
	public void setMembers(List<UserResource> members) {
		this.members = members;
	}
	
	public void addMember(UserResource resource) {
		members.add(resource);
	}
}
