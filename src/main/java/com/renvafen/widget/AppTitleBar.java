/*
 * Builds a fixed-height title bar entirely in code. The constructor creates each child view,
 * places it with RelativeLayout rules, then reads the layout's attributes to fill the texts and
 * reveal the right-hand views. The title is centred on the whole bar. The right text sits left of
 * the right image, or against the bar's right edge while that image is gone. Afterwards callers
 * change texts and attach click listeners through setters that forward straight to the children.
 */
package com.renvafen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvafen.library.R;

/**
 * A title bar: a back area (arrow and a left text) at the start, the title in the centre, and a
 * right text and a right image at the end. Texts and the right image may be given in the layout
 * (atb_title, atb_leftTitle, atb_rightTitle, atb_rightImage3); the right views show only when set.
 * The arrow and the right image (a search button wherever a layout sets it) carry their words.
 */
public class AppTitleBar extends RelativeLayout {
    private final LinearLayout leftLayout;
    private final TextView leftTitle;
    private final TextView title;
    private final TextView rightTitle;
    private final TextView rightImage3;

    public AppTitleBar(Context context) {
        this(context, null);
    }

    public AppTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Paddings and the minimum height are converted from dp once, through dp(); onMeasure
        // later reuses the minimum height as the bar's exact height.
        int padding = dp(12);
        setMinimumHeight(dp(48));

        leftLayout = new LinearLayout(context);
        leftLayout.setGravity(Gravity.CENTER_VERTICAL);
        leftLayout.setPadding(padding, 0, padding, 0);
        // The back view is a text with a fixed label, not an image, and it is not made clickable,
        // so a click on it falls through to the left layout's listener.
        TextView back = text(context, 15);
        back.setText("返回");
        leftLayout.addView(back);
        leftTitle = text(context, 15);
        // Only a 4dp start padding separates the left text from the back label.
        leftTitle.setPadding(dp(4), 0, 0, 0);
        leftLayout.addView(leftTitle);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        addView(leftLayout, leftParams);

        title = text(context, 18);
        title.setSingleLine(true);
        // Keeps a long title on a single line no wider than 220dp.
        title.setMaxWidth(dp(220));
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(title, titleParams);

        rightImage3 = text(context, 15);
        // The generated id exists so rightTitle's LEFT_OF rule below can name this view, and it
        // must be set before that rule is built.
        rightImage3.setId(View.generateViewId());
        rightImage3.setText("搜索");
        rightImage3.setPadding(padding, 0, padding, 0);
        // Hidden until the atb_rightImage3 attribute supplies a drawable below.
        rightImage3.setVisibility(GONE);
        LayoutParams imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        imageParams.addRule(ALIGN_PARENT_RIGHT);
        addView(rightImage3, imageParams);

        rightTitle = text(context, 15);
        rightTitle.setPadding(padding, 0, padding, 0);
        rightTitle.setVisibility(GONE);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(LEFT_OF, rightImage3.getId());
        // With alignWithParent, while rightImage3 is GONE, RelativeLayout aligns rightTitle to the
        // parent's right edge instead, so the right text still ends the bar.
        rightParams.alignWithParent = true;
        addView(rightTitle, rightParams);

        // Attributes are read only after every child exists, since each value is written straight
        // into a view.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AppTitleBar);
        // An absent attribute gives null, which leaves that text empty.
        title.setText(a.getString(R.styleable.AppTitleBar_atb_title));
        leftTitle.setText(a.getString(R.styleable.AppTitleBar_atb_leftTitle));
        String right = a.getString(R.styleable.AppTitleBar_atb_rightTitle);
        // No method here changes rightTitle's visibility, so it stays hidden unless the layout
        // sets this attribute.
        if (right != null) {
            rightTitle.setText(right);
            rightTitle.setVisibility(VISIBLE);
        }
        Drawable image = a.getDrawable(R.styleable.AppTitleBar_atb_rightImage3);
        if (image != null) {
            // The drawable becomes the background behind the view's fixed label rather than
            // replacing the label.
            rightImage3.setBackground(image);
            rightImage3.setVisibility(VISIBLE);
        }
        // Recycled only after the last read, because a TypedArray must not be used once it is
        // returned.
        a.recycle();
    }

    /**
     * Makes every child the same way: dark grey text at the given sp size, centred within its own
     * bounds.
     */
    private TextView text(Context context, int sp) {
        TextView view = new TextView(context);
        view.setTextColor(Color.parseColor("#333333"));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    /** A bar of its own height: unless the layout fixes one, 48dp (its full-height children would stretch it to the parent). */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(getMinimumHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Converts dp to pixels rounded to nearest. At density 1.33, dp(12) is 15.96 + 0.5 = 16.46,
     * which truncates to 16 rather than 15.
     */
    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public CharSequence getTitle() {
        return title.getText();
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setLeftTitle(String text) {
        leftTitle.setText(text);
    }

    /**
     * Covers the whole start area, but a listener set on leftTitle below takes clicks on that text
     * instead, because a clickable child handles its own touches.
     */
    public void setLeftLayoutClickListener(View.OnClickListener listener) {
        leftLayout.setOnClickListener(listener);
    }

    public void setLeftTitleClickListener(View.OnClickListener listener) {
        leftTitle.setOnClickListener(listener);
    }

    public void setRightTitleClickListener(View.OnClickListener listener) {
        rightTitle.setOnClickListener(listener);
    }

    /**
     * The right image stays hidden unless the layout set it, and until then there is nothing to
     * click.
     */
    public void setRightImage3ClickListener(View.OnClickListener listener) {
        rightImage3.setOnClickListener(listener);
    }
}
