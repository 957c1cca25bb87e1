/*
 * Presenter for CollectUserAgeFragment that adds nothing beyond the FragmentPresenter base it
 * hands the view to.
 */
package com.vellelor.iReader.ui.activity.SelectBook2;

import com.torbedor.iReader.ui.presenter.FragmentPresenter;

public class CollectUserAgePresenter extends FragmentPresenter<CollectUserAgeFragment> {

    public CollectUserAgePresenter(CollectUserAgeFragment view) {
        super(view);
    }
}
