/*
 * Holds one chat entry for display: plain getter and setter pairs over an id, sender name, text
 * content, afid, local file path, an int photo, an icon URL, gender and a one-character name_tag,
 * added to the fields inherited from AfMessageInfo. Nothing here computes or checks a value;
 * callers fill and read each field directly.
 */
package com.telnovel.palmchatforpad.ui.activity.main.model;

import com.core.AfMessageInfo;

import java.io.Serializable;

public class Chats extends AfMessageInfo implements Serializable {
	private int id;
	private String name;
	private String content;
	private String afid;
	private String localPath;
	private int photo;
	private String icon_url;
	private int gender;
	/**
	 * Only stored; nothing here derives it from name, so callers must keep the two in step.
	 */
	private char name_tag;//first letter of name
	
	private static final long serialVersionUID = -5414992758655376095L;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}

	public String getAfid() {
		return afid;
	}
	public void setAfid(String afid) {
		this.afid = afid;
	}
	
	public String getLocalPath() {
		return localPath;
	}
	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
	public int getPhoto() {
		return photo;
	}
	public void setPhoto(int photo) {
		this.photo = photo;
	}
	public String getIcon_url() {
		return icon_url;
	}
	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public char getName_tag() {
		return name_tag;
	}
	public void setName_tag(char name_tag) {
		this.name_tag = name_tag;
	}
	
}
