/*
 * Tests for the user's own profile screens under Robolectric: opening my profile from the left
 * menu, setting the avatar, adding and deleting photo-wall pictures, editing the status line,
 * choosing a background, and paging the large head gallery. Most tests register and log in a new
 * user with newMe, then check the screen, the cache and the server copy from serverProfile.
 * Pictures come from picture(), a PNG written to the cache folder. pickFromGallery answers the
 * camera/gallery menu by feeding that file back as a pick result, so the screen's normal result
 * handling runs. Requests started by clicks finish only after TestAccounts.idle().
 */
package com.telnovel.palmchatforpad.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.core.AfProfileInfo;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpResultListener;
import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.TestAccounts;
import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.ui.activity.LargeHeadActivity;
import com.telnovel.palmchatforpad.ui.activity.MainTab;
import com.telnovel.palmchatforpad.ui.activity.profile.MyProfileActivity;
import com.telnovel.palmchatforpad.ui.activity.profile.MyProfileFragment;
import com.telnovel.palmchatforpad.ui.activity.profile.ProfileActivity;
import com.telnovel.palmchatforpad.ui.activity.setting.BackGroundActivity;
import com.telnovel.palmchatforpad.util.SharePreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My profile, avatar, photo wall, status line, background and the large head gallery. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileJobsTest {

    private static String newMe(String name) {
        // Registers the account with the given name and fixed region and logs in, so it becomes
        // the cached profile.
        String afid = TestAccounts.register(name, (byte) 1, "Nigeria", "Lagos", "Ikeja");
        TestAccounts.login(afid);
        return afid;
    }

    /** A small PNG in the app's cache folder, as a gallery would hand it over. */
    private static File picture(Context c) throws Exception {
        // A 40×30 bitmap filled red. The nanoTime file name gives each call its own file in the
        // cache folder.
        Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bm.eraseColor(Color.RED);
        File f = new File(c.getCacheDir(), "pick" + System.nanoTime() + ".png");
        FileOutputStream out = new FileOutputStream(f);
        // PNG is lossless, so the quality argument 100 has no effect here.
        bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f;
    }

    /** The own profile as the server now has it. */
    private static AfProfileInfo serverProfile(String afid) {
        final Object[] out = new Object[1];
        PalmchatApp.getApplication().mAfCorePalmchat.AfHttpGetInfo(new String[] { afid }, 69, null, null,
                new AfHttpResultListener() {
                    public void AfOnResult(int h, int flag, int code, int http, Object result, Object ud) {
                        out[0] = result;
                    }
                });
        TestAccounts.idle();
        return (AfProfileInfo) out[0];
    }

    private static View withText(View v, String text) {
        // contentEquals compares the characters of any CharSequence, so styled text still matches
        // a plain string.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        // The search goes depth first and returns the first match found, or null if none is found.
        // A null result makes the caller's performClick throw.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Picks "Gallery" in the camera/gallery menu and returns the picture chosen there. */
    private static void pickFromGallery(Activity a, File png) {
        Dialog menu = ShadowDialog.getLatestDialog();
        // Finds the menu entry by its shown text inside the dialog's decor view, so the entry is
        // matched by its words rather than by an id.
        withText(menu.getWindow().getDecorView(), a.getString(R.string.gallary)).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // The gallery entry must start an ACTION_PICK for a result; that same intent is answered
        // below.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Returns the file's Uri as a successful pick, driving the activity's own result handling.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    /** Left menu row 1 opens my profile with my name, Palm ID, region and the default status. */
    @Test
    public void leftMenuRowOneShowsMyProfile() {
        String afid = TestAccounts.register("Ada", (byte) 1, "Nigeria", "Lagos", "Ikeja");
        // login's return value is used as the intent that starts MainTab.
        MainTab tab = Robolectric.buildActivity(MainTab.class, TestAccounts.login(afid)).setup().get();
        TestAccounts.idle();
        ExpandableListView rows = (ExpandableListView) tab.findViewById(R.id.home_expandable_listview);
        // Converts group 0, child 1 into the list's flat position, which is what performItemClick
        // expects.
        rows.performItemClick(null, rows.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
        TestAccounts.idle();
        Fragment shown = tab.getSupportFragmentManager().findFragmentById(R.id.slidingmenu_content);
        assertTrue(shown instanceof MyProfileFragment);
        AfProfileInfo me = CacheManager.getInstance().getMyProfile();
        assertEquals("Ada", ((TextView) tab.findViewById(R.id.profile_text_name)).getText().toString());
        // The Palm ID is shown as the fixed prefix "Palm ID:" followed by showAfid(), with no
        // space after the colon.
        assertEquals("Palm ID:" + me.showAfid(), ((TextView) tab.findViewById(R.id.profile_text_afid)).getText().toString());
        // The region reads from smallest to largest (district, state, country), joined by commas
        // without spaces.
        assertEquals("Ikeja,Lagos,Nigeria", ((TextView) tab.findViewById(R.id.profile_region_value)).getText().toString());
        assertEquals(tab.getString(R.string.default_status),
                ((TextView) tab.findViewById(R.id.profile_whatsup_value)).getText().toString());
    }

    /** A gallery picture, cropped, becomes my avatar on the server and in the cache. */
    @Test
    public void avatarFromGalleryPictureIsUploaded() throws Exception {
        String afid = newMe("Bola");
        MyProfileActivity a = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        a.findViewById(R.id.profile_set_head).performClick();
        pickFromGallery(a, picture(a));
        // After the pick, the screen starts a crop for a result. It is answered with a 300×300
        // bitmap in the "data" extra, which the screen then uploads.
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        TestAccounts.idle();

        // The avatar is identified by the serial taken from the head field, and it must match on
        // the cache and the server.
        String serial = CacheManager.getInstance().getMyProfile().getSerialFromHead();
        assertNotNull("head serial in the cache", serial);
        assertEquals(serial, serverProfile(afid).getSerialFromHead());
    }

    /** With an avatar, the "add" cell uploads a picture to the wall; the large view deletes it again. */
    @Test
    public void photoWallAddAndDelete() throws Exception {
        String afid = newMe("Chi");
        File head = picture(PalmchatApp.getApplication());
        // Uploads a head directly through the core, because the wall is tested here only for an
        // account that already has an avatar.
        PalmchatApp.getApplication().mAfCorePalmchat.AfHttpHeadUpload(head.getAbsolutePath(), null, "JPEG", 0, null, null);
        TestAccounts.idle();
        TestAccounts.login(afid); // the cached profile now has the avatar

        MyProfileActivity a = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        ViewGroup wall = (ViewGroup) a.findViewById(R.id.photo_wall_view);
        // Before any upload, the wall holds a single child, the "add" cell.
        assertEquals(1, wall.getChildCount());
        wall.getChildAt(0).performClick();
        pickFromGallery(a, picture(a));
        TestAccounts.idle();

        assertEquals(1, serverProfile(afid).getSerials().size());
        // After the upload the wall gains a cell and the title counts one picture.
        assertEquals(2, wall.getChildCount());
        assertEquals("Album(1)", ((TextView) a.findViewById(R.id.attr_title)).getText().toString());

        // The cell at index 0 is now the uploaded picture; clicking it opens the large view as a
        // dialog.
        wall.getChildAt(0).performClick();
        Dialog large = ShadowDialog.getLatestDialog();
        assertEquals("1/1", ((TextView) large.findViewById(R.id.text)).getText().toString());
        large.findViewById(R.id.delete_button).performClick();
        TestAccounts.idle();
        assertEquals(0, serverProfile(afid).getSerials().size());
        // After the delete, the wall is back to the "add" cell alone, and both the server and the
        // cache report no pictures.
        assertEquals(1, wall.getChildCount());
        assertEquals(0, CacheManager.getInstance().getMyProfile().getSerials().size());
    }

    private static void editStatus(Activity a, String text) {
        // Tapping the status value opens an input dialog; its right button saves, and the idle
        // waits for the request.
        a.findViewById(R.id.profile_whatsup_value).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.app_dialog_input)).setText(text);
        d.findViewById(R.id.app_dialog_right).performClick();
        TestAccounts.idle();
    }

    /** The status line is saved on the server and shown; an empty one clears it. */
    @Test
    public void statusLineIsSavedAndCanBeEmptied() {
        String afid = newMe("Dayo");
        MyProfileActivity a = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        TextView status = (TextView) a.findViewById(R.id.profile_whatsup_value);

        editStatus(a, "Feeling fine");
        assertEquals("Feeling fine", status.getText().toString());
        assertEquals("Feeling fine", serverProfile(afid).signature);

        // An empty entry is saved as an empty signature rather than being ignored, and the screen
        // then shows no text.
        editStatus(a, "");
        assertEquals("", serverProfile(afid).signature);
        assertEquals("", CacheManager.getInstance().getMyProfile().signature);
        assertEquals("", status.getText().toString());
    }

    /** A picked background is remembered ("03" for the third picture) and shown. */
    @Test
    public void pickedBackgroundIsStored() {
        newMe("Efe");
        MyProfileActivity a = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        a.findViewById(R.id.profile_set_bg).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(BackGroundActivity.class.getName(), started.intent.getComponent().getClassName());

        BackGroundActivity bg = Robolectric.buildActivity(BackGroundActivity.class, started.intent).setup().get();
        GridView grid = (GridView) bg.findViewById(R.id.gridview_system);
        // Position 2 is the third picture in the grid, and the screen finishes as soon as it is
        // picked.
        grid.performItemClick(null, 2, 0);
        assertTrue(bg.isFinishing());
        int result = shadowOf(bg).getResultCode();
        // The chosen drawable's resource id is passed back as the activity's result code rather
        // than in an extra.
        assertEquals(R.drawable.pic_store03, result);

        // Hands that result code to the profile screen, which stores it as "03" and sets the
        // background.
        shadowOf(a).receiveResult(started.intent, result, null);
        assertEquals("03", SharePreferenceUtils.getInstance(a).getProfileAblum());
        assertNotNull(a.findViewById(R.id.profile_layout).getBackground());
    }

    /** The head gallery opens on the given photo, drops the "add" entry and counts "i/n" as it pages. */
    @Test
    public void largeHeadGalleryCountsPages() {
        Intent it = new Intent(PalmchatApp.getApplication(), LargeHeadActivity.class);
        it.putExtra(JsonConstant.KEY_AFID, "a100");
        it.putExtra(JsonConstant.KEY_HEAD, false);
        // Four entries including "add": the gallery drops "add", leaving three pages. Since "s2"
        // is the second of those, the counter starts at "2/3".
        it.putStringArrayListExtra("sns", new ArrayList<String>(Arrays.asList("s1", "s2", "add", "s3")));
        it.putExtra("sn", "s2");
        LargeHeadActivity a = Robolectric.buildActivity(LargeHeadActivity.class, it).setup().get();
        TextView counter = (TextView) a.findViewById(R.id.text);
        assertEquals("2/3", counter.getText().toString());
        ((android.support.v4.view.ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(2);
        assertEquals("3/3", counter.getText().toString());
    }

    /** The avatar in another user's profile opens the large gallery with that user's head and photo wall. */
    @Test
    public void otherUsersAvatarOpensTheirPictures() throws Exception {
        String bola = newMe("Bola");
        Context app = PalmchatApp.getApplication();
        // Bola gets both a head and one wall picture before another account views the profile.
        PalmchatApp.getApplication().mAfCorePalmchat.AfHttpHeadUpload(picture(app).getAbsolutePath(), null, "JPEG", null, null, null);
        PalmchatApp.getApplication().mAfCorePalmchat.AfHttpAvatarUpload(picture(app).getAbsolutePath(), null, "JPEG", 1, null, null, null);
        TestAccounts.idle();
        // Logs in as a new user, Ada, so Bola's profile is seen from another account.
        newMe("Ada");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent().putExtra(JsonConstant.KEY_AFID, bola)).setup().get();
        TestAccounts.idle();
        profile.findViewById(R.id.img_photo).performClick();
        Intent it = shadowOf(profile).getNextStartedActivity();
        assertEquals(LargeHeadActivity.class.getName(), it.getComponent().getClassName());
        assertEquals(bola, it.getStringExtra(JsonConstant.KEY_AFID));
        LargeHeadActivity large = Robolectric.buildActivity(LargeHeadActivity.class, it).setup().get();
        // The gallery holds Bola's head plus one wall picture, so it opens on "1/2".
        assertEquals("1/2", ((TextView) large.findViewById(R.id.text)).getText().toString());
    }
}
