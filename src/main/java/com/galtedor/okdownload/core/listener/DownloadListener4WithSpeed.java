/*
 * Lets SDK code follow a download without touching the library's types. A subclass implements
 * eight abstract callbacks that are told apart only by their parameter lists. toListener builds a
 * library listener that forwards each library callback to one of them. On the way it swaps the
 * library task for the wrapper it was given and wraps the breakpoint, block, speed and model
 * objects in SDK types. DownloadTask.a(listener) calls toListener once per enqueue.
 */
package com.galtedor.okdownload.core.listener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galtedor.okdownload.DownloadTask;
import com.galtedor.okdownload.SpeedCalculator;
import com.galtedor.okdownload.core.breakpoint.BlockInfo;
import com.galtedor.okdownload.core.breakpoint.BreakpointInfo;
import com.galtedor.okdownload.core.cause.EndCause;
import com.galtedor.okdownload.core.listener.assist.Listener4WithSpeedAssistExtend;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;

import java.util.List;
import java.util.Map;

/**
 * The SDK's name for OkDownload's DownloadListener4WithSpeed: taskStart a, connectStart b,
 * connectEnd a, progressBlock a, blockEnd a, progress a, infoReady a, taskEnd a.
 */
public abstract class DownloadListener4WithSpeed {

    /**
     * The task argument in every callback is the SDK wrapper passed to toListener, not a new one.
     */
    public abstract void a(@NonNull DownloadTask task);

    public abstract void b(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaders);

    /**
     * This overload differs from the progressBlock overload only by taking (int, Map) instead of
     * (long, SpeedCalculator) after the block index.
     */
    public abstract void a(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaders);

    /**
     * This has the same arity as the blockEnd overload. The third parameter's type, long versus
     * BlockInfo, picks which method runs.
     */
    public abstract void a(@NonNull DownloadTask task, int blockIndex, long currentBlockOffset, @NonNull SpeedCalculator blockSpeed);

    public abstract void a(@NonNull DownloadTask task, int blockIndex, BlockInfo info, @NonNull SpeedCalculator blockSpeed);

    /**
     * currentOffset counts bytes for the whole task, not for one block.
     */
    public abstract void a(@NonNull DownloadTask task, long currentOffset, @NonNull SpeedCalculator taskSpeed);

    public abstract void a(@NonNull DownloadTask task, @NonNull BreakpointInfo info, boolean fromBreakpoint, @NonNull Listener4WithSpeedAssistExtend.Listener4SpeedModel model);

    /**
     * cause is mapped from the library's cause by name. e is nullable, so check it before use.
     */
    public abstract void a(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception e, @NonNull SpeedCalculator taskSpeed);

    /** The library's listener for one task, calling this one. */
    public com.liulishuo.okdownload.DownloadListener toListener(final DownloadTask t) {
        // A new anonymous library listener is made on each call and captures t. The library's own
        // task argument in every callback is ignored in favour of t.
        return new com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed() {
            @Override
            public void taskStart(@NonNull com.liulishuo.okdownload.DownloadTask task) {
                a(t);
            }

            @Override
            public void connectStart(@NonNull com.liulishuo.okdownload.DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaders) {
                b(t, blockIndex, requestHeaders);
            }

            @Override
            public void connectEnd(@NonNull com.liulishuo.okdownload.DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaders) {
                a(t, blockIndex, responseCode, responseHeaders);
            }

            @Override
            public void infoReady(@NonNull com.liulishuo.okdownload.DownloadTask task, @NonNull com.liulishuo.okdownload.core.breakpoint.BreakpointInfo info, boolean fromBreakpoint, @NonNull Listener4SpeedAssistExtend.Listener4SpeedModel model) {
                // Library objects are wrapped afresh in each callback, so a wrapper is never the
                // same instance across calls.
                a(t, new BreakpointInfo(info), fromBreakpoint, new Listener4WithSpeedAssistExtend.Listener4SpeedModel(model));
            }

            @Override
            public void progressBlock(@NonNull com.liulishuo.okdownload.DownloadTask task, int blockIndex, long currentBlockOffset, @NonNull com.liulishuo.okdownload.SpeedCalculator blockSpeed) {
                a(t, blockIndex, currentBlockOffset, new SpeedCalculator(blockSpeed));
            }

            @Override
            public void progress(@NonNull com.liulishuo.okdownload.DownloadTask task, long currentOffset, @NonNull com.liulishuo.okdownload.SpeedCalculator taskSpeed) {
                a(t, currentOffset, new SpeedCalculator(taskSpeed));
            }

            @Override
            public void blockEnd(@NonNull com.liulishuo.okdownload.DownloadTask task, int blockIndex, com.liulishuo.okdownload.core.breakpoint.BlockInfo info, @NonNull com.liulishuo.okdownload.SpeedCalculator blockSpeed) {
                a(t, blockIndex, new BlockInfo(info), new SpeedCalculator(blockSpeed));
            }

            @Override
            public void taskEnd(@NonNull com.liulishuo.okdownload.DownloadTask task, @NonNull com.liulishuo.okdownload.core.cause.EndCause cause, @Nullable Exception realCause, @NonNull com.liulishuo.okdownload.SpeedCalculator taskSpeed) {
                // valueOf on the name throws IllegalArgumentException if the library raises a
                // cause that this enum lacks.
                a(t, EndCause.valueOf(cause.name()), realCause, new SpeedCalculator(taskSpeed));
            }
        };
    }
}
