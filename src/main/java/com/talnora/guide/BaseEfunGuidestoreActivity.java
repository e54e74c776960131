/*
 * Runs a paid-item purchase through the Payment SDK. A subclass supplies developer mode and game
 * data, and onCreate builds the order bean, creates Payment and registers its listener.
 * efunPayment checks the chosen item and starts a background order request; on success,
 * requestGuidePay hands the order to Payment on the main looper. The SDK's payment callback stores
 * a control code and calls sendStone, which starts a second request, after which the activity
 * finishes. Both request handlers are fields so that finish() can post code 2 to each before
 * closing.
 */
package com.talnora.guide;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.culturelandstore.android.payment.Payment;
import com.culturelandstore.android.payment.callBackListener;
import com.talnora.core.tools.EfunResourceUtil;
import com.talnora.guide.bean.EfunBasePaymentBean;
import com.talnora.guide.bean.EfunGuideMessageBean;
import com.talnora.guide.bean.EfunGuideOrderBean;
import com.talnora.guide.callback.EfunGuideRequestCallback;
import com.talnora.guide.thread.EfunGuideHandler;
import com.talnora.guide.thread.EfunGuideThread;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseEfunGuidestoreActivity extends Activity {

	/**
	 * Decides Payment test mode in onCreate and is passed to getPayKey each time a payment starts.
	 */
	public  abstract boolean	isDeveloper();
	/**
	 * Called in onCreate after the bean exists, and again in efunPayment whenever a new bean is
	 * created, so the subclass can fill it.
	 */
	public  abstract void	setGameMessage();

	// 充值对象
	Payment		payment					= null;
	// 获取读取权限
	private boolean READ_PHONE_STATE_PERMISSION = false;

	/**
	 * Copied into the bean on every efunPayment call, so it must be set before an item is chosen.
	 */
	protected String appId = null;

	// 支付项集合
	protected List<String> projectIds = new ArrayList<String>();
	// Pay参数
	protected EfunBasePaymentBean bean = null;
	/**
	 * A new handler is made for each request; until the first request starts it stays null and
	 * finish() skips it.
	 */
	EfunGuideHandler createOrderHandler;
	EfunGuideHandler sendStoneHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps any bean a subclass assigned before super.onCreate instead of replacing it.
		if (bean == null) {
			bean = new EfunGuideOrderBean(this);
		}
		setGameMessage();
		// Payment must exist before setTestMode and before initPayment registers its listener.
		payment = new Payment(this);
		payment.setTestMode(isDeveloper());
		initPayment();
	}

	public void efunPayment(int position) {
		// With three items, positions 0 to 2 pass; position 3 is rejected and the log reports item
		// 4.
		if (position >= 0 && position < projectIds.size()) {
			efunPayment(projectIds.get(position));
		} else {
			Log.e("efun", "数组越界,储值品项总共有" + projectIds.size() + ",但是此时正在查第"
					+ (position + 1) + "项");
			Toast.makeText(this, "The payment item not found!",
					Toast.LENGTH_SHORT).show();
		}
	}

	public void efunPayment(String projectId) {

		// An empty list skips this check, so any projectId is accepted when no items were loaded.
		if (projectIds.size() > 0 && !projectIds.contains(projectId)){
			// 如果刷新储值品项，取出该项与点击的projectId比较如果相等，显示，否则直接退出
			Log.e("efun", "数组越界,储值品项未找到" + projectId);
			Toast.makeText(this, "The payment Id of " + projectId + " has no found！",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (bean == null) {
			bean = new EfunBasePaymentBean(this);
			// Runs after the bean is replaced so the subclass can fill the new instance.
			setGameMessage();		
		}
		((EfunGuideMessageBean) bean).setAppId(appId);
		((EfunGuideMessageBean) bean).setProjectId(projectId);	

		Log.i("efun", "开启创建流程");
		String efunHost = EfunResourceUtil.findStringByName(this, "efunPayPreferredUrl");
		EfunGuideRequestCallback callback = createOrderCallback();
		createOrderHandler = new EfunGuideHandler(this, callback);
		// The true flag marks this run as order creation; sendStone passes false for the delivery
		// request.
		new Thread(new EfunGuideThread(efunHost, (EfunGuideOrderBean) bean, callback,true))
				.start();

	}

	private void sendStone() {
		// Posting through a main-looper Handler starts the request from the main thread, even
		// though sendStone is reached from the SDK payment callback.
		Handler sendStoneView = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Log.i("efun", "开启发币流程");
				String efunHost = EfunResourceUtil.findStringByName(
						BaseEfunGuidestoreActivity.this, "efunPayPreferredUrl");
				EfunGuideRequestCallback callback = sendStoneCallback();
				sendStoneHandler = new EfunGuideHandler(
						BaseEfunGuidestoreActivity.this, callback);
				new Thread(new EfunGuideThread(efunHost,
						(EfunGuideOrderBean) bean, callback, false)).start();

			}
		};
		Message msg = sendStoneView.obtainMessage();
		sendStoneView.sendMessage(msg);
	}

	/**
	 * 设置石头回调
	 * 
	 * @return
	 */
	private EfunGuideRequestCallback sendStoneCallback(){
		return new EfunGuideRequestCallback() {
			@Override
			public void beforeRequest() {
				sendMessage(sendStoneHandler, 1);

			}

			@Override
			public void afterRequest(String result) {
				Log.i("efun", "发币回调:" + result);
				// "dialogFinish" closes the activity at once, skipping result parsing.
				if("dialogFinish".equals(result)){
					BaseEfunGuidestoreActivity.this.finish();
					return;
				}
				// Null, empty or "error" means the server was not reached; a toast is queued and
				// the activity closes.
				if (result == null || "".equals(result) || "error".equals(result)) {
					sendMessage(sendStoneHandler,
							2);
					sendToast(sendStoneHandler, 3,
							"Request server failed");
					BaseEfunGuidestoreActivity.this.finish();
				} else {
					try {
						JSONObject jsonObj = new JSONObject(result);
						// Only a resultCode other than "0000" shows the server message; a success
						// closes quietly.
						if (!"0000"
								.equals(jsonObj.getString("resultCode"))) {
							String msg = jsonObj.getString("message");
								sendToast(sendStoneHandler,
										3,
										msg);
							}
					} catch (JSONException e) {
						e.printStackTrace();
					} finally{
						// Runs whether parsing succeeded or threw, so every non-empty result ends
						// the activity.
						BaseEfunGuidestoreActivity.this.finish();
					}

				}
			}
		};
	}
	
	
	/**
	 * create Orde request call back
	 * 
	 * @return EfunGuideRequestCallback
	 */
	private EfunGuideRequestCallback createOrderCallback() {

		// Unlike the delivery callback, failures here close the activity only when projectIds is
		// empty, so a screen that lists items stays open for another try.
		return new EfunGuideRequestCallback() {

			@Override
			public void beforeRequest() {
				sendMessage(createOrderHandler,
						1);
			}

			@Override
			public void afterRequest(String result) {
				Log.i("efun", "创建回调:" + result);
				if("dialogFinish".equals(result)){
					// With items shown, "dialogFinish" just returns and leaves the list usable.
					if (projectIds.size() <= 0) {
						BaseEfunGuidestoreActivity.this.finish();
					} 
					return;
				}
				if (result == null || "".equals(result) || "error".equals(result)) {
					sendToast(createOrderHandler, 3,
							"Failed to create an order!");
					sendMessage(createOrderHandler,
							2);
					if (projectIds.size() <= 0) {
						BaseEfunGuidestoreActivity.this.finish();
					} 
				} else {
					try {
						JSONObject jsonObj = new JSONObject(result);
						// Success needs resultCode "0000" plus a non-empty efunOrderId.
						if ("0000".equals(jsonObj.getString("resultCode"))) {
							String orderId = jsonObj.getString("efunOrderId");
							if (orderId == null || "".equals(orderId)) {
								sendMessage(createOrderHandler,
										2);
								sendToast(createOrderHandler,
										3,
										"Create orderId error");
							} else {
								sendMessage(createOrderHandler,
										2);
								((EfunGuideMessageBean) bean)
										.setEfunOrderId(orderId);
								// The order id is stored in the bean first because requestGuidePay
								// reads it from there.
								requestGuidePay();
							}
						} else {
							String msg = jsonObj.getString("message");
							// Falls back to a fixed text when the server sends no message.
							if (msg == null || "".equals(msg)) {
								msg = "Data exception";
							}
							sendMessage(createOrderHandler,
									2);
							sendToast(createOrderHandler,
									3,
									msg);
							if (projectIds.size() <= 0) {
								BaseEfunGuidestoreActivity.this.finish();
							} 
						}

					} catch (JSONException e) {
						e.printStackTrace();
						sendMessage(createOrderHandler,
								2);
						sendToast(createOrderHandler,
								3,
								"Json parsing failed");
						if (projectIds.size() <= 0) {
							BaseEfunGuidestoreActivity.this.finish();
						} 
					}
				}
			}
		};

	}
	// 商店支付接口
	private void requestGuidePay() {
		// Payment is started from the main looper, which this method's caller cannot assume, since
		// afterRequest may be reached from the worker thread.
		Handler payView = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Log.i("efun", "Guide商店开始支付");
				EfunGuideOrderBean bean = (EfunGuideOrderBean) BaseEfunGuidestoreActivity.this.bean;
				if (payment != null) {
					// Both branches pass the same eight order fields; Login_to_pay is used when
					// the SDK reports no signed-in user.
					if (payment.isLogin()) {
						payment.pay(bean.getPayKey(isDeveloper()), bean.getUserId(),
								bean.getProjectId(), bean.getAppId(),
								bean.getGuideType(), bean.getPhoneNumber(),
								bean.getEfunOrderId(), bean.getPackageName());
					} else {
						payment.Login_to_pay(bean.getPayKey(isDeveloper()),
								bean.getUserId(), bean.getProjectId(),
								bean.getAppId(), bean.getGuideType(),
								bean.getPhoneNumber(), bean.getEfunOrderId(),
								bean.getPackageName());
					}
				}
			}
		};
		Message msg = payView.obtainMessage();
		payView.sendMessage(msg);

	}	

	/**
	 * Among the listener methods, only paymentCallBack and closeCallBack do more than log.
	 */
	public void initPayment() {
		payment.addcallBackListener(new callBackListener() {

			@Override
			public void signInCallBack(String retMsg) {
				Log.i("efun", "Guide pay signInCallback:" + retMsg);

			}

			@Override
			public void productsCallBack(String retMsg) {

				Log.i("efun", "Guide pay productsCallBack:" + retMsg);

			}

			@Override
			public void paymentCallBack(String retMsg) {
				Log.i("efun", "Guide pay paymentCallBack:" + retMsg);

				if (retMsg != null && !"".equals(retMsg)) {
					try {
						JSONObject jo = new JSONObject(retMsg);
						String retCode = jo.getString("retCode");
						// On "0000" the data field holds a nested JSON string whose controlCode
						// goes into the bean before the delivery request starts.
						if ("0000".equals(retCode)) {
							Log.i("efun", "储值成功Guide pay paymentCallBack:"
									+ retMsg);
							String data = jo.getString("data");
							JSONObject dataObj = new JSONObject(data);
							String ccode = dataObj.getString("controlCode");
							((EfunGuideMessageBean) bean)
									.setControlCode(ccode);
							sendStone();
							
						} else {
							// A failed payment shows the SDK error text and closes the activity.
							String msg =jo.getString("errorMessage");
					    	Log.i("efun", "guide储值失败:"+retCode+"_"+msg);
					    	Toast.makeText(BaseEfunGuidestoreActivity.this, "Guide:"+msg,Toast.LENGTH_SHORT).show();
							BaseEfunGuidestoreActivity.this.finish();
						}
					} catch (JSONException e) {
						// A parse failure only logs, so the activity stays open.
						e.printStackTrace();
						Log.e("efun",e.getMessage());
					} 

				} else {
					// An empty payment result closes the activity without a toast.
					Log.i("efun", "储值失败，json为空Guide pay paymentCallBack:" + retMsg);
					BaseEfunGuidestoreActivity.this.finish();
				}
			}

			@Override
			public void openCallBack() {

				Log.i("efun", "Guide pay openCallBack");

			}

			@Override
			public void closeCallBack(String retMsg) {
				Log.i("efun", "Guide pay closeCallBack:" + retMsg);

				// Closing the SDK page always closes this activity.
				BaseEfunGuidestoreActivity.this.finish();
			}

			@Override
			public void alertStatusCallBack(String retMsg) {
				Log.i("efun", "Guide pay alertStatusCallBack:" + retMsg);

			}

			@Override
			public void historyCallBack(String retMsg) {
				Log.i("efun", "Guide pay historyCallBack:" + retMsg);
			}

		});
	}
		
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 当屏幕旋转时调用
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
	        /**
	         * 读取手机信息权限，
			 * 同意执行操作，反之重新申请权限
	         */
	       READ_PHONE_STATE_PERMISSION = true;
		   //检测是否有regected
		   for(int i=0;i<grantResults.length;i++){
			   // -1 is PackageManager.PERMISSION_DENIED; one denied permission is enough to clear
			   // the flag.
			   if(grantResults[i] == -1){
				   READ_PHONE_STATE_PERMISSION = false;
				   break;
			   }
		   }
		   // If anything was denied, the SDK asks for the read permission again.
		   if(!READ_PHONE_STATE_PERMISSION){
				payment.requestREADPermission();
				READ_PHONE_STATE_PERMISSION = false;

		   }
	}


	@Override
	public void onBackPressed() {
		if (payment != null) {
			// While the SDK reports an active page, back steps within it instead of closing the
			// activity.
			if (payment.status()) {
				Log.i("efun", "guide pay back");
				payment.pageBack();

			} else {
				Log.i("efun", "guide pay back finish");
				finish();
			}

		}else{
			Log.i("efun", "payment is null,user click back, finish");
			finish();
		}
	}
	
	

	@Override
	public void finish() {
		// Code 2 is posted to every request handler created so far, so that, as after each
		// finished request, it gets that message before the activity goes away.
		if (createOrderHandler != null) {
			Message createOrderMsg = new Message();
			createOrderMsg.what = 2;
			createOrderHandler.sendMessage(createOrderMsg);
		}
		if (sendStoneHandler != null) {
			Message setStoneMsg = new Message();
			setStoneMsg.what = 2;
			sendStoneHandler.sendMessage(setStoneMsg);
		}
		super.finish();
	}
	protected void setGuideBundle() {
		// Reads the launch extras into the order bean and sets the game code from resources.
		Bundle bundle = getIntent().getExtras();
		((EfunGuideOrderBean) bean).setUserId(bundle.getString("userId"));
		((EfunGuideOrderBean) bean).setCreditId(bundle.getString("creditId"));
		((EfunGuideOrderBean) bean).setServerCode(bundle.getString("serverCode"));
		((EfunGuideOrderBean) bean).setRemark(bundle.getString("remark"));
		// If creditId is missing or empty, roleId from the same extras is used instead.
		if (((EfunGuideOrderBean) bean).getCreditId() == null || "".equals(((EfunGuideOrderBean) bean).getCreditId())) {
			((EfunGuideOrderBean) bean).setCreditId(bundle.getString("roleId"));
		}
		((EfunGuideOrderBean) bean).setEfunLevel(bundle.getString("level"));
		((EfunGuideOrderBean) bean).setRoleName(bundle.getString("roleName"));
		((EfunGuideOrderBean) bean).setGameCode(EfunResourceUtil.findStringByName(this, "efunGameCode"));
		

	}

	/**
	 * Returns 0 only when external storage is mounted and the test.xml file under the Korea folder
	 * of external storage exists; any other case, including a thrown exception, returns 1.
	 */
	protected int getTestFile() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String filePath = new StringBuilder(Environment
					.getExternalStorageDirectory().toString()).append("/Korea/test.xml").toString();

			try {
				File file = new File(filePath);
				if (file.exists()) {
					return 0;
				}
			} catch (Exception e) {
			}
		}
		return 1;
	}


}
