/*
 * Builds a horizontal title bar in code: a back button on the left and a single-line title that
 * takes the rest of the width and is cut with an ellipsis at the end. Callers set the title and
 * the back-click listener after construction. The child order is fixed, with the button at index 0
 * and the title at index 1.
 */
package com.zentero.qcoinpay.payview.customview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentero.framework.ui.ClickListener;

/**
 * 标题栏: a back button (a word on it, there is no art) and the title.
 */
public class TitleBar extends LinearLayout {
    private final Button backButton;
    private final TextView titleView;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        backButton = new Button(context);
        backButton.setText("Back");
        addView(backButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Width 0 with weight 1 makes the title fill only the space the button leaves, so a long
        // title is shortened instead of pushing the button off the bar.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setOnBackClickListener(ClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
