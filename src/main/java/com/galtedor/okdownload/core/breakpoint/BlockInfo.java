package com.galtedor.okdownload.core.breakpoint;

/** The SDK's name for OkDownload's BlockInfo: it carries the library's block info on. */
public class BlockInfo {
    private final com.liulishuo.okdownload.core.breakpoint.BlockInfo info;

    public BlockInfo(com.liulishuo.okdownload.core.breakpoint.BlockInfo info) {
        this.info = info;
    }
}
