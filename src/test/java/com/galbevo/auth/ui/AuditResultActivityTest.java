package com.galbevo.auth.ui;

import static com.galbevo.testing.OnboardingSteps.json;
import static com.galbevo.testing.OnboardingSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
    private AuditResultActivity activity;

    /** The result page as the preview opens it, with the merchant's audit state at [authCode]. */
    private View open(boolean success, int authCode) {
        TestServer.start().merchant("13700000000")
                .add("merchantState", json("{authCode: " + authCode + ", desc: '<b>执照不清晰</b>'}"));
        TestServer.signIn("13700000000");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuditResultActivity.class)
                .putExtra("isSuccess", success).putExtra("errorMsg", "<b>资料不全</b>");
        activity = Robolectric.buildActivity(AuditResultActivity.class, intent).setup().get();
        TestServer.settle();
        return activity.getWindow().getDecorView();
    }

    @Test
    public void aFailedSubmitShowsItsMessage() {
        assertEquals("资料不全", text(open(false, 3), R.id.tvErrorMsg));
    }

    @Test
    public void approvedShowsTheSuccessPanel() {
        View root = open(true, 3);
        assertEquals(View.VISIBLE, root.findViewById(R.id.llSuccess).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.llFail).getVisibility());
        root.findViewById(R.id.tvBindsn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rejectedShowsWhyAndModifyReopensOnboarding() {
        View root = open(true, 1);
        assertEquals("审核失败", text(root, R.id.failText));
        assertEquals("执照不清晰", text(root, R.id.tvErrorMsg));
        root.findViewById(R.id.tvModify).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AuthMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void underReviewModifyOnlyCloses() {
        View root = open(true, 2);
        assertEquals("资料审核中", text(root, R.id.failText));
        root.findViewById(R.id.tvModify).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
