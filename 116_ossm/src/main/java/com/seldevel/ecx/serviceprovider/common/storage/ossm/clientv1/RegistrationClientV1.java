/*
 * Registers a host with the service and returns the API key it issues. register posts a hostname
 * and an identifier, and passes the registration token in the X-Registry-Key header. It sends the
 * request through executeNoToken instead of the execute that the other clients use.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.clientv1;

import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.ApiKey;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Connection;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.RegistrationClient;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.springframework.http.HttpMethod;

public class RegistrationClientV1 implements RegistrationClient {

    private final Connection connection;
    
    
    public RegistrationClientV1(final Connection connection) {
        this.connection = connection;
    }

    @Override
    public ApiKey register(final String hostname, final String uniqueId, final String registrationToken) {
        final String path = new PathBuilder().register().toString();
        RegisterRequest request = new RegisterRequest();
        request.setHostname(hostname);
        request.setUniqueId(uniqueId);
        // The response body is parsed as ApiKeyV1 and returned as is.
        final ApiKeyV1 apiKey = connection.call(path)
                .header("X-Registry-Key", registrationToken)
                .requestBody(request)
                .executeNoToken(HttpMethod.POST, ApiKeyV1.class);
        return apiKey;
    }
    /**
     * Serialized with the keys hostname and identifier, with uniqueId sent under identifier.
     */
    public static class RegisterRequest {

        @JsonProperty("hostname")
        private String hostname;

        @JsonProperty("identifier")
        private String uniqueId;

        public String getHostname() {
            return hostname;
        }

        public void setHostname(String hostname) {
            this.hostname = hostname;
        }

        public String getUniqueId() {
            return uniqueId;
        }

        public void setUniqueId(String uniqueId) {
            this.uniqueId = uniqueId;
        }
    }


}
