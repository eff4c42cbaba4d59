/*
 * Uploads text to a datastore path over HTTP. The constructor builds a base URL from the
 * management server address and sets up a REST template with its credentials and timeout. getUri
 * adds the encoded file path plus datacenter and datastore query parameters, and upload sends a
 * PUT to that URI, throwing XSBException on a non-2xx status.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.filebrowser;

import com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.VMwareManagementServer;
import com.syncsort.dp.xsb.commons.XSBException;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestClientException;

public class FileBrowser
{
    private static final Logger logger = LoggerFactory.getLogger(FileBrowser.class);
    private final String url;
    private final FileBrowserRestTemplate restTemplate;

    public FileBrowser(VMwareManagementServer server) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException
    {
        url = server.getUrl().substring(0, server.getUrl().lastIndexOf("/")) + "/folder/";
        // The server timeout is multiplied by 1000, so it is read as seconds and passed on as
        // milliseconds.
        restTemplate = new FileBrowserRestTemplate(server.getUsername(), server.getPassword(), server.getTimeout() * 1000);
    }

    public URI getUri(String dcPath, String dsName, String path) throws URISyntaxException, UnsupportedEncodingException
    {
        StringBuilder sb = new StringBuilder();
        // Each segment is encoded on its own so slashes stay separators. URLEncoder turns spaces
        // into "+", which is replaced with "%20" in the path. A leading or trailing slash is
        // dropped, so "/a/b/" becomes "a/b".
        for (String pathElement : path.split("/"))
        {
            if (sb.length() > 0)
            {
                sb.append("/");
            }
            sb.append(URLEncoder.encode(pathElement, "UTF-8").replace("+", "%20"));
        }
        String encodedPath = sb.toString();
        // Query values keep URLEncoder's "+" for spaces; only path segments get the "%20"
        // replacement.
        String encodedDcPath = URLEncoder.encode(dcPath, "UTF-8");
        String encodedDsName = URLEncoder.encode(dsName, "UTF-8");
        String uri = url + encodedPath + "?dcPath=" + encodedDcPath + "&dsName=" + encodedDsName;
        logger.info("FileBrowser uri: " + uri);
        return new URI(uri);
    }

    public void upload(String dcPath, String dsName, String path, String data)
        throws RestClientException, URISyntaxException, UnsupportedEncodingException
    {
        HttpEntity<String> request = new HttpEntity<String>(data);
        ResponseEntity<Object> response = restTemplate.exchange(getUri(dcPath, dsName, path),
            HttpMethod.PUT, request, Object.class);
        // Runs only when exchange returns instead of throwing; any non-2xx status that reaches
        // this point becomes an XSBException.
        if (!response.getStatusCode().is2xxSuccessful())
        {
            throw new XSBException("Upload file not successful");
        }
    }
}
