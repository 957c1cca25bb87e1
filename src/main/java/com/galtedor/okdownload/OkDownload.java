/*
 * A singleton that passes breakpoint removal and cancel-by-id to the library's global
 * OkDownload.with() instance. e() and a() create a new Store or Dispatcher on every call. Neither
 * holds state, so keeping one adds nothing.
 */
package com.galtedor.okdownload;

/** The SDK's name for OkDownload's entry, handing on to com.liulishuo.okdownload.OkDownload. */
public class OkDownload {
    private static final OkDownload instance = new OkDownload();

    public static OkDownload j() {
        return instance;
    }

    public Store e() {
        return new Store();
    }

    public Dispatcher a() {
        return new Dispatcher();
    }

    public static class Store {
        public void a(int id) {
            com.liulishuo.okdownload.OkDownload.with().breakpointStore().remove(id);
        }
    }

    public static class Dispatcher {
        /**
         * Returns the library dispatcher's answer to cancelling the task with this id.
         */
        public boolean d(int id) {
            return com.liulishuo.okdownload.OkDownload.with().downloadDispatcher().cancel(id);
        }
    }
}
