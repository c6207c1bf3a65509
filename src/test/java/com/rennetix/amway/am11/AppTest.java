package com.rennetix.amway.am11;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void resources() {
        assertEquals("false", RuntimeEnvironment.getApplication().getString(R.string.isTablet));
    }
}
