/*
 * Checks that Robolectric starts the application class named in the manifest and that
 * IreaderApplication.getInstance returns that same running instance.
 */
package com.torbedor.iReader.app;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IreaderApplicationTest {

    @Test
    public void manifestApplicationStarts() {
        assertSame(RuntimeEnvironment.getApplication(), IreaderApplication.getInstance());
    }
}
