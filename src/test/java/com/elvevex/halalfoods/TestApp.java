package com.elvevex.halalfoods;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import api.ApiStub;

/**
 * What the tests do as a user and as Android would: tap a labelled view, start the activity that
 * was asked for, and wait for background work to reach the main thread.
 */
class TestApp {

    static View find(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Several views can hold the text; the first in tree order wins, so labels must be
        // distinct.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        if (found.isEmpty())
            throw new AssertionError("nothing shows " + text);
        return found.get(0);
    }

    static void click(View root, String text) {
        find(root, text).performClick();
    }

    static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (!next.getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("started " + next.getComponent());
        // Built with the started intent itself, so extras such as TITLE and IS_RESTAURANT arrive.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // A 30-second cap, so a stuck sync fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            // Background results are posted to the main looper, which runs them only when idled
            // here.
            shadowOf(Looper.getMainLooper()).idle();
            // Gives the background thread time between checks.
            Thread.sleep(10);
        }
    }

    /** The main screen after Update Now against the API stand-in. */
    static MainActivity syncedMain() throws Exception {
        ApiStub.start();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.updating_button.performClick();
        await(() -> !main.is_updating);
        return main;
    }
}
