/*
 * Tracks the scroll state of a list view for image loading. During a finger drag or a fling it
 * marks the ListViewAddOn as slipping and turns off transcript mode, and on any other state it
 * clears that mark. A fling also starts a background thread that waits for the first visible row
 * to settle, then reports an idle state back through the list's handler. On each scroll of a
 * RightHomeListView, it passes the group and child positions of the first and last visible rows to
 * that view.
 */
package com.telnovel.palmchatforpad.util.image;

import android.os.Handler;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.ui.customview.RightHomeListView;

import java.lang.reflect.Method;

/**
 * listener for listview
 *
 */
public class ImageOnScrollListener implements AbsListView.OnScrollListener
{
    private static final String TAG = "ImageOnScrollListener";
    private ListViewAddOn addOn;
    private ListView listView;

    public ImageOnScrollListener(ListView listView, ListViewAddOn addOn) {
        this.listView = listView;
        this.addOn = addOn;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Transcript mode is turned off while the user scrolls, so the list is not pulled to the
        // bottom when its data changes.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_FLING) {
            addOn.setSlipState(true);
            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);

            if(scrollState==SCROLL_STATE_FLING){//滑动停止后补报一次空闲状态
                // The watcher runs off the UI thread because it sleeps between polls.
                new Thread(getWatcherRunnable()).start();
            }
        } else {
            addOn.setSlipState(false);

            if(listView.getHeaderViewsCount() > 0 || listView.getFooterViewsCount() > 0) {
                HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) listView.getAdapter();
                BaseAdapter wrappedAdapter = (BaseAdapter) headerAdapter.getWrappedAdapter();
            } else {
                BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
            }
        }
        PalmchatLogUtils.e(TAG, "addOn,isSlipState=" + addOn.isSlipping());
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(view instanceof RightHomeListView) {
            // A packed position holds a group index and a child index, and for a group row the
            // child part is -1.
            long firstPos = ((RightHomeListView)view).getExpandableListPosition(firstVisibleItem);
            int fristGroupPos = ExpandableListView.getPackedPositionGroup(firstPos);
            int fristChildPos = ExpandableListView.getPackedPositionChild(firstPos);

            // The last visible flat position is firstVisibleItem + visibleItemCount - 1, so 5 + 8
            // - 1 = 12.
            long endPos = ((RightHomeListView)view).getExpandableListPosition(firstVisibleItem + visibleItemCount - 1);
            int endGroupPos = ExpandableListView.getPackedPositionGroup(endPos);
            int endChildPos = ExpandableListView.getPackedPositionChild(endPos);

            ((RightHomeListView)view).onHomeListViewScroll(fristGroupPos, fristChildPos, endGroupPos, endChildPos);
        }
    }

    /**
     * These are the parameter types used to look up the one-int method reportScrollStateChange by
     * reflection.
     */
    private static final Class[] INT_CLASS=new Class[] { int.class };

    // waits until the first visible position stops changing, then reports the idle state to the list view
    private Runnable getWatcherRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                int currFirstPos = listView.getFirstVisiblePosition();
                int oldFirstPos;
                // The loop polls every 200 ms and ends once two reads in a row give the same first
                // position. An interrupt skips the re-read, so the two values match and the wait
                // ends early.
                do {
                    oldFirstPos = currFirstPos;
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        continue;
                    }
                    currFirstPos = listView.getFirstVisiblePosition();
                } while (currFirstPos != oldFirstPos);
                // The handler is null when the view is not attached to a window, and then no idle
                // state is reported.
                Handler handler = listView.getHandler();
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // reportScrollStateChange is not public, so it is looked up on
                                // AbsListView and made accessible. Any failure here is only
                                // logged.
                                Method method= AbsListView.class.getDeclaredMethod("reportScrollStateChange", INT_CLASS);
                                method.setAccessible(true);
                                method.invoke(listView, SCROLL_STATE_IDLE);
                            } catch (Exception e) {
                                PalmchatLogUtils.e(TAG, "Failed to change scroll state" + e.toString());
                            }
                        }
                    });
                }
            }
        };
    }
}
