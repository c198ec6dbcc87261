/*
 * Checks what TextInput's OK and cancel buttons report, how its maximum length counts characters,
 * and where preset text and the caret go. Most tests use the callback form through show below,
 * which writes into reported. One test goes through the GL thread and the shadowed onAlertResult.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextInputTest {
    private static final String EMOJI = "\uD83D\uDE00";
    /**
     * The seed lets a test tell a missing report from a reported null.
     */
    private final String[] reported = {"not reported"};

    @Before
    public void startEngine() {
        Robolectric.buildActivity(Cocos2dxActivity.class).setup();
        ShadowTextInput.received.clear();
    }

    private AlertDialog show(String text, int maxLength) {
        return TextInput.show(cur -> reported[0] = cur, "Name", null, text, "Player", maxLength);
    }

    private static EditText field(AlertDialog dialog) {
        return (EditText) shadowOf(dialog).getView();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        Example.idle();
    }

    @Test
    public void typedTextReachesNativeSideFromGlThread() throws Exception {
        AlertDialog dialog = Example.onGlThread(() -> TextInput.show(5L, "Name", "Your name?", "", "Player", 8));
        field(dialog).getText().append("Hero");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(Arrays.asList(5L, "Hero")), ShadowTextInput.received);
    }

    @Test
    public void emptyFieldReportsPlaceholderAndCancelReportsNull() {
        press(show("", 0), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Player", reported[0]);
        press(TextInput.show(cur -> reported[0] = cur, "Name", null, "", null, 0), AlertDialog.BUTTON_POSITIVE);
        // With a null placeholder, an empty field reports the empty string.
        assertEquals("", reported[0]);
        press(show("Hero", 0), AlertDialog.BUTTON_NEGATIVE);
        // Cancel reports null even with text in the field.
        assertNull(reported[0]);
    }

    @Test
    public void lengthIsCountedInCodePoints() {
        EditText pasted = field(show("", 3));
        pasted.getText().append(EMOJI + EMOJI + EMOJI + EMOJI);
        // Four emoji are eight UTF-16 units; a limit of 3 keeps three whole emoji, which is six
        // units.
        assertEquals(EMOJI + EMOJI + EMOJI, pasted.getText().toString());

        EditText replaced = field(show("a" + EMOJI, 2));
        replaced.getText().replace(1, 3, "bc");
        // a plus the emoji is two code points. Replacing units 1 to 3, the whole emoji, with bc
        // would make three, so c is dropped.
        assertEquals("ab", replaced.getText().toString());
    }

    @Test
    public void presetTextLongerThanMaximumStaysWithCaretAfterIt() {
        EditText preset = field(show("hello", 3));
        assertEquals("hello", preset.getText().toString());
        // The limit is not applied to the preset text, and the caret sits after it at 5.
        assertEquals(5, preset.getSelectionStart());
    }
}
