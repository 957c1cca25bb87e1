/*
 * Answers a proxied HTTP request on a socket by writing a status line and headers, then the body
 * from the requested byte offset. The body is read through the inherited cache path when the
 * offset lies close enough to the cached bytes. Otherwise it comes from a separate connection to
 * the source that bypasses the cache. Progress reported by the base class goes to an optional
 * listener.
 */
package com.zaltelio.proxy;

import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Locale;

/**
 * 处理文件缓存
 */
public class HttpRangeResponder extends ProxyCache {
    private CacheListener listener;
    /**
     * Fraction of the source length a seek may lie past the cached bytes and still use the cache
     * path.
     */
    private static final float SEEK_TOLERANCE = 0.2f;
    private final FileCache cache;
    private final UrlSource source;

    public HttpRangeResponder(UrlSource source, FileCache cache) {
        super(source, cache);
        this.cache = cache;
        this.source = source;
    }

    /** 构建响应头，考虑到长度，长度内容类型等 */
    private String buildResponseHeaders(ProxyRequest pendingResponse) throws IOException, ProxyCacheException {
        String mime = source.getMime();
        boolean mimeKnown = !TextUtils.isEmpty(mime);
        // A complete cache gives the exact size; otherwise the source length is used, and a
        // negative value leaves out the length and range lines.
        long length = cache.isCompleted() ? cache.available() : source.length();
        boolean lengthKnown = length >= 0;
        // For length 1000 and rangeOffset 200 this gives Content-Length 800 and Content-Range
        // bytes 200-999/1000.
        long contentLength = pendingResponse.partial ? length - pendingResponse.rangeOffset : length;
        boolean addRange = lengthKnown && pendingResponse.partial;
        //HTTP/1.1是HTTP协议的版本号，206是部分请求
        return new StringBuilder()
                .append(pendingResponse.partial ? "HTTP/1.1 206 PARTIAL CONTENT\n" : "HTTP/1.1 200 OK\n")
                .append("Accept-Ranges: bytes\n") //告诉客户端支持分片请求
                //生成Content-Length字符lengthKnown:长度已知，则根据长度生成约定的头，否则为空
                .append(lengthKnown ? formatLine("Content-Length: %d\n", contentLength) : "")
                .append(addRange ? formatLine("Content-Range: bytes %d-%d/%d\n", pendingResponse.rangeOffset, length - 1, length) : "")
                .append(mimeKnown ? formatLine("Content-Type: %s\n", mime) : "")
                .append("\n") // end of headers
                .toString();
    }

    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    /** 处理响应的内容 */
    public void writeResponse(ProxyRequest pendingResponse, Socket socket) throws IOException, ProxyCacheException {
        OutputStream out = new BufferedOutputStream(socket.getOutputStream());
        String headers = buildResponseHeaders(pendingResponse);
        out.write(headers.getBytes("UTF-8"));

        long offset = pendingResponse.rangeOffset;//请求的开始点
        boolean cacheAvailable = isWithinCacheWindow(pendingResponse);
        if (cacheAvailable) {
            pipeCache(out, offset);
        } else {
            streamFromSource(out, offset);
        }

    }

    private boolean isWithinCacheWindow(ProxyRequest pendingResponse) throws ProxyCacheException {
        long sourceAvailable = source.length();
        boolean sourceLengthKnown = sourceAvailable > 0;
        long cacheAvailable = cache.available();
        // An unknown or zero source length, or a full request, always uses the cache path; with
        // length 1000 and 300 bytes cached the limit is 500, so offset 450 uses the cache and
        // offset 600 goes to the source.
        return !sourceLengthKnown
                || !pendingResponse.partial
                || pendingResponse.rangeOffset <= cacheAvailable + sourceAvailable * SEEK_TOLERANCE;
    }

    private void pipeCache(OutputStream out, long offset) throws ProxyCacheException, IOException {
        int maxRead = 8 * 1024;
        byte[] buf = new byte[maxRead];
        int readBytes;
        // offset advances by each chunk written, and the inherited read returning -1 ends the
        // body.
        while ((readBytes = read(buf, offset, maxRead)) != -1) {
            out.write(buf, 0, readBytes);
            offset += readBytes;
        }
        out.flush();
    }

    private void streamFromSource(OutputStream out, long offset) throws ProxyCacheException, IOException {
        UrlSource source = null;
        try {
            // The source is closed in finally even when a socket write throws.
            source = new UrlSource(this.source);
            source.open(offset);
            byte[] buffer = new byte[8 * 1024];
            int readBytes;
            while ((readBytes = source.read(buffer)) != -1) {
                out.write(buffer, 0, readBytes );
            }
            out.flush();
        } finally {
            if (source != null) {
                source.close();
            }
        }
    }

    private String formatLine(String pattern, Object... args) {
        // Locale.US keeps the digits in plain ASCII whatever the device locale is.
        return String.format(Locale.US, pattern, args);
    }

    @Override
    public void onProgress(int readBytes) {
        if (listener != null) {
            listener.onCacheProgress(cache.file, source.getUrl(), readBytes);
        }
    }

}
