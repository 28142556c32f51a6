// Stand-in for the emoticon store server behind the maker's native core library (com.core): the products of the data
// file store_products.json (a class-path resource next to this class) and their pictures (the files under store/),
// served under ADDR. Each product is also a banner of the store.
package com.core;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;

final class StoreServer {
	static final String ADDR = "http://" + Server.HOST + "/store/";

	private StoreServer() {
	}

	private static byte[] read(String name) {
		InputStream in = StoreServer.class.getResourceAsStream(name);
		try {
			return in == null ? null : Server.read(in);
		} catch (IOException e) {
			return null;
		}
	}

	/** flag 170: the products and banners, read from the data file. */
	static AfStoreProdList prodList() {
		AfStoreProdList r = new AfStoreProdList();
		r.addr = ADDR;
		try {
			JSONArray a = new JSONObject(new String(read("store_products.json"), "UTF-8")).getJSONArray("items");
			for (int i = 0; i < a.length(); i++) {
				AfStoreProdList.AfProdInfo p = new AfStoreProdList.AfProdInfo();
				p.id = a.getJSONObject(i).getString("id");
				p.name = a.getJSONObject(i).getString("name");
				p.image_path = a.getJSONObject(i).getString("picture");
				r.prod_list.add(p);
				AfStoreProdList.AfBannerInfo b = new AfStoreProdList.AfBannerInfo();
				b.image_id = p.id;
				b.image_path = p.image_path;
				r.banner_list.add(b);
			}
		} catch (Exception e) {
			Log.e(Server.TAG, "store_products.json could not be read", e);
		}
		return r;
	}

	/** A store picture (under ADDR) written to path, -83 when there is none; other addresses go to Server. */
	static void download(String url, String path) {
		if (url == null || !url.startsWith(ADDR)) {
			Server.downloadUrl(url, path);
			return;
		}
		byte[] data = read("store/" + url.substring(ADDR.length()));
		if (data == null) throw new Server.Fail(Server.CODE_NOT_FOUND);
		Server.write(data, path);
	}
}
