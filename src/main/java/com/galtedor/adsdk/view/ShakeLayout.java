/*
 * Turns accelerometer readings into shake gestures for a layout that may hold a shake icon. The
 * sensor listener is registered when the layout becomes visible. It is unregistered when the
 * layout becomes invisible, gone (unless told otherwise), detached, or stopShake is called. Each
 * reading becomes a speed; one at or above shakeSpeed opens a window of shakeDurationTime ms that
 * collects samples. The first reading after the window closes it and calls shakeEnd if the
 * samples' average still reaches the threshold. Thresholds come from setShakeParams, results go to
 * ShakeCallback, and the centre icon animation runs independently.
 */
package com.galtedor.adsdk.view;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.galtedor.adsdk.R;
import com.galtedor.adsdk.bean.ViewArea;
import com.galtedor.adsdk.comm.DoubleClickFilter;
import com.galtedor.adsdk.comm.Logger;
import com.galtedor.adsdk.comm.DebugLogger;
import com.galtedor.adsdk.view.imageview.ShakeImageView;

import java.util.ArrayList;

public class ShakeLayout extends LinearLayout {
    //保存传感器管理者的引用
    private SensorManager sensorManager;
    /**
     * 传感器
     */
    private Sensor sensor = null;
    private long lastEventTime=0;
    /**
     * 记录每次传感器刷新时间，以此计算xyz移动速度
     */
    private long lastSampleTime=0;
    /**
     * 设置摇晃速度的阈值，超过这个速度，则认为是摇晃
     */
    private int shakeSpeed = 80; //默认80
    /**
     * 摇晃多久才算一次摇晃时长
     */
    private int shakeDurationTime = 500;//默认500毫秒
    /**
     * 保存每次摇晃采样点的速度
     */
    private ArrayList<ViewArea> speedSamples = new ArrayList<>();
    /**
     * 摇晃最高点
     */
    private float maxSpeedX=0;
    private float maxSpeedY=0;
    private float maxSpeedZ=0;

    /**
     * Peak speed of the current shake: recordPeak resets it at each start, and updatePeak only
     * raises it.
     */
    private float maxSpeed = 0;

    /**
     * 连续点击过滤器
     */
    private DoubleClickFilter fastShakeFilter = new DoubleClickFilter();

    //用来存放上一次的 xyz 的值
    private float lastX;
    private float lastY;
    private float lastZ;
    /**
     * A single listener instance is created in init and reused, so unregisterListener removes
     * exactly what registerSensor added.
     */
    private SensorListener sensorListener;
    private ShakeCallback shakeCallback;

    private ShakeImageView centerIcon;
    /**
     * -1 matches no View visibility constant, so after construction or detach the next visibility
     * callback always counts as a change.
     */
    private int lastVisibility=-1;

    //为true时GONE不反注册传感器
    private boolean unregisterWhenGone = false;

    public ShakeLayout(Context context) {
        super(context);
        init(context);
    }


    public ShakeLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShakeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ShakeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Every constructor calls this; the accelerometer itself is looked up later, in
     * registerSensor.
     */
    private void init(Context context){
        //从系统服务中获得传感器管理器
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        //创建传感器监听器
        sensorListener = new SensorListener();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.info("yao","onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.info("yao","onDetachedFromWindow");
        // Detaching always drops the listener. Resetting lastVisibility lets a later VISIBLE
        // callback register again, even if VISIBLE was the last state seen.
        unregisterSensor();
        lastVisibility = -1;
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // A change on an ancestor arrives with changedView set to that ancestor. Non-VISIBLE
        // values become GONE or INVISIBLE, and VISIBLE is passed on only when this view is itself
        // VISIBLE. Example: an ancestor turns VISIBLE while this view is GONE, so the method
        // returns without touching the sensor.
        if(changedView!=this) {
            //非自身改变导致的visible变化，只判断是不是非VISIBLE状态，不处理VISIBLE=0
            if (visibility != View.VISIBLE) {
                if(visibility==View.GONE){
                    visibility = View.GONE;
                } else{ //切换到后台需要反注册
                    visibility = View.INVISIBLE;
                }
            }else {//变成VISIBLE并且自己是VISIBLE
                if (getVisibility() == View.VISIBLE) {
                    Logger.info("yao", "------DecorView visible and this view visible----");
                } else {
                    Logger.warn("yao", "------DecorView visible  this invisible ignore---");
                    return;
                }
            }
        }
        handleVisibility(visibility);

    }

    private void handleVisibility(int visibility) {
        DebugLogger.log("yao", "------onVisibilityChanged------------" + visibility);
        // Each branch acts only on a real change, so repeated VISIBLE callbacks do not register
        // again. lastVisibility is updated even when GONE skips unregistering.
        if (visibility != lastVisibility && visibility == VISIBLE) {
            DebugLogger.log("yao", "------onVisibilityChanged------VISIBLE------" + visibility);
            registerSensor();
        } else if (visibility != lastVisibility && visibility == INVISIBLE) {
            DebugLogger.log("yao", "------onVisibilityChanged------INVISIBLE------" + visibility);
            unregisterSensor();
        } else if (visibility != lastVisibility && visibility == GONE) {
            if(unregisterWhenGone){
                DebugLogger.log("yao", "------onVisibilityChanged------no need---unregister---" + visibility);
            }else {
                DebugLogger.log("yao", "------onVisibilityChanged------GONE------" + visibility);
                unregisterSensor();
            }
        }
        lastVisibility = visibility;
    }

    /**
     * 注册传感器监听
     */
    private void registerSensor(){
        //得到加速度传感器
        if (sensorManager != null && sensor==null) {
            // The accelerometer is looked up once and cached, and later registrations reuse it.
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);//加速度传感器
        }
        //开始监听
        if (sensorManager != null) {
            try {
                DebugLogger.log("yao", "------registerListener------------");
                // An exception here is only printed, which leaves shake detection off until the
                // next registration.
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The icon is found by id among this layout's descendants on the first enable and then cached.
     * If it is absent, enabling does nothing, and disabling only stops an icon that was already
     * found.
     */
    private void applyCenterAnimation(boolean enable, final Animation.AnimationListener listener) {
        if (enable) {
            if (centerIcon == null) {
                centerIcon = (ShakeImageView) (findViewById(R.id.mh_shake_center_icon));
            }
            if (centerIcon != null) {
                if (listener != null) {
                    centerIcon.startShakeAnimation(listener);
                } else {
                    centerIcon.startShakeAnimation();
                }
            }
        } else {
            if (centerIcon != null) {
                centerIcon.stopShakeAnimation();
            }
        }
    }

    /**
     * 设置震动的参数
     *
     * @param speed sensor传感器xyz移动速度（移动值/秒）
     * @param duration 震动检测的时间
     */
    public void setShakeParams(int speed,int duration){
        Logger.info("yao","remote value  shakeSpeed== "+speed+"    shakeDurationTime=="+duration);

        // A zero takes the 80/500 default; otherwise a speed under 15 becomes 15 and a duration
        // under 50 becomes 50. For example, (0, 0) gives 80, 500 and (100, 300) gives 100, 300.
        if(speed==0){
            shakeSpeed =80;
            Logger.info("yao","setShakeParams  shakeSpeed== 0    use defaulte=="+shakeSpeed);
        }
        if(duration==0){
            shakeDurationTime =500;
            Logger.info("yao","setShakeParams  shakeDurationTime== 0    use defaulte=="+ shakeDurationTime);
        }
        if(speed!=0&&speed<15){
            shakeSpeed =15;
            Logger.info("yao","setShakeParams  shakeSpeed  <== min value15    use defaulte=="+ shakeSpeed);
        }else if(speed!=0){
            shakeSpeed =speed;
            Logger.info("yao","setShakeParams  shakeSpeed   == use net  value"+ shakeSpeed);
        }

        if(duration!=0&&duration<50){
            shakeDurationTime =50;
            Logger.info("yao","setShakeParams  "+duration+"  <== min value50    use shakeDurationTime=="+ shakeDurationTime);
        }else if(duration!=0){
            shakeDurationTime =duration;
            Logger.info("yao","setShakeParams  shakeDurationTime   == use net  value="+ shakeDurationTime);
        }



    }

    /**
     * 开始中心摇一摇动画
     */
    public void startCenterAnimation(Animation.AnimationListener listener) {
        applyCenterAnimation(true, listener);
    }

    /**
     * 设置center摇动动画
     * @param enable true 开始动画，false 停止动画
     */
    public void setCenterAnimationEnabled(boolean enable) {
        applyCenterAnimation(enable,null);
    }

    /**
     * 停止center图片摇动并反注册传感器
     */
    public  void stopShake(){
        // This stops the icon only if an earlier enable call looked it up; the sensor is
        // unregistered either way.
        if(centerIcon!=null){
            centerIcon.stopShakeAnimation();
        }
        unregisterSensor();

    }

    /**
     * 停止center 图片摇晃，但是加速度仍然监听
     */
    public void pauseCenterAnimation(){
        if(centerIcon!=null){
            centerIcon.stopShakeAnimation();
        }
    }

    /**
     * 反注册传感器
     */
    private void unregisterSensor() {
        try {
            DebugLogger.log("yao", "------unregisterSensorManager------------");
            if (sensorManager != null) {
                sensorManager.unregisterListener(sensorListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 计算加速度速度是否有效
     * @param speed 当前视为速度
     * @return false 速度无效  true 速度有效
     */
    private boolean isSpeedValid(double speed){
        // Infinity, from two readings with the same timestamp and a nonzero change, is rejected.
        // NaN compares false here and passes, but the threshold check beside this call already
        // fails for NaN.
        if(speed>Integer.MAX_VALUE){
            return false;
        }
        return true;
    }

    /**
     * 更新摇晃最高峰
     */
    private void updatePeak(float speed,float ox,float oy,float oz,float timeInterval) {

        // NaN fails speed>maxSpeed and the upper bound keeps Infinity out, so the peak stays
        // finite.
        if(speed>maxSpeed&&speed< 2147483648f){//2147483648  为速度无效值
            maxSpeed = speed;
            maxSpeedX=ox;
            maxSpeedY=oy;
            maxSpeedZ=oz;
        }

    }

    /**
     * 以当前值记录摇晃最高峰
     */
    private void recordPeak(float speed,float ox,float oy,float oz,float timeInterval) {
        // Unlike updatePeak, this overwrites without comparing, so the previous shake's peak does
        // not carry into a new one.
        maxSpeed = speed;
        maxSpeedX=ox;
        maxSpeedY=oy;
        maxSpeedZ=oz;
    }

    /**
     * 摇一摇位移传感器监听类
     */
    class SensorListener implements SensorEventListener {
        /**
         * lastShakeTime holds the start time of the latest shake. avgState is true while idle and
         * false while a window is collecting samples.
         */
        private long lastShakeTime=0;
        private boolean avgState=true;

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) { //两次差值除以毫秒间隔，乘以1000就是每秒速度

            //1、判断传感器类型
            //2、获得三个方向振动值
            //3、计算前后两次的差值
            //4、判断是否达到阈值
            //5、记录最后一次的摇晃时间
            //6、更新本次的xyz的轴上的值
            Sensor sensor = sensorEvent.sensor;
            //只处理加速度传感器
            if(sensor.getType() == Sensor.TYPE_ACCELEROMETER){
                //获得传感器的数值
                float[] values = sensorEvent.values;
                if(values==null || values.length<3){//传感器的数值异常
                    return;
                }

                //获得本次xyz的值
                float x = values[0];
                float y = values[1];
                float z = values[2];

                //两次之间的差值
                float xOffset = x - lastX;
                float yOffset = y - lastY;
                float zOffset = z - lastZ;
                lastX=x;
                lastY=y;
                lastZ=z;

                //记录采样时间
                long nowTime = System.currentTimeMillis();
                // lastSampleTime starts at 0, so the first interval is the whole epoch time in ms
                // and that reading's speed comes out near zero. A zero interval gives Infinity or
                // NaN.
                long timeInterval = nowTime- lastSampleTime;
                lastSampleTime=nowTime;

                //采用速度阈值
                double speed =Math.sqrt(xOffset * xOffset + yOffset * yOffset + zOffset * zOffset) * 1000.0 / (timeInterval);    //速度
                // A shake starts only when the speed reaches the threshold and is finite, the
                // state is idle, and more than shakeDurationTime has passed since the previous
                // start. It resets the peak, seeds the samples with this reading and reports
                // shakeStart.
                if(speed >=shakeSpeed && isSpeedValid(speed) && System.currentTimeMillis()-lastShakeTime >shakeDurationTime && avgState) {//有效摇晃开始
                    recordPeak((float)speed,x,y,z,timeInterval);
                    ViewArea viewArea=new ViewArea((float)speed,x,y,z,timeInterval);
                    speedSamples.add(viewArea);
                    Logger.info("yao", "shakeStart speed == "+ "speed=" + speed);
                    if(shakeCallback!=null){
                        shakeCallback.shakeStart();
                    }
                    lastShakeTime =System.currentTimeMillis();
                    avgState=false;//并且更新时间,记录峰值
                } else if(lastShakeTime !=0&&System.currentTimeMillis()-lastShakeTime>shakeDurationTime&&!avgState){//已停止超过shakeDurationTime
                    avgState=true;
                    if(speedSamples.size()<3){
                        ViewArea viewArea=new ViewArea((float)speed,x,y,z,timeInterval);
                        speedSamples.add(viewArea);
                    }
                    updatePeak((float)speed,x,y,z,timeInterval);
                    float avg=getAvgSpeed();
                    Logger.info("yao", "shakeEnd  shakeDurationTime== "+shakeDurationTime+"    shakeSpeed=="+shakeSpeed+"   avg=="+avg+"   timeInterval=="+timeInterval);
                    if(avg>=shakeSpeed){
                        // When the DoubleClickFilter reports filtered, the success is dropped and
                        // only a warning is logged.
                        if( !fastShakeFilter.isFiltered()){
                            float[] speedXyz=getSpeedXyz();
                            Logger.info("yao","shakeEnd  success speed=="+avg+" xSpeed="+speedXyz[0]+"   ySpeed="+speedXyz[1]+"   zSpeed="+speedXyz[2]);
                            if(shakeCallback!=null){
                                shakeCallback.shakeEnd(ShakeLayout.this,speedXyz[0],speedXyz[1],speedXyz[2]);
                            }
                        }else{
                            Logger.warn("yao","shakeEnd  fast shake  ignore");

                        }
                    }
                    speedSamples.clear();
                }else if(lastShakeTime!=0&&System.currentTimeMillis()-lastShakeTime<shakeDurationTime&& !avgState){//更新最大值
                    updatePeak((float)speed,x,y,z,timeInterval);
                    ViewArea viewArea=new ViewArea((float)speed,x,y,z,timeInterval);
                    speedSamples.add(viewArea);
                    Logger.info("yao", "speed == "+ "speed=" + speed);
                }
            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    }

    public void setOnShakeCallBack(ShakeCallback shake){
        this.shakeCallback=shake;
    }

    /**
     * 设置GONE时是否跳过反注册传感器
     * @param enable  true 时GONE不反注册
     */
    public void setWhenGoneListener(boolean enable) {
        this.unregisterWhenGone = enable;
    }

    /**
     * shakeStart fires each time a window opens. shakeEnd fires only when the window's average
     * reaches shakeSpeed, and passes this layout and the averaged xyz values.
     */
    public interface ShakeCallback{
        /**
         * 开始摇晃回调
         */
        void shakeStart();

        /**
         * 结束摇晃回调
         */
        void shakeEnd(View view, float offsetX, float offsetY, float offsetZ);
    }

    /**
     * 计算摇晃平均速度
     */
    private float getAvgSpeed(){
        // Each sample's x field is treated as its speed, and values above 2147483648f are skipped.
        // Example: 100, 120 and Infinity give 220 / 2 = 110. An empty list returns 0.
        float speed=0;
        int length = speedSamples.size();
        int infinityCount=0;
        if(length>0){
            for(int i=0;i< length;i++){
                ViewArea viewArea=speedSamples.get(i);
                if(viewArea.x>2147483648f){//2147483648  为速度无效值
                    infinityCount++;
                    Logger.warn("yao","----Infinity--------"+i);
                }else{
                    speed=speed+viewArea.x;
                }
            }
            speed=speed/(length-infinityCount);
        }
        return speed;
    }

    /**
     * 计算所有摇晃XYZ平均速度
     */
    private float[] getSpeedXyz(){
        // Averages the y, width and height fields of samples whose x field is at or below
        // 2147483648f. It uses the same skip rule as getAvgSpeed, so the divisor matches. With no
        // kept samples the array stays all zeros.
        float[] ids=new float[3];
        float speedX=0;
        float speedY=0;
        float speedZ=0;
        int length = speedSamples.size();
        int infinityCount=0;
        if(length>0){
            for(int i=0;i< length;i++){
                ViewArea viewArea=speedSamples.get(i);
                if(viewArea.x>2147483648f){//2147483648  为速度无效值
                    infinityCount++;
                    Logger.warn("yao","----Infinity--------"+i);
                }else{
                    speedX=speedX+viewArea.y;
                    speedY=speedY+viewArea.width;
                    speedZ=speedZ+viewArea.height;
                }
            }
            int newLength=length-infinityCount;
            if(newLength>0){
                ids[0]=speedX/newLength;
                ids[1]=speedY/newLength;
                ids[2]=speedZ/newLength;
            }
        }
        return ids;
    }
}
