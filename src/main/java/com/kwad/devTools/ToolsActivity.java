/*
 * Hosts the debug tool's three pages in a ViewPager, labels them through a custom tab layout, and
 * warns when the running SDK version differs from the one this tool expects. onCreate builds the
 * fragments, checks that the titles match the page count, wires the tab layout to the pager, and
 * runs the version check last.
 */
package com.kwad.devTools;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.cy.library.test_tools.R;
import com.kwad.devTools.f.ToolsPageFragment;
import com.kwad.devTools.f.ToolsPageFragmentSecond;
import com.kwad.devTools.f.ToolsPageFragmentThird;
import com.kwad.devTools.widget.KsTabLayout;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import widgets.ToastHelper;

@Keep
public class ToolsActivity extends FragmentActivity {
    /**
     * Tab labels in page order. Their count must equal the number of fragments added in onCreate,
     * three here, or onCreate throws.
     */
    private final String[] titles = {"基础信息", "全局配置", "广告位配置"};
    private final List<Fragment> fragments = new ArrayList();

    /**
     * Compares a fixed version string with SdkVersion.getVersion() and shows a long toast only on
     * a mismatch. The activity keeps running either way.
     */
    private void checkVersion() {
        if (!"3.3.63".equals(SdkVersion.getVersion())) {
            ToastHelper.show(Toast.makeText(this, "测试工具版本与广告sdk版本不匹配，建议改用版本匹配的调试工具", Toast.LENGTH_LONG));
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.ksad_activity_tools);
        findViewById(R.id.ksad_iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                ToolsActivity.this.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        ViewPager viewPager = (ViewPager) findViewById(R.id.ksad_view_pager);
        KsTabLayout ksTabLayout = (KsTabLayout) findViewById(R.id.ksad_tab_layout);
        this.fragments.add(new ToolsPageFragment());
        this.fragments.add(new ToolsPageFragmentSecond());
        this.fragments.add(new ToolsPageFragmentThird());
        viewPager.setAdapter(new ToolsPagerAdapter(getSupportFragmentManager(), this.fragments));
        String[] titles = this.titles;
        if (viewPager == null || viewPager.getAdapter() == null) {
            throw new IllegalStateException("viewPager or viewPager adapter cannot be null");
        }
        if (titles == null || titles.length == 0) {
            throw new IllegalStateException("titles cannot be empty");
        }
        // Three titles against three pages passes. Adding a fragment without a title would throw
        // here.
        if (titles.length != viewPager.getAdapter().getCount()) {
            throw new IllegalStateException("titles length must be the same as page count");
        }
        // Attach the tab layout to the pager
        ksTabLayout.viewPager = viewPager;
        ksTabLayout.titles.clear();
        Collections.addAll(ksTabLayout.titles, titles);
        // Removing before adding keeps the tab layout registered only once as a page listener,
        // even if this wiring runs again.
        ksTabLayout.viewPager.removeOnPageChangeListener(ksTabLayout);
        ksTabLayout.viewPager.addOnPageChangeListener(ksTabLayout);
        // Runs after the titles and pager are set, so the tabs are built from them.
        ksTabLayout.refreshTabs();
        checkVersion();
    }
}
