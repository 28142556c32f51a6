/*
 * Shows the cities of one state and returns the chosen one to the screen that started it. onCreate
 * reads the country and state from the intent and loads the state's cities from the local
 * database, sorted by name, into mCities. The same list backs the ListView, so a row's position is
 * also its index in mCities. A tap sends the country, state and city back as the result. The back
 * button, or no tap, ends with no result data.
 */
package com.telnovel.palmchatforpad.ui.activity.register;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.db.DBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Last step of the region picker: a city of the state in the "state" extra (K_COUNTRY names
 * the country). The result carries "country", "state" and "city".
 */
public class RegionThreeActivity extends Activity implements AdapterView.OnItemClickListener {

	private String mCountry;
	private String mState;
	/**
	 * The list the adapter shows, filled once in onCreate, so onItemClick can look a tapped
	 * position up here.
	 */
	private final List<String> mCities = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_region_one);
		mCountry = getIntent().getStringExtra(JsonConstant.KEY_COUNTRY);
		// The state is read under the literal "state" key, the same key RegionTwoActivity writes
		// when it starts this screen.
		mState = getIntent().getStringExtra("state");
		((TextView) findViewById(R.id.title_text)).setText(mState);
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// A missing state is queried as an empty string, because Android throws on a null
		// selection argument. The last argument sorts the cities by name.
		Cursor cursor = DBManager.getInstance(this).getReadableDatabase().query(DBManager.TABLE_CITY,
				new String[] { DBManager.CityData.CITY }, DBManager.CityData.REGION + "=?",
				new String[] { mState == null ? "" : mState }, null, null, DBManager.CityData.CITY);
		while (cursor.moveToNext()) {
			mCities.add(cursor.getString(0));
		}
		// The cursor is closed as soon as its rows are copied, since the adapter works from
		// mCities, not from the cursor.
		cursor.close();

		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mCities));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		data.putExtra(JsonConstant.KEY_COUNTRY, mCountry);
		data.putExtra("state", mState);
		// The result repeats the country and state it was given, so the caller gets the whole
		// region from this one intent.
		data.putExtra(JsonConstant.KEY_CITY, mCities.get(position));
		setResult(RESULT_OK, data);
		finish();
	}
}
