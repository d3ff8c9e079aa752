/*
 * Shows its text as up to three differently styled parts. The left part ends at the first left
 * marker found, the right part starts at a right marker, and the middle lies in between. The
 * marker lists, sizes and colours come from XML in the constructor. The overridden setText splits
 * each new text and builds a spannable from the non-empty parts, chaining FontUtil.getSpannable
 * through the offset it returns. The markers are read only after the superclass constructor
 * returns, so any text set during it is shown unsplit.
 */
package com.elnemex.fxl.ui.view.mView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elnemex.fxl.R;
import com.elnemex.fxl.util.FontUtil;
import com.elnemex.fxl.util.PixelUtils;

import renneren.com.o2o.util.StringUtil;

public class MTextViewForPrice extends TextView {
    String leftText = "";
    String midText = "";
    String rightText = "";

    int leftIntex = 0;
    int rightIndex = 0;
    int leftColor;
    int rightColor;
    int midColor;

    int leftSize;
    int rightSize;
    int midSize;

    int mGravity;

    /**
     * 分割规则1 用|规定
     */
    String split1;

    /**
     * Alternatives from split1, split on | and tried in list order. It is set only when split1 is
     * non-empty, the same check setText makes before reading it.
     */
    String[] arrSplitLeft;

    /**
     * 分隔符2用|规定
     */
    String split2;

    /**
     * Right-hand alternatives from split2, built and guarded the same way.
     */
    String[] arrSplitRight;

    static int default_nocolor = Color.parseColor("#00000000");

    public MTextViewForPrice(Context context) {
        this(context, null);
    }

    public MTextViewForPrice(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MTextViewForPrice(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MTextView, defStyleAttr, 0);
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                // The unused attribute (ptv_a_unused) is ignored. Sizes
                // and colours absent from XML stay 0, because only present attributes are visited.
                case R.styleable.MTextView_ptv_b_split_left:
                    split1 = a.getString(attr);
                    if (StringUtil.isNotEmpty(split1)) {
                        arrSplitLeft = split1.split("\\|");
                    }
                    break;
                case R.styleable.MTextView_ptv_c_split_right:
                    split2 = a.getString(attr);
                    if (StringUtil.isNotEmpty(split2)) {
                        arrSplitRight = split2.split("\\|");
                    }
                    break;
                case R.styleable.MTextView_ptv_d_size_left:
                    leftSize = a.getDimensionPixelSize(attr, PixelUtils.sp2px(15));
                    break;
                case R.styleable.MTextView_ptv_e_size_mid:
                    midSize = a.getDimensionPixelSize(attr, PixelUtils.sp2px(15));
                    break;
                case R.styleable.MTextView_ptv_f_size_right:
                    rightSize = a.getDimensionPixelSize(attr, PixelUtils.sp2px(15));
                    break;
                case R.styleable.MTextView_ptv_g_color_left:
                    leftColor = a.getColor(attr, default_nocolor);
                    break;
                case R.styleable.MTextView_ptv_h_color_mid:
                    midColor = a.getColor(attr, default_nocolor);
                    break;
                case R.styleable.MTextView_ptv_i_color_right:
                    rightColor = a.getColor(attr, default_nocolor);
                    break;

                case R.styleable.MTextView_ptv_j_gravity:
                    mGravity = a.getInt(R.styleable.MTextView_ptv_j_gravity, 2);
                    break;
            }
        }
        a.recycle();
    }

    CharSequence mText;

    String mTextString;

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The parts are reset on each call, so text from an earlier call never leaks into this
        // one.
        leftText = "";
        midText = "";
        rightText = "";

        mText = text;

        if (StringUtil.isEmpty(mText)) {
            super.setText("", type);
        } else {
            mTextString = mText.toString();
            if (mTextString == null) {
                super.setText("", type);
            } else {
                if (StringUtil.isNotEmpty(split1)) {
                    // The first marker in list order that occurs wins, even if a later one appears
                    // earlier in the text. An indexOf of -1 becomes 0, so no match leaves leftText
                    // empty.
                    for (String str : arrSplitLeft) {
                        leftIntex = mTextString.indexOf(str) + 1;
                        if (leftIntex > 0) break;
                    }

                    if (leftIntex >= 0) {
                        // The left part includes its marker. With ¥ in 总计¥199.00元, indexOf gives
                        // 2, so leftIntex is 3 and leftText is 总计¥.
                        leftText = mTextString.substring(0, leftIntex);
                    } else {
                        leftIntex = 0;
                    }
                } else {
                    leftIntex = 0;
                }

                if (StringUtil.isNotEmpty(split2)) {
                    for (String str : arrSplitRight) {
                        // The right part starts at the first marker after the left part and
                        // includes it. With "元", index 9 gives right "元" and middle "199.00".
                        rightIndex = mTextString.indexOf(str, leftIntex);
                        if (rightIndex >= 0) break;
                    }

                    // If no right marker occurs after the left part, the middle runs to the end
                    // and rightText stays empty.
                    if (rightIndex >= 0) {
                        rightText = mTextString.substring(rightIndex);
                    } else {
                        rightIndex = mTextString.length();
                    }
                } else {
                    rightIndex = mTextString.length();
                }

                // leftIntex never exceeds rightIndex, because the right search starts at
                // leftIntex.
                midText = mTextString.substring(leftIntex, rightIndex);

                SpannableStringBuilder sb = new SpannableStringBuilder("");

                // Offset into sb where the next part goes, replaced by each getSpannable result.
                int begin = 0;

                // Empty parts are skipped, so a text with no markers becomes a single middle span.
                if (StringUtil.isNotEmpty(leftText)) {
                    begin = FontUtil.getSpannable(sb, begin, leftText, leftColor, leftSize);
                }

                if (StringUtil.isNotEmpty(midText)) {
                    begin = FontUtil.getSpannable(sb, begin, midText, midColor, midSize);
                }

                if (StringUtil.isNotEmpty(rightText)) {
                    FontUtil.getSpannable(sb, begin, rightText, rightColor, rightSize);
                }

                super.setText(sb, type);
            }
        }
    }
}
