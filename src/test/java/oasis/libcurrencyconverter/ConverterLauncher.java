package oasis.libcurrencyconverter;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ratefeed.RateFeed;

/**
 * The start: runs the converter screen in its host, Robolectric, with the rate feed stand-in
 * beside it, prints what the screen shows and writes it to target/converter.png.
 * Run: mvn -q test -Dtest=ConverterLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConverterLauncher {

    @Test
    public void start() throws Exception {
        // Started before open(), which waits for the download the screen begins as it is created;
        // with no server the lists would hold plain codes.
        HttpServer feed = RateFeed.start();
        try {
            MainActivityCurrencyLong activity = open();
            System.out.println(activity.textViewCurrencyEdit.getText() + " " + activity.textViewCurrencyDescriptionEdit.getText() + ": " + activity.editTextCurrencyEdit.getText());
            System.out.println(activity.textViewCurrencyNoEdit.getText() + " " + activity.textViewCurrencyDescriptionNoEdit.getText() + ": " + activity.editTextCurrencyNoEdit.getText());
            System.out.println("Expression: " + activity.editTextCurrency.getText());
            for (int i = 0; i < activity.arrayAdapterCode.getCount(); i++) {
                System.out.println("  " + activity.arrayAdapterCode.getItem(i));
            }
            View window = activity.getWindow().getDecorView();
            // createBitmap throws on a zero width or height, so this needs the window laid out,
            // which setup() in open() does.
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/converter.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/converter.png");
        } finally {
            // Frees port 8765 so the next RateFeed.start() can bind it; 0 means no wait for
            // exchanges still open.
            feed.stop(0);
        }
    }

    /** Starts the screen as the launcher intent does and waits until its rates download has ended. */
    static MainActivityCurrencyLong open() throws InterruptedException {
        MainActivityCurrencyLong activity = Robolectric.buildActivity(MainActivityCurrencyLong.class).setup().get();
        waitForRates(activity);
        return activity;
    }

    /** Clicks the given keys or buttons in turn, as a user taps them. */
    static void press(MainActivityCurrencyLong activity, int... keys) {
        for (int key : keys) {
            activity.findViewById(key).performClick();
        }
    }

    static void waitForRates(MainActivityCurrencyLong activity) throws InterruptedException {
        // At most 2000 rounds of 10 ms, about 20 s; on timeout it returns quietly and the caller's
        // asserts fail instead.
        for (int i = 0; i < 2000 && activity.progressBar.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            // Tasks queued on the main looper run only when it is idled here, so without this the
            // screen may never see the download end.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
