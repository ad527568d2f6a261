/*
 * Opens the package's launcher activity the way the system would, from the launch intent the
 * package manager returns, on a 360x640dp xhdpi screen with native graphics. It then walks the
 * decor view printing the visible texts and draws the same view into a PNG under target/.
 */
package com.dravetix.dwxt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: the backend stand-in up, the launcher activity opened as the host opens it, its
 * visible texts printed and a screenshot written to target/screen.png. Run by the README's start
 * command, not by the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is looked up by name from the intent's component, so whichever activity the
        // manifest marks as launcher is the one opened.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Drains work posted during setup, so texts set by posted callbacks appear in the printout
        // and the picture.
        idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + launcher.getSimpleName());
        print(root);
        // The bitmap takes the decor view's laid-out size, which follows from the screen
        // qualifiers in @Config.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: target/screen.png");
    }

    /**
     * Depth-first walk: a view that is not VISIBLE skips its whole subtree; an EditText prints as
     * its hint in brackets followed by its text, and any other TextView prints only when its text
     * is not empty.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            System.out.println("[" + ((EditText) view).getHint() + "] " + ((EditText) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
