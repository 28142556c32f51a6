/*
 * First step of the region picker: lists the country column of the state table, ordered by name,
 * and on a tap checks the region table for that country. A country with regions goes on to
 * RegionTwoActivity while this screen waits; one without returns only the country at once.
 * Whatever data the later step hands back becomes this screen's result unchanged.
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
 * First step of the region picker: the country. It goes on to RegionTwoActivity for the state
 * (and from there to RegionThreeActivity for the city) and hands their result back. The result
 * carries "country", "state" and "city" (any of the last two may be missing).
 */
public class RegionOneActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Request code for the RegionTwoActivity step, checked in onActivityResult.
	 */
	private static final int REQUEST_REGION = 10;

	private final List<String> mCountries = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_region_one);
		((TextView) findViewById(R.id.title_text)).setText(R.string.entry_select_country);
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Cursor cursor = DBManager.getInstance(this).getReadableDatabase().query(DBManager.TABLE_STATE,
				new String[] { DBManager.StateData.COUNTRY }, null, null, null, null, DBManager.StateData.COUNTRY);
		while (cursor.moveToNext()) {
			mCountries.add(cursor.getString(0));
		}
		cursor.close();

		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mCountries));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String country = mCountries.get(position);
		// The country is bound through the ? argument rather than pasted into the selection, so a
		// quote in a name is matched literally; only the row count is used here.
		Cursor cursor = DBManager.getInstance(this).getReadableDatabase().query(DBManager.TABLE_REGION,
				new String[] { DBManager.RegionData.REGION }, DBManager.RegionData.COUNTRY + "=?",
				new String[] { country }, null, null, null);
		boolean hasRegions = cursor.getCount() > 0;
		cursor.close();
		if (hasRegions) {
			Intent intent = new Intent(this, RegionTwoActivity.class);
			intent.putExtra("country", country);
			// KEY_FLAG is passed on as received, or false when absent.
			intent.putExtra(JsonConstant.KEY_FLAG, getIntent().getBooleanExtra(JsonConstant.KEY_FLAG, false));
			startActivityForResult(intent, REQUEST_REGION);
		} else {
			Intent data = new Intent();
			data.putExtra(JsonConstant.KEY_COUNTRY, country);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned data is passed up with RESULT_OK whatever result code the child set; when
		// the child returns no data, this list stays open for another pick.
		if (requestCode == REQUEST_REGION && data != null) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
