/*
 * Stand-in for the EqualizerView library, which no registry we reach serves: only the members that
 * the app calls. A few bars rise and fall, one cycle per setAnimationDuration, from animateBars()
 * until stopBars().
 */
package eu.gsottbauer.equalizerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

/**
 * Draws three bars whose heights follow sine waves a third of a cycle apart; a repeating linear
 * animation advances the phase and redraws, and stopBars() resets it to zero.
 */
public class EqualizerView extends View {

    private static final int BARS = 3;

    private final Paint paint = new Paint();
    private float phase;
    private final Animation cycle = new Animation() {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            phase = interpolatedTime;
            invalidate();
        }
    };

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0xE6, 0x51, 0x00));
        cycle.setDuration(3000);
        cycle.setRepeatCount(Animation.INFINITE);
        cycle.setInterpolator(new LinearInterpolator());
    }

    public void setAnimationDuration(int duration) {
        cycle.setDuration(duration);
    }

    public void animateBars() {
        startAnimation(cycle);
    }

    public void stopBars() {
        clearAnimation();
        phase = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float barWidth = getWidth() / (float) BARS;
        for (int i = 0; i < BARS; i++) {
            double level = 0.55 + 0.45 * Math.sin(2 * Math.PI * (phase + i / (double) BARS));
            float left = i * barWidth + barWidth / 6;
            canvas.drawRect(left, (float) (getHeight() * (1 - level)), left + barWidth * 2 / 3, getHeight(), paint);
        }
    }
}
