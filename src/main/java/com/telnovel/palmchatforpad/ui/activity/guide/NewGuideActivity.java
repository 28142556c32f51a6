package com.telnovel.palmchatforpad.ui.activity.guide;

import android.app.Activity;

/**
 * Only its name is used: RegistrationActivity compares its K_FROM extra with it.
 */
public class NewGuideActivity extends Activity {
}
