// Stand-in for the ads SDK's banner view, which is not served here. It shows no ad: it is a plain
// view that the layout inflates and that accepts a request.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
