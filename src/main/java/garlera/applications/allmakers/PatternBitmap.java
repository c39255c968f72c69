/*
 * Renders an 8 by 8 ARGB_8888 two-colour tile from a bit pattern, one bit per pixel with the high
 * bit leftmost. ready is set only if the constructor's allocations succeed, and updatePattern does
 * nothing without it.
 */
package garlera.applications.allmakers;

import android.graphics.Bitmap;
import android.graphics.Color;

public final class PatternBitmap
{
	public boolean ready;
	public Bitmap bitmap;
	
	/**
	 * These are the last colours drawn and all start at 0, so a first call with all-zero colours
	 * and no pattern returns without drawing.
	 */
	private int alpha1, red1, green1, blue1, alpha2, red2, green2, blue2, patternOffset;
	private byte patternBits[];
	private int pixels[];
	
	public PatternBitmap()
	{
		try
		{
			this.patternBits	= new byte[8*8];
			this.pixels			= new int[8*8];
			bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		}
		catch (OutOfMemoryError e)
		{
			this.ready	= false;
			bitmap	= null;
			MainGarleRaClass.endit(0, 65281);
			return;
		}
		this.ready = true;
	}

	// Fills the 8x8 bitmap: set pattern bits get colour 1, cleared bits colour 2.
	public final void updatePattern(int alpha1, int red1, int green1, int blue1, int alpha2, int red2, int green2, int blue2, byte [] patternBits /* can be null */)
	{
		if(this.ready)
		{
			// nothing to do without a new pattern and with unchanged colours
			if(patternBits == null && this.alpha1 == alpha1 && this.red1 == red1 && this.green1 == green1 && this.blue1 == blue1
				  							  && this.alpha2 == alpha2 && this.red2 == red2 && this.green2 == green2 && this.blue2 == blue2)
				return;
	  		this.alpha1 = alpha1;
	  		this.red1 = red1;
	  		this.green1 = green1;
	  		this.blue1 = blue1;
	  		this.alpha2 = alpha2;
			this.red2 = red2;
			this.green2 = green2;
			this.blue2 = blue2;

			if(patternBits!=null)
			{
				// The caller's array is kept by reference and must hold at least 12 bytes, because
				// bytes 4 to 11 are read.
				this.patternBits = patternBits;
			}
			// the eight pattern rows start at byte 4
			patternOffset=4;
			
			final int argbColor1 = Color.argb(alpha1, red1, green1, blue1);
			final int argbColor2 = Color.argb(alpha2, red2, green2, blue2);

			for (int pixelBuffer=0, patRow=0; patRow < 8; ++patRow)
			{
				final byte pattern = this.patternBits[patternOffset + patRow];
				for(int pixelColumn=0, mask=128; pixelColumn<8; ++pixelColumn, mask >>= 1)
				{
			        // Example: a row byte of 0x81 gives columns 0 and 7 colour 1 and the rest
			        // colour 2.
			        if (0 < (pattern & mask))
			        {
			            pixels[pixelBuffer++] = argbColor1;
			        }
			        else
			        {
			            pixels[pixelBuffer++] = argbColor2;
			        }
			  	}
			}
			bitmap.setPixels(pixels, 0, 8, 0, 0, 8, 8);
		}
	}
}
