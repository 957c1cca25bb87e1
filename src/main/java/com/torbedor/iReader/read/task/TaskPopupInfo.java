/*
 * Describes one task popup as an immutable value made through its Builder. Key and task are fixed
 * in the Builder's constructor, while title, content and button text are optional chained setters.
 * build copies all five into final fields.
 */
package com.torbedor.iReader.read.task;

/** A task popup on leaving the reader: its task, title, text and button. */
public class TaskPopupInfo {
    public final String key;
    public final ReadGoldTask task;
    public final String title;
    public final String content;
    public final String buttonText;

    /**
     * Package-private, so code outside this package gets instances only from Builder.build.
     */
    TaskPopupInfo(Builder b) {
        key = b.key;
        task = b.task;
        title = b.title;
        content = b.content;
        buttonText = b.buttonText;
    }

    public static class Builder {
        private final String key;
        private final ReadGoldTask task;
        private String title;
        private String content;
        private String buttonText;

        /**
         * Key and task are required by this constructor; neither is checked for null.
         */
        public Builder(String key, ReadGoldTask task) {
            this.key = key;
            this.task = task;
        }

        /**
         * Each setter returns the same builder. A text that is never set stays null in the built
         * popup.
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setButtonText(String buttonText) {
            this.buttonText = buttonText;
            return this;
        }

        /**
         * Each call makes a new instance from the builder's current values. Later setter calls
         * don't change a popup already built.
         */
        public TaskPopupInfo build() {
            return new TaskPopupInfo(this);
        }
    }
}
