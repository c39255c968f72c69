/*
 * A Button that paints its own rounded rectangle from one chosen colour, then draws the usual
 * label on top. setButtonColor derives the fill, outline and contrasting text colours, and onDraw
 * reuses one Paint and one RectF each frame. All sizes are converted from dp once, at
 * construction.
 */
package garlera.applications.allmakers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

//------------------------------------------------------------------------------
public class ColorButtonClass extends Button {
	private RectF bounds;
	private Paint  paint;

	private int cornerRadiusX;
	private int cornerRadiusY;
	private int verticalInset;
	private int fillColor;
	private int strokeColor;
	private int strokeWidth;

	//------------------------------------------------------------------------------
	public ColorButtonClass(Context context) {
		super(context);
		initDrawing();
	}

	//------------------------------------------------------------------------------
	public ColorButtonClass(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDrawing();
	}

	//------------------------------------------------------------------------------
	public ColorButtonClass(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDrawing();
	}

	//------------------------------------------------------------------------------
	private void initDrawing() {
		// create new drawing objects but only once, reuse them for drawing
		cornerRadiusX = dpToPx(4);
		// Example at density 1.5: 4 dp becomes (int)(6.0 + 0.5) = 6 px, and 3 dp becomes 5 px.
		cornerRadiusY = dpToPx(4);
		verticalInset = dpToPx(1);
		strokeWidth   = dpToPx(3);
		paint          = new Paint();
		paint.setStrokeWidth(strokeWidth);
		paint.setStrokeMiter(strokeWidth);
		// Opaque black has brightness 0, so the default gives white text on a half-transparent
		// black fill.
		setButtonColor(Color.BLACK);
		bounds         = new RectF(); // not(!) final
	}

	//------------------------------------------------------------------------------
	private int dpToPx(int dp) {
		// convert dp to pixel (px) using the device resolution, e.g. MDPI, HDPI, etc.
		return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	//------------------------------------------------------------------------------
	public final void setButtonColor(int argb) {
		int blue  = (argb >>  0) & 0xff;
		int green = (argb >>  8) & 0xff;
		int red   = (argb >> 16) & 0xff;
		int alpha = (argb >> 24) & 0xff;

		if(alpha >= 255 && red * 30 + green * 59 + blue * 11 <= 128*100) { // perceived brightness
			setTextColor(Color.WHITE);
		} else {
			setTextColor(Color.BLACK);
		}

		if(alpha < 255) {
			fillColor   = Color.TRANSPARENT;
			strokeColor = Color.BLACK;
		}
		else {
			fillColor   = Color.argb(0x80, red, green, blue);
			strokeColor = argb;
		}
	}

	//------------------------------------------------------------------------------
	@Override public void onDraw(Canvas canvas) {
		// NB. bounds is not final and setting the values within ondraw, so we do not need to create too many local objects
		bounds.left   = cornerRadiusX;
		// Horizontally inset by the corner radius and shifted up by verticalInset. Example 100x40
		// at density 1: left 4, top 3, right 96, bottom 35.
		bounds.top    = cornerRadiusY                - verticalInset;
		bounds.right  = getWidth()  - cornerRadiusX;
		bounds.bottom = getHeight() - cornerRadiusY  - verticalInset;

		paint.setColor(fillColor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(bounds, cornerRadiusX, cornerRadiusY, paint);

		// The outline is drawn after the fill so it stays visible.
		paint.setColor(strokeColor);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRoundRect(bounds, cornerRadiusX, cornerRadiusY, paint);

		// Called last so the label is drawn over the rectangle.
		super.onDraw(canvas);
	}

}
