/*
 * Turns accelerometer readings into shake gestures for a native ad view and reports them to a
 * ShakeCallBack and to the bound NativeAdData. Each reading's speed is the size of the change
 * since the previous reading divided by the time elapsed. The inner sensor listener runs a
 * start/collect/end cycle over these samples in shakeList, and at the end it checks the average
 * speed and several gates before firing. bindAd sets the thresholds or blocks shaking, visibility
 * changes start and stop both the listener and the icon animation, and detaching or release()
 * stops listening. The view and its inner listener share all of this state.
 */
package com.galtedor.adsdk.view.ext;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.galtedor.adsdk.GaltedorSDK;
import com.galtedor.adsdk.R;
import com.galtedor.adsdk.bean.ShakeInfo;
import com.galtedor.adsdk.bean.ViewArea;
import com.galtedor.adsdk.comm.DebugLogger;
import com.galtedor.adsdk.comm.DoubleClickFilter;
import com.galtedor.adsdk.comm.Logger;
import com.galtedor.adsdk.nativ.NativeAdData;
import com.galtedor.adsdk.view.imageview.ShakeImageView;

import java.util.ArrayList;

public class NativeShakeLayout extends LinearLayout {
    public static final String TAG = GaltedorSDK.TAG + "yao";
    private static final int SPEED_SHRESHOLD = 80; // 速度阈值，当摇晃速度达到这值后产生作用
    private static final int SPEED_SHRESHOLD_MIN = 15; // 速度阈值的最小值
    private static final int SPEED_SHAKE_DURATION_TIME_DEFAULT = 500; // 默认按达到速度阀值500ms时为有效的一次摇一摇
    private static final int SPEED_SHAKE_DURATION_TIME_MIN = 50; // 摇一摇持续时长的最小值

    /**
     * Previous reading per axis. These start at 0, so the first reading's deltas are its full raw
     * values.
     */
    private float mLastX;
    private float mLastY;
    private float mLastZ;

    private Sensor accelerometerSensor = null; // 加速度传感器
    private SensorManager sensorManager; // 传感器类管理器
    private ShakeSensorEventListener shakeSensorEventListener; // 传感器事件监听器
    private long mLastShakeTime = 0;

    private boolean isBlockShakeEvent = false; // 屏蔽摇一摇事件
    /**
     * Wall-clock time of the previous reading. It is 0 at first, so the first interval spans the
     * whole epoch and that speed is far below any threshold. It is not reset on unregister, so the
     * first reading after re-registering is measured over the whole gap.
     */
    private long mLastUpdateTime = 0L;

    private NativeAdData adData;
    private boolean isDownloadingCanClick = false;// downloading 时是否可以点击

    private ShakeCallBack callBack;

    private ShakeImageView shakeImageView;
    /**
     * Replaced by setShakeParams. It is compared both with each reading's speed and with the
     * shake's average speed.
     */
    private int shakeSpeed = SPEED_SHRESHOLD; // 摇晃速度
    private int shakeDurationTime = SPEED_SHAKE_DURATION_TIME_DEFAULT; // 一次摇晃事件的持续时长
    /**
     * Filled between a shake's start and its end, then cleared when the shake ends.
     */
    private ArrayList<ViewArea> shakeList = new ArrayList<>(); // 一个摇晃事件相关数据集合

    private float mShakeMaxX = 0; // 一次摇晃事件内最大的摇晃值
    private float mShakeMaxY = 0; // 一次摇晃事件内最大的摇晃值
    private float mShakeMaxZ = 0; // 一次摇晃事件内最大的摇晃值
    private float mShakeMaxSpeed = 0; // 一次摇晃事件内最大的速度
    private DoubleClickFilter fastDoubleClick = new DoubleClickFilter();

    /**
     * Last visibility acted on. -1 matches no real value, so the first VISIBLE, INVISIBLE or GONE
     * after creation or after a reattach is always handled.
     */
    private int mViewVisible = -1;
    /**
     * Window focus. A shake that ends while the window lacks focus is dropped.
     */
    private boolean hasFocus = true;

    public NativeShakeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public NativeShakeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public NativeShakeLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NativeShakeLayout(Context context) {
        super(context);
        init(context);
    }

    /**
     * Mean of field x over the stored samples, skipping values above Integer.MAX_VALUE (an
     * infinite speed from two readings with the same timestamp). For example, x values 90,
     * Infinity, 110 and 100 give (90+110+100)/3 = 100. Returns 0 when the list is empty.
     */
    private float getAvgSpeed() {
        int size = shakeList.size();
        float allSpeed = 0f;
        if (size > 0) {
            int infinity = 0;
            for (int i = 0; i < size; i++) {
                ViewArea item = shakeList.get(i);
                float speed = item.x;

                if (speed > Integer.MAX_VALUE) {
                    infinity++;
                    Logger.w(TAG, "----Infinity--------" + i);
                } else {
                    allSpeed += speed;
                }
            }
            allSpeed = allSpeed / (size - infinity);
        }
        return allSpeed;
    }

    /**
     * Averages fields y, width and height over the same samples getAvgSpeed keeps (finite x) and
     * returns them in that order. The array stays {0,0,0} when the list is empty or every sample
     * was skipped.
     */
    private float[] getSpeedXyz() {
        float[] location = new float[3];

        int size = shakeList.size();
        if (size > 0) {
            float ax = 0;
            float ay = 0;
            float az = 0;
            int infinity = 0;

            for (int i = 0; i < size; i++) {
                ViewArea item = shakeList.get(i);
                if (item.x > Integer.MAX_VALUE) {
                    infinity++;
                    Logger.w(TAG, "----Infinity--------" + i);
                } else {
                    ax += item.y;
                    ay += item.width;
                    az += item.height;
                }
            }

            int len = (size - infinity);
            if (len > 0) {
                ax = ax / len;
                ay = ay / len;
                az = az / len;
                location[0] = ax;
                location[1] = ay;
                location[2] = az;
            }
        }
        return location;
    }


    /**
     * Sets the per-shake maxima to one sample. It is called at shake start and by updateMaxXyz.
     */
    private void init(float speed, float shakeX, float shakeY, float shakeZ, float timeSecond) {
        mShakeMaxSpeed = speed;
        mShakeMaxX = shakeX;
        mShakeMaxY = shakeY;
        mShakeMaxZ = shakeZ;
    }

    /**
     * Inflates the shake layout into this view and creates the listener. Nothing is registered
     * until the view becomes visible or registerSensorManager is called.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.mh_native_item_shake_view, this, true);

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shakeSensorEventListener = new ShakeSensorEventListener();
    }

    /**
     * Only a non-empty on-screen rectangle counts, so a view that is off screen or clipped to zero
     * size blocks the shake.
     */
    private boolean isShakeViewInVisibleRect() {
        Rect mGlobalVisibleRect = new Rect();
        if (this.getGlobalVisibleRect(mGlobalVisibleRect) && mGlobalVisibleRect.width() > 0 && mGlobalVisibleRect.height() > 0) {
            DebugLogger.i(TAG, "View in visible rect=" + mGlobalVisibleRect);
            return true;
        } else {
            DebugLogger.w(TAG, "View not in visible rect=" + mGlobalVisibleRect);
            return false;
        }
    }

    /**
     * Rejects infinite speeds, which arise when two readings share a timestamp.
     */
    private boolean isValidSpeed(double speed) {
        if (speed > Integer.MAX_VALUE) {
            return false;
        } else
            return true;
    }

    /**
     * Values come from the ad. A speed below 15 is raised to 15 and a duration below 50 ms to 50
     * ms, so a configured speed of 10 becomes 15. A zero (or null shakeInfo) takes the defaults
     * instead, and with null shakeInfo the block flag keeps its earlier value.
     */
    private void setShakeParams(ShakeInfo shakeInfo) {
        int speed = 0;
        int durationTime = 0;
        if (shakeInfo != null) {
            isBlockShakeEvent = shakeInfo.isBlockShakeEvent;
            speed = shakeInfo.shakeSpeed;
            durationTime = shakeInfo.shakeDuration;
            Logger.i(TAG, "setShakeParams MhShakeInfo  shakeSpeed== " + speed + "    shakeDurationTime==" + durationTime + " isBlockShakeEvent=" + isBlockShakeEvent);
        }

        if (speed == 0) {
            shakeSpeed = SPEED_SHRESHOLD;
            Logger.i(TAG, "setShakeParams MhShakeInfo  shakeSpeed== 0    set def==" + shakeSpeed);
        }

        if (durationTime == 0) {
            shakeDurationTime = SPEED_SHAKE_DURATION_TIME_DEFAULT;
            Logger.i(TAG, "setShakeParams MhShakeInfo  shakeDurationTime== 0    set def==" + shakeDurationTime);
        }


        if (speed != 0 && speed < SPEED_SHRESHOLD_MIN) {
            shakeSpeed = SPEED_SHRESHOLD_MIN;
            Logger.i(TAG, "setShakeParams MhShakeInfo  shakeSpeed< " + SPEED_SHRESHOLD_MIN + "    set def==" + shakeSpeed);
        } else if (speed != 0) {
            shakeSpeed = speed;
            Logger.i(TAG, "setShakeParams MhShakeInfo  use  net " + SPEED_SHRESHOLD_MIN);
        }

        if (durationTime != 0 && durationTime < SPEED_SHAKE_DURATION_TIME_MIN) {
            shakeDurationTime = SPEED_SHAKE_DURATION_TIME_MIN;
            Logger.i(TAG, "setShakeParams  " + durationTime + "  <== min value" + SPEED_SHAKE_DURATION_TIME_MIN + "    use shakeDurationTime==" + shakeDurationTime);
        } else if (durationTime != 0) {
            shakeDurationTime = durationTime;
            Logger.i(TAG, "setShakeParams MhShakeInfo  use  net=" + shakeDurationTime);
        }
        // Blocking stops listening at once, and registerSensorManager will not register again
        // while the flag stays set.
        if (isBlockShakeEvent) {
            Logger.w(TAG, "isBlockShakeEvent shake");
            unregisterSensorManager();
        }
    }

    /**
     * Acts only when the value differs from the last one handled. VISIBLE starts the animation and
     * listening, while INVISIBLE and GONE stop both. A repeated value is ignored but still
     * recorded.
     */
    private void visibilityChanged(int visible) {
        Logger.i(TAG, "------onVisibilityChanged------------" + visible);
        if (visible != mViewVisible && visible == VISIBLE) {
            Logger.i(TAG, "------onVisibilityChanged------VISIBLE------" + visible);
            startShakeAnim();
            registerSensorManager();
        } else if (visible != mViewVisible && visible == INVISIBLE) {
            Logger.i(TAG, "------onVisibilityChanged------INVISIBLE------" + visible);
            stopShakeAnim();
            unregisterSensorManager();
        } else if (visible != mViewVisible && visible == GONE) {
            Logger.i(TAG, "------onVisibilityChanged------GONE------" + visible);
            stopShakeAnim();
            unregisterSensorManager();
        } else {
            Logger.w(TAG, "onVisibilityChanged ignore");
        }
        mViewVisible = visible;
    }

    /**
     * Binding a null ad, or an ad without the shake interface effect, sets the block flag and
     * stops listening. The flag stays set until an ad whose shake info clears it is bound, because
     * null shake info leaves the flag unchanged.
     */
    @Keep
    public void bindAd(NativeAdData data) {
        adData = data;
        DebugLogger.i(TAG, "bindAd");
        if (null != data && data.isShakeInterfaceEffect()) {
            setShakeParams(data.getShakeInfo());
        } else {
            isBlockShakeEvent = true;
            unregisterSensorManager();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        DebugLogger.i(TAG, "onDetachedFromWindow");
        super.onDetachedFromWindow();
        unregisterSensorManager();
        // Reset so that reattaching and becoming visible again registers the listener again.
        mViewVisible = -1;
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Logger.i(TAG, "------changedView=" + changedView + "  this=" + this);
        // changedView is either this view or an ancestor whose visibility changed.
        if (changedView == this) {
            visibilityChanged(visibility);
        } else {
            // An ancestor becoming visible counts only when this view itself is VISIBLE.
            if (visibility == VISIBLE) {
                if (getVisibility() == View.VISIBLE) {
                    Logger.i(TAG, "------DecorView visible and this view visible----");
                    visibilityChanged(visibility);
                } else {
                    Logger.w(TAG, "------DecorView visible  this invisible ignore---");
                }
            } else {
                // An ancestor hidden as GONE maps to GONE and any other hidden state maps to
                // INVISIBLE. Both stop the animation and listening.
                int v_gone = GONE;
                if (visibility != GONE) {
                    v_gone = INVISIBLE;
                }
                visibilityChanged(v_gone);
            }
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Logger.i(TAG, "onWindowFocusChanged hasFocus=" + hasFocus);
        this.hasFocus = hasFocus;
    }

    @Keep
    public void registerSensorManager() {
        // Unregistering first keeps the single listener from being registered twice.
        unregisterSensorManager();
        // The default accelerometer is looked up once and then cached.
        if (null != sensorManager && null == accelerometerSensor) { // 默认加速度感应器
            accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (null != sensorManager) { // 注册事件监听器
            if (!isBlockShakeEvent) {
                try {
                    DebugLogger.i(TAG, "------registerListener------------");
                    // Errors during registration are printed and swallowed.
                    sensorManager.registerListener(shakeSensorEventListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                DebugLogger.w(TAG, "------block event------------");
            }
        }
    }

    /**
     * Stops the animation and listening and drops the ad, so a completed shake no longer reaches
     * onShaked until bindAd supplies an ad again.
     */
    @Keep
    public void release() {
        if (shakeImageView != null) {
            shakeImageView.stopShakeAnim();
        }

        unregisterSensorManager();
        adData = null;
    }

    /**
     * When true, a shake is forwarded to the ad even while the ad reports isDownloading().
     */
    @Keep
    public void setDownloadingSLDSimulatorClick(boolean canClick) {
        isDownloadingCanClick = canClick;
    }

    public void setOnShakeCallBack(ShakeCallBack callBack) {
        this.callBack = callBack;
    }

    @Keep
    public void startShakeAnim() {
        if (shakeImageView == null) {
            shakeImageView = findViewById(R.id.mh_shake_center_icon);
        }
        if (shakeImageView != null) {
            shakeImageView.startShakeAnim();
        }
    }

    @Keep
    public void stopShakeAnim() {
        if (shakeImageView == null) {
            shakeImageView = findViewById(R.id.mh_shake_center_icon);
        }
        if (shakeImageView != null) {
            shakeImageView.stopShakeAnim();
        }
    }

    @Keep
    public void unregisterSensorManager() {
        try {
            if (null != sensorManager) { // 取消监听器
                DebugLogger.i(TAG, "------unregisterSensorManager------------");
                sensorManager.unregisterListener(shakeSensorEventListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the largest finite speed seen in the current shake, with its axis values. A slower or
     * infinite sample leaves them unchanged.
     */
    private void updateMaxXyz(float speed, float shakeX, float shakeY, float shakeZ, float timeSecond) {
        // 保存一次摇晃事件内的最大摇晃值和摇晃速度

        if (speed > mShakeMaxSpeed && speed < Integer.MAX_VALUE) {
            init(speed, shakeX, shakeY, shakeZ, timeSecond);
        }
    }

    /**
     * Forwards the shake to the bound ad. It returns early when there is no ad, or when the ad is
     * downloading unless downloading clicks are allowed. Exceptions from onShaked are printed and
     * swallowed.
     */
    private void shakeEnd(float x, float y, float z) {
        try {
            if (isDownloadingCanClick) {
                if (adData == null) {
                    return;
                }
            } else if (adData == null || adData.isDownloading()) {
                return;
            }
            adData.onShaked(this, x, y, z);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface ShakeCallBack {
        void shakeStart();

        void shakeEnd(View view, float x, float y, float z);
    }

    /**
     * startTime marks the first reading of the current shake, and isEnd is true between shakes.
     */
    class ShakeSensorEventListener implements SensorEventListener {
        private long startTime = 0L;

        private boolean isEnd = true;

        /**
         * 重力感应器感应获得变化数据
         */
        public void onSensorChanged(SensorEvent event) {
            int sensorType = event.sensor.getType();
            // values[0]:X轴，values[1]：Y轴，values[2]：Z轴
            float[] values = event.values;
            // Only accelerometer events with at least three values are used.
            if (sensorType == Sensor.TYPE_ACCELEROMETER&&values!=null&&values.length>=3) {
                // 现在检测时间
                float x = values[0];  // x + 横向右
                float y = values[1];  // y + 前向上
                float z = values[2];  // z + 后向下
                float dx = x - mLastX;
                float dy = y - mLastY;
                float dz = z - mLastZ;
                mLastX = x;
                mLastY = y;
                mLastZ = z;
                long currentUpdateTime = System.currentTimeMillis();
                long timeInterval = currentUpdateTime - mLastUpdateTime;
                mLastUpdateTime = currentUpdateTime;
                // 计算速度
                double deltaSpeed = Math.sqrt(dx * dx + dy * dy + dz * dz) * 1000.0 / timeInterval;
                // Start: the reading reaches the threshold, it is finite, no shake is in progress,
                // and more than shakeDurationTime has passed since the last start. After a shake
                // ends its start is already older than the duration, so the next fast reading can
                // start a new shake at once.
                if (deltaSpeed >= shakeSpeed && isValidSpeed(deltaSpeed) && (System.currentTimeMillis() - startTime) > shakeDurationTime && isEnd) {
                    // 第一个大于速度阈值的点，认为是一次摇晃事件的开始
                    init((float) deltaSpeed, x, y, z, timeInterval);
                    shakeList.add(new ViewArea((float) deltaSpeed, x, y, z, timeInterval));
                    Logger.i(TAG, "shakeStart speed=" + deltaSpeed + " x=" + x + " y=" + y + " z=" + z);
                    // 开始摇晃事件...
                    if (!isBlockShakeEvent && callBack != null) {
                        callBack.shakeStart();
                    }
                    // From here, readings within shakeDurationTime go to the collecting branch
                    // further down.
                    startTime = System.currentTimeMillis(); // 记录这一个时间 是第一次进入有效值域内的时间点
                    isEnd = false;
                } else if (startTime != 0 && (System.currentTimeMillis() - startTime) > shakeDurationTime && !isEnd) { // 判断摇晃结束事件
                    // 超过摇晃持续时长后的第一个点认为是这次摇一摇事件的结束点
                    isEnd = true; // 结束标志开启

                    // The end reading is added only when the shake has fewer than three samples,
                    // so a short shake gets one more sample to average.
                    if (shakeList.size() < 3)
                        shakeList.add(new ViewArea((float) deltaSpeed, x, y, z, timeInterval));
                    Logger.i(TAG, "update speed=" + deltaSpeed + " x=" + x + " y=" + y + " z=" + z);
                    updateMaxXyz((float) deltaSpeed, x, y, z, timeInterval);

                    // The shake counts only if the mean speed of its samples, not just its first
                    // reading, reaches the threshold. For example, samples 90, 60 and 60 against a
                    // threshold of 80 average 70 and are ignored.
                    double avg = getAvgSpeed();
                    // 平均速度满足要求、有焦点、未屏蔽、非快速重复摇晃且在可见区域内才表示有效
                    Logger.i(TAG, "shakeEnd  shakeDurationTime== " + shakeDurationTime + "    shakeSpeed==" + avg + "   avg==" + avg + "   timeInterval==" + timeInterval);
                    if (avg >= shakeSpeed) {
                        if (hasFocus) {
                            if (!isBlockShakeEvent) {
                                Logger.i(TAG, "shakeEnd");
                                // A shake that fastDoubleClick's isFastDoubleClick reports as too
                                // soon is ignored.
                                if (!fastDoubleClick.isFastDoubleClick()) {
                                    // do shake
                                    if (isShakeViewInVisibleRect()) {
                                        float[] speedXyz = getSpeedXyz();
                                        // With no callback set, the ad's onShaked is not reached
                                        // either.
                                        if (callBack != null) {
                                            Logger.w(TAG, "shakeEnd speed=" + speedXyz[0] + " x=" + speedXyz[1] + " y=" + y + " z=" + speedXyz[2]);
                                            callBack.shakeEnd(NativeShakeLayout.this, speedXyz[0], speedXyz[1], speedXyz[2]);
                                            shakeEnd(speedXyz[0], speedXyz[1], speedXyz[2]);
                                        }
                                    } else {
                                        DebugLogger.w(TAG, "shakeEnd  end shake  not in visible rect ignore");
                                    }
                                } else {
                                    Logger.w(TAG, "shakeEnd  fast shake  ignore");
                                }
                            } else {
                                Logger.w(TAG, "shakeEnd  ext  ignore");
                            }
                        } else {
                            Logger.w(TAG, "shakeEnd  invisible  ignore");
                        }
                    } else
                        Logger.w(TAG, "shake shake speed low  ignore");
                    // Cleared whatever the outcome, so the next shake starts from an empty list.
                    shakeList.clear();
                } else if (startTime != 0 && (System.currentTimeMillis() - startTime) < shakeDurationTime && !isEnd) {
                    // Collect: readings after the start and within shakeDurationTime are added
                    // whatever their speed. A reading exactly shakeDurationTime after the start
                    // matches neither branch and is dropped.
                    updateMaxXyz((float) deltaSpeed, x, y, z, timeInterval);
                    shakeList.add(new ViewArea((float) deltaSpeed, x, y, z, timeInterval));
                    Logger.i(TAG, "speed == speed=" + deltaSpeed + " x=" + x + " y=" + y + " z=" + z);
                }
            }
        }

        /**
         * Accuracy changes are ignored.
         */
        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    }
}
