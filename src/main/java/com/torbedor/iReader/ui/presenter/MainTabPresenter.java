/*
 * Opens the new-user gift dialog over the main tab's activity, only while the presenter still
 * holds its fragment and that fragment has an activity, since onDestroy clears mView.
 */
package com.torbedor.iReader.ui.presenter;

import androidx.fragment.app.FragmentActivity;

import com.torbedor.iReader.read.task.NewUsrGiftData;
import com.torbedor.iReader.read.task.dialog.NewUserTaskDialogHelper;
import com.torbedor.iReader.ui.fragment.MainTabFragment;

/** The main screen's presenter: the dialogs it opens over the tabs. */
public class MainTabPresenter extends FragmentPresenter<MainTabFragment> {

    public MainTabPresenter(MainTabFragment view) {
        super(view);
    }

    public void showNewUserGiftDialog(NewUsrGiftData data) {
        if (isViewAttached() && mView.getActivity() != null) {
            NewUserTaskDialogHelper.getInstance().showNewUserTaskDialog((FragmentActivity) mView.getActivity(), data);
        }
    }
}
