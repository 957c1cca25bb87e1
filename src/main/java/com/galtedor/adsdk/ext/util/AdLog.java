package com.galtedor.adsdk.ext.util;

import com.galtedor.adsdk.comm.Logger;

/** Another name of Logger. */
public class AdLog extends Logger {
}
