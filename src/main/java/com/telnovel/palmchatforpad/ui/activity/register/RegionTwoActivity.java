/*
 * Shows the states of one country and makes the state step of the region picker. onCreate loads
 * the country's states, sorted, into mRegions, which also backs the list. A tap first counts that
 * state's cities. If there are any, it opens RegionThreeActivity and passes the city screen's
 * result straight back. If not, it returns the country and state itself. Either way this screen
 * finishes once a result is set.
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
 * Second step of the region picker: a state of the country in the "country" extra. It goes on
 * to RegionThreeActivity for the city and hands its result back. The result carries "country",
 * "state" and, when the state has cities, "city".
 */
public class RegionTwoActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Request code for the city step, checked in onActivityResult.
	 */
	private static final int REQUEST_CITY = 10;

	private String mCountry;
	/**
	 * Same order as the list rows, so a tapped position indexes straight into it.
	 */
	private final List<String> mRegions = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_region_one);
		// The country arrives under the literal "country" key, while the results below are written
		// under JsonConstant.KEY_COUNTRY.
		mCountry = getIntent().getStringExtra("country");
		((TextView) findViewById(R.id.title_text)).setText(mCountry);
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// A null country is bound as an empty string, because Android rejects null selection
		// arguments.
		Cursor cursor = DBManager.getInstance(this).getReadableDatabase().query(DBManager.TABLE_REGION,
				new String[] { DBManager.RegionData.REGION }, DBManager.RegionData.COUNTRY + "=?",
				new String[] { mCountry == null ? "" : mCountry }, null, null, DBManager.RegionData.REGION);
		while (cursor.moveToNext()) {
			mRegions.add(cursor.getString(0));
		}
		cursor.close();

		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mRegions));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String state = mRegions.get(position);
		// This query only probes whether the state has cities. No order is needed, and only
		// getCount is read.
		Cursor cursor = DBManager.getInstance(this).getReadableDatabase().query(DBManager.TABLE_CITY,
				new String[] { DBManager.CityData.CITY }, DBManager.CityData.REGION + "=?", new String[] { state },
				null, null, null);
		boolean hasCities = cursor.getCount() > 0;
		cursor.close();
		// With cities, the user goes on to pick one. Without any, e.g. a state with no CITY rows,
		// the state alone is the answer and there is no empty third screen.
		if (hasCities) {
			Intent intent = new Intent(this, RegionThreeActivity.class);
			intent.putExtra(JsonConstant.KEY_COUNTRY, mCountry);
			intent.putExtra("state", state);
			// The caller's KEY_FLAG is passed on, defaulting to false when it was never set.
			intent.putExtra(JsonConstant.KEY_FLAG, getIntent().getBooleanExtra(JsonConstant.KEY_FLAG, false));
			startActivityForResult(intent, REQUEST_CITY);
		} else {
			Intent data = new Intent();
			data.putExtra(JsonConstant.KEY_COUNTRY, mCountry);
			data.putExtra("state", state);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RegionThreeActivity sets result data only when a city is tapped. If it is left with
		// back, data is null and this screen stays open so another state can be picked. A picked
		// city's intent is returned unchanged, country and state included.
		if (requestCode == REQUEST_CITY && data != null) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
