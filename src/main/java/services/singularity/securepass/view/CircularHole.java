/*
 * A view that, on every draw, paints one anti-aliased circle centred in its bounds with a diameter
 * equal to its shorter side, using a transparent paint whose transfer mode is set once when the
 * view is constructed.
 */
package services.singularity.securepass.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

public class CircularHole extends View {

    int width, height;
    Paint paint;
    Context context;
    public CircularHole(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    void initPaint(Context context){
        this.context = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // SRC_OUT cuts the circle out of whatever is drawn beneath
        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
        paint.setXfermode(porterDuffXfermode);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        height = getHeight();
        width = getWidth();
        // Centre and radius use integer division before the float conversion: a 301x200 view gives
        // centre (150, 100) and radius 100.
        float posX = getWidth()/ 2;
        float posY = getHeight()/ 2;
        float radius = Math.min(width, height)/2;
        canvas.drawCircle(posX, posY, radius, paint);
    }
}
