package com.torbedor.iReader.ad.video;

/** Tells the unlock's callback, on the UI thread, how many chapters the reward unlocked. */
class UnlockSuccessRunnable implements Runnable {
    final UnlockHttpListener listener;

    UnlockSuccessRunnable(UnlockHttpListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.callback != null) {
            listener.callback.onSuccess(listener.rewardNum);
        }
    }
}
