package app.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import res.ColorRes;

// An icon button that writes its content description over its icon, so that a plain icon still says what the button does
public class LabeledImageButton extends AppCompatImageButton {
    private final Paint wordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LabeledImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        wordPaint.setColor(getResources().getColor(ColorRes.resultText));
        wordPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence word = getContentDescription();
        if (word == null) {
            return;
        }
        // 12sp; a word wider than the button goes on two lines, and is made smaller where a line is still too wide
        wordPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        String text = word.toString();
        // split(" ", 2) breaks only at the first space, so there are at most two lines, and a text
        // with no space stays on one.
        String[] lines = wordPaint.measureText(text) > getWidth() ? text.split(" ", 2) : new String[]{text};
        float widest = 0;
        for (String line : lines) {
            widest = Math.max(widest, wordPaint.measureText(line));
        }
        if (widest > getWidth()) {
            // For example, 12sp at scaledDensity 2 is 24px, and a widest line of 120px on a 90px
            // button gives 24 × 90 / 120 = 18px.
            wordPaint.setTextSize(wordPaint.getTextSize() * getWidth() / widest);
        }
        float lineHeight = wordPaint.getFontSpacing();
        // This centers the block; ascent is negative, so subtracting it moves from the block's top
        // to the first baseline.
        float baseline = (getHeight() - lineHeight * lines.length) / 2f - wordPaint.ascent();
        for (String line : lines) {
            canvas.drawText(line, getWidth() / 2f, baseline, wordPaint);
            baseline += lineHeight;
        }
    }
}
