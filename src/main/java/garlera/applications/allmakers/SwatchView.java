/*
 * Draws one swatch cell. When selected, a cyan rounded frame is drawn first. An opaque swatch then
 * fills a rectangle in its color, inset by the corner radius. A transparent swatch (alpha 0) gets
 * only the frame, made offscreen by drawing a filled rounded rectangle into a bitmap and then
 * clearing its inner area.
 */
package garlera.applications.allmakers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.TextView;

import java.util.Arrays;

public final class SwatchView extends TextView {
	public Paint paint=new Paint();
	public int red;
	public int green;
	public int blue;
	public int alpha;
	public boolean selected = false;
	public int cornerRadius;
	public int strokeWidth;
	final DialogFactory parent;
	//--
	private Canvas offscreen=new Canvas();
	private Rect bounds=new Rect();
	private RectF boundsF=new RectF();

	public SwatchView(DialogFactory parent1,Context c1){
		super(c1);
		parent = parent1;
	}
	protected final void onDraw(Canvas c){
		int i,j;
		Bitmap b;
		int pixels[];
		int w=getWidth(), h=getHeight();

		// Bounds are inset by half the stroke width: a 60x60 cell with stroke 3 gives 1 to 59.
		bounds.left=bounds.top=strokeWidth>>1;
		bounds.right=w-(strokeWidth>>1);
		bounds.bottom=h-(strokeWidth>>1);
		if(selected){
			paint.setARGB(255,0,255,255);
			if(alpha==0){
				// draw the rounded rectangle offscreen, then clear its inside so only the frame remains
				b=Bitmap.createBitmap(bounds.right,bounds.bottom,Bitmap.Config.ARGB_8888);
				// The all-zero, fully transparent pixel array first clears the new bitmap and is
				// later reused to erase its inner area.
				pixels=new int[bounds.right*bounds.bottom];
				Arrays.fill(pixels,0);
				b.setPixels(pixels,0,bounds.right,0,0,bounds.right,bounds.bottom);
				offscreen.setBitmap(b);
				boundsF.left=bounds.left;
				boundsF.top=bounds.top;
				boundsF.right=bounds.right;
				boundsF.bottom=bounds.bottom;
				offscreen.drawRoundRect(boundsF,cornerRadius,cornerRadius,paint);
				// The offscreen canvas is pointed at another bitmap so it no longer draws into b,
				// which is recycled below.
				offscreen.setBitmap(MainGarleRaClass.frameView.placeholderBitmap);
				// The inner area is the bounds less twice the corner radius. With right at 59 and
				// radius 5, it is 49 wide and written at (5,5), leaving a 5-pixel rounded ring. i
				// also serves as the row stride.
				i=bounds.right-(cornerRadius<<1);
				j=bounds.bottom-(cornerRadius<<1);
				b.setPixels(pixels,0,i,cornerRadius,cornerRadius,i,j);
				c.drawBitmap(b,bounds.left,bounds.top,MainGarleRaClass.frameView.bitmapPaint);
				// The bitmap's memory is freed right after drawing; a new bitmap is made on every
				// draw of a selected transparent swatch.
				b.recycle();
			} else {
				boundsF.left=bounds.left;
				boundsF.top=bounds.top;
				boundsF.right=bounds.right;
				boundsF.bottom=bounds.bottom;
				c.drawRoundRect(boundsF,cornerRadius,cornerRadius,paint);
			}
		}
		if(alpha!=0){
			// Insetting by the corner radius keeps the filled rectangle inside the rounded frame's
			// corners.
			bounds.left+=cornerRadius;
			bounds.top+=cornerRadius;
			bounds.right-=cornerRadius;
			bounds.bottom-=cornerRadius;
			// paint is shared with the frame, so its color is set again before the fill.
			paint.setARGB(alpha,red,green,blue);
			c.drawRect(bounds,paint);
		}
	}
}
