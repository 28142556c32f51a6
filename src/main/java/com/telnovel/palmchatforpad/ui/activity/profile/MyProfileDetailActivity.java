/*
 * Fills a read-only screen with the fields of the own profile from the cache, formatting sex,
 * birth, hobby, profession and religion through the profile's own helpers and joining city, region
 * and country into one line. Nothing is fetched; back only finishes.
 */
package com.telnovel.palmchatforpad.ui.activity.profile;

import android.view.View;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.R;
import com.core.AfProfileInfo;
import com.core.cache.CacheManager;

/**
 * The detailed fields of my profile, read from the cached own profile. MyProfileFragment redraws
 * itself from the cache when this screen closes.
 */
public class MyProfileDetailActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void findViews() {
		setContentView(R.layout.activity_my_profile_detail);
		((TextView) findViewById(R.id.title_text)).setText(R.string.profile_detail);
		findViewById(R.id.back_button).setOnClickListener(this);
	}

	@Override
	public void init() {
		AfProfileInfo info = CacheManager.getInstance().getMyProfile();
		// Without a cached profile every field keeps its layout text.
		if (info == null) {
			return;
		}
		((TextView) findViewById(R.id.detail_name_value)).setText(info.name);
		((TextView) findViewById(R.id.detail_afid_value)).setText(info.showAfid());
		((TextView) findViewById(R.id.detail_sex_value)).setText(info.sex == 0 ? R.string.male : R.string.female);
		((TextView) findViewById(R.id.detail_age_value)).setText(String.valueOf(info.age));
		((TextView) findViewById(R.id.detail_birth_value)).setText(info.getBirthNew(this));
		((TextView) findViewById(R.id.detail_region_value)).setText(join(info.city, info.region, info.country));
		((TextView) findViewById(R.id.detail_hobby_value)).setText(info.getShowHobby(this));
		((TextView) findViewById(R.id.detail_profession_value)).setText(info.getShowProfession(this));
		((TextView) findViewById(R.id.detail_school_value)).setText(info.school);
		((TextView) findViewById(R.id.detail_religion_value)).setText(info.getShowReligion(this));
		((TextView) findViewById(R.id.detail_whatsup_value)).setText(info.signature);
	}

	/**
	 * Joins the non-empty parts with a comma and no space, skipping null and empty ones, so no
	 * comma leads, trails or doubles: ("A", null, "C") gives "A,C", and all empty gives "".
	 */
	private String join(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (part != null && part.length() > 0) {
				// The separator goes only before a part when something has already been written.
				sb.append(sb.length() > 0 ? "," : "").append(part);
			}
		}
		return sb.toString();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_button) {
			finish();
		}
	}
}
