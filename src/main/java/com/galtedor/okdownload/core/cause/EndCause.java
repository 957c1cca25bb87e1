package com.galtedor.okdownload.core.cause;

/** The SDK's name for OkDownload's EndCause (same constants). */
public enum EndCause {
    COMPLETED, ERROR, CANCELED, FILE_BUSY, SAME_TASK_BUSY, PRE_ALLOCATE_FAILED
}
