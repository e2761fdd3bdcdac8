package com.rendarex.screenlock;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rendarex.screenlock.ui.MainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: starts the app under Robolectric (App from the manifest, then MainActivity), prints
 * what each page shows and writes a screenshot of each. Its name matches none of surefire's
 * default includes, so plain `mvn test` skips it.
 * Run with: mvn test-compile exec:exec@run-app   or   mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            View decor = activity.getWindow().getDecorView();
            int[] pages = {R.id.navigation_home, R.id.navigation_settings, R.id.navigation_info};
            String[] names = {"home", "settings", "info"};
            for (int i = 0; i < pages.length; i++) {
                activity.findViewById(pages[i]).performClick();
                // the pager scrolls as it is drawn: draw frames until the page has settled
                Canvas frames = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
                for (int frame = 0; frame < 60; frame++) {
                    TestSupport.idle(16);
                    decor.draw(frames);
                }
                System.out.println("== " + names[i]);
                dump(decor, "");
                System.out.println("wrote " + Screenshots.write(decor, new File(dir, "app-" + names[i] + ".png")));
            }
        }
    }

    private static void dump(View v, String indent) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + " " + v.getWidth() + "x" + v.getHeight() + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
