/*
 * Launches the app once under Robolectric and records what its first screen shows. start() keeps a
 * fixed order: it starts the server and publishes its URL in the sosee.server property before any
 * activity exists. It then finds the launcher activity through the package manager, makes it
 * visible and draws its decor view into a bitmap. The recursive dump writes the visible view tree
 * both to the text file and to standard output.
 */
package com.project.sosee;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.PrintWriter;

import standin.StandInServer;

/**
 * The app's start here: runs the stand-in server, points the app at it and launches the manifest's
 * launcher activity under Robolectric, then leaves its first screen in target/first-screen.png and
 * target/first-screen.txt. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Integer.getInteger reads the sosee.port system property and falls back to 0 when it is
        // unset or not a number.
        StandInServer server = StandInServer.start(Integer.getInteger("sosee.port", 0));
        System.setProperty("sosee.server", server.url());
        System.out.println("stand-in server: " + server.url());
        Context app = RuntimeEnvironment.getApplication();
        // The activity comes from the manifest's launcher entry, so this test names no activity
        // class itself.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // visible() attaches the window so the decor view gets a size; createBitmap throws if the
        // width or height is 0.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode from the class annotation is what lets this draw put real pixels
        // into the bitmap.
        root.draw(new Canvas(bitmap));
        // The paths are relative to the working directory, and FileOutputStream throws if the
        // target folder does not exist.
        try (FileOutputStream png = new FileOutputStream("target/first-screen.png");
             PrintWriter txt = new PrintWriter("target/first-screen.txt", "UTF-8")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            dump(root, "", txt);
        }
        System.out.println("first screen: target/first-screen.png, view tree: target/first-screen.txt");
        server.stop();
    }

    private static void dump(View view, String indent, PrintWriter out) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // getId() > 0 leaves out views without an id (View.NO_ID is -1); for example, a TextView
        // with id tv_title and text Home prints as TextView #tv_title "Home".
        String line = indent + view.getClass().getSimpleName() + (view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "")
                + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "");
        out.println(line);
        System.out.println(line);
        if (view instanceof ViewGroup) {
            // Each level down adds two spaces of indent.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) dump(((ViewGroup) view).getChildAt(i), indent + "  ", out);
        }
    }
}
