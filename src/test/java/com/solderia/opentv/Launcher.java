/*
 * Starts the stub servers and finds the app's launch activity through the package manager's launch
 * intent. It builds that activity through Robolectric's full lifecycle and lets queued tasks
 * finish. It then walks the window's view tree, and the latest dialog's tree if one is showing,
 * printing the visible text views depth first.
 */
package com.solderia.opentv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android would (Robolectric is the host here) against the stub servers, and
 * prints what its screen shows. Run it with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        TestSupport.startStubs();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the manifest's launch intent, so whichever activity the manifest
        // names is the one started.
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        // Settling lets the start-up tasks and what they post run first, so any dialog they open
        // is there to print.
        TestSupport.settle();
        System.out.println("== " + activity.getTitle() + " (" + launcher.getSimpleName() + ")");
        print(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
    }

    private static void print(View view) {
        // A view that is not VISIBLE hides its whole subtree, so the walk stops there for both
        // GONE and INVISIBLE.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Text wins; an empty field shows its hint in brackets, so an empty field with hint
            // "name" prints "[name]". Without a hint it prints "".
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "[" + text.getHint() + "]";
            // Empty views are still printed when they have an id, so empty named fields appear;
            // disabled ones get " (off)".
            if (!shown.isEmpty() || view.getId() != View.NO_ID) {
                System.out.println(view.getClass().getSimpleName() + ": " + shown
                        + (view.isEnabled() ? "" : " (off)"));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
