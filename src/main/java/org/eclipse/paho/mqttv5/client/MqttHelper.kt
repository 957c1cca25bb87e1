/*
 * Keeps one process-wide MQTT v5 client in a companion object and manages its connection. init
 * builds a config, stores it and starts a background connect, then registers activity lifecycle
 * callbacks that start or check the connection when the app comes to the front. A main-looper
 * Handler runs a check every 20 seconds. Each check re-arms the next one, then connects when the
 * app is in the foreground, the preconditions pass and the client is not usable. Every failure
 * path clears isConnecting and re-arms the check, and connectComplete resubscribes every topic
 * TopicManager holds.
 */
package org.eclipse.paho.mqttv5.client

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.torbedor.iReader.DB.SharedPrefsManager
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.DeviceInfor
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.app.LongConnectionSwitch
import com.torbedor.iReader.app.TestEnvironment
import com.torbedor.iReader.module.proxy.CommonProxy
import com.torbedor.iReader.module.proxy.Proxy
import com.torbedor.iReader.module.proxy.ProxyFactory
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.eclipse.paho.mqttv5.client.topic.ITopicListener
import org.eclipse.paho.mqttv5.client.topic.TopicBean
import org.eclipse.paho.mqttv5.client.topic.TopicManager
import org.eclipse.paho.mqttv5.common.AppUtil
import org.eclipse.paho.mqttv5.common.CommonActivityLifecycleCallbacks
import org.eclipse.paho.mqttv5.common.MqttException
import org.eclipse.paho.mqttv5.common.MqttMessage
import org.eclipse.paho.mqttv5.common.bean.MessageReceived
import org.eclipse.paho.mqttv5.common.packet.MqttProperties
import java.util.HashMap

/**
 * The constructor is private and nothing here creates an instance, so all state and behaviour live
 * in the companion object.
 */
class MqttHelper private constructor() {
    companion object {
        const val TAG: String = "MQTT_Helper"

        /**
         * Written by connectAndRegister and cleared by close. isLegal rejects a null value, and
         * connectMQTTInner reads it with !!, so a config cleared between those two points throws
         * inside the try and reaches its catch block.
         */
        @Volatile
        private var sMqttInitConfig: IMqttInitConfig? = null

        /**
         * Created on the first connectMQTTInner and reused by every later attempt. Only close sets
         * it back to null.
         */
        @Volatile
        internal var sMqttAsyncClient: MqttAsyncClient? = null

        /**
         * Built once on the first registerCallback. Every registerCallback call registers the
         * stored object with the application, and close unregisters it and clears it.
         */
        private var sLifecycleCallbacks: CommonActivityLifecycleCallbacks? = null

        /**
         * 默认为false，执行[startConnect]时置为true
         */
        @Volatile
        internal var isConnecting: Boolean = false

        /**
         * The only `what` code sHandler acts on. scheduleCheckMqttConnect removes it before
         * posting, so at most one check is ever pending.
         */
        private const val MSG_CHECK_CONNECT:Int = 22528

        /**
         * Runs on the main looper. Each delivered check calls scheduleCheckMqttConnectAndNow,
         * which posts the next check first, so one started check keeps the 20-second loop going.
         */
        private val sHandler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                if (msg.what == MSG_CHECK_CONNECT) {
                    LOG.E(TAG, "handleMessage: 间隔20秒, start checkMqttConnect")
                    scheduleCheckMqttConnectAndNow()
                }
            }
        }

        /**
         * 异常拦截器
         */
        private val sExceptionHandler by lazy {
            // Catches exceptions thrown in coroutines launched with this handler. It treats them
            // like a failed connect: it clears the flag and re-arms the check so the next attempt
            // comes 20 seconds later.
            CoroutineExceptionHandler { _, throwable ->
                LOG.E(
                    TAG,
                    "CoroutineExceptionHandler: connection msg: ${throwable.message}, loc: ${throwable.localizedMessage}, cause: ${throwable.cause}"
                )
                endConnect()
                scheduleCheckMqttConnect("携程异常中断")
            }
        }

        /**
         * init mqtt config, connect and register lifecycle callbacks
         */
        private fun connectAndRegister(mqttInitConfig: IMqttInitConfig?) {
            // API level 24 is Android 7.0. On older devices nothing is stored or registered, and
            // no connect is made.
            if (Build.VERSION.SDK_INT < 24) {
                LOG.E(TAG, "init: android7.0 以下不支持")
                return
            }
            LOG.E(TAG, "init: start initialization")
            // This must be stored before connectMQTT2Thread, because isLegal there reads this
            // field.
            sMqttInitConfig = mqttInitConfig
            connectMQTT2Thread()
            registerCallback()
        }


        internal fun connectMQTTInner() {
            try {
                // This is a check-and-set under the companion's lock. The block returns the old
                // flag and sets it to true only if it was false. For example, if two coroutines
                // arrive together, the first sees false, sets true and goes on, and the second
                // sees true and returns. The flag stays true until a failure path calls
                // endConnect.
                if (synchronized(this) { isConnecting.also { if (!it) startConnect() } }) {
                    LOG.E(TAG, "connectMQTTInner: 连接中，不再重复发起")
                    return
                }

                // Every shown caller runs isLegal first. If close cleared the config since then,
                // the NullPointerException is handled by the catch below.
                val config = sMqttInitConfig!!

                // A null or empty configured URI falls back to one of two built-in endpoints,
                // chosen by config.isTest().
                val serverURI = config.serverURI.takeIf {
                    !it.isNullOrEmpty()
                } ?: if (config.isTest()) "ws://broker-test.example/proxy/open/connect" else "wss://broker.example/proxy/open/connect"

                val clientId = config.mqttInfoProvider.clientId()
                val j = config.mqttInfoProvider
                LOG.E(TAG, "connectMQTTInner: start collecting j : ${j.username()}")

                // The options are rebuilt on every attempt, so the credentials and headers come
                // from the provider's current values. The password string is encoded as UTF-8 by
                // Kotlin's default toByteArray.
                val options = MqttConnectionOptionsBuilder()
                    .serverURI(serverURI)
                    .clientId(clientId)
                    .automaticReconnect(config.isAutomaticReconnect)
                    .setCustomWebSocketHeaders(config.customWebSocketHeaders)
                    .cleanStart(config.isCleanStart)
                    .connectionTimeout(config.connectionTimeout)
                    .keepAliveInterval(config.keepAliveInterval)
                    .username(config.mqttInfoProvider.username())
                    .password(config.mqttInfoProvider.password().toByteArray())
                    .build()
                    .apply {
                        this.setCustomWebSocketHeaders(this.customWebSocketHeaders)
                    }

                // The client is created only once. Later attempts reuse the serverURI and clientId
                // it was built with, even when the config now gives different ones, until close
                // sets it to null.
                if (sMqttAsyncClient == null) {
                    val persistence = HandlerPingSender()
                    sMqttAsyncClient = MqttAsyncClient(serverURI, clientId, null, persistence, null)
                    LOG.E(TAG, "Connecting to broker -- $serverURI")
                }

                // 设置回调 - 在客户端处理连接和消息发布的回调
                sMqttAsyncClient!!.setCallback(object : MqttCallback {
                    override fun authPacketArrived(reasonCode: Int, properties: MqttProperties) {
                        LOG.E(TAG, "authPacketArrived: ...")
                    }

                    // 连接成功后的回调
                    override fun connectComplete(reconnect: Boolean, serverURI: String) {
                        LOG.E(TAG, "connectComplete -- $reconnect, serverURI: $serverURI")

                        // 订阅主题
                        runCatching {

                            // Sends every topic TopicManager holds in one subscribe call, as
                            // parallel arrays of topics and QoS values. A null or empty list skips
                            // the call, and a failure is only logged.
                            TopicManager.getInstance().topicBeans()?.takeIf {
                                it.isNotEmpty()
                            }?.let {
                                sMqttAsyncClient!!.subscribe(TopicBean.topics(it), TopicBean.qoss(it))
                            }
                        }.onFailure {
                            LOG.e(it)
                        }
                        // After a successful connect, this re-arms the 20-second loop and checks
                        // the connection at once, which also starts the ping sender if it is not
                        // yet scheduled.
                        scheduleCheckMqttConnectAndNow()
                    }

                    // 消息发布成功的回调
                    override fun deliveryComplete(token: IMqttToken) {
                        LOG.E(TAG, "deliveryComplete -- ${token.isComplete}")
                    }

                    // 连接断开的回调
                    override fun disconnected(disconnectResponse: MqttDisconnectResponse) {
                        LOG.E(
                            TAG,
                            "disconnected -- reason: ${disconnectResponse.reasonString} code: ${disconnectResponse.returnCode}"
                        )

                        // A non-zero return code counts as a failure: the flag is reset and a
                        // retry is scheduled. A zero code retries only when a connection-lost
                        // exception is attached. Otherwise the flag and the timer are left as they
                        // are.
                        if (disconnectResponse.returnCode != 0){
                            endConnect()
                            scheduleCheckMqttConnect("连接已断开，错误码：${disconnectResponse.returnCode}")
                        }
                        else{
                            // 连接丢失时，需要重置变量状态，以便下次重新连接
                            val exception = disconnectResponse.exception
                            if (exception != null && (exception.reasonCode == MqttClientException.REASON_CODE_CONNECTION_LOST.toInt())){
                                endConnect()
                                scheduleCheckMqttConnect("连接已断开，错误码: ${MqttClientException.REASON_CODE_CONNECTION_LOST}")
                            }
                        }
                    }

                    /**
                     * 消息到达的回调
                     *
                     * @param topic 主题
                     * @param message 消息内容
                     */
                    override fun messageArrived(topic: String, message: MqttMessage) {
                        // An empty or null payload is ignored. Otherwise it is parsed into
                        // MessageReceived.Payload. Payloads of type 0 and empty bodies are
                        // dropped, and other bodies go to TopicManager with the topic. Any parse
                        // or dispatch exception is logged and swallowed, so one bad message does
                        // not affect the connection.
                        runCatching {
                            val bytes: ByteArray? = message.payload
                            if (bytes != null && bytes.size != 0) {
                                val notice: MessageReceived.Payload? = MessageReceived.Payload.parseFrom(bytes)
                                notice?.takeIf {
                                    it.type != 0
                                }?.let {
                                    val body = it.content.body.toStringUtf8()
                                    LOG.E(TAG, "messageArrived -- $body")
                                    if (body.isNotEmpty()) {
                                        TopicManager.getInstance().messageArrived(topic,body)
                                    }
                                }
                            }
                        }.onFailure {
                            LOG.e(it)
                        }
                    }

                    // 发生错误的回调
                    override fun mqttErrorOccurred(exception: MqttException) {
                        LOG.E(TAG, "mqttErrorOccurred -- ${exception.message}")
                    }
                })
                // onFailure resets the flag and schedules a retry. onSuccess registers the common
                // topics. waitForCompletion then blocks this coroutine's thread until the connect
                // finishes. Any exception it throws goes to the catch block, which also resets and
                // reschedules.
                val connect: IMqttToken = sMqttAsyncClient!!.connect(options, null, object : MqttActionListener {
                    override fun onFailure(asyncActionToken: IMqttToken, throwable: Throwable) {
                        LOG.E(TAG, "onFailure -- ${throwable.message}")
                        endConnect()
                        scheduleCheckMqttConnect("连接失败")
                    }

                    override fun onSuccess(asyncActionToken: IMqttToken) {
                        LOG.E(TAG, "onSuccess -- 连接成功")
                        subscribeCommon()
                    }
                })
                LOG.E(TAG, "end connect ... ")
                connect.waitForCompletion()
                // 发布主题和消息
                val topic = "发布的topic"
                val payload = "发布的消息"
                val message = MqttMessage(payload.toByteArray())
                message.qos = 1
                sMqttAsyncClient!!.publish(topic, message).waitForCompletion()

            } catch (me: Exception) {
                LOG.E(TAG, "connection msg: ${me.message}, loc: ${me.localizedMessage}, cause: ${me.cause}")
                endConnect()
                scheduleCheckMqttConnect("连接异常")
                LOG.e(me)
            }
        }

        /**
         * Only clears the flag. The client object and its connection state are left alone.
         */
        internal fun endConnect() {
            isConnecting = false
        }

        /**
         * The checks run in order and the first that fails returns false: network, config, info
         * provider, clientId, username, then password. The flag and the client are not looked at,
         * so callers still rely on isMQTTConnectOK and the lock in connectMQTTInner.
         */
        private fun isLegal():Boolean{
            when {
                !Util.isNetWorkAvailable(APP.getAppContext()) -> {
                    // 先判断网络连接
                    LOG.E(TAG, "connectMQTTInner: run: 应用网络无连接")
                    return false
                }
                sMqttInitConfig == null -> {
                    // Mqtt配置为空
                    LOG.E(TAG, "connectMQTTInner: Mqtt配置为空 -> IMqttInitConfig is null, return")
                    return false
                }
                sMqttInitConfig!!.mqttInfoProvider == null -> {
                    // Mqtt信息为空
                    LOG.E(TAG, "connectMQTTInner: Mqtt信息为空 -> IMqttInfoProvider is null, return")
                    return false
                }
                TextUtils.isEmpty(sMqttInitConfig!!.mqttInfoProvider.clientId()) -> {
                    LOG.E(TAG, "connectMQTTInner: clientId is null, return")
                    return false
                }
                TextUtils.isEmpty(sMqttInitConfig!!.mqttInfoProvider.username()) -> {
                    LOG.E(TAG, "connectMQTTInner: username is null, return")
                    return false
                }
                TextUtils.isEmpty(sMqttInitConfig!!.mqttInfoProvider.password()) -> {
                    LOG.E(TAG, "connectMQTTInner: token is null, return")
                    return false
                }
            }
            return true
        }

        /**
         * 1.当mqttAsyncClient为空,返回false
         * 2.当mqttAsyncClient正在连接中,返回true
         * 3.当mqttAsyncClient不是正在连接,且没有连接时,isConnecting = false,停止重连,返回false
         * 4.存在连接,且未调度pingTask时,启动ping
         */
        internal fun isMQTTConnectOK(): Boolean {
            when {
                sMqttAsyncClient == null -> {
                    LOG.E(
                        TAG,
                        "isMQTTConnectOK: MqttAsyncClient is null, return false"
                    )
                    return false
                }
                sMqttAsyncClient!!.isConnecting -> {
                    LOG.E(
                        TAG,
                        "isMQTTConnectOK: 正在连接中, 不再发起连接"
                    )
                    return true
                }
                !sMqttAsyncClient!!.isConnected -> {
                    endConnect()
                    LOG.E(
                        TAG,
                        "isMQTTConnectOK: 未连接, 发起连接，并重置开关状态：$isConnecting"
                    )
                    runCatching {
                        sMqttAsyncClient!!.stopReconnectCycle()
                    }.onFailure { LOG.e(it) }
                    return false
                }
                sMqttAsyncClient!!.isConnected -> {
                    // The ping sender is started only when it has nothing scheduled, so repeated
                    // checks do not start it twice.
                    if (!sMqttAsyncClient!!.pingSender.hasScheduled()) {
                        LOG.E(
                            TAG,
                            "isMQTTConnectOK: (hasScheduled - false) 连接正常, 不再发起连接"
                        )
                        sMqttAsyncClient!!.pingSender.start()
                    } else {
                        LOG.E(
                            TAG,
                            "isMQTTConnectOK: (hasScheduled - true) 连接正常, 不再发起连接"
                        )
                    }
                    return true
                }
                else -> {
                    LOG.E(
                        TAG,
                        "isMQTTConnectOK: 连接状态未知, 尝试发起连接"
                    )
                    return false
                }
            }
        }

        /**
         * The callbacks are created only when none exist, but every call registers them with the
         * application.
         */
        private fun registerCallback() {
            AppUtil.initDebug(IreaderApplication.getInstance());
            // 注册
            if (sLifecycleCallbacks == null) {
                sLifecycleCallbacks = object : CommonActivityLifecycleCallbacks() {
                    /**
                     * @param activity : 执行 onResume 生命周期的Activity
                     */
                    override fun onActivityResumed(activity: Activity) {
                        super.onActivityResumed(activity)
                        when {
                            // On resume: if the switch is off, nothing happens. If an attempt is
                            // flagged, only the 20-second check is re-armed. Otherwise the full
                            // check runs now.
                            !LongConnectionSwitch.isOpen() -> {
                                LOG.E(
                                    "MQTT_CommonLifecycle",
                                    "onActivityResumed: 前台可见，长连接开关配置为空，不发起连接"
                                )
                            }
                            isConnecting -> {
                                scheduleCheckMqttConnect("onActivityResumed：页面执行onResume->页面可见，连接中，不再重复发起连接")
                            }
                            else -> {
                                LOG.E(
                                    "MQTT_CommonLifecycle",
                                    "onActivityResumed: start scheduleCheckMqttConnectAndNow"
                                )
                                scheduleCheckMqttConnectAndNow()
                            }
                        }
                    }

                    override fun onAppBackground() {
                        LOG.E("MQTT_CommonLifecycle", "onAppBackground: 置于后台")
                    }

                    // This matches onActivityResumed, except the unflagged case calls
                    // connectMQTT2Thread, which neither re-arms the timer nor checks the
                    // foreground state.
                    override fun onAppForeground() {
                        LOG.E(
                            "MQTT_CommonLifecycle",
                            "onAppForeground: 前台可见，start tryConnectMqtt"
                        )
                        when {
                            !LongConnectionSwitch.isOpen() -> {
                                LOG.E(
                                    "MQTT_CommonLifecycle",
                                    "onAppForeground: 前台可见，长连接开关配置为空，不发起连接"
                                )
                            }
                            isConnecting -> {
                                scheduleCheckMqttConnect("前台可见，连接中，不再重复发起连接")
                            }
                            else -> {
                                LOG.E(
                                    "MQTT_CommonLifecycle",
                                    "onAppForeground: 前台可见，未连接，发起连接"
                                )
                                connectMQTT2Thread()
                            }
                        }
                    }
                }
            }
            IreaderApplication.getInstance()
                .registerActivityLifecycleCallbacks(sLifecycleCallbacks)
        }

        /**
         * Removing any pending check before posting means repeated calls push the check later
         * rather than stacking up. For example, calls at 0 s and at 15 s give a single check at 35
         * s.
         */
        internal fun scheduleCheckMqttConnect(msg:String){
            LOG.E(TAG, "scheduleCheckMqttConnect: $msg，发送20S后重连消息")
            sHandler.removeMessages(MSG_CHECK_CONNECT)
            sHandler.sendEmptyMessageDelayed(MSG_CHECK_CONNECT, 20 * 1000)
        }

        /**
         * The next check is re-armed before anything else, so the loop continues even when isLegal
         * fails. The connect itself runs on a GlobalScope coroutine, and only while the app is in
         * the foreground.
         */
        internal fun scheduleCheckMqttConnectAndNow() {
            LOG.E(TAG, "scheduleCheckMqttConnectAndNow: 发送20S后重连消息")
            sHandler.removeMessages(MSG_CHECK_CONNECT)
            sHandler.sendEmptyMessageDelayed(MSG_CHECK_CONNECT, 20 * 1000)

            if (isLegal()) {
                GlobalScope.launch(sExceptionHandler) {
                    if (CommonActivityLifecycleCallbacks.isAppForeground()) {
                        LOG.E(TAG, "scheduleCheckMqttConnectAndNow: 应用前台，发起连接")
                        if (!isMQTTConnectOK()) {
                            connectMQTTInner()
                        }
                    } else {
                        LOG.E(TAG, "scheduleCheckMqttConnectAndNow: 应用后台，不发起连接")
                    }
                }
            }
        }

        /**
         * Only called inside the synchronized block in connectMQTTInner, where the flag was just
         * read as false.
         */
        private fun startConnect() {
            isConnecting = true
        }

        /**
         * Registers two topics named after the package through TopicManager, each with its
         * listener. This bypasses subscribeInner, so no connection check or connect is started
         * here.
         */
        internal fun subscribeCommon(){
            // 默认订阅主题，主题依赖应用的包名
            TopicManager.getInstance().subscribe(
                DeviceInfor.getApkPackageName() + "/common/common"
            ) { topic ->
                LOG.E(TAG, "common - messageArrived: " + topic)
            }

            TopicManager.getInstance().subscribe(
                DeviceInfor.getApkPackageName() + "/global/dialog"
            ) { topic ->
                LOG.E(TAG, "dialog - messageArrived: " + topic)
                // The dialog payload is saved to shared preferences and then announced through
                // CommonProxy. If the proxy is null, nothing is saved. Any error is logged without
                // the exception.
                try {
                    val proxy: Proxy? = ProxyFactory.createProxy(CommonProxy::class.java)
                    if (proxy != null) {
                        //添加到sp中
                        SharedPrefsManager.getInstance().putString(
                            "SP_MQTT_DIALOG_DATA",
                            topic
                        )
                        val bundle = Bundle()
                        bundle.putString("transact_command", "parse_mqtt_dialog_data")
                        proxy.transact(bundle, null)
                        LOG.E(TAG, "subscribe: global dialog save success")
                    }
                } catch (ex: Throwable) {
                    LOG.E(TAG, "subscribe: global dialog save data error")
                }
            }
        }

        /**
         * A null result from TopicManager.subscribe ends the call. isMQTTConnectOK also returns
         * true while a connect is in progress, so the subscribe here can fail and is only logged.
         * When the client is not usable, this connects on the current thread after isLegal, and
         * connectComplete then sends all stored topics, this one included.
         */
        internal fun subscribeInner(topic:String,topicListener: ITopicListener?){
            TopicManager.getInstance().subscribe(topic, topicListener)?.let { bean ->
                if (isMQTTConnectOK()) {
                    runCatching {
                        // 订阅主题,按理只关注一个主题
                        sMqttAsyncClient!!.subscribe(bean.topic, bean.qos)
                        LOG.E(TAG, "subscribe: success")
                    }.onFailure { e ->
                        LOG.E(TAG, "subscribe: $e")
                        LOG.e(e)
                    }
                } else {
                    LOG.E(TAG, "subscribe: run: start connectMQTT")
                    val legal = isLegal()
                    if (legal){
                        connectMQTTInner()
                    }
                }
            }
        }

        /**
         * 取消页面监听，断开连接并关闭服务
         */
        @JvmOverloads
        fun close(force: Boolean = false) {
            // A failure at any step is logged, and the steps after it are skipped.
            runCatching {
                sLifecycleCallbacks?.let {
                    LOG.E(TAG, "close: 取消页面监听")
                    IreaderApplication.getInstance().unregisterActivityLifecycleCallbacks(it)
                }
                sLifecycleCallbacks = null
                sMqttInitConfig = null
                val client: MqttAsyncClient? =
                    (sMqttAsyncClient)
                if (null == client) {
                    LOG.E(TAG, "close: MqttAsyncClient对象为空，无需断开连接，关闭服务")
                } else {
                    client.disconnect() // 断开连接
                    client.close(force) // 关闭服务
                    endConnect()
                    LOG.E(TAG, "close: MqttAsyncClient，断开连接，关闭服务")
                }
                sMqttAsyncClient = null
                GlobalScope.cancel()
            }.onFailure {
                LOG.e(it)
            }
        }

        /**
         * call connect with thread -- GlobalScope.launch
         */
        fun connectMQTT2Thread() {
            // isLegal runs on the caller's thread, and the check and connect run on a GlobalScope
            // coroutine. Unlike scheduleCheckMqttConnectAndNow, this neither checks the foreground
            // state nor re-arms the timer.
            val legal = isLegal()
            if (legal) {
                GlobalScope.launch(sExceptionHandler) {
                    if (!isMQTTConnectOK()) {
                        // 再判断客户端
                        connectMQTTInner()
                    }
                }
            }
        }

        /**
         * mqtt init config
         */
        fun init() {
            // init does nothing below API 24 or when the long-connection switch is off. It does
            // not start the 20-second loop; init2schedule does that.
            if (Build.VERSION.SDK_INT < 24) {
                LOG.E(TAG, "init: android7.0 以下不支持")
                return
            }

            if (LongConnectionSwitch.isOpen()) {
                // 长连接配置无问题，执行mqtt初始化与连接
                val builder = IMqttInitConfig.Builder()
                // The only header set is X-App-Id, and its value depends on
                // TestEnvironment.isEnabled().
                builder.setCustomWebSocketHeaders(HashMap<String?, String?>().apply {
                    put(
                        "X-App-Id",
                        if (TestEnvironment.isEnabled()) "YOUR_TEST_APP_ID" else "YOUR_APP_ID"
                    )
                })
                connectAndRegister(builder.build())
            } else {
                // 长连接配置为空，不执行mqtt初始化与连接
                LOG.E(TAG, "init: 长连接开关配置为空，不执行初始化")
            }

        }

        /**
         * mqtt init config; schedule fixed rate
         */
        fun init2schedule() {
            // init2schedule arms the 20-second loop even when init returns early because the
            // switch is off. Each check then re-arms itself, and isLegal stops it from connecting
            // while the config is null.
            if (Build.VERSION.SDK_INT < 24) {
                LOG.E(TAG, "init: android7.0 以下不支持")
                return
            }
            init()
            //激活定时器
            scheduleCheckMqttConnect("长连接配置开启，开启定时轮训")
        }

        /**
         * Does nothing when no client exists yet. The next connect's options still take the
         * clientId from the config's provider.
         */
        fun setClientId(clientId :String?){
            sMqttAsyncClient?.setClientId(clientId)
        }

        /**
         * subscribe and receive topic msg
         */
        fun subscribe(topic: String?, topicListener: ITopicListener?) {
            // A null topic is passed on as an empty string. The work runs on a coroutine because
            // subscribeInner may block in connectMQTTInner.
            GlobalScope.launch(sExceptionHandler) {
                subscribeInner(topic?:"",topicListener)
            }
        }

        /**
         * switch account
         */
        fun switchAccount() {
            // Runs only after init has stored a config. It force-closes the client and then runs
            // init again, so the next connect builds a new client with the provider's current
            // credentials.
            if (sMqttInitConfig == null) {
                LOG.E(TAG, "switchAccount: 配置信息为空，尚未发起初始化，信息无需切换")
            } else {
                LOG.E(TAG, "switchAccount: start")
                close(true)
                init()
            }
        }
    }
}
