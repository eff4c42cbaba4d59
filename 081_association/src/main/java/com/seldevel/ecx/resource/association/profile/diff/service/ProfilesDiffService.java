/*
 * Fixes the generic DiffService contract to ProfilesDiff and adds nothing else.
 */
package com.seldevel.ecx.resource.association.profile.diff.service;

import com.seldevel.ecx.resource.association.diff.DiffService;
import com.seldevel.ecx.resource.association.profile.diff.ProfilesDiff;

public interface ProfilesDiffService extends DiffService<ProfilesDiff> {

}
