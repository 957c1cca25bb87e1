package com.torbedor.utils;

/** Runs tasks on the main thread. */
public class ThreadHelper {
    public static void post(Runnable task) {
        MainHandlerHolder.get().post(task);
    }
}
