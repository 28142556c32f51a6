/*
 * Holds the parallel arrays of a menu, indexed by item position: the action to run, its label and
 * its icon resource. Any array a constructor omits stays null.
 */
package com.telnovel.palmchatforpad.ui.customview;

public class MenuData {
	public  String[] text = null;
	public  int[] icon = null;
	public Action[] action = null;
	
	public MenuData(Action[] action, String[] text, int[] icon) {
		this.text = text;
		this.icon = icon;
		this.action = action;
	}
	
	public MenuData(Action[] action,String[] text) {
		this.text = text;
		this.action = action;
	}
	
	public MenuData(Action[] action,int[] icon) {
		this.icon = icon;
		this.action = action;
	}
}
