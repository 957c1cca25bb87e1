package com.torbedor.iReader.bookshelf.ui;

import com.torbedor.iReader.bookshelf.manager.BookShelfDataManager;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/** A page showing the shelf's books in a grid (mAdapter), with the shelf ad among them when the ad module has one. */
public class BaseFAVFragment extends BaseFragment {

    protected BookshelfGridAdapter mAdapter;

    public boolean isBookshelfAdShown() {
        return AdUtil.isShowAd(ProxyFactory.createProxy(AdProxy.class), "BOOKSHELF");
    }

    public IAdView getShelfAdView() {
        return ProxyFactory.createProxy(AdProxy.class).getAdView(getActivity(), getHandler(), "BOOKSHELF");
    }

    /** From any thread: reloads the shelf from the tables and redraws the grid, on the main thread. */
    public void refreshShelf() {
        getHandler().post(this::onShelfRefreshed);
    }

    public void onShelfRefreshed() {
        BookShelfDataManager.getInstance().onShelfDataChanged();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
