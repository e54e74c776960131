/*
 * Collects launch, event and stop messages into an in-memory queue that is mirrored in local
 * storage, and sends them in batches from a background thread. addMessage checks the manifest
 * setup, loads stored and crash-file messages on its first run, appends the new message, and then
 * starts the sender or, under policy -1, waits for dispatch. The sender thread polls the policy,
 * the network and the queue, then posts an AsyncTask on the main looper that builds a request URL
 * from up to about 7 KB of queued messages and loads it in a web view. NCTrackingCallback takes
 * the status code, session id and expiry of a reply, drops the sent messages and clears isStartRq
 * so the next batch can go. These fields are shared by the caller's thread, the sender thread and
 * the AsyncTask.
 */
package cn.sybeno.trackingcode.android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

class SybeNoLogic {

	static final int MSG_TYPE_START = 0;
	static final int MSG_TYPE_EVENT = 1;
	static final int MSG_TYPE_STOP = 2;
	static final int MSG_TYPE_ERROR = 3;
	/**
	 * The APP_START and APP_STOP types build the same messages as START and STOP, but append
	 * AUDIENCE to the label.
	 */
	static final int MSG_TYPE_APP_START = 4;
	static final int MSG_TYPE_APP_STOP = 5;
	
	private static String AUDIENCE = "_Audience_";
	
	private Context mApplicaContext;

	private Vector<String> mQueue;

	private DataStorageManager mDatahelper;

	private SybeNoWebView mWebView;

	private String mCid;

	private String mSession;

	private String mAid;

	private int mTag;

	/**
	 * Stays -1 until the first start message; addStartMsg stops recomputing it once it becomes 0.
	 */
	private int mAas = -1;

	private long mStartTime;
	// Record sid expired.
	private int mExpired;
	// Record time.
	private long mTimetamp;

	private String mHid;

	/**
	 * Number of queued messages that getETMsg packed into the last request; removeMessage drops
	 * that many from the head.
	 */
	private int mPosition;
	private int mPolicy; // >0 is seconds.
	private boolean isOnlyWifi;
	/**
	 * Pending dispatch() calls under policy -1; each one lets the sender thread send once.
	 */
	private int mDispatchCount;
	private Thread mThread;
	/**
	 * Loop flag of the sender thread; it is volatile because the reply callback clears it from
	 * another thread.
	 */
	private volatile boolean isBreak = true;
	// delay frequency.
	private long mDelayTime;
	/**
	 * Mirrors the stop-marker file; after a 403 saves that file, addMessage refuses every later
	 * message.
	 */
	private boolean isDestory;
	private boolean isDebug;
	
	private boolean isSendDeviceInfo;
	/**
	 * True while a request is in flight; the sender thread idles until a reply clears it.
	 */
	private volatile boolean isStartRq;

	private String PANIC_PATH;

	private SybeNoCrashHandler mHandler;
	
	/**
	 * 0 means the receiver lookup has not succeeded yet; 1 means the receiver was found in the
	 * manifest.
	 */
	private int mBroadCastStatus = 0;
	
	/**
	 * Set message dispatch policy.
	 * 
	 * @param policy , >0 is seconds.
	 * @param onlyWiFi whether is only send message with wifi.
	 */
	void setDispatchPolicy(int policy, boolean onlyWiFi) {
		mPolicy = policy;
		isOnlyWifi = onlyWiFi;
	}
	
	void setDebugMode(boolean debug) {
		isDebug = debug;
	}
	
	/**
	 * Dispatch send message.
	 */
	void dispatch() {
		if (mApplicaContext == null) {
			return;
		}
		if (isDestory) {
			return;
		}
		// Only policy -1 needs this call; under other policies the sender thread sends on its own
		// schedule.
		if (mPolicy == -1) {
			mDispatchCount++;
			startRequst();
			return;
		}
	}
	
	synchronized void addMessage(Context mContext, int msgType, String label,
			String category, String value, Number level) {
		if (mApplicaContext == null) {
			mApplicaContext = mContext.getApplicationContext();
		}
		// Checked again on every call, so a stop recorded by a 403 blocks this and all later
		// messages.
		isDestory = RequstUtils.isExsitDsFile(mContext);
		if (isDestory) {
			RequstUtils.LOG_ERROR_MSG(isDebug, "Tracking service has stopped");
			return;
		}
		// A failed lookup leaves the status at 0, so it is tried again on the next call.
		if (mBroadCastStatus == 0) {
			try {
				ComponentName componentName = new ComponentName(mContext, InstallBroadcastReceiver.class);
				ActivityInfo activityInfo = mContext.getPackageManager().getReceiverInfo(componentName, PackageManager.GET_META_DATA);
				if (activityInfo != null) {
					mBroadCastStatus =  1;
				}
			} catch (Exception e) {
			}
		}
		if (mBroadCastStatus != 1) {
			RequstUtils.LOG_ERROR_MSG(isDebug, "You must regiter SybeNoBroadcastReceiver in AndroidManifest!");
			return;
		}
		// Read once and cached; if the meta-data key is absent, the message is dropped with a log
		// line.
		if (mCid == null) {
			try {
				ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
				if (appInfo != null && appInfo.metaData != null) {
					mCid = appInfo.metaData.getString("PM_CONVERSION_ID");
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		if (mCid == null) {
			RequstUtils.LOG_ERROR_MSG(isDebug, "Couldn't find PM_CONVERSION_ID in AndroidManifest!");
			return;
		}
		// The channel is optional; unlike the conversion id, its absence does not stop the
		// message.
		if (mHid == null) {
			try {
				ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
				if (appInfo != null) {
					mHid = appInfo.metaData.getString("MARKET_CHANNEL");
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
		}

		if (mHandler == null) {
			// PANIC_PATH must be set before initQueue, because getLocalStorageMsg reads the crash
			// file from it.
			PANIC_PATH = mContext.getFilesDir() + File.separator + "sybeno_panic";
			mHandler = new SybeNoCrashHandler(PANIC_PATH);
		}
		
		// Runs before the message is built, so an expired session id is not attached to it.
		checkExpired();
		initQueue(mContext);

		switch (msgType) {
		case MSG_TYPE_EVENT:
			addEventMsg(mContext, label, category, value, level);
			break;
		case MSG_TYPE_APP_START:
		case MSG_TYPE_START:
			addStartMsg(mContext, msgType);
			break;
		case MSG_TYPE_APP_STOP:
		case MSG_TYPE_STOP:
			addStopMsg(mContext, msgType);
			break;
		}
		
		if (mHandler != null) {
			mHandler.setSessionId(mSession);
		}
		
		// Under policy -1, sending waits for dispatch().
		if (mPolicy == -1) {
			return;
		}
		startRequst();
	}
	
	private void addStartMsg(Context mContext, int type) {
		mStartTime = System.currentTimeMillis();
		
		// Take a new session id from the launching intent's data.
		String newSid = null;
		boolean isChange = false;
		// A non-Activity context makes the cast throw; the exception is caught, and the session is
		// left untouched.
		try {
		    Intent intent = ((Activity) mContext).getIntent();
		    if (intent != null) {
				    Uri uri = intent.getData();
				    if (uri != null) {
					try {
						newSid = uri.getQueryParameter("sid");
						if (newSid == null) {
							newSid = uri.getQueryParameter("SID");
						}
						if (newSid != null) {
							// Clearing the intent data keeps the same sid from being read again on
							// a later start.
							intent.setData(null);
						    ((Activity) mContext).setIntent(null);
						}
					} catch (Exception e) {
					}
				    // Set whenever a data Uri is present, even without a sid, so changeSession
				    // then sets the session to null.
				    isChange = true;
				}
		    }
		} catch (Exception e) {
		}
		changeSession(newSid, isChange);
		
		// getAppActivedState 0 gives 1, 2 gives 2, and 1 gives 0; once mAas is 0 it is never
		// recomputed.
		if (mAas != 0) {
			int state = RequstUtils.getAppActivedState(mContext);
			switch (state) {
			case 0:
				mAas = 1;
				break;
			case 1:
				if (mAas == -1 || mAas == 1 || mAas == 2) {
					mAas = 0;
				}
				break;
			case 2:
				mAas = 2;
				break;
			}
		}
		
		// Strips the leading package segments shared with the class name. For package
		// com.example.app and class com.example.app.ui.Main, the loop removes "com", ".example"
		// and ".app" in turn, leaving ".ui.Main".
		String sLabel = mContext.getClass().getName();
		if (sLabel != null && sLabel.length() > 0) {
			try {
				String packageStr = mContext.getPackageName();
				String[] packageStrs = packageStr.split("\\.");
				String[] labelStr = sLabel.split("\\.");
				int length = packageStrs.length;
				int labelLength = labelStr.length;
				if (length > labelLength) {
					length = labelLength;
				}
				for(int i = 0; i < length; i++) {
					String item = packageStrs[i];
					if (item == null || !item.equals(labelStr[i])) {
						break;
					}
					if (i == 0) {
						sLabel = sLabel.replaceFirst(item, "");
					} else {
						sLabel = sLabel.replaceFirst("." + item, "");
					}
				}
				if (type == MSG_TYPE_APP_START) {
					sLabel = sLabel + AUDIENCE;
				}
			} catch (Exception e) {
			}
		}
		String startMsg = RequstUtils.buildLaunchMsg(mSession, sLabel, mAas);

		// Added both to the queue and to storage, so the message survives a restart until a reply
		// removes it.
		mQueue.add(startMsg);
		writeInLocalStorage(mContext, startMsg);
	}
	
	private void addEventMsg(Context mContext, String label, String category,
			String value, Number level) {
		String eventMsg = RequstUtils.buildEventMsg(mSession, label, category,
				value, level);
		mQueue.add(eventMsg);
		writeInLocalStorage(mContext, eventMsg);
	}
	
	private void addStopMsg(Context mContext, int type) {
		// Seconds since the last start message; mStartTime is reset to 0 below once the stop
		// message is built.
		int timeSpent = (int) ((System.currentTimeMillis() - mStartTime) / 1000);
		
		String sLabel = mContext.getClass().getName();
		if (sLabel != null && sLabel.length() > 0) {
			try {
				String packageStr = mContext.getPackageName();
				String[] packageStrs = packageStr.split("\\.");
				String[] labelStr = sLabel.split("\\.");
				int length = packageStrs.length;
				int labelLength = labelStr.length;
				if (length > labelLength) {
					length = labelLength;
				}
				for(int i = 0; i < length; i++) {
					String item = packageStrs[i];
					if (item == null || !item.equals(labelStr[i])) {
						break;
					}
					if (i == 0) {
						sLabel = sLabel.replaceFirst(item, "");
					} else {
						sLabel = sLabel.replaceFirst("." + item, "");
					}
				}
				
				if (type == MSG_TYPE_APP_STOP) {
					sLabel = sLabel + AUDIENCE;
				}
			} catch (Exception e) {
				
			}
		}
		
		String exitMsg = RequstUtils.buildStopMsg(mSession, sLabel, timeSpent);

		mQueue.add(exitMsg);
		writeInLocalStorage(mContext, exitMsg);
		
		mStartTime = 0;
	}

	/**
	 * Any status other than 400, 401 or 403 takes the default branch and counts as a successful
	 * reply.
	 */
	void NCTrackingCallback(final int statusCode, final String sid, final int expired) {
		RequstUtils.LOG_MSG(isDebug, "statusCode:" + statusCode + " ,sid:" + sid + " ,expired:" + expired);
		switch (statusCode) {
		default:
			// With no session and no expiry known, a reply lacking either one stops the sender
			// thread; the queue is kept for a later attempt.
			if (mSession == null && mExpired == 0) {
				if (sid == null || expired == 0) {
					isBreak = false;
					mThread = null;
					
					resetRealRequst();
					return;
				}
			}
			isSendDeviceInfo = true;
			// Save Session ID.
			if (sid != null) {
				RequstUtils.clearRefMessage(mApplicaContext);
				mSession = sid;
			}
			if (expired != 0) {
				mExpired = expired;
			}
			if (mTimetamp == 0) {
				mTimetamp = System.currentTimeMillis();
			}
			// Uses the mPosition set by the request just answered to drop exactly the messages it
			// carried.
			removeMessage();
			
			isStartRq = false;
			break;
		// The thread is stopped and the queue kept; the next startRequst builds a fresh thread.
		case 400:
		case 401:
			isBreak = false;
			mThread = null;
			
			resetRealRequst();
			break;
		case 403:
			// The marker written here makes isDestory true on the next addMessage; only the
			// in-memory queue is cleared, and the stored rows are not deleted here.
			RequstUtils.saveDsFile(mApplicaContext);
			restore();
			isBreak = false;
			mThread = null;
			mQueue.clear();
			break;
		}
	}
	
	private void restore() {
		isSendDeviceInfo = false;
		isStartRq = false;
		mSession = null;
		mTag = 0;
		mAid = null;
		mAas = -1;
		mStartTime = 0;
		mExpired = 0;
		mTimetamp = 0;
	}
	
	private void changeSession(String newSid, boolean isChange) {
		if (isChange) {
			mSession = newSid;
			isSendDeviceInfo = false;
		}
	}

	void resetRealRequst() {
		isSendDeviceInfo = false;
		isStartRq = false;
	}

	/**
	 * The expiry slides. With mExpired 1800, a check 1000 s after the last one refreshes the
	 * timestamp; a check 1800 s or more after it drops the session.
	 */
	private void checkExpired() {
		if (mExpired > 0) {
			int time = (int) ((System.currentTimeMillis() - mTimetamp) / 1000);
			if (time >= mExpired) {
				mSession = null;
				isSendDeviceInfo = false;
				mExpired = 0;
				mTimetamp = 0;
				return;
			}
			mTimetamp = System.currentTimeMillis();
		}
	}

	/**
	 * Synchronized, so concurrent callers create at most one sender thread.
	 */
	private synchronized void startRequst() {
		if (mApplicaContext == null) {
			return;
		}
		if (mThread == null) {
			// A new sender thread runs until a 400, 401 or 403 reply stops it again.
			isBreak = true;
			mThread = new Thread() {
				@Override
				public void run() {
					super.run();
					ConnectivityManager connectivity = (ConnectivityManager) mApplicaContext.getSystemService(Context.CONNECTIVITY_SERVICE);
					while (isBreak) {
						if (isStartRq) {
							continue;
						}
						if (mPolicy != -1) {
							// With policy 30, a send passes only once 30000 ms have passed since
							// mDelayTime, which starts at 0, so the first send passes at once;
							// policy 0 passes on every loop.
							if (mPolicy > 0) {
								long now = System.currentTimeMillis() - mDelayTime;
								if (now < mPolicy * 1000) {
									continue;
								}
								mDelayTime = System.currentTimeMillis();
							}
						} else {
							if (mDispatchCount <= 0) {
								continue;
							} else {
								mDispatchCount--;
							}
						}
						// -1 means no connection; when isOnlyWifi is set, only type 1 passes.
						int connectType = RequstUtils.connectType(connectivity);
						if (connectType == -1) {
							continue;
						}
						if (isOnlyWifi && connectType != 1) {
							continue;
						}
						if (mQueue == null || mQueue.size() == 0) {
							continue;
						}
						checkExpired();
						
						// Set before posting, so the loop does not post a second task while this
						// request is pending.
						isStartRq = true;
						new Handler(Looper.getMainLooper()).post(new Runnable() {

							@Override
							public void run() {
								new AdvertisinIDTask().execute(mApplicaContext);
							}
						});
					}
				}
			};

			mThread.start();
		}
	}

	/**
	 * The parameters mAid and mTag shadow the fields of the same names; the session still comes
	 * from the field.
	 */
	private String buildRequstMsg(Context mContext, boolean isAIdSend, String mAid, int mTag){
		String requstMsg= RequstUtils.buildStartRequstUrl(mContext, !isAIdSend, mSession, isDebug, mCid, mAid, mHid, mTag);
		// append message.
		requstMsg = requstMsg + "&" + getETMsg(mQueue);
		return requstMsg;
	}
	
	private void initQueue(Context mContext) {
		if (mQueue == null) {
			mQueue = new Vector<String>();
			getLocalStorageMsg(mContext.getApplicationContext(), mQueue);
		}
	}
	
	/**
	 * Fetches the advertising id at most until one attempt fails: mTag -1 stops retries, and tag
	 * is 1 whenever an id is known.
	 */
	private class AdvertisinIDTask extends AsyncTask<Context, String, String>{

		@Override
		protected String doInBackground(Context... params) {
			int tag = 0;
			if (mAid == null && mTag != -1) {
				try {
					AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient
							.getAdvertisingIdInfo(mApplicaContext);
					mAid = adInfo.getId();
					tag = mTag = 1;
				} catch (Exception e) {
					mTag = -1;
				}
			}
			if (mAid != null) {
				tag = 1;
			}
			return buildRequstMsg(params[0], isSendDeviceInfo, mAid, tag);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) {
				return;
			}
			// Created lazily and reused for every later request.
			if (mWebView == null) {
				mWebView = new SybeNoWebView(mApplicaContext, SybeNoLogic.this);
			}
			mWebView.loadUrl(result);
			RequstUtils.LOG_MSG(isDebug, "url:" + result);
		}
	};
	
	/**
	 * The crash file's whole content becomes one stored row, and the handler then deletes the
	 * file. After that, every stored row is appended to the queue in query order; column 1 holds
	 * the message text.
	 */
	private void getLocalStorageMsg(Context mContext, Vector<String> queue) {
		if (mDatahelper == null) {
			mDatahelper = new DataStorageManager(mContext);
		}
		File mPanic = new File(PANIC_PATH);
		if (mPanic.exists()) { 
			StringBuffer mBuffer = null;
			FileInputStream fin = null;
			try {  
				fin = new FileInputStream(mPanic);
				// The reader decodes characters that cross a 1024-byte boundary whole.
				InputStreamReader reader = new InputStreamReader(fin);
				char[] buf = new char[1024];  
				int readlen = 0;
				while((readlen = reader.read(buf)) > 0){
					if (mBuffer == null) {
						mBuffer = new StringBuffer();
					}
					mBuffer.append(buf, 0, readlen);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (mBuffer != null) {
				mDatahelper.insertDatabase(mBuffer.toString());
			}
		}
		
		if (mHandler != null) {
			mHandler.deleteFile();
		}
		
		Cursor mCursor = mDatahelper.queryDatabase();
		int count = mCursor.getCount();
		for (int i = 0; i < count; i++) {
			mCursor.moveToPosition(i);
			String msg = mCursor.getString(1);
			if (msg != null) {
				queue.add(msg);
			}
		}
		mCursor.close();
	}

	private void writeInLocalStorage(Context mContext, String record) {
		if (mDatahelper == null) {
			mDatahelper = new DataStorageManager(mContext);
		}
		mDatahelper.insertDatabase(record);
	}

	private void deleteInLocalStorage(Context mContext, String record) {
		if (mDatahelper == null) {
			mDatahelper = new DataStorageManager(mContext);
		}
		mDatahelper.deleteDatabase(record);
	}
	
	/**
	 * Returns the number of messages still queued after dropping the first mPosition entries from
	 * memory and storage.
	 */
	private int removeMessage() {
		if (mQueue != null) {
			int position = mPosition;
			for(int i = 0; i < position; i++) {
				String msg = mQueue.remove(0);
				deleteInLocalStorage(mApplicaContext, msg);
			}
		}
		if (mQueue != null) {
			return mQueue.size();
		}
		return 0;
	}
	
	/**
	 * Packs messages in queue order until the running length passes 7168 characters. For lengths
	 * 3000, 3000 and 2000, the totals are 6000 and then 8000, so the third message is still
	 * included, marked as closing, and mPosition becomes 3. If the queue runs out first, each
	 * array is closed with no content.
	 */
	private String getETMsg(Vector<String> messages) {
		int size = messages.size();
		int length = 0;
		boolean isOver2ML = true;
		int i = 0;
		String laMsg = null;
		String evMsg = null;
		String teMsg = null;
		String erMsg = null;
		// Collect queued messages until about 7 KB of text is gathered.
		while (length < 7168) {
			if (i >= size) {
				laMsg = RequstUtils.buildArrayMsg(laMsg, null, null, true);
				evMsg = RequstUtils.buildArrayMsg(evMsg, null, null, true);
				teMsg = RequstUtils.buildArrayMsg(teMsg, null, null, true);
				erMsg = RequstUtils.buildArrayMsg(erMsg, null, null, true);
				break;
			}
			String msg = messages.get(i);
			length += msg.length();
			if (length > 7168) {
				isOver2ML = true;
			} else {
				isOver2ML = false;
			}
			// RequstUtils decides the kind; anything not ev, te or er goes to the la array.
			if (RequstUtils.isEvMsg(msg)) {
				evMsg = RequstUtils.buildArrayMsg(evMsg, "ev", msg, isOver2ML);
			} else if (RequstUtils.isTeMsg(msg)) {
				teMsg = RequstUtils.buildArrayMsg(teMsg, "te", msg, isOver2ML);
			} else if (RequstUtils.isErMsg(msg)) {
				erMsg = RequstUtils.buildArrayMsg(erMsg, "er", msg, isOver2ML);
			} else {
				laMsg = RequstUtils.buildArrayMsg(laMsg, "la", msg, isOver2ML);
			}
			i++;
			mPosition = i;
		}
		return RequstUtils.buildETMsg(laMsg, evMsg, teMsg, erMsg);
	}
}
