/*
 * Checks that avatar pictures go from upload, through download and the on-disk and in-memory
 * caches, into image views, using a live server and Robolectric. Each test registers throwaway
 * accounts and uploads a head picture from a second AfPalmchat instance signed in as that account.
 * It then shows the head either in a real search list or through ImageLoader.displayImage on a
 * bare ImageView. Loading is asynchronous, so each test polls with TestAccounts.await before
 * asserting. A loaded picture is told apart from the default head by its resource id, and the
 * uploaded pictures have distinct widths (37, 41) so the width shows which picture arrived.
 */
package com.telnovel.palmchatforpad.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.core.AfFriendInfo;
import com.core.AfPalmchat;
import com.core.AfRespAvatarInfo;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpResultListener;
import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.TestAccounts;
import com.telnovel.palmchatforpad.constant.RequestConstant;
import com.telnovel.palmchatforpad.ui.activity.social.SearchByInfoFragmentActivity;
import com.telnovel.palmchatforpad.util.image.AvatarImageInfo;
import com.telnovel.palmchatforpad.util.image.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageLoadingJobsTest {



    /** A real PNG of the given size. */
    private static File png(int w, int h) throws Exception {
        // The PNG is solid black and is deleted when the JVM exits; only its size matters, since
        // the tests identify a picture by its width.
        File f = File.createTempFile("head", ".png");
        f.deleteOnExit();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    /** Account afid, on another device, uploads the file as its head picture; returns the serial. */
    private static String uploadHead(String afid, File file) {
        // A separate AfPalmchat instance logs in as afid, so the upload is made by that account
        // and not by the account the test later signs in as.
        AfPalmchat device = new AfPalmchat(PalmchatApp.getApplication());
        device.AfHttpLogin(afid, TestAccounts.PASSWORD, null, (byte) 0, null, null);
        // A one-element array lets the anonymous listener pass its result out; it is read only
        // after idle() has run the pending work.
        final Object[] out = new Object[1];
        device.AfHttpHeadUpload(file.getAbsolutePath(), null, "JPEG", null, new AfHttpResultListener() {
            public void AfOnResult(int h, int flag, int code, int http_code, Object result, Object user_data) {
                out[0] = result;
            }
        }, null);
        // Without this idle() the callback may not have fired yet, out[0] would still be null and
        // the "uploaded" assertion would fail.
        TestAccounts.idle();
        assertNotNull("uploaded", out[0]);
        return ((AfRespAvatarInfo) out[0]).serial;
    }

    /** The bitmap the view shows, or null when it shows no loaded bitmap (the default head is a resource). */
    private static Bitmap loaded(ImageView v) {
        Drawable d = v.getDrawable();
        // Under Robolectric a drawable made from a resource reports that resource's id, and a
        // decoded bitmap reports -1. So the default head yields null here and only a downloaded
        // picture counts as loaded.
        if (!(d instanceof BitmapDrawable) || shadowOf(d).getCreatedFromResId() != -1) return null;
        return ((BitmapDrawable) d).getBitmap();
    }

    private static int defaultHead(ImageView v) {
        // Returns 0 for an empty view and -1 for a decoded bitmap; otherwise it returns the
        // drawable resource id, which the tests compare with head_female2 or head_male2.
        return v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private static String avatarFile(String afid, String serial) {
        // The size string appears twice: once as the folder and once inside the file name. For
        // afid "a1" and serial "7" the path is AVATAR_CACHE + "160x160" + separator +
        // "a1160x1607".
        return RequestConstant.AVATAR_CACHE + "160x160" + File.separator + afid + "160x160" + serial;
    }

    /** Account B's uploaded head shows in A's search row; C, without a head, keeps the default head. */
    @Test
    public void uploadedAvatarShowsInAnotherAccountsList() throws Exception {
        // A region unique to this run keeps accounts left on the shared server by other runs out
        // of the search results.
        String region = "R" + System.nanoTime();
        String b = TestAccounts.register("Bea", (byte) 1, "Nigeria", region, "Ikeja");
        String c = TestAccounts.register("Cee", (byte) 1, "Nigeria", region, "Ikeja");
        String a = TestAccounts.register("Ann", (byte) 0, "Nigeria", region, "Ikeja");
        // Only B uploads a head; C never does, so C's row must keep its default picture.
        String serial = uploadHead(b, png(37, 37));
        TestAccounts.login(a);

        SearchByInfoFragmentActivity s = Robolectric.buildActivity(SearchByInfoFragmentActivity.class).setup().get();
        TestAccounts.idle();
        // B and C are registered with sex 1 and A with 0; with the female filter the test expects
        // exactly the two rows for B and C.
        s.findViewById(R.id.gender_female).performClick();
        s.findViewById(R.id.ok_btn).performClick();
        final ListView list = (ListView) s.findViewById(R.id.search_by_info_list);
        TestAccounts.await(new TestAccounts.Cond() {
            public boolean ok() { return list.getChildCount() == 2; }
        });
        assertEquals(2, list.getChildCount());
        ImageView headB = null, headC = null;
        for (int i = 0; i < 2; i++) {
            // Row order is not fixed, so each row's adapter item is matched by afId; the item
            // index is offset by the first visible position so it lines up with getChildAt(i).
            AfFriendInfo f = (AfFriendInfo) list.getAdapter().getItem(list.getFirstVisiblePosition() + i);
            ImageView v = (ImageView) list.getChildAt(i).findViewById(R.id.friend_photo);
            if (b.equals(f.afId)) headB = v; else if (c.equals(f.afId)) headC = v;
        }
        final ImageView fb = headB;
        TestAccounts.await(new TestAccounts.Cond() {
            public boolean ok() { return loaded(fb) != null; }
        });
        Bitmap shown = loaded(headB);
        assertNotNull("B's head replaced the default head", shown);
        // Width 37 is the uploaded PNG's size, so this proves the server picture was shown and not
        // some other bitmap.
        assertEquals(37, shown.getWidth());
        assertTrue(new File(avatarFile(b, serial)).isFile());
        assertNull(loaded(headC));
        // C was registered with sex 1, and the female default head is what stays.
        assertEquals(R.drawable.head_female2, defaultHead(headC));
    }

    /** A row view as a list shows it: an ImageView in a running activity, given B's head as the adapters build it. */
    private static ImageView show(Activity act, String afid, String serial, byte sex) {
        ImageView v = new ImageView(act);
        // The view is built but never attached to a layout; displayImage alone drives the load,
        // with the afid, serial, size and host as the list adapters pass them.
        ImageLoader.getInstance().displayImage(v, new AvatarImageInfo(afid, serial, "Bea", "160x160", "localhost", sex), false);
        return v;
    }

    /** A head already decoded is served from memory, even with its file gone; a new serial loads the new picture. */
    @Test
    public void memoryCacheServesSameHeadAndNewSerialLoadsAgain() throws Exception {
        String b = TestAccounts.register("Bea", (byte) 1, "Nigeria", "Lagos", "Ikeja");
        String first = uploadHead(b, png(37, 37));
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        final ImageView v1 = show(act, b, first, (byte) 1);
        TestAccounts.await(new TestAccounts.Cond() {
            public boolean ok() { return loaded(v1) != null; }
        });
        // delete() returning true also proves the first load wrote the cache file. With it gone,
        // the next load can only succeed from memory.
        assertTrue(new File(avatarFile(b, first)).delete());

        ImageView v2 = show(act, b, first, (byte) 1);
        // There is no await here: the bitmap must already be set when displayImage returns, which
        // only a memory hit allows.
        assertNotNull("served from memory at once", loaded(v2));

        // A second upload gives a new serial and a 41-pixel picture. Width 41 proves the new
        // serial was not answered with the cached 37-pixel bitmap.
        String second = uploadHead(b, png(41, 41));
        final ImageView v3 = show(act, b, second, (byte) 1);
        TestAccounts.await(new TestAccounts.Cond() {
            public boolean ok() { return loaded(v3) != null; }
        });
        assertEquals(41, loaded(v3).getWidth());
    }

    /** Under native graphics (the start command's mode) a stored head decodes from its file and draws. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void storedHeadDecodesAndDrawsUnderNativeGraphics() throws Exception {
        // The native runtime sets up its JNI class references lazily and not thread-safely (on a device this is
        // done once at boot): a buffer copy on the main thread does it before the loader's worker decodes.
        Bitmap screen = Bitmap.createBitmap(37, 37, Bitmap.Config.ARGB_8888);
        screen.copyPixelsToBuffer(java.nio.ByteBuffer.allocate(37 * 37 * 4));
        String b = TestAccounts.register("Bea", (byte) 1, "Nigeria", "Lagos", "Ikeja");
        File head = File.createTempFile("head", ".png");
        FileOutputStream out = new FileOutputStream(head);
        // The upload file is encoded from the native bitmap itself, so decoding it exercises the
        // same native codec the loader uses.
        screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        String serial = uploadHead(b, head);
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        final ImageView v = show(act, b, serial, (byte) 1);
        TestAccounts.await(new TestAccounts.Cond() {
            public boolean ok() { return v.getDrawable() instanceof BitmapDrawable && v.getDrawable().getIntrinsicWidth() == 37; }
        });
        assertEquals(37, v.getDrawable().getIntrinsicWidth());
        // The view is laid out and drawn into the bitmap; the test passes if drawing throws
        // nothing, and nothing else is asserted.
        v.layout(0, 0, 37, 37);
        v.draw(new Canvas(screen));
    }

    /** A cached file that no longer decodes is fetched again rather than shown or kept. */
    @Test
    public void brokenCachedFileIsDownloadedAgain() throws Exception {
        // With invalid data disallowed, Robolectric's BitmapFactory returns null for bytes that
        // are not an image, so the planted file really fails to decode.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        String b = TestAccounts.register("Bea", (byte) 1, "Nigeria", "Lagos", "Ikeja");
        String serial = uploadHead(b, png(37, 37));
        File cached = new File(avatarFile(b, serial));
        // The cache folder may not exist yet, because nothing has loaded this head before.
        cached.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(cached);
        out.write("not a picture".getBytes("UTF-8"));
        out.close();

        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        final ImageView v = show(act, b, serial, (byte) 1);
        // Straight after displayImage the view still shows the sex-based default head, before the
        // fresh download arrives.
        assertEquals(R.drawable.head_female2, defaultHead(v));
        TestAccounts.await(new TestAccounts.Cond() {
            public boolean ok() { return loaded(v) != null; }
        });
        // Width 37 comes only from the re-downloaded PNG, since the planted file could not have
        // decoded.
        assertEquals(37, loaded(v).getWidth());
    }

    /** A head the server no longer has (-83) keeps the default head and clears the stale path of the cached person. */
    @Test
    public void missingHeadKeepsDefaultAndClearsStalePath() throws Exception {
        String b = TestAccounts.register("Ben", (byte) 0, "Nigeria", "Lagos", "Ikeja");
        String a = TestAccounts.register("Ann", (byte) 0, "Nigeria", "Lagos", "Ikeja");
        TestAccounts.login(a);
        final AfFriendInfo stranger = new AfFriendInfo();
        stranger.afId = b;
        stranger.name = "Ben";
        // The path packs afid, serial and host separated by commas, and getAfidFromHead and
        // getSerialFromHead read it back for show(). Ben never uploaded a head, so serial 5 names
        // no picture.
        stranger.head_img_path = b + ",5,localhost";
        stranger.type = 2;
        // Storing the stranger in the type-2 friends cache is what lets searchAllFriendInfo find
        // it, and lets the loader clear its path.
        CacheManager.getInstance().getFriendsCacheSortListEx((byte) 2).saveOrUpdate(stranger, true, true);

        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView v = show(act, stranger.getAfidFromHead(), stranger.getSerialFromHead(), stranger.sex);
        TestAccounts.await(new TestAccounts.Cond() {
            public boolean ok() { return CacheManager.getInstance().searchAllFriendInfo(stranger.afId).head_img_path == null; }
        });
        assertNull(CacheManager.getInstance().searchAllFriendInfo(b).head_img_path);
        assertNull(loaded(v));
        // stranger.sex is never set, so it keeps its default of 0 and the male default head is
        // expected.
        assertEquals(R.drawable.head_male2, defaultHead(v));
    }
}
