/*
 * Checks the device class the app picks at start-up for three screen qualifiers, and the picture
 * size SysConfig gives each. The mdpi 320x480 dp screen is 320x480 px, low, with a size of 640.
 * The xhdpi 360x640 dp screen is 720x1280 px, medium, with 960. The xxhdpi 411x891 dp screen is
 * 1233x2673 px, neither, with 1280.
 */
package ir.velderex.editfilm.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ir.velderex.editfilm.activity.SysConfig;

/**
 * The start-up of the app (device class) and the picture size SysConfig derives from the device class.
 */
@RunWith(RobolectricTestRunner.class)
public class RightVideoApplicationTest {

    @Test
    @Config(qualifiers = "w320dp-h480dp-mdpi")
    public void smallScreenIsALowPhone() {
        assertTrue(RightVideoApplication.isLowPhone);
        assertFalse(RightVideoApplication.isMediumPhone);
        assertEquals(640, SysConfig.getImageQuality());
        assertTrue(SysConfig.isMinScreen());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void hdScreenIsAMediumPhone() {
        assertFalse(RightVideoApplication.isLowPhone);
        assertTrue(RightVideoApplication.isMediumPhone);
        assertEquals(960, SysConfig.getImageQuality());
        assertFalse(SysConfig.isMinScreen());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void fullHdScreenIsAHighPhone() {
        // With neither flag set the phone counts as high and gets the largest size.
        assertFalse(RightVideoApplication.isLowPhone);
        assertFalse(RightVideoApplication.isMediumPhone);
        assertEquals(1280, SysConfig.getImageQuality());
    }
}
