package com.galtedor.okdownload.core.breakpoint;

/** The SDK's name for OkDownload's BlockInfo (passed on, not read). */
public class BlockInfo {
}
