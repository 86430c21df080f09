/*
 * Checks AppSettings against the Robolectric application context: the values it reads when nothing
 * was written, and list rewriting under one key.
 */
package oasis.libcurrencyconverter;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void unsetValuesReadAsEmptyAndNinetyNine() {
        // Nothing is written first, so these are the unset readings.
        assertEquals("", AppSettings.getIsCurrencyRateLoaded(context));
        assertEquals(99, AppSettings.getMeasureUnit(context));
    }

    @Test
    public void writeListOverALongerListLeavesNoStaleEntries() {
        // Three entries and then one go under "codes", so reading must give just JPY, with no
        // second or third entry left over.
        AppSettings.writeList(context, Arrays.asList("USD", "EUR", "GBP"), "codes");
        AppSettings.writeList(context, Collections.singletonList("JPY"), "codes");
        assertEquals(Collections.singletonList("JPY"), AppSettings.readList(context, "codes"));
    }
}
