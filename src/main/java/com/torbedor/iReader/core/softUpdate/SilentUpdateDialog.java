/*
 * Shows a bottom sheet announcing an app update, with a title, the description text, an install
 * button and a close button. Callers choose one of two entry points. prepareUpdate stores the
 * Activity and texts and opens the window at once. prepareSilentUpdate stores the same data, sets
 * skipDialog and hands the instance to the dialog queue through requestShow. show() inflates the
 * layout, lets bindViews size and wire it, then opens a ZYDialog and logs an exposure event, and
 * closeDialog uses skipDialog to pick between the queue's finish() and a local dismiss() that also
 * notifies SoftUpdateManager.
 */
package com.torbedor.iReader.core.softUpdate;

import android.app.Activity;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.AdStatistics;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.bookshelf.manager.BookShelfDataManager;
import com.torbedor.iReader.tools.MathUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.ui.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dialogqueue.QueuedDialog;

public class SilentUpdateDialog extends QueuedDialog<BaseFragment> implements SoftUpdateDialog {

    /**
     * Window built by show(). It is null before the first show and after dismiss(), and
     * isShowing() treats null as not showing.
     */
    private ZYDialog dialog;

    // 由prepareSilentUpdate置为true，关闭时走finish()
    private boolean skipDialog;

    /**
     * Held weakly so a queued instance does not keep the Activity alive; show() does nothing once
     * the Activity has been collected.
     */
    private WeakReference<Activity> activityRef;

    private String title;
    private String  content;

    /**
     * Only read by the scroll listener in bindViews, where true re-shows the top background on
     * every scroll change.
     */
    private boolean topBgVisible = false;


    public SilentUpdateDialog(BaseFragment baseFragment) {
        super(baseFragment);
    }


    /**
     * The queue may show this only when no window of it is already open and the bookshelf manager
     * grants the slot; both checks must pass.
     */
    @Override
    public boolean canShow() {
        if (isShowing()) {
            return false;
        }
        if (BookShelfDataManager.getInstance().canShowDialog(this)) {
            return true;
        }

        return false;
    }

    @Override
    public void requestShow() {
        super.requestShow();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public int getPriority() {
        // Fixed queue priority, the same value UpdateDialog returns.
        return 4;
    }

    @Override
    public void dismiss() {
        // Dismisses the window if one exists, then clears the reference so isShowing() turns
        // false. SoftUpdateManager is notified even when no window was open.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
        SoftUpdateManager.onDialogDismiss();
    }

    @Override
    public void closeDialog() {
        // Queued instances (skipDialog true) close through the queue's finish(); directly shown
        // ones close through dismiss().
        if(skipDialog) {
            finish();
        } else {
            dismiss();
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Two instances match when title, content and mode are all equal; objects of other types
        // fall back to the superclass check.
        if (obj instanceof SilentUpdateDialog) {
            SilentUpdateDialog dialog = (SilentUpdateDialog) obj;
            return Objects.equals(title, dialog.title)
                    &&Objects.equals(content, dialog.content)
                    &&skipDialog == dialog.skipDialog;
        }
        return super.equals(obj);
    }

    @Override
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

   /**
    * Shows immediately without queueing. skipDialog keeps its current value, so closing uses
    * dismiss() unless prepareSilentUpdate ran earlier on this same instance.
    */
   public void prepareUpdate(Activity activity, String content, String title) {
        if (activity == null) {
            return;
        }
        activityRef = new WeakReference<>(activity);

        this.title = title;
        this.content = content;

        show();

    }



    /**
     * Same setup as prepareUpdate, but it marks the instance as queued and asks the queue to show
     * it instead of opening the window here. A null Activity leaves the instance untouched.
     */
    public void prepareSilentUpdate(Activity activity, String content, String title) {
        if (activity == null) {
            return;
        }
        activityRef = new WeakReference<>(activity);

        this.title = title;
        this.content = content;

        skipDialog = true;

        requestShow();
    }

    @Override
    public void show() {

        // Requires a prior prepareUpdate or prepareSilentUpdate call, since activityRef is only
        // assigned there.
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        SoftUpdateTracker.onSilentDialogShow();

        View updateDesView = View.inflate(activity, com.dj.sevenRead.R.layout.soft_silence_update_des, null);

        bindViews(updateDesView,content,title);

        // Full-width bottom sheet whose content height wraps, with the screen behind dimmed to
        // 45%.
        dialog = ZYDialog.newDialog(activity)
                .setTheme(com.dj.sevenRead.R.style.tts_bottom_Dialog)
                .setAnimationId(com.dj.sevenRead.R.style.animation_default_dialog_buttom)
                .setGravity(Gravity.BOTTOM)
                .setTransparent(true)
                .setDimAmount(0.45f)
                .setContent(updateDesView)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setWindowWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .create();
        dialog.show();
        trackEvent("pop_window",null);
    }

    /**
     * Builds the analytics payload with fixed block, position and window labels. When a button
     * label is given, it is written under both content and button. Any JSON or tracking exception
     * is swallowed, so analytics failures never interrupt the dialog flow.
     */
    private void trackEvent(String eventName, String button) {
        try{
            JSONObject jo = new JSONObject();
            jo.put("block","弹窗");
            jo.put("position","版本升级静默下载弹窗");
            jo.put("window_name","版本升级静默下载弹窗");
            if(!TextUtils.isEmpty(button)) {
                jo.put("content",button);
                jo.put("button",button);
            }
            AdStatistics.track(eventName, jo);
        }catch (Exception e){

        }
    }


    private View.OnClickListener installListener =  new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // The context is read before closeDialog(), because the dismiss() path nulls dialog
            // and a later lookup would fail.
            SoftUpdateManager.install(dialog.getContext());
            closeDialog();
            trackEvent("click_window","立即安装");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private View.OnClickListener closeListener =  new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            closeDialog();
            trackEvent("click_window","关闭");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Fills the title and body, decides from a pre-measured height whether the body scrolls and
     * which fade views show, then wires both buttons.
     */
    private void bindViews(View updateDesView, String content, String title) {

        ImageView iv_close = (ImageView) updateDesView.findViewById(R.id.dialog_public_top_bar_title_close);
        TextView listView = (TextView) updateDesView.findViewById(R.id.soft_update_listViewId);

        TextView tvTitle = updateDesView.findViewById(com.dj.sevenRead.R.id.update_title);
        View shadowView = updateDesView.findViewById(com.dj.sevenRead.R.id.view_bottom_bg);
        View topBgView = updateDesView.findViewById(com.dj.sevenRead.R.id.view_top_bg);

        tvTitle.getPaint().setFakeBoldText(true);
        tvTitle.setText(title);

       //获取高度
        StaticLayout layout = new StaticLayout(content, listView.getPaint(),
                DeviceInfor.DisplayWidth() - Util.dipToPixel2(40), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
        // The StaticLayout above measures the text at screen width minus 40dp before the TextView
        // has been laid out, which gives its full height in advance.
        int textHeight = layout.getHeight();// 这里就是获取的文本高度
        int maxScrollHeight = Util.dipToPixel2(250);

        // Example: at density 3 the limit is 750px. A 900px body exceeds it, so both fade views
        // show and the TextView scrolls itself through ScrollingMovementMethod. A 600px body hides
        // the bottom shadow and leaves the top view as the layout set it.
        if (textHeight > maxScrollHeight) {
            //可滚动
            shadowView.setVisibility(View.VISIBLE);
            topBgView.setVisibility(View.VISIBLE);

            listView.setMovementMethod(new ScrollingMovementMethod() {
                @Override
                public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
                    return super.onTouchEvent(widget, buffer, event);
                }
            });
        } else {
            //不可滚动
            shadowView.setVisibility(View.GONE);

        }
        listView.setText(content);

        // View.setOnScrollChangeListener exists only from API 23, so older devices keep the shadow
        // state chosen above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            listView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                    if (topBgVisible) {
                        topBgView.setVisibility(View.VISIBLE);
                    }

                    // The bottom shadow stays visible while text remains below the visible area.
                    // Example: text 900px and view 750px: scrollY 100 gives 900 > 850, so it
                    // shows; scrollY 150 gives 900 > 900, false, so it hides.
                    if (getTextHeight(listView) > scrollY + listView.getHeight()) {
                        shadowView.setVisibility(View.VISIBLE);
                    } else {
                        shadowView.setVisibility(View.GONE);
                    }

                }
            });
        }

        View submit = updateDesView.findViewById(com.dj.sevenRead.R.id.Id_update_agree);
        submit.setOnClickListener(installListener);
        iv_close.setOnClickListener(closeListener);


    }
    /**
     * Returns the full laid-out text height: the top of the line after the last one equals the
     * bottom of the last line, plus compound top and bottom padding. It needs tv.getLayout(),
     * which exists once the view has been laid out, as it has by a scroll callback.
     */
    public int getTextHeight(TextView tv) {
        Layout layout = tv.getLayout();
        int desired = layout.getLineTop(tv.getLineCount());
        int padding = tv.getCompoundPaddingTop() + tv.getCompoundPaddingBottom();
        return desired + padding;
    }


    /**
     * 弹窗描述数据
     */
    private static class  SilentUpdateDescAdapter extends  BaseAdapter {
        private ArrayList<String> items = null;

        /**
         * Keeps the array's string entries in order and drops those MathUtil.isEmpty rejects.
         * Entries that fail to read are logged and skipped, and a null array yields an empty list.
         */
        private SilentUpdateDescAdapter(JSONArray array) {
            int size = array == null ? 0 : array.length();
            items = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                try {
                    String value = array.getString(i);
                    if(!MathUtil.isEmpty(value)) {
                        items.add(value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? "" : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String message = (String) getItem(position);
            TextView textView;
            // A freshly inflated row looks up its TextView once and stores it as the tag, so
            // recycled rows get it back from getTag().
            if (convertView == null){
                convertView = View.inflate(parent.getContext(), R.layout.soft_update_des_item, null);
                textView = convertView.findViewById(R.id.soft_update_des);
            }else{
                textView = (TextView) convertView.getTag();
            }
            textView.setText(message);
            convertView.setTag(textView);
            return convertView;
        }
    }
}
