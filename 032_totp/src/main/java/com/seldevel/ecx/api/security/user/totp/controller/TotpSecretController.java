/*
 * Serves the /secret endpoints for TOTP. GET authenticates the caller and returns a newly
 * generated secret for that user; POST authenticates and enrolls the user with a secret sent in
 * the body. Both paths take the username from the request's credentials through
 * requireValidCredentials, then delegate to TotpService, so a client never names the user
 * directly. Exceptions from the service are not caught here and reach the exception handler.
 */
package com.seldevel.ecx.api.security.user.totp.controller;

import com.seldevel.ecx.api.security.user.totp.resource.EnrollmentRequestResource;
import com.seldevel.ecx.api.security.user.totp.resource.GeneratedTotpSecretResource;
import com.seldevel.ecx.api.security.user.totp.resource.GeneratedTotpSecretResourceAssembler;
import com.seldevel.ecx.mfa.totp.domain.enrollment.EnrollmentRequest;
import com.seldevel.ecx.mfa.totp.domain.secret.TotpSecret;
import com.seldevel.ecx.mfa.totp.service.TotpService;
import com.syncsort.dp.xsb.api.commons.web.auth.AuthorizedRequest;
import com.syncsort.dp.xsb.api.commons.web.auth.AuthorizedRequests;
import com.syncsort.dp.xsb.commons.auth.Credentials;
import com.syncsort.dp.xsb.service.authentication.AuthService;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/secret")
public class TotpSecretController {

    @Autowired
    private AuthService authService;

    @Autowired
    private TotpService service;

    @Autowired
    private GeneratedTotpSecretResourceAssembler secretAssembler;

    @GetMapping
    public HttpEntity<GeneratedTotpSecretResource> generateSecret(HttpServletRequest request) {
        Credentials credentials = requireValidCredentials(request);

        // The secret is generated for the authenticated username, and nothing in the request body
        // is used.
        TotpSecret secret = service.secret().generate(credentials.getUsername());
        GeneratedTotpSecretResource resource = secretAssembler.toResource(secret);

        return new ResponseEntity<>(resource, HttpStatus.OK);
    }

    /**
     * Credentials are read only after authenticate returns, so if it throws, no TOTP work runs for
     * the request.
     */
    private Credentials requireValidCredentials(HttpServletRequest request) {
        final AuthorizedRequest authorizedRequest = AuthorizedRequests.from(request);
        authService.authenticate(authorizedRequest);

        return authorizedRequest.getCredentials();
    }

    @PostMapping
    public HttpEntity<Void> enroll(HttpServletRequest request, @RequestBody EnrollmentRequestResource requestBody) {
        // The body is checked before authentication, so a missing body or secret gets 400 even
        // from an unauthenticated caller.
        if (requestBody == null || requestBody.getSecret() == null) {
            return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
        }

        final Credentials credentials = requireValidCredentials(request);
        EnrollmentRequest enrollmentRequest = new EnrollmentRequest(credentials.getUsername(), requestBody.getSecret());

        // Errors such as an existing enrollment propagate to the exception handler, which gives
        // 400 for the mapped classes; 201 is returned only if enroll completes.
        service.enrollment().enroll(enrollmentRequest);

        return new ResponseEntity<>(HttpStatus.CREATED);
    }
}
