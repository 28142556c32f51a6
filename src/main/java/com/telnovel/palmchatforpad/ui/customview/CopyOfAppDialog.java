/*
 * Builds a custom-styled Dialog from one of two layouts, chosen by the type passed to the
 * constructor: an input layout with a title and a text field, or a confirm layout with a message.
 * The constructor inflates the view and wires both buttons. show() attaches the view and fills in
 * any preset request text. Each button closes the dialog and then notifies the optional
 * OnButtonClick listener.
 */
package com.telnovel.palmchatforpad.ui.customview;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telnovel.palmchatforpad.R;

public class CopyOfAppDialog {
	/**
	 * Only these two type codes are handled, and the chosen type fixes which widgets exist.
	 */
	public static final byte DIALOG_TYPE_CONFIM=1;
	public static final byte DIALOG_TYPE_INPUT=2;
	public static interface OnButtonClick{
		public void onLeftButtonClick();
		public void onRightButtonClick();
	}
	Activity context;
	Dialog dialog;
	View view;
	byte dialogType;
	TextView titleText;
	TextView messageText;	
	EditText inputEdit;
	Button leftButton;
	Button rightButton;
	OnButtonClick buttonClickListener;
	/**
	 * Preset text copied into the input field on each show(); it also gates getRequestText.
	 */
	String requestText = null;
	
	public void setButtonClickListener(OnButtonClick buttonClickListener) {
		this.buttonClickListener = buttonClickListener;
	}

	public CopyOfAppDialog(Activity context,byte dialogType) {
		this.context = context;
		this.dialogType = dialogType;
		dialog = new Dialog(context,R.style.ProfileBaseDialog);
		createDialog();
	}

	/**
	 * Returns the field's current text, not requestText itself, and only when requestText was set
	 * and the dialog is an input one; otherwise it returns the empty string.
	 */
	public String getRequestText() {
		String text;
		if (requestText != null && CopyOfAppDialog.DIALOG_TYPE_INPUT == dialogType) {
			text = inputEdit.getText().toString();
		}
		else {
			text = "";
		}
		return text;
	}

	public void setRequestText(String requestText) {
		this.requestText = requestText;
	}

	private void createDialog() {
		// Any type other than the two constants leaves view null, so the findViewById calls below
		// need one of them.
		if(CopyOfAppDialog.DIALOG_TYPE_INPUT==dialogType){
			view = context.getLayoutInflater().inflate(R.layout.dialog_input_layout, null);
			inputEdit = (EditText)view.findViewById(R.id.dialog_text_field);
			// titleText exists only in the input layout and messageText only in the confirm
			// layout, so the matching setter does nothing for the other type.
			titleText = (TextView)view.findViewById(R.id.dialog_title_text);
		}
		else if(CopyOfAppDialog.DIALOG_TYPE_CONFIM==dialogType){
			view = context.getLayoutInflater().inflate(R.layout.dialog_confim_layout, null);
			messageText= (TextView)view.findViewById(R.id.dialog_message_text);
		}
		leftButton = (Button)view.findViewById(R.id.cancel_button);
		rightButton = (Button)view.findViewById(R.id.confim_button);
		leftButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The dialog is already closed by the time the listener runs.
				dismiss();
				if(buttonClickListener != null){
					buttonClickListener.onLeftButtonClick();
				}
			}
			
		});
		rightButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dismiss();
				if(buttonClickListener != null){
					buttonClickListener.onRightButtonClick();
				}
			}
			
		});
		
	}
	public void show(){
		if (requestText != null && DIALOG_TYPE_INPUT == dialogType) {
			// This runs on every show, so showing the dialog again replaces any user edits with
			// the preset text.
			inputEdit.setText(requestText);
		}
		dialog.setContentView(view);
		dialog.show();
	}
	
	public void dismiss(){
		if(dialog!=null){
			dialog.dismiss();
		}
	}
	public void setTitleText(String titleStr){
		if(titleText!=null){
			titleText.setText(titleStr);
		}
	}
	public void setMessageText(String messageStr){
		if(messageText!=null){
			messageText.setText(messageStr);
		}
	}
	public String getInputText(){
		String text="";
		// Unlike getRequestText, this does not require requestText to have been set.
		if(CopyOfAppDialog.DIALOG_TYPE_INPUT==dialogType&&inputEdit!=null){
			text=inputEdit.getText().toString();
		}
		return text;
	}
}
