/*
 * A view that fills its whole canvas with one color given at construction; setWillNotDraw(false)
 * lets onDraw run.
 */
package com.jalnevio.axt_ball;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public class DummyView extends View {

    private final int color;

    public DummyView(Context context, int color) {
        super(context);
        setWillNotDraw(false);
        this.color = color;
    }

    public void onDraw(Canvas cnv) {
        cnv.drawColor(color);
    }
}
