/*
 * Drives a waiting dialog from a single handler. startWaiting sets an end time, starts a progress
 * loop and posts an overall timeout; stopWaiting dismisses the dialog and cancels pending
 * messages. While started, progress is redrawn every 150 ms. When the dialog window runs out, the
 * dialog is dismissed and onDialogTimeout fires. The separate, longer timeout fires
 * onWaitingTimeout. Subclasses override the empty hooks and can schedule onInterval through
 * startInterval.
 */
package com.jalbenex.seaplus.base.sdk.impl;

import android.os.Message;

import com.jalbenex.seaplus.base.sdk.IMolDialog;
import com.jalbenex.seaplus.base.sdk.IMolWaitingDialog;
import com.jalbenex.seaplus.tool.utils.os.UIHandler;

public class BaseMolWaitingDialogPresenter extends MolDialogPresenter {

    /**
     * Handler message codes; each kind of pending work is cancelled by its own code.
     */
    private static final int UPDATE_PROGRESS = 9045;
    private static final int INTERVAL = 9046;
    private static final int WAITING_TIMEOUT = 9047;

    private IMolWaitingDialog mMolWaitingDialog;
    /**
     * The dialog window (30 s) and the overall wait (60 s) are timed separately: the progress loop
     * ends after the first, and the timeout message fires after the second.
     */
    private long mDialogMaxTime = 30000;
    private long mMaxWaitingTime = 60000;// 1分钟
    private long mIntervalTime = 1000;
    private long mDialogEndTime;
    private boolean mIsStarted;
    private UIHandler mUiHandler = new UIHandler() {

        @Override
        protected boolean onHandlerMessage(Message msg, int totalHandler) {
            switch (msg.what) {
                case UPDATE_PROGRESS:
                    if (mIsStarted) {
                        long cur = System.currentTimeMillis();
                        // Stage is the share of the window still left, as a percent. With 30000 ms
                        // max and 7500 ms left, stage is 25 and progress is 75.
                        int stage = (int) (((float) (mDialogEndTime - cur) / (float) mDialogMaxTime) * 100);
                        int progress = 100 - stage;
                        mMolWaitingDialog.updateWaitingTime(progress);

                        // Past the end time the loop stops rescheduling itself; otherwise it posts
                        // the next update 150 ms later.
                        if (cur > mDialogEndTime) {
                            mMolWaitingDialog.dismiss(false);
                            onDialogTimeout();
                        } else {
                            mUiHandler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 150);
                        }
                    }
                    break;
                case INTERVAL:
                    onInterval();
                    break;
                case WAITING_TIMEOUT:
                    onWaitingTimeout();
                    break;
                default:
                    return false;
            }
            return true;
        }
    };

    public BaseMolWaitingDialogPresenter(IMolWaitingDialog baseDialog) {
        super(baseDialog);
        mMolWaitingDialog = baseDialog;
        mMolWaitingDialog.showCloseButton(false);

        // Sets 100 as the dialog's maximum, the same top value that the handler's progress
        // reaches.
        mMolWaitingDialog.setMaxWaitingTime(100);
    }

    protected void setMaxWaitingTime(long maxWaitingTime) {
        mMaxWaitingTime = maxWaitingTime;
        // Values under 60000 ms are raised to that floor, so 20000 becomes 60000.
        if (mMaxWaitingTime < 60000) {
            mMaxWaitingTime = 60000;// 最小1分钟
        }
    }

    protected void setDialogMaxTime(long time) {
        mDialogMaxTime = time;
    }

    protected void setmIntervalTime(long intervalTime) {
        mIntervalTime = intervalTime;
    }

    /**
     * Returns false and schedules nothing if already started. Any earlier pending timeout is
     * removed before the new one is posted.
     */
    protected boolean startWaiting() {
        if (mIsStarted) {
            return false;
        }

        mIsStarted = true;
        mDialogEndTime = System.currentTimeMillis() + mDialogMaxTime;
        mUiHandler.sendEmptyMessage(UPDATE_PROGRESS);
        mUiHandler.removeMessages(WAITING_TIMEOUT);
        mUiHandler.sendEmptyMessageDelayed(WAITING_TIMEOUT, mMaxWaitingTime);
        return true;
    }

    /**
     * Dismisses a showing dialog even when waiting was never started. In that case it returns
     * false and leaves queued messages in place.
     */
    public boolean stopWaiting() {
        IMolDialog dialog = getMolDialog();
        if (dialog.isShowing()) {
            dialog.dismiss(false);
        }

        if (mIsStarted) {
            mIsStarted = false;
        } else {
            return false;
        }

        mUiHandler.removeMessages(UPDATE_PROGRESS);
        mUiHandler.removeMessages(WAITING_TIMEOUT);
        mUiHandler.removeMessages(INTERVAL);
        return true;
    }

    public boolean isStartWaiting() {
        return mIsStarted;
    }

    /**
     * Posts a single INTERVAL message per call, so repeating needs another call, for example from
     * onInterval.
     */
    protected void startInterval() {
        mUiHandler.sendEmptyMessageDelayed(INTERVAL, mIntervalTime);
    }

    protected void stopInterval() {
        mUiHandler.removeMessages(INTERVAL);
    }

    protected void onInterval() {
        // empty
    }

    protected void onDialogTimeout() {
        // empty
    }

    protected void onWaitingTimeout() {
        // empty
    }
}
