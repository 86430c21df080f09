package oasis.libcurrencyconverter;

import android.app.Activity;

/**
 * The other converter screen; MainActivityCurrencyLong takes its log tag from this class name.
 */
public class MainActivityCurrency extends Activity {
}
