/*
 * Checks that a NativeAlert button press reports its index. The report goes to the shadowed
 * onAlertResult with userdata when shown from the GL thread, or to a callback. A null label hides
 * its button without shifting the other buttons' indexes.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.View;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeAlertTest {
    @Before
    public void startEngine() {
        Robolectric.buildActivity(Cocos2dxActivity.class).setup();
        // received is static, so it is cleared to drop calls left by earlier tests.
        ShadowNativeAlert.received.clear();
    }

    @Test
    public void pressedButtonReachesNativeSideFromGlThread() throws Exception {
        AlertDialog dialog = Example.onGlThread(() -> NativeAlert.show(7L, "Title", "Message", new String[] {"A", "B", "C"}));
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Example.idle();
        // Neutral carries the second label, so index 1 arrives with userdata 7.
        assertEquals(Arrays.asList(Arrays.asList(7L, 1)), ShadowNativeAlert.received);
    }

    @Test
    public void nullButtonIsSkippedAndOthersKeepTheirIndex() {
        int[] pressed = {-1};
        AlertDialog dialog = NativeAlert.show(cur -> pressed[0] = cur, null, null, new String[] {"Yes", null, "No"});
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Example.idle();
        // Negative keeps index 2 although the label at 1 was null.
        assertEquals(2, pressed[0]);
    }
}
