package com.seldevel.ecx.serviceprovider.common.sdk;

import com.seldevel.ecx.restclient.Call;

import java.util.List;

import org.springframework.http.HttpMethod;

/**
 * SdkCall adds several additional capabilities, most importantly tasks running.
 */
public interface SdkCall extends Call {

    @Override
    SdkCall header(String key, String value);

    @Override
    <RequestBodyType> SdkCall requestBody(RequestBodyType requestBody);

    /**
     * Execute long running task and wait for completion.
     *
     * @param httpMethod HTTP method
     * @param clazz class
     * @return response
     */
    <ResponseType> ResponseType executeWaitForTask(HttpMethod httpMethod, Class<ResponseType> clazz);

    /**
     * Execute long running task, wait for completion and collated as pageable.
     *
     * @param httpMethod HTTP method
     * @param clazz class
     * @param <ResponseType> response type
     * @return collated responses
     */
    <ResponseType extends Pageable<?>> List<ResponseType> executePageableWaitForTask(HttpMethod httpMethod,
            Class<ResponseType> clazz);

}
