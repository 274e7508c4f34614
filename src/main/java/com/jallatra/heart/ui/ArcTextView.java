package com.jallatra.heart.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that draws its text along the upper arc of a circle filling the view, centred, in its
 * current text colour (the sport name around the record's progress ring).
 */
public class ArcTextView extends TextView {

    private final Path arc = new Path();
    private final RectF oval = new RectF();

    public ArcTextView(Context context) {
        super(context);
    }

    public ArcTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CharSequence text = getText();
        if (text == null || text.length() == 0) {
            return;
        }
        Paint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.setTextAlign(Paint.Align.CENTER);
        float inset = paint.getTextSize();
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        arc.reset();
        arc.addArc(oval, 180, 180);
        canvas.drawTextOnPath(text.toString(), arc, 0, 0, paint);
    }
}
