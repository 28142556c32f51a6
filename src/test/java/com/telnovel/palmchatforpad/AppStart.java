/*
 * Drives the app the way a user launching it would. It asks the package manager for the launcher
 * activities, picks one, and builds it through the activity lifecycle. After each screen it drains
 * the main looper, prints the visible texts found by walking the decor view, and renders that view
 * to a 1280 by 800 PNG. The activity the screen started becomes the next screen, up to ten, so the
 * run ends once a screen starts nothing.
 */
package com.telnovel.palmchatforpad;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): launches the manifest's launcher activity under Robolectric as Android does,
 * follows the activities each screen starts, prints each screen's texts and writes a PNG of it to target/screens.
 * Run: mvn -q test -Dtest=AppStart   (-Dlauncher=NAME picks another launcher entry, e.g. PredictWinTab)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> entries = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        String wanted = System.getProperty("launcher", "");
        // The first entry is the default. A non-empty launcher property replaces it with every
        // entry whose name ends with it, so with several matches the last one wins. With no
        // launcher entry at all, get(0) throws.
        String name = entries.get(0).activityInfo.name;
        for (ResolveInfo r : entries) {
            if (!wanted.isEmpty() && r.activityInfo.name.endsWith(wanted)) {
                name = r.activityInfo.name;
            }
        }
        Intent intent = new Intent(main).setClassName(RuntimeEnvironment.getApplication(), name);
        File dir = new File("target/screens");
        dir.mkdirs();
        // The cap of ten stops two screens that start each other from looping without end.
        for (int n = 1; intent != null && n <= 10; n++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // As Android does: a screen that finishes in onCreate is never started or resumed.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
            if (!controller.get().isFinishing()) {
                controller.start().postCreate(null).resume().visible();
            }
            Activity activity = controller.get();
            // Draining the looper runs posted work, such as handler messages and delayed starts,
            // before the texts are read and the next started activity is asked for.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            System.out.println("== screen " + n + ": " + cls.getSimpleName());
            if (activity.isFinishing()) {
                System.out.println("   (finished in onCreate, never shown)");
            } else {
                View root = activity.getWindow().getDecorView();
                printTexts(root);
                File png = new File(dir, n + "-" + cls.getSimpleName() + ".png");
                writePng(root, png);
                System.out.println("   screenshot: " + png.getPath());
            }
            // getNextStartedActivity removes the intent it returns; null ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void printTexts(View v) {
        // A hidden or gone view is skipped together with its whole subtree, so only what a user
        // could see is printed.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Blank texts are dropped, and line breaks are turned into spaces so each text prints
            // on one line.
            if (t != null && t.toString().trim().length() > 0) {
                System.out.println("   " + t.toString().trim().replace('\n', ' '));
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                printTexts(g.getChildAt(i));
            }
        }
    }

    private static void writePng(View root, File file) throws Exception {
        // The configured qualifiers are 1280dp by 800dp at mdpi, where one dp is one pixel. The
        // root is measured and laid out at exactly that size before drawing, because the decor
        // view may not have been laid out yet.
        int w = 1280, h = 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
