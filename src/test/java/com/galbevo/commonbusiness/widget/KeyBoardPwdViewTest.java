/*
 * Tests that the password keypad reports each key to its listener as an int: digits 0 to 9 as
 * themselves and delete as -1. They also check that setting the listener to null makes taps do
 * nothing, without throwing.
 */
package com.galbevo.commonbusiness.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galbevo.commonbusiness.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyBoardPwdViewTest {

    /**
     * Ordered so that each index equals the digit its key sends; the first test's expected list
     * relies on this.
     */
    private static final int[] DIGIT_KEYS = {R.id.tvNumZero, R.id.tvNumOne, R.id.tvNumTwo,
            R.id.tvNumThree, R.id.tvNumFour, R.id.tvNumFive, R.id.tvNumSix, R.id.tvNumSeven,
            R.id.tvNumEight, R.id.tvNumNine};

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final KeyBoardPwdView keyboard = new KeyBoardPwdView(activity);
    private final List<Integer> keys = new ArrayList<>();

    @Test
    public void digitKeysSendTheirDigitAndDeleteSendsMinusOne() {
        activity.setContentView(keyboard);
        keyboard.setKeyBoardClickListener(keys::add);
        for (int id : DIGIT_KEYS) {
            // performClick returns true only when a click listener is set, so this also checks
            // that each key is wired.
            assertTrue(keyboard.findViewById(id).performClick());
        }
        keyboard.findViewById(R.id.rlDelete).performClick();
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, -1), keys);
    }

    @Test
    public void withoutAListenerATapDoesNothing() {
        activity.setContentView(keyboard);
        keyboard.setKeyBoardClickListener(keys::add);
        // Setting a listener first shows that null replaces it rather than being ignored.
        keyboard.setKeyBoardClickListener(null);
        keyboard.findViewById(R.id.tvNumFive).performClick();
        keyboard.findViewById(R.id.rlDelete).performClick();
        assertTrue(keys.isEmpty());
    }
}
