/*
 * Runs a currency converter screen with a calculator keypad. Digit, operator, percent, back,
 * cancel and equals keys edit an arithmetic expression in one text field and the current operand
 * in another, and a text watcher converts that operand at the chosen rate into a third field.
 * Rates come from a JSON feed fetched on a background task, which rebuilds two parallel adapters,
 * one of display labels and one of rate strings, in the order of the currency resource array. The
 * currency dialog reads both adapters at the same position and stores the chosen rate in
 * currentRate, which the watcher and convertCurrency multiply by. A pending operator is kept as
 * the selected flag of one of the four operator keys; the set...Pressed methods set it,
 * setNoPressed clears it, and addText, addOperator and onClick branch on it.
 */
package oasis.libcurrencyconverter;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for every keypad key, including the equals key added at
 * runtime, so onClick tells keys apart by comparing the view with the stored fields.
 */
public class MainActivityCurrencyLong extends Activity implements View.OnClickListener {

    public Activity activity;
    AdView adView;

    /**
     * Sizes measured by global layout listeners after the first layout pass; they stay 0 until
     * then.
     */
    int intAdViewWidth, intAdViewHeight;
    /**
     * addTextViewEqualSign sizes the large equals key from these two values.
     */
    int intTextViewEqualSignSmallWidth, intTextViewEqualSignSmallHeight;
    TextView textViewEqualSignSmall;
    private TextView mDot, mPercent, mBack, mCancel;
    private TextView mEqual;
    /**
     * Index i holds the key for digit i; the tag string on each key is the text that addText
     * appends.
     */
    private TextView[] mDigits = new TextView[10];
    /**
     * isResult is true right after equals has shown a result, so the next digit replaces the line
     * instead of extending it, and back clears everything.
     */
    private boolean isEdit = true, isResult = false;
    /**
     * When true, the typed amount is in the base currency and is multiplied by the rate; the
     * toggle button flips it, and the watcher then multiplies by the inverse rate.
     */
    private boolean isBaseToForeignConversion = true;
    /**
     * editTextCurrency holds the whole expression, such as 12+3; editTextCurrencyEdit holds the
     * operand being typed, which is also the amount converted; editTextCurrencyNoEdit shows the
     * converted amount.
     */
    TextView editTextCurrency, editTextCurrencyEdit, editTextCurrencyNoEdit;
    TextView textViewCurrencyEdit, textViewCurrencyNoEdit;
    TextView textViewCurrencyDescriptionEdit, textViewCurrencyDescriptionNoEdit;
    String[] currency_array;
    /**
     * Position i of this adapter and of arrayAdapterRate refer to the same currency, the i-th
     * entry of the currency resource array.
     */
    ArrayAdapter<String> arrayAdapterCode;
    ArrayAdapter<String> arrayAdapterRate;
    boolean onCreate = true;
    public ProgressBar progressBar;
    /**
     * Position last picked in the dialog. After each download, onPostExecute rereads currentRate
     * at this position, so a refreshed rate takes effect without a new pick.
     */
    int intCurrentRate = 0;
    private final static String TAG = MainActivityCurrency.class.getSimpleName();
    String currentCode = "USD";
    /**
     * Kept as text and parsed on every conversion; this initial value applies until the first
     * download finishes.
     */
    String currentRate = "0.128";
    String primaryRate = "0.128";
    public TextView mMinus, mMultiply, mPlus, mDivide;

    /**
     * Order matters here. The download starts before the views are wired, and its rates reach
     * currentRate only in onPostExecute, on the UI thread; conversions typed before then use the
     * initial rate. The labels start on the first resource entry, the same entry that
     * intCurrentRate 0 selects after the download.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_long);
        activity = this;

        addAdMob();

        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        // The string argument is not read by doInBackground.
        new LongOperation(activity).execute("");


        addFieldsCurrency();
        addKeys();

        // Local arrays; the field currency_array is set by downloadJSON.
        String[] currency_array = getResources().getStringArray(R.array.currency_array);
        String[] currency_description_array = getResources().getStringArray(R.array.currency_description_array);

        textViewCurrencyDescriptionNoEdit.setText(currency_description_array[0]);
        textViewCurrencyNoEdit.setText(currency_array[0]);

        textViewCurrencyDescriptionNoEdit.setVisibility(View.VISIBLE);
        textViewCurrencyNoEdit.setVisibility(View.VISIBLE);
    }

    /**
     * Runs downloadJSON on a worker thread and hides the progress bar on the UI thread when it
     * returns. onCreate and the update button each start a new instance, and each run builds fresh
     * adapters.
     */
    private class LongOperation extends AsyncTask<String, Void, String> {
        Activity mActivity;

        public LongOperation(Activity activity) {
            mActivity = activity;
        }

        @Override
        protected String doInBackground(String... params) {
            // Download and parse errors from getJSONObjectFromURL are caught inside downloadJSON;
            // the returned string is not used.
            downloadJSON();
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            mActivity.findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
            // Runs after downloadJSON has replaced arrayAdapterRate, so this reads the new rate at
            // the remembered position.
            currentRate = arrayAdapterRate.getItem(intCurrentRate);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Fetches the rate feed and builds one label and one rate string for each entry of the
     * currency resource array. An entry whose code appears in the feed gets a label with its
     * inverse rate and the feed's rate as its rate string. The other entries keep the resource
     * code as both label and rate string. The method runs on the background thread and changes no
     * views.
     */
    void downloadJSON() {
        // Both adapters are filled here, off the UI thread, and take the fields' place only when
        // full, so the currency dialog never reads a list that is being rebuilt.
        ArrayAdapter<String> arrayAdapterCode = new ArrayAdapter<>(this, R.layout.list_item);
        ArrayAdapter<String> arrayAdapterRate = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        currency_array = getResources().getStringArray(R.array.currency_array);
        String[] adaptor_array = currency_array;
        String[] rate_array = getResources().getStringArray(R.array.currency_array);
        JSONObject jsonObject = null;
        JSONObject jsonChildObject = null;

        // The feed address comes from a string resource.
        String url = getString(R.string.exchange_rate_url);


        // On failure jsonObject stays null, and the adapters are still built, from the resource
        // codes alone.
        try {
            jsonObject = getJSONObjectFromURL(url);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Declared outside the loop, so they carry over from one key to the next.
        String code = "";
        String rate = "";

        // Every top-level key is read. Each value is cast to an object holding "code" and "rate".
        // A failed download leaves jsonObject null, and no key is read.
        for (int i = 0; jsonObject != null && i < jsonObject.names().length(); i++) {
            // Any failure while reading this key is swallowed, and code and rate keep the values
            // of the previous key.
            try {
                //get child object
                jsonChildObject = (JSONObject) jsonObject.get(jsonObject.names().getString(i));
                code = (String) jsonChildObject.get("code");
                // Stored as text, such as 0.128, the form the watcher and convertCurrency parse.
                rate = "" + jsonChildObject.getDouble("rate");
            } catch (Exception e) {
            }

            Log.i(TAG, "jsonChildObject " + jsonChildObject.toString());
            Log.v(TAG, "code = " + code);
            Log.v(TAG, "rate = " + rate);

            String[] currency_description_array = getResources().getStringArray(R.array.currency_description_array);
            // Five decimal places for the inverse rate shown in the label.
            DecimalFormat decimalFormat = new DecimalFormat("0.00000");
            // Inverse of the feed rate, the amount of base currency one unit of this currency
            // buys: a rate of 0.128 gives 7.8125, shown as 7.81250.
            Double convertedRate = 1 / Double.parseDouble(rate);
            // Matching is by exact code, and every resource entry equal to the code is updated.
            for (int j = 0; j < currency_array.length; j++) {
                if (code.equals(currency_array[j])) {
                    adaptor_array[j] = currency_array[j] + " " + currency_description_array[j] + " (To " + decimalFormat.format(convertedRate) + " " + getString(R.string.base_currency) + ")";
                    rate_array[j] = rate;
                }
                Log.i(TAG, " currency_array[j] " + j + " " + currency_array[j]);
            }
        }


        for (int i = 0; i < adaptor_array.length; i++) {
            arrayAdapterCode.add(adaptor_array[i]);
            arrayAdapterRate.add(rate_array[i]);
        }
        // The fields are set only after both lists are full.
        this.arrayAdapterCode = arrayAdapterCode;
        this.arrayAdapterRate = arrayAdapterRate;

        // Reached after every run, including one where the download failed and the lists hold only
        // resource entries.
        AppSettings.setIsCurrencyRateLoaded(getApplicationContext(), "isCurrencyRateLoaded");

    }

    /**
     * Looks up the currency views and wires the amount watcher and the toggle, currency and update
     * buttons. It also schedules addTextViewEqualSign for after the first layout, since the small
     * equals sign has no size before then.
     */
    void addFieldsCurrency() {
        textViewEqualSignSmall = findViewById(R.id.textViewEqualSignSmall);
        ViewTreeObserver vto = textViewEqualSignSmall.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener on its first call keeps later layout passes from adding
                // another equals key.
                textViewEqualSignSmall.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                intTextViewEqualSignSmallWidth = textViewEqualSignSmall.getWidth();
                intTextViewEqualSignSmallHeight = textViewEqualSignSmall.getHeight();
                addTextViewEqualSign();
            }
        });

        textViewCurrencyEdit = findViewById(R.id.textViewCurrencyEdit);
        textViewCurrencyNoEdit = findViewById(R.id.textViewCurrencyNoEdit);
        textViewCurrencyDescriptionEdit = findViewById(R.id.textViewCurrencyDescriptionEdit);
        textViewCurrencyDescriptionNoEdit = findViewById(R.id.textViewCurrencyDescriptionNoEdit);
        editTextCurrencyEdit = findViewById(R.id.editTextCurrencyEdit);
        editTextCurrencyNoEdit = findViewById(R.id.editTextCurrencyNoEdit);

        editTextCurrencyEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            // Recomputes the converted amount, with two decimals, on each change of the typed
            // amount. At rate 0.128, 100 gives 12.80 toward the foreign currency and 781.25 back,
            // because the rate is then 1/0.128 = 7.8125. Non-empty text that does not parse counts
            // as 0 and shows 0.00, while empty text leaves the other field as it was.
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String strValue = s.toString();
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                Double value;
                Double rate;
                try {
                    value = Double.parseDouble(strValue);
                    if (isBaseToForeignConversion) {
                        rate = Double.parseDouble(currentRate);
                    } else {
                        rate = 1 / Double.parseDouble(currentRate);
                    }
                } catch (Exception e) {
                    value = 0.0;
                    rate = 0.0;
                }
                if (strValue.length() != 0) {
                    String convertValue = decimalFormat.format(value * rate);
                    editTextCurrencyNoEdit.setText(convertValue);
                }
            }
        });

        editTextCurrency = findViewById(R.id.editTextCurrency);
        editTextCurrencyNoEdit = findViewById(R.id.editTextCurrencyNoEdit);
        Button btnToggle = findViewById(R.id.btnToggle);
        btnToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The direction flips first, so the watcher fired by the setText calls below
                // already converts the other way.
                isBaseToForeignConversion = !isBaseToForeignConversion;

                String strCurrency1 = textViewCurrencyEdit.getText().toString();
                String strCurrency2 = textViewCurrencyNoEdit.getText().toString();

                String strCurrencyDescription1 = textViewCurrencyDescriptionEdit.getText().toString();
                String strCurrencyDescription2 = textViewCurrencyDescriptionNoEdit.getText().toString();

                // The currency codes and descriptions trade places between the two sides.
                textViewCurrencyEdit.setText(strCurrency2);
                textViewCurrencyNoEdit.setText(strCurrency1);

                textViewCurrencyDescriptionEdit.setText(strCurrencyDescription2);
                textViewCurrencyDescriptionNoEdit.setText(strCurrencyDescription1);

                // The converted amount becomes the typed amount, and the watcher converts it back:
                // with 100 showing 12.80 at rate 0.128, the typed field becomes 12.80, and 12.80
                // times 7.8125 shows 100.00.
                editTextCurrencyEdit.setText(editTextCurrencyNoEdit.getText().toString());

                // The expression line restarts from the new amount, dropping any earlier operands.
                editTextCurrency.setText(editTextCurrencyEdit.getText().toString());

            }
        });

        Button btnChoiceCurrency = findViewById(R.id.btnChooseCurrency);
        btnChoiceCurrency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });

        Button btnUpateRate = findViewById(R.id.btnUpateRate);
        btnUpateRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press starts a new task, whose onPostExecute refreshes the adapters and
                // currentRate.
                progressBar.setVisibility(View.VISIBLE);
                new LongOperation(activity).execute("");
            }
        });

    }

    /**
     * Binds the keypad views to fields. The tag strings on these views are what addText and
     * addOperator append.
     */
    void addKeys() {
        mDigits[0] = findViewById(R.id.x0);
        mDigits[1] = findViewById(R.id.x1);
        mDigits[2] = findViewById(R.id.x2);
        mDigits[3] = findViewById(R.id.x3);
        mDigits[4] = findViewById(R.id.x4);
        mDigits[5] = findViewById(R.id.x5);
        mDigits[6] = findViewById(R.id.x6);
        mDigits[7] = findViewById(R.id.x7);
        mDigits[8] = findViewById(R.id.x8);
        mDigits[9] = findViewById(R.id.x9);

        mDot = findViewById(R.id.xDot);
        mPercent = findViewById(R.id.xPercent);
        mBack = findViewById(R.id.xBack);
        mCancel = findViewById(R.id.xCancel);
        mPlus = findViewById(R.id.xPlus);
        mDivide = findViewById(R.id.xDivide);
        mMultiply = findViewById(R.id.xMultiply);
        mMinus = findViewById(R.id.xMinus);

        for (int i = 0; i < mDigits.length; i++) {
            mDigits[i].setOnClickListener(this);
        }

        mDot.setOnClickListener(this);
        mPercent.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        mDivide.setOnClickListener(this);
        mMultiply.setOnClickListener(this);
        mMinus.setOnClickListener(this);
        mPlus.setOnClickListener(this);
    }

    /**
     * Builds the large equals key in code and adds it at the bottom right of the main frame
     * layout. It depends on the size measured in addFieldsCurrency. Until it runs, mEqual is null
     * and no view matches the equals branch of onClick.
     */
    void addTextViewEqualSign() {


        mEqual = new TextView(this);
        mEqual.setText("=");
        mEqual.setPadding(10, 10, 10, 10);

        // Twice the measured height of the small sign and the same width.
        mEqual.setHeight(intTextViewEqualSignSmallHeight * 2);
        mEqual.setWidth(intTextViewEqualSignSmallWidth);


        mEqual.setTextColor(getResources().getColor(R.color.colorWhite));
        mEqual.setTextSize(32);

        // setBackground exists only from API 16 (Jelly Bean); older releases use
        // setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
            mEqual.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_blue));
        else {
            try {
                mEqual.setBackground(getResources().getDrawable(R.drawable.border_blue));
            } catch (Exception e) {
            }
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        params.setMargins(0, 0, 0, 0);
        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;

        mEqual.setLayoutParams(params);
        mEqual.setGravity(Gravity.CENTER);


        FrameLayout frameLayout = findViewById(R.id.mainLayout);

        frameLayout.addView(mEqual);

        mEqual.setOnClickListener(this);

    }

    /**
     * Fetches the text at the address with GET and parses the whole body as one JSON object. The
     * body is read line by line, with a newline after each line, and passed to the JSONObject
     * constructor, so a body that is not a single object raises JSONException. Network failures
     * raise IOException, and the caller handles both exceptions.
     */
    public static JSONObject getJSONObjectFromURL(String urlString) throws IOException, JSONException {
        //instantiate url object
        URL url = new URL(urlString);
        //create a connection with the url
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        //set configuration before making connection
        urlConnection.setRequestMethod("GET");
        // Timeouts are in milliseconds: 10 s to read and 15 s to connect.
        urlConnection.setReadTimeout(10000);
        urlConnection.setConnectTimeout(15000);
        urlConnection.setDoOutput(true);
        //establish actual connection
        urlConnection.connect();
        BufferedReader br = new BufferedReader(new InputStreamReader((url.openStream())));

        String line;
        StringBuilder sb = new StringBuilder();
        while ((line = br.readLine()) != null) {
            sb.append(line + "\n");
        }
        br.close();
        String jsonString = sb.toString();
        System.out.println("JSON: " + jsonString);

        return new JSONObject(jsonString);

    }

    /**
     * Loads a banner ad into the layout's ad view and records the view's size after the first
     * layout, using the same one-shot listener as the equals sign.
     */
    void addAdMob() {
        adView = this.findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template").build();
        adView.loadAd(adRequest);

        ViewTreeObserver vto = adView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                intAdViewWidth = adView.getWidth();
                intAdViewHeight = adView.getHeight();
            }
        });


    }

    /**
     * Dispatches each keypad press by comparing the view with the stored key fields. A view that
     * matches none of them, such as a digit key, falls through to addText.
     */
    @Override
    public void onClick(View v) {

        if (v == mEqual) {
            if (mPlus.isSelected() || mMinus.isSelected() || mMultiply.isSelected() || mDivide.isSelected()) {
                // drop the trailing operator instead of calculating
                String str = editTextCurrency.getText().toString();
                // This assumes the last character is the pending operator, which addOperator
                // appended.
                str = str.substring(0, str.length() - 1);
                editTextCurrency.setText(str);
                setNoPressed();
            } else {
                // With no operator pending, the expression is evaluated, and isResult makes the
                // next digit start a new number.
                calculate();
                isResult = true;
            }
        } else if ((v == mPlus) || (v == mMinus) || (v == mMultiply) || (v == mDivide))
            addOperator(v);
        else if (v == mCancel) {
            // Cancel resets both lines to 0 and drops any pending operator.
            editTextCurrencyEdit.setText("0");
            editTextCurrency.setText("0");
            setNoPressed();
        } else if (v == mBack) {
            // After a result, back clears both lines instead of removing one character.
            if (isResult) {
                editTextCurrencyEdit.setText("0");
                editTextCurrency.setText("0");
                setNoPressed();
            }
            else
                deleteLast(v);


        } else if (v == mPercent) {

            // Percent divides the last operand by 100. When the expression has an operator, the
            // first of *, -, / and + found, checked in that order, splits it, and the second part
            // becomes a fraction: 200+10 becomes 200+0.1, and the edit field shows 0.1. With no
            // second part, as in 200+, the edit field's value is divided instead, giving 2.0+.
            // With no operator, 50 becomes 0.5.
            String str1, str2, operator = "";

            if (editTextCurrency.getText().toString().matches(".*[*-/+].*")) {
                String[] separated = null;
                if (editTextCurrency.getText().toString().contains("*")) {
                    operator = "*";
                    separated = editTextCurrency.getText().toString().split("\\*");
                } else if (editTextCurrency.getText().toString().contains("-")) {
                    operator = "-";
                    separated = editTextCurrency.getText().toString().split("-");
                } else if (editTextCurrency.getText().toString().contains("/")) {
                    operator = "/";
                    separated = editTextCurrency.getText().toString().split("\\/");
                } else if (editTextCurrency.getText().toString().contains("+")) {
                    operator = "+";
                    separated = editTextCurrency.getText().toString().split("\\+");
                }

                try {
                    Log.i(TAG, operator);
                    Log.i(TAG, editTextCurrency.getText().toString());

                    Log.i(TAG, separated[0]);
                    Log.i(TAG, separated[1]);

                } catch (Exception e) {
                }

                try {
                    str1 = separated[0];
                    double dPerc = (Double.parseDouble(separated[1]) / 100);
                    str2 = "" + dPerc;
                } catch (Exception e) {
                    str1 = "" + (Double.parseDouble(editTextCurrencyEdit.getText().toString()) / 100);
                    str2 = "";
                }

            } else {
                double dPerc = (Double.parseDouble(editTextCurrencyEdit.getText().toString()) / 100);
                str1 = "" + dPerc;
                str2 = "";

            }

            // With no operator, or no second operand, the edit field shows str1; otherwise it shows
            // only the converted second operand.
            if (operator.equals("") || str2.equals(""))
                editTextCurrencyEdit.setText(str1);
            else
                editTextCurrencyEdit.setText(str2);

            // The expression is rebuilt from its parts, keeping the operator even when only the
            // first part changed.
            editTextCurrency.setText(str1 + operator + str2);


        } else if (v == mDot) {
            // A number takes one decimal point, and one begun with it after an operator or a
            // result starts as "0.", so calculate and percent can read it.
            if (isResult || mPlus.isSelected() || mMinus.isSelected() || mMultiply.isSelected() || mDivide.isSelected())
                addText(mDigits[0]);
            // The pattern matches only when the last number already has a point. 12+3.4 matches,
            // so no second point is added. 1.5+3 does not match, because its point is followed by
            // +.
            if (!editTextCurrency.getText().toString().matches(".*\\.[0-9]*"))
                addText(v);
        }
        else
            addText(v);
    }


    /**
     * Appends the key's tag to both the operand and the expression, or replaces both with it right
     * after a result. A pending operator is cleared here; its character stays in the expression,
     * but it no longer counts as pending.
     */
    private void addText(View v) {
        Log.i(TAG, "addText");
        if (isEdit) {
            String tag = (String) v.getTag();
            if (tag != null) {
                // The operand being typed is capped at 8 characters; further keys are ignored. A
                // key after an operator or a result starts a new operand and is always taken.
                if (editTextCurrencyEdit.length() < 8 || isResult || mPlus.isSelected() || mMinus.isSelected() || mMultiply.isSelected() || mDivide.isSelected()) {
                    Log.i(TAG, " " + mPlus.isPressed());
                    Log.i(TAG, " " + mMinus.isPressed());
                    Log.i(TAG, " " + mMultiply.isPressed());
                    Log.i(TAG, " " + mDivide.isPressed());
                    Log.i(TAG, " " + mPlus.isSelected());
                    Log.i(TAG, " " + mMinus.isSelected());
                    Log.i(TAG, " " + mMultiply.isSelected());
                    Log.i(TAG, " " + mDivide.isSelected());
                    if (mPlus.isSelected() || mMinus.isSelected() || mMultiply.isSelected() || mDivide.isSelected()) {
                        // start a new operand after an operator
                        editTextCurrencyEdit.setText("0");
                        setNoPressed();
                    }


                    Log.i(TAG, " " + editTextCurrencyEdit.getText());

                    // After a result, typing 7 over 42 leaves 7 in both fields rather than 427.
                    if (isResult) {
                        editTextCurrencyEdit.setText(tag);
                        editTextCurrency.setText(tag);
                    } else {
                        editTextCurrencyEdit.append(tag);
                        editTextCurrency.append(tag);
                    }

                    isResult = false;
                    try {
                        // strip leading zeros unless the value is a decimal like "0."
                        if (editTextCurrencyEdit.getText().charAt(1) != '.') {
                            // The pattern removes leading zeros but keeps a lone 0: 05 becomes 5,
                            // and 00 becomes 0. Text like 0.5 has its point at index 1 and is left
                            // alone. One-character text has no index 1, so the exception skips the
                            // stripping.
                            editTextCurrencyEdit.setText(editTextCurrencyEdit.getText().toString().replaceFirst("^0+(?!$)", ""));
                            editTextCurrency.setText(editTextCurrency.getText().toString().replaceFirst("^0+(?!$)", ""));
                        }
                    } catch (Exception e) {
                    }
                }

            }
        }
    }

    /**
     * Removes the last character of the operand, then writes the shortened operand over the
     * expression as well, so an operand of 34 under 12+34 leaves 3 in both fields. Empty text
     * becomes 0 again, and any pending operator is cleared.
     */
    private void deleteLast(View v) {
        if (isEdit) {
            CharSequence text = editTextCurrencyEdit.getText();
            if (text != null) {
                if (text.length() > 0) {
                    editTextCurrencyEdit.setText("");
                    editTextCurrencyEdit.append(text.subSequence(0, text.length() - 1));
                    editTextCurrency.setText("");
                    editTextCurrency.append(text.subSequence(0, text.length() - 1));
                }
            }
            if (editTextCurrencyEdit.length() == 0) {
                editTextCurrencyEdit.setText("0");
                editTextCurrency.setText("0");
            }

        }
        setNoPressed();
    }

    /**
     * Appends the pressed operator to the expression and marks it pending. A second operator in a
     * row replaces the first. An operator after a complete expression evaluates it first, so 2+3
     * followed by * gives 5*.
     */
    private void addOperator(View v) {
        Log.i(TAG, "addOperator");
        Log.i(TAG, "");
        isResult = false;
        // When the operand is 0, both fields are reset to 0 and no operator is added.
        if (editTextCurrencyEdit.getText().toString().equals("0")) {
            editTextCurrencyEdit.setText("0");
            editTextCurrency.setText("0");
        } else {
            if (mPlus.isSelected() || mMinus.isSelected() || mMultiply.isSelected() || mDivide.isSelected()) {
                // replace the previous operator
                String str = editTextCurrency.getText().toString();
                // Drops the old operator character; the new one is appended below.
                str = str.substring(0, str.length() - 1);
                editTextCurrency.setText(str);
            } else {
                //calculate
                if (editTextCurrency.getText().toString().matches(".*[*-/+].*")) {
                    calculate();
                }
            }


            // Exactly one operator key ends up selected, because each of these calls clears the
            // other three.
            if (v == mDivide)
                setDividePressed();
            else if (
                    v == mMultiply)
                setMultiplyPressed();
            else if (v == mMinus)
                setMinusPressed();
            else if (v == mPlus)
                setPlusPressed();

            Log.i(TAG, " " + mPlus.isPressed());
            Log.i(TAG, " " + mMinus.isPressed());
            Log.i(TAG, " " + mMultiply.isPressed());
            Log.i(TAG, " " + mDivide.isPressed());
            Log.i(TAG, " " + mPlus.isSelected());
            Log.i(TAG, " " + mMinus.isSelected());
            Log.i(TAG, " " + mMultiply.isSelected());
            Log.i(TAG, " " + mDivide.isSelected());

            // The key's tag is the character the parser reads, so it must be one of + - * /.
            if (isEdit) {
                String tag = (String) v.getTag();
                editTextCurrency.append(tag);
            }
        }

    }


    /**
     * Clears the pending operator: none of the four keys stays pressed or selected, and all four
     * get the grey border. The other methods read isSelected, not isPressed, to tell whether an
     * operator is pending.
     */
    void setNoPressed() {
        mDivide.setPressed(false);
        mMultiply.setPressed(false);
        mMinus.setPressed(false);
        mPlus.setPressed(false);
        mDivide.setSelected(false);
        mMultiply.setSelected(false);
        mMinus.setSelected(false);
        mPlus.setSelected(false);

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            mDivide.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_grey));
            mMultiply.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_grey));
            mMinus.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_grey));
            mPlus.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_grey));
        } else {
            mDivide.setBackground(getResources().getDrawable(R.drawable.border_grey));
            mMultiply.setBackground(getResources().getDrawable(R.drawable.border_grey));
            mMinus.setBackground(getResources().getDrawable(R.drawable.border_grey));
            mPlus.setBackground(getResources().getDrawable(R.drawable.border_grey));

        }


    }

    /**
     * Marks divide as the pending operator with the dark grey border and clears the other three
     * keys. The multiply, minus and plus versions below differ only in which key is marked.
     */
    void setDividePressed() {
        mDivide.setPressed(true);
        mMultiply.setPressed(false);
        mMinus.setPressed(false);
        mPlus.setPressed(false);

        mDivide.setSelected(true);
        mMultiply.setSelected(false);
        mMinus.setSelected(false);
        mPlus.setSelected(false);

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            mDivide.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_darkgrey));
            mMultiply.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_grey));
            mMinus.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_grey));
            mPlus.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_grey));
        } else {
            mDivide.setBackground(getResources().getDrawable(R.drawable.border_darkgrey));
            mMultiply.setBackground(getResources().getDrawable(R.drawable.border_grey));
            mMinus.setBackground(getResources().getDrawable(R.drawable.border_grey));
            mPlus.setBackground(getResources().getDrawable(R.drawable.border_grey));
        }

    }

    /**
     * Same as setDividePressed, with multiply as the marked key.
     */
    void setMultiplyPressed() {
        mDivide.setPressed(false);
        mMultiply.setPressed(true);
        mMinus.setPressed(false);
        mPlus.setPressed(false);
        mDivide.setSelected(false);
        mMultiply.setSelected(true);
        mMinus.setSelected(false);
        mPlus.setSelected(false);

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            mDivide.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_grey));
            mMultiply.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_darkgrey));
            mMinus.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_grey));
            mPlus.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_grey));
        } else {
            mDivide.setBackground(getResources().getDrawable(R.drawable.border_grey));
            mMultiply.setBackground(getResources().getDrawable(R.drawable.border_darkgrey));
            mMinus.setBackground(getResources().getDrawable(R.drawable.border_grey));
            mPlus.setBackground(getResources().getDrawable(R.drawable.border_grey));

        }

    }

    /**
     * Same as setDividePressed, with minus as the marked key.
     */
    void setMinusPressed() {
        mDivide.setPressed(false);
        mMultiply.setPressed(false);
        mMinus.setPressed(true);
        mPlus.setPressed(false);
        mDivide.setSelected(false);
        mMultiply.setSelected(false);
        mMinus.setSelected(true);
        mPlus.setSelected(false);

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            mDivide.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_grey));
            mMultiply.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_grey));
            mMinus.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_darkgrey));
            mPlus.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_grey));
        } else {
            mDivide.setBackground(getResources().getDrawable(R.drawable.border_grey));
            mMultiply.setBackground(getResources().getDrawable(R.drawable.border_grey));
            mMinus.setBackground(getResources().getDrawable(R.drawable.border_darkgrey));
            mPlus.setBackground(getResources().getDrawable(R.drawable.border_grey));

        }

    }

    /**
     * Same as setDividePressed, with plus as the marked key.
     */
    void setPlusPressed() {
        mDivide.setPressed(false);
        mMultiply.setPressed(false);
        mMinus.setPressed(false);
        mPlus.setPressed(true);
        mDivide.setSelected(false);
        mMultiply.setSelected(false);
        mMinus.setSelected(false);
        mPlus.setSelected(true);

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            mDivide.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_grey));
            mMultiply.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_grey));
            mMinus.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_grey));
            mPlus.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_darkgrey));
        } else {
            mDivide.setBackground(getResources().getDrawable(R.drawable.border_grey));
            mMultiply.setBackground(getResources().getDrawable(R.drawable.border_grey));
            mMinus.setBackground(getResources().getDrawable(R.drawable.border_grey));
            mPlus.setBackground(getResources().getDrawable(R.drawable.border_darkgrey));

        }

    }


    /**
     * Evaluates the expression line and writes the result to both lines with at most four
     * decimals: 10/4 shows 2.5, and 1/3 shows 0.3333.
     */
    void calculate() {
        Log.i(TAG, "calculate");
        Log.i(TAG, editTextCurrency.getText().toString());

        Double result = calculate(editTextCurrency.getText().toString());
        // A division by zero gives no number; the expression then stays on the line as typed.
        if (result.isInfinite() || result.isNaN()) return;

        DecimalFormat decimalFormat = new DecimalFormat("0.####");


        editTextCurrency.setText(decimalFormat.format(result));
        // Setting the operand field fires the watcher, which converts the result into the other
        // currency.
        editTextCurrencyEdit.setText(editTextCurrency.getText());

    }

    /**
     * Recursive-descent evaluator over doubles. parseExpression handles + and -, parseTerm handles
     * * and /, and parseFactor handles signs, parentheses, numbers, named functions and ^, so
     * 2+3*4 is 14 and (2+3)*4 is 20. Operators of equal rank group left to right. The exception is
     * ^, which recurses and groups right: 2^3^2 is 2^9 = 512.
     */
    public static double calculate(final String str) {
        return new Object() {
            // pos is the index of ch in str, and ch is -1 past the end.
            int pos = -1, ch;

            void nextChar() {
                ch = (++pos < str.length()) ? str.charAt(pos) : -1;
            }

            // Skips spaces before testing, and on a match moves past the character.
            boolean eat(int charToEat) {
                while (ch == ' ') nextChar();
                if (ch == charToEat) {
                    nextChar();
                    return true;
                }
                return false;
            }

            double parse() {
                nextChar();
                double x = parseExpression();
                // Unread input, such as a stray ) in 2), is an error.
                if (pos < str.length()) throw new RuntimeException("Unexpected: " + (char) ch);
                return x;
            }

            double parseExpression() {
                double x = parseTerm();
                for (; ; ) {
                    if (eat('+')) x += parseTerm();
                    else if (eat('-')) x -= parseTerm();
                    else return x;
                }
            }

            double parseTerm() {
                double x = parseFactor();
                for (; ; ) {
                    // Double division does not throw: 1/0 is Infinity, and 0/0 is NaN.
                    if (eat('*')) x *= parseFactor();
                    else if (eat('/')) x /= parseFactor();
                    else return x;
                }
            }

            double parseFactor() {
                double x;
                // A leading sign applies to the whole factor, power included, so -2^2 is -4.
                if (eat('+')) return parseFactor();
                else if (eat('-')) return -parseFactor();
                int startPos = this.pos;
                if (eat('(')) {
                    x = parseExpression();
                    // A missing closing parenthesis is accepted: (2+3 still gives 5.
                    eat(')');
                } else if ((ch >= '0' && ch <= '9') || ch == '.') {
                    while ((ch >= '0' && ch <= '9') || ch == '.') nextChar();
                    // A run of digits and points is read as one number; 1.2.3 reaches
                    // Double.parseDouble, which throws NumberFormatException.
                    x = Double.parseDouble(str.substring(startPos, this.pos));
                } else if (ch >= 'a' && ch <= 'z') {
                    while (ch >= 'a' && ch <= 'z') nextChar();
                    String func = str.substring(startPos, this.pos);
                    // The function's argument is the next factor, so sqrt16 and sqrt(16) both give
                    // 4. sin, cos and tan take degrees.
                    x = parseFactor();
                    if (func.equals("sqrt")) x = Math.sqrt(x);
                    else if (func.equals("sin")) x = Math.sin(Math.toRadians(x));
                    else if (func.equals("cos")) x = Math.cos(Math.toRadians(x));
                    else if (func.equals("tan")) x = Math.tan(Math.toRadians(x));
                    else throw new RuntimeException("Unknown function: " + func);
                } else {
                    throw new RuntimeException("Unexpected: " + (char) ch);
                }

                if (eat('^')) x = Math.pow(x, parseFactor());

                return x;
            }
        }.parse();
    }


    /**
     * Lists the labels from the latest download. Picking one stores its rate and position and
     * shows that currency on whichever side currently holds the foreign currency, so the side
     * depends on the toggle.
     */
    void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.value_please_select));

        builder.setAdapter(arrayAdapterCode, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String[] currency_array = getResources().getStringArray(R.array.currency_array);
                String[] currency_description_array = getResources().getStringArray(R.array.currency_description_array);

                // currentCode receives the whole label, which holds the code plus, for a currency
                // found in the feed, its description and inverse rate.
                currentCode = arrayAdapterCode.getItem(which);
                currentRate = arrayAdapterRate.getItem(which);
                // Kept so that onPostExecute can reread the rate at this position after a refresh.
                intCurrentRate = which;

                if (isBaseToForeignConversion) {
                    textViewCurrencyNoEdit.setText(currency_array[which]);
                    textViewCurrencyDescriptionNoEdit.setText(currency_description_array[which]);
                    // convertCurrency also writes its result into editTextCurrencyNoEdit itself.
                    editTextCurrencyNoEdit.setText(convertCurrency(editTextCurrencyEdit.getText().toString()));
                } else {
                    textViewCurrencyEdit.setText(currency_array[which]);
                    textViewCurrencyDescriptionEdit.setText(currency_description_array[which]);
                    editTextCurrencyEdit.setText(convertCurrency(editTextCurrencyNoEdit.getText().toString()));
                }

            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns strValue times currentRate with two decimals; for example, 100 at 0.128 gives 12.80.
     * An input or rate that does not parse counts as 0 and gives 0.00. Empty input returns an
     * empty string and writes nothing.
     */
    String convertCurrency(String strValue) {
        String convertValue = "";
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        Double value;
        Double rate;
        try {
            value = Double.parseDouble(strValue);
            rate = Double.parseDouble(currentRate);
        } catch (Exception e) {
            value = 0.0;
            rate = 0.0;
        }
        if (strValue.length() != 0) {
            convertValue = decimalFormat.format(value * rate);
            editTextCurrencyNoEdit.setText(convertValue);
        }
        return convertValue;
    }
}
