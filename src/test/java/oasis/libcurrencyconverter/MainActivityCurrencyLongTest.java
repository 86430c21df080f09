/*
 * Drives the screen and its calculator keypad with no feed running, so the opening download fails
 * and the default currency stays. Keys are clicked through ConverterLauncher.press. assertShows
 * reads both the expression line and the amount field, which holds only the operand being typed or
 * the result. calculate is also called directly as a static expression evaluator.
 */
package oasis.libcurrencyconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The screen and its calculator keypad, with no feed running. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityCurrencyLongTest {

    private MainActivityCurrencyLong activity;

    @Before
    public void setUp() throws Exception {
        activity = ConverterLauncher.open();
    }

    private void press(int... keys) {
        ConverterLauncher.press(activity, keys);
    }

    /**
     * The equal key is taken as the last child of mainLayout; the opening test expects it to be
     * twice as tall as textViewEqualSignSmall.
     */
    private TextView equalKey() {
        FrameLayout mainLayout = activity.findViewById(R.id.mainLayout);
        return (TextView) mainLayout.getChildAt(mainLayout.getChildCount() - 1);
    }

    private void assertShows(String expression, String amount) {
        assertEquals(expression, activity.editTextCurrency.getText().toString());
        assertEquals(amount, activity.editTextCurrencyEdit.getText().toString());
    }

    @Test
    public void screenOpensWithTheDefaultCurrencyAndTheEqualKey() {
        assertEquals("USD", activity.textViewCurrencyNoEdit.getText().toString());
        assertEquals("U.S. Dollar", activity.textViewCurrencyDescriptionNoEdit.getText().toString());
        assertEquals("=", equalKey().getText().toString());
        assertEquals(2 * activity.textViewEqualSignSmall.getHeight(), equalKey().getHeight());
    }

    @Test
    public void keypadDropsALeadingZeroKeepsEightCharactersAndGoesBack() {
        // The leading 0 is dropped, and 9 is refused once eight digits are in, giving 12345678.
        press(R.id.x0, R.id.x1, R.id.x2, R.id.x3, R.id.x4, R.id.x5, R.id.x6, R.id.x7, R.id.x8, R.id.x9);
        assertShows("12345678", "12345678");
        press(R.id.xBack);
        assertShows("1234567", "1234567");
        // A point on an empty line starts "0.", and a second point in the same operand is ignored.
        press(R.id.xCancel, R.id.xDot, R.id.x5, R.id.xDot);
        assertShows("0.5", "0.5");
        // A full first operand still takes a second one, and a full result a new one.
        press(R.id.xCancel, R.id.x9, R.id.x9, R.id.x9, R.id.x9, R.id.x9, R.id.x9, R.id.x9, R.id.x9, R.id.xPlus, R.id.x1);
        assertShows("99999999+1", "1");
        equalKey().performClick();
        press(R.id.x5);
        assertShows("5", "5");
    }

    @Test
    public void operatorsCalculateReplaceEachOtherAndAreDroppedByEqual() {
        press(R.id.x1, R.id.x2, R.id.xPlus, R.id.x3);
        equalKey().performClick();
        assertShows("15", "15");
        // A digit after a result starts anew; an operator after a second operand calculates.
        press(R.id.x4, R.id.xPlus, R.id.x2, R.id.xMultiply, R.id.xMinus);
        assertShows("6-", "6");
        equalKey().performClick();
        assertShows("6", "6");
        // Back on the single character 6 leaves 0, not an empty line.
        press(R.id.xBack);
        assertShows("0", "0");
        // A point after an operator begins "0."; a division by zero leaves the line as typed.
        press(R.id.x5, R.id.xDivide, R.id.xDot);
        equalKey().performClick();
        assertShows("5/0.", "0.");
        equalKey().performClick();
        assertShows("5/0.", "0.");
    }

    @Test
    public void percentTakesAHundredthOfTheLastOperand() {
        // 50% gives 0.5. In 200+10% only the 10 is scaled, to 0.1. With no second operand, each %
        // scales 200 instead, to 2 and then 0.02, and the trailing + stays.
        press(R.id.x5, R.id.x0, R.id.xPercent);
        assertShows("0.5", "0.5");
        press(R.id.xCancel, R.id.x2, R.id.x0, R.id.x0, R.id.xPlus, R.id.x1, R.id.x0, R.id.xPercent);
        assertShows("200+0.1", "0.1");
        press(R.id.xCancel, R.id.x2, R.id.x0, R.id.x0, R.id.xPlus, R.id.xPercent, R.id.xPercent);
        assertShows("0.02+", "0.02");
    }

    @Test
    public void calculateKeepsPrecedenceGroupsPowersRightAndReadsDegrees() {
        // A delta of 0 demands exact results. 2+3*4 is 14 because * binds tighter. 2^3^2 groups as
        // 2^(3^2) = 2^9 = 512, not (2^3)^2 = 64. sin90 being 1 shows that angles are read in
        // degrees, and an unmatched ) must throw.
        assertEquals(14, MainActivityCurrencyLong.calculate("2+3*4"), 0);
        assertEquals(512, MainActivityCurrencyLong.calculate("2^3^2"), 0);
        assertEquals(1, MainActivityCurrencyLong.calculate("sin90"), 1e-12);
        assertThrows(RuntimeException.class, () -> MainActivityCurrencyLong.calculate("2)"));
    }
}
