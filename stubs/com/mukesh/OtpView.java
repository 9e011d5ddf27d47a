// Stand-in for OtpView (com.github.mukeshsolanki:android-otpview-pinview, not served): an
// EditText for a one-time code of getItemCount() digits (app:itemCount in the layout, default 4),
// drawn as one underlined cell per digit in the line colour.
package com.mukesh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class OtpView extends AppCompatEditText {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int itemCount;

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        linePaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setCursorVisible(false);
        setBackground(null);
        int count = 4;
        // Only itemCount is read from the layout, matched by name in any namespace; the library's
        // other attributes, such as the line colour, are ignored here.
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("itemCount".equals(attrs.getAttributeName(i))) count = attrs.getAttributeIntValue(i, count);
        }
        setItemCount(count);
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int count) {
        itemCount = count;
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(count)});
        invalidate();
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CharSequence text = getText() == null ? "" : getText();
        float cell = (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / itemCount;
        float bottom = getHeight() - getPaddingBottom() - linePaint.getStrokeWidth();
        textPaint.setColor(getCurrentTextColor());
        textPaint.setTextSize(getTextSize());
        for (int i = 0; i < itemCount; i++) {
            float left = getPaddingLeft() + i * cell;
            canvas.drawLine(left + cell * 0.15f, bottom, left + cell * 0.85f, bottom, linePaint);
            if (i < text.length()) {
                canvas.drawText(text, i, i + 1, left + cell / 2, bottom - cell * 0.25f, textPaint);
            }
        }
    }
}
