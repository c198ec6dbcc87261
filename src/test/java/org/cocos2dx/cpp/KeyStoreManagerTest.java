/*
 * Checks that KeyStoreManager's ciphertext decrypts with a fresh manager on the same alias and
 * fails under another alias. The in-memory AndroidKeyStoreProvider plays the device keystore.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.Security;

import org.cocos2dx.stubs.AndroidKeyStoreProvider;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyStoreManagerTest {
    private final byte[] data = "coins=99".getBytes(StandardCharsets.UTF_8);
    private Context context;

    @Before
    public void installKeystore() {
        // Security.addProvider ignores a provider whose name is already installed, so repeating
        // this in every test adds nothing. The pairs sit in a static map shared by all managers.
        Security.addProvider(new AndroidKeyStoreProvider());
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void secondManagerOnSameAliasDecrypts() throws Exception {
        byte[] encrypted = new KeyStoreManager(context, "round-trip").encrypt(data);
        assertArrayEquals(data, new KeyStoreManager(context, "round-trip").decrypt(encrypted));
    }

    @Test
    public void otherAliasCannotDecrypt() throws Exception {
        byte[] encrypted = new KeyStoreManager(context, "mine").encrypt(data);
        // Any exception counts, whether the alias has no key or a different one.
        assertThrows(Exception.class, () -> new KeyStoreManager(context, "theirs").decrypt(encrypted));
    }
}
