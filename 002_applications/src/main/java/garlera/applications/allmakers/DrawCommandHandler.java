/*
 * Interprets the binary command packets that a native backend queues for the Android side, and
 * turns them into canvas drawing, bitmap management, settings storage, dialogs, clipboard access
 * and environment replies. queueIdle runs whenever the main message queue goes idle, handles
 * gesture and menu timeouts, and calls pollServer. pollServer opens a session with libIO(7), reads
 * each packet as a four-byte size followed by that many bytes, and hands each opcode other than
 * menus and message dialogs to executeCommand. executeCommand reads dwords at fixed offsets after
 * the opcode at offset 0 and sends any reply back through libIO. Drawing shares the frameView
 * canvas, paint and stored clip region with the pen fields here, and only changes to bitmap 0
 * invalidate the visible view.
 */
package garlera.applications.allmakers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelXorXfermode;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Xfermode;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Scroller;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Currency;
import java.util.Locale;

import garlera.applications.filemanager.LoginInfo;

/**
 * Registered as an idle handler, so queueIdle is called when the main thread has no pending
 * messages; returning true keeps it registered, returning false removes it.
 */
public final class DrawCommandHandler implements MessageQueue.IdleHandler
{
	/**
	 * True while compose mode 4 or 8 is active; the pen and alternative pen RGB fields are then
	 * stored bit-inverted, while the alpha fields are never touched.
	 */
	private boolean				colorsInverted		= false;
	
	private int	penRed; // red component of the pen
	private int	green; // green component of the pen
	private int	blue; // blue component of the pen
	private int	alpha; // alpha component of the pen
	private int	altRed; // red component of the alternative pen
	private int	altGreen; // green component of the alternative pen
	private int	altBlue; // blue component of the alternative pen
	private int	altAlpha; // alpha component of the alternative pen
	
	// Bitmap the canvas currently draws into, -1 for the frame view's own bitmap
	public static int activeBitmapId = -1;
	
	/**
	 * Every drawing packet carries its target bitmap id at offset 4, so each drawing case calls
	 * this before it touches the canvas.
	 */
	private static int selectBitmap(byte data[])
	{
		// The id is returned so callers can decide whether to invalidate the view (only id 0
		// does).
		int ident = MainGarleRaClass.getDword(data, 4);
		// The canvas is rebound only on a change, so consecutive commands on the same bitmap skip
		// the rebind and clip reset.
		if (activeBitmapId != ident)
		{
			// Canvas.setBitmap resets the canvas state, so the stored clip region has to be
			// applied again on the next line.
			MainGarleRaClass.frameView.canvas.setBitmap(FrameGarleRaClass.bitmapCache.getBitmap(ident));
			// Reapply the clip region
			MainGarleRaClass.frameView.canvas.clipRegion(MainGarleRaClass.frameView.clipRegion, Region.Op.REPLACE);
			
			// Kept in sync so restoreDisplayBitmap can tell whether a bitmap being released is
			// still the canvas target.
			activeBitmapId = ident;
		}
		return ident;
	}
	
	/**
	 * Builds a character-to-sort-group table for the current locale and passes it to the backend
	 * with libIO(52), or sends libIO(52) with no data when the stored file already matches the
	 * language. It is called once from the environment setup in case 26.
	 */
	private void buildCollationTable ()
	{
		// The language code is both the cache key compared with the stored file and the label
		// written into the new table.
		String thisLang = Locale.getDefault().getLanguage();
		
		// Try loading the stored table from disk
		
		if (MainGarleRaClass.thisClass.ProgramDirFileExists("lcmptable.dat"))
		{
			// The file is read from the app's private files directory; if it is absent the method
			// goes straight to rebuilding.
			File fp = new File(MainGarleRaClass.thisClass.getFilesDir().getAbsolutePath(), "lcmptable.dat");
			
			try
			{
				FileInputStream filein = new FileInputStream(fp);
				byte header[] = new byte[8];
				
				// The header has the same shape as the blob built below: a table-length dword
				// followed by a language-length dword in bytes.
				if (filein.read(header) == 8)
				{
					// The table-length dword is read only to step over it; its value is not
					// checked.
					MainGarleRaClass.getDword (header, 0);
					int langLen = MainGarleRaClass.getDword (header, 4);
					
					byte lang[] = new byte[langLen];
					
					if (filein.read(lang) == langLen)
					{
						// A short read, a different language or an exception all fall through to
						// rebuilding the table below.
						if (thisLang.compareTo(new String (lang, "UTF-16LE")) == 0)
						{
							// Stored table matches the language --> tell the backend to read it, otherwise recreate it
							MainGarleRaClass.libIO(52, 0, null);
							filein.close();
							return;
						}
					}
				}
				// On a mismatch the stream is closed here; an IOException skips the close and is
				// ignored, which also leads to a rebuild.
				filein.close();
			}
			catch (IOException e)
			{
			}
		}
		
		try
		{
			// 256 + 512 + 1024 = 1792 slots, one per code point 0 to 0x6FF; only the first
			// validMax entries get filled.
			String [] explodeCodeChars = new String [256 + 512 + 1024];
			int validMax = 0;
			byte inBuffer[] = new byte[2];
			
			for (int i=0; i<(256 + 512 + 1024); i++)
			{
				boolean isValid;
				
				// Two ranges qualify: 0x20 to 0x24F (560 code points) and 0x370 to 0x6FF (912), so
				// validMax ends at 1472.
				isValid = ((i >= 0x20) && (i <= 0x24F)) ||
					      ((i >= 0x370) && (i <= 0x6FF));
				
				if (isValid)
				{
					// The code point is written as one UTF-16LE code unit; for example 0x3A9
					// becomes bytes A9 03 and decodes to a one-character string.
					inBuffer[0] = (byte)(i & 255);
					inBuffer[1] = (byte)(i >> 8);
					explodeCodeChars[validMax] = new String(inBuffer, "UTF-16LE");
					++validMax;
				}
			}
			
			// Copies only the filled part so the sort does not meet null entries.
			String explodeChars [] = new String [validMax];
			System.arraycopy(explodeCodeChars, 0, explodeChars, 0, validMax);
			
			Collator mCollator = Collator.getInstance();
			// IDENTICAL strength makes the collator separate strings at every level, so two
			// characters share a group only when it finds no difference at all.
			mCollator.setStrength(Collator.IDENTICAL);
			Arrays.sort(explodeChars, new CollatorComparator(this, mCollator));
			
			int groupNumbers [] = new int [validMax];
			int sortToChar [] = new int [validMax];
			
			// Group numbers start at 1; code points outside the two ranges keep the default 0 in
			// charToGroup.
			int nGroups = 1;
			int j = 0;
			
			// Group 1 goes to the beginning
			
			groupNumbers[j] = nGroups;
			// The first sorted character opens group 1; its UTF-16LE bytes are turned back into
			// its code point.
			inBuffer = explodeChars[j++].getBytes("UTF-16LE");
			sortToChar[j-1] = ((int)(inBuffer[0]) & 255) | (((int)(inBuffer[1]) & 255) << 8);
			
			do
			{
				// Is a group starting here?
				if (mCollator.compare(explodeChars[j-1], explodeChars[j]) < 0)
				{
					// The sorted order means the previous string is never greater, so a strict
					// "less than" marks the start of a new group and equal neighbours share one.
					++nGroups;
				}
				
				groupNumbers[j] = nGroups;
				inBuffer = explodeChars[j].getBytes("UTF-16LE");
				// sortToChar[j] records which code point sits at sorted position j, so the two
				// arrays together map position to both group and character.
				sortToChar[j] = ((int)(inBuffer[0]) & 255) | (((int)(inBuffer[1]) & 255) << 8);
				++j;
				
			}	while (j < validMax);
			
			// Assemble the binary equivalent class table
			
			int charToGroup [] = new int [256 + 512 + 1024];
			
			for (int i=0; i<validMax; i++)
			{
				// Inverts the sorted lists into a direct lookup by code point; every sortToChar
				// value is below 0x700, so it stays inside the 1792-entry array.
				charToGroup[sortToChar[i]] = groupNumbers[i];
			}
			
			// Build the output BLOB
			
			int dynOutSize = 8 + thisLang.getBytes("UTF-16LE").length + 2 * (256 + 512 + 1024);
			byte [] output = new byte[dynOutSize];
			j = 0;
			byte [] utf16 = thisLang.getBytes("UTF-16LE");
			System.arraycopy(utf16, 0, output, 8, utf16.length);
			// 2 * 1792 = 3584 bytes of table follow the header and the language text.
			MainGarleRaClass.putDword(output, 0, 2 * (256 + 512 + 1024)); // Table length (in bytes)
			j += 8;
			MainGarleRaClass.putDword(output, 4, thisLang.getBytes("UTF-16LE").length); // Language length (in bytes)
			j += thisLang.getBytes("UTF-16LE").length;
			
			// Each group number is stored low byte first in 16 bits; the largest possible group,
			// 1472, fits.
			for (int i=0; i<(256 + 512 + 1024); i++)
			{
				output[j++] = (byte)(charToGroup[i] & 255);
				output[j++] = (byte)(charToGroup[i] >> 8);
			}
			
			// The blob goes to the backend in one libIO(52) call, the same opcode used to report
			// that the stored table can be reused.
			MainGarleRaClass.libIO(52, output.length, output);
		}
		catch (UnsupportedEncodingException e)
		{
			// Both failure paths end the app through endit with a distinct code.
			MainGarleRaClass.endit (0, 55);
		}
		catch (OutOfMemoryError e)
		{
			MainGarleRaClass.endit(0, 65316);
		}
	}
	
	/**
	 * Called before a bitmap is released or recreated so the shared canvas no longer draws into
	 * it; the canvas falls back to the frame view's placeholder bitmap.
	 */
	public static void restoreDisplayBitmap(int ident)
	{
		if (activeBitmapId == ident)
		{
			MainGarleRaClass.frameView.canvas.setBitmap(MainGarleRaClass.frameView.placeholderBitmap);
			activeBitmapId = -1;
		}
	}
	
	/**
	 * Writes an ARGB pixel array to the current canvas target and invalidates the view only when
	 * the target is bitmap 0.
	 */
	private static void drawPixels(int id, int x, int y, int dx, int dy, int [] bitmap)
	{
		// The array stride equals dx, so the array must hold dx * dy pixels in row order; hasAlpha
		// is true, so the alpha bytes are honoured.
		MainGarleRaClass.frameView.canvas.drawBitmap(bitmap, 0, dx, x, y, dx, dy, true, MainGarleRaClass.frameView.paint);
		if (id == 0)
		{
			MainGarleRaClass.frameView.invalidateRegion(x, y, x+dx, y+dy);
		}
	}
	
	// Save a binary variable in the settings
	
	public static void savePreference(String appName, String strKey, byte data[])
	{
		// Stores data under strKey in a SharedPreferences file of this app, or of the package
		// named by appName when it is not null.
		String packageName = appName;
		
		if (packageName == null)
		{
			packageName = MainGarleRaClass.mAppName;
		}
		
		// The preferences file takes the last dot-separated part of the package name: "a.b.editor"
		// gives "editor", and a name without a dot is used whole since lastIndexOf returns -1.
		int idx = packageName.lastIndexOf('.');
		
		String prefName = packageName.substring(idx + 1);
		
		String cryptValue;
		
		// The bytes are turned into a string by encodeBytes, because SharedPreferences stores
		// strings; loadPreference reverses this with decodeBytes.
		cryptValue = AndroidVersionClass.encodeBytes (data);
		
		try
		{
			SharedPreferences pref;
			
			SharedPreferences.Editor editor;
			
			if (appName != null)
			{
				// Opens the other package's context; if that package is not installed,
				// NameNotFoundException is caught below and nothing is written.
				Context foreignContext = MainGarleRaClass.thisClass.createPackageContext (appName, Context.CONTEXT_IGNORE_SECURITY);
				pref = foreignContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			}
			else
			{
				pref = MainGarleRaClass.thisClass.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			}
			
			editor = pref.edit();
			
			editor.putString(strKey, cryptValue);
			// commit writes synchronously, so the value is on disk before the next packet is
			// handled.
			editor.commit();
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
	}

	/**
	 * Copies a rectangle of bitmap ident into one of the two slots in MainGarleRaClass (bSave
	 * true) or writes a slot back and frees it (bSave false). The corners are inclusive.
	 */
	private static void saveRestoreRegion(boolean bSave, int ident, int storeId, int x, int y, int ux, int uy)
	{
		int dx, dy;

		try
		{
			// Inclusive corners: x = 10, ux = 19 gives dx = 10.
			dx = ux - x + 1;
			dy = uy - y + 1;

			if ((dx > 0) && (dy > 0))
			{
				Bitmap bmp = FrameGarleRaClass.bitmapCache.getBitmap(ident);

				Rect clipBounds = new Rect();
				
				clipBounds.top = 0;
				clipBounds.left = 0;
				// right and bottom are the last valid pixel indices, so comparisons below use x +
				// dx - 1.
				clipBounds.right = bmp.getWidth()-1;
				clipBounds.bottom = bmp.getHeight()-1;
				
				// Make sure the output coordinates and size aren't outside the bitmap
				if (x < clipBounds.left) { x = clipBounds.left; }
				if (y < clipBounds.top) { y = clipBounds.top; }
				// Trims the size so the area ends inside the bitmap: on a 100-pixel-wide bitmap, x
				// = 95 and dx = 10 end at 104 > 99, so dx becomes 5.
				if (x+dx-1 > clipBounds.right) { dx = clipBounds.right - x + 1; }
				if (y+dy-1 > clipBounds.bottom) { dy = clipBounds.bottom - y + 1; }

				if (bSave)
				{
					// Frees the previous content of this slot first so its bytes leave
					// extraMemoryStress before new ones are added.
					clearStoredPicture(storeId);

					if ((dx > 0) && (dy > 0))
					{
						// Size in bytes, 4 per ARGB pixel; (dx * dy) is computed before the shift,
						// so 10 x 5 gives 200.
						MainGarleRaClass.storeRestorePicSize[storeId] = dx * dy << 2;
						MainGarleRaClass.storeRestorePicData[storeId] = new int[dx * dy];

						MainGarleRaClass.extraMemoryStress += MainGarleRaClass.storeRestorePicSize[storeId];

						// Pixels are copied with stride dx, so the array is packed with no row
						// padding.
						bmp.getPixels (MainGarleRaClass.storeRestorePicData[storeId], 0, dx, x, y, dx, dy);
					}
				}
				else
				{
					// A restore with an empty slot does nothing, not even an invalidate.
					if (MainGarleRaClass.storeRestorePicData[storeId] != null)
					{
						if ((dx > 0) && (dy > 0))
						{
							// The stored array is written back with the current dx as stride, so
							// the restore rectangle must match the saved one for the rows to line
							// up.
							bmp.setPixels(MainGarleRaClass.storeRestorePicData[storeId], 0, dx, x, y, dx, dy);
						}

						// A slot can be restored only once; it is freed right after use.
						clearStoredPicture(storeId);

						if (ident == 0) { MainGarleRaClass.frameView.invalidateRegion(x, y, x+dx, y+dy);}
					}
				}
			}
			else
			{
				// A rectangle with no width or height still discards whatever the slot held.
				clearStoredPicture(storeId);
			}
		}
		catch (OutOfMemoryError e)
		{
			// Allocation failure ends the app with its own code instead of propagating.
			MainGarleRaClass.endit(0, 65315);
		}
	}

	/**
	 * Reads a rectangle of bmp and sends it to the backend in one libIO(16) call as packed 3- or
	 * 4-byte pixels. Returns false only when memory runs out.
	 */
	private static boolean sendBitmapPixels (Bitmap bmp, int x, int y, int dx, int dy, int bufDepth, int bottomToTop)
	{
		int count = dx * dy;
		int [] bitmap = new int[count];
		byte bitmap2b[];
		int bmpBytes;

		try
		{
			// Any depth other than 24 is sent with 4 bytes per pixel.
			bmpBytes = bufDepth == 24 ? 3 : 4;
			// The extra byte leaves room for the last four-byte write when pixels advance by
			// three: with 2 pixels at 24 bits the writes start at 0 and 3 and end at byte 6, so 7
			// bytes are needed.
			bitmap2b = new byte[count * bmpBytes + 1];

			bmp.getPixels(bitmap, 0, dx, x, y, dx, dy);

			int bufOffset = 0;

			// Sends rows last-first: with dx = 4 and dy = 3 the rows start at indices 8, 4 and
			// then 0.
			if (bottomToTop != 0)
			{
				for (int j = count-dx; j >= 0; j-=dx)
				{
					for (int i = 0; i < dx; i++)
					{
						// With 3-byte steps, the fourth byte of each write is overwritten by the
						// next pixel.
						MainGarleRaClass.putDword(bitmap2b, bufOffset, bitmap[j + i]);
						bufOffset += bmpBytes;
					}
				}
			}
			else
			{
				for (int j = 0; j < count; j++)
				{
					MainGarleRaClass.putDword(bitmap2b, bufOffset, bitmap[j]);
					bufOffset += bmpBytes;
				}
			}

			// bufOffset equals count * bmpBytes, so the spare byte is not sent.
			MainGarleRaClass.libIO(16, bufOffset, bitmap2b);
		}
		catch (OutOfMemoryError e)
		{
			MainGarleRaClass.endit(0, 65296);
			return false;
		}

		return true;
	}

	// Load a binary variable from the settings

	public static byte[] loadPreference(String appName, String strKey)
	{
		// Mirror of savePreference: same file name rule, same package switch; it returns the
		// decoded bytes or null.
		String packageName = appName;

		if (packageName == null)
		{
			packageName = MainGarleRaClass.mAppName;
		}

		int idx = packageName.lastIndexOf('.');

		String prefName = packageName.substring(idx + 1);

		String cryptValue = "";

		try
		{
			SharedPreferences pref;

			if (appName != null)
			{
				Context foreignContext = MainGarleRaClass.thisClass.createPackageContext (appName, Context.CONTEXT_IGNORE_SECURITY);
				pref = foreignContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			}
			else
			{
				pref = MainGarleRaClass.thisClass.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			}

			// An absent key reads as the empty string, so a missing value and an unknown package
			// both end up as null below.
			cryptValue = pref.getString(strKey, "");
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}

		if (cryptValue.compareTo("") == 0)
		{
			return null;
		}
		else
		{
			return AndroidVersionClass.decodeBytes(cryptValue);
		}
	}

	// Erase a previously generated stored picture
	
	private static void clearStoredPicture (int storeId)
	{
		// The size entry is left as it is; it is only read while the data entry is non-null, so
		// the stale value is harmless.
		if (MainGarleRaClass.storeRestorePicData[storeId] != null)
		{
			MainGarleRaClass.extraMemoryStress -= MainGarleRaClass.storeRestorePicSize[storeId];
			MainGarleRaClass.storeRestorePicData[storeId] = null;
		}
	}

	/**
	 * Switches the stored pens between normal and inverted RGB and updates the paint with the main
	 * pen.
	 */
	private void setColorsInverted (boolean value)
	{
		// The guard makes repeated calls with the same value no-ops; flipping twice would restore
		// the original colours.
		if (colorsInverted != value)
		{
			colorsInverted = value;
			
			// Invert all non-alpha color fields
			
			penRed = ~penRed & 255;
			// Example: green 200 becomes ~200 & 255 = 55, and 55 flips back to 200.
			green = ~green & 255;
			blue = ~blue & 255;
			altRed = ~altRed & 255;
			altGreen = ~altGreen & 255;
			altBlue = ~altBlue & 255;
			
			// Only the main pen reaches the paint; the alternative pen is used later through
			// buildMask.
			MainGarleRaClass.frameView.paint.setARGB(alpha, penRed, green, blue);
		}
	}

	// Execute a command from the backend
	
	public final boolean executeCommand (int opCode, int size, byte inBuffer[], boolean bPoll)
	{
		// result is never changed; failures leave the method through the early "return false"
		// statements, which make pollServer end the session.
		boolean result = true;

		// The buffer starts with the opcode dword at offset 0, so every case reads its fields from
		// offset 4 onward.
		switch (opCode)
		{
		case 1: //	Set pen color
			{
				// Nonzero selects the main pen, zero the alternative pen used for mask patterns.
				int bIsSolid = MainGarleRaClass.getDword (inBuffer, 4);
				
				int color = MainGarleRaClass.getDword (inBuffer, 8);
				
				// -1 is reserved for "no pen" and is handled in the else branch.
				if (color != -1)
				{
					// In inverted mode incoming colours are flipped too, so they match the stored
					// inverted pens.
					if (colorsInverted) { color ^= 0xFFFFFFFF; }
					
					if (bIsSolid != 0)
					{
						alpha = 255;
						// Colours arrive with red in the low byte: 0x00336699 gives red 0x99,
						// green 0x66, blue 0x33, and alpha is forced to 255.
						penRed   = (color & 0xFF);
						green = (color >> 8) & 0xFF;
						blue  = (color >> 16) & 0xFF;
						
						MainGarleRaClass.frameView.paint.setARGB(alpha, penRed, green, blue);
					}
					else
					{
						// The alternative pen is only stored; the paint keeps the main pen colour.
						altAlpha = 255;
						altRed   = (color & 0xFF);
						altGreen = (color >> 8) & 0xFF;
						altBlue  = (color >> 16) & 0xFF;
					}
				}
				else
				{
					// -1 means no pen
					if (bIsSolid != 0)
					{
						// A fully transparent pen; the paint is not updated here, so it keeps the
						// previous colour until another case sets it.
						blue = green = penRed = alpha = 0;
					}
					else
					{
						altBlue = altGreen = altRed = altAlpha = 0;
					}
				}
			}
		break;

		case 2:	{ //	Draw rectangle
				int ident = selectBitmap(inBuffer);
				int x   = MainGarleRaClass.getDword (inBuffer, 8);
				int y   = MainGarleRaClass.getDword (inBuffer, 12);
				int ux  = MainGarleRaClass.getDword (inBuffer, 16);
				int uy  = MainGarleRaClass.getDword (inBuffer, 20);

				// ux and uy are used as right and bottom edges in Android's exclusive sense.
				MainGarleRaClass.frameView.canvas.drawRect(x, y, ux, uy, MainGarleRaClass.frameView.paint);
				
				if (ident == 0) { MainGarleRaClass.frameView.invalidateRegion(x, y, ux, uy); }
			}
		break;
		
		case 3:	{ //	Set clip region
				
				// Layout: rectangle count at offset 4, then count rectangles of four dwords (x, y,
				// ux, uy) from offset 8.
				int count = MainGarleRaClass.getDword (inBuffer, 4);
				
				int x, y, ux, uy;
				int offset = 8;
				
				// Empties the stored region first; with count 0 it stays empty.
				MainGarleRaClass.frameView.clipRegion.op(0, 0, 0, 0, Region.Op.REPLACE); // Clear region
				
				for (int i=0; i<count; i++)
				{
					
					x = MainGarleRaClass.getDword (inBuffer, offset);
					offset += 4;
					y = MainGarleRaClass.getDword (inBuffer, offset);
					offset += 4;
					ux = MainGarleRaClass.getDword (inBuffer, offset);
					offset += 4;
					uy = MainGarleRaClass.getDword (inBuffer, offset);
					offset += 4;
					
					// The rectangles are merged, so overlaps are fine.
					MainGarleRaClass.frameView.clipRegion.op(x, y, ux, uy, Region.Op.UNION);
				}
				
				// The region is kept in frameView.clipRegion so selectBitmap and the cases that
				// clip temporarily can put it back with REPLACE.
				MainGarleRaClass.frameView.canvas.clipRegion (MainGarleRaClass.frameView.clipRegion, Region.Op.REPLACE);
			}
		break;
		
		case 4:	{ //	Create image

				int ident, dx, dy, mode;
				
				ident = MainGarleRaClass.getDword (inBuffer, 4);
				dx = MainGarleRaClass.getDword (inBuffer, 8);
				dy = MainGarleRaClass.getDword (inBuffer, 12);
				mode = MainGarleRaClass.getDword (inBuffer, 16);

				// A failed creation ends the packet loop through the false return.
				if (!FrameGarleRaClass.bitmapCache.createBitmap(ident, dx, dy, mode)) { return false; }
			}
		break;

		case 5: { // Release image
				int ident = MainGarleRaClass.getDword (inBuffer, 4);

				// Detaches the canvas before releasing, in case the released bitmap is the current
				// target.
				restoreDisplayBitmap(ident);

				FrameGarleRaClass.bitmapCache.releaseBitmap(ident);
			}
		break;

		case 6: // Draw image
		case 34: { // Draw image with different size
				// Destination is the bitmap id at offset 4; the source bitmap, which may be the
				// same one, comes from offset 24.
				int ident = selectBitmap(inBuffer);

				int x       = MainGarleRaClass.getDword (inBuffer, 8);
				int y       = MainGarleRaClass.getDword (inBuffer, 12);
				int dx      = MainGarleRaClass.getDword (inBuffer, 16);
				int dy      = MainGarleRaClass.getDword (inBuffer, 20);

				int identSrc= MainGarleRaClass.getDword (inBuffer, 24);
				int xs      = MainGarleRaClass.getDword (inBuffer, 28);
				int ys      = MainGarleRaClass.getDword (inBuffer, 32);

				int dxs;
				int dys;
				
				// Opcode 34 reads its own source size and scales; opcode 6 copies at the same
				// size.
				if (opCode == 34)
				{
					dxs = MainGarleRaClass.getDword (inBuffer, 36);
					dys = MainGarleRaClass.getDword (inBuffer, 40);
				}
				else
				{
					dxs = dx;
					dys = dy;
				}
				
				// Raster operations that need the destination pixels are done line by line
				
				if ((MainGarleRaClass.frameView.rasterOp != 0) && (MainGarleRaClass.frameView.rasterOp != 3) && (MainGarleRaClass.frameView.rasterOp != 10))
				{
					// The per-line path below cannot scale, so a scaled copy with these modes ends
					// the app.
					if (opCode == 34)
					{
						// Scaled copies are not supported with these operations
						MainGarleRaClass.endit(0, 11);
						return false;
					}
					
					try
					{
						// Clearing the xfermode makes the combined pixels be written as they are,
						// without the compose mode set in case 21 being applied a second time.
						Xfermode savedXfermode = MainGarleRaClass.frameView.paint.getXfermode();
						MainGarleRaClass.frameView.paint.setXfermode(null);
						
						// One source and one destination line are read per row, so memory stays at
						// two lines however tall the area is.
						int[] srcLine = new int[dx];
						int[] destLine = new int[dx];
						
						for (int j=0; j<dy; j++)
						{
							// Source and destination lines are both read at the unclipped
							// coordinates, so they must lie inside their bitmaps.
							FrameGarleRaClass.bitmapCache.getBitmap(identSrc).getPixels(srcLine, 0, dx, xs, ys+j, dx, 1);
							FrameGarleRaClass.bitmapCache.getBitmap(ident).getPixels(destLine, 0, dx, x, y+j, dx, 1);
							
							switch (MainGarleRaClass.frameView.rasterOp)
							{
								case 1: // AND
								{
									for (int i=0; i<dx; i++)
									{
										int bg = destLine[i];
										int fg = srcLine[i];
										
										// AND and OR act on all 32 bits, alpha included.
										srcLine[i] = fg & bg;
									}
								}
								break;
									
								case 2: // OR
								{
									for (int i=0; i<dx; i++)
									{
										int bg = destLine[i];
										int fg = srcLine[i];
										
										srcLine[i] = fg | bg;
									}
								}
								break;
									
								case 4: // Inverted destination
								{
									for (int i=0; i<dx; i++)
									{
										// Inverts the destination RGB and sets alpha to 0xFF:
										// 0xFF102030 becomes 0xFFEFDFCF; the source is ignored.
										int bg = ~(destLine[i] & 0x00FFFFFF);
										
										srcLine[i] = bg;
									}
								}
								break;
									
								case 8: // AND with inverted destination
								{
									for (int i=0; i<dx; i++)
									{
										// The same inversion as case 4, then ANDed with the source
										// pixel.
										int bg = ~(destLine[i] & 0x00FFFFFF);
										int fg = srcLine[i];
										
										srcLine[i] = fg & bg;
									}
								}
								break;
									
								// Other modes, for example 5, copy the source line unchanged.
								default:
								break;
							}
							
							// Writes the combined line back one row at a time and invalidates that
							// row when the target is bitmap 0.
							drawPixels(ident, x, y+j, dx, 1, srcLine);
						}
						
						MainGarleRaClass.frameView.paint.setXfermode(savedXfermode);
						// Leaves the opcode case here; the direct and temporary-bitmap paths below
						// are only for modes 0, 3 and 10.
						break;
					}
					catch (OutOfMemoryError e)
					{
						MainGarleRaClass.endit(0, 65298);
						return false;
					}
				}
				
				// clipSrc has the source size, which differs from the destination size only for
				// opcode 34, so drawBitmap scales.
				Rect clipSrc = new Rect(xs, ys, xs + dxs, ys + dys);
				Rect clipDest;
				
				// A direct draw is used only when the source is another bitmap and no transparency
				// is set by case 32.
				if ((ident != identSrc) && (MainGarleRaClass.frameView.alpha == 255))
				{
					clipDest = new Rect(x, y, x+dx, y+dy);
					MainGarleRaClass.frameView.canvas.drawBitmap(FrameGarleRaClass.bitmapCache.getBitmap(identSrc), clipSrc, clipDest, MainGarleRaClass.frameView.paint);
				}
				else
				{
					// Copy through a temporary bitmap (same source and destination, or translucent copy)
					
					try
					{
						int extraMem;
						Bitmap tmpBmp;
						
						if (MainGarleRaClass.frameView.alpha != 255)
						{
							// The temporary copy is counted in extraMemoryStress at 4 bytes per
							// pixel and subtracted again once it is recycled.
							extraMem = dxs * dys << 2; // With alpha channel
							MainGarleRaClass.extraMemoryStress += extraMem;
							
							tmpBmp = Bitmap.createBitmap(dxs, dys, Bitmap.Config.ARGB_8888);
						}
						else
						{
							// Without transparency the temporary bitmap uses the app's display
							// config, counted at 3 bytes per pixel.
							extraMem = dxs * dys * 3; // Without alpha channel
							MainGarleRaClass.extraMemoryStress += extraMem;
							
							tmpBmp = Bitmap.createBitmap(dxs, dys, MainGarleRaClass.DCDEPTH);
						}
						
						// Copying first into a separate bitmap lets a bitmap be copied onto itself
						// without reading pixels that the same draw is changing.
						Canvas tmpCanvas = new Canvas();
						tmpCanvas.setBitmap(tmpBmp);
						
						Rect clipTmpBmp = new Rect(0, 0, dxs, dys);
						
						// The current paint, and so the compose mode set by case 21, is used for
						// this copy as well as for the final draw.
						tmpCanvas.drawBitmap(FrameGarleRaClass.bitmapCache.getBitmap(identSrc), clipSrc, clipTmpBmp, MainGarleRaClass.frameView.paint);
						
						// The temporary canvas is pointed at the placeholder bitmap so it no
						// longer refers to tmpBmp before tmpBmp is recycled.
						tmpCanvas.setBitmap(MainGarleRaClass.frameView.placeholderBitmap);
						
						if (MainGarleRaClass.frameView.alpha != 255)
						{
							// Scale the alpha channel by the transparency
							int alpha = MainGarleRaClass.frameView.alpha;
							int [] alphaData = new int[dxs];
							int i, j; 
							
							for (j=0; j<dys; j++)
							{
								tmpBmp.getPixels(alphaData, 0, dxs, 0, j, dxs, 1);
								
								for (i=0; i<dxs; i++)
								{
									// Scales each pixel's alpha by the transparency: alpha 200
									// with frameView.alpha 128 gives 200 * 128 / 255 = 100; the
									// unsigned shift keeps the top byte positive.
									alphaData[i] = (((alphaData[i] >>> 24) * alpha / 255) << 24) | (alphaData[i] & 0x00FFFFFF);
								}
								
								tmpBmp.setPixels(alphaData, 0, dxs, 0, j, dxs, 1);
							}
						}
						
						// The temporary bitmap is drawn into the destination rectangle, still at
						// the destination size.
						clipDest = new Rect(x, y, x+dx, y+dy);
						MainGarleRaClass.frameView.canvas.drawBitmap(tmpBmp, clipTmpBmp, clipDest, MainGarleRaClass.frameView.paint);
						
						// Recycled right away to free the pixel memory.
						tmpBmp.recycle();
						
						MainGarleRaClass.extraMemoryStress -= extraMem;	
					}
					catch (OutOfMemoryError e)
					{
						MainGarleRaClass.endit(0, 65280);
						return false;
					}
				}
				
				// Invalidates the destination rectangle when the target is bitmap 0.
				if (ident == 0) { MainGarleRaClass.frameView.invalidateRegion(x, y, x+dx, y+dy); }
			}
		break;

		case 7:	{ // Draw line
				int ident = selectBitmap(inBuffer);

				// Start point (xs, ys) at offsets 8 and 12, end point (x, y) at 16 and 20.
				int xs      = MainGarleRaClass.getDword (inBuffer, 8);
				int ys      = MainGarleRaClass.getDword (inBuffer, 12);
				int x       = MainGarleRaClass.getDword (inBuffer, 16);
				int y       = MainGarleRaClass.getDword (inBuffer, 20);

				// Shift lines drawn backwards by one pixel so they cover the same pixels
				
				if (xs == x)
				{
					// A vertical line drawn upward is shifted one pixel down: ys = 10, y = 3
					// becomes 11 and 4.
					if (ys > y) { ++y; ++ys; }
					else if (ys == y)
					{
						// Start and end are the same point: nothing is drawn and nothing is
						// invalidated.
						break; // Really do nothing: no line!
					}
				}
				else if (ys == y)
				{
					// Horizontal lines drawn leftward get the same one-pixel shift in x.
					if (xs > x) { ++x; ++xs; }
				}
				
				MainGarleRaClass.frameView.canvas.drawLine(xs, ys, x, y, MainGarleRaClass.frameView.paint);
				if (ident == 0)
				{
					// Order the corners; a vertical or horizontal line still covers one pixel
					
					if (xs <= x)
					{
						// After these swaps (x, y) is the top-left and (xs, ys) the bottom-right;
						// a vertical line xs = x = 5 from y 2 to 8 invalidates (5, 2, 6, 8).
						if (xs == x) { ++x; }
						int tmp = x;
						x = xs;
						xs = tmp;
					}
					if (ys <= y)
					{
						if (ys == y) { ++y; }
						int tmp = y;
						y = ys;
						ys = tmp;
					}
					
					// Arguments are left, top, right, bottom.
					MainGarleRaClass.frameView.invalidateRegion(x, y, xs, ys);
				}
			}
		break;

		case 8: { // Draw shaded rectangle
				
				int ident   = selectBitmap(inBuffer);
				
				int x       = MainGarleRaClass.getDword (inBuffer, 8);
				int y       = MainGarleRaClass.getDword (inBuffer, 12);
				int ux      = MainGarleRaClass.getDword (inBuffer, 16);
				int uy      = MainGarleRaClass.getDword (inBuffer, 20);
				int cstart  = MainGarleRaClass.getDword (inBuffer, 24);
				int cend    = MainGarleRaClass.getDword (inBuffer, 28);
				int mode    = MainGarleRaClass.getDword (inBuffer, 32);
				
				// Start and end colours use the same red-low-byte layout as the pen colour.
				float curred  = cstart & 0xFF;
				float curgreen= (cstart >> 8) & 0xFF;
				float curblue = (cstart >> 16) & 0xFF;
				
				float endred = cend & 0xFF;
				float endgreen= (cend >> 8) & 0xFF;
				float endblue = (cend >> 16) & 0xFF;
				
				// mode nonzero draws horizontal lines stepping down (a vertical gradient); zero
				// draws vertical lines stepping right. The far edge, uy or ux, is not drawn.
				int pixelPieces = mode != 0 ? uy - y : ux - x;
				// Dividing by pieces - 1 makes the last line reach the end colour exactly: 5 lines
				// from red 0 to 200 step by 50 (0, 50, 100, 150, 200); 0 or 1 piece divides by 1.
				int interDivisor = pixelPieces > 1 ? pixelPieces - 1 : 1;
				
				float mult_r = (endred - curred   ) / interDivisor;
				float mult_g = (endgreen- curgreen ) / interDivisor;
				float mult_b = (endblue - curblue  ) / interDivisor;
				
				// Draw the gradient line by line
				
				int _pix;
				for (_pix=0; _pix < pixelPieces; _pix++)
				{
					// The gradient is opaque whatever the pen alpha.
					MainGarleRaClass.frameView.paint.setARGB(255, (int)(curred), (int)(curgreen), (int)(curblue));
					if (mode != 0)
					{
						MainGarleRaClass.frameView.canvas.drawLine(x, y + _pix, ux, y + _pix, MainGarleRaClass.frameView.paint);
					}
					else
					{
						MainGarleRaClass.frameView.canvas.drawLine(x + _pix, y, x + _pix, uy, MainGarleRaClass.frameView.paint);
					}
					curred   += mult_r;
					curgreen  += mult_g;
					curblue   += mult_b;
				}
				
				// Puts the pen colour back, since the loop overwrote the paint colour.
				MainGarleRaClass.frameView.paint.setARGB(alpha, penRed, green, blue);

				if (ident == 0) { MainGarleRaClass.frameView.invalidateRegion(x, y, ux, uy); }
			}
		break;

		case 9: // Set mask bitmap
		{
			// The mask is built from the packet together with both pens; case 10 and the masked
			// polygon rebuild it with null data from the current pens.
			MainGarleRaClass.frameView.patternBitmap.buildMask(alpha, penRed, green, blue, altAlpha, altRed, altGreen, altBlue, inBuffer);
		}
		break;

		case 10: { // Fill rectangle with mask
				// Build the mask bitmap with the current pens
				MainGarleRaClass.frameView.patternBitmap.buildMask(alpha, penRed, green, blue, altAlpha, altRed, altGreen, altBlue, null);
				
				int ident = selectBitmap(inBuffer);
				
				int ux, uy;
				int x = MainGarleRaClass.getDword (inBuffer, 8);
				
				int y = MainGarleRaClass.getDword (inBuffer, 12);
				ux  = MainGarleRaClass.getDword (inBuffer, 16);
				uy  = MainGarleRaClass.getDword (inBuffer, 20);
				
				int startPos = MainGarleRaClass.getDword (inBuffer, 24);
				
				// Pattern phase: bits 0-2 give the x offset and bits 4 and up the y offset;
				// startPos 0x23 starts the tiles 3 pixels left and 2 pixels above the rectangle.
				int mtile = startPos & 7;
				int mtiley = startPos >> 4;
				
				// Set the clipping rectangle
				
				Region clipRect = new Region(x, y, ux, uy);
				
				// INTERSECT narrows the current clip, so tiles that start above or left of the
				// rectangle are cut at its edge.
				MainGarleRaClass.frameView.canvas.clipRegion(clipRect, Region.Op.INTERSECT);
				
				// The pattern is an 8 x 8 tile repeated over the rectangle.
				for (int _y=y-mtiley; _y<uy; _y+=8)
				{
					for (int _x=x-mtile; _x<ux; _x+=8)
					{
						MainGarleRaClass.frameView.canvas.drawBitmap (MainGarleRaClass.frameView.patternBitmap.maskBitmap, _x, _y, MainGarleRaClass.frameView.paint);
					}
				}
				
				// The stored clip region replaces the temporary intersection.
				MainGarleRaClass.frameView.canvas.clipRegion(MainGarleRaClass.frameView.clipRegion, Region.Op.REPLACE);
				
				if (ident == 0) { MainGarleRaClass.frameView.invalidateRegion(x, y, ux, uy); }
			}
		break;

		case 11: { // Draw polygon
				int ident = selectBitmap(inBuffer);
				// mask nonzero selects a pattern fill and its low byte carries the tile phase;
				// zero fills with the solid pen.
				int mask = MainGarleRaClass.getDword (inBuffer, 8);
				int length = MainGarleRaClass.getDword (inBuffer, 12);
				int ux, uy;
				int offset = 16;
				
				Path p = new Path();
				
				// Points are dword pairs from offset 16; length counts points, including this
				// first one.
				int _x = MainGarleRaClass.getDword (inBuffer, offset);
				offset += 4;
				int _y = MainGarleRaClass.getDword (inBuffer, offset);
				offset += 4;
				
				int minx = _x;
				int miny = _y;
				
				ux = minx;
				uy = miny;
				
				p.moveTo (_x, _y); // Start point
				
				// While the points are added, the bounding box is tracked: minx/miny as the
				// minimum and ux/uy as the maximum.
				for (int i=1; i<length; i++)
				{
					int x_aux = MainGarleRaClass.getDword (inBuffer, offset);
					offset += 4;
					int y_aux = MainGarleRaClass.getDword (inBuffer, offset);
					offset += 4;
					
					p.lineTo (x_aux, y_aux);
					
					minx = minx>x_aux ? x_aux : minx;
					miny = miny>y_aux ? y_aux : miny;
					ux   = ux>=x_aux ? ux : x_aux;
					uy   = uy>=y_aux ? uy : y_aux;
				}
				
				// Closes back to the first point, so the last point need not repeat it.
				p.close (); // Close the polygon
				
				if (mask != 0)
				{
					// Calculate clipping rectangle
					
					Region clipRect = new Region();
					
					// The path is turned into a region inside its bounding box and used as a clip
					// for the tiled pattern.
					clipRect.setPath(p, new Region (minx, miny, ux, uy));
					MainGarleRaClass.frameView.canvas.clipRegion(clipRect, Region.Op.INTERSECT);
					
					// Fill with bitmap
					
					MainGarleRaClass.frameView.patternBitmap.buildMask(alpha, penRed, green, blue, altAlpha, altRed, altGreen, altBlue, null);
					
					// Same phase layout as case 10: bits 4-7 for y, bits 0-2 for x.
					int mtiley = ((mask & 0xFF) >> 4);
					int mtile = (mask & 0xFF) & 7;
					
					for (int ty = miny-mtiley; ty<uy; ty+=8)
					{
						for (int tx = minx-mtile; tx<ux; tx+=8)
						{
							MainGarleRaClass.frameView.canvas.drawBitmap (MainGarleRaClass.frameView.patternBitmap.maskBitmap, tx, ty, MainGarleRaClass.frameView.paint);
						}
					}
					
					MainGarleRaClass.frameView.canvas.clipRegion(MainGarleRaClass.frameView.clipRegion, Region.Op.REPLACE);
				}
				else
				{
					// Fill with solid color
					
					MainGarleRaClass.frameView.paint.setStyle(Paint.Style.FILL);
					
					// The paint style is set to FILL just above and is left so for later commands.
					MainGarleRaClass.frameView.canvas.drawPath (p, MainGarleRaClass.frameView.paint);
				}
				
				// Invalidates the bounding box when the target is bitmap 0.
				if (ident == 0) { MainGarleRaClass.frameView.invalidateRegion(minx, miny, ux, uy); }
				
			}
		break;

		case 12: { // Draw point
				
				int ident = selectBitmap(inBuffer);
				int x = MainGarleRaClass.getDword (inBuffer, 8);
				int y = MainGarleRaClass.getDword (inBuffer, 12);
				
				// The point uses the paint's stroke width from case 13.
				MainGarleRaClass.frameView.canvas.drawPoint (x, y, MainGarleRaClass.frameView.paint);
				
				if (ident == 0) { MainGarleRaClass.frameView.invalidateRegion(x, y, x+1, y+1); }
			}
		break;

		case 13: { // Set dash mode and line width
				
				int mode   = MainGarleRaClass.getDword (inBuffer, 4);
				int linew  = MainGarleRaClass.getDword (inBuffer, 8);
				
				// The width applies to later lines and outlines until the next case 13.
				MainGarleRaClass.frameView.paint.setStrokeWidth (linew); // Set line width
				
				switch (mode)
				{
				// Dash arrays list on and off lengths in pixels, repeating; 5 on and 3 off gives
				// dashes.
				case 1:
				{
					// Dashed
					MainGarleRaClass.frameView.paint.setPathEffect (
					                                 new DashPathEffect (new float [] {5,3}, 0));
				}
				break;
					
				case 2:
				{
					// Dotted
					MainGarleRaClass.frameView.paint.setPathEffect (
					                                 new DashPathEffect (new float [] {1,3}, 0));
				}
				break;
					
				case 3:
				{
					// Dash-dot
					MainGarleRaClass.frameView.paint.setPathEffect (
					                                 new DashPathEffect (new float [] {5,3,1,3}, 0));
				}
				break;
					
				case 4:
				{
					// Dash-dot-dot
					MainGarleRaClass.frameView.paint.setPathEffect (
					                                 new DashPathEffect (new float [] {5,3,1,3,1,3}, 0));
				}
				break;
					
				// Zero length on and Short.MAX_VALUE off, starting at phase 1, so nothing visible
				// is drawn.
				case 5:
				{
					// Invisible line
					MainGarleRaClass.frameView.paint.setPathEffect (
					                                 new DashPathEffect (new float [] {0,Short.MAX_VALUE}, 1));
				}
				break;
					
				default:
				{
					// Solid line
					MainGarleRaClass.frameView.paint.setPathEffect (null);
				}
				break;
				}
			}
		break;

		case 14: { // Draw brush character
				
				int ident = selectBitmap(inBuffer);
				int mode    = MainGarleRaClass.getDword (inBuffer, 8);
				int x       = MainGarleRaClass.getDword (inBuffer, 12);
				int y       = MainGarleRaClass.getDword (inBuffer, 16);
				int flags   = MainGarleRaClass.getDword (inBuffer, 20);
				
				int brushIdx;
				
				// Bit 16 picks tile sheet 1 and is cleared; the low 5 bits are the column and the
				// rest the row. 0x10043 gives sheet 1, column 3, row 2.
				if ((mode & 65536) != 0)
				{
					brushIdx = 1;
					mode &= 0xFFFF;
				}
				else
				{
					brushIdx = 0;
				}
				
				if (MainGarleRaClass.frameView.spriteSheet.tileBitmaps[brushIdx] != null)
				{
					// The tile's source position is column and row times the sheet's tile step.
					int srcX = MainGarleRaClass.frameView.spriteSheet.tileSteps[brushIdx] * (mode&31);
					int srcY = (mode>>5) * MainGarleRaClass.frameView.spriteSheet.tileSteps[brushIdx];
					int width = MainGarleRaClass.frameView.spriteSheet.tileWidths[brushIdx];
					int height = MainGarleRaClass.frameView.spriteSheet.tileHeights[brushIdx];
					
					Rect clipDest = new Rect(x, y, x + width, y + height);
					
					// Bit 0 clear draws a page bitmap prepared by getPageBitmap; bit 1 is passed
					// to it.
					if ((flags&1) == 0)
					{
						// Place bitmap
						
						int bitmap_id = MainGarleRaClass.getDword (inBuffer, 24);
						Bitmap bmp = MainGarleRaClass.frameView.getPageBitmap (bitmap_id, brushIdx, srcX, srcY, width, height, flags&2);
						
						// A null page bitmap ends the packet loop.
						if (bmp == null) { return false; }
						
						MainGarleRaClass.frameView.canvas.drawBitmap (bmp, x, y, MainGarleRaClass.frameView.paint);
					}
					else
					{
						// Bit 0 set blits straight from the tile sheet, scaled into a tile-sized
						// destination.
						Rect clipSrc = new Rect(srcX, srcY, srcX + width, srcY + height); // source area
						
						MainGarleRaClass.frameView.canvas.drawBitmap(MainGarleRaClass.frameView.spriteSheet.tileBitmaps[brushIdx], clipSrc, clipDest, MainGarleRaClass.frameView.paint);
					}
					
					if (ident == 0) { MainGarleRaClass.frameView.invalidateRegion(x, y, x + width, y + height); }
				}
			}
		break;
		
		case 15:	{ // Load and register custom brush character
				
				// Load string
				
				int yAxis = MainGarleRaClass.getDword (inBuffer, 4);
				int coffs = MainGarleRaClass.getDword (inBuffer, 8);
				int spaceLeft = MainGarleRaClass.getDword (inBuffer, 12);
				int maxHeight = MainGarleRaClass.getDword (inBuffer, 16);
				
				int xOffset = MainGarleRaClass.getDword (inBuffer, 20);
				
				// Everything after the 24-byte header is the text.
				byte data [] = new byte[size - 24];
				System.arraycopy (inBuffer, 24, data, 0, size - 24);
				
				// Decoded with the platform default charset, unlike the UTF-16LE strings in most
				// other cases.
				String text = new String (data);
				
				// A load failure ends the packet loop.
				if (!MainGarleRaClass.frameView.spriteSheet.loadTiles(text, yAxis != 0, coffs, spaceLeft, maxHeight, xOffset)) return false;
				
			}
		break;
		
		case 16:
			// Without sheet 2 the command is ignored, and the target bitmap is not even selected.
			if (MainGarleRaClass.frameView.spriteSheet.tileBitmaps[2] != null)
			{
				int ident = selectBitmap(inBuffer);
				
				int x = MainGarleRaClass.getDword (inBuffer, 8);
				int y = MainGarleRaClass.getDword (inBuffer, 12);
				
				// Destination and source come as origin plus size and are turned into right and
				// bottom edges here.
				int x_end = x + MainGarleRaClass.getDword (inBuffer, 16);
				int y_end = y + MainGarleRaClass.getDword (inBuffer, 20);
				
				int x_startoff = MainGarleRaClass.getDword (inBuffer, 24);
				int y_startoff = MainGarleRaClass.getDword (inBuffer, 28);
				
				int x_srcend = x_startoff + MainGarleRaClass.getDword (inBuffer, 32);
				int y_srcend = y_startoff + MainGarleRaClass.getDword (inBuffer, 36);
				
				// Blit tile
				
				Rect clipDest = new Rect (x, y, x_end, y_end);
				Rect clipSrc = new Rect (x_startoff, y_startoff, x_srcend, y_srcend);
				
				MainGarleRaClass.frameView.canvas.drawBitmap (MainGarleRaClass.frameView.spriteSheet.tileBitmaps[2], clipSrc, clipDest, MainGarleRaClass.frameView.paint);
				
				if (ident == 0) { MainGarleRaClass.frameView.invalidateRegion(x, y, x_end, y_end); }
			}
		break;
		
		case	17:	{ 	// Draw rendered text in the pen color
				int ident = selectBitmap(inBuffer);
				int mode      = MainGarleRaClass.getDword (inBuffer, 8);
				int style     = MainGarleRaClass.getDword (inBuffer, 12);
				int x         = MainGarleRaClass.getDword (inBuffer, 16);
				int y         = MainGarleRaClass.getDword (inBuffer, 20);
				int dx        = MainGarleRaClass.getDword (inBuffer, 24);
				int dy        = MainGarleRaClass.getDword (inBuffer, 28);
				
				// The text is rendered into frameCache's current text bitmap; a failure ends the
				// packet loop.
				if (MainGarleRaClass.frameView.frameCache.renderText (mode, style, dx, dy, inBuffer))
				{
					// The pen colour is set again because other cases may have left a different
					// colour in the paint.
					MainGarleRaClass.frameView.paint.setARGB(alpha, penRed, green, blue);
					
					MainGarleRaClass.frameView.canvas.drawBitmap(MainGarleRaClass.frameView.frameCache.textBitmaps[MainGarleRaClass.frameView.frameCache.currentBitmap], x, y, MainGarleRaClass.frameView.paint);
					
					if (ident == 0) { MainGarleRaClass.frameView.invalidateRegion(x, y, x + dx, y + dy); }
					
				}
				else { return false; }
			}
			break;
		
		case	19:
		{ 	// Draw rendered text in the given color
			int ident = selectBitmap(inBuffer);
			int mode = MainGarleRaClass.getDword (inBuffer, 8);
			int style = MainGarleRaClass.getDword (inBuffer, 12);
			
			// These locals hide the green and blue pen fields inside this case.
			int red = MainGarleRaClass.getDword (inBuffer, 16);
			int green = MainGarleRaClass.getDword (inBuffer, 20);
			int blue = MainGarleRaClass.getDword (inBuffer, 24);
			
			int x = MainGarleRaClass.getDword (inBuffer, 28);
			int y = MainGarleRaClass.getDword (inBuffer, 32);
			int dx = MainGarleRaClass.getDword (inBuffer, 36);
			int dy = MainGarleRaClass.getDword (inBuffer, 40);
			
			if (MainGarleRaClass.frameView.frameCache.renderColoredText (mode, style, dx, dy, inBuffer))
			{
				// Draws the rendered text in the packet's colour at full opacity; the paint is not
				// reset to the pen afterward.
				MainGarleRaClass.frameView.paint.setARGB(255, red, green, blue);
				
				MainGarleRaClass.frameView.canvas.drawBitmap(MainGarleRaClass.frameView.frameCache.textBitmaps[MainGarleRaClass.frameView.frameCache.currentBitmap], x, y, MainGarleRaClass.frameView.paint);
				
				if (ident == 0) { MainGarleRaClass.frameView.invalidateRegion(x, y, x + dx, y + dy); }
				
			}
			else { return false; }
		}
		break;
		
		case	20: { // Set gesture timing
				
				// Three timing values at offsets 4, 8 and 12; queueIdle compares
				// mdownMaxGestureTime with the time since the press.
				MainGarleRaClass.mdownGestureWait = MainGarleRaClass.getDword (inBuffer, 4);
				MainGarleRaClass.mdownMaxGestureTime = MainGarleRaClass.getDword (inBuffer, 8);
				MainGarleRaClass.mdownMotionTolerance = MainGarleRaClass.getDword (inBuffer, 12);
				
				int ignoreGestureMode = MainGarleRaClass.getDword (inBuffer, 16);
				
				// Any nonzero value sets the flag.
				if (ignoreGestureMode != 0)
				{
					MainGarleRaClass.mdownGestureShow = true;
				}
				else
				{
					MainGarleRaClass.mdownGestureShow = false;
				}
				
				// The indicator is refreshed at once so the new setting shows.
				FrameGarleRaClass.updateGestureIndicator ();
			}
		break;

		case	21: { // Set compose mode
				
				int mode   = MainGarleRaClass.getDword (inBuffer, 4);
				
				// Remembered for image copies
				
				MainGarleRaClass.frameView.rasterOp = mode;
				
				// The mode is kept in rasterOp so case 6 can choose the per-line path for modes
				// other than 0, 3 and 10.
				switch (mode)
				{
					case 10:
					{
						// XOR with white -> inverting XOR
						
						setColorsInverted(false);
						// XOR against white RGB with the alpha byte at 0.
						MainGarleRaClass.frameView.paint.setXfermode(new PixelXorXfermode(Color.argb(0, 255, 255, 255)));
					}
					break;
						
					case 3:
					{
						// XOR with black
						
						setColorsInverted(false);
						MainGarleRaClass.frameView.paint.setXfermode(new PixelXorXfermode(Color.argb(255, 0, 0, 0)));
					}
					break;
						
					case 1:
					{
						setColorsInverted(false);
						// Modes 1 and 2 keep normal pens and combine by multiply or screen.
						MainGarleRaClass.frameView.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
					}
					break;
					
					case 2:
					{
						setColorsInverted(false);
						MainGarleRaClass.frameView.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
					}
					break;
					
					case 4:
					{
						// Modes 4 and 8 use the same blends with inverted pens, mirroring the
						// inverted-destination ops in case 6.
						setColorsInverted(true);
						MainGarleRaClass.frameView.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
					}
					break;

					case 8:
					{
						setColorsInverted(true);
						MainGarleRaClass.frameView.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
					}
					break;
						
					default: // Overwrite etc
					{
						// Any other mode turns inversion off and draws normally.
						setColorsInverted(false);
						MainGarleRaClass.frameView.paint.setXfermode(null); // Normal
					}
					break;
				}
			}
		break;
		
		case	22: { // BACKEND ERROR
				
				// The backend's own error code is passed to endit, and the false return ends the
				// packet loop.
				int errorCode = MainGarleRaClass.getDword (inBuffer, 4);
				
				MainGarleRaClass.endit (errorCode, 0);
				
				return false;
			}
		
		case 23: {
				// Resets bitmap ident through the cache; it is not unbound from the canvas first.
				int ident = MainGarleRaClass.getDword (inBuffer, 4);
				
				FrameGarleRaClass.bitmapCache.resetBitmap(ident);
			}
		break;
		
		case	24: { // Send asset
				// Layout: offset at 4, resource id at 8, then the name bytes up to the packet
				// size.
				int len = size - 12;
				int offset = MainGarleRaClass.getDword (inBuffer, 4);
				int resourceId = MainGarleRaClass.getDword (inBuffer, 8);
				byte data [] = new byte[len];
				System.arraycopy (inBuffer, 12, data, 0, len);
				
				// The name uses the platform default charset.
				String url = new String (data);
				
				MainGarleRaClass.SendAssets(url, offset, resourceId);
			}
		break;
		
		case	25: { // Send asset handle
				// Same as case 24 but without the offset field, so the name starts at 8.
				int len = size - 8;
				int resourceId = MainGarleRaClass.getDword (inBuffer, 4);
				byte data [] = new byte[len];
				System.arraycopy (inBuffer, 8, data, 0, len);
				
				String url = new String (data);
				
				MainGarleRaClass.SendAssetsHandle(url, resourceId);
			}
		break;
		
		case	26: { // Set OS environment variables on Java side

				try
				{
					// Global flags for the rest of the run: build type, debug bits and client
					// control flags.
					MainGarleRaClass.buildType 	 = MainGarleRaClass.getDword (inBuffer, 4);
					if ((MainGarleRaClass.debugType&1) != 0)
					{
						MainGarleRaClass.debugType = MainGarleRaClass.getDword (inBuffer, 8);
					}
					else
					{
						MainGarleRaClass.debugType = MainGarleRaClass.getDword (inBuffer, 8);
						AndroidVersionClass.writeDebugLog(true, 1, "JavaDebugStartFromEnvironment");
					}
					MainGarleRaClass.clientControlFlags	= MainGarleRaClass.getDword (inBuffer, 12);
					
					// Get asset resource language
					
					byte lang[] = new byte[size - 16];
					// The asset language fills the packet after the 16-byte header.
					System.arraycopy (inBuffer, 16, lang, 0, size - 16);
					
					String assetLanguage = new String (lang, "UTF-16LE");
					
					// Debug bit 1024 together with no hardware keyboard removes the view's
					// movement method.
					if (((MainGarleRaClass.debugType&1024) != 0) && UpdateUtils.hasNoHardwareKeyboard())
					{
						MainGarleRaClass.frameView.setMovementMethod(null);
					}
					
					// With debug bit 512 clear, rendering is forced to stage 1 and the OpenGL
					// layer is hidden just below.
					if (((MainGarleRaClass.debugType&512) == 0))
					{
						MainGarleRaClass.openGlSuccessStage = 1;
					}

					if ((MainGarleRaClass.openGlSuccessStage == 1) && (MainGarleRaClass.openGlLayer != null))
					{
						MainGarleRaClass.openGlLayer.setVisibility(View.GONE);
					}

					File sdDir;
					File sdDirAlt;
					
					sdDir = MainGarleRaClass.thisClass.getFilesDir ();
					sdDirAlt = MainGarleRaClass.thisClass.getCacheDir ();
					
					MainGarleRaClass.profilePath			=	sdDir.getAbsolutePath();
					String altCachePath =	sdDirAlt.getAbsolutePath();
					
					// Packs the render stage, screen class and locale: stage 1, a phone and en/US
					// give "AJMen_US".
					String configLang   =	"A" + (MainGarleRaClass.openGlSuccessStage == 1 ? "J" : "O") +
											(UpdateUtils.isTabletScreen() ? "T" : "M") + Locale.getDefault().getLanguage()+
											"_"+Locale.getDefault().getCountry();

					// A trailing slash is ensured so "config/" can be appended directly.
					if (!MainGarleRaClass.profilePath.endsWith("/"))
					{
						MainGarleRaClass.profilePath = MainGarleRaClass.profilePath + "/";
					}
					
					byte bprofilePath[] = MainGarleRaClass.profilePath.getBytes("UTF-16LE");
					
					// The backend gets the files directory first through libIO(58), and then its
					// "config/" subdirectory through libIO(13).
					MainGarleRaClass.libIO (58, bprofilePath.length, bprofilePath);
					
					MainGarleRaClass.profilePath = MainGarleRaClass.profilePath + "config/"; // Path with slash and subdirectory
					
					bprofilePath = MainGarleRaClass.profilePath.getBytes("UTF-16LE");
					
					MainGarleRaClass.libIO (13, bprofilePath.length, bprofilePath); // 'ProfilePath'
					
					// Unpack the resources for the asset language
					
					MainGarleRaClass.thisClass.UnpackResources(assetLanguage);

					// Send the APK path to the backend
					
					if ((MainGarleRaClass.debugType&4096) !=0)
					{
						// The APK path is sent only when debug bit 4096 is set.
						String apkPath = MainGarleRaClass.thisClass.getApplicationInfo().sourceDir;
						byte binApkPath[] = apkPath.getBytes("UTF-16LE");
						if (binApkPath.length != 0) { MainGarleRaClass.libIO(84, binApkPath.length, binApkPath); }
					}
					
					// Paths and names go to the backend as UTF-16LE; empty values are not sent.
					String device = Build.BRAND;
					byte binDevice[] = device.getBytes("UTF-16LE");
					if (binDevice.length != 0) { MainGarleRaClass.libIO(38, binDevice.length, binDevice); }
					
					try
					{
						// The Wi-Fi MAC address string is sent through libIO(80) when available;
						// any failure in this block is ignored.
						WifiManager wifiMan = (WifiManager) MainGarleRaClass.thisClass.getSystemService(Context.WIFI_SERVICE);
						WifiInfo wifiInf = wifiMan.getConnectionInfo();
						
						if (wifiInf != null)
						 {
							 String macAdr = wifiInf.getMacAddress();
							 
							 if (macAdr != null)
							 {
								 byte binMac[] = macAdr.getBytes("UTF-16LE");
								 if (binMac.length != 0) { MainGarleRaClass.libIO(80, binMac.length, binMac); }
							 }
						 }
					}
					catch (Exception e) { }
					
					// The start-up document is sent once and then cleared, so a later case 26 does
					// not send it again.
					if (MainGarleRaClass.startUpFile != null)
					{
						byte iDoc[] = MainGarleRaClass.startUpFile.getBytes("UTF-16LE");
						
						if (iDoc.length != 0) { MainGarleRaClass.libIO (39, iDoc.length, iDoc); }
						MainGarleRaClass.startUpFile = null;
					}
					
					// The cache directory goes out through libIO(14) and the home path through
					// libIO(15).
					byte assetsPathBytes[] = altCachePath.getBytes("UTF-16LE");
					MainGarleRaClass.libIO (14, assetsPathBytes.length, assetsPathBytes);
					
					byte homePathBytes[] = MainGarleRaClass.getHomePath().getBytes("UTF-16LE");
					MainGarleRaClass.libIO (15, homePathBytes.length, homePathBytes);
					
					// Set the sorting table
					
					buildCollationTable ();
					
					// The collation table is built before the locale string is sent through
					// libIO(29).
					byte localeData[] = configLang.getBytes("UTF-16LE");
					MainGarleRaClass.libIO (29, localeData.length, localeData);
					
					// Inches are used only for the US country code.
					if (Locale.getDefault().getCountry().equals("US")) DialogFactory.usesInches = true;
					else DialogFactory.usesInches = false;
					
				}
				catch (UnsupportedEncodingException e)
				{
					// Any UTF-16LE failure in this setup ends the app with code 7.
					MainGarleRaClass.endit(0, 7);
					return false;
				}
			}
		break;

		case	27: { // Get Asset Directory
				AssetManager assetManager = MainGarleRaClass.thisClass.getAssets();
				
				try
				{
					// Lists only the top level of the assets folder.
					String assetFiles[] = assetManager.list("");
					
					// The list is built as "#name#name#", with '#' before the first entry and
					// after each one.
					String outputDir = new String("#");
					
					int thisIdx;
					
					int fnSize = assetFiles.length;

					int assetCount = 0;

					// 0: non-font assets, otherwise font assets

					int specify = MainGarleRaClass.getDword (inBuffer, 4);

					for (thisIdx = 0; thisIdx<fnSize; thisIdx++)
					{
						// Only names ending in ".mp3" take part; the rest are skipped.
						boolean processHere = assetFiles[thisIdx].endsWith(".mp3");

						if (processHere)
						{
							// Font files carry their real extension before ".mp3"; specify 0 keeps
							// the non-font ones, anything else keeps the fonts.
							boolean processPS = (assetFiles[thisIdx].endsWith(".pfa.mp3")) || (assetFiles[thisIdx].endsWith(".pfb.mp3"))
									|| (assetFiles[thisIdx].endsWith(".ttc.mp3")) || (assetFiles[thisIdx].endsWith(".ttf.mp3"))
									 || (assetFiles[thisIdx].endsWith(".otf.mp3"));

							if (specify == 0)
							{
								processHere = !processPS;
							}
							else
							{
								processHere = processPS;
							}
						}

						if (processHere)
						{
							// Strips the ".mp3" suffix: "a.ttf.mp3" becomes "a.ttf".
							String firstName = assetFiles[thisIdx].substring(0, assetFiles[thisIdx].length() - 4);

							outputDir += firstName;
							outputDir += "#";

							assetCount++;
						}
					}
					
					byte bytesAssetList[];
					
					try
					{
						// For fonts the low byte of the leading '#' is overwritten with the count:
						// "#a.ttf#" is sent with a first byte of 1. The byte cast wraps counts
						// above 255.
						if (specify != 0)	{
									bytesAssetList = outputDir.getBytes("UTF-16LE");
									bytesAssetList[0] = (byte) (assetCount);
								}
						else {
							// For other assets a second '#' is added and its low byte zeroed, so
							// the list ends with a UTF-16 NUL: "#b.dat##" is sent as "#b.dat#"
							// plus a zero character.
							outputDir += '#';
							bytesAssetList = outputDir.getBytes("UTF-16LE");
							bytesAssetList[bytesAssetList.length - 2] = 0;
						}

						// The list goes back through libIO(12).
						MainGarleRaClass.libIO (12, bytesAssetList.length, bytesAssetList);
					}
					catch (UnsupportedEncodingException e)
					{
						MainGarleRaClass.endit (0, 8);
						return false;
					}
				}
				catch (IOException e)
				{
					// Failure to list the assets ends the app with code 9.
					MainGarleRaClass.endit (0, 9);
					return false;
				}
				
			}
		break;
		
		case	28: { // Draw text
				int ident = selectBitmap(inBuffer);
				
				int x = MainGarleRaClass.getDword (inBuffer, 8);
				int y = MainGarleRaClass.getDword (inBuffer, 12);
				
				int mode = MainGarleRaClass.getDword (inBuffer, 16);
				
				int len = MainGarleRaClass.getDword (inBuffer, 20);
				
				int _x = MainGarleRaClass.getDword (inBuffer, 32);
				
				int _y = MainGarleRaClass.getDword (inBuffer, 36);
				int _dx = MainGarleRaClass.getDword (inBuffer, 40);
				int _dy = MainGarleRaClass.getDword (inBuffer, 44);
				
				// The run is rendered first; only mode 0 draws it, other modes just render it.
				if (MainGarleRaClass.frameView.frameCache.renderTextRun(x, y, len, _dx, _dy, inBuffer))
				{
					if (mode == 0)
					{
						// With len 1 the packet also carries a background colour at 28 and a text
						// colour at 24.
						if (len == 1)
						{
							// Fill the background
							int color;
							
							// Fills the text box with the opaque background before the text goes
							// on top.
							color = MainGarleRaClass.getDword (inBuffer, 28);
							
							MainGarleRaClass.frameView.paint.setARGB(255, (color & 0xFF), ((color>>8) & 255), ((color>>16) & 255));
							MainGarleRaClass.frameView.canvas.drawRect(_x, _y, _x + _dx, _y + _dy, MainGarleRaClass.frameView.paint);
							
							// Set the text color
							
							color = MainGarleRaClass.getDword (inBuffer, 24);
							
							MainGarleRaClass.frameView.paint.setARGB(255, (color & 0xFF), ((color>>8) & 255), ((color>>16) & 255));
							
						}
						// Draw the rendered text
						
						MainGarleRaClass.frameView.canvas.drawBitmap(MainGarleRaClass.frameView.frameCache.textBitmaps[MainGarleRaClass.frameView.frameCache.currentBitmap], _x, _y, MainGarleRaClass.frameView.paint);
						// Invalidates the text box at (_x, _y), not the render position (x, y).
						if (ident == 0) { MainGarleRaClass.frameView.invalidateRegion(_x, _y, _x + _dx, _y + _dy); }
					}
					
				}
				else { return false; }
			}
		break;
		
		case	29: {
				// Chooses which text bitmap the later text cases draw.
				MainGarleRaClass.frameView.frameCache.setCurrentBitmap(MainGarleRaClass.getDword(inBuffer, 4));
			}
		break;
			
		case	30: { // Send bitmap pixels to the backend
				int ident = MainGarleRaClass.getDword (inBuffer, 4);
				
				int x = MainGarleRaClass.getDword (inBuffer, 8);
				int y = MainGarleRaClass.getDword (inBuffer, 12);
				int dx = MainGarleRaClass.getDword (inBuffer, 16);
				int dy = MainGarleRaClass.getDword (inBuffer, 20);
				int bufDepth = MainGarleRaClass.getDword (inBuffer, 24);
				int bottomToTop = MainGarleRaClass.getDword (inBuffer, 28);
				
				// Does not select a bitmap; it reads straight from the cached bitmap ident.
				if (!sendBitmapPixels(FrameGarleRaClass.bitmapCache.getBitmap(ident), x, y, dx, dy, bufDepth, bottomToTop))
				{return false;}
			}
			break;
			
		case 31: { // Draw bitmap with transparency by alpha
				try
				{
					int ident = selectBitmap(inBuffer);
					
					int x = MainGarleRaClass.getDword (inBuffer, 8);
					int y = MainGarleRaClass.getDword (inBuffer, 12);
					int dx = MainGarleRaClass.getDword (inBuffer, 16);
					int dy = MainGarleRaClass.getDword (inBuffer, 20);

					int identSrc = MainGarleRaClass.getDword (inBuffer, 24);
					int xs = MainGarleRaClass.getDword (inBuffer, 28);
					int ys = MainGarleRaClass.getDword (inBuffer, 32);

					int modeFlags = MainGarleRaClass.getDword (inBuffer, 36);

					int transparency = MainGarleRaClass.getDword (inBuffer, 40);
					
					// The whole area is read at once, so memory grows with dx * dy.
					int bmpData[] = new int[dx*dy];
					
					FrameGarleRaClass.bitmapCache.getBitmap(identSrc).getPixels(bmpData, 0, dx, xs, ys, dx, dy);

					if (modeFlags != 0)
					{
						// Alpha becomes 255 - transparency for every pixel: 64 gives alpha 191,
						// with RGB kept.
						for (int _x=0; _x<dx*dy; _x++)
						{
							bmpData[_x] = (bmpData[_x] & 0x00FFFFFF) | ((255-transparency) << 24);
						}
					}
					else
					{
						for (int _x=0; _x<dx*dy; _x++)
						{
							// Darken each color component, clamped at 0
							
							int color = bmpData[_x];
							
							// Each channel is darkened by transparency and clamped at 0:
							// 0xFF804010 with 0x30 gives red 0x50, green 0x10 and blue 0.
							int colorR = ((color>>>16) & 0xFF) - transparency;
							if (colorR < 0) { colorR = 0; }
							int colorG = ((color>>>8) & 0xFF) - transparency;
							if (colorG < 0) { colorG = 0; }
							int colorB = (color & 0xFF) - transparency;
							if (colorB < 0) { colorB = 0; }
							
							// The darkened pixels are fully opaque.
							bmpData[_x] = Color.argb(255, colorR, colorG, colorB);
						}
					}
					
					// Drawn at the destination with alpha honoured, so mode 1's reduced alpha
					// blends.
					drawPixels(ident, x, y, dx, dy, bmpData);
				}
				catch (OutOfMemoryError e)
				{
					MainGarleRaClass.endit(0, 65299);
					return false;
				}
			}
			break;
			
		case 32: // SetTransform command
			// The transparency at offset 4 is always stored; it is used by case 6.
			MainGarleRaClass.frameView.alpha = MainGarleRaClass.getDword(inBuffer, 4);

			// A packet of just 8 bytes changes only the transparency and keeps the current matrix.
			if (size != 8)
			{
				float matrix[] = new float [9];

				// Each entry is an integer part plus a fraction over divisor: with divisor 65536,
				// the pair (1, 32768) gives 1.5.
				float divisor = (float)MainGarleRaClass.getDword(inBuffer, 8);

				// Packet order (offsets 12 to 56) is scaleX, skewY, skewX, scaleY, transX, transY;
				// they are placed into Android's row-major order (0 scaleX, 1 skewX, 2 transX, 3
				// skewY, 4 scaleY, 5 transY).
				matrix[0] = (float)MainGarleRaClass.getDword(inBuffer, 12) +
						 ((float)MainGarleRaClass.getDword(inBuffer, 16) / divisor);
				matrix[3] = (float)MainGarleRaClass.getDword(inBuffer, 20) +
						 ((float)MainGarleRaClass.getDword(inBuffer, 24) / divisor);
				matrix[6] = 0.0f;
				matrix[1] = (float)MainGarleRaClass.getDword(inBuffer, 28) +
						 ((float)MainGarleRaClass.getDword(inBuffer, 32) / divisor);
				matrix[4] = (float)MainGarleRaClass.getDword(inBuffer, 36) +
						 ((float)MainGarleRaClass.getDword(inBuffer, 40) / divisor);
				matrix[7] = 0.0f;
				matrix[2] = (float)MainGarleRaClass.getDword(inBuffer, 44) +
						 ((float)MainGarleRaClass.getDword(inBuffer, 48) / divisor);
				matrix[5] = (float)MainGarleRaClass.getDword(inBuffer, 52) +
						 ((float)MainGarleRaClass.getDword(inBuffer, 56) / divisor);
				matrix[8] = 1.0f;

				Matrix transformation = new Matrix();

				// Build the affine Matrix

				transformation.setValues(matrix);

				// The matrix replaces any earlier transform on the shared canvas.
				MainGarleRaClass.frameView.canvas.setMatrix(transformation);
			}
			break;

		case 33: // ResetTransform command
			// A null matrix sets the canvas back to identity, and transparency returns to opaque.
			MainGarleRaClass.frameView.canvas.setMatrix(null);
			MainGarleRaClass.frameView.alpha = 255;
			break;

		case 35: { // Mask image with transparency by 1 bit
				try
				{
					byte bmpData[];
					int ident = selectBitmap(inBuffer);
					
					int x = MainGarleRaClass.getDword (inBuffer, 8);
					int y = MainGarleRaClass.getDword (inBuffer, 12);
					int dx = MainGarleRaClass.getDword (inBuffer, 16);
					int dy = MainGarleRaClass.getDword (inBuffer, 20);

					int identSrc = MainGarleRaClass.getDword (inBuffer, 24);
					int xs = MainGarleRaClass.getDword (inBuffer, 28);
					int ys = MainGarleRaClass.getDword (inBuffer, 32);
					
					int modeFlags = MainGarleRaClass.getDword (inBuffer, 36);
					
					// Source pixels are read first; mask bits then clear the pixels that are to
					// stay transparent.
					int bmpData32[] = new int[dx*dy];
					
					FrameGarleRaClass.bitmapCache.getBitmap(identSrc).getPixels(bmpData32, 0, dx, xs, ys, dx, dy);
					
					// The mask bits are read from the packet buffer itself.
					bmpData = inBuffer;
					
					// Bits are read most significant first and run on across rows with no padding
					// per row.
					int byteOffset = 40; // Mask bits start here
					int byteMask = 0x80;
					int bmpOffset = 0;
					
					if (modeFlags != 0)
					{
						// With modeFlags set, the mask rows are applied bottom-up, starting at the
						// last row.
						bmpOffset = (dy-1) * dx;
						for (int y2=dy-1; y2>=0; y2--)
						{
							for (int x2=0; x2<dx; x2++)
							{
								if ((bmpData[byteOffset] & byteMask) == 0)
								{
									bmpData32[bmpOffset] = 0;
								}
								
								bmpOffset++;
								
								if (byteMask == 1)
								{
									byteMask = 0x80;
									++byteOffset;
								}
								else
								{
									byteMask >>= 1; // next bit
								}
							}
							// After a row the offset has moved dx forward; going back 2 * dx lands
							// at the start of the row above: dx = 3 goes from 6 back to 0.
							bmpOffset -= dx * 2;
						}
					}
					else
					{
						for (int y2=0; y2<dy; y2++)
						{
							for (int x2=0; x2<dx; x2++)
							{
								// A clear bit makes the pixel 0, which is transparent black; a set
								// bit keeps the source pixel.
								if ((bmpData[byteOffset] & byteMask) == 0)
								{
									bmpData32[bmpOffset] = 0;
								}
								
								bmpOffset++;
								
								if (byteMask == 1)
								{
									byteMask = 0x80;
									++byteOffset;
								}
								else
								{
									byteMask >>= 1; // next bit
								}
							}
						}
					}
					
					// Because alpha is honoured, the zeroed pixels leave the destination as it
					// was.
					drawPixels(ident, x, y, dx, dy, bmpData32);
				}
				catch (OutOfMemoryError e)
				{
					MainGarleRaClass.endit(0, 65300);
					return false;
				}
			}
		break;

		case 36: // FlushView()
		{
			// Flushes at once when not called from the idle poll, when the surface needs a reset,
			// or when invalidation is suppressed by case 59.
			if (!bPoll || (FrameGarleRaClass.surfaceNeedsReset) || MainGarleRaClass.frameView.invalidateSuppressed)
			{
				// While lateFullScreenCounter is positive the flush is only recorded in
				// lateFsPaintUnlock (2 here, 1 for the deferred path).
				if (MainGarleRaClass.lateFullScreenCounter > 0)
				{
					MainGarleRaClass.lateFsPaintUnlock = 2;
				}
				else
				{
					// Clears any deferred flush before sending libIO(18).
					FrameGarleRaClass.pendingFlushTime = 0;
					MainGarleRaClass.libIO (18, 0, null);
				}
			}
			else
			{
				if (MainGarleRaClass.lateFullScreenCounter > 0)
				{
					MainGarleRaClass.lateFsPaintUnlock = 1;
				}
				else
				{
					// Defers the flush: the time is noted and a 1-pixel invalidate triggers a
					// repaint; pollServer sends libIO(18) itself if it is still pending after 500
					// ms.
					FrameGarleRaClass.pendingFlushTime = SystemClock.uptimeMillis();
					MainGarleRaClass.frameView.invalidateRegion(0, 0, 1, 1);
				}
			}
			break;
		}
		
		case 37: { // Fill a translucent rectangle
				int ident = selectBitmap(inBuffer);
				int x          = MainGarleRaClass.getDword (inBuffer, 8);
				int y          = MainGarleRaClass.getDword (inBuffer, 12);
				int dx         = MainGarleRaClass.getDword (inBuffer, 16);
				int dy         = MainGarleRaClass.getDword (inBuffer, 20);
				int rgb        = MainGarleRaClass.getDword (inBuffer, 24);
				int perc       = MainGarleRaClass.getDword (inBuffer, 28);
				
				// perc is how transparent the fill is: 64 gives alpha 191.
				int perc_inv = 255 - perc;
				
				MainGarleRaClass.frameView.paint.setARGB(perc_inv, (rgb & 255), ((rgb>> 8) & 255), ((rgb>>16) & 255));
				
				int xe = x + dx;
				int ye = y + dy;
				MainGarleRaClass.frameView.canvas.drawRect(x, y, xe, ye, MainGarleRaClass.frameView.paint);
				
				// The pen colour is put back after the translucent fill.
				MainGarleRaClass.frameView.paint.setARGB(alpha, penRed, green, blue);
				
				if (ident == 0) { MainGarleRaClass.frameView.invalidateRegion(x, y, xe, ye); }
			}
		break;
		
		case 38:
			// Stored on the frame view; this class does not read it.
			MainGarleRaClass.frameView.extraOffset = MainGarleRaClass.getDword (inBuffer, 4);
		break;
		
		case 39: { // Set caption
				// The caption text fills the packet after the opcode.
				int len = size - 4;
				
				// Load string
				
				try
				{
					byte data [] = new byte[len];
					System.arraycopy (inBuffer, 4, data, 0, len);
					
					String text = new String (data, "UTF-16LE");
					MainGarleRaClass.mainCaption.setText (text);
				}
				catch (UnsupportedEncodingException e)
				{
					MainGarleRaClass.endit (0, 13);
				}
			}
		break;
		
		case 40: { // Backend reports OOM

				// Release memory

				MainGarleRaClass.terminated = true;

				// terminated is set first, so pollServer and queueIdle stop once this returns.
				MainGarleRaClass.ReleaseMemory();

				MainGarleRaClass.libIO(26, 0, null);

				// Waits for the backend after libIO(26) before showing the message.
				MainGarleRaClass.waitForServerResponse(20, true);

				// Shows the out-of-memory text with the localized OK label from case 41.
				MainGarleRaClass.JavaMessage (DialogFactory.outOfMemoryText, DialogFactory.okLabel, true, bPoll);
				return false;
		}
		
		case 41: // Load localized strings (zero-terminated UTF-16, '&' marks removed)
		{
			int readPos = 4;
			int stringIndex = 0;

			// Scans in two-byte steps from offset 4; stopping at size - 1 keeps i + 1 inside the
			// buffer.
			for (int i=4; i<size-1; i+=2)
			{
				try
				{
					// A zero code unit ends one string; its bytes run from readPos up to i.
					if ((inBuffer[i] == '\0') && (inBuffer[i+1] == '\0'))
					{
						byte [] output = new byte[i - readPos];
						
						int off = 0;
						boolean allowed = true;
						while (readPos < i)
						{
							byte byte1 = inBuffer[readPos++];
							byte byte2 = inBuffer[readPos++];
							
							// A single '&' code unit is dropped and a second one right after it is
							// kept: "&OK" becomes "OK" and "A&&B" becomes "A&B".
							if (allowed && (byte1 == '&') && (byte2 == '\0'))
							{
								allowed = false;
								continue;
							}
							else allowed = true;
							
							output[off++] = byte1;
							output[off++] = byte2;
						}
						
						// Skips the terminator so readPos starts the next string.
						readPos += 2;
						
						// Strings are assigned by position, 0 to 14; any beyond 14 are ignored.
						switch (stringIndex)
						{
							case 0: DialogFactory.appName = new String (output, 0, off, "UTF-16LE"); break;
								
							case 1: DialogFactory.errorLabel = new String (output, 0, off, "UTF-16LE"); break;
								
							case 2: DialogFactory.outOfMemoryText      = new String (output, 0, off, "UTF-16LE"); break;
							
							case 3: DialogFactory.baseTitle = new String (output, 0, off, "UTF-16LE"); break;
								
							case 4: DialogFactory.colorLabel = new String (output, 0, off, "UTF-16LE"); break;
							case 5: DialogFactory.okLabel = new String (output, 0, off, "UTF-16LE"); break;
							case 6: DialogFactory.cancelLabel = new String (output, 0, off, "UTF-16LE"); break;
							case 7: DialogFactory.yesLabel = new String (output, 0, off, "UTF-16LE"); break;
							case 8: DialogFactory.altLabel = new String (output, 0, off, "UTF-16LE"); break;
							case 9: DialogFactory.abortLabel = new String (output, 0, off, "UTF-16LE"); break;
							case 10: DialogFactory.retryLabel = new String (output, 0, off, "UTF-16LE"); break;
							case 11: DialogFactory.ignoreLabel = new String (output, 0, off, "UTF-16LE"); break;
							case 12: DialogFactory.cancelAllLabel = new String (output, 0, off, "UTF-16LE"); break;
							case 13: DialogFactory.extraLabel = new String (output, 0, off, "UTF-16LE"); break;
							case 14:
								// The fifteenth string is not stored as text; it becomes a long
								// toast.
								DialogFactory.messageToast = Toast.makeText(MainGarleRaClass.thisClass, new String (output, 0, off, "UTF-16LE"), Toast.LENGTH_LONG);
								break;
							default:
								break;
						}

						++stringIndex;
					}
				}
				catch (UnsupportedEncodingException e)
				{
					MainGarleRaClass.endit (0, 15);
					return false;
				}
			}
		}
		break;
		
		case	42: { // Get SDCARD MOUNT STATE
				
				int reportMountStatePacketSize = 1;
				
				// A single status byte is sent through libIO(27) after the state is refreshed.
				byte reportMountStatePacket [] = new byte[reportMountStatePacketSize];
				
				MainGarleRaClass.updateExternalStorageState();
				
				reportMountStatePacket[0] = (byte)MainGarleRaClass.esStatus;
				
				MainGarleRaClass.libIO(27, reportMountStatePacketSize, reportMountStatePacket);
				
			}
		break;
		
		case	43: { // Pass GnomeKDE Info
				if (!MainGarleRaClass.PassGnomeKdeInfo(MainGarleRaClass.getDword(inBuffer, 4)))
				{
					return false;
				}
			}
		break;

		case	44: { // Get clipboard data available state
				
				int reportFlagsPacketSize = 1;
				
				byte reportFlagsPacket [] = new byte[reportFlagsPacketSize];
				
				// Reports 1 when the clipboard holds text and 0 otherwise.
				if (MainGarleRaClass.clipBoard.hasText()) reportFlagsPacket[0] = (byte)1;
				else reportFlagsPacket[0] = (byte)0;
				
				MainGarleRaClass.libIO(27, reportFlagsPacketSize, reportFlagsPacket);
			}
		break;
		
		case	45: { // Get clipboard content
				try
				{
					// The clipboard text goes back through libIO(12) as UTF-16LE.
					byte clipString[] = MainGarleRaClass.clipBoard.getText().toString().getBytes("UTF-16LE");
					MainGarleRaClass.libIO(12, clipString.length, clipString);
				}
				catch (UnsupportedEncodingException e)
				{
					MainGarleRaClass.endit(0, 20);
					return false;
				}
			}
		break;
		
		case	46:	{ // Write to clipboard
				int len = size - 4;
				
				try
				{
					byte data [] = new byte[len];
					System.arraycopy (inBuffer, 4, data, 0, len);
					
					// The text fills the packet after the opcode.
					String clipData = new String (data, "UTF-16LE");
					
					MainGarleRaClass.clipBoard.setText(clipData);
				}
				catch (UnsupportedEncodingException e)
				{
					MainGarleRaClass.endit (0, 21);
				}
			}
		break;
		
		case 47:	{ // Show System Error
				try
				{
					int lenA = MainGarleRaClass.getDword (inBuffer, 4);
					int lenB = MainGarleRaClass.getDword (inBuffer, 8);
					int flags = MainGarleRaClass.getDword (inBuffer, 12);
					
					// Builds "System Error - A\nB" from the two optional UTF-16LE parts; either
					// part is left out when its length is 0.
					String errText = "System Error";
	
					if (lenA > 0)
					{
						byte errBytes [] = new byte[lenA];
						System.arraycopy (inBuffer, 16, errBytes, 0, lenA);
						String err2 = new String (errBytes, "UTF-16LE");
						
						errText += " - ";
						errText += err2;
					}
	
					if (lenB > 0)
					{
						byte errBytes [] = new byte[lenB];
						// The second part starts right after the first, at 16 + lenA.
						System.arraycopy (inBuffer, lenA + 16, errBytes, 0, lenB);
						String err2 = new String (errBytes, "UTF-16LE");
	
						errText += "\n";
						errText += err2;
					}
	
					// Nonzero flags pass true to JavaMessage and return false, which ends the
					// packet loop.
					if (flags != 0)
					{
						MainGarleRaClass.JavaMessage (errText, DialogFactory.okLabel, true, bPoll);
						return false;
					}
					else
					{
						MainGarleRaClass.JavaMessage (errText, DialogFactory.okLabel, false, bPoll);
					}
				}
				catch (UnsupportedEncodingException e)
				{
					MainGarleRaClass.endit(0, 22);
				}
		}
		break;
		
		case 48: { // Get date format and currency

				try
				{
					// The date pattern of the user's date setting goes back through libIO(65).
					String dt = ((SimpleDateFormat) DateFormat.getDateFormat(MainGarleRaClass.thisClass.getApplicationContext())).toPattern();

					byte datePacket[] = dt.getBytes("UTF-16LE");

					if (datePacket != null)
					{
						MainGarleRaClass.libIO (65, datePacket.length, datePacket);
					}
					else
					{
						// Signal that we couldn't retrieve a date
						MainGarleRaClass.libIO (65, 0, null);
					}
				}
				catch (UnsupportedEncodingException e)
				{
					MainGarleRaClass.endit (0, 28);
					return false;
				}
				
				try
				{
					String symbol;
					byte packet[];
					int fractionDigits = 2;
					
					try
					{
						// Currency data of the default locale; the symbol gets a trailing space.
						Currency cr = Currency.getInstance(Locale.getDefault());
						symbol = cr.getSymbol() + " ";
						fractionDigits = cr.getDefaultFractionDigits();
					}
					catch (IllegalArgumentException e)
					{
						// Locales without a currency make getInstance throw, so "$ " with 2 digits
						// is used.
						symbol = "$ "; // No currency for this locale
					}
					
					packet = symbol.getBytes("UTF-16LE");
					// The space's low byte carries the fraction digits: "€ " gives bytes AC 20 20
					// 00, sent as AC 20 02 00 for 2 digits.
					packet[packet.length-2] = (byte)fractionDigits;
					MainGarleRaClass.libIO (30, packet.length, packet);
				}
				catch (UnsupportedEncodingException e)
				{
					MainGarleRaClass.endit (0, 28);
					return false;
				}
			}
		break;
		
		case 51: {// Open URL
				try
				{
					// Only the idle poll opens URLs, and only when sendPlain is 0.
					if (bPoll)
					{
						int sendPlain = MainGarleRaClass.getDword (inBuffer, 4);
						
						if (sendPlain == 0)
						{
							int len = size - 8;
							byte data [] = new byte[len];
							System.arraycopy (inBuffer, 8, data, 0, len);
							
							String urlPacket = new String (data, "UTF-16LE");
							
							MainGarleRaClass.OpenUrl(urlPacket);
						}
					}
				}
				catch (UnsupportedEncodingException e)
				{
					MainGarleRaClass.endit (0, 35);
				}
			}
		break;

		case 52: { // Show dialog
				
				// Dialogs are shown only from the idle poll; other callers get the empty reply in
				// the else branch.
				if (bPoll)
				{
					
					int type = MainGarleRaClass.getDword (inBuffer, 4);
					
					// Refreshes before any dialog is opened.
					MainGarleRaClass.UpdateRefresh();
					
					switch (type)
					{
					// Types 1 and 23 go to the choice dialog together with the whole packet.
					case 1:
					case 23:
					    {
					        DialogFactory.showChoiceDialog(type, inBuffer, size);
					    }
					    break;

					case 15: // Insert picture
					case 16:
					case 17:
					    {
					        MainGarleRaClass.insertPicture(type);
					    }
					    break;

					case 14:
					{
						// dialogBusy is cleared before the file action is handled.
						DialogFactory.dialogBusy = false;
						DialogFactory.handleFileAction(inBuffer);
					}
					break;

					 case 24:
					 {
						 // Send document as attachment
						 LoginInfo loginInfo = new LoginInfo (inBuffer);

						 // Sends the file named by the first string, using the second string, and
						 // then closes the file dialog.
						 MainGarleRaClass.sendDocument(new File (loginInfo.getString (0)),
								MainGarleRaClass.getHomePathCacheDir(), loginInfo.getString (1));

						 MainGarleRaClass.thisClass.closeFileDialog(null, 0, null, null, null, null);
					 }
					 break;

					default:
					{
						int dialogId = type;

						// Types above 999 are mapped to a layout id; the colour dialog is shown as
						// a choice dialog.
						if (type > 999)
						{
						    DialogFactory.colorIndex = MainGarleRaClass.apc.getLayoutId(type);

							if (DialogFactory.colorIndex == LayoutIds.colorDialog)
							{
								DialogFactory.dialogBusy = false;
								DialogFactory.showChoiceDialog(type, inBuffer, size);
								break;
							}
							else if (DialogFactory.colorIndex == LayoutIds.colorPicker)
							{
								// Remember the ID of the color picker
								DialogFactory.backgroundIndex = -type;
								// The colour picker keeps -type in backgroundIndex and is shown as
								// dialog 3.
								DialogFactory.pickerMode = 1;
								dialogId = 3;
							}
						}
						// removeDialog makes the activity build the dialog again instead of
						// reusing a cached one, so it shows current data.
						MainGarleRaClass.thisClass.removeDialog(dialogId);
						DialogFactory.dialogBusy = false;
						MainGarleRaClass.thisClass.showDialog(dialogId);
					}
					}
				}
				else
				{
					// An empty reply stands for no selection when not polling.
					MainGarleRaClass.libIO(12, 0, null); // Zero length string means no selection
				}
			
			break;
			}
			
			case	54: {// Display wait dialog
				
				try
				{
					// Cleared at the start, so pollServer will not close the dialog this packet
					// sets up.
					MainGarleRaClass.swapWait = false;
					
					// Byte 4 selects: 0 show a new dialog, 1 update progress, 2 close.
					switch (inBuffer[4])
					{
					case	0: {// Replace an already existing dialog
							
							// Any open wait dialog is dismissed before a new one is made.
							if (MainGarleRaClass.waitDlg != null)
							{
								MainGarleRaClass.waitDlg.dismiss();
								MainGarleRaClass.waitDlg = null;
							}
							
							// While case 71's counter is above zero the old dialog is closed but
							// no new one is shown.
							if (FrameGarleRaClass.suspendCounter > 0) { break; }
							
							String strTitle;
							String strText;
							
							int nTitle;
							int nText;
							
							// Title length at 8 and title bytes from 12; the text length dword
							// follows the title, then the text.
							nTitle = MainGarleRaClass.getDword (inBuffer,  8);
							
							int packetReadOffset = 12;
							
							if (nTitle > 0)
							{
							    byte data [] = new byte[nTitle];
								System.arraycopy (inBuffer, packetReadOffset, data, 0, nTitle);
								strTitle = new String (data, "UTF-16LE");
								packetReadOffset += nTitle;
							}
							else strTitle = "";
							
							nText = MainGarleRaClass.getDword (inBuffer,  packetReadOffset);
							packetReadOffset += 4;
							if (nText > 0)
							{
							    byte data [] = new byte[nText];
								System.arraycopy (inBuffer, packetReadOffset, data, 0, nText);
								strText = new String (data, "UTF-16LE");
							}
							else strText = DialogFactory.extraLabel;
							  
							// Byte 5 is the progress in percent; values above 100 ask for an
							// indeterminate bar.
							int progress = inBuffer[5];
						
							MainGarleRaClass.waitDlg = new ProgressDialog(MainGarleRaClass.thisClass);
						
							MainGarleRaClass.waitDlg.setTitle (strTitle);
							MainGarleRaClass.waitDlg.setMessage (strText);
							
							MainGarleRaClass.waitDlg.setIcon(2130837518);
							
							MainGarleRaClass.waitDlg.setMax(100);
							
							// Indeterminate dialogs do not dim the window behind them.
							if (progress > 100)
							{
								MainGarleRaClass.waitDlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
								MainGarleRaClass.waitDlg.setIndeterminate(true);
							}
							else
							{
								MainGarleRaClass.waitDlg.setIndeterminate(false);
								MainGarleRaClass.waitDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								MainGarleRaClass.waitDlg.setProgress(progress);
							}
						
							// Byte 6 makes the dialog cancelable through a CancelListener bound to
							// this handler.
							if (inBuffer[6] != 0)
							{
								MainGarleRaClass.waitDlg.setCancelable(true);
								MainGarleRaClass.waitDlg.setOnCancelListener(new CancelListener(this));
							}
							else
							{
								MainGarleRaClass.waitDlg.setCancelable(false);
							}

							MainGarleRaClass.waitDlg.show();
						}
					break;
						
					case	1: {// Update progress
							
							if (MainGarleRaClass.waitDlg != null)
							{
								// Progress updates are ignored when no dialog is open.
								MainGarleRaClass.waitDlg.setProgress(inBuffer[5]);
							}
						}
					break;
						
					case	2: {// Close dialog
							
							if (MainGarleRaClass.waitDlg != null)
							{
								MainGarleRaClass.waitDlg.dismiss();
								MainGarleRaClass.waitDlg = null;
							}
						}
					break;

					default:
					break;
					}
				}
				catch (UnsupportedEncodingException e)
				{
					MainGarleRaClass.endit(0, 44);
				}
			}
		break;
		
		case 55: { // Switch the full screen flag
			// Byte 4 sets or clears bit 0 of the full-screen flags; ToggleFullScreen(false) then
			// applies them.
			if (inBuffer[4] != 0)
			{
				MainGarleRaClass.fullScreenFlags |= 1;
			}
			else
			{
				MainGarleRaClass.fullScreenFlags &= ~1;
			}
			
			MainGarleRaClass.ToggleFullScreen(false);
		}
		break;
		
		case 56: { // Resize the main bitmap, keeping its content
				// The resize happens only at render stage 1; surfaceNeedsReset is cleared below in
				// every case.
				if (MainGarleRaClass.openGlSuccessStage == 1)
				{
					int dx = MainGarleRaClass.getDword(inBuffer, 4);
					int dy = MainGarleRaClass.getDword(inBuffer, 8);
					
					// Bitmap 0 is unbound from the canvas before it is replaced.
					restoreDisplayBitmap(0);
					
					// Stale content is dropped: the bitmap is recreated empty at the new size.
					if (FrameGarleRaClass.displayBitmapStale)
					{
						// Old content is stale: just recreate the bitmap
						
						FrameGarleRaClass.bitmapCache.releaseBitmap(0);
						FrameGarleRaClass.bitmapCache.createBitmap(0, dx, dy, 0);
						FrameGarleRaClass.displayBitmapStale = false;
					}
					else
					{
						try
						{
							Bitmap old = FrameGarleRaClass.bitmapCache.getBitmap(0);
							
							int src_x = old.getWidth();
							int src_y = old.getHeight();

							// Copies the top-left overlap: 800x600 resized to 640x800 copies
							// 640x600.
							src_x = src_x > dx ? dx : src_x;
							src_y = src_y > dy ? dy : src_y;

							// Takes id 0 out of the cache while the old bitmap object stays
							// referenced here for the copy.
							FrameGarleRaClass.bitmapCache.removeBitmap(0, false);

							// The old bitmap is counted at 3 bytes per pixel while it and the new
							// one both exist.
							int extraMem = old.getHeight() * old.getWidth() * 3;

							MainGarleRaClass.extraMemoryStress += extraMem;

							FrameGarleRaClass.bitmapCache.createBitmap(0, dx, dy, 0);

							Canvas tempCanvas = new Canvas();
							tempCanvas.setBitmap(FrameGarleRaClass.bitmapCache.getBitmap(0));

							Rect rect = new Rect(0, 0, src_x, src_y);

							tempCanvas.drawBitmap(old, rect, rect, MainGarleRaClass.frameView.paint);

							// Unbinds the temporary canvas before the old bitmap is recycled.
							tempCanvas.setBitmap(MainGarleRaClass.frameView.placeholderBitmap);

							old.recycle();

							MainGarleRaClass.extraMemoryStress -= extraMem;

						} catch (OutOfMemoryError e) {
							MainGarleRaClass.endit(0, 65290);
							return false;
						}
					}
				}

				// Reached for every render stage, so the flag is cleared even when nothing was
				// resized.
				FrameGarleRaClass.surfaceNeedsReset = false;
			}
		break;
		
		case 57:
			// Set strip bar visibility

			if ((MainGarleRaClass.fullScreenFlags & 32) != 0)
			{
				// In the mode with full-screen flag 32, only the request is stored: 256 to show,
				// 512 to hide, each clearing the other.
				if (inBuffer[4] != 0)
				{
					MainGarleRaClass.fullScreenFlags = (MainGarleRaClass.fullScreenFlags | 256) & ~512; // Show
				}
				else
				{
					MainGarleRaClass.fullScreenFlags = (MainGarleRaClass.fullScreenFlags | 512) & ~256; // Hide
				}
			}
			else
			{
				// Otherwise the strip visibility changes at once.
				DialogFactory.setStripVisible (inBuffer[4] != 0);
			}
		
		break;

		case 58: // Set Checked State in Stripes
		{
			// Checked states change only while the main strip is shown.
			if (MainGarleRaClass.stripBarMain.isShown())
			{
				int ident = MainGarleRaClass.getDword (inBuffer, 4);
				
				// Searches the entries from groupStart up to childStripStart for the command id at
				// offset 4.
				for (int i = DialogFactory.groupStart; i < DialogFactory.childStripStart; i++)
				{
					if (DialogFactory.itemCommands[i] == ident)
					{
						if (MainGarleRaClass.getDword(inBuffer, 8) != 0)
						{
							// Both strip bars are refreshed only when the state really changes.
							if (DialogFactory.stripChecked[i] == false)
							{
								DialogFactory.stripChecked[i] = true;

								MainGarleRaClass.stripBarMain.refreshItem(i);

								MainGarleRaClass.stripBarChild.refreshItem(i);
							}
						}
						else
						{
							if (DialogFactory.stripChecked[i] == true)
							{
								DialogFactory.stripChecked[i] = false;

								MainGarleRaClass.stripBarMain.refreshItem(i);
								MainGarleRaClass.stripBarChild.refreshItem(i);
							}
						}
						// Sets i past the end so the loop stops after the first match.
						i = DialogFactory.itemCommands.length; // Leave the loop
					}
				}
			}
		}
		break;
		
		case 59: // Suppress FlushView()
		{
			// While suppressed, case 36 flushes at once instead of deferring.
			MainGarleRaClass.frameView.invalidateSuppressed = inBuffer[4] != 0;
			
			// Repaint everything when the suppression ends
			
			if (MainGarleRaClass.frameView.invalidateSuppressed == false) { MainGarleRaClass.frameView.invalidateRegion(0, 0, MainGarleRaClass.frameView.getWidth(), MainGarleRaClass.frameView.getHeight()); }
		}
		break;

		case 60: // Show/Hide native virtual keyboard
		{
			// Outside the idle poll, values below 10 are ignored.
			if (!bPoll && (inBuffer[4] < 10)) break;

			MainGarleRaClass.SetImeKeyboard(false, inBuffer[4]);
		}
		break;

		case 61: // Load the stored library info of a package
		{
			try
			{
				// The package name fills the packet after the opcode.
				int len = size - 4;
				
				byte dat[] = new byte[len];
				System.arraycopy (inBuffer, 4, dat, 0, len);
				
				String ppath = new String(dat, "UTF-16LE");

				// Reads the "dllinfo" entry of that package; missing data is answered with an
				// empty libIO(12).
				byte data[] = loadPreference(ppath, "dllinfo");
				
				if (data != null)
				{
					MainGarleRaClass.libIO (12, data.length, data);
				}
				else
				{
					MainGarleRaClass.libIO (12, 0, null);
				}
			}
			catch (UnsupportedEncodingException e)
			{
				MainGarleRaClass.endit(0, 49);
			}
		}
		break;

		case 62: // Store the library info
			{
				int len = size - 4;
				
				byte data[] = new byte[len];
				System.arraycopy (inBuffer, 4, data, 0, len);
			
				// Stores the bytes under "dllinfo" in this app's own settings.
				savePreference(null, "dllinfo", data);
			}
		break;
		
		case 63: { // Load a numbered setting
			try
			{
				// Setting number at 4 and host package name after it; the key becomes "K" plus the
				// number, so 7 gives "K7".
				int nParam = MainGarleRaClass.getDword(inBuffer, 4);
	
				int lenHost = size - 8;
				
				byte hostData[] = new byte[lenHost];
				System.arraycopy (inBuffer, 8, hostData, 0, lenHost);
				
				String appHost = new String (hostData, "UTF-16LE");
	
				// "X" selects the own settings
	
			 	if (appHost.compareTo("X") == 0)
					appHost = null;
	
				// A host of "X" has been turned into null above, so the app's own settings are
				// read.
				byte data[] = loadPreference(appHost, "K" + nParam);
				
				if (data != null)
				{
					MainGarleRaClass.libIO (12, data.length, data);
				}
				else
				{
					MainGarleRaClass.libIO (12, 0, null);
				}
			}
			catch (UnsupportedEncodingException e)
			{
				MainGarleRaClass.endit(0, 51);
			}
		}
		break;
		
		case 64: // Store a numbered setting
		{
			try
			{
				int nParam = MainGarleRaClass.getDword(inBuffer, 4);
	
				int lenName = MainGarleRaClass.getDword(inBuffer, 8);
	
				int lenData = MainGarleRaClass.getDword(inBuffer, 12);
	
				// Get name text
				byte nameData[] = new byte[lenName];
				System.arraycopy (inBuffer, 16, nameData, 0, lenName);
				
				String customName = new String (nameData, "UTF-16LE");
					
				// Two zero bytes are added as a UTF-16 terminator: 6 data bytes are stored as 8.
				byte data[] = new byte[lenData+2];
				System.arraycopy (inBuffer, lenName + 16, data, 0, lenData);
				data[lenData+1] = 0;
				data[lenData+0] = 0;

			 	// As in case 63, "X" stands for this app's own settings.
			 	if (customName.compareTo("X") == 0)
				{
					customName = null;
				}
	
				savePreference(customName, "K" + nParam, data);
			}
			catch (UnsupportedEncodingException e)
			{
				MainGarleRaClass.endit(0, 50);
			}
		}
		break;
		
		case 65: // Where to handle Back Key
		{
			// 1 when byte 4 is nonzero, otherwise 2; both values mean the flag has been set.
			MainGarleRaClass.consumeBackKeyFlag = inBuffer[4] != 0 ? 1 : 2;
		}
		break;

		case 66:
			{
				// The sub-command is byte 8; coordinates follow from offset 16 and the target
				// bitmap id stays at offset 4.
				int subId = inBuffer[8];

				// Sub-command 6 only frees both slots, so no bitmap is selected.
				if (subId == 6)
				{
					// Discard both stored pictures
					clearStoredPicture(0);
					clearStoredPicture(1);
					break;
				}

				int ident = selectBitmap(inBuffer);

				int x  = MainGarleRaClass.getDword (inBuffer, 16);
				int y  = MainGarleRaClass.getDword (inBuffer, 20);
				int ux = MainGarleRaClass.getDword (inBuffer, 24);
				int uy = MainGarleRaClass.getDword (inBuffer, 28);

			switch (subId)
			{
				case 4:	// Restore a stored area
				case 5:
				{

					// Sub-commands 4 and 5 restore slots 0 and 1.
					int storeId = subId == 5 ? 1 : 0;

					saveRestoreRegion(false, ident, storeId, x, y, ux, uy);

				}
				break;

				case 2: // Store an area
				case 3:
				{
					// Sub-commands 2 and 3 save into slots 0 and 1.
					int storeId = subId == 3 ? 1 : 0;

					saveRestoreRegion(true, ident, storeId, x, y, ux, uy);

				}
				break;

				case 1: // Fill a polygon translucently and hatch it
				{
					// Nothing is drawn while case 71's counter is above zero.
					if (FrameGarleRaClass.suspendCounter > 0) { break; }

					// flags chooses which top corner is cut off at 45 degrees; zero keeps the
					// top-left corner and cuts the top-right.
					int flags       = MainGarleRaClass.getDword (inBuffer, 12);

					// len is the number of inset outlines: a 120x120 area gives (120 + 120) / 24 =
					// 10.
					int len = ((ux - x) + (uy - y)) / 24;

					// The diagonal cut meets the side at y plus the width; on a square area it
					// runs corner to corner and the shape is a triangle.
					int newY = y + (ux - x);

					Path p = new Path();

					if (flags != 0)
					{
						p.moveTo(ux, y); // Start point
						p.lineTo(ux, uy);
						p.lineTo(x, uy);
						p.lineTo(x, newY);
						p.lineTo(ux, y);
					}
					else
					{
						p.moveTo(x, y); // Start point
						p.lineTo(x, uy);
						p.lineTo(ux, uy);
						p.lineTo(ux, newY);
						p.lineTo(x, y);
					}

					p.close (); // Close the polygon

					// Calculate clipping rectangle

					Region clipRect = new Region();

					// The clip stops the fill and hatching from leaving the shape.
					clipRect.setPath(p, new Region (x, y, ux, uy));
					MainGarleRaClass.frameView.canvas.clipRegion(clipRect, Region.Op.INTERSECT);

					// Fill with low alpha

					MainGarleRaClass.frameView.paint.setARGB(192, (int)inBuffer[32] & 255, (int)inBuffer[33] & 255, (int)inBuffer[34] & 255);

					MainGarleRaClass.frameView.canvas.drawPath (p, MainGarleRaClass.frameView.paint);

					// Outlines and hatch lines are drawn as strokes; the style returns to FILL
					// below.
					MainGarleRaClass.frameView.paint.setStyle(Paint.Style.STROKE);

					p = new Path();

					// iL adds extra diagonal hatch lines: len 10 gives round(3.16) = 3, so 13
					// passes.
					int iL = (int)(Math.sqrt(len)+0.5);

					// The first len passes add a nested outline one pixel further in each time;
					// every pass also adds one diagonal line.
					for (int i=0; i < len + iL; i++)
					{
						if (flags != 0)
						{
							if (i < len)
							{
								p.moveTo (ux - i - 1, y + i - 1);
								p.lineTo (ux - i, uy - i - 1);
								p.lineTo (x + i, uy - i - 1);
								p.lineTo (x + i, newY - i - 1);
							}

							p.moveTo (x+len, newY-len+1+i);
							p.lineTo (ux-len, y+len+1+i);
						}
						else
						{
							if (i < len)
							{
								p.moveTo (x + i, y + i);
								p.lineTo (x + i, uy - i - 1);
								p.lineTo (ux - i, uy - i - 1);
								p.lineTo (ux - i - 1, newY - i - 1);
							}

							p.moveTo (x+len, y+len+i);
							p.lineTo (ux-len, newY-len+i);
						}
					}

					// The hatching is dark grey at alpha 192.
					MainGarleRaClass.frameView.paint.setARGB(192, 64, 64, 64);

					MainGarleRaClass.frameView.canvas.drawPath (p, MainGarleRaClass.frameView.paint);

					MainGarleRaClass.frameView.paint.setStyle(Paint.Style.FILL);

					MainGarleRaClass.frameView.paint.setARGB(alpha, penRed, green, blue); // Set paint back to pen mode

					// Replaces the temporary intersection with the stored clip region.
					MainGarleRaClass.frameView.canvas.clipRegion(MainGarleRaClass.frameView.clipRegion, Region.Op.REPLACE); // Restore the clip region

					if (ident == 0) { MainGarleRaClass.frameView.invalidateRegion(x, y, ux, uy); }
				}
				break;

				default:
				break;
				}
			}
			break;

		case 67:
			DialogFactory.reset();
		break;

		case 68: // Grab the menu key
			MainGarleRaClass.bGrabMenuKey = inBuffer[4] != 0;
		break;

		case 69: // Close the app on pause
			MainGarleRaClass.bCloseOnPause = inBuffer[4] != 0;
		break;

		case 71:

			// Only the matching handle changes the counter; byte 8 nonzero increments, zero
			// decrements.
			if (FrameGarleRaClass.suspendHandle == MainGarleRaClass.getDword(inBuffer, 4))
			{
				if (inBuffer[8] != 0)
				{
					FrameGarleRaClass.suspendCounter++;
				}
				else
				{
					// The counter never goes below 0.
					if (FrameGarleRaClass.suspendCounter > 0) FrameGarleRaClass.suspendCounter--;
				}
			}
		break;

		case 72: {// Terminate

					// Release memory
					MainGarleRaClass.terminated = true;
					// Sets terminated without replying, so the packet loop ends after this
					// command.
					MainGarleRaClass.ReleaseMemory();
				}
			break;
			
		case 73: {
					// Unlike case 40 this shows the message without terminating or ending the
					// loop.
					MainGarleRaClass.JavaMessage (DialogFactory.outOfMemoryText, DialogFactory.okLabel, true, bPoll);
				}
			break;

		case 74: // Record how far the app is running
			// A single byte; pollServer calls redrawIdle only when it is above 1.
			MainGarleRaClass.appRunsFully = (int)inBuffer[4];
		break;

		case 75:
			break; // No functionality here

		case 76:
			{
				// Operation at offset 4: 0 starts, 1 or 4 reports, 3 releases.
				switch (MainGarleRaClass.getDword(inBuffer, 4))
				{
				case 0: // Start scrolling
					MainGarleRaClass.aScroller = new Scroller (MainGarleRaClass.thisClass);
					// Starts at (8, 12) and moves by (16, 20) over 1000 ms; any earlier scroller
					// is replaced.
					MainGarleRaClass.aScroller.startScroll (MainGarleRaClass.getDword(inBuffer, 8), MainGarleRaClass.getDword(inBuffer, 12), MainGarleRaClass.getDword(inBuffer, 16), MainGarleRaClass.getDword(inBuffer, 20), 1000);
					break;

				case 3: // Release Scroller
					if (MainGarleRaClass.aScroller != null)
					{
						// The reply is [2, finalX, finalY] and the scroller is dropped; without
						// one the reply is [3].
						byte operatePacket [] = new byte[12];
							MainGarleRaClass.putDword (operatePacket, 0, 2);
							MainGarleRaClass.putDword (operatePacket, 4, MainGarleRaClass.aScroller.getFinalX());
							MainGarleRaClass.putDword (operatePacket, 8, MainGarleRaClass.aScroller.getFinalY());
						MainGarleRaClass.aScroller = null;
							MainGarleRaClass.libIO (12, operatePacket.length, operatePacket);
					}
					else
					{
						byte operatePacket [] = new byte[4];
							MainGarleRaClass.putDword (operatePacket, 0, 3);
						MainGarleRaClass.libIO (12, operatePacket.length, operatePacket);
					}
					break;

				case 1: // Transfer current Scroller state and/or release when finished (Operation value of 4 has the same effect)
				case 4:

					if (MainGarleRaClass.aScroller != null)
					{
						byte operatePacket [] = new byte[12];
						// The reply is [1 or 2, currX, currY], with 2 once finished, and a
						// finished scroller is dropped.
						MainGarleRaClass.aScroller.computeScrollOffset();
						if (MainGarleRaClass.aScroller.isFinished())
						{
							MainGarleRaClass.putDword (operatePacket, 0, 2);
						}
						else
						{
							MainGarleRaClass.putDword (operatePacket, 0, 1);
						}
						MainGarleRaClass.putDword (operatePacket, 4, MainGarleRaClass.aScroller.getCurrX());
						MainGarleRaClass.putDword (operatePacket, 8, MainGarleRaClass.aScroller.getCurrY());
						MainGarleRaClass.libIO (12, operatePacket.length, operatePacket);

						// Release scroller if isFinished()
						if (MainGarleRaClass.aScroller.isFinished())
						{
							MainGarleRaClass.aScroller = null;
						}
					}
					else
					{
						byte operatePacket [] = new byte[4];
							MainGarleRaClass.putDword (operatePacket, 0, 3);
						MainGarleRaClass.libIO (12, operatePacket.length, operatePacket);
					}
					break;

				default:
					break;
				}
			}

			break;

		case 77:
		{
			// Switch between OpenGL and bitmap rendering
			if (inBuffer[4] != 0)
			{
				// OpenGL is ON

				if (MainGarleRaClass.openGlSuccessStage == 3)
				{
					// OpenGL is accepted only from stage 3, moving to stage 4, and the bitmap,
					// tile and text caches are reloaded.
					MainGarleRaClass.openGlSuccessStage = 4;

					FrameGarleRaClass.bitmapCache.reloadAll();

					MainGarleRaClass.frameView.spriteSheet.reload();
					MainGarleRaClass.frameView.frameCache.reload();
				}
				else
				{
					// From any other stage the app is ended with code 58, yet the size reply below
					// is still sent.
					MainGarleRaClass.endit(0, 58);
				}
				
				// Reports the pending size of slot 1 through libIO(83) and sets resumeRequested;
				// an empty reply means no pending size.
				if (FrameGarleRaClass.dirtyFlags[1])
				{
					byte packet[] = new byte[8]; // Width and height
					
					MainGarleRaClass.putDword(packet, 0, FrameGarleRaClass.pendingWidths[1]);
					MainGarleRaClass.putDword(packet, 4, FrameGarleRaClass.pendingHeights[1]);
					
					FrameGarleRaClass.resumeRequested = true;
					MainGarleRaClass.libIO(83, packet.length, packet);
				}
				else
				{
					MainGarleRaClass.libIO(83, 0, null);
				}
			}
			else
			{
				// OpenGL is OFF

				if (MainGarleRaClass.openGlSuccessStage != 1)
				{
					// Turning OpenGL off goes to stage 1 and hides the OpenGL layer.
					MainGarleRaClass.openGlSuccessStage = 1;

					if (MainGarleRaClass.openGlLayer != null)
					{
						MainGarleRaClass.openGlLayer.setVisibility(View.GONE);
					}
				}

				// Same size report as above but from slot 0.
				if (FrameGarleRaClass.dirtyFlags[0])
				{
					byte packet[] = new byte[8]; // Width and height

					MainGarleRaClass.putDword(packet, 0, FrameGarleRaClass.pendingWidths[0]);
					MainGarleRaClass.putDword(packet, 4, FrameGarleRaClass.pendingHeights[0]);

					FrameGarleRaClass.resumeRequested = true;
					MainGarleRaClass.libIO(83, packet.length, packet);
				}
				else
				{
					MainGarleRaClass.libIO(83, 0, null);
				}
			}
		}
		break;

		case 78:
			MainGarleRaClass.GetExtPathsFromData(inBuffer);
		break;

		case 79:
			DialogFactory.loadResourceTable(inBuffer);
		break;

		case 80:
		{
			if ((MainGarleRaClass.fullScreenFlags & 32) != 0)
			{
				// In the mode with full-screen flag 32, bit 64 is set and the packet is kept for
				// later.
				MainGarleRaClass.fullScreenFlags |= 64;

				if (size > 4)
				{
					// The packet array itself is kept; pollServer allocates a new buffer for the
					// next packet, so this one is not overwritten.
					MainGarleRaClass.fslSmd = inBuffer;
				}
				else
				{
					MainGarleRaClass.fslSmd = null;
				}

				break;
			}

			// Default selection at 4, entry count at 8, entries from 12.
			DialogFactory.defaultSelection = MainGarleRaClass.getDword(inBuffer, 4);

			int numColors = MainGarleRaClass.getDword(inBuffer, 8);

			DialogFactory.rowIds = new int[numColors];
			DialogFactory.stripTable = new int[numColors][];

			// Fills rowIds and stripTable from the packet.
			DialogFactory.readIndexedTable(true, DialogFactory.rowIds, DialogFactory.stripTable, inBuffer, numColors, 12, -1);
		}
		break;

		case 81:
		{
			// The old marker rectangle is invalidated so it is repainted before the new one is
			// set.
			if (MainGarleRaClass.jcOnFlags != 0)
			{
				// Erase old marker
				MainGarleRaClass.frameView.invalidateRegion(MainGarleRaClass.jcRect.left, MainGarleRaClass.jcRect.top, MainGarleRaClass.jcRect.right, MainGarleRaClass.jcRect.bottom);
			}

			MainGarleRaClass.jcRect = new Rect (MainGarleRaClass.getDword(inBuffer, 8),	MainGarleRaClass.getDword(inBuffer, 12),
												  MainGarleRaClass.getDword(inBuffer, 16), MainGarleRaClass.getDword(inBuffer, 20));
			// Flag bits 0x80 and 0x40 are added to the flags from offset 4.
			MainGarleRaClass.jcOnFlags = MainGarleRaClass.getDword(inBuffer, 4) | 0x80 | 0x40;

			int numRects = MainGarleRaClass.getDword(inBuffer, 24);

			// The stored clip region is emptied here and is not filled or applied to the canvas in
			// this case.
			MainGarleRaClass.frameView.clipRegion.op(0, 0, 0, 0, Region.Op.REPLACE); // Clear region
			// The bounds start inverted (top at the view height, left at the width, right and
			// bottom at 0), so with no rectangles the test below fails.
			int clipTop = MainGarleRaClass.frameView.getHeight();
			int clipRight = 0;
			int clipLeft = MainGarleRaClass.frameView.getWidth();
			int clipBottom = 0;
			int offset = 28;

			for (int i=0; i<numRects; i++)
			{
				int nextLeft = MainGarleRaClass.getDword(inBuffer, offset);
				// The rectangles from offset 28 are merged into one bounding box: minimum left and
				// top, maximum right and bottom.
				if (nextLeft >= clipLeft)
				{
					nextLeft = clipLeft;
				}
				offset += 4;

				int nextTop = MainGarleRaClass.getDword(inBuffer, offset);
				clipTop = nextTop < clipTop ? nextTop : clipTop;
				offset += 4;

				int nextRight = MainGarleRaClass.getDword(inBuffer, offset);
				if (nextRight > clipRight)
				{
					clipRight = nextRight;
				}
				offset += 4;

				int nextBottom = MainGarleRaClass.getDword(inBuffer, offset);
				if (clipBottom <= nextBottom)
				{
					clipBottom = nextBottom;
				}
				offset += 4;

				clipLeft = nextLeft;
			}

			// When the box is non-empty and overlaps the marker, the marker is trimmed to the box
			// and repainted.
			if ((clipLeft < clipRight) && (clipTop < clipBottom) && (clipLeft < MainGarleRaClass.jcRect.right) && (clipRight > MainGarleRaClass.jcRect.left) && (clipTop < MainGarleRaClass.jcRect.bottom) && (clipBottom > MainGarleRaClass.jcRect.top))
			{
				MainGarleRaClass.jcRect.intersect(new Rect (clipLeft, clipTop, clipRight, clipBottom));

				// Invalidate what's remaining from the marker

				MainGarleRaClass.frameView.invalidateRegion(MainGarleRaClass.jcRect.left, MainGarleRaClass.jcRect.top, MainGarleRaClass.jcRect.right, MainGarleRaClass.jcRect.bottom);
				break;
			}

			// Nothing visible: switch the marker off
			MainGarleRaClass.jcOnFlags = 0;
		}
		break;

		default:
			// Opcodes not handled here are passed on with the whole packet.
			MainGarleRaClass.apc.handleCommand(opCode, inBuffer);
		break;
		}

		return result;
	}

	// Read and execute the commands queued by the backend

	public final boolean pollServer(boolean bPoll)
	{
		// Menus and message dialogs found in the batch are only recorded here and opened after the
		// session ends.
		int menuType = 0;
		boolean messagePending = false;
		String messageTitle = null;
		String messageText = null;
		int messageId = 0;

		// Once terminated, nothing is read and queueIdle gets false.
		if (MainGarleRaClass.terminated)
		{
			return false;
		}

		readQueue:
		{
			// A nonzero result starts a read session; each exit path below sends libIO(8) to end
			// it.
			if (MainGarleRaClass.libIO(10, 0, null) != 0)
			{
				// libIO(7) opens the session and waitForServerResponse(9, true) waits for the
				// backend before any packet is read.
				MainGarleRaClass.libIO(7, 0, null);
				MainGarleRaClass.waitForServerResponse(9, true);
				// A 4-byte buffer receives the size prefix of the next packet.
				MainGarleRaClass.smDataGlobal = new byte[4];

				do
				{
					// Read the packet size first
					if (MainGarleRaClass.libIO(5, 4, MainGarleRaClass.smDataGlobal) == 0)
					{
						// A failed size read is the normal end of the batch; break readQueue skips
						// the animation and flush checks.
						MainGarleRaClass.libIO(8, 0, null);
						break readQueue;
					}

					// The size covers the whole packet, opcode included.
					int size = MainGarleRaClass.getDword(MainGarleRaClass.smDataGlobal, 0);

					try
					{
						// A new buffer per packet means an earlier buffer kept by a command is
						// never overwritten.
						MainGarleRaClass.smDataGlobal = new byte[size];
					}
					catch (OutOfMemoryError e)
					{
						MainGarleRaClass.libIO(8, 0, null);
						MainGarleRaClass.endit(0, 65301);
						return false;
					}

					// A failed body read skips the packet and reads the next size.
					if (MainGarleRaClass.libIO(5, size, MainGarleRaClass.smDataGlobal) != 0)
					{
						int opCode = MainGarleRaClass.getDword(MainGarleRaClass.smDataGlobal, 0);

						AndroidVersionClass.writeDebugLog(false, 4, "Command: " + opCode);

						switch (opCode)
						{
							case 49: // Popup menu
							case 53: // Options menu
								// A menu is recorded only in the idle poll and when no menu is
								// running; otherwise RespondFromPopup(33, 0) declines it.
								if (MainGarleRaClass.menuRunType == 0 && bPoll)
								{
									// The menu data keeps everything after the opcode; 53 marks an
									// options menu, 49 a popup.
									MainGarleRaClass.popMenuData = new byte[size - 4];
									System.arraycopy(MainGarleRaClass.smDataGlobal, 4, MainGarleRaClass.popMenuData, 0, size - 4);

									if (opCode == 53)
									{
										MainGarleRaClass.menuRunType = 4;
										menuType = 2;
										break;
									}

									MainGarleRaClass.menuRunType = 3;
									menuType = 1;
									break;
								}

								MainGarleRaClass.RespondFromPopup(33, 0, false, false);
								break;

							case 50: // Message dialog
								if (bPoll)
								{
									try
									{
										// Message id at 4, title and text lengths at 8 and 12,
										// then the UTF-16LE title and text.
										messageId = MainGarleRaClass.getDword(MainGarleRaClass.smDataGlobal, 4);
										int lenTitle = MainGarleRaClass.getDword(MainGarleRaClass.smDataGlobal, 8);
										int lenText = MainGarleRaClass.getDword(MainGarleRaClass.smDataGlobal, 12);

										byte titleData[] = new byte[lenTitle];
										System.arraycopy(MainGarleRaClass.smDataGlobal, 16, titleData, 0, lenTitle);
										messageTitle = new String(titleData, "UTF-16LE");

										byte textData[] = new byte[lenText];
										// The text starts right after the title, at 16 + lenTitle.
										System.arraycopy(MainGarleRaClass.smDataGlobal, lenTitle + 16, textData, 0, lenText);
										messageText = new String(textData, "UTF-16LE");

										messagePending = true;
										break;
									}
									catch (UnsupportedEncodingException e)
									{
										MainGarleRaClass.endit(0, 34);
										break;
									}
								}

								// Outside the idle poll, RespondFromPopup(33, 2) answers the
								// message dialog instead.
								MainGarleRaClass.RespondFromPopup(33, 2, false, false);
								break;

							default:
								// A false result from a command ends the session and the poll.
								if (!executeCommand(opCode, size, MainGarleRaClass.smDataGlobal, bPoll))
								{
									MainGarleRaClass.libIO(8, 0, null);
									return false;
								}
								break;
						}
					}

					// Ready for the next size prefix.
					MainGarleRaClass.smDataGlobal = new byte[4];

				} while (!MainGarleRaClass.terminated);

				// Reached only when a command has set terminated; ends the session and reports
				// false.
				MainGarleRaClass.libIO(8, 0, null);
				return false;
			}

			// Without queued packets, a running animation takes one step on surface type 0;
			// otherwise redrawIdle runs once appRunsFully is above 1.
			if (AndroidVersionClass.surfaceType == 0 && MainGarleRaClass.frameView.animator.running)
			{
				MainGarleRaClass.frameView.animator.step();
			}
			else if (MainGarleRaClass.appRunsFully > 1)
			{
				MainGarleRaClass.frameView.redrawIdle();
			}

			// Flush a pending partial paint after a timeout

			if (FrameGarleRaClass.pendingFlushTime != 0L && SystemClock.uptimeMillis() - FrameGarleRaClass.pendingFlushTime > 500L)
			{
				// A flush deferred by case 36 for more than 500 ms is sent within its own libIO(7)
				// and libIO(8) session.
				MainGarleRaClass.libIO(7, 0, null);
				MainGarleRaClass.waitForServerResponse(9, true);
				FrameGarleRaClass.pendingFlushTime = 0L;
				MainGarleRaClass.libIO(18, 0, null);
				MainGarleRaClass.libIO(8, 0, null);
			}
		}

		// Drops the last packet buffer.
		MainGarleRaClass.smDataGlobal = null;

		// swapWait closes an open wait dialog once the batch is handled.
		if (MainGarleRaClass.swapWait && MainGarleRaClass.waitDlg != null)
		{
			MainGarleRaClass.swapWait = false;
			MainGarleRaClass.waitDlg.dismiss();
			MainGarleRaClass.waitDlg = null;
		}

		// A message dialog takes priority; a menu in the same batch is then not opened.
		if (messagePending)
		{
			DialogFactory.showMessageDialog(messageId, messageTitle, messageText, false);
		}
		else if (menuType != 0)
		{
			if (menuType == 2)
			{
				MainGarleRaClass.thisClass.openOptionsMenu();
			}
			else
			{
				// openSubMenu is true only while closeContextMenu runs, and is cleared again.
				MainGarleRaClass.openSubMenu = true;
				MainGarleRaClass.thisClass.closeContextMenu();
				MainGarleRaClass.openSubMenu = false;
			}

			MainGarleRaClass.UpdateRefresh();

			if (menuType != 2)
			{
				// Registers the frame view just long enough to open the context menu on it, then
				// unregisters it.
				MainGarleRaClass.thisClass.registerForContextMenu(MainGarleRaClass.frameView);
				MainGarleRaClass.thisClass.openContextMenu(MainGarleRaClass.frameView);
				MainGarleRaClass.thisClass.unregisterForContextMenu(MainGarleRaClass.frameView);
			}
		}

		return true;
	}

	@Override
	public final boolean queueIdle()
	{
		boolean inputPending = false;
		// Once terminated the method returns false, so Android removes this idle handler.
		boolean safeToDispatch = !MainGarleRaClass.terminated;

		if (safeToDispatch)
		{
		    // --- Late gesture check -------------------------------------------------------------

		    if (MainGarleRaClass.mdownWatch && (SystemClock.uptimeMillis() - MainGarleRaClass.mdownUptime >= MainGarleRaClass.mdownMaxGestureTime))
			{
				// A press held past mdownMaxGestureTime is resolved late: ExecuteLateMdown(7) in
				// gesture mode, 3 otherwise.
				MainGarleRaClass.mdownWatch = false;
				if (MainGarleRaClass.mdownGestureMode)
				{
					MainGarleRaClass.mdownGestureMode = false;

					MainGarleRaClass.ExecuteLateMdown(7);
				}
				else
				{
					MainGarleRaClass.ExecuteLateMdown(3);
				}

				// Gesture state and indicator are reset so the press is not handled again.
				FrameGarleRaClass.resetGesture();
				FrameGarleRaClass.updateGestureIndicator();
			}

		    // --- Context menu tracking for options or insert menu -------------------------------

		    if (MainGarleRaClass.openSubMenu)
			{
				// Reopens the context menu that the previous close asked for.
				MainGarleRaClass.openSubMenu = false;

				// A running popup (3) or options menu (4) keeps its type; anything else becomes 2.
				if ((MainGarleRaClass.menuRunType != 3) && (MainGarleRaClass.menuRunType != 4)) MainGarleRaClass.menuRunType = 2;

				// The flag is set while the current menu closes, as in pollServer.
				MainGarleRaClass.openSubMenu = true;
				MainGarleRaClass.thisClass.closeContextMenu();
				MainGarleRaClass.openSubMenu = false;

				MainGarleRaClass.thisClass.registerForContextMenu(MainGarleRaClass.frameView);
				MainGarleRaClass.thisClass.openContextMenu(MainGarleRaClass.frameView);
				MainGarleRaClass.thisClass.unregisterForContextMenu(MainGarleRaClass.frameView);
			}

			// ------------------------------------------------------------------------------------

			// Look for a request from the server thread

			if ((FrameGarleRaClass.pendingFlushTime != 0) || pollServer(true))
			{
				// While a flush is pending pollServer is not called, yet true is returned so the
				// handler stays registered.
				inputPending = true;

				// A pending strip layout is done only while the main strip is shown, using the
				// frame view's width for both bars.
				if (MainGarleRaClass.stripBarMain.needsLayout && MainGarleRaClass.stripBarMain.isShown())
				{
					MainGarleRaClass.stripBarMain.needsLayout = false;
					MainGarleRaClass.stripBarMain.relayout(MainGarleRaClass.frameView.getWidth());
					MainGarleRaClass.stripBarChild.relayout(MainGarleRaClass.frameView.getWidth());
				}

				MainGarleRaClass.UpdateRefresh();
				// ToggleFullScreen(true) applies any full-screen change after each idle pass.
				MainGarleRaClass.ToggleFullScreen(true);

				// Kill the marker after its timeout

				if (((MainGarleRaClass.jcOnFlags &  0x20) != 0) && ((SystemClock.uptimeMillis() > MainGarleRaClass.jcOnTimer + 500) || (SystemClock.uptimeMillis() < MainGarleRaClass.jcOnTimer)))
				{
					// Bit 0x20 is cleared 500 ms after jcOnTimer, or at once if the clock reads
					// earlier than the timer, and the marker area is repainted.
					MainGarleRaClass.jcOnFlags &= ~0x20;

					MainGarleRaClass.frameView.invalidateRegion(MainGarleRaClass.jcRect.left, MainGarleRaClass.jcRect.top, MainGarleRaClass.jcRect.right, MainGarleRaClass.jcRect.bottom);
				}
			}
		}
		else { inputPending = false; }

		// true keeps this handler registered; false removes it from the message queue.
		return inputPending;
	}
}
