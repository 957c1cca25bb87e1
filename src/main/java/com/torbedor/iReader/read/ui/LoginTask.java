/*
 * Opens account login from the fragment's activity; HttpEventHandler runs it on the UI thread
 * after code 50000.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.account.AccountHelper;

class LoginTask implements Runnable {

    final HttpEventHandler task;

    LoginTask(HttpEventHandler task) {
        this.task = task;
    }

    @Override
    public void run() {
        AccountHelper.login(this.task.fragment.getActivity(), null);
    }
}
