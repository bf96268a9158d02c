/*
 * Draws the row's default drag shadow, then paints a red badge with the item count in its top-left
 * corner, and pins the finger to the given point instead of the centre.
 */
package dragdrop;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

/** The dragged row's shadow with the number of dragged items in a badge. */
public class MultiItemShadowBuilder extends View.DragShadowBuilder {
    private final int count;
    private final Point touchPoint;

    public MultiItemShadowBuilder(View view, int count, Point touchPoint) {
        super(view);
        this.count = count;
        this.touchPoint = touchPoint;
    }

    @Override
    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
        super.onProvideShadowMetrics(outShadowSize, outShadowTouchPoint);
        // This runs after the base call has set the shadow size, and replaces the centred touch
        // point that call chose.
        outShadowTouchPoint.set(touchPoint.x, touchPoint.y);
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        super.onDrawShadow(canvas);
        // The radius is 12 dp. At density 2 that is 24 px: a 48 px circle centred at (24, 24),
        // with 24 px text whose baseline sits at 32.4 px.
        float r = getView().getResources().getDisplayMetrics().density * 12;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        canvas.drawCircle(r, r, r, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(r);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(count), r, r * 1.35f, paint);
    }
}
