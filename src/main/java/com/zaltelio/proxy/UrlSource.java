/*
 * Reads a video over HTTP from a byte offset. open() connects, sending a Range header for offsets
 * above zero, and records the content type and total length. read() pulls from the buffered body
 * until close() disconnects. length() and getMime() make a separate offset-0 connection for
 * content info when neither open nor an earlier fetch has set the value. The copy constructor
 * carries over the url, header provider, length and mime, but not the connection. Each connection
 * gets the provider's headers for the url.
 */
package com.zaltelio.proxy;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** The video on its server, read from an offset with an HTTP range request. */
public class UrlSource {
    private static final int TIMEOUT_MS = 10_000;
    private final String url;
    private final HeaderProvider headerProvider;
    /**
     * Integer.MIN_VALUE marks the length as not yet known; -1 from the server means the length is
     * unknown.
     */
    private volatile long length = Integer.MIN_VALUE;
    private volatile String mime;
    private HttpURLConnection connection;
    private InputStream inputStream;

    public UrlSource(String url, HeaderProvider headerProvider) {
        this.url = url;
        this.headerProvider = headerProvider;
    }

    public UrlSource(UrlSource source) {
        this.url = source.url;
        this.headerProvider = source.headerProvider;
        this.length = source.length;
        this.mime = source.mime;
    }

    public void open(long offset) throws ProxyCacheException {
        try {
            connection = openConnection(offset);
            mime = connection.getContentType();
            // getInputStream throws for 4xx and 5xx statuses, so an error response fails here
            // before any length is set.
            inputStream = new BufferedInputStream(connection.getInputStream(), 8 * 1024);
            long contentLength = connection.getContentLengthLong();
            int code = connection.getResponseCode();
            // A 200 reply gives the whole body length. A 206 reply adds the offset: a 600000-byte
            // body at offset 400000 gives 1000000. Other codes or an unknown body length keep the
            // previous value.
            length = code == HttpURLConnection.HTTP_OK ? contentLength
                    : code == HttpURLConnection.HTTP_PARTIAL && contentLength >= 0 ? contentLength + offset : length;
        } catch (IOException e) {
            throw new ProxyCacheException("Error opening connection for " + url + " with offset " + offset, e);
        }
    }

    public synchronized long length() throws ProxyCacheException {
        // Fetched at most once while the value stays unset; synchronized, so concurrent callers
        // share one fetch.
        if (length == Integer.MIN_VALUE) fetchContentInfo();
        return length;
    }

    public synchronized String getMime() throws ProxyCacheException {
        if (mime == null) fetchContentInfo();
        return mime;
    }

    public String getUrl() {
        return url;
    }

    public int read(byte[] buffer) throws ProxyCacheException {
        if (inputStream == null) throw new ProxyCacheException("Error reading data from " + url + ": connection is absent!");
        try {
            // Returns -1 at the end of the body.
            return inputStream.read(buffer, 0, buffer.length);
        } catch (IOException e) {
            throw new ProxyCacheException("Error reading data from " + url, e);
        }
    }

    public void close() {
        if (connection != null) connection.disconnect();
    }

    private void fetchContentInfo() throws ProxyCacheException {
        HttpURLConnection c = null;
        try {
            c = openConnection(0);
            length = c.getContentLengthLong();
            mime = c.getContentType();
        } catch (IOException e) {
            throw new ProxyCacheException("Error fetching info from " + url, e);
        } finally {
            // The info connection is always disconnected, even when fetching fails.
            if (c != null) c.disconnect();
        }
    }

    private HttpURLConnection openConnection(long offset) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(TIMEOUT_MS);
        c.setReadTimeout(TIMEOUT_MS);
        if (headerProvider != null) {
            Map<String, String> headers = headerProvider.getHeaders(url);
            if (headers != null) for (Map.Entry<String, String> h : headers.entrySet()) c.setRequestProperty(h.getKey(), h.getValue());
        }
        // At offset 0 no Range is sent, so the server answers with the whole body.
        if (offset > 0) c.setRequestProperty("Range", "bytes=" + offset + "-");
        return c;
    }
}
