package com.telnovel.palmchatforpad.ui.customview.photos;

/**
 * One cell of the photo wall: a picture (afid, serial and server of the image) or the "add" cell.
 */
public class WallEntity {
	public String afid;
	public String sn;
	public String serverUrl;
	/** PhotoCallback.PhotoTypePhoto or PhotoCallback.PhotoTypeAdd. */
	public int type;

	public WallEntity(String afid, String sn, String serverUrl) {
		this(afid, sn, serverUrl, PhotoCallback.PhotoTypePhoto);
	}

	public WallEntity(String afid, String sn, String serverUrl, int type) {
		this.afid = afid;
		this.sn = sn;
		this.serverUrl = serverUrl;
		this.type = type;
	}
}
