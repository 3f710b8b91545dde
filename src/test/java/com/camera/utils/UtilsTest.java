package com.camera.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wiseecamera.CamApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void onlyTheFirstCallOfADayIsNew() {
        assertFalse(Utils.isSameDate(CamApp.getContext()));
        assertTrue(Utils.isSameDate(CamApp.getContext()));
    }

    @Test
    public void passwordStrengthByLengthAndRuns() {
        assertEquals(0, Utils.getPassWordStatus(""));
        assertEquals(1, Utils.getPassWordStatus("a1b2"));
        assertEquals(2, Utils.getPassWordStatus("a1b2c3"));
        assertEquals(3, Utils.getPassWordStatus("a1b2c3d4e5"));
        // runs up, down or of one character are weak whatever their length
        assertEquals(1, Utils.getPassWordStatus("123456"));
        assertEquals(1, Utils.getPassWordStatus("fedcba"));
        assertEquals(1, Utils.getPassWordStatus("aaaaaaaaaaaa"));
        assertEquals(2, Utils.getPassWordStatus("123321"));
    }

    @Test
    public void elapsedTimeUsesTheLargestUnitPastItsThreshold() {
        assertEquals("1天前", Utils.getTimer(90000000L));
        assertEquals("2小时前 ", Utils.getTimer(2 * 3600 * 1000L));
        // one hour and five minutes still reads in minutes of the hour
        assertEquals("5分钟前 ", Utils.getTimer(65 * 60 * 1000L));
        assertEquals("30秒前", Utils.getTimer(30 * 1000L));
    }
}
