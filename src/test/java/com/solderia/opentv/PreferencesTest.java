/*
 * Checks that picking a list theme in OpenTvPrefs and pressing Back returns to the screen that
 * opened the preferences. pickThirdTheme opens them from the caller's menu and sets themeType to
 * index 2 on the fragment in android.R.id.content. It then presses Back and returns the intent
 * that Back starts. The list test rebuilds ListGenerator from that intent and checks a group
 * header's title colour.
 */
package com.solderia.opentv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solderia.opentv.expendableList.ListGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 9: the list theme picked in the preferences and applied on Back. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    /** Opens the preferences from the activity's menu, picks the third theme and presses Back. */
    private static Intent pickThirdTheme(android.app.Activity from) {
        shadowOf(from).clickMenuItem(R.id.item_prefs);
        Intent open = shadowOf(from).getNextStartedActivity();
        assertEquals(OpenTvPrefs.class.getName(), open.getComponent().getClassName());
        // Opening the preferences finishes the caller, so Back has to start a screen again; the
        // returned intent names which one.
        assertTrue(from.isFinishing());
        OpenTvPrefs prefs = Robolectric.buildActivity(OpenTvPrefs.class, open).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) prefs.getFragmentManager().findFragmentById(android.R.id.content);
        ((ListPreference) fragment.findPreference("themeType")).setValueIndex(2);
        // onKeyDown is called directly, without dispatching a key event through the window.
        prefs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        return shadowOf(prefs).getNextStartedActivity();
    }

    @Test
    public void themeFromMainReturnsToMain() throws Exception {
        MainAct main = TestSupport.launch(null);
        assertEquals(MainAct.class.getName(), pickThirdTheme(main).getComponent().getClassName());
    }

    @Test
    public void themeFromTheListReturnsToTheListInItsColours() throws Exception {
        MainAct main = TestSupport.login();
        // The list is built from the intent the login started, the way a user reaches it.
        ListGenerator list = Robolectric.buildActivity(ListGenerator.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Intent back = pickThirdTheme(list);
        assertEquals(ListGenerator.class.getName(), back.getComponent().getClassName());

        ListGenerator themed = Robolectric.buildActivity(ListGenerator.class, back).setup().get();
        // Group 0 is inflated fresh, with no recycled view and a throwaway parent, so it shows the
        // theme now in force.
        View group = themed.adapter.getGroupView(0, false, null, new FrameLayout(themed));
        // After index 2 was picked, the header title must use favTitleColor2.
        assertEquals(themed.getColor(R.color.favTitleColor2),
                ((TextView) group.findViewById(R.id.favTitle)).getCurrentTextColor());
    }
}
