/*
 * A tab page built in code: one padded TextView showing the ad SDK's version and the host app's
 * package name.
 */
package com.kwad.devTools.f;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.kwad.devTools.SdkVersion;

/** Tab "基础信息": the ad SDK version and the app. */
public class ToolsPageFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(inflater.getContext());
        text.setPadding(40, 40, 40, 40);
        // The text is built once per view creation and does not update while that view lives.
        text.setText("SDK版本: " + SdkVersion.getVersion() + "\n应用包名: " + inflater.getContext().getPackageName());
        return text;
    }
}
