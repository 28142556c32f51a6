/*
 * onCreateView builds the store screen: the banner pager over two lists that start empty, and the
 * history list with two groups, each with an empty child list. It then requests the product list
 * with itself as listener. AfOnResult appends one blank ImageView and one banner record per banner
 * to those same lists, hands the address to the grid adapter and redraws it. The pager stays
 * hidden while the adapter reports no pages.
 */
package com.telnovel.palmchatforpad.ui.activity.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.ui.activity.main.building.BaseFragment;
import com.telnovel.palmchatforpad.ui.activity.main.model.HomeGroupInfo;
import com.telnovel.palmchatforpad.ui.customview.AdvViewPager;
import com.telnovel.palmchatforpad.ui.customview.RightHomeListView;
import com.telnovel.palmchatforpad.util.image.ListViewAddOn;
import com.core.AfStoreProdList;
import com.core.Consts;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The emoticon store: the banner pager (StoreGridAdapter, each banner opens its emoticon), filled
 * from the server's product list, and the lists of one's emoticons and purchases
 * (StorePurchaseHistoryAdapter), which start empty.
 */
public class StoreFragment extends BaseFragment implements AfHttpResultListener {
	private AdvViewPager mBannerPager;
	private StoreGridAdapter mGridAdapter;
	/**
	 * Passed to mGridAdapter when it is built; AfOnResult fills these same lists and then notifies
	 * the adapter.
	 */
	private ArrayList<View> mBannerViews = new ArrayList<View>();
	private ArrayList<AfStoreProdList.AfBannerInfo> mBanners = new ArrayList<AfStoreProdList.AfBannerInfo>();
	private RightHomeListView mHistoryList;
	private StorePurchaseHistoryAdapter mHistoryAdapter;
	private ListViewAddOn mListViewAddOn = new ListViewAddOn();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setContentView(R.layout.store_fragment);
		((TextView) findViewById(R.id.title_text)).setText(R.string.store);
		findViewById(R.id.back_button).setOnClickListener(this);

		mBannerPager = (AdvViewPager) findViewById(R.id.store_banner);
		// Cleared before the adapter is built, so a recreated view starts without the banners it
		// had before.
		mBannerViews.clear();
		mBanners.clear();
		mGridAdapter = new StoreGridAdapter(context, mBannerViews, mBanners);
		mBannerPager.setAdapter(mGridAdapter);
		// Checked here and again after each product list arrives.
		mBannerPager.setVisibility(mGridAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);

		mHistoryList = (RightHomeListView) findViewById(R.id.store_history_list);
		mHistoryList.setHeaderView(inflater.inflate(R.layout.store_history_header, mHistoryList, false));
		// Each group is a map holding its HomeGroupInfo under key "g", paired with the empty child
		// list at the same index.
		List<Map<String, HomeGroupInfo>> groups = new ArrayList<Map<String, HomeGroupInfo>>();
		groups.add(group(R.string.store_emoticons));
		groups.add(group(R.string.store_purchase_history));
		List<List<?>> childs = new ArrayList<List<?>>();
		childs.add(new ArrayList<Object>());
		childs.add(new ArrayList<Object>());
		mHistoryAdapter = new StorePurchaseHistoryAdapter(context, mHistoryList, groups, childs, mListViewAddOn);
		mHistoryList.setAdapter(mHistoryAdapter);
		// Sent only after both adapters exist, because the reply fills mGridAdapter.
		mAfCorePalmchat.AfHttpStoreGetProdList(null, this);
		return mMainView;
	}

	/** The product list: one banner page per banner, its picture under the list's address. */
	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code, Object result, Object user_data) {
		if (code != 0) {
			Consts.getInstance().showToast(context, code, flag, http_code);
			return;
		}
		AfStoreProdList list = (AfStoreProdList) result;
		// Banners are appended to whatever the lists already hold.
		for (AfStoreProdList.AfBannerInfo banner : list.banner_list) {
			mBannerViews.add(new ImageView(context));
			mBanners.add(banner);
		}
		// Set before notifyDataSetChanged, so pages drawn during that redraw already have the
		// address.
		mGridAdapter.setAddr(list.addr);
		mGridAdapter.notifyDataSetChanged();
		mBannerPager.setVisibility(mGridAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);
	}

	private Map<String, HomeGroupInfo> group(int titleRes) {
		HomeGroupInfo info = new HomeGroupInfo();
		info.title = getFragString(titleRes);
		// Both groups start with a count of "0".
		info.msgCount = "0";
		Map<String, HomeGroupInfo> map = new HashMap<String, HomeGroupInfo>();
		map.put("g", info);
		return map;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			if (menu != null) {
				menu.showMenu();
			} else if (getActivity() != null) {
				// The cache is told the store was left through back only on the path that finishes
				// the activity.
				CacheManager.getInstance().setStoreBack(true);
				getActivity().finish();
			}
			break;
		}
	}
}
