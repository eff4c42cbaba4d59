/*
 * REST client for the Azure Blob service that lists containers and blobs, looks them up, and
 * deletes blobs, signing each request with the account key. The constructor builds one
 * RestTemplate that all instances share, then derives this instance's base URL from the account
 * name and an optional endpoint. Each operation follows the same path: build the URL, create
 * signed headers in prepareConnection, then call callRestAPI. callRestAPI reads the body as a
 * string, maps XML to the requested type, and turns error responses into CloudException. List
 * operations repeat requests with the returned marker until it is empty, and single-item lookups
 * are built on those lists.
 */
package com.seldevel.ecx.cloud.azure.impl;

import com.seldevel.ecx.cloud.impl.azuretypes.AzureBlobContainer;
import com.seldevel.ecx.cloud.impl.azuretypes.AzureBlobContainerList;
import com.seldevel.ecx.cloud.impl.azuretypes.AzureBlobItem;
import com.seldevel.ecx.cloud.impl.azuretypes.AzureBlobItemList;
import com.seldevel.ecx.cloud.impl.azuretypes.AzureBlobResourceType;
import com.seldevel.ecx.cloud.impl.azuretypes.AzureBlobStorageCredentials;
import com.seldevel.ecx.cloud.impl.azuretypes.AzureBlobStorageError;
import com.seldevel.ecx.cloud.impl.messages.LogMessages;
import com.seldevel.ecx.cloud.types.CloudException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.SSLContext;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class AzureBlobStorageClient {

    private String baseUrl;
    private String host;
    private SignAuthorize signAuthorize;
    private AzureBlobStorageCredentials credentials;
    /**
     * XmlMapper is used because the service returns XML; it is static and shared by every instance
     * and thread.
     */
    private static ObjectMapper mapper = new XmlMapper();
    private static MediaType xmlUtf8MediaType = new MediaType("application", "xml", Charset.forName("UTF-8"));
    
    
    
    private static final Logger logger = LoggerFactory.getLogger(AzureBlobStorageClient.class);
    
    /** DELETE request that is able to carry an entity. */
    public static class HttpEntityEnclosingDeleteRequest extends HttpEntityEnclosingRequestBase {

        /**
         * The URI is set directly because this request type has no constructor that takes one.
         */
        public HttpEntityEnclosingDeleteRequest(final URI uri) {
            super();
            setURI(uri);
        }
        @Override
        public String getMethod() {
            return "DELETE";
        }
    }
    
    /**
     * Shared by all instances and created by the first constructor that runs, so that caller's
     * timeouts and converters apply to every later instance. Per-account data travels in the
     * request headers instead.
     */
    private static   RestTemplate restTemplate = null;

    public AzureBlobStorageClient(AzureBlobStorageCredentials credentials,  String endPointUrl) {
        this.credentials = credentials;
        // The class lock keeps concurrent constructors from building two templates.
        synchronized (AzureBlobStorageClient.class) {
        if (restTemplate == null)
        {
            // Apache HttpClient's standard DELETE request cannot carry a body, so DELETE is mapped
            // to the entity-enclosing subclass and every other method uses the default.
            HttpComponentsClientHttpRequestFactory factory = new HttpComponentsClientHttpRequestFactory() {
                @Override
                protected HttpUriRequest createHttpUriRequest(HttpMethod httpMethod, URI uri) {
                    if (HttpMethod.DELETE == httpMethod) {
                        return new HttpEntityEnclosingDeleteRequest(uri);
                    }
                    return super.createHttpUriRequest(httpMethod, uri);
                }
            };
            
            // 5 * 60 * 1000 = 300000 ms, so connecting and reading may each take up to five
            // minutes.
            factory.setConnectTimeout(5 * 60 * 1000);
            factory.setReadTimeout(5 * 60 * 1000);
            RestTemplate template = new RestTemplate();
            template.setRequestFactory(factory);
    
            List<HttpMessageConverter<?>> messageConverters = new ArrayList<HttpMessageConverter<?>>();
    
            // Responses are requested as String, so the String converter, fixed to UTF-8, is the
            // one that reads bodies; XML is mapped later by the XmlMapper.
            messageConverters.add(new ByteArrayHttpMessageConverter());
            messageConverters.add(new StringHttpMessageConverter(Charset.forName("UTF-8")));
            messageConverters.add(new MappingJackson2HttpMessageConverter());
            template.setMessageConverters(messageConverters);
            // This handler treats every status as success, so callRestAPI receives 4xx and 5xx
            // responses and inspects their status itself.
            template.setErrorHandler(new AzureBlobRestTemplateErrorHandler()); 

            // The template is published only after the SSL client is attached, so a failure here
            // leaves the static field null and the next constructor tries again.
            try {
                SSLContext sc = SSLContext.getDefault();
                SSLConnectionSocketFactory sslSocketFactory = new SSLConnectionSocketFactory(sc);

                HttpClient client = HttpClients.custom().setSSLSocketFactory(sslSocketFactory).build();
                factory.setHttpClient(client);
            } catch (Exception e) {
                throw new XSBException("SSL init failed.", e);
            }            
            restTemplate = template;
        }
        }
        if (endPointUrl != null){
            this.host=formatEndpoint(endPointUrl);
            this.host= this.credentials.getStorageAccount() + '.'+ "blob"+'.'+this.host + '/';
        }
        else
            this.host=this.credentials.getStorageAccount() + '.' + "blob.core.windows.net/";
        
        baseUrl = "https" + "://" + host;
        
        // Built per instance because it holds this account's name and key.
        signAuthorize= new SignAuthorize(credentials.getStorageAccount(), credentials.getStorageAccountKey());
    }
    /**
     * Builds a header-only entity; no operation here sends a request body.
     */
    private HttpEntity<byte[]> prepareConnection (String  url, HttpMethod method) {
        HttpHeaders headers =  new HttpHeaders();
        headers.setAccept(Arrays.asList(xmlUtf8MediaType));
        // The version and date headers are added before the Authorization call so they are already
        // in the header set passed to the signer.
        headers.add("x-ms-version", "2018-03-28");
        headers.add("x-ms-date", getGMTDate());
        // The signer receives the parsed URL; if the URL is malformed, getRequestUrl logs the
        // error and passes null.
        headers.add("Authorization",  signAuthorize.getAuthorization( headers, method,getRequestUrl(url) ));
        
        HttpEntity<byte[]> entity = new HttpEntity<byte[]>(headers);
        return entity;
     }
    
    
    
    private String getGMTDate() {
      Date date = new Date();
      // A new formatter is created on each call because SimpleDateFormat is not thread-safe.
      // Locale.US keeps day and month names in English, and the GMT zone makes the zone text
      // "GMT".
      SimpleDateFormat rfc1123Format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
      rfc1123Format.setTimeZone(TimeZone.getTimeZone("GMT"));
      String currentDate = rfc1123Format.format(date);
      return currentDate;
    }
    
    /**
     * Returns null instead of throwing when the string is not a valid URL, after writing a job log
     * entry.
     */
    private URL getRequestUrl(String url) {
        URL requestUrl;
        try {
          requestUrl = new URL(url);
        } catch (MalformedURLException e) {
          LogUtil.jobLog(logger, LogUtil.LogType.ERROR , null ,LogMessages.FAILED_FORMAT_URL.toString() , new Object[] { url });
          return null;
        }
        return requestUrl;
    }

    
    /**
     * Returns null when the call succeeds with no body or with a null responseType; otherwise it
     * returns the body mapped to responseType. Failures are thrown as CloudException.
     */
    private    <T> T  callRestAPI( String url, HttpMethod method, HttpEntity<?> requestEntity, Class<T> responseType) {
       
        ResponseEntity<String> res = null;
        try {  
            // The status is checked below instead of by RestTemplate, because the shared error
            // handler never reports an error.
            res = restTemplate.exchange( url, method, requestEntity, String.class);
            HttpStatus statusCode = res.getStatusCode();
            String body = res.getBody();
            HttpStatus.Series series = statusCode.series();
            if (series == HttpStatus.Series.SUCCESSFUL) {
                T result = null;
                // A null responseType, as used by deleteBlob, skips parsing, so any success body
                // is discarded.
                if (body != null) {
                        if (responseType != null) {
                            // drop a leading byte order mark
                            body = body.replace("\uFEFF", "");
                            logger.info("Parse return for normal call");
                             result = mapper.readValue(body, responseType);
                        }
                }
                return result;
            }
            else {
                logger.info("Call url " + url +" Status code: " + statusCode);
                // An error body is parsed as the service's XML error and thrown with its text. A
                // non-2xx response with no body returns null, just like a success.
                AzureBlobStorageError error = null;
                if (body != null) {
                        body = body.replace("\uFEFF", "");
                        error = mapper.readValue(body, AzureBlobStorageError.class);
                        throw new CloudException (error.toString());
                }
                return null;
            }
        } catch (RestClientException e) {
            throw new CloudException(e.getMessage(), e);
        } catch (JsonParseException e) {
            throw new CloudException(e.getMessage(), e);
        } catch (JsonMappingException e) {
            throw new CloudException(e.getMessage(), e);
        } catch (IOException e) {
            throw new CloudException(e.getMessage(), e);
        }
    }
    
    
    /**
     * Follows markers until the service stops returning one. For example, if the first page
     * returns marker "m1" and the second returns none, two requests are made and both pages are
     * combined. A null page ends the loop.
     */
    public List<AzureBlobContainer> getContainerList(){
        List<AzureBlobContainer> result = new ArrayList<>();
        String nextMarker = null;
        do {
            AzureBlobContainerList containeList =  getContainerList(nextMarker); 
            nextMarker = containeList != null ? containeList.getNextMarker() : null;
            if (containeList != null  && containeList.getContainerItems() != null )
                result.addAll(containeList.getContainerItems());
            } while (nextMarker != null  && !nextMarker.trim().isEmpty() );
        return result;
    }
    
    /** Container  operation **/

    private  AzureBlobContainerList getContainerList(String nextMarker) {
        
        // Listing containers uses the account root URL; the marker is appended as given, without
        // encoding.
        String url = baseUrl 
            + "?" + "comp=list"
            + (nextMarker != null ? ("&marker=" + nextMarker) : "");
        
        HttpEntity<byte[]> requestEntity = prepareConnection(url, HttpMethod.GET);
        
        AzureBlobContainerList containeList =  callRestAPI( url, HttpMethod.GET, requestEntity, AzureBlobContainerList.class);
        return containeList;
    }



    /**
     * Lists every container, following all pages, and then compares names exactly. Returns null
     * when no name matches.
     */
    public AzureBlobContainer getContainer(String contaninerName) {
        List<AzureBlobContainer> containerList = getContainerList();
        for (AzureBlobContainer container : containerList)
        {
            if (container.getName().equals(contaninerName))
                return container;
        }
        return null;
    }

    /** Blob Operation **/

    public List<AzureBlobItem> getBlobList(String contaninerName, String prefix){
        // The loop ends when the marker is null or blank, so a marker made only of spaces also
        // stops paging.
        List<AzureBlobItem> result = new ArrayList<>();
        String nextMarker = null;
        do {
            AzureBlobItemList blobItemList =  getBlobList(contaninerName, prefix, nextMarker); 
                nextMarker = blobItemList != null ? blobItemList.getNextMarker() : null;
                if (blobItemList != null && blobItemList.getBlobs() != null ) 
                    result.addAll(blobItemList.getBlobs());
            } while (nextMarker != null  && !nextMarker.trim().isEmpty() );
        return result;
    }
    
    private  AzureBlobItemList getBlobList(String contaninerName, String prefix, String nextMarker) {
        
        // The prefix limits the listing to blob names that start with it; a null prefix lists the
        // whole container.
        String url = baseUrl + contaninerName + "?"
                + "restype=" + AzureBlobResourceType.CONTAINER + "&"
                + "comp=list"
                + (nextMarker != null ? ("&marker=" + nextMarker) : "")
                + (prefix != null ? ("&prefix=" + prefix) : "");
        
        HttpEntity<byte[]> requestEntity = prepareConnection(url, HttpMethod.GET);
        AzureBlobItemList bobItemList = callRestAPI( url, HttpMethod.GET, requestEntity, AzureBlobItemList.class);
        return bobItemList;
    }
    
    /**
     * The blob name is used as a listing prefix, so the result is the first listed blob whose name
     * starts with blobName, or null if none does.
     */
    public AzureBlobItem getBlob(String contaninerName, String blobName){
        List<AzureBlobItem> result = getBlobList(contaninerName, blobName);
        if (result.isEmpty())
            return null;
        return result.get(0);
    }

     public void deleteBlob(String contaninerName, String blobName){
         
         // The blob name is appended to the container path without encoding.
         String url = baseUrl + contaninerName + '/'+ blobName;
         HttpEntity<byte[]> requestEntity = prepareConnection(url, HttpMethod.DELETE);
         // A null response type means nothing is parsed on success; an error response with a body
         // becomes a CloudException.
         callRestAPI( url, HttpMethod.DELETE, requestEntity, null);
     }

    /**
     * True when the prefix listing returns any blob, that is, when any blob name in the container
     * starts with blobName.
     */
    public boolean isBlobExist(String contaninerName, String blobName){
        List<AzureBlobItem> result = getBlobList(contaninerName, blobName);
        if (result.isEmpty())
            return false;
        return true;
    }
    
    /**
     * Keeps only the host of the endpoint URI, so any scheme, port or path is dropped. The
     * endpoint must be an absolute URI with a host.
     */
    private String formatEndpoint( String endPointUrl ) {
        try {
            URI uri = new URI( endPointUrl );
            String domain =  uri.getHost();
            return domain.startsWith("www.") ? domain.substring(4) : domain;
        } catch (URISyntaxException e) {
            throw new CloudException(e.getMessage(), e);
        }
    }
}
