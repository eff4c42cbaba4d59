/*
 * Base class for controllers that answers any OPTIONS request under the subclass's mapping with
 * 204 No Content and the headers from CorsHeader. It also allows cross-origin calls from every
 * origin.
 */
package com.seldevel.ecx.api.lifecycle.controller;

import com.seldevel.ecx.api.lifecycle.util.CorsHeader;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@CrossOrigin(origins = "*")
public abstract class CorsHandlerController {

    @RequestMapping(value = "/**", method = RequestMethod.OPTIONS)
    public ResponseEntity<Void> handlePreflight() {
        return new ResponseEntity<>(CorsHeader.generateHttpHeaders(), HttpStatus.NO_CONTENT);
    }
}
