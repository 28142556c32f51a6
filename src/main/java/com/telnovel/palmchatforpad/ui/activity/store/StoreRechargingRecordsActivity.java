/*
 * Shows the user's recharge records in a pull-to-refresh list. findViews builds the screen, starts
 * a background looper thread and requests the records. A successful result with flag 161 is handed
 * to that thread, which keeps only items whose trans_type is 0 and posts the filtered list to
 * mHandler on the main thread. mHandler replaces the contents of mListData, the list the adapter
 * reads, and then notifies the adapter. onDestroy stops the looper thread.
 */
package com.telnovel.palmchatforpad.ui.activity.store;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.ui.customview.RefreshableView;
import com.telnovel.palmchatforpad.util.image.ImageOnScrollListener;
import com.telnovel.palmchatforpad.util.image.ListViewAddOn;
import com.core.AfPalmchat;
import com.core.AfPaymentTransRecord;
import com.core.AfPaymentTransRecord.AfPaymentTransItem;
import com.core.Consts;
import com.core.listener.AfHttpResultListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class StoreRechargingRecordsActivity extends BaseActivity implements View.OnClickListener,AfHttpResultListener,RefreshableView.RefreshListener{

    private static final String TAG = "StoreRechargingRecordsActivity";

    private ListView mListView;
    private StoreRechargingRecordsAdapter mAdapter;
    private RefreshableView mRefrshView;
    /**
     * Shared with the adapter by reference; only mHandler, on the main thread, changes it.
     */
    private ArrayList<AfPaymentTransItem> mListData = new ArrayList<AfPaymentTransItem>();
    private AfPalmchat mAfCorePalmchat;
    private LooperThread mLooperThread;



    /**
     * Created on the activity's thread, so handleMessage runs there and may update the adapter;
     * msg.obj is the list LooperThread has already filtered.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == LooperThread.REFRESH_LIST) {
                // Clearing before addAll replaces the rows instead of appending to them, so a
                // refresh does not duplicate entries.
                mListData.clear();
                mListData.addAll((ArrayList<AfPaymentTransItem>) msg.obj);

                mAdapter.notifyDataSetChanged();
            }
        };
    };

    @Override
    public void findViews() {
        mAfCorePalmchat = ((PalmchatApp)getApplication()).mAfCorePalmchat;
        setContentView(R.layout.store_recharging_records);
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(R.string.recharging_records);
        findViewById(R.id.back_button).setOnClickListener(this);
        mRefrshView = (RefreshableView) findViewById(R.id.recharging_refresh_list);
        mRefrshView.setRefreshListener(this);
        mListView = (ListView) findViewById(R.id.recharging_refresh_listview);

        ImageOnScrollListener  scrollListener = new ImageOnScrollListener (mListView, new ListViewAddOn());
        mListView.setOnScrollListener(scrollListener);

        mAdapter = new StoreRechargingRecordsAdapter(context, mListData);
        mListView.setAdapter(mAdapter);
        // Started before the first request, although its handler exists only once run() has
        // prepared the looper.
        mLooperThread = new LooperThread();
        mLooperThread.setName("StoreRechargingRecordsActivity");
        mLooperThread.start();
        refresRechargingList();
    }
    private void refresRechargingList() {

        // Shows the refresh indicator; both the success and failure branches for flag 161 in
        // AfOnResult finish it.
        mRefrshView.showRefresh();
        mAfCorePalmchat.AfHttpPaymentQueryTransRecord(0, 1000, null, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Quitting the looper lets Looper.loop return, which ends LooperThread.run.
        mLooperThread.looper.quit();
    }

    @Override
    public void init() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onRefresh(RefreshableView view) {
        refresRechargingList();
    }

    @Override
    public void AfOnResult(int httpHandle, int flag, int code, int http_code, Object obj, Object param) {
        PalmchatLogUtils.println("StoreRechargingRecordsActivity: flag = " + flag + " code=" + code+" result= "+obj);
        if (code == 0) {
            switch (flag) {
                case 161:
                    mRefrshView.finishRefresh();
                    AfPaymentTransRecord result = (AfPaymentTransRecord) obj;
                    Handler handler = mLooperThread.looperHandler;
                    if (handler != null && null != result) {
                        handler.obtainMessage(LooperThread.REFRESH_LIST,
                                result).sendToTarget();
                    }
                    break;

                default:
                    break;
            }
        } else {
            switch (flag) {
                case 161:
                    mRefrshView.finishRefresh();
                    break;

                default:
                    break;
            }
            if (!isFinishing()) {
                Consts.getInstance().showToast(context, code, flag, http_code);
            }
        }
    }


    /**
     * Background thread that owns its own Looper; looper and looperHandler are assigned inside
     * run, so they stay null until the thread starts executing.
     */
    class LooperThread extends Thread {
        private static final int REFRESH_LIST = 1001;

        Looper looper;
        Handler looperHandler;

        @Override
        public void run() {
            Looper.prepare();
            looper = Looper.myLooper();
            looperHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (REFRESH_LIST == msg.what) {
                        AfPaymentTransRecord result = (AfPaymentTransRecord) msg.obj;
                        ArrayList<AfPaymentTransItem> list = new ArrayList<AfPaymentTransItem>();
						ArrayList<AfPaymentTransItem> listtemp = result.page_info.prof_list;
						// Keeps only items with trans_type 0; from five items of types 0, 1, 0, 2,
						// 0 the posted list holds three. A null prof_list would throw on this
						// thread.
						for(AfPaymentTransItem item : listtemp){
							if(item.trans_type == 0){
								list.add(item);
							}
						}
                        // Sent to mHandler, so the filtered list is applied on the main thread and
                        // never here.
                        mHandler.obtainMessage(REFRESH_LIST, list).sendToTarget();
                    }
                }
            };

            Looper.loop();
        }
    }
}
