/*
 * Builds CustomGauge from attribute sets and checks that each gauge attribute reaches its getter
 * and that setValue moves the private currentAngle, which angle reads by reflection. A fully
 * configured gauge covers the value mapping, and one with only a start angle covers the gauge's
 * defaults.
 */
package com.cyrovio.cm.lib;

import android.graphics.Color;

import com.cyrovio.cm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;

/** CustomGauge: attributes land in their fields and setValue turns a value into an arc angle. */
@RunWith(RobolectricTestRunner.class)
public class CustomGaugeTest {

    @Test
    public void attributesLandInTheirFieldsAndValueMapsToAngle() throws Exception {
        CustomGauge ram = new CustomGauge(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.gaugeStartAngle, "135").addAttribute(R.attr.gaugeSweepAngle, "270")
                .addAttribute(R.attr.gaugeStartValue, "20").addAttribute(R.attr.gaugeEndValue, "120")
                .addAttribute(R.attr.gaugePointStartColor, "#FF00FF00").addAttribute(R.attr.gaugePointEndColor, "#FF0000FF")
                .addAttribute(R.attr.gaugeStrokeColor, "#546E7A").addAttribute(R.attr.gaugeStrokeWidth, "20dp")
                .addAttribute(R.attr.gaugeStrokeCap, "ROUND").addAttribute(R.attr.gaugePointSize, "7").build());
        assertEquals(135, ram.getStartAngle());
        assertEquals(270, ram.getSweepAngle());
        assertEquals(20, ram.getStartValue());
        assertEquals(120, ram.getEndValue());
        assertEquals(Color.GREEN, ram.getPointStartColor());
        assertEquals(Color.BLUE, ram.getPointEndColor());
        assertEquals(Color.parseColor("#546E7A"), ram.getStrokeColor());
        // At the test's default density one dp is one pixel, so 20dp reads back as 20.
        assertEquals(20f, ram.getStrokeWidth(), 0.01);
        assertEquals("ROUND", ram.getStrokeCap());
        assertEquals(7, ram.getPointSize());
        // Before any setValue the angle sits at the start angle.
        assertEquals(135, angle(ram));
        ram.setValue(53);
        // Matches 135 plus (53 - 20) / (120 - 20) of the 270 sweep, 89.1 cut to 89.
        assertEquals(224, angle(ram));

        CustomGauge plain = new CustomGauge(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.gaugeStartAngle, "135").build());
        plain.setValue(500);
        // Only the start angle is set; with the gauge's own defaults a value of 500 ends 180
        // degrees past the start.
        assertEquals(315, angle(plain));
    }

    private static int angle(CustomGauge gauge) throws Exception {
        Field field = CustomGauge.class.getDeclaredField("currentAngle");
        field.setAccessible(true);
        return field.getInt(gauge);
    }
}
