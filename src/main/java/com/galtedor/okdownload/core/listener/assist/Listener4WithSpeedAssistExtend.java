/*
 * Holds the wrapper for the library's speed model that infoReady listeners receive.
 */
package com.galtedor.okdownload.core.listener.assist;

import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;

/** The SDK's name for OkDownload's Listener4SpeedAssistExtend. */
public class Listener4WithSpeedAssistExtend {

    public static class Listener4SpeedModel {
        private final Listener4SpeedAssistExtend.Listener4SpeedModel model;

        public Listener4SpeedModel(Listener4SpeedAssistExtend.Listener4SpeedModel model) {
            this.model = model;
        }

        /** The task's speed so far. */
        public String b() {
            // Gives empty text when the model or its task speed is null, so callers need no null
            // check.
            return model == null || model.getTaskSpeed() == null ? "" : model.getTaskSpeed().speed();
        }
    }
}
