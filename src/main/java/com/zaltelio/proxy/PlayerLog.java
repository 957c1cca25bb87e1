package com.zaltelio.proxy;

/** The player's log calls, through the proxy's switchable log. */
public class PlayerLog extends ProxyDebug {
}
