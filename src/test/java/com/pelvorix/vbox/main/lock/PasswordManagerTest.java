package com.pelvorix.vbox.main.lock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PasswordManagerTest {

    @Test
    public void savedPinIsCheckedAndCleared() {
        PasswordManager.init(RuntimeEnvironment.getApplication());
        PasswordManager.setPassword("1234");

        assertTrue(PasswordManager.hasPassword());
        assertTrue(PasswordManager.checkPassword("1234"));
        assertFalse(PasswordManager.checkPassword("4321"));

        PasswordManager.clearPassword();
        assertFalse(PasswordManager.hasPassword());
    }
}
