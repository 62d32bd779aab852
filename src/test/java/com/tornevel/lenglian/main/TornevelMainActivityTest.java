/*
 * Drives the main screen under Robolectric. It builds the activity, clicks each bottom tab
 * background in turn, and checks which tabs show the shared title bar and what title it carries.
 * It then checks that a first back press only warns with a toast and does not finish the activity.
 */
package com.tornevel.lenglian.main;

import android.view.View;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.StubTestBase;
import com.tornevel.lenglian.main.activity.TornevelMainActivity;
import com.tornevel.lenglian.main.fragment.WorkFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TornevelMainActivityTest extends StubTestBase {

    @Test
    public void startsOnWorkTabAndTabsToggleTitleBar() throws Exception {
        TornevelMainActivity activity = Robolectric.buildActivity(TornevelMainActivity.class).setup().get();
        // Lets queued work settle before the fragment manager is queried by tag.
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tab_two") instanceof WorkFragment);
        View title = activity.findViewById(R.id.title_layout);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("工作", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());

        // The fourth and first tabs hide the title bar, while the second and third show it. This
        // order checks a hide-then-show step in each direction.
        activity.findViewById(R.id.tab_fourbg).performClick();
        idle();
        assertEquals(View.GONE, title.getVisibility());
        activity.findViewById(R.id.tab_threebg).performClick();
        idle();
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("服务", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        activity.findViewById(R.id.tab_onebg).performClick();
        idle();
        assertEquals(View.GONE, title.getVisibility());
        activity.findViewById(R.id.tab_twobg).performClick();
        idle();
        assertEquals(View.VISIBLE, title.getVisibility());
        // Switching back to the work tab leaves the fourth tab's fragment hidden rather than
        // removed, so the lookup by tag still finds it.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tab_four").isHidden());

        // Only the first back press is exercised, and it must leave the activity running.
        activity.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
