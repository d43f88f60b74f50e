package com.veldavan.face.api;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.veldavan.face.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DTFacadeTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void initLoadsNativeLibrariesAndReturnsZero() {
        assertEquals(0, DTFacade.init(context, null));
    }
}
