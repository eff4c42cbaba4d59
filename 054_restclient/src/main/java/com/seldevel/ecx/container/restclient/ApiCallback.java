/*
 * Receives a call's outcome through onFailure, which carries an ApiException, or onSuccess, which
 * carries the typed result, each with the status code and response headers.
 */
package com.seldevel.ecx.container.restclient;

import java.util.List;
import java.util.Map;

/**
 * Callback for asynchronous API call.
 *
 * @param <T> Type
 */
public interface ApiCallback<T> {
     void onFailure( ApiException e, int statusCode,
             Map<String, List<String>> responseHeaders
             );

     void onSuccess( T result, int statusCode,
            Map<String, List<String>> responseHeaders
            );

     /**
      * Both progress methods give the bytes so far, the total length and a done flag.
      */
     void onUploadProgress( long bytesWritten,
            long contentLength, boolean done
            );

     void onDownloadProgress( long bytesRead,
            long contentLength, boolean done
            );
}
