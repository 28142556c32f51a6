/*
 * Builds every dialog from one inflated layout whose parts (icon, title, message, input, radio
 * list and two buttons) are shown or hidden by the create method used. Each create method sets the
 * title and message, picks the button texts (a null left text hides that button) and installs
 * click listeners that dismiss the dialog before calling back. Input and radio dialogs install
 * their own listeners so the right button can report the typed text or the checked index. Parts
 * made visible by one create method, such as the icon, input field or radio list, are not hidden
 * again if the same instance is filled by another.
 */
package com.telnovel.palmchatforpad.ui.customview;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telnovel.palmchatforpad.R;

/**
 * The app's message, input and choice dialogs. A create*Dialog method fills the dialog; the
 * caller then calls show(). The right button confirms, the left one cancels; a button closes
 * the dialog before its listener runs.
 */
public class AppDialog extends Dialog {

	/**
	 * Callbacks for the two buttons of message dialogs; the dialog is already dismissed when
	 * either one runs.
	 */
	public interface OnConfirmButtonDialogListener {
		void onRightButtonClick();

		void onLeftButtonClick();
	}

	/**
	 * The right callback receives the text as it stands at the moment of the click.
	 */
	public interface OnInputDialogListener {
		void onRightButtonClick(String input);

		void onLeftButtonClick();
	}

	/**
	 * The right callback receives the zero-based index of the checked item.
	 */
	public interface OnRadioButtonDialogListener {
		void onRightButtonClick(int selectIndex);

		void onLeftButtonClick();
	}

	/**
	 * The Ex dialog calls onRightButtonClick(id, tag) with the checked index and that entry's map
	 * key.
	 */
	public interface OnRadioButtonDialogListenerEx {
		void onRightButtonClick(int id);

		void onRightButtonClick(int id, Object tag);

		void onLeftButtonClick();
	}

	private View view;
	private ImageView iconImage;
	private TextView titleText;
	private TextView messageText;
	private EditText inputEdit;
	private View radioScroll;
	private RadioGroup radioGroup;
	private Button leftButton;
	private Button rightButton;

	public AppDialog(Context context) {
		this(context, true);
	}

	/**
	 * Whether Back closes the dialog follows cancelable; the one-argument constructor passes true.
	 */
	public AppDialog(Context context, boolean cancelable) {
		super(context, R.style.ProfileBaseDialog);
		setCancelable(cancelable);
		// Inflated without a parent and set as the content view; every child view is looked up
		// once here.
		view = LayoutInflater.from(context).inflate(R.layout.app_dialog, null);
		iconImage = (ImageView) view.findViewById(R.id.app_dialog_icon);
		titleText = (TextView) view.findViewById(R.id.app_dialog_title);
		messageText = (TextView) view.findViewById(R.id.app_dialog_message);
		inputEdit = (EditText) view.findViewById(R.id.app_dialog_input);
		radioScroll = view.findViewById(R.id.app_dialog_radio_scroll);
		radioGroup = (RadioGroup) view.findViewById(R.id.app_dialog_radio_group);
		leftButton = (Button) view.findViewById(R.id.app_dialog_left);
		rightButton = (Button) view.findViewById(R.id.app_dialog_right);
		setContentView(view);
	}

	private void setTitleText(String title) {
		titleText.setText(title);
		// A null or empty title hides the title view, so no blank line is left.
		titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
	}

	private void setMessageText(CharSequence message) {
		messageText.setText(message);
		messageText.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
	}

	private void setButtons(String leftText, String rightText) {
		// Only null hides the left button, making a one-button dialog; an empty string still shows
		// an empty left button.
		if (leftText == null) {
			leftButton.setVisibility(View.GONE);
		} else {
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setText(leftText);
		}
		// The right button is always visible.
		rightButton.setText(rightText);
	}

	private void setConfirmListener(final OnConfirmButtonDialogListener listener) {
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed first, so the dialog closes even when no listener is given.
				dismiss();
				if (listener != null) {
					listener.onLeftButtonClick();
				}
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onRightButtonClick();
				}
			}
		});
	}

	/** Message with Cancel and OK. */
	public void createConfirmDialog(Context context, String msg, OnConfirmButtonDialogListener listener) {
		// A null title hides the title row.
		createConfirmDialog(context, null, msg, listener);
	}

	/** Title and message with Cancel and OK. */
	public void createConfirmDialog(Context context, String title, String msg, OnConfirmButtonDialogListener listener) {
		// The left text comes from R.string.cancel and the right text from R.string.ok.
		createConfirmDialog(context, title, msg, context.getString(R.string.cancel), context.getString(R.string.ok),
				listener);
	}

	/** Title and message with the given button texts. */
	public void createConfirmDialog(Context context, String title, String msg, String leftText, String rightText,
			OnConfirmButtonDialogListener listener) {
		setTitleText(title);
		setMessageText(msg);
		setButtons(leftText, rightText);
		setConfirmListener(listener);
	}

	/** Message with one OK button (the right one). */
	public void createOKDialog(Context context, String msg, OnConfirmButtonDialogListener listener) {
		setTitleText(null);
		setMessageText(msg);
		setButtons(null, context.getString(R.string.ok));
		setConfirmListener(listener);
	}

	/** Title and message with one OK button (the right one). */
	public void createSuccessDialog(Context context, String title, String msg, OnConfirmButtonDialogListener listener) {
		setTitleText(title);
		setMessageText(msg);
		setButtons(null, context.getString(R.string.ok));
		setConfirmListener(listener);
	}

	/** Icon, title and message with one OK button; cancelable says whether Back closes it. */
	public void createMissNigeriaDialog(Context context, int iconRes, String title, String msg,
			OnConfirmButtonDialogListener listener, boolean cancelable) {
		// The icon is made visible here and stays visible if this instance is filled again.
		iconImage.setImageResource(iconRes);
		iconImage.setVisibility(View.VISIBLE);
		// Overrides the cancelable value given to the constructor.
		setCancelable(cancelable);
		createSuccessDialog(context, title, msg, listener);
	}

	/** Message and the number the code goes to; right resends the code, left goes to sign-up. */
	public void createResendRandomCodeDialog(Context context, String msg, OnConfirmButtonDialogListener listener,
			String countryCode, String phone) {
		setTitleText(null);
		// The number goes on its own line after the message, with a space between the country code
		// and the phone.
		setMessageText(msg + "\n" + countryCode + " " + phone);
		// Left is sign-up and right is resend, so onLeftButtonClick means sign up and
		// onRightButtonClick means resend the code.
		setButtons(context.getString(R.string.sign_up), context.getString(R.string.resend_code));
		setConfirmListener(listener);
	}

	/** Message and the phone number, with the given button texts. */
	public void createChangePhoneDialog(Context context, String msg, String countryCode, String phone,
			String leftText, String rightText, OnConfirmButtonDialogListener listener) {
		setTitleText(null);
		setMessageText(msg + "\n" + countryCode + " " + phone);
		setButtons(leftText, rightText);
		setConfirmListener(listener);
	}

	private void createInputDialog(Context context, String title, String text, int inputType,
			final OnInputDialogListener listener) {
		setTitleText(title);
		// The message is cleared and hidden so only the title and the field show.
		setMessageText(null);
		inputEdit.setVisibility(View.VISIBLE);
		inputEdit.setInputType(inputType);
		// Prefilled with text, and the cursor is moved to its end when text is not null.
		inputEdit.setText(text);
		if (text != null) {
			inputEdit.setSelection(inputEdit.getText().length());
		}
		setButtons(context.getString(R.string.cancel), context.getString(R.string.ok));
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onLeftButtonClick();
				}
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					// Read at click time, after dismiss; the field still holds what was typed.
					listener.onRightButtonClick(inputEdit.getText().toString());
				}
			}
		});
	}

	/** One line of text. */
	public void createEditDialog(Context context, String title, String text, OnInputDialogListener listener) {
		createInputDialog(context, title, text, InputType.TYPE_CLASS_TEXT, listener);
	}

	/** A hidden password. */
	public void createEditPSWDialog(Context context, String title, String text, OnInputDialogListener listener) {
		// The password variation only takes effect together with TYPE_CLASS_TEXT, so the two are
		// combined.
		createInputDialog(context, title, text, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
				listener);
	}

	/** A phone number. */
	public void createEditNumberDialog(Context context, String title, String text, OnInputDialogListener listener) {
		createInputDialog(context, title, text, InputType.TYPE_CLASS_PHONE, listener);
	}

	/** A status text of several lines. */
	public void createEditpEmotionDialog(Context context, String title, String text, OnInputDialogListener listener) {
		// The multi-line flag is added to the text class so line breaks can be entered.
		createInputDialog(context, title, text, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE,
				listener);
	}

	/** Fills the radio list with the items and checks the one at selectIndex. */
	private void fillRadioGroup(Context context, String title, int selectIndex, List<String> items) {
		setTitleText(title);
		setMessageText(null);
		radioScroll.setVisibility(View.VISIBLE);
		// Old buttons are removed so that filling the group again does not stack items.
		radioGroup.removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			RadioButton button = new RadioButton(context);
			// Item i gets id i+1, and getCheckedIndex subtracts 1 again; for example, the third
			// item has id 3 and reports index 2.
			button.setId(i + 1);
			button.setText(items.get(i));
			radioGroup.addView(button);
		}
		// An index out of range, such as -1, leaves nothing checked.
		if (selectIndex >= 0 && selectIndex < items.size()) {
			radioGroup.check(selectIndex + 1);
		}
		setButtons(context.getString(R.string.cancel), context.getString(R.string.ok));
	}

	/** Index of the checked item, -1 when none is checked. */
	private int getCheckedIndex() {
		int id = radioGroup.getCheckedRadioButtonId();
		// RadioGroup returns -1 when nothing is checked.
		return id == -1 ? -1 : id - 1;
	}

	/** A list of choices; OK tells the index of the checked one (OK does nothing while none is). */
	public void createRadioButtonDialog(Context context, String title, int selectIndex, String[] items,
			final OnRadioButtonDialogListener listener) {
		// The array order is kept, so indexes reported on OK match positions in items.
		List<String> list = new ArrayList<String>();
		for (String item : items) {
			list.add(item);
		}
		fillRadioGroup(context, title, selectIndex, list);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onLeftButtonClick();
				}
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = getCheckedIndex();
				// With nothing checked, OK neither dismisses nor calls back.
				if (index < 0) {
					return;
				}
				dismiss();
				if (listener != null) {
					listener.onRightButtonClick(index);
				}
			}
		});
	}

	/** Choices labelled by the map's values; OK tells the index and the key of the checked one. */
	public void createRadioButtonDialogEx(Context context, String title, int selectIndex, Map<Object, String> items,
			final OnRadioButtonDialogListenerEx listener) {
		// Keys and labels follow the map's iteration order, so index i means the i-th entry, and
		// selectIndex counts in the same order. For a HashMap that order is not the insertion
		// order.
		final List<Object> keys = new ArrayList<Object>();
		List<String> labels = new ArrayList<String>();
		for (Map.Entry<Object, String> entry : items.entrySet()) {
			keys.add(entry.getKey());
			labels.add(entry.getValue());
		}
		fillRadioGroup(context, title, selectIndex, labels);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onLeftButtonClick();
				}
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = getCheckedIndex();
				if (index < 0) {
					return;
				}
				dismiss();
				if (listener != null) {
					// The key at the same index as the checked label is passed as the tag.
					listener.onRightButtonClick(index, keys.get(index));
				}
			}
		});
	}
}
