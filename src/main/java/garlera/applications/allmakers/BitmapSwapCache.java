/*
 * Holds per-slot bitmap arrays and frees memory by writing the oldest resident bitmaps to temp
 * files, then reads them back on demand. ensureFreeMemory compares the cached total plus the new
 * request with a budget based on OptionHandler.selected. It then walks the newest-to-oldest chain
 * to pick an older run of slots and writes each through loadOrStore before recycling it.
 * loadOrStore handles all file input and output and opens a shared progress dialog. allocate sizes
 * the arrays, grow enlarges them, and each index is a slot number shared with the subclass.
 */
package garlera.applications.allmakers;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import garlera.applications.planmaker.R;

class BitmapSwapCache
{
	/**
	 * Resident bitmap of each slot, or null when the slot is empty or swapped out.
	 */
	public Bitmap	bitmaps[];
	/**
	 * sizes holds each slot's estimated bytes; next points to the older slot and newerLinks to the
	 * newer one, with -1 at the ends; oldest is the tail; totalSize sums resident slots only;
	 * capacity is every array's length.
	 */
	protected int	sizes[], next[], newerLinks[], oldest, totalSize, capacity;
	/**
	 * Swap file of each slot, or null while nothing is written for it.
	 */
	protected File	files[];
	/**
	 * Config used to recreate each slot's bitmap when it is read back.
	 */
	protected Bitmap.Config configs[];
	/**
	 * Newest slot and head of the chain, or -1 when the chain is empty.
	 */
	public int		current;

	BitmapSwapCache() {}

	BitmapSwapCache(byte b) {
		this();
	}

	// Writes a bitmap to a swap file, or reads it back from there when bitmap == null.
	// It uses PNG or raw byte formats: RGB_565, ARGB_8888 and ARGB_4444 bitmaps are stored as PNG
	// unless notSmall is set; everything else is stored as raw bytes behind an 8-byte width/height header.
	static Bitmap loadOrStore(Bitmap bitmap, Bitmap.Config inPreferredConfig, File file, boolean notSmall)
	{
		Bitmap rc;
		if (file == null)
		{
			MainGarleRaClass.endit(0, 23);
			rc = null;
		}
		else
			try
			{
				// The start time is set on every load and store, but a dialog is created only when
				// none is open and the activity is not paused.
				MainGarleRaClass.swlCurrentSwapStartTime = SystemClock.uptimeMillis();
				if (MainGarleRaClass.waitDlg == null && !MainGarleRaClass.paused)
				{
					MainGarleRaClass.waitDlg = new ProgressDialog(MainGarleRaClass.thisClass);
					MainGarleRaClass.waitDlg.setTitle("");
					MainGarleRaClass.waitDlg.setMessage(DialogFactory.extraLabel);
					MainGarleRaClass.waitDlg.setIcon(R.drawable.icon);
	        		MainGarleRaClass.waitDlg.setIndeterminate(true);
	        		MainGarleRaClass.waitDlg.setCancelable(false);
	        		MainGarleRaClass.waitDlg.show();
	        		MainGarleRaClass.swapWait = true;
				}
				// With notSmall set, every config takes the raw path, so getBitmap and cache
				// always read and write raw files.
				if (!notSmall && (inPreferredConfig == Bitmap.Config.RGB_565 || inPreferredConfig == Bitmap.Config.ARGB_8888 || inPreferredConfig == Bitmap.Config.ARGB_4444))
				{
					if (bitmap == null)
					{
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inPreferredConfig = inPreferredConfig;
						opts.inDither = false;
						opts.inDensity = 0;
						// decodeFile yields null when the file cannot be decoded, and a null
						// result counts as a failed load.
						bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
						rc = bitmap;
					}
					else
					{
						FileOutputStream fos = new FileOutputStream(file);
						// QUALITY is ignored by PNG - which is a lossless format. But set it to 100 just to be sure.
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
						fos.close();
						// A store returns placeholderBitmap rather than the stored bitmap, so the
						// result only tells success from failure.
						rc = MainGarleRaClass.frameView.placeholderBitmap;
					}
				}
				else
				{
					if (bitmap == null)
					{
						FileInputStream fis = new FileInputStream(file);
						// The header is width then height, four bytes each, and getDword here
						// mirrors putDword on store.
						byte headerBytes[] = new byte[8];
						fis.read(headerBytes);
						int width = MainGarleRaClass.getDword(headerBytes, 0);
						int height = MainGarleRaClass.getDword(headerBytes, 4);
						// the file is read one row at a time
						int pixels[] = new int[width];
						byte imageRow[];
						Bitmap rgbBitmap;
						if (inPreferredConfig == Bitmap.Config.ALPHA_8)
						{
							// read into an ARGB_8888 bitmap first, converted to ALPHA_8 afterwards
							imageRow = new byte[width];
							rgbBitmap	= Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
						}
						else if (inPreferredConfig == Bitmap.Config.RGB_565)
						{
							imageRow = new byte[3 * width];
							rgbBitmap = Bitmap.createBitmap(width, height, inPreferredConfig);
						}
						else
						{
							imageRow = new byte[4 * width];
							rgbBitmap = Bitmap.createBitmap(width, height, inPreferredConfig);
						}
						for (int row = 0; row < height; ++row)
						{
							fis.read(imageRow);
							if (inPreferredConfig == Bitmap.Config.ALPHA_8)
							{
								for (int col = 0; col < width; ++col)
									pixels[col] = Color.argb(imageRow[col] & 0xff, imageRow[col] & 0xff, imageRow[col] & 0xff, imageRow[col] & 0xff);
								rgbBitmap.setPixels(pixels, 0, width, 0, row, width, 1);
							}
							else if (inPreferredConfig == Bitmap.Config.RGB_565)
							{
								int sourceOffset = 0;
								for (int columnOffset = 0; columnOffset < width; ++columnOffset)
									pixels[columnOffset] = Color.rgb(imageRow[sourceOffset++] & 0xFF, imageRow[sourceOffset++] & 0xFF, imageRow[sourceOffset++] & 0xFF);
								rgbBitmap.setPixels(pixels, 0, width, 0, row, width, 1);
							}
							else
							{
								int sourceOffset = 0;
								for (int columnOffset = 0; columnOffset < width; ++columnOffset)
									pixels[columnOffset] = Color.argb(imageRow[sourceOffset++], imageRow[sourceOffset++] & 0xFF, imageRow[sourceOffset++] & 0xFF, imageRow[sourceOffset++] & 0xFF);
								rgbBitmap.setPixels(pixels, 0, width, 0, row, width, 1);
							}
						}
						fis.close();
						if (inPreferredConfig == Bitmap.Config.ALPHA_8)
						{
							rc = rgbBitmap.copy(Bitmap.Config.ALPHA_8, false);
							rgbBitmap.recycle();
						}
						else
							rc = rgbBitmap;
						// SwapLoadMonitor gets the pixel count, for example 640 by 480 gives
						// 307200; the PNG path does not report it.
						MainGarleRaClass.SwapLoadMonitor(width*height);
					}
					else
					{
						FileOutputStream fos = new FileOutputStream(file);
						int width = bitmap.getWidth();
						int height = bitmap.getHeight();
						// the header holds width and height, needed to recreate the bitmap
						byte headerBytes[] = new byte[8];
						MainGarleRaClass.putDword(headerBytes, 0, width);
						MainGarleRaClass.putDword(headerBytes, 4, height);
						fos.write(headerBytes);
						int pixels[] = new int[width];
						byte imageRow[];
						Rect sourceRect = null, destinationRect = null;
						Paint blackPaint = null, whitePaint = null;
						Canvas alphaCanvas = null;
						Bitmap rowBitmap = null;
						if (inPreferredConfig == Bitmap.Config.ALPHA_8)
						{
							// each row is drawn with a white paint onto black in a one-row ARGB_8888 bitmap;
							// the low byte of each pixel then holds the alpha value
							imageRow = new byte[width];
							alphaCanvas = new Canvas();
							rowBitmap = Bitmap.createBitmap(width, 1, Bitmap.Config.ARGB_8888);
							destinationRect = new Rect(0, 0, width, 1);
							alphaCanvas.setBitmap(rowBitmap);
							whitePaint = new Paint();
							whitePaint.setAntiAlias(false);
							whitePaint.setARGB(255, 255, 255, 255);
							blackPaint = new Paint();
							blackPaint.setAntiAlias(false);
							blackPaint.setARGB(255, 0, 0, 0);
							sourceRect = new Rect(0, 0, width, 0);
						}
						else if (inPreferredConfig == Bitmap.Config.RGB_565)
						{
							imageRow = new byte[3 * width];
						}
						else
						{
							imageRow = new byte[4 * width];
						}
						for (int row = 0; row < height; ++row)
						{
							if (inPreferredConfig == Bitmap.Config.ALPHA_8)
							{
								sourceRect.top = row;
								sourceRect.bottom = row + 1;
								// The row is first cleared to black, so no pixels from the
								// previous row are left behind.
								alphaCanvas.drawRect(destinationRect, blackPaint);
								alphaCanvas.drawBitmap(bitmap, sourceRect, destinationRect, whitePaint);
								rowBitmap.getPixels(pixels, 0, width, 0, 0, width, 1);
								for (int col = 0; col < width; ++col)
									imageRow[col] = (byte) (pixels[col] & 0xff);
							}
							else if (inPreferredConfig == Bitmap.Config.RGB_565)
							{
								bitmap.getPixels(pixels, 0, width, 0, row, width, 1);
								int destinationOffset = 0;
								for (int columnOffset = 0; columnOffset < width; ++columnOffset)
								{
									// Bytes are written red, green, blue, so pixel 0xFF112233
									// becomes 0x11, 0x22, 0x33 and its alpha is dropped.
									imageRow[destinationOffset++] = (byte) (pixels[columnOffset] >>> 16);
									imageRow[destinationOffset++] = (byte) (pixels[columnOffset] >>> 8);
									imageRow[destinationOffset++] = (byte) (pixels[columnOffset] & 0xff);
								}
							}
							else
							{
								bitmap.getPixels(pixels, 0, width, 0, row, width, 1);
								int destinationOffset = 0;
								for (int columnOffset = 0; columnOffset < width; ++columnOffset)
								{
									imageRow[destinationOffset++] = (byte) (pixels[columnOffset] >>> 24);
									imageRow[destinationOffset++] = (byte) (pixels[columnOffset] >>> 16);
									imageRow[destinationOffset++] = (byte) (pixels[columnOffset] >>> 8);
									imageRow[destinationOffset++] = (byte) (pixels[columnOffset] & 0xff);
								}
							}
							fos.write(imageRow);
						}
						fos.close();
						if (inPreferredConfig == Bitmap.Config.ALPHA_8)
						{
							// detach the row bitmap from the canvas before recycling it
							alphaCanvas.setBitmap(MainGarleRaClass.frameView.placeholderBitmap);
							rowBitmap.recycle();
						}
						MainGarleRaClass.SwapLoadMonitor(width*height);
						rc = MainGarleRaClass.frameView.placeholderBitmap;
					}
				}
			}
			catch (OutOfMemoryError e)
			{
				MainGarleRaClass.endit(0, 65289);
				rc = null;
			}
			catch (Exception e)
			{
				MainGarleRaClass.endit(0, 31);
				rc = null;
			}
		return rc;
	}

	/**
	 * Replaces every per-slot array with an empty one of length capacity and empties the chain;
	 * the old arrays are dropped without recycling bitmaps or deleting files.
	 */
	final void allocate()
	{
		bitmaps = new Bitmap[capacity];
		next = new int[capacity];
		newerLinks = new int[capacity];
		sizes = new int[capacity];
		files = new File[capacity];
		configs = new Bitmap.Config[capacity];
		current = oldest = -1;
		totalSize = 0;
	}

	/**
	 * Frees slots 0 to cap - 1 but leaves the chain, current, oldest and totalSize as they are;
	 * BitmapCache.clear resets those afterwards.
	 */
	public void releaseEntries(int cap)
	{
		for (int index = 0; index < cap; ++index)
		{
		    if (bitmaps[index] != null)
		    {
		        bitmaps[index].recycle();
		        bitmaps[index] = null;
		    }
		    if (files[index] != null)
		    	files[index].delete();
		    files[index] = null;
		}
	}

	/**
	 * Copies the first old entries of each array into arrays of length cap; cap must be at least
	 * old, or arraycopy throws. New slots start null or 0.
	 */
	protected final void grow(int old, int cap)
	{
		Bitmap newbitmaps[] = new Bitmap[cap];
		System.arraycopy(this.bitmaps, 0, newbitmaps, 0, old);
		this.bitmaps = newbitmaps;
		File newfiles[] = new File[cap];
		System.arraycopy(this.files, 0, newfiles, 0, old);
		this.files = newfiles;
		Bitmap.Config newconfigs[] = new Bitmap.Config[cap];
		System.arraycopy(this.configs, 0, newconfigs, 0, old);
		this.configs = newconfigs;
		int newsizes[] = new int[cap];
		System.arraycopy(this.sizes, 0, newsizes, 0, old);
		this.sizes = newsizes;
		int newnewerLinks[] = new int[cap];
		System.arraycopy(this.newerLinks, 0, newnewerLinks, 0, old);
		this.newerLinks = newnewerLinks;
		int newnext[] = new int[cap];
		System.arraycopy(this.next, 0, newnext, 0, old);
		this.next = newnext;
	}

	// Swaps the oldest bitmaps out to temp files until newbieSize more bytes fit into the memory budget.
	// With ensureDisplay set and force not set, the active display bitmap stays resident.
	final boolean ensureFreeMemory(boolean ensureDisplay, boolean force, int newbieSize)
	{
		int desiredResident;
		// The budget is OptionHandler.selected minus 3 bytes per frameView pixel and
		// extraMemoryStress, plus 8388608 when androidOsVersion is at least 30000. Excess is how
		// far the global total plus newbieSize goes over it.
		int excess = (FrameGarleRaClass.bitmapCache.memoryEstimate() + MainGarleRaClass.frameView.frameCache.getWeight() + newbieSize)
				- (OptionHandler.selected - (MainGarleRaClass.frameView.getWidth() * MainGarleRaClass.frameView.getHeight()) * 3
				- MainGarleRaClass.extraMemoryStress + (MainGarleRaClass.androidOsVersion>=30000 ? 8388608 : 0));
		if (excess > 0)
		{
			System.gc();
			int memEstimate = this.totalSize, castOff = 0;
			// castOff != 0: the active display bitmap may be swapped out as well
			if (!ensureDisplay || force || DrawCommandHandler.activeBitmapId == -1)
				castOff = 1;
			else
				memEstimate -= this.sizes[DrawCommandHandler.activeBitmapId];
			// Walks from the newest slot toward older ones, subtracting eligible resident sizes
			// until the older tail holds no more than excess.
			for (desiredResident = this.current; memEstimate > excess;)
			{
				if (this.bitmaps[desiredResident] != null && (castOff != 0 || DrawCommandHandler.activeBitmapId != desiredResident))
					memEstimate -= this.sizes[desiredResident];
				desiredResident = this.next[desiredResident];
			}
			// If the tail holds less than excess, one step toward newer adds a slot. Example: A
			// 100, B 200, C 300 (newest first) with excess 250 subtract to 0, then step back to C,
			// giving 300.
			if (memEstimate < excess && desiredResident != this.current)
			{
				if (desiredResident == -1)
					desiredResident = oldest;
				else
					desiredResident = this.newerLinks[desiredResident];
				memEstimate += this.sizes[desiredResident];
			}
			// Swaps out each eligible resident slot from there toward older until the counted
			// amount is freed; in the example only C is written, freeing 300.
			while (memEstimate > 0)
			{
				if (this.bitmaps[desiredResident] != null)
				{
					if (castOff != 0 || DrawCommandHandler.activeBitmapId != desiredResident)
					{
		     			try
						{
							// A slot that already has a file is not written again.
							if (this.files[desiredResident] == null)
							{
								try
								{
									this.files[desiredResident] = File.createTempFile("smPC", null, MainGarleRaClass.thisClass.getCacheDir());
								}
								catch (Exception e)
								{
									MainGarleRaClass.endit(0, 25);
									return false;
								}
								// ensureDisplay is passed as notSmall, so without it the PNG
								// format is used for the configs that allow it.
								if (loadOrStore(this.bitmaps[desiredResident], this.configs[desiredResident], this.files[desiredResident], ensureDisplay) == null)
								{
									this.files[desiredResident].delete();
									this.files[desiredResident] = null;
									return false;
								}
							}
						} 
		     			catch (OutOfMemoryError e)
						{
							MainGarleRaClass.endit(0, 65285);
							return false;
						} 
						// restoreDisplayBitmap is called before the recycle, and only when
						// ensureDisplay is set.
						if (ensureDisplay)
							DrawCommandHandler.restoreDisplayBitmap(desiredResident);
						this.bitmaps[desiredResident].recycle();
						this.bitmaps[desiredResident] = null;
						this.totalSize -= sizes[desiredResident];
						memEstimate -= this.sizes[desiredResident];
					}
				}
				desiredResident = this.next[desiredResident];
			}
			return true;
		}
		else
			return true;
	}

}
