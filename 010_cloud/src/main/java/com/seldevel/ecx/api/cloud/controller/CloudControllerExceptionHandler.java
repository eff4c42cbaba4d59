package com.seldevel.ecx.api.cloud.controller;

import com.seldevel.ecx.api.cloud.exception.CloudProviderAuthenticationException;
import com.seldevel.ecx.api.cloud.exception.CloudProviderConnectionException;
import com.seldevel.ecx.api.cloud.exception.CloudProviderDoesNotExistException;
import com.seldevel.ecx.api.cloud.exception.CloudProviderException;
import com.seldevel.ecx.api.cloud.exception.CloudProviderExistsException;
import com.seldevel.ecx.api.cloud.exception.CloudProviderGetBucketException;
import com.seldevel.ecx.api.cloud.exception.CloudProviderInvalidRegionException;
import com.seldevel.ecx.api.cloud.exception.CloudProviderMissingParamsException;
import com.seldevel.ecx.api.cloud.exception.CloudProviderSchemaNotExistException;
import com.seldevel.ecx.cloud.types.CloudException;
import com.syncsort.dp.xsb.api.commons.exception.ControllerErrorMessage;
import com.syncsort.dp.xsb.api.commons.exception.ControllerExceptionHandler;
import com.syncsort.dp.xsb.commons.XSBCommunicationException;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.XSBInvalidParameterException;
import com.syncsort.dp.xsb.persistence.dao.XSBDuplicateRecordException;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;

import java.util.Locale;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

/**
 * With no basePackages or assignableTypes set, this advice applies to every controller in the
 * context, not just CloudController.
 */
@ControllerAdvice
public class CloudControllerExceptionHandler extends ControllerExceptionHandler {

    /**
     * If we run into a record that does not exist, translate
     * the exception into a not found response.
     *
     * @param ex the exception
     * @param locale the locale
     * @return the http entity
     */
    @ExceptionHandler({CloudProviderDoesNotExistException.class,
    	CloudProviderSchemaNotExistException.class, XSBRecordDoesNotExistException.class })
    public HttpEntity<ControllerErrorMessage> handleNotFound(Exception ex, Locale locale) {
        ControllerErrorMessage errMsg = buildErrMsg(ex, locale, new Object[] {ex.getMessage()});
        return new ResponseEntity<>(errMsg, HttpStatus.NOT_FOUND);
    }

    /**
     * If we run into an XSBException, translate the
     * exception into a bad request response.
     *
     * @param ex The exception
     * @param locale The locale of the request
     * @return An error description to send back to client
     */    
    @ExceptionHandler({ CloudException.class,CloudProviderExistsException.class,
		CloudProviderInvalidRegionException.class, CloudProviderMissingParamsException.class,
    	CloudProviderException.class, XSBCommunicationException.class, 
        XSBDuplicateRecordException.class, XSBInvalidParameterException.class,
    	CloudProviderConnectionException.class, CloudProviderAuthenticationException.class,
        CloudProviderGetBucketException.class})
    public HttpEntity<ControllerErrorMessage> handleBadRequest(XSBException ex, Locale locale) {
        ControllerErrorMessage errMsg = buildErrMsg(ex, locale, ex.getParams());
        return new ResponseEntity<>(errMsg, HttpStatus.BAD_REQUEST);
    }   

}
