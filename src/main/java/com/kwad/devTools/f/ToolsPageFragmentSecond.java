/*
 * A tab page built in code: one padded TextView showing the stored conversion type and material
 * type option texts.
 */
package com.kwad.devTools.f;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.kwad.devTools.e.ConfigStore;

/** Tab "全局配置": the conversion and material type options the SDK stored. */
public class ToolsPageFragmentSecond extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(inflater.getContext());
        text.setPadding(40, 40, 40, 40);
        // The stored texts appear raw. With nothing stored, each label is followed by nothing.
        text.setText("转化类型: " + ConfigStore.getConvTypeConfig(inflater.getContext())
                + "\n素材类型: " + ConfigStore.getMaterialTypeConfig(inflater.getContext()));
        return text;
    }
}
