/*
 * Opens a ready client for a stored array id. Reading through the registrar checks view permission
 * and decrypts the token. The client is then logged in and tagged with the provider, array id,
 * site id and site name. If the login returned a different token, it is saved through the
 * registrar, which encrypts it. remove logs the client out.
 */
package com.seldevel.ecx.api.purestorage.domain;

import com.seldevel.ecx.api.purestorage.util.PureStorageUtils;
import com.seldevel.ecx.purestorageprovider.type.PureClient;

import org.springframework.beans.factory.annotation.Autowired;

public class PureStorageSession {
    @Autowired
    private PureStorageConnect   pureStorageConnect;

    @Autowired
    private PureStorageRegistar  pureStorageRegistar;

    @Autowired
    private PureStorageUtils     pureStorageUtils;

    /**
     * Connect to the host address using the credential found in the
     * PureStorage pure mgmt.
     */
    public PureClient getClient( String pureId ) {
        PureStorage pure = pureStorageRegistar.read(pureId);
        PureClient client = pureStorageConnect.login(pure);
        if (client != null) {
        	client.setPureStorageProvider(pureStorageUtils.getImplPureStorageProvider());
        	client.setPureId( pureId );
        	String siteId = pure.getSiteId();
        	client.setSiteId( siteId );
        	client.setSiteName( pure.getSiteName() );
        	String api_token = client.getApi_token();
        	// Both tokens are plaintext here, so they can be compared directly. A null token from
        	// the client leaves the stored token unchanged.
        	if ( api_token != null && ! api_token.equals( pure.getApi_token() ) ) {
        		pure.setApi_token( api_token );
        		pureStorageRegistar.update( pure );
        	}
        }
        return client;
    }

    public void remove( PureClient client ) {
        pureStorageConnect.logout( client );
    }

}
