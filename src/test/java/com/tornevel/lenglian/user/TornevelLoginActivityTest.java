/*
 * Takes the login screen through an empty username, a wrong password and then the right one, and
 * checks the current user after each step. After a successful login, the privileges stored for
 * "票证通-基础" must hold at least one entry, and that first entry's name must appear as text inside
 * the main screen's work layout.
 */
package com.tornevel.lenglian.user;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tornevel.lenglian.R;
import com.tornevel.lenglian.StubTestBase;
import com.tornevel.lenglian.TornevelContext;
import com.tornevel.lenglian.main.activity.TornevelMainActivity;
import com.tornevel.lenglian.main.utils.TicketUIDBUtils;
import com.tornevel.lenglian.user.activity.TornevelLoginActivity;
import com.tornevel.lenglian.user.model.SysUserPrivs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TornevelLoginActivityTest extends StubTestBase {

    @Test
    public void logsInRegisteredUserAndBuildsWorkMenu() throws Exception {
        register("13800000001", "abc12345");
        final TornevelLoginActivity login = Robolectric.buildActivity(TornevelLoginActivity.class).setup().get();
        EditText name = login.findViewById(R.id.login_username);
        EditText pwd = login.findViewById(R.id.login_password);

        login.findViewById(R.id.login_btn).performClick();
        // With nothing typed, the empty-name toast appears at once on the click, before any
        // request is awaited.
        assertEquals(login.getString(R.string.core_login_name_empty), ShadowToast.getTextOfLatestToast());

        name.setText("13800000001");
        pwd.setText("wrong999");
        login.findViewById(R.id.login_btn).performClick();
        // The wrong password ends in the "用户名或密码错误" toast and leaves no current user.
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(TornevelContext.getInstance().getCurrentUser());

        pwd.setText("abc12345");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(login::isFinishing);
        assertEquals("13800000001", TornevelContext.getInstance().getCurrentUser().getUserName());
        List<SysUserPrivs> basic = new ArrayList<>();
        // getUserPrivs must return true and fill basic, and basic's first item is then looked for
        // among the work menu texts.
        assertTrue(TicketUIDBUtils.getUserPrivs("票证通-基础", "13800000001", basic));

        TornevelMainActivity main = Robolectric.buildActivity(TornevelMainActivity.class).setup().get();
        List<String> names = new ArrayList<>();
        collectTexts(main.findViewById(R.id.work_layout), names);
        // names.toString() is the failure message, so a failure lists every text that was found.
        assertTrue(names.toString(), names.contains(basic.get(0).getUsmeName()));
    }

    /**
     * Walks the tree depth first. TextView subclasses such as Button and EditText count as text
     * leaves, ViewGroups are walked into, and other views are skipped.
     */
    private static void collectTexts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
