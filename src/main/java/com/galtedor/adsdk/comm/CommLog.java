package com.galtedor.adsdk.comm;

/** Another name of Logger. */
public class CommLog extends Logger {
}
