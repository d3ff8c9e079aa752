/*
 * Draws a background rectangle, a filled circle inside a ring, and a rotated line of text centred
 * in the view. All of these are configured from XML attributes read once in the constructor.
 * onDraw reuses one Paint across the steps, switching its colour and style between them. It
 * recomputes the text size from the view's shorter side on every draw.
 */
package com.elnemex.fxl.ui.view.mView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.elnemex.fxl.R;
import com.elnemex.fxl.util.PixelUtils;

import renneren.com.o2o.util.StringUtil;

public class MTestView extends View {
    /**
     * Transparent fallback for unset background and circle colours.
     */
    static int default_nocolor = Color.parseColor("#00000000");
    static int stroke_width = 4;
    int colorBack = 0;
    int colorCircle = 0;
    float degree = 0;
    int textColor = 0;

    String text = "";
    int textSizePixel;

    public MTestView(Context context) {
        this(context, null);
    }

    public MTestView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MTestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MTestView, defStyleAttr, 0);
        // Only attributes present in the XML are visited, so absent ones keep the initial values:
        // empty text, size 0, colours 0 and no rotation.
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                case R.styleable.MTestView_mtv_a_text:
                    text = a.getString(attr);
                    break;
                case R.styleable.MTestView_mtv_b_text_size:
                    textSizePixel = a.getDimensionPixelSize(attr, 20);
                    break;
                case R.styleable.MTestView_mtv_c_text_color:
                    textColor = a.getColor(attr, getResources().getColor(R.color.black));
                    break;
                case R.styleable.MTestView_mtv_d_color_back:
                    colorBack = a.getColor(attr, getResources().getColor(R.color.nocolor));
                    break;
                case R.styleable.MTestView_mtv_e_color_circle:
                    colorCircle = a.getColor(attr, getResources().getColor(R.color.nocolor));
                    break;
                case R.styleable.MTestView_mtv_f_degree:
                    degree = a.getFloat(attr, 0);
                    break;
                default:
            }
        }
        a.recycle();
    }

    Paint mPaint;
    Rect mBound;

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPaint == null) {
            mPaint = new Paint();
        }

        if (colorBack != 0) {
            mPaint.setColor(colorBack);
        } else {
            mPaint.setColor(default_nocolor);
        }
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);

        if (colorCircle != 0) {
            mPaint.setColor(colorCircle);
        } else {
            mPaint.setColor(default_nocolor);
        }

        // Holds the shorter side rather than a radius, so every circle below uses half of it.
        int radius = (getWidth() > getHeight() ? getHeight() : getWidth());

        // The fill stops dp2px(4) inside the ring's centre line.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius / 2 - PixelUtils.dp2px(stroke_width), mPaint);

        // stroke_width / 2 is integer division, giving a 2 dp ring.
        mPaint.setStrokeWidth(PixelUtils.dp2px(stroke_width / 2));
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius / 2, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        if (text != null) {
            mPaint.setColor(textColor);
        } else {
            mPaint.setColor(Color.BLACK);
        }

        mBound = new Rect();
        if (StringUtil.isNotEmpty(text)) {
            // Size shrinks with the UTF-8 byte count, so CJK characters at three bytes each get
            // smaller type. With a 200 px shorter side and dp2px(16) at 16 px, two ASCII letters
            // give 184 / 2 * 2 = 184, while two CJK characters give 184 / 6 * 2 = 60.
            textSizePixel = (radius - PixelUtils.dp2px(8 + stroke_width * 2)) / text.getBytes().length * 2;
        }
        mPaint.setTextSize(textSizePixel);
        mPaint.getTextBounds(text, 0, text.length(), mBound);
        // Rotates about the view centre, so the text turns in place by the configured degree.
        canvas.rotate(degree, getWidth() / 2, getHeight() / 2);
        // Centres horizontally by the bound width. Adding a third of the text height moves the
        // baseline down to roughly centre the glyphs.
        canvas.drawText(text, getWidth() / 2 - mBound.width() / 2, getHeight() / 2 + mBound.height() / 3, mPaint);
    }
}
