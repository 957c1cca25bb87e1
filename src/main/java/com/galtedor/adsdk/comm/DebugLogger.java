package com.galtedor.adsdk.comm;

/** Another name of Logger. */
public class DebugLogger extends Logger {
}
