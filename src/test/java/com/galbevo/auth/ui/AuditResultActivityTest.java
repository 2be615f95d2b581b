/*
 * Checks the audit result page after a successful submit, with the merchant's audit state seeded
 * in the stub server: state 3 shows the success panel and state 1 the failure reason. Each test
 * seeds the state, signs in, then opens and settles the page.
 */
package com.galbevo.auth.ui;

import static com.galbevo.testing.OnboardingSteps.json;
import static com.galbevo.testing.OnboardingSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.galbevo.auth.R;
import com.galbevo.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuditResultActivityTest {

    /** The result page opened with [intent], once it has loaded. */
    static Activity open(Intent intent) {
        Activity activity = Robolectric.buildActivity(AuditResultActivity.class, intent).setup().get();
        TestServer.settle();
        return activity;
    }

    /** The result of a successful submit, with the merchant's audit state at [authCode]. */
    private static Activity openWithState(int authCode) {
        // The state is seeded before signing in, and its desc carries bold markup, so the check
        // sees it shown as plain text.
        TestServer.start().merchant("13700000000")
                .add("merchantState", json("{authCode: " + authCode + ", desc: '<b>执照不清晰</b>'}"));
        TestServer.signIn("13700000000");
        return open(new Intent(RuntimeEnvironment.getApplication(), AuditResultActivity.class).putExtra("isSuccess", true));
    }

    @Test
    public void approvedShowsTheSuccessPanel() {
        Activity activity = openWithState(3);
        View root = activity.getWindow().getDecorView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.llSuccess).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.llFail).getVisibility());
        // Tapping tvBindsn closes the page.
        root.findViewById(R.id.tvBindsn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rejectedShowsWhyAndModifyReopensOnboarding() {
        Activity activity = openWithState(1);
        View root = activity.getWindow().getDecorView();
        assertEquals("审核失败", text(root, R.id.failText));
        assertEquals("执照不清晰", text(root, R.id.tvErrorMsg));
        // tvModify starts onboarding again from the application context, so the start is read from
        // the application's shadow, and it closes this page.
        root.findViewById(R.id.tvModify).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AuthMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
