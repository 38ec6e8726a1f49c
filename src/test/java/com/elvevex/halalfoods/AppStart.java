package com.elvevex.halalfoods;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import api.ApiStub;

/**
 * The start, not a test: Robolectric is the Android host. With the API stand-in up, it launches
 * MainActivity as the launcher does, prints what the main screen shows and saves its picture as
 * target/main-screen.png. Run by the README's start command: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        ApiStub.start();
        // The full lifecycle through visible() attaches and lays out the decor view, giving it a
        // nonzero size to draw.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        // Runs what create and resume posted to the main looper, such as a sync start or a toast,
        // before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = main.getWindow().getDecorView();
        System.out.println("== " + main.getTitle() + ": main screen");
        print(screen);
        if (ShadowToast.getTextOfLatestToast() != null)
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());

        // createBitmap throws for a zero width or height, so this needs the laid-out view.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // Relative to the working directory, which under Maven is the project root, so target
        // exists.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless; the quality value 100 is ignored.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/main-screen.png");
    }

    static void print(View view) {
        // Skips invisible and gone views with all their children, so only what a user sees prints.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView)
            System.out.println("[" + ((TextView) view).getText().toString().replace("\n", " | ") + "]");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
