/*
 * Exposes a POST action that resets every existing OSSM proxy volume assignment and then upgrades
 * all OSSM proxies, replying 200 with no body.
 */
package com.seldevel.ecx.api.vadp.controller;

import com.seldevel.ecx.serviceprovider.common.storage.ossm.proxy.OssmProxyService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class OssmProxyAutoUpdateController {

    @Autowired
    OssmProxyService ossmProxyService;

    @PostMapping(params = { "action=autoupdateossmproxies" })
    @ResponseStatus(HttpStatus.OK)
    public void autoUpdateAll() {
        // Assignments are cleared first, so the upgrade that follows starts from none.
        this.ossmProxyService.clearExistingProxyVolumeAssignments();
        this.ossmProxyService.upgradeOssmProxies();
    }
}
