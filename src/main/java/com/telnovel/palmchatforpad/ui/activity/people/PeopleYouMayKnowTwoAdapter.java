/*
 * List adapter that shows suggested people as rows of avatar, name, age and sex badge, signature,
 * region and a Facebook mark. getView reuses row views through a ViewHolder kept in the view tag,
 * then bindView fills the row and addListener makes the avatar open the person's profile. The
 * add-friend button starts a chain. A click shows a progress dialog, saves the person as a
 * stranger and sends a request message with this adapter as listener. AfOnResult then starts the
 * friend operation on flag 32 and, on flag 28 success, posts message 2 to mHandler, which toasts,
 * refreshes and closes the dialog; any failure code closes the dialog and toasts.
 */
package com.telnovel.palmchatforpad.ui.activity.people;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.BaseFragmentActivity;
import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.log.PalmchatLogUtils;
import com.telnovel.palmchatforpad.ui.activity.profile.ProfileActivity;
import com.telnovel.palmchatforpad.util.DialogUtils;
import com.telnovel.palmchatforpad.util.EmojiParser;
import com.telnovel.palmchatforpad.util.ImageUtil;
import com.telnovel.palmchatforpad.util.MessagesUtils;
import com.telnovel.palmchatforpad.util.StringUtil;
import com.telnovel.palmchatforpad.util.ToastManager;
import com.telnovel.palmchatforpad.util.image.AvatarImageInfo;
import com.telnovel.palmchatforpad.util.image.ImageLoader;
import com.telnovel.palmchatforpad.util.image.ListViewAddOn;
import com.core.AfFriendInfo;
import com.core.AfPalmchat;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpResultListener;

import java.util.ArrayList;
import java.util.List;

/*
 * func: 查找身边的人data adapter
 */
public class PeopleYouMayKnowTwoAdapter extends BaseAdapter implements AfHttpResultListener {

	/**
	 * The adapter's own copy of the rows; setFriendList clears it and copies the caller's entries
	 * in, so later changes to the caller's list object do not reach the adapter.
	 */
	private List<AfFriendInfo> afFriendDataList = new ArrayList<AfFriendInfo>();
	private Context mContext;
	private ListViewAddOn listViewAddOn;
	private AfPalmchat mAfCorePalmchat;
	private DialogUtils mDialog;
	/**
	 * Created without an explicit Looper, so it runs on the thread that built the adapter; it
	 * handles only message 2, which AfOnResult posts after the friend operation succeeds.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				ToastManager.getInstance().show(mContext, mContext.getString(R.string.add_friend_req));
				notifyDataSetChanged();
				dismissDialog(mContext);
				break;

			default:
				break;
			}

		}

	};

	/**
	 * listViewAddOn must not be null, because bindView calls isSlipping on it for every row.
	 */
	public PeopleYouMayKnowTwoAdapter(Context pContext, List<AfFriendInfo> data ,ListViewAddOn listViewAddOn) {
		mContext = pContext;
		setFriendList(data);
		this.listViewAddOn=listViewAddOn;
		mAfCorePalmchat = PalmchatApp.getApplication().mAfCorePalmchat;
	}

	@Override
	public int getCount() {
		return afFriendDataList.size();
	}

	@Override
	public AfFriendInfo getItem(int position) {
		return afFriendDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vHolder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.people_you_may_know_item, null);
			vHolder = new ViewHolder();
			initView(vHolder, convertView);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		AfFriendInfo item = getItem(position);

		bindView(vHolder, item);

		addListener(vHolder, item);
		return convertView;
	}

	/**
	 * Opens ProfileActivity for the tapped row, passing the profile built from the friend, a true
	 * flag and the afId as extras.
	 */
	private void addListener(ViewHolder vHolder, final Object item) {

		vHolder.mHeadImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AfFriendInfo afFriend = (AfFriendInfo)item;
				Intent intent = new Intent(mContext, ProfileActivity.class);
				intent.putExtra(JsonConstant.KEY_PROFILE, AfFriendInfo.friendToProfile(afFriend));
				intent.putExtra(JsonConstant.KEY_FLAG, true);
				intent.putExtra(JsonConstant.KEY_AFID, afFriend.afId);
				mContext.startActivity(intent);
			}
		});
	}

	/**
	 * Fills one row; a null signature falls back to the default_status string, and emoji in the
	 * signature are drawn at 13dp.
	 */
	private void bindView(ViewHolder vHolder, Object item) {

		final AfFriendInfo afFriend = (AfFriendInfo) item;
		final String afid = afFriend.afId;
		String afidStr = "";
		String signStr = afFriend.signature;
		if (afFriend.signature == null) {
			signStr = mContext.getString(R.string.default_status);
		}
		String nameStr = afFriend.name;
		int age = afFriend.age;
		final byte sex = afFriend.sex;
		final String sn = afFriend.getSerialFromHead();
		String regionStr = afFriend.region;
		// Visibility is set on every bind because a recycled row may still hold the state of the
		// person it showed before.
		vHolder.mRegionLayout.setVisibility(View.VISIBLE);
		vHolder.mMutualNoTxt.setVisibility(View.GONE);
		vHolder.mFriendRegionTxt.setText(regionStr == null ? "" : regionStr);

		boolean isAdd = afFriend.isAddFriend;
		PalmchatLogUtils.e("TAG", "----afFriend.type:"+afFriend.type);
		// type 1 marks a Facebook friend
		if (afFriend.type == 1) {
			vHolder.mFbImg.setVisibility(View.VISIBLE);
		}else {
			vHolder.mFbImg.setVisibility(View.GONE);
		}

		CharSequence parse = EmojiParser.getInstance(mContext).parse(signStr, ImageUtil.dip2px(mContext, 13));
		vHolder.mSignTxt.setText(parse);
		vHolder.mMutualNoTxt.setText(afidStr);

		vHolder.mNameTxt.setText(nameStr == null ? "" : nameStr);
		// Age is shown as a bare number; sex 0 picks the male background and icon, and any other
		// value picks the female ones.
		vHolder.mSexAgeTxt.setText(age + "");

		vHolder.mSexAgeTxt.setBackgroundResource(sex == 0 ? R.drawable.bg_sexage_male : R.drawable.bg_sexage_female);
		vHolder.mSexAgeTxt.setCompoundDrawablesWithIntrinsicBounds(sex == 0 ? R.drawable.icon_sexage_boy :  R.drawable.icon_sexage_girl, 0, 0, 0);

		vHolder.mAddFriendImg.setVisibility(View.GONE);
		vHolder.mAddFriendImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts the add chain: send the request message (result flag 32), then the friend
				// operation (flag 28), then the handler's message 2. afid travels as user_data
				// through every step.
				showDialog(mContext);
				MessagesUtils.addStranger2Db(afFriend);
				mAfCorePalmchat.AfHttpSendMsg(afid, System.currentTimeMillis(),
						mContext.getString(R.string.want_to_be_friend).replace("{$targetName}", CacheManager.getInstance().getMyProfile().name), (byte) 3,afid,PeopleYouMayKnowTwoAdapter.this);
			}
		});
		// Avatar label: alias when it is non-null, otherwise name; if that is null or empty, the
		// afId with every "a" removed is used, so "a12a3" becomes "123".
		String name;
		if(afFriend.alias == null) {
			name = afFriend.name;
		} else
			name = afFriend.alias;
		if(StringUtil.isNullOrEmpty(name)) {
			name = afFriend.afId.replace("a", "");
		}

		// Asks for a 160x160 avatar and tells the loader whether the list is currently scrolling.
		AvatarImageInfo avatar = new AvatarImageInfo(afid, sn, name, "160x160", afFriend.getServerUrl(), sex);
		ImageLoader.getInstance().displayImage(vHolder.mHeadImg, avatar, listViewAddOn.isSlipping());

	}

	// show progress dialog
	private void showDialog(Context context) {
		// Uses the host activity's own progress dialog when the context is one of the two base
		// activity types, and falls back to mDialog otherwise.
		if (context instanceof BaseFragmentActivity) {
			BaseFragmentActivity bActivity = (BaseFragmentActivity) context;
			bActivity.showProgressDialog(R.string.Sending);
		} else if (context instanceof BaseActivity) {
			BaseActivity baseActivity = (BaseActivity) context;
			baseActivity.showProgressDialog(R.string.Sending);
		} else {
			mDialog.showCustomProgressDialog(context,
					context.getString(R.string.Sending));
		}
	}

	// dismiss progress dialog
	private void dismissDialog(Context context) {
		// Mirrors showDialog's type checks so that the dialog which was opened is the one that
		// gets closed.
		if (context instanceof BaseFragmentActivity) {
			BaseFragmentActivity bActivity = (BaseFragmentActivity) context;
			bActivity.dismissProgressDialog();
		} else if (context instanceof BaseActivity) {
			BaseActivity baseActivity = (BaseActivity) context;
			baseActivity.dismissProgressDialog();
		} else {
			mDialog.dismissCustomProgressDialog();
		}
	}

	private void initView(ViewHolder vHolder, View contentView) {

		vHolder.mAddFriendImg = (ImageView) contentView.findViewById(R.id.friend_add_lookaround);
		vHolder.mHeadImg = (ImageView) contentView.findViewById(R.id.friend_photo);
		vHolder.mSexAgeTxt = (TextView) contentView.findViewById(R.id.text_age);
		vHolder.mNameTxt = (TextView) contentView.findViewById(R.id.friend_name);
		vHolder.mSignTxt = (TextView) contentView.findViewById(R.id.friend_sign);
		vHolder.mMutualNoTxt = (TextView) contentView.findViewById(R.id.friend_mutual_no);
		vHolder.mRegionLayout = (LinearLayout) contentView.findViewById(R.id.region_layout);
		vHolder.mFriendRegionTxt = (TextView) contentView.findViewById(R.id.friend_region);
		vHolder.mFbImg = (ImageView) contentView.findViewById(R.id.fb_img);
		vHolder.mMutualLayout = (LinearLayout) contentView.findViewById(R.id.friend_mutual_layout);
		vHolder.mFbmImg = (ImageView) contentView.findViewById(R.id.fb_m_img);
	}

	/**
	 * A null list leaves the adapter empty; this method does not refresh the list view, so callers
	 * that need a redraw use notifyFriendSetChanged.
	 */
	public void setFriendList(List<AfFriendInfo> datas) {

		afFriendDataList.clear();
		if (datas != null) {
			afFriendDataList.addAll(datas);
		}
	};

	public void notifyFriendSetChanged(List<AfFriendInfo> datas) {
		setFriendList(datas);
		notifyDataSetChanged();
	}

	/**
	 * Caches the row's child views; initView fills each field once, when the row is inflated.
	 */
	class ViewHolder {
		ImageView mHeadImg;
		ImageView mAddFriendImg;
		TextView mSexAgeTxt;
		TextView mNameTxt;
		TextView mSignTxt;
		TextView mMutualNoTxt;
		LinearLayout mRegionLayout;
		TextView mFriendRegionTxt;
		ImageView mFbImg;
		LinearLayout mMutualLayout;
		ImageView mFbmImg;
	}

	/**
	 * Both requests in the add chain pass the target afId as user_data, so each step reads the
	 * afId from there rather than from adapter state.
	 */
	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code,
			Object result, Object user_data) {
		switch (flag) {
			// friend operation result
			case 28:
				if (code == 0){
					if(null != user_data && user_data instanceof String){
						String afid = (String) user_data;
						// The chat entry is recorded before the handler message, so it exists when
						// the list refreshes and the toast shows.
						MessagesUtils.addMsg2Chats(mAfCorePalmchat, afid, 0);
						mHandler.sendMessage(mHandler.obtainMessage(2, afid));
					}
				}else{
					dismissDialog(mContext);
					ToastManager.getInstance().show(mContext, mContext.getString(R.string.req_failed));
				}
				break;
			// send message result
			case 32:
				if(code == 0){
					if(null != user_data && user_data instanceof String){
						String afid = (String) user_data;
						// Chains the friend operation with this adapter as listener, so its result
						// comes back here as flag 28 carrying the same afId.
						mAfCorePalmchat.AfHttpFriendOpr("all", afid, (byte)1, (byte)1, (byte)0, null, afid, this);
					}
				}else{
					dismissDialog(mContext);
					ToastManager.getInstance().show(mContext, mContext.getString(R.string.req_failed));
				}
				break;
			default:
				break;
		}
	}

}
