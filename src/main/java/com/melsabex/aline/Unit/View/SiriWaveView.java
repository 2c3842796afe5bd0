package com.melsabex.aline.Unit.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.melsabex.aline.R;

/**
 * A sine wave across the view whose height follows setVolume; while animated its phase moves on
 * every frame.
 */
public class SiriWaveView extends View {
    private static final long FRAME_MILLIS = 16;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int volume = 0;
    private float phase = 0;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            phase -= 0.15f;
            invalidate();
            postDelayed(this, FRAME_MILLIS);
        }
    };

    public SiriWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(context.getResources().getColor(R.color.colorCrimson));
    }

    /**
     * The wave's height as a share of the view's half height, in percent; 100 and above fills it.
     * The next frame draws it.
     */
    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void startAnim() {
        removeCallbacks(frame);
        post(frame);
    }

    public void stopAnim() {
        removeCallbacks(frame);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float middle = getHeight() / 2f;
        float amplitude = middle * Math.min(volume, 100) / 100f;
        path.reset();
        path.moveTo(0, middle);
        for (int x = 0; x <= getWidth(); x += 4) {
            path.lineTo(x, middle + amplitude * (float) Math.sin(x * 2 * Math.PI / Math.max(getWidth(), 1) * 1.5 + phase));
        }
        canvas.drawPath(path, paint);
    }
}
