package com.seldevel.ecx.server;

import java.net.URI;
import java.util.Properties;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStore;
import org.jclouds.blobstore.BlobStoreContext;
import org.slf4j.LoggerFactory;

/**
 * An S3-compatible object store on 127.0.0.1 (s3proxy over jclouds' in-memory "transient" blob
 * store) with one access key; the cloud code reaches it through the AWS SDK at its endpoint.
 */
final class S3TestServer implements AutoCloseable {
    static final String ACCESS_KEY = "s3-test-access";
    static final String SECRET_KEY = "s3-test-secret";

    private final BlobStoreContext context;
    private final S3Proxy proxy;

    S3TestServer() throws Exception {
        ((Logger) LoggerFactory.getLogger("org.gaul")).setLevel(Level.INFO);
        ((Logger) LoggerFactory.getLogger("org.jclouds")).setLevel(Level.INFO);
        context = ContextBuilder.newBuilder("transient").credentials(ACCESS_KEY, SECRET_KEY)
                .overrides(new Properties()).build(BlobStoreContext.class);
        proxy = S3Proxy.builder().blobStore(context.getBlobStore()).endpoint(URI.create("http://127.0.0.1:0"))
                .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, ACCESS_KEY, SECRET_KEY).build();
        proxy.start();
        for (long end = System.currentTimeMillis() + 10_000; !"STARTED".equals(proxy.getState()) && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
    }

    int port() {
        return proxy.getPort();
    }

    String endpoint() {
        return "http://127.0.0.1:" + port();
    }

    /** The store's content, as the S3 calls left it. */
    BlobStore blobStore() {
        return context.getBlobStore();
    }

    @Override
    public void close() throws Exception {
        proxy.stop();
        context.close();
    }
}
