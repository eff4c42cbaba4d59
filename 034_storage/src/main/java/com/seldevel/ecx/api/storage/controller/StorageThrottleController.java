/*
 * Applies one throttle setting to every available server of a storage, on POST
 * /{storageId}?action=updatethrottle. The storage comes from the session of the base class, and
 * the same throttle object is set on each server in turn.
 */
package com.seldevel.ecx.api.storage.controller;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageThrottle;
import com.seldevel.ecx.serviceprovider.common.storage.StorageThrottleParam;

import org.springframework.hateoas.server.ExposesResourceFor;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@ExposesResourceFor(StorageThrottle.class)
@RequestMapping(value = "/{storageId}")
public class StorageThrottleController extends StorageControllerBase {

    @PostMapping(params = "action=updatethrottle")
    public HttpEntity<Void> updateThrottle(@PathVariable String storageId,
            @RequestBody StorageThrottleParam throttle) throws Exception {

        StorageSession session = getStorageSession();
        Storage storage = session.getStorage(storageId);
        // Updates servers one by one with no undo: if one throws, the servers before it keep the
        // new throttle and the exception leaves the handler. With no available servers nothing
        // changes and 200 is still returned.
        for (StorageServer server: storage.getAvailableStorageServers()) {
            server.setCurrentThrottle(throttle);
        }
        return new ResponseEntity<Void>(HttpStatus.OK);
    }
}
