/*
 * Lists every row of the state table as "country  +code", ordered by country name, and returns the
 * tapped one to the caller. Names and codes go into two lists filled in the same loop as the shown
 * rows, so one list position indexes all three alike.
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
 * Picks a country and its dialling code from DBManager's t_state table. The result carries
 * "country_text" (the name) and K_COUNTRY_CODE ("+" and the code).
 */
public class CountryActivity extends Activity implements AdapterView.OnItemClickListener {

	private final List<String> mCountries = new ArrayList<String>();
	private final List<String> mCodes = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_country);
		((TextView) findViewById(R.id.title_text)).setText(R.string.entry_select_country);
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		List<String> rows = new ArrayList<String>();
		Cursor cursor = DBManager.getInstance(this).getReadableDatabase().query(DBManager.TABLE_STATE,
				new String[] { DBManager.StateData.COUNTRY, DBManager.StateData.COUNTRY_CODE }, null, null, null,
				null, DBManager.StateData.COUNTRY);
		// A code of "234" is kept as "+234" and shown after the name with two spaces between.
		while (cursor.moveToNext()) {
			mCountries.add(cursor.getString(0));
			mCodes.add("+" + cursor.getString(1));
			rows.add(cursor.getString(0) + "  +" + cursor.getString(1));
		}
		// The rows are read once here, and the cursor is closed before the adapter is set; the
		// adapter holds only the copied strings.
		cursor.close();

		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		data.putExtra("country_text", mCountries.get(position));
		data.putExtra(JsonConstant.KEY_COUNTRY_CODE, mCodes.get(position));
		// Only a tap sets RESULT_OK; leaving by the back button gives the caller the default
		// cancelled result with no data.
		setResult(RESULT_OK, data);
		finish();
	}
}
