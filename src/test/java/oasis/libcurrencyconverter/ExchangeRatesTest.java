package oasis.libcurrencyconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ratefeed.RateFeed;

/** The jobs that use the rates, with the feed stand-in serving stubs/ratefeed/rates.txt. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeRatesTest {

    private HttpServer feed;
    private MainActivityCurrencyLong activity;

    @Before
    public void setUp() throws Exception {
        feed = RateFeed.start();
        activity = ConverterLauncher.open();
    }

    @After
    public void tearDown() {
        feed.stop(0);
    }

    private void press(int... keys) {
        ConverterLauncher.press(activity, keys);
    }

    /**
     * Opens the currency picker, checks its title and that the dialog's list holds the same row as
     * arrayAdapterCode at that position, then clicks the row; idling the main looper runs the work
     * the click posted before the caller asserts.
     */
    private void choose(int which) {
        press(R.id.btnChooseCurrency);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals(activity.getString(R.string.value_please_select), title.getText().toString());
        ListView list = dialog.getListView();
        assertEquals(activity.arrayAdapterCode.getItem(which), list.getAdapter().getItem(which));
        list.performItemClick(null, which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ratesDownloadWhenTheScreenOpens() {
        assertEquals(View.INVISIBLE, activity.progressBar.getVisibility());
        // Each code row shows the rate inverted: 7.81250 × 0.128 = 1, and 1 / 8.49185 rounds to
        // 0.11776 at five places.
        assertEquals("USD U.S. Dollar (To 7.81250 HKD)", activity.arrayAdapterCode.getItem(0));
        assertEquals("EUR Euro (To 8.49185 HKD)", activity.arrayAdapterCode.getItem(1));
        assertEquals("0.128", activity.arrayAdapterRate.getItem(0));
        assertEquals("0.11776", activity.arrayAdapterRate.getItem(1));
        assertEquals("isCurrencyRateLoaded", AppSettings.getIsCurrencyRateLoaded(activity));
    }

    @Test
    public void typingConvertsAndToggleConvertsTheOtherWay() {
        // 100 typed on the edit side at USD's 0.128 gives 12.80 on the other; the toggle swaps
        // both currencies and both sums.
        press(R.id.x1, R.id.x0, R.id.x0);
        assertEquals("12.80", activity.editTextCurrencyNoEdit.getText().toString());
        press(R.id.btnToggle);
        assertEquals("USD", activity.textViewCurrencyEdit.getText().toString());
        assertEquals("Hong Kong Dollar", activity.textViewCurrencyDescriptionNoEdit.getText().toString());
        assertEquals("12.80", activity.editTextCurrencyEdit.getText().toString());
        assertEquals("100.00", activity.editTextCurrencyNoEdit.getText().toString());
    }

    @Test
    public void choosingACurrencySetsTheForeignSide() {
        press(R.id.x1, R.id.x0, R.id.x0);
        // Choosing row 1 (EUR, 0.11776) recalculates the 100 already typed: 11.776 at two places
        // is 11.78.
        choose(1);
        assertEquals("EUR", activity.textViewCurrencyNoEdit.getText().toString());
        assertEquals("Euro", activity.textViewCurrencyDescriptionNoEdit.getText().toString());
        assertEquals("11.78", activity.editTextCurrencyNoEdit.getText().toString());
    }

    @Test
    public void updatingTheRatesKeepsTheChosenCurrency() throws Exception {
        choose(2);
        ArrayAdapter<String> before = activity.arrayAdapterRate;
        // The bar shows right after the press while the download is still running; once it hides,
        // a new rate adapter is in place and row 2's rate is still current.
        press(R.id.btnUpateRate);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        ConverterLauncher.waitForRates(activity);
        assertNotSame(before, activity.arrayAdapterRate);
        assertEquals("0.10112", activity.currentRate);
    }

    @Test
    public void anUnreachableFeedLeavesThePlainCodes() throws Exception {
        // With the feed down and the loaded flag cleared, the update cannot get rates: both
        // adapters fall back to bare codes and the flag is set again regardless.
        feed.stop(0);
        AppSettings.setIsCurrencyRateLoaded(activity, "");
        press(R.id.btnUpateRate);
        ConverterLauncher.waitForRates(activity);
        assertEquals(View.INVISIBLE, activity.progressBar.getVisibility());
        assertEquals("USD", activity.arrayAdapterCode.getItem(0));
        assertEquals("USD", activity.arrayAdapterRate.getItem(0));
        assertEquals("isCurrencyRateLoaded", AppSettings.getIsCurrencyRateLoaded(activity));
    }
}
