/*
 * Wraps an OkDownload task behind short-named methods: id, URL, file, file name, cancel, tags and
 * enqueue. The Builder collects settings on the library's builder, and its a() wraps the task that
 * is built. Enqueuing hands this wrapper to the listener's toListener. Every callback the library
 * raises then reaches the SDK listener with this same wrapper, not with the library's task.
 */
package com.galtedor.okdownload;

import com.galtedor.okdownload.core.listener.DownloadListener4WithSpeed;

import java.io.File;

/** The SDK's name for OkDownload's task, handing on to com.liulishuo.okdownload.DownloadTask. */
public class DownloadTask {
    /**
     * Package-private so that StatusUtil can pass the library task to the library's status checks.
     */
    final com.liulishuo.okdownload.DownloadTask task;

    /**
     * Package-private because wrappers come from Builder.a().
     */
    DownloadTask(com.liulishuo.okdownload.DownloadTask task) {
        this.task = task;
    }

    public int b() {
        return task.getId();
    }

    public String e() {
        return task.getUrl();
    }

    public File g() {
        return task.getFile();
    }

    public String a() {
        return task.getFilename();
    }

    public void f() {
        task.cancel();
    }

    /**
     * The tag is stored on the library task, so a(key) reads it back. Returning this lets calls
     * chain.
     */
    public DownloadTask a(int key, Object value) {
        task.addTag(key, value);
        return this;
    }

    public Object a(int key) {
        return task.getTag(key);
    }

    /**
     * Each enqueue builds a new library listener bound to this wrapper.
     */
    public void a(DownloadListener4WithSpeed listener) {
        task.enqueue(listener.toListener(this));
    }

    public static class Builder {
        private final com.liulishuo.okdownload.DownloadTask.Builder builder;

        public Builder(String url, File parentDir) {
            builder = new com.liulishuo.okdownload.DownloadTask.Builder(url, parentDir);
        }

        public Builder a(String filename) {
            builder.setFilename(filename);
            return this;
        }

        /**
         * Careful with the overloads: b(int) sets the callback interval and a(int) sets the
         * connection count. b(boolean) and a(boolean) also set different options. Mixing them up
         * still compiles.
         */
        public Builder b(int minIntervalMillisCallbackProcess) {
            builder.setMinIntervalMillisCallbackProcess(minIntervalMillisCallbackProcess);
            return this;
        }

        public Builder b(boolean passIfAlreadyCompleted) {
            builder.setPassIfAlreadyCompleted(passIfAlreadyCompleted);
            return this;
        }

        public Builder a(int connectionCount) {
            builder.setConnectionCount(connectionCount);
            return this;
        }

        public Builder a(boolean autoCallbackToUIThread) {
            builder.setAutoCallbackToUIThread(autoCallbackToUIThread);
            return this;
        }

        /**
         * Each call builds and wraps a new library task from the settings given so far.
         */
        public DownloadTask a() {
            return new DownloadTask(builder.build());
        }
    }
}
