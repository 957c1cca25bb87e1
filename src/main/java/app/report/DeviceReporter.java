/*
 * Sends a signed GET report for one of several upload types and runs a bounded retry loop around
 * it. upload first asks shouldSkipUpload, then builds a sorted, signed query, logs OAID and IMEI
 * availability for the "usr" type, and hands the URL to one reused HttpChannel. Channel callbacks
 * go through onUploadResult or isServerErrorResponse, and failures go to scheduleRetry, which
 * calls upload again on a Timer. The uploading flag, retryCount, mType and the timer are shared
 * across these paths, so each instance has at most one request in flight.
 */
package app.report;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountRequest;
import com.torbedor.iReader.adThird.AdStatistics;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.TtsPlayer;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class DeviceReporter {

	private static final String LOG_TAG = "归因新";

	public static final String TYPE_USR = "usr";
	public static final String TYPE_IMEI = "imei";
	public static final String TYPE_OAID = "oaid";
	public static final String TYPE_TIME= "time";
	public static final String TYPE_HOT= "hot";//热启

	/**
	 * With a limit of 1, a first failure makes retryCount 1 and its retry still runs. A second
	 * failure makes it 2, and shouldSkipUpload refuses the next attempt, so at most two requests
	 * are sent.
	 */
	private static final int MAX_RETRY = 1;
	private static final int RETRY_DELAY_MS = 15000;

	/**
	 * Set before each request and cleared on every path that ends it. While it is true, new upload
	 * calls are dropped.
	 */
	private boolean uploading;//是否正在上传中
	private int retryCount = 0;
	/**
	 * Replaced after a success because a cancelled java.util.Timer rejects any later schedule
	 * call.
	 */
	private Timer timer = new Timer();
	private HttpChannel channel;
	/**
	 * Type of the latest attempt. The shared listener reads it when a response arrives, not when
	 * the request was made.
	 */
	private String mType;

	public void upload(final String type) {
		if (shouldSkipUpload(type)) {
			return;
		}

		uploading = true;
		mType = type;

		// The channel and its listener are built only once; callbacks report under the current type.
		if (channel == null) {
			channel = new HttpChannel();
			channel.setOnHttpEventListener(new HttpEventListener() {
				@Override
				public void onHttpEvent(HttpEvent event, int what, Object arg) {
					switch (what) {
						// Event code 5 passes the response to onUploadResult, and code 0 is the
						// error path.
						case 5:
							onUploadResult(arg, mType);
							break;
						case 0:
							// A 500 or 404 ends here with no retry.
							if (isServerErrorResponse(arg)) {
								uploading = false;
								return;
							}
							LOG.I(LOG_TAG, "网络异常");
							scheduleRetry(mType);
							break;
					}
				}
			});
		}

		String usr = Account.getInstance().getUserName();

		Map<String, String> params = new HashMap<>();
		params.put("type", type);
		params.put("usr", usr);
		if (TextUtils.equals("25166056", "25085056")) {
			params.put("is_reload", APP.isNewUserFirstLaunch + "");
		}
		AccountRequest.addSignParams(params);
		if (!TextUtils.equals("25166056", "25085056")) {
			params.put("is_reload", APP.isNewUserFirstLaunch + "");
		}
		if (PluginRely.isDebuggable()) {
			LOG.E("sign_check", "fetch - usr:" + usr);
		}

		String url = URL.URL_GUIYIN_RIHUO + Util.getSortedParamStr(params);

		url = PluginRely.appendURLParam(url);

		if (PluginRely.isDebuggable()) {
			LOG.I(LOG_TAG, "发起请求,类型为:" + type + ",请求url=" + url + ",当前为第" + retryCount + "次");
			DebugUrlViewer.show(url);
		}
		// oaid、imei 获取情况统计
		if(TYPE_USR.equals(type)){
			if (!TextUtils.isEmpty(PluginRely.getOaid())) {
				AdStatistics.trackOaidGetStatus("success","", "",
						IreaderApplication.getInstance().getAppStartTime(), PluginRely.oaidGetTime);
			} else {
				if (!TextUtils.isEmpty(PluginRely.oiadErrMsg)) {
					AdStatistics.trackOaidGetStatus("fail","", PluginRely.oiadErrMsg,
							IreaderApplication.getInstance().getAppStartTime(), 0L);
				} else {
					if(PluginRely.oiadStartGet){
						AdStatistics.trackOaidGetStatus("","oaid触发获取但未获取完成", PluginRely.oiadErrMsg,
								IreaderApplication.getInstance().getAppStartTime(), 0L);
					} else {
						AdStatistics.trackOaidGetStatus("","oaid未触发获取", PluginRely.oiadErrMsg,
								IreaderApplication.getInstance().getAppStartTime(), 0L);
					}
				}
			}
			if (TextUtils.isEmpty(PluginRely.getIMEI(false))) {
				AdStatistics.trackDeviceInfoStatus("imei", "fail","imei获取失败",
						IreaderApplication.getInstance().getAppStartTime(),
						System.currentTimeMillis()-IreaderApplication.getInstance().getAppStartTime(),"");
			} else {
				AdStatistics.trackDeviceInfoStatus("imei", "success","",
						IreaderApplication.getInstance().getAppStartTime(),
						System.currentTimeMillis()-IreaderApplication.getInstance().getAppStartTime(),"");
			}

		}
		// The request is sent only if no background time is recorded, the app went to the
		// background earlier the same day, or TTS is playing. Otherwise the flag is cleared and
		// nothing is sent or retried.
		if (APP.backgroundTime <= 0 || DATE.isSameDayOfMillis(System.currentTimeMillis(), APP.backgroundTime) || TtsPlayer.isPlaying()) {
			channel.getUrlString(url);
		} else {
			uploading = false;
		}
	}

	/**
	 * The checks run in order and the first match wins. The retry-limit check also cancels the
	 * timer, so no scheduled attempt runs after it.
	 */
	private boolean shouldSkipUpload(String type) {
		LOG.I(LOG_TAG, ">>>>>>尝试发起请求,类型为:" + type + ",当前为第" + retryCount + "次");
		if (NetworkUtil.isNetworkUnavailable()) {
			LOG.I(LOG_TAG, "网络异常，不上报，type=" + type);
			return true;
		}
		if (uploading) {
			LOG.I(LOG_TAG, "正在上报中，不再上报，type=" + type);
			return true;
		}
		if (retryCount > MAX_RETRY) {
			LOG.I(LOG_TAG, "重试达到最大次数，不上报，type=" + type);
			timer.cancel();
			return true;
		}
		if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
			LOG.I(LOG_TAG, "没有帐号，不上报，type=" + type);
			return true;
		}
		// These persisted flags are set by onUploadResult after a success, so once set, that type
		// is never sent again.
		if ("oaid".equals(type) && SPHelperTemp.getInstance().getBoolean("ToufOaidUpload", false)) {
			LOG.I(LOG_TAG, "oaid已经上报过了，不再上报,type=" + type);
			return true;
		}

		if ("imei".equals(type) && SPHelperTemp.getInstance().getBoolean("ToufImeiUpload", false)) {
			LOG.I(LOG_TAG, "imei已经上报过了，不再上报,type=" + type);
			return true;
		}
		return false;
	}

	/**
	 * A null arg, a blank body, a nonzero code, a missing body or a parse error each end the
	 * request with no retry. Only code 0 with body status 1 counts as success, status -100 ends
	 * quietly, and any other status retries.
	 */
	private void onUploadResult(Object arg, String type) {
		if (arg == null) {//异常回调
			uploading = false;//服务端异常，判断为请求结束
			LOG.I(LOG_TAG, "服务端不正常");
			return;
		}

		String result = (String) arg;
		LOG.I(LOG_TAG, "result:" + result);

		//解析
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject objectResult = new JSONObject(result);
				int code = objectResult.optInt("code");
				if (0 == code){
					JSONObject body = objectResult.optJSONObject("body");

					uploading = false;//服务端回数据了，判断为请求结束

					if (body != null) {
						int status = body.optInt("status", 0);
						if (1 == status) {
							LOG.I(LOG_TAG, "上报成功");
							// Cancelling drops any pending retry for this instance.
							timer.cancel();
							timer = new Timer();

							if (TYPE_OAID.equals(type)) {
								SPHelperTemp.getInstance().setBoolean("ToufOaidUpload", true);
							}else if (TYPE_IMEI.equals(type)) {
								SPHelperTemp.getInstance().setBoolean("ToufImeiUpload", true);
							}
						} else if (-100 != status) {
							LOG.I(LOG_TAG, "上报失败");
							scheduleRetry(type);
						}
					}
				} else {
					uploading = false;
				}
			} catch (Exception e) {
				uploading = false;
				LOG.I(LOG_TAG, "catch (Exception e)");
				LOG.e(e);
			}
		} else {
			uploading = false;
		}
	}

	/**
	 * Matches only the exact strings "HTTP 500" and "HTTP 404". Any other error text, or a
	 * non-String arg, falls through to a retry.
	 */
	private boolean isServerErrorResponse(Object arg) {
		if (arg != null && arg instanceof String) {
			String result = (String) arg;
			if (TextUtils.equals(result, "HTTP 500") || TextUtils.equals(result, "HTTP 404")) {
				LOG.I(LOG_TAG, "服务器崩了/禁止访问，不再发起请求");
				return true;
			}
		}
		return false;
	}

	/**
	 * uploading is cleared before scheduling so that the delayed upload passes the in-flight
	 * check. retryCount is raised first so that the limit check sees the new count.
	 */
	private void scheduleRetry(final String type) {
		retryCount++;
		uploading = false;
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// The task cancels itself before calling upload, which may schedule a new task on
				// the same timer.
				cancel();
				upload(type);
			}
		};
		timer.schedule(task, RETRY_DELAY_MS);
	}
}
