package com.telnovel.palmchatforpad.ui.activity.setting;

import android.app.Activity;

/**
 * Only its name is used: RegistrationActivity compares its K_FROM extra with it.
 */
public class ChangePasswordActivity extends Activity {
}
