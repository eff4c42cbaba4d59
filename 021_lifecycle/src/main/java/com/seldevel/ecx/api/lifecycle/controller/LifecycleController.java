/*
 * Serves GET on the root path with status 200 and a new LifecycleResource. Its links include the
 * ping endpoint. OPTIONS preflight handling is inherited from CorsHandlerController.
 */
package com.seldevel.ecx.api.lifecycle.controller;

import com.seldevel.ecx.api.lifecycle.resources.LifecycleResource;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class LifecycleController extends CorsHandlerController {

    @RequestMapping(method = RequestMethod.GET, value = "/")
    public ResponseEntity<LifecycleResource> get() {
        return new ResponseEntity<>(LifecycleResource.createDefault(), HttpStatus.OK);
    }
}
