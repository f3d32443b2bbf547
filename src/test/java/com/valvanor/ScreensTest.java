/*
 * Checks under Robolectric three things. The package's launch intent resolves to the dongkai
 * MainActivity. That activity shows a FrameLayout root and has an action bar. The menyikai
 * MainActivity shows no content at all.
 */
package com.valvanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void launcherOpensWithItsLayoutUnderTheAppCompatTheme() {
        com.valvanor.dongkai.MainActivity activity =
                Robolectric.buildActivity(com.valvanor.dongkai.MainActivity.class).setup().get();

        // getLaunchIntentForPackage gives null when the package declares no launcher activity. The
        // next line would then throw instead of failing an assertion.
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage("com.valvanor.suo");
        assertEquals(com.valvanor.dongkai.MainActivity.class.getName(), launch.getComponent().getClassName());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Child 0 of android.R.id.content is the root view that setContentView placed there.
        assertTrue(content.getChildAt(0) instanceof FrameLayout);
        assertNotNull(activity.getSupportActionBar());
    }

    @Test
    public void secondScreenOpensEmpty() {
        com.valvanor.menyikai.MainActivity activity =
                Robolectric.buildActivity(com.valvanor.menyikai.MainActivity.class).setup().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        // Zero children means onCreate set no content view.
        assertEquals(0, content.getChildCount());
    }
}
