/*
 * Answers GET /ping with a JSON PongResource and status 200, built on each request from the
 * injected BuildConfiguration. OPTIONS preflight requests under /ping are handled by the inherited
 * CorsHandlerController method.
 */
package com.seldevel.ecx.api.lifecycle.controller;

import com.seldevel.ecx.api.lifecycle.build.BuildConfiguration;
import com.seldevel.ecx.api.lifecycle.resources.PongResource;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/ping", produces = {"application/json;charset=UTF-8"})
public class PingController extends CorsHandlerController {
    // Spring injects this field by type, so the application context must define a
    // BuildConfiguration bean or startup fails.
    @Autowired
    private BuildConfiguration buildConfiguration;

    @RequestMapping(method = RequestMethod.GET)
    public @ResponseBody HttpEntity<PongResource> ping(HttpServletRequest request) {
        return new ResponseEntity<>(PongResource.fromBuildConfiguration(buildConfiguration), HttpStatus.OK);
    }
}
