/*
 * A callback interface with one method, which the caller invokes to notify an implementer.
 */
package com.telnovel.palmchatforpad.ui.activity.main.adapter;

public interface toMeListener{
	
	void OntoMeListener();
	
}
