package garlera.applications.allmakers;

import static garlera.applications.allmakers.MainGarleRaClass.*;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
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
import garlera.applications.planmaker.R;

// ***** DRAWING COMMAND HANDLER *****

final public class DrawCommandHandler implements MessageQueue.IdleHandler
{
  /** Handle of currently active bitmap, or -1. */
  public static int activeBitmapId = -1;

  /** Select bitmap for drawing. */
  private static int selectBitmap(byte[] data)
  {
    // The bitmap handle is always the dword at offset 4, so commands using this read their own
    // parameters from offset 8.
    int id = getDword(data, 4);

    // The canvas is rebound only when the handle changes; -1 forces the next call to rebind.
    if (activeBitmapId != id)
    {
      frameView.canvas.setBitmap(FrameGarleRaClass.bitmapCache.getBitmap(id));
      // Reapply the shared clip region after switching bitmaps, so drawing into the new bitmap
      // honours the region last set by command 3.
      frameView.canvas.clipRegion(frameView.clipRegion, Region.Op.REPLACE);

      activeBitmapId = id;
    }

    return id;
  }


  /** Build character table in table file for Unicode 2 compare. */
  private void buildCollationTable()
  {
    // Get current language
    String eLanguage = Locale.getDefault().getLanguage();
    if (MainGarleRaClass.thisClass.ProgramDirFileExists("lcmptable.dat"))
    {
      // Check built language against current language
      File file = new File(MainGarleRaClass.thisClass.getFilesDir().getAbsolutePath(), "lcmptable.dat");
      try
      {
        FileInputStream fis = new FileInputStream(file);

        // Read sizes
        byte[] header = new byte[8];
        // The cached file starts with the same header layout the rebuild writes, with the language
        // byte length at offset 4.
        if (fis.read(header) == 8)
        {
          getDword(header, 0);
          int langStringSize = getDword(header, 4);

          // Read language string
          byte[] lbuf = new byte[langStringSize];
          if (fis.read(lbuf) == langStringSize)
          { 
            String sLang = new String(lbuf, "UTF-16LE");
            // The file matches the current language, so the server is told that the table is
            // unchanged and no new data is sent.
            if (eLanguage.compareTo(sLang) == 0)
            {
              // Table is current; notify server without new table data
              MainGarleRaClass.libIO(52, 0, null);
              fis.close();
              return;
            }
          }
        }
        // A short read or a different language falls through to a full rebuild. Read errors do the
        // same.
        fis.close();
      }
      catch (IOException e1) 
      {
        // ignore and rebuild table
      }
    }

    // Build table
    try 
    {
      // Enumerate all characters
      String[] stringList = new String[1792];
      int stringListLength = 0;
      byte[] charBytes = new byte[2];
      // 1792 is 0x700, so the loop visits every code point from 0 up to 0x6FF; only the two ranges
      // tested below are kept.
      for (int b = 0; b < 1792; b++)
      { 
        boolean onlyUnicode1;
        onlyUnicode1 = ((b >= 0x20 && b <= 0x24f) || (b >= 0x370 && b <= 0x6FF));

        if (onlyUnicode1)
        {
          // Build the UTF-16LE form of code point b, low byte first. Every kept value is below
          // 0x700, so a single code unit is enough.
          charBytes[0] = (byte) (b & 255);
          charBytes[1] = (byte) (b >> 8);
          String str = new String(charBytes, "UTF-16LE");
          stringList[stringListLength] = str;
          stringListLength++;
        }
      }
      String[] stringList2 = new String[stringListLength];
      System.arraycopy(stringList, 0, stringList2, 0, stringListLength);

      // Sort substrings
      Collator myCollator = Collator.getInstance();
      myCollator.setStrength(Collator.IDENTICAL);
      // With IDENTICAL strength the collator separates as many characters as it can; the sort
      // order gives each character its place in the table.
      Arrays.sort(stringList2, new CollatorComparator(this, myCollator));

      // Assign ranges
      int[] ranges = new int[stringListLength];
      int[] unicodes = new int[stringListLength];
      // Ranks start at 1, so a zero entry in the final table marks a code point that was not
      // enumerated.
      int rangeNo = 1;
      ranges[0] = 1;
      byte[] sortedCharBytes = stringList2[0].getBytes("UTF-16LE");
      // Turn the sorted character back into its code point so the rank can be stored at that
      // index.
      unicodes[0] = (sortedCharBytes[0] & 255) | ((sortedCharBytes[1] & 255) << 8);
      for (int a = 1; a < stringListLength; a++)
      {
        // The list is sorted ascending, so neighbours either compare equal and share a rank or the
        // second is greater and starts a new rank.
        if (myCollator.compare(stringList2[a-1], stringList2[a]) < 0)
          rangeNo++;
        ranges[a] = rangeNo;

        sortedCharBytes = stringList2[a].getBytes("UTF-16LE");
        unicodes[a] = (sortedCharBytes[0] & 255) | ((sortedCharBytes[1] & 255) << 8);
      }

      // Build table by Unicode value
      int[] collateTable = new int[1792];
      // Index by code point. Every code point is below 1792, so these indices stay in range.
      for (int a = 0; a < stringListLength; a++)
        collateTable[unicodes[a]] = ranges[a];


      // Build table buffer
      byte[] eLangBytes = eLanguage.getBytes("UTF-16LE");
      // Table layout: a dword with the table byte size, a dword with the language byte length, the
      // UTF-16LE language code, then 1792 16-bit little-endian ranks. For "en" this is 8 + 4 +
      // 3584 = 3596 bytes.
      byte[] wholeTable = new byte[8 + eLangBytes.length + 1792*2];

      // Copy language string
      System.arraycopy(eLangBytes, 0, wholeTable, 8, eLangBytes.length);

      putDword(wholeTable, 0, 1792*2);
      putDword(wholeTable, 4, eLangBytes.length);

      // Generate table content
      int ofs = 8 + eLangBytes.length;
      for (int c = 0; c < 1792; c++)
      {
        // Ranks never exceed the 1792 kept characters, so the 16 bits written per entry are
        // enough.
        wholeTable[ofs++] = (byte) (collateTable[c] & 255);
        wholeTable[ofs++] = (byte) (collateTable[c] >> 8);
      }

      // send table to server
      MainGarleRaClass.libIO(52, wholeTable.length, wholeTable);

    }
    catch(UnsupportedEncodingException e2) 
    {
      MainGarleRaClass.endit(0, 55);
    }
    catch(OutOfMemoryError e3) 
    {
      MainGarleRaClass.endit(0, 65316);
    }
  }


  /** Switch back to display bitmap if the given bitmap is active. */
  public static void restoreDisplayBitmap(int handle)
  {
    // Pointing the canvas at the placeholder keeps it from drawing into a bitmap about to be
    // released. Setting -1 makes the next selectBitmap rebind, even for handle 0.
    if (activeBitmapId == handle)
    {
      frameView.canvas.setBitmap(frameView.placeholderBitmap);
      activeBitmapId = -1;
    }
  }


  /** Draw an array of ARGB pixels at the specified offset. */
  private static void drawPixels(int bitmapHandle, int x, int y, int width, int height, int[] pixels)
  {
    // The pixel array is read with a stride of width. Only the display bitmap, handle 0, needs
    // screen invalidation.
    frameView.canvas.drawBitmap(pixels, 0, width, x, y, width, height, true, frameView.paint);

    // Invalidate bitmap on display
    if (bitmapHandle == 0)
      frameView.invalidateRegion(x, y, x+width, y+height);
  }


  /** Save key/value pair in persistent storage. */
  public static void savePreference(String packageName, String key, byte[] data)
  {
    // Check application name
    String appName = (packageName != null) ? packageName : mAppName;

    // Use last part of package name as preference name
    String prefName = appName.substring(appName.lastIndexOf('.') + 1);

    // Convert data from byte array to character string
    String strData = AndroidVersionClass.encodeBytes(data);

    // The preference file is named after the last dot-separated part of the package: "a.b.app"
    // gives "app", and a name without a dot is used whole.
    try
    {
      // Get current context or the context of the specified application
      Context context;
      // An unknown package throws NameNotFoundException, which is caught, so nothing is saved and
      // no error is reported.
      if (packageName != null)
        context = MainGarleRaClass.thisClass.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
      else
        context = MainGarleRaClass.thisClass;

      // Get preference object
      SharedPreferences setPrefs =
          context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
      SharedPreferences.Editor prefEdit = setPrefs.edit();
      prefEdit.putString(key, strData);
      // commit writes synchronously, so the value is stored before the command returns.
      prefEdit.commit();
    }
    catch (PackageManager.NameNotFoundException e) { }
  }


  /** Save screen area in backup buffer or restore from it. */
  private static void saveRestoreRegion(boolean load, int destBitmapHandle, int bufIndex, int x, int y, int endX, int endY)
  {
    try
    {
      // End coordinates are inclusive: x 10 and endX 19 give w = 10.
      int w = endX-x+1;
      int h = endY-y+1;

      // An empty or inverted area frees the buffer and stores nothing.
      if (w > 0 && h > 0)
      {
        Bitmap destBitmap = FrameGarleRaClass.bitmapCache.getBitmap(destBitmapHandle);

        // Set rectangles with size specs and check for clipping
        Rect clientRect = new Rect();
        clientRect.top = 0;
        clientRect.left = 0;
        // Bounds are inclusive, so the last valid column is width-1.
        clientRect.right = destBitmap.getWidth()-1;
        clientRect.bottom = destBitmap.getHeight()-1;

        // Clamp the area to the bitmap so getPixels and setPixels stay inside it.
        if (x < clientRect.left)
          x = clientRect.left;
        if (y < clientRect.top)
          y = clientRect.top;
        if (x+w-1 > clientRect.right)
          w = clientRect.right-x+1;
        if (y+h-1 > clientRect.bottom)
          h = clientRect.bottom-y+1;

        if (load)
        { 
          // Free old backup buffer
          clearStoredPicture(bufIndex);
          // Clear first so a new save never leaves the previous buffer counted in
          // extraMemoryStress.
          if (w > 0 && h > 0)
          {
            // Allocate new backup buffer
            storeRestorePicSize[bufIndex] = ((w * h) << 2);
            // The buffer size is recorded as 4 bytes per pixel (100x50 gives 20000) and added to
            // extraMemoryStress until clearStoredPicture removes it.
            storeRestorePicData[bufIndex] = new int[w * h];
            extraMemoryStress += storeRestorePicSize[bufIndex];

            // return requested area in backup buffer
            destBitmap.getPixels(storeRestorePicData[bufIndex], 0, w, x, y, w, h);
          }
        }
        else 
        {
          // Restore uses the w and h of this command as the stride, so they must match the area
          // that was saved. The buffer is freed after one restore.
          if (storeRestorePicData[bufIndex] != null)
          {
            // restore saved area from backup buffer
            if (w > 0 && h > 0)
              destBitmap.setPixels(storeRestorePicData[bufIndex], 0, w, x, y, w, h);

            // free backup buffer
            clearStoredPicture(bufIndex);

            // Invalidate bitmap on display
            if (destBitmapHandle == 0)
              frameView.invalidateRegion(x, y, x+w, y+h);
          }
        }
      }
      else    
      {
        // Free backup buffer
        clearStoredPicture(bufIndex);
      }
    }
    catch(OutOfMemoryError e3) 
    {
      MainGarleRaClass.endit(0, 65315);
    }
  }


  /** Send pixels from bitmap to server. */
  private static boolean sendBitmapPixels(Bitmap srcBitmap, int x, int y, int width, int height, int colorDepth, int vertFlip)
  {
    int firstOffset;
    int stepperOffset;

    int[] pixels = new int[width * height];

    try
    { 
      // Allocate a buffer
      int bytesPerPixel = (colorDepth == 24) ? 3 : 4;
      // Each pixel is written as a full dword but pos advances only bytesPerPixel, so in 24-bit
      // mode the next pixel overwrites the fourth byte of the previous one. The extra byte lets
      // the last dword fit: for 2x1 pixels at depth 24, buf has 7 bytes and the second dword
      // covers bytes 3 to 6.
      byte[] buf = new byte[width*height*bytesPerPixel+1];

      // Get pixel block from bitmap handle
      srcBitmap.getPixels(pixels, 0, width, x, y, width, height);

      // Transfer data to buffer
      int pos = 0;
      if (vertFlip != 0)
      {
        // Copy rows in reverse order
        firstOffset = pos + width*height - width;
        // Start at the first pixel of the bottom row and step back one row at a time. For width 3
        // and height 2, rows are read at offsets 3 and then 0, and the loop ends once the offset
        // drops below zero.
        stepperOffset = -width;
        for (int yLoop = firstOffset; yLoop >= 0; yLoop+=stepperOffset)
        {
          for (int xLoop = 0; xLoop < width; xLoop++)
          {
            // Only pos bytes are transmitted, so the overlapping fourth byte of the last pixel is
            // never sent.
            putDword(buf, pos, pixels[yLoop+xLoop]);
            pos += bytesPerPixel;
          }
        }
      }
      else
      {
        for (int loop = 0; loop < width*height; loop++)
        {
          putDword(buf, pos, pixels[loop]);
          pos += bytesPerPixel;
        }
      }

      // Transmit buffer to server
      MainGarleRaClass.libIO(16, pos, buf);

      return true;
    }
    catch(OutOfMemoryError e2) 
    {
      MainGarleRaClass.endit(0, 65296);
      return false;
    }
  }


  /** Load key/value pair from persistent storage. */
  public static byte[] loadPreference(String packageName, String key)
  {
    // Check application name
    String appName = (packageName != null) ? packageName : mAppName;

    // Use last part of package name as preference name
    String prefName = appName.substring(appName.lastIndexOf('.') + 1);

    // Get preference object
    String strData = "";
    try
    {
      // Get current context or the context of the specified application
      Context context;
      if (packageName != null)
        context = MainGarleRaClass.thisClass.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
      else
        context = MainGarleRaClass.thisClass;

      SharedPreferences setPrefs =
          context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
      // A missing key reads as "", and the conversion below returns null for that, the same as for
      // a stored empty string or an unknown package.
      strData = setPrefs.getString(key, "");
    }
    catch (PackageManager.NameNotFoundException e) { }

    // Convert data from character string to byte array
    return (strData.compareTo("") == 0) ? null : AndroidVersionClass.decodeBytes(strData);
  }


  /** Clear backup buffer. */
  private static void clearStoredPicture(int bufIndex)
  {
    // Subtract the recorded size only when a buffer exists, so freeing twice leaves
    // extraMemoryStress unchanged.
    if (storeRestorePicData[bufIndex] != null)
    {
      extraMemoryStress -= storeRestorePicSize[bufIndex];
      storeRestorePicData[bufIndex] = null;
    }
  }


  // ***** COMMAND EXECUTION *****

  /** Run server command. */
  public final boolean executeCommand(int command, int datasize, byte[] data, boolean screenOp)
  {
    int id;
    int x, y;
    int x2, y2;
    String str;
    String[] assetList;
    int[] drawData, maskData;

    // The command id is the dword at offset 0, so parameters start at offset 4.
    switch (command)
    {
      // ***** Command 1: Create a default color for pen or brush *****
      case 1:

        // Read parameters
        id = getDword(data, 4);    // mode
        // Colours are packed as 0x00BBGGRR, red in the low byte, unlike Android's 0xAARRGGBB ints.
        int rgb = getDword(data, 8);

        // -1 means no colour: the pen or brush becomes fully transparent black.
        if (rgb != -1)
        {
          // While a Not-And or Not-Or mode is active, new colours are stored inverted to match the
          // pen and brush colours inverted by setColorsInverted.
          if (colorsInverted)
            rgb ^= 0xFFFFFFFF;    // invert color

          // Only the pen updates the paint at once; the brush colour is used when the pattern
          // bitmap is rebuilt.
          if (id != 0)  // pen
          {
            penAlpha = 0xFF;
            penRed   = (rgb & 255);
            penGreen = ((rgb >> 8) & 255);
            penBlue  = ((rgb >> 16) & 255);
            frameView.paint.setARGB(penAlpha, penRed, penGreen, penBlue);
          }
          else          // brush
          {
            altBrushAlpha = 0xFF;
            altBrushRed   = (rgb & 255);
            altBrushGreen = ((rgb >> 8) & 255);
            altBrushBlue  = ((rgb >> 16) & 255);
          }
        }
        else
        {
          if (id != 0)  // pen
          {
            penAlpha = 0x00;
            penRed = penGreen = penBlue = 0;
          }
          else          // brush
          {
            altBrushAlpha = 0x00;
            altBrushRed = altBrushGreen = altBrushBlue = 0;
          }
        }
        break;


      // ***** Command 2: Draw a rectangle with the defaults for pen and brush *****
      case 2:

        // Select bitmap for drawing
        id = selectBitmap(data);

        // Read parameters
        x = getDword(data, 8);
        y = getDword(data, 12);
        x2 = getDword(data, 16);
        y2 = getDword(data, 20);

        // Draw
        frameView.canvas.drawRect(x, y, x2, y2, frameView.paint);

        // Invalidate bitmap on display
        if (id == 0)
          frameView.invalidateRegion(x, y, x2, y2);
        break;


      // ***** Command 3: Set clipping region *****
      case 3:

        // Read parameters
        int rectCount = getDword(data, 4);
        // Rectangles follow at offset 8, 16 bytes each as left, top, right, bottom.
        int dp = 8;

        // Exclude old region
        frameView.clipRegion.op(0, 0, 0, 0, Region.Op.REPLACE);

        //  Add rectangles
        for (int k = 0; k < rectCount; k++)
        {
          int left = getDword(data, dp); dp += 4;
          int top = getDword(data, dp); dp += 4;
          int right = getDword(data, dp); dp += 4;
          int bottom = getDword(data, dp); dp += 4;

          // The region starts empty and grows by union; a count of 0 leaves an empty clip region.
          frameView.clipRegion.op(left, top, right, bottom, Region.Op.UNION);
        }

        // Set updated clipping region
        frameView.canvas.clipRegion(frameView.clipRegion, Region.Op.REPLACE);
        break;


      // ***** Command 4: Create bitmap *****
      case 4:

        // Read parameters
        x = getDword(data, 4);
        y = getDword(data, 8);
        x2 = getDword(data, 12);
        y2 = getDword(data, 16);

        // A failed allocation stops command processing.
        if (FrameGarleRaClass.bitmapCache.add(x, y, x2, y2) == false)
          return false;
        break;


      // ***** Command 5: Release bitmap *****
      case 5:

        // Read parameter
        id = getDword(data, 4);

        // Restore original active bitmap if the released one is active
        restoreDisplayBitmap(id);

        // Release it now
        FrameGarleRaClass.bitmapCache.evict(id);
        break;


      // ***** Command 6: Copy bitmap *****
      // ***** Command 34: Copy bitmap with stretching *****
      case 6:
      case 34:
        // Select bitmap for drawing
        id = selectBitmap(data);

        // Read normal parameters
        x = getDword(data, 8);
        y = getDword(data, 12);
        int w = getDword(data, 16);
        int h = getDword(data, 20);
        int sourceHandle = getDword(data, 24);
        int sx = getDword(data, 28);
        int sy = getDword(data, 32);

        int sendWidth, sendHeight;
        if (command == 34)
        {
          // Read stretch parameters
          sendWidth = getDword(data, 36);
          sendHeight = getDword(data, 40);
        }
        else
        {
          sendWidth = w;
          sendHeight = h;
        }

        // Draw
        if ((frameView.rasterOp != 0) && (frameView.rasterOp != 0x03) && (frameView.rasterOp != 0x0A))
        {
          // Stretching is refused for these raster ops and processing ends.
          if (command == 34)  // Stretch command needs complete bitmap
          {
            MainGarleRaClass.endit(0, 11);
            return false;
          }

          // Raster ops other than normal (0), Xor (3) and Not Xor (0x0A) cannot be expressed by
          // the paint's transfer mode. Each row is combined with the destination in software, and
          // this path cannot stretch.
          try
          {
            // Save transfer mode and disable it
            Xfermode drawMode = frameView.paint.getXfermode();
            // The transfer mode is cleared so that drawPixels replaces the destination row with
            // the combined pixels instead of blending them a second time.
            frameView.paint.setXfermode(null);

            // draw each row with calculations
            drawData = new int[w];
            maskData = new int[w];
            // Each row re-reads the destination before combining, so the result depends on what is
            // already in bitmap id at that position.
            for (int loop = 0; loop < h; loop++)
            {
              FrameGarleRaClass.bitmapCache.getBitmap(sourceHandle).getPixels(drawData, 0, w, sx, sy+loop, w, 1);
              FrameGarleRaClass.bitmapCache.getBitmap(id).getPixels(maskData, 0, w, x, y+loop, w, 1);

              switch(frameView.rasterOp)
              {
                case 1: // And
                  for (int xl = 0; xl < w; xl++)
                    drawData[xl] &= maskData[xl];
                  break;

                // The mask's alpha bits are dropped before inverting, so ~ gives 0xFF in the alpha
                // byte and the source pixel keeps its own alpha.
                case 8: // Not And False
                  for (int xl = 0; xl < w; xl++)
                    drawData[xl] &= (~(maskData[xl] & 0x00FFFFFF));
                  break;

                case 2: // Or True
                  for (int xl = 0; xl < w; xl++)
                    drawData[xl] |= maskData[xl];
                  break;

                // The source pixel is ignored here: the result is the destination colour inverted,
                // with alpha forced to 0xFF.
                case 4: // Not Xor False
                  for (int xl = 0; xl < w; xl++)
                    drawData[xl] = (~(maskData[xl] & 0x00FFFFFF));
                  break;
              }

              // Paste row
              drawPixels(id, x, y+loop, w, 1, drawData);
            }

            // Restore transfer mode; rows have been invalidated already
            frameView.paint.setXfermode(drawMode);
            // This break leaves the command switch, so the invalidation after the else branch is
            // skipped; drawPixels has already invalidated every row.
            break;
          }
          catch(OutOfMemoryError e3) 
          {
            MainGarleRaClass.endit(0, 65298);
            return false;
          }
        }
        else
        {
          // Draw with normal transfer mode
          Rect sourceRect = new Rect(sx, sy, sx+sendWidth, sy+sendHeight);

          // Copying through a temporary bitmap avoids reading and writing the same bitmap when
          // source and target are equal, and gives a place to scale alpha before the final draw.
          if (sourceHandle == id || frameView.alpha != 255)
          {
            int bitmapBytesize = 0;

            try
            {
              // Allocate buffered bitmap
              Bitmap stretchBitmap;
              if (frameView.alpha != 255)
              {
                // Memory use is estimated at 4 bytes per pixel for ARGB and 3 otherwise. The
                // estimate is added to extraMemoryStress while the bitmap exists.
                bitmapBytesize = sendWidth*sendHeight*4;
                extraMemoryStress += bitmapBytesize;
                stretchBitmap = Bitmap.createBitmap(sendWidth, sendHeight, Bitmap.Config.ARGB_8888);
              }
              else
              {
                bitmapBytesize = sendWidth*sendHeight*3;
                extraMemoryStress += bitmapBytesize;
                stretchBitmap = Bitmap.createBitmap(sendWidth, sendHeight, DCDEPTH);
              }

              Canvas stretchCanvas = new Canvas();
              stretchCanvas.setBitmap(stretchBitmap);

              // Copy rectangle
              Rect stretchRect = new Rect(0, 0, sendWidth, sendHeight);
              stretchCanvas.drawBitmap(FrameGarleRaClass.bitmapCache.getBitmap(sourceHandle), sourceRect, stretchRect, frameView.paint);

              // Detach the temporary canvas from stretchBitmap before that bitmap is read back and
              // recycled.
              stretchCanvas.setBitmap(frameView.placeholderBitmap);

              // Apply transparency
              if (frameView.alpha != 255)
              {
                int a = frameView.alpha;
                int[] pixels = new int[sendWidth];
                for (int loop = 0; loop < sendHeight; loop++)
                {
                  // Scale each pixel's own alpha by frameView.alpha and keep its colour. Alpha 200
                  // with frameView.alpha 128 gives 200*128/255 = 100.
                  stretchBitmap.getPixels(pixels, 0, sendWidth, 0, loop, sendWidth, 1);

                  // Apply transparency factor
                  for (int loop2 = 0; loop2 < sendWidth; loop2++)
                    pixels[loop2] = (((pixels[loop2] >>> 24) * a / 255) << 24) | (pixels[loop2] & 0x00FFFFFF);

                  stretchBitmap.setPixels(pixels, 0, sendWidth, 0, loop, sendWidth, 1);
                }
              }

              // Copy requested area
              Rect destRect = new Rect(x, y,  x+w, y+h);
              // The temporary bitmap is sendWidth x sendHeight and is scaled into the w x h
              // target. For command 6 both sizes are equal, so nothing is stretched.
              frameView.canvas.drawBitmap(stretchBitmap, stretchRect, destRect, frameView.paint);

              // release bitmap
              stretchBitmap.recycle();
              // Take back the same estimate that was added before the temporary bitmap was
              // created.
              extraMemoryStress -= bitmapBytesize;
            }
            catch(OutOfMemoryError e)
            {
              MainGarleRaClass.endit(0, 65280);
              return false;
            }
          }
          else  // Different source bitmap, opaque: draw directly
            frameView.canvas.drawBitmap(FrameGarleRaClass.bitmapCache.getBitmap(sourceHandle), sourceRect, new Rect(x, y,  x+w, y+h), frameView.paint);
        }
        // Invalidate bitmap on display
        if (id == 0)
          frameView.invalidateRegion(x, y, x+w, y+h);
        break;


      // ***** Command 7: Draw a line with the defaults for the pen *****
      case 7:
        // Select bitmap for drawing
        id = selectBitmap(data);

        // Read parameters
        x = getDword(data, 8);
        y = getDword(data, 12);
        x2 = getDword(data, 16);
        y2 = getDword(data, 20);

        // Extend reversed lines by one pixel
        if (x == x2)
        {
          // A vertical line drawn upward has both ends moved down one pixel. A zero-length line
          // breaks out of the switch, so nothing is drawn or invalidated.
          if (y > y2)
          {
            y2++;
            y++;
          }
          else if (y == y2)  // line had zero length
            break;  // Omit command
        }
        else
        {
          if (y == y2)
          {
            // A horizontal line drawn leftward has both ends moved right one pixel. Diagonal lines
            // are drawn as given.
            if (x > x2)
            {
              x2++;
              x++;
            }
          }
        }

        // Draw
        frameView.canvas.drawLine(x, y, x2, y2, frameView.paint);

        // Invalidate bitmap on display
        if (id == 0)
        {
          // Order coordinates; a zero extent gets one pixel
          if (x >= x2)
          {
            // A zero extent is widened to one pixel so the invalidated rectangle is not empty. x =
            // x2 = 5 invalidates 5 to 6.
            if (x == x2)
            {
              x2++;
            }
            else
            {
              // Swap so that invalidateRegion gets left <= right and top <= bottom.
              int sizeTemp = x;
              x = x2;
              x2 = sizeTemp;
            }
          }
          if (y >= y2)
          {
            if (y == y2)
            {
              y2++;
            }
            else
            {
              int sizeTemp = y;
              y = y2;
              y2 = sizeTemp;
            }
          }
          frameView.invalidateRegion(x, y, x2, y2);
        }
        break;


      // ***** Command 8: Draw gradient background *****
      case 8:

        // Select bitmap for drawing
        id = selectBitmap(data);

        // Read parameters
        x = getDword(data, 8);
        y = getDword(data, 12);
        x2 = getDword(data, 16);
        y2 = getDword(data, 20);
        int cr1 = getDword(data, 24);
        int cr2 = getDword(data, 28);
        int horGrad = getDword(data, 32);

        // Draw
        float gr1 = (float) (cr1 & 255);
        float gg1 = (float) ((cr1 >> 8) & 255);
        float gb1 = (float) ((cr1 >> 16) & 255);
        float gr2 = (float) (cr2 & 255);
        float gg2 = (float) ((cr2 >> 8) & 255);
        float gb2 = (float) ((cr2 >> 16) & 255);
        // glen is the number of lines: rows for a top-to-bottom gradient (horGrad set), columns
        // otherwise. Zero or negative draws nothing.
        int glen = (horGrad != 0) ? y2-y : x2-x;
        // Dividing by glen-1 makes the last line reach cr2 exactly: glen 5 with red from 0 to 200
        // gives 0, 50, 100, 150, 200. glen 1 divides by 1 instead of 0.
        float rinc2 = (gr2-gr1)/((glen > 1) ? glen-1 : 1);
        float ginc2 = (gg2-gg1)/((glen > 1) ? glen-1 : 1);
        float binc2 = (gb2-gb1)/((glen > 1) ? glen-1 : 1);
        for(int i = 0; i < glen; i++)
        {
          frameView.paint.setARGB(255, (int) gr1, (int) gg1, (int) gb1);
          if (horGrad != 0)
            frameView.canvas.drawLine(x, y+i, x2, y+i, frameView.paint);
          else
            frameView.canvas.drawLine(x+i, y, x+i, y2, frameView.paint);

          gr1+= rinc2;
          gg1+= ginc2;
          gb1+= binc2;
        }

        // Restore old color
        frameView.paint.setARGB(penAlpha, penRed, penGreen, penBlue);

        // Invalidate bitmap on display
        if (id == 0)
          frameView.invalidateRegion(x, y, x2, y2);
        break;


      // ***** Command 9: Set brush pattern *****
      case 9:

        // Determine brush colors
        frameView.patternBitmap.updatePattern(penAlpha, penRed, penGreen, penBlue, altBrushAlpha, altBrushRed, altBrushGreen, altBrushBlue, data);

        break;


      // ***** Command 10: Draw a rectangle with background fill *****
      case 10:

        // Determine brush colors
        frameView.patternBitmap.updatePattern(penAlpha, penRed, penGreen, penBlue, altBrushAlpha, altBrushRed, altBrushGreen, altBrushBlue, null);

        // Select bitmap for drawing
        id = selectBitmap(data);

        // Read parameters
        x = getDword(data, 8);
        y = getDword(data, 12);
        x2 = getDword(data, 16);
        y2 = getDword(data, 20);
        int brdT = getDword(data, 24);
        // Low 3 bits give the horizontal pattern offset, bits 4 and up the vertical one.
        int brdX = (brdT & 7);
        int brdY = (brdT >> 4);

        // Set clipping rect
        Region monoRgn = new Region(x, y, x2, y2);
        // Clip to the rectangle so the 8-pixel tiles that stick out are cut off. The shared region
        // is restored after.
        frameView.canvas.clipRegion(monoRgn, Region.Op.INTERSECT);
        // Tiling starts up to 7 pixels before the rectangle so the pattern lines up with the brush
        // origin, not the rectangle corner.
        for(int i = y-brdY; i < y2; i+= 8)
          for(int j = x-brdX; j < x2; j+= 8)
            frameView.canvas.drawBitmap(frameView.patternBitmap.bitmap, j, i, frameView.paint);

        // Restore original clipping rect
        frameView.canvas.clipRegion(frameView.clipRegion, Region.Op.REPLACE);

        // Invalidate bitmap on display
        if (id == 0)
          frameView.invalidateRegion(x, y, x2, y2);
        break;


      // ***** Command 11: Draw polygon *****
      case 11:

        // Select bitmap for drawing
        id = selectBitmap(data);

        // Read parameters
        int mode = getDword(data, 8);
        // Points are 8-byte x,y pairs: the first at offset 16, the rest from 24.
        int cnt = getDword(data, 12);

        // Prepare polygon
        Path poly = new Path();
        int xp = getDword(data, 16);
        int yp = getDword(data, 20);
        poly.moveTo(xp, yp);
        int minx = xp;
        int miny = yp;
        int maxx = xp;
        int maxy = yp;
        // The bounding box is tracked for the region clip and the invalidated area.
        for(int i = 1, ofs = 24; i < cnt; i++)
        {
          xp = getDword(data, ofs); ofs+= 4;
          yp = getDword(data, ofs); ofs+= 4;
          poly.lineTo(xp, yp);
          minx = (minx > xp) ? xp : minx;
          miny = (miny > yp) ? yp : miny;
          maxx = (maxx < xp) ? xp : maxx;
          maxy = (maxy < yp) ? yp : maxy;
        }
        poly.close();

        // A nonzero mode fills with the brush pattern; its low byte carries the pattern offset as
        // in command 10. Mode 0 fills with the pen colour.
        if (mode != 0)
        {
          // draw background
          Region polyRgn = new Region();
          polyRgn.setPath(poly, new Region(minx, miny, maxx, maxy));
          frameView.canvas.clipRegion(polyRgn, Region.Op.INTERSECT);

          // Determine brush colors
          frameView.patternBitmap.updatePattern(penAlpha, penRed, penGreen, penBlue, altBrushAlpha, altBrushRed, altBrushGreen, altBrushBlue, null);

          // Draw background
          brdX = (mode & 255) & 7;
          brdY = (mode & 255) >> 4;
          for(int i = miny - brdY; i < maxy; i+= 8)
            for(int j = minx - brdX; j < maxx; j+= 8)
              frameView.canvas.drawBitmap(frameView.patternBitmap.bitmap, j, i, frameView.paint);

          // Restore original clipping region
          frameView.canvas.clipRegion(frameView.clipRegion, Region.Op.REPLACE);
        }
        else
        {
          // FILL style stays on the paint after this command.
          frameView.paint.setStyle(Paint.Style.FILL);
          // Send polygon to canvas
          frameView.canvas.drawPath(poly, frameView.paint);
        }

        // Invalidate bitmap on display
        if (id == 0)
          frameView.invalidateRegion(minx, miny, maxx, maxy);
        break;


      // ***** Command 12: Draw one pixel *****
      case 12:

        // Select bitmap for drawing
        id = selectBitmap(data);

        x = getDword(data, 8);
        y = getDword(data, 12);

        frameView.canvas.drawPoint(x, y, frameView.paint);

        // Invalidate bitmap on display
        if (id == 0)
          frameView.invalidateRegion(x, y, x+1, y+1);
        break;


      // ***** Command 13: Set paint attributes *****
      case 13:

        // Read parameters
        mode = getDword(data, 4);
        int thickness = getDword(data, 8);

        // Set attributes
        frameView.paint.setStrokeWidth(thickness);

        // Apply style
        switch (mode)
        {
          case 1:
            // Dash patterns stay on the paint until the next command 13. Mode 0 or an unknown mode
            // removes them.
            frameView.paint.setPathEffect(new DashPathEffect(new float[]{5, 3}, 0));
            break;

          case 2:
            frameView.paint.setPathEffect(new DashPathEffect(new float[]{1, 3}, 0));
            break;

          case 3:
            frameView.paint.setPathEffect(new DashPathEffect(new float[]{5, 3, 1, 3}, 0));
            break;

          case 4:
            frameView.paint.setPathEffect(new DashPathEffect(new float[]{5, 3, 1, 3, 1, 3}, 0));
            break;

          case 5:
            frameView.paint.setPathEffect(new DashPathEffect(new float[]{0, 32767}, 1));
            break;

          default:
            frameView.paint.setPathEffect(null);
            break;
        }
        break;


      // ***** Command 14: Draw border tile *****
      case 14:

        // Select bitmap for drawing
        id = selectBitmap(data);

        // read parameters
        int tile = getDword(data, 8);
        x = getDword(data, 12);
        y = getDword(data, 16);
        int beFlags = getDword(data, 20);

        // Check if even or odd page
        int pgFlag;
        // Bit 16 selects sheet 1 and is cleared so only the tile index is left.
        if ((tile & 65536) != 0)
        {
          pgFlag = 1;
          tile = (tile & 0x0000FFFF);
        }
        else
          pgFlag = 0;

        if (frameView.spriteSheet.bitmaps[pgFlag] != null)
        {
          // Sheets have 32 tiles per row: tile 37 is column 5, row 1, so the source is (5*scale,
          // 1*scale).
          int sox = frameView.spriteSheet.scale[pgFlag] * (tile & 31);
          int soy = (tile >> 5) * frameView.spriteSheet.scale[pgFlag];
          int tw = frameView.spriteSheet.offsetX[pgFlag];
          int th = frameView.spriteSheet.offsetY[pgFlag];

          Rect reg1 = new Rect(x, y, x+tw, y+th);

          // Bit 0 set draws straight from the cached sheet; otherwise a composed bitmap is built
          // using the dword at offset 24 and bit 1.
          if ((beFlags & 1) == 0)
          {
            // Compose bitmap for drawing
            int eps = getDword(data, 24);
            // A null result stops command processing.
            Bitmap map = frameView.getPageBitmap(eps, pgFlag, sox, soy, tw, th, beFlags & 2);

            // Check bitmap
            if (map == null)
              return false;

            // Render conventional bitmap
            frameView.canvas.drawBitmap(map, x, y, frameView.paint);
          }
          else
          {
            // Render cached bitmap with partial area
            Rect reg2 = new Rect(sox, soy, sox+tw, soy+th);
            frameView.canvas.drawBitmap(frameView.spriteSheet.bitmaps[pgFlag], reg2, reg1, frameView.paint);
          }

          // Invalidate bitmap on display
          if (id == 0)
            frameView.invalidateRegion(x, y, x+tw, y+th);
        }
        break;


      // ***** Command 15: Compose decoration border bitmap *****
      case 15:

        // Determine allowed size
        int max = datasize - 24;

        // Read file name
        byte[] fname = new byte[max];
        // The file name fills the rest of the payload from offset 24 and is decoded with the
        // platform default charset.
        System.arraycopy(data, 24, fname, 0, max);
        String sname = new String(fname);

        // Read flag
        boolean forwardOnly = getDword(data, 4) != 0;

        // read parameters
        int frame = getDword(data, 8);
        int paletteMode = getDword(data, 12);
        int unpack = getDword(data, 16);
        int reprocess = getDword(data, 20);

        // Compose border bitmap
        if (frameView.spriteSheet.loadAnimation(sname, forwardOnly, frame, paletteMode, unpack, reprocess) == false)
          return false;
        break;


      // ***** Command 16: Draw part of decoration border bitmap *****
      case 16:
        if (frameView.spriteSheet.bitmaps[2] != null)
        {
          // Select bitmap for drawing
          id = selectBitmap(data);

          // read parameters
          x = getDword(data, 8);
          y = getDword(data, 12);
          // Width and height arrive as sizes and are turned into right and bottom edges here and
          // for the source below.
          x2 = x + getDword(data, 16);
          y2 = y + getDword(data, 20);
          sx = getDword(data, 24);
          sy = getDword(data, 28);
          int sx2 = sx + getDword(data, 32);
          int sy2 = sy + getDword(data, 36);

          // Render cached bitmap with partial area
          Rect reg1 = new Rect(x, y, x2, y2);
          Rect reg2 = new Rect(sx, sy, sx2, sy2);
          frameView.canvas.drawBitmap(frameView.spriteSheet.bitmaps[2], reg2, reg1, frameView.paint);

          // Invalidate bitmap on display
          if (id == 0)
            frameView.invalidateRegion(x, y, x2, y2);
        }
        break;


      // ***** Command 17: Draw prepared bitmap with pen color *****
      case 17:
        // Select bitmap for drawing
        id = selectBitmap(data);

        // Read parameters
        x = getDword(data, 8);
        y = getDword(data, 12);
        int imgX = getDword(data, 16);
        int imgY = getDword(data, 20);
        int uVer = getDword(data, 24);
        int vVer = getDword(data, 28);

        // Allocate buffer and transfer data
        if (frameView.frameCache.decodeAlphaMask(x, y, uVer, vVer, data) == false)
          return false;

        // Draw bitmap
        frameView.paint.setARGB(penAlpha, penRed, penGreen, penBlue);
        // The paint is reset to the pen colour first, since other commands leave their own colour
        // on it.
        frameView.canvas.drawBitmap(frameView.frameCache.bitmaps[frameView.frameCache.current], imgX, imgY, frameView.paint);

        // Invalidate bitmap on display
        if (id == 0)
          frameView.invalidateRegion(imgX, imgY, imgX+uVer, imgY+vVer);
        break;


      // ***** Command 19: Draw prepared bitmap with given color *****
      case 19:
        // Select bitmap for drawing
        id = selectBitmap(data);

        // Read parameters
        x = getDword(data, 8);
        y = getDword(data, 12);
        int red = getDword(data, 16);
        int green = getDword(data, 20);
        int blue = getDword(data, 24);
        imgX = getDword(data, 28);
        imgY = getDword(data, 32);
        uVer = getDword(data, 36);
        vVer = getDword(data, 40);

        // Allocate buffer and transfer data
        if (frameView.frameCache.decodeGrayFrame(x, y, uVer, vVer, data) == false)
          return false;

        // Draw bitmap
        frameView.paint.setARGB(0xFF, red, green, blue);
        // The paint keeps this colour after the command; only commands that set the pen colour
        // again restore it.
        frameView.canvas.drawBitmap(frameView.frameCache.bitmaps[frameView.frameCache.current], imgX, imgY, frameView.paint);

        // Invalidate bitmap on display
        if (id == 0)
          frameView.invalidateRegion(imgX, imgY, imgX+uVer, imgY+vVer);
        break;


      // ***** Command 20: Set mouse gesture definitions *****
      case 20:

        mdownGestureWait = getDword(data, 4);
        mdownMaxGestureTime = getDword(data, 8);
        mdownMotionTolerance = getDword(data, 12);
        // Any nonzero value turns gesture display on.
        if (getDword(data, 16) != 0)
          mdownGestureShow = true;
        else
          mdownGestureShow = false;

        // Apply new gesture settings
        FrameGarleRaClass.updateGestureDisplay();
        break;


      // ***** Command 21: Define logical operation for drawer *****
      case 21:
        // Read parameters
        int modeParam = getDword(data, 4);
        // The raw value is stored so that commands 6 and 34 can pick the software path for modes
        // the transfer modes cannot express.
        frameView.rasterOp = modeParam;

        switch (modeParam)
        {
          case 0x00: // normal
            setColorsInverted(false);  // Invert drawing colors if source mode requires it
            frameView.paint.setXfermode(null);
            break;

          case 0x01: // And
            setColorsInverted(false);  // Invert drawing colors if source mode requires it
            frameView.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
            break;

          case 0x02: // Or
            setColorsInverted(false);  // Invert drawing colors if source mode requires it
            frameView.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
            break;

          case 0x03: // Xor
            setColorsInverted(false);  // Invert drawing colors if source mode requires it
            frameView.paint.setXfermode(new PixelXorXfermode(Color.argb(0xFF, 0x00, 0x00, 0x00)));
            break;

          // Not-And and Not-Or use the same blend modes as And and Or, with the pen and brush
          // colours inverted.
          case 0x04: // Not And
            setColorsInverted(true);  // Invert drawing colors if source mode requires it
            frameView.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
            break;

          case 0x08: // Not Or
            setColorsInverted(true);  // Invert drawing colors if source mode requires it
            frameView.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
            break;

          case 0x0A: // Not Xor
            setColorsInverted(false);  // Invert drawing colors if source mode requires it
            frameView.paint.setXfermode(new PixelXorXfermode(Color.argb(0x00, 0xFF, 0xFF, 0xFF)));
            break;

          default:
            setColorsInverted(false);  // Invert drawing colors if source mode requires it
            frameView.paint.setXfermode(null);
            break;
        }
        break;


      // ***** Command 22: Exit *****
      case 22:
        MainGarleRaClass.endit(getDword(data, 4), 0);
        return false;


      // ***** Command 23: Cache bitmap *****
      case 23:
        // Read handle
        id = getDword(data, 4);

        // Cache it
        FrameGarleRaClass.bitmapCache.cache(id);
        break;


      // ***** Command 24: Send asset *****
      case 24:
        // Calculate length of string
        int strOfs = 12;
        int strLength = datasize - strOfs;

        // Get parameters
        int fontHandle = getDword(data, 4);
        int noCache = getDword(data, 8);

        // Prepare byte-string and convert to character string
        byte[] databuf = new byte[strLength];
        System.arraycopy(data, strOfs, databuf, 0, strLength);
        str = new String(databuf);

        SendAssets(str, fontHandle, noCache);
        break;


      // ***** Command 25: Send asset handle *****
      case 25:
        // Calculate length of string
        strOfs = 8;
        strLength = datasize - strOfs;

        // Get parameter
        int fileType = getDword(data, 4);

        // Prepare byte-string and convert to character string
        databuf = new byte[strLength];
        System.arraycopy(data, strOfs, databuf, 0, strLength);
        str = new String(databuf);

        SendAssetsHandle(str, fileType);
        break;


      // ***** Command 26: Set compile flags *****
      case 26:
        try
        {
          // Get info about the installation
          buildType = getDword(data, 4);

          // Both branches store the new flags; the start log line is written only when bit 0 of
          // the previous flags was clear.
          if ((debugType & 1) != 0)
          {
            debugType = getDword(data, 8);
          }
          else
          {
            debugType = getDword(data, 8);
            AndroidVersionClass.writeDebugLog(true, 1, "JavaDebugStartFromEnvironment");
          }

          clientControlFlags = getDword(data, 12);
          // The rest of the payload from offset 16 is the UTF-16LE argument for UnpackResources.
          str = new String(data, 16, datasize-16, "UTF-16LE");

          // Reset movement method if requested by debug flag
          if ((debugType & 1024) != 0 && UpdateUtils.hasNoHardwareKeyboard())
            frameView.setMovementMethod(null);

          // Disable OpenGL unless enabled by debug flag
          if ((debugType & 512) == 0)
            openGlSuccessStage = 1;

          // Remove OpenGL layer from view if OpenGL is not used
          if (openGlSuccessStage == 1 && openGlLayer != null)
            openGlLayer.setVisibility(View.GONE);

          // Send program directory
          File fileDir = thisClass.getFilesDir();
          File cacheDir = thisClass.getCacheDir();
          profilePath = fileDir.getAbsolutePath();
          String programLangCache = cacheDir.getAbsolutePath();
          // Determine package name information
          String packageInfo = "A" + ((openGlSuccessStage == 1) ? "J" : "O") + ((UpdateUtils.isTabletScreen()) ? "T" : "M") + Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
          // The path must end in '/' before it is sent and before "config/" is appended for the
          // configuration path.
          if (! profilePath.endsWith("/"))
            profilePath += "/";
          byte[] tempPath = profilePath.getBytes("UTF-16LE");
          //send string to server immediately
          MainGarleRaClass.libIO(58, tempPath.length, tempPath);

          // Transmit path for configuration file
          profilePath += "config/";    
          tempPath = profilePath.getBytes("UTF-16LE");
          MainGarleRaClass.libIO(13, tempPath.length, tempPath);

          // Unpack resources if necessary
          thisClass.UnpackResources(str);

          // Send path of application package if requested
          if ((debugType & 0x1000) != 0)
          {
            ApplicationInfo ai = thisClass.getApplicationInfo();
            String absPath = ai.sourceDir;
            byte[] appPath = absPath.getBytes("UTF-16LE");
            if (appPath.length != 0)
              MainGarleRaClass.libIO(84, appPath.length, appPath);
          }

          // Send device brand
          byte[] deviceType = Build.BRAND.getBytes("UTF-16LE");
          if (deviceType.length != 0)
            MainGarleRaClass.libIO(38, deviceType.length, deviceType);

          // Try to get the WLAN MAC address
          try
          {
            // Any failure while reading Wi-Fi data is ignored so that startup continues.
            WifiManager wifi = (WifiManager) thisClass.getSystemService(Context.WIFI_SERVICE);
            WifiInfo infos = null;
            if (wifi != null)
              infos = wifi.getConnectionInfo();
            if (infos != null)
            {
              String macAdr = infos.getMacAddress();
              if (macAdr != null)
              {
                byte[] macBytes = macAdr.getBytes("UTF-16LE");
                if (macBytes.length != 0)
                  MainGarleRaClass.libIO(80, macBytes.length, macBytes);
              }
            }
          }
          catch (Exception e) { }       // ignore

          // Send argument document to server
          if (startUpFile != null)
          {
            byte[] fileBytes = startUpFile.getBytes("UTF-16LE");
            if (fileBytes.length != 0)
              MainGarleRaClass.libIO(39, fileBytes.length, fileBytes);
            // The start-up document is sent once and then cleared.
            startUpFile = null;
          }

          // Transmit cache path of application
          byte[] tempPathC = programLangCache.getBytes("UTF-16LE");
          MainGarleRaClass.libIO(14, tempPathC.length, tempPathC);

          // Transmit path of user's home directory
          byte[] tempPathH = getHomePath().getBytes("UTF-16LE");
          MainGarleRaClass.libIO(15, tempPathH.length, tempPathH);

          // Update character compare table if necessary
          buildCollationTable();

          // Transmit package name
          byte[] tempPkgName = packageInfo.getBytes("UTF-16LE");
          // packageInfo is "A", then J when OpenGL is off or O, then T for tablet or M, then
          // language_country, e.g. "AJMen_US". The OpenGL stage is fixed above before it is built.
          MainGarleRaClass.libIO(29, tempPkgName.length, tempPkgName);

          // Inches are used only for the US country code.
          if (Locale.getDefault().getCountry().equals("US"))
            DialogFactory.usesInches = true; 
          else
            DialogFactory.usesInches = false;    
        }
        catch (UnsupportedEncodingException e)
        {
          MainGarleRaClass.endit(0, 7);
          return false;
        }
        break;


      // ***** Command 27: Get list of assets from APK file *****
      case 27:
        // Get parameter
        int intParams = getDword(data, 4);

        AssetManager am = thisClass.getAssets();
        try
        {
          assetList = am.list("");
          str = new String("#");
          int matchCount = 0;
          int length = assetList.length;

          // We are only interested in attached MP3 files
          boolean eImg;

          for (int z = 0; z < length; z++)
          {
            // Only assets ending in ".mp3" are candidates. Font files are those whose name before
            // ".mp3" ends in a font extension.
            eImg = assetList[z].endsWith(".mp3");
            if (eImg)
            {
              eImg = assetList[z].endsWith(".pfa.mp3") || assetList[z].endsWith(".pfb.mp3") ||
                     assetList[z].endsWith(".ttc.mp3") || assetList[z].endsWith(".ttf.mp3") ||
                     assetList[z].endsWith(".otf.mp3");
              // intParams 0 selects the .mp3 assets that are not fonts; any other value selects
              // the fonts.
              if (intParams == 0)  // invert search
              {
                if (eImg)
                  eImg = false;
                else
                  eImg = true;
              }
            }

            if (eImg)
            {
              // Add asset name without ".mp3" to list
              str += assetList[z].substring(0, assetList[z].length()-  4);
              str += "#";
              matchCount++;
            }
          }

          try
          {
            // Pass data to server
            byte[] tempStrByte;

            if (intParams == 0)
            {
              // The list has the form "#a#b#". The extra '#' added here has its low byte zeroed
              // below, so the string ends in a zero code unit.
              str += '#';
              tempStrByte = str.getBytes("UTF-16LE");

              // Replace last hash by terminating zero
              tempStrByte[tempStrByte.length-2] = 0;
            }
            else
            {
              // The leading '#' is replaced by the match count in one byte, so only counts up to
              // 255 fit. With three matches the list starts with the bytes 03 00.
              tempStrByte = str.getBytes("UTF-16LE");

              // Replace leading hash by number of matches found
              tempStrByte[0] = (byte) matchCount;
            }

            //send string to server immediately
            MainGarleRaClass.libIO(12, tempStrByte.length, tempStrByte);
          }
          catch (UnsupportedEncodingException e2)
          {
            MainGarleRaClass.endit(0, 8);
            return false;
          }
        }
        catch (IOException e)
        {
          MainGarleRaClass.endit(0, 9);
          return false;
        }
        break;


      // ***** Command 28: Draw prepared bitmap, optionally on colored background *****
      case 28:
        // Select bitmap for drawing
        id = selectBitmap(data);

        // Read parameters
        x = getDword(data, 8);
        y = getDword(data, 12);
        int fontHeight = getDword(data, 16);
        int fontLines = getDword(data, 20);
        int shift = getDword(data, 32);
        imgY = getDword(data, 36);
        uVer = getDword(data, 40);
        vVer = getDword(data, 44);

        // Allocate buffer and transfer data
        if (frameView.frameCache.decodeArgbFrame(x, y, fontLines, uVer, vVer, data) == false)
          return false;

        // With a nonzero fontHeight the frame is decoded but nothing is drawn.
        if (fontHeight == 0)
        {
          // Background colour is at offset 28 and drawing colour at 24, both 0x00BBGGRR. The paint
          // keeps the drawing colour afterwards.
          if (fontLines == 1)  // fill background in selected color
          {
            int fontColor = getDword(data, 28);
            frameView.paint.setARGB(0xFF, (fontColor & 255), ((fontColor >> 8) & 255), ((fontColor >> 16) & 255));
            frameView.canvas.drawRect(shift, imgY, shift+uVer, imgY+vVer, frameView.paint);
            // Set drawing color
            fontColor = getDword(data, 24);
            frameView.paint.setARGB(0xFF, (fontColor & 255), ((fontColor >> 8) & 255), ((fontColor >> 16) & 255));
          }
          frameView.canvas.drawBitmap(frameView.frameCache.bitmaps[frameView.frameCache.current], shift, imgY, frameView.paint);

          // Invalidate bitmap on display
          if (id == 0)
          {
            frameView.invalidateRegion(shift, imgY, shift+uVer, imgY+vVer);
          }
        }
        break;


      // ***** Command 29: Free bitmap buffer *****
      case 29:
        // get parameter
        int frameId = getDword(data, 4);

        // Free data structure
        frameView.frameCache.remove(frameId);
        break;


      // ***** Command 30: Send bitmap pixels to server *****
      case 30:
        id = getDword(data, 4);
        int sporX = getDword(data, 8);
        int sporY = getDword(data, 12);
        int sporWidth = getDword(data, 16);
        int sporHeight = getDword(data, 20);
        int sporDepth = getDword(data, 24);
        int vertFlip = getDword(data, 28);

        // send bitmap
        if (sendBitmapPixels(FrameGarleRaClass.bitmapCache.getBitmap(id), sporX, sporY, sporWidth, sporHeight, sporDepth, vertFlip) == false)
          return false;
        break;


      // ***** Command 31: Fade bitmap *****
      case 31:
        try
        {
          // Select bitmap for processing
          id = selectBitmap(data);

          // Read parameters
          x = getDword(data, 8);
          y = getDword(data, 12);
          w = getDword(data, 16);
          h = getDword(data, 20);
          int bmpOrigin = getDword(data, 24);
          int orx = getDword(data, 28);
          int ory = getDword(data, 32);
          int mLevel = getDword(data, 36);
          mode = getDword(data, 40);

          // Get size
          int pixelCount = w*h;

          // Process bitmap pixels
          int[] pixels = new int[pixelCount];
          FrameGarleRaClass.bitmapCache.getBitmap(bmpOrigin).getPixels(pixels, 0, w, orx, ory, w, h);
          // A nonzero level replaces alpha with 0xFF - mode and keeps the colour.
          if (mLevel != 0)
          {
            // Apply transparency
            for (int dX = 0; dX < pixelCount; dX++)
              pixels[dX] = (pixels[dX] & 0x00FFFFFF) | ((0xFF-mode) << 24);
          }
          else
          {
            // Otherwise each channel is darkened by mode, clamped at 0, and made opaque: mode 64
            // turns 50 into 0 and 200 into 136.
            for (int dX = 0; dX < pixelCount; dX++)
            {
              // Extract color channels
              int mdR = (pixels[dX] >>> 16) & 0xFF;
              int mdG = (pixels[dX] >>> 8) & 0xFF;
              int mdB = pixels[dX] & 0xFF;

              // Apply brightness factor
              mdR-= mode; if (mdR < 0) mdR = 0;
              mdG-= mode; if (mdG < 0) mdG = 0;
              mdB-= mode; if (mdB < 0) mdB = 0;
              pixels[dX] = Color.argb(0xFF, mdR, mdG, mdB);
            }
          }

          // Draw bitmap
          drawPixels(id, x, y, w, h, pixels);
        }
        catch(OutOfMemoryError e3) 
        {
          MainGarleRaClass.endit(0, 65299);
          return false;
        }
        break;


      // ***** Command 32: Set Matrix *****
      case 32:
        // Read parameters
        frameView.alpha = getDword(data, 4);
        // A payload of exactly 8 bytes carries only the alpha value and leaves the current matrix
        // in place.
        if (datasize != 8)
        {
          // Matrix values arrive in 3x2 column order and are placed row-major as setValues
          // expects: scaleX, skewX, transX, skewY, scaleY, transY, then a fixed bottom row of 0,
          // 0, 1.
          float[] mat = new float[9];
          int factor = getDword(data, 8);
          // Each value is an integer part plus a fraction divided by factor. An integer part of 1,
          // fraction 500 and factor 1000 give 1.5.
          mat[0] = (float) getDword(data, 12) + ((float) getDword(data, 16) / factor);
          mat[3] = (float) getDword(data, 20) + ((float) getDword(data, 24) / factor);
          mat[6] = 0.0f;
          mat[1] = (float) getDword(data, 28) + ((float) getDword(data, 32) / factor);
          mat[4] = (float) getDword(data, 36) + ((float) getDword(data, 40) / factor);
          mat[7] = 0.0f;
          mat[2] = (float) getDword(data, 44) + ((float) getDword(data, 48) / factor);
          mat[5] = (float) getDword(data, 52) + ((float) getDword(data, 56) / factor);
          mat[8] = 1.0f;

          // Pass to Canvas
          Matrix locMat = new Matrix();
          locMat.setValues(mat);
          frameView.canvas.setMatrix(locMat);
        }
        break;


      // ***** Command 33: Reset Matrix *****
      case 33:
        frameView.canvas.setMatrix(null);
        frameView.alpha = 255;
        break;


      // ***** Command 35: Display bitmap mask *****
      case 35:
        try
        {
          // Select bitmap for processing
          id = selectBitmap(data);

          // Read parameters
          x = getDword(data, 8);
          y = getDword(data, 12);
          w = getDword(data, 16);
          h = getDword(data, 20);
          int bmpOrigin = getDword(data, 24);
          int orx = getDword(data, 28);
          int ory = getDword(data, 32);
          mode = getDword(data, 36);

          // Get bitmap copy
          drawData = new int[w*h];
          FrameGarleRaClass.bitmapCache.getBitmap(bmpOrigin).getPixels(drawData, 0, w, orx, ory, w, h);
          // The mask is one bit per pixel starting at offset 40, most significant bit first. Bits
          // run on across rows without padding.
          int ofs = 40;
          int bit = 0x80;
          if (mode != 0)
          {
            // Flip vertically
            int pix = (h-1)*w;
            // With mode set, the mask bits apply from the bottom row upward.
            for (int lY = h-1; lY >= 0; lY--)
            {
              for (int lX = 0; lX < w; lX++)
              {
                // A cleared bit makes the pixel fully transparent; a set bit keeps the copied
                // pixel.
                if ((data[ofs] & bit) == 0)
                  drawData[pix] = 0x00000000;
                pix++;

                bit >>= 1;
                if (bit == 0)
                {
                  bit = 0x80;
                  ofs++;
                }
              }
              // After a row pix has advanced by w, so stepping back 2*w reaches the start of the
              // row above. For w=4: 4 goes to 8, then back to 0.
              pix-= w << 1;
            }
          }
          else
          {
            int pix = 0;
            for (int lY = 0; lY < h; lY++)
            {
              for (int lX = 0; lX < w; lX++)
              {
                if ((data[ofs] & bit) == 0)
                  drawData[pix] = 0x00000000;
                pix++;

                bit >>= 1;
                if (bit == 0)
                {
                  bit = 0x80;
                  ofs++;
                }
              }
            }
          }

          // Draw bitmap
          drawPixels(id, x, y, w, h, drawData);
        }
        catch(OutOfMemoryError e3)
        {
          MainGarleRaClass.endit(0, 65300);
          return false;
        }
        break;


      // ***** Command 36: Update logical display bitmap to physical one *****
      case 36:
        if (screenOp && FrameGarleRaClass.surfaceNeedsReset == false
            && frameView.invalidateSuppressed == false)
        {
          // After a full-screen change the flush is deferred: lateFsPaintUnlock records which
          // branch was requested.
          if (lateFullScreenCounter > 0)
          {
            // Trigger paint after full screen change
            lateFsPaintUnlock = 1;
            return true;
          }

          // Draw viewport
          FrameGarleRaClass.pendingFlushTime = SystemClock.uptimeMillis();
          // A tiny invalidation is enough to trigger a redraw; the server is answered later
          // through pendingFlushTime.
          frameView.invalidateRegion(0, 0, 1, 1);
        }
        else
        {
          if (lateFullScreenCounter > 0)
          {
            lateFsPaintUnlock = 2;
            return true;
          }

          // Give the server an immediate answer
          FrameGarleRaClass.pendingFlushTime = 0;
          // When the screen cannot be drawn, the flush is answered at once so the server does not
          // wait.
          libIO(18, 0, null);
        }
        break;


      // ***** Command 37: Fill rectangle bitmap *****
      case 37:
        // Select bitmap for drawing
        id = selectBitmap(data);

        // Read parameters
        x = getDword(data, 8);
        y = getDword(data, 12);
        w = getDword(data, 16);
        h = getDword(data, 20);
        int fontColor = getDword(data, 24);
        mode = getDword(data, 28);

        // Draw rectangle
        frameView.paint.setARGB(0xFF-mode, (fontColor & 255), ((fontColor >> 8) & 255), ((fontColor >> 16) & 255));
        frameView.canvas.drawRect(x, y, x+w, y+h, frameView.paint);

        // Restore original color
        frameView.paint.setARGB(penAlpha, penRed, penGreen, penBlue);

        // Invalidate bitmap on display
        if (id == 0)
          frameView.invalidateRegion(x, y, x+w, y+h);
        break;


      // ***** Command 38: Set display parameter *****
      case 38:
        // Get parameter
        frameView.displayParam = getDword(data, 4);
        break;


      // ***** Command 39: Set main caption *****
      case 39:
        // Get length parameter
        int datalen = datasize - 4;

        // Convert argument to character string
        try
        {
          // Read parameter
          byte[] dataBuf = new byte[datalen];
          System.arraycopy(data, 4, dataBuf, 0, datalen);
          str = new String(dataBuf, "UTF-16LE");

          // Set string as main window title
          mainCaption.setText(str);
        }
        catch (UnsupportedEncodingException e)
        {
          MainGarleRaClass.endit(0, 13);
        }
        break;


      // ***** Command 40: Release memory and report out of memory *****
      case 40:
        // Mark process as terminated
        terminated = true;

        // Release memory
        ReleaseMemory();

        // Send Exit event to server
        libIO(26, 0, null);
        waitForServerResponse(20, true);

        // Tell user that the memory is gone
        JavaMessage(DialogFactory.outOfMemoryText, DialogFactory.okLabel, true, screenOp);
        // termination is set before memory is released so polling stops, and false ends the
        // command loop.
        return false;


      // ***** Command 41: Set GUI text labels *****
      case 41:
        // The strings are delivered as one zero separated array
        int pos = 4;
        int dataPos = 4;
        int findex = 0;
        // The labels are UTF-16LE strings starting at offset 4, each ended by a zero code unit.
        // The scan steps two bytes at a time to stay on code unit boundaries.
        for (int datt = dataPos; datt < datasize-1; datt+= 2)
        {
          // Check for terminating zero
          try
          {
            if (data[datt] == 0 && data[datt+1] == 0)
            {
              // Build character string from byte array, removing single "&" characters
              byte[] cbuf = new byte[datt-pos];
              int length = 0;
              boolean skipAmpersand = true;
              while (pos < datt)
              {
                byte sc1 = data[pos++];
                byte sc2 = data[pos++];
                // A single "&" is dropped and "&&" keeps one, so "&Ok" becomes "Ok" and "A&&B"
                // becomes "A&B".
                if (skipAmpersand && sc1 == '&' && sc2 == 0)
                {
                    // Skip ampersand; a following one is kept
                    skipAmpersand = false;
                }
                else
                {
                  skipAmpersand = true;   // normal character
                  cbuf[length++] = sc1;
                  cbuf[length++] = sc2;
                }
              }
              // Step past the zero terminator so pos points at the next string.
              pos+= 2;

              // Insert string to arrays
              switch (findex++)
              {
                // Strings are assigned by their position in the list; any strings after the
                // fifteenth are read but ignored.
                case 0:
                  DialogFactory.appName = new String(cbuf, 0, length, "UTF-16LE");
                  break;

                case 1:
                  DialogFactory.errorLabel = new String(cbuf, 0, length, "UTF-16LE");
                  break;

                case 2:
                  DialogFactory.outOfMemoryText = new String(cbuf, 0, length, "UTF-16LE");
                  break;

                case 3:
                  DialogFactory.baseTitle = new String(cbuf, 0, length, "UTF-16LE");
                  break;

                case 4:
                  DialogFactory.colorLabel = new String(cbuf, 0, length, "UTF-16LE");
                  break;

                case 5:
                  DialogFactory.okLabel = new String(cbuf, 0, length, "UTF-16LE");
                  break;

                case 6:
                  DialogFactory.cancelLabel = new String(cbuf, 0, length, "UTF-16LE");
                  break;

                case 7:
                  DialogFactory.yesLabel = new String(cbuf, 0, length, "UTF-16LE");
                  break;

                case 8:
                  DialogFactory.altLabel = new String(cbuf, 0, length, "UTF-16LE");
                  break;

                case 9:
                  DialogFactory.abortLabel = new String(cbuf, 0, length, "UTF-16LE");
                  break;

                case 10:
                  DialogFactory.retryLabel = new String(cbuf, 0, length, "UTF-16LE");
                  break;

                case 11:
                  DialogFactory.ignoreLabel = new String(cbuf, 0, length, "UTF-16LE");
                  break;

                case 12:
                  DialogFactory.cancelAllLabel = new String(cbuf, 0, length, "UTF-16LE");
                  break;

                case 13:
                  DialogFactory.extraLabel = new String(cbuf, 0, length, "UTF-16LE");
                  break;

                case 14:
                  // Create toast message
                  DialogFactory.messageToast = Toast.makeText(thisClass, new String(cbuf, 0, length, "UTF-16LE"), Toast.LENGTH_LONG);
                  break;
              }
            }
          }
          catch (UnsupportedEncodingException e)
          {
            MainGarleRaClass.endit(0, 15);
            return false;
          }
        }
        break;


      // ***** Command 42: Provide information about external storage *****
      case 42:
        byte[] retParam = new byte[1];

        // Request external storage status
        updateExternalStorageState();

        // Transmit information about accessibility of external storage to server
        retParam[0] = (byte) esStatus;
        libIO(27, 1, retParam);
        break;


      // ***** Command 43: Pass desktop information *****
      case 43:
        // Get parameter
        int eah = getDword(data, 4);

        // Call JNI method and exit server if required
        if (PassGnomeKdeInfo(eah) == false)
          return false;
        break;


      // ***** Command 44: Provide information about clipboard to server *****
      case 44:
        // Check clipboard status
        retParam = new byte[1];
        boolean cStatus = clipBoard.hasText();

        // Transmit information about the clipboard to server
        if (cStatus)
          retParam[0] = 1;
        else
          retParam[0] = 0;
        libIO(27, 1, retParam);
        break;


      // ***** Command 45: Get clipboard text *****
      case 45:
        try
        {
          // Read clipboard
          retParam = clipBoard.getText().toString().getBytes("UTF-16LE");

          // Pass data to server
          libIO(12, retParam.length, retParam);
        }
        catch (UnsupportedEncodingException e)
        {
          MainGarleRaClass.endit(0, 20);
          return false;
        }
        break;


      // ***** Command 46: Copy string to clipboard *****
      case 46:
        // Calculate length of string
        strLength = datasize - 4;

        // Convert argument to character string
        try
        {
          // Read parameter
          byte[] dataBuf = new byte[strLength];
          System.arraycopy(data, 4, dataBuf, 0, strLength);
          str = new String(dataBuf, "UTF-16LE");

          clipBoard.setText(str);
        }
        catch (UnsupportedEncodingException e)
        {
          MainGarleRaClass.endit(0, 21);
        }
        break;


      // ***** Command 47: Show error message to user *****
      case 47:
        // Get string lengths
        int errLength = getDword(data, 4);
        int errMsgLength = getDword(data, 8);
        boolean errExit = getDword(data, 12) != 0;

        try
        {
          // Get messages
          str = new String("System Error");
          // Lengths are in bytes: the error text starts at 16 and the detail follows at 16 +
          // errLength.
          if (errLength > 0)
          {
            byte[] dataBuf = new byte[errLength];
            System.arraycopy(data, 16, dataBuf, 0, errLength);
            String sError = new String(dataBuf, "UTF-16LE");
            str += (" - " + sError);
          }
          if (errMsgLength > 0)
          {
            byte[] dataBuf = new byte[errMsgLength];
            System.arraycopy(data, 16+errLength, dataBuf, 0, errMsgLength);
            String sDetail = new String(dataBuf, "UTF-16LE");
            str += ("\n" + sDetail);
          }

          // Show message
          if (errExit)
          {
            // A fatal message returns false and stops command processing after the dialog is
            // shown.
            JavaMessage(str, DialogFactory.okLabel, true, screenOp);
            return false;
          }
          else
            JavaMessage(str, DialogFactory.okLabel, false, screenOp);
        }
        catch (UnsupportedEncodingException e)
        {
          MainGarleRaClass.endit(0, 22);
        }
        break;


      // ***** Command 48: Get current date/number format of device and send info to server *****
      case 48:
        try
        {
          // Read date format
          byte[] datePattern = ((SimpleDateFormat) DateFormat.getDateFormat(thisClass.getApplicationContext())).toPattern().getBytes("UTF-16LE");
          if (datePattern != null)
          {
            // Send to server
            libIO(65, datePattern.length, datePattern);
          }
          else
          {
            // send null
            libIO(65, 0, null);
          }
        }
        catch (UnsupportedEncodingException e2) 
        {
          MainGarleRaClass.endit(0, 28);
          return false;
        }

        // Determine currency and send currency format
        try
        {
          String cFormat;
          int cFracDigits = 2;
          try
          {
            // Currency.getInstance throws IllegalArgumentException when the locale's country has
            // no currency, for example a locale without a country; the dollar format with 2 digits
            // is used then.
            Currency cLocale = Currency.getInstance(Locale.getDefault());
            cFormat = cLocale.getSymbol() + " ";
            cFracDigits = cLocale.getDefaultFractionDigits();
          }
          catch (IllegalArgumentException e)
          {
            // We cannot determine the country, use US format as workaround
            cFormat = "$ ";
          }
          // The trailing blank is replaced by the fraction digit count. For euro the result is the
          // symbol followed by code unit 2.
          byte[] tempStrByte = cFormat.getBytes("UTF-16LE");

          // Store number of fraction digits in place of the trailing blank
          tempStrByte[tempStrByte.length-2] = (byte) cFracDigits;
          libIO(30, tempStrByte.length, tempStrByte);
        }
        catch (UnsupportedEncodingException e2) 
        {
          MainGarleRaClass.endit(0, 28);
          return false;
        }
        break;


      // ***** Command 51: URL request (making the user open a linked hyperlink) *****
      case 51:
        try
        {
          if (screenOp)
          {
            // Read parameter
            int ccmd = getDword(data, 4);

            if (ccmd == 0)
            {
              // Determine allowed size
              max = datasize - 8;

              // Read string
              byte[] dataBuf = new byte[max];
              System.arraycopy(data, 8, dataBuf, 0, max);
              str = new String(dataBuf, "UTF-16LE");

              // Open URL in browser
              OpenUrl(str);
            }
          }
        }
        catch (UnsupportedEncodingException e)
        {
          MainGarleRaClass.endit(0, 35);
        }
        break;


      // ***** Command 52: Request server information and open information dialog *****
      case 52:

        if (screenOp)
        {
          // Get dialog identifier
          int dialogId = getDword(data, 4);
          MainGarleRaClass.UpdateRefresh();

          switch(dialogId)
          {
            case 1:
            case 23:
              DialogFactory.showChoiceDialog(dialogId, data, datasize);
              break;

            case 14:
              DialogFactory.dialogBusy = false;
              // Process Android file post-processing message
              DialogFactory.handleFileAction(data);
              break;

            case 15:
            case 16:
            case 17:
              insertPicture(dialogId);
              break;

            case 24:
              LoginInfo info = new LoginInfo(data);
              MainGarleRaClass.sendDocument(new File(info.getString(0)),
                    MainGarleRaClass.getHomePathCacheDir(), info.getString(1));
              //close filemanager in case of a filemanager file selection
              MainGarleRaClass.thisClass.closeFileDialog(null, 0, null, null, null, null);
              break;

            default:
              // Ids above 999 are mapped to layouts; the colour picker is shown as dialog 3 with
              // the negated id kept in backgroundIndex.
              if (dialogId > 999)
              {
                DialogFactory.colorIndex = apc.getLayoutId(dialogId);

                if (DialogFactory.colorIndex == LayoutIds.colorDialog)
                {
                  DialogFactory.dialogBusy = false;
                  DialogFactory.showChoiceDialog(dialogId, data, datasize);
                  break;
                }

                if (DialogFactory.colorIndex == LayoutIds.colorPicker)
                {                                
                  // Prepare request for user color choice
                  DialogFactory.backgroundIndex = -dialogId;
                  DialogFactory.pickerMode = 1;
                  dialogId = 3;
                }
              }
              // removeDialog makes the activity build the dialog again, so it shows the new data
              // instead of a cached instance.
              thisClass.removeDialog(dialogId);
              DialogFactory.dialogBusy = false;
              thisClass.showDialog(dialogId);
              break;
          }
        }
        else
        {
          // Send empty answer
          libIO(12, 0, null);
        }
        break;


      // ***** Command 54: Start/stop wait dialog *****
      case 54:
        try
        {
          swapWait = false;
          // Byte 4 is the sub command, byte 5 the progress value, byte 6 the cancel flag.
          switch (data[4])
          {
            // start wait cursor
            case 0:
              if (waitDlg != null)
              {
                waitDlg.dismiss();
                waitDlg = null;
              }

              if (FrameGarleRaClass.suspendCounter <= 0)
              {
                // determine text size information
                int mtit = getDword(data, 8);
                // The title length is at 8 and the title at 12; the message length and the message
                // follow right after the title.
                int mCursor = 12;
                if (mtit > 0)
                {
                  byte[] titleBytes = new byte[mtit];
                  System.arraycopy(data, mCursor, titleBytes, 0, mtit);
                  str = new String(titleBytes, "UTF-16LE");
                  mCursor +=mtit;
                }
                else
                  str = "";

                int mdes = getDword(data, mCursor);
                mCursor+= 4;
                String dstr;
                if (mdes > 0)
                {
                  byte[] messageBytes = new byte[mdes];
                  System.arraycopy(data, mCursor, messageBytes, 0, mdes);
                  dstr = new String(messageBytes, "UTF-16LE");
                }
                else
                  dstr = DialogFactory.extraLabel;

                // check type of progress meter
                int progrCmd = data[5];

                // show it
                waitDlg = new ProgressDialog(thisClass);
                waitDlg.setTitle(str);
                waitDlg.setMessage(dstr);
                waitDlg.setIcon(R.drawable.icon);
                waitDlg.setMax(100);
                // data[5] is a signed byte, so only values 101 to 127 select the indeterminate
                // style.
                if (progrCmd > 100)
                {
                  waitDlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                  waitDlg.setIndeterminate(true); 
                }
                else
                {
                  waitDlg.setIndeterminate(false); 
                  waitDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                  waitDlg.setProgress(progrCmd);
                }
                if (data[6] != 0)
                {
                  waitDlg.setCancelable(true);
                  waitDlg.setOnCancelListener(new CancelListener(this));
                }
                else
                  waitDlg.setCancelable(false);
                waitDlg.show();
              }
              break;

            // adjust progress meter
            case 1:
              if (waitDlg != null)
                waitDlg.setProgress(data[5]);
              break;

            // stop wait cursor
            case 2:
              if (waitDlg != null)
              {
                waitDlg.dismiss();
                waitDlg = null;
              }
              break;
          }
        }
        catch (UnsupportedEncodingException e) { MainGarleRaClass.endit(0, 44); }
        break;


      // ***** Command 55: Set full screen mode based on desired document view *****
      case 55:
        if (data[4] != 0)
          fullScreenFlags |= 1;
        else
          fullScreenFlags &= ~1;

        // Pass setting to Android
        MainGarleRaClass.ToggleFullScreen(false);
        break;


      case 56:
        // ***** Command 56: Resize display bitmap *****
        if (openGlSuccessStage == 1)
        {
          // Read new screen size
          int displayWidth = getDword(data, 4);
          int displayHeight = getDword(data, 8);

          // The canvas is moved off bitmap 0 before that bitmap is removed or replaced.
          restoreDisplayBitmap(0);    // restore in-memory canvas

          if (FrameGarleRaClass.displayBitmapStale)
          {
            // Destroy and recreate Bitmap object
            FrameGarleRaClass.bitmapCache.evict(0);
            FrameGarleRaClass.bitmapCache.add(0, displayWidth, displayHeight, 0);
            FrameGarleRaClass.displayBitmapStale = false;
          }
          else
          {
            // Copy old content into the new bitmap
            try
            {
              // Get size of original buffer
              Bitmap oldBitmap = FrameGarleRaClass.bitmapCache.getBitmap(0);
              int bmpWidth = oldBitmap.getWidth();
              int bmpHeight = oldBitmap.getHeight();
              // Only the overlap is copied: 800x600 into 1024x500 copies 800x500 from the top-left
              // corner.
              int bw = (bmpWidth < displayWidth) ? bmpWidth : displayWidth;
              int bh = (bmpHeight < displayHeight) ? bmpHeight : displayHeight;

              // oldBitmap is still referenced here, so its pixels can be copied into the new
              // bitmap before it is recycled.
              FrameGarleRaClass.bitmapCache.remove(0, false);

              // Create a new image with new size and transfer data
              int bitmapSize = bmpWidth*bmpHeight*3;
              extraMemoryStress += bitmapSize;
              FrameGarleRaClass.bitmapCache.add(0, displayWidth, displayHeight, 0);
              Canvas stretchCanvas = new Canvas();
              stretchCanvas.setBitmap(FrameGarleRaClass.bitmapCache.getBitmap(0));
              Rect stretchRect = new Rect(0, 0, bw, bh);
              stretchCanvas.drawBitmap(oldBitmap, stretchRect, stretchRect, frameView.paint);
              stretchCanvas.setBitmap(frameView.placeholderBitmap);

              oldBitmap.recycle();

              extraMemoryStress -= bitmapSize;
            }
            catch(OutOfMemoryError e3) 
            {
              MainGarleRaClass.endit(0, 65290);
              return false;
            }
          }
        }

        // Reset the redraw wait loop
        FrameGarleRaClass.surfaceNeedsReset = false;
        break;


      // ***** Command 57: Show or hide GUI strip *****
      case 57:
        if ((fullScreenFlags & 0x20) != 0)
        {
          // With bit 0x20 set, show and hide are animated; 0x100 and 0x200 are never set together.
          if (data[4] != 0)
          {
            // Trigger animation
            fullScreenFlags|= 0x100;
            fullScreenFlags&= ~0x200;
          }
          else
          {
            // Trigger animation
            fullScreenFlags|= 0x200;
            fullScreenFlags&= ~0x100;
          }
        }
        else
          DialogFactory.setStripVisible(data[4] != 0);
        break;


      // ***** Command 58: Set checked state of strip item *****
      case 58:
        int signature = getDword(data, 4);

        // Only if strip is visible
        if (stripBarMain.isShown())
        {
          int cfnt = DialogFactory.groupStart;
          while (cfnt < DialogFactory.childStripStart)
          {
            // Check if this is the item to (un)select
            if (DialogFactory.itemCommands[cfnt] == signature)
            {
              // (De)select it according to desired state
              if (getDword(data, 8) != 0)
              {
                if (! DialogFactory.stripChecked[cfnt])
                {
                  // Redraw if selection is necessary
                  DialogFactory.stripChecked[cfnt] = true;
                  stripBarMain.invalidateChildWithId(cfnt);
                  stripBarChild.invalidateChildWithId(cfnt);
                }
              }
              else
              {
                if (DialogFactory.stripChecked[cfnt])
                {
                  // Redraw if deselection is necessary
                  DialogFactory.stripChecked[cfnt] = false;
                  stripBarMain.invalidateChildWithId(cfnt);
                  stripBarChild.invalidateChildWithId(cfnt);
                }
              }

              // Only the first entry with this command is updated.
              cfnt = DialogFactory.itemCommands.length;   // this will cause loop to exit
            }
            cfnt++;
          }
        }
        break;


      // ***** Command 59: Set invalidation suppress mode *****
      case 59:
        frameView.invalidateSuppressed = (data[4] != 0);
        // Invalidate whole view when suppression ends
        if (frameView.invalidateSuppressed == false)
          frameView.invalidateRegion(0, 0, frameView.getWidth(), frameView.getHeight());
        break;


      // ***** Command 60: Trigger text input keyboard *****
      case 60:
        // The keyboard is requested from a non-screen call only when data[4] is at least 10.
        if (screenOp || data[4] >= 10)
        {
          //Soft keyboard
          SetImeKeyboard(false, data[4]);
        }
        break;


      // ***** Command 61: Read preference string *****
      case 61:
        // Read parameter
        datalen = datasize - 4;

        try
        {
          // Get string
          byte[] dataBuf = new byte[datalen];
          System.arraycopy(data, 4, dataBuf, 0, datalen);
          str = new String(dataBuf, "UTF-16LE");

          // ***** READ PREFERENCE STRING AND SEND IT BACK TO SERVER *****
          byte[] prefValue = loadPreference(str, "dllinfo");
          if (prefValue != null)
            libIO(12, prefValue.length, prefValue);
          else
            libIO(12, 0, null);
        }
        catch (UnsupportedEncodingException e)
        {
          MainGarleRaClass.endit(0, 49);
        }
        break;


      // ***** Command 62: Save preference string *****
      case 62:
        // Read string
        byte[] prefData = new byte[datasize-4];
        System.arraycopy(data, 4, prefData, 0, datasize-4);

        // ***** WRITE PREFERENCE STRING *****
        savePreference(null, "dllinfo", prefData);
        break;


      // ***** Command 63: Read preference string *****
      case 63:
        try
        {
          // Read parameter
          int key = getDword(data, 4);
          datalen = datasize - 8;

          // Get string
          byte[] dataBuf = new byte[datalen];
          System.arraycopy(data, 8, dataBuf, 0, datalen);
          String appx = new String(dataBuf, "UTF-16LE");
          // "X" selects this application's own preferences.
          if (appx.compareTo("X") == 0)
            appx = null;

          // ***** READ PREFERENCE STRING AND SEND IT BACK TO SERVER *****
          byte[] prefValue = loadPreference(appx, "K"+key);
          if (prefValue != null)
            libIO(12, prefValue.length, prefValue);
          else
            libIO(12, 0, null);
        }
        catch (UnsupportedEncodingException e)
        {
          MainGarleRaClass.endit(0, 51);
        }
        break;


      // ***** Command 64: Save preference string *****
      case 64:
        try
        {
          // Read attributes
          int key = getDword(data, 4);
          int lSize = getDword(data, 8);
          int sSize = getDword(data, 12);

          // Read app name
          byte[] bCache = new byte[lSize];
          // Layout: key at 4, name length at 8, value length at 12, name at 16, value at 16 + name
          // length.
          System.arraycopy(data, 16, bCache, 0, lSize);
          String apName = new String(bCache, "UTF-16LE");

          // Read save string
          bCache = new byte[sSize+2];
          // Two zero bytes are appended as a UTF-16 terminator after the value.
          System.arraycopy(data, lSize+16, bCache, 0, sSize);
          bCache[sSize+1] = 0;
          bCache[sSize] = 0;

          // ***** WRITE PREFERENCE STRING *****
          if (apName.compareTo("X") == 0)
            apName = null;
          savePreference(apName, "K"+key, bCache);
        }
        catch (UnsupportedEncodingException e) { MainGarleRaClass.endit(0, 50); }
        break;


      // ***** Command 65: Provide information about interception of the hardware back key *****
      case 65:
        if (data[4] != 0)
        {
          // Let key be consumed
          consumeBackKeyFlag = 1;
        }
        else
        {
          // Let Android process the key
          consumeBackKeyFlag = 2;
        }
        break;


      // ***** Command 66: Load or save picture *****
      case 66:
        byte subcmd = data[8];
        // Sub command 6 frees both save buffers and returns before any bitmap is selected or
        // coordinates are read.
        if (subcmd == 6)
        {
          // Clear storage buffer
          clearStoredPicture(0);
          clearStoredPicture(1);
          return true;
        }

        // Select bitmap for drawing
        id = selectBitmap(data);

        // Get common parameters
        x = getDword(data, 16);
        y = getDword(data, 20);
        x2 = getDword(data, 24);
        y2 = getDword(data, 28);

        // Branch by sub command
        switch (subcmd)
        {
          // Picture saving
          case 2:
          case 3:
            // Prepare holding buffer and store it
            saveRestoreRegion(true, id, (subcmd == 3) ? 1 : 0, x, y, x2, y2);
            break;

          // Picture restoring
          case 4:
          case 5:
            // Load holding buffer
            saveRestoreRegion(false, id, (subcmd == 5) ? 1 : 0, x, y, x2, y2);
            break;


          // Picture shading
          case 1:
            // Skip while counter is set
            if (FrameGarleRaClass.suspendCounter > 0)
              return true;

            // Read parameter
            int step = getDword(data, 12);

            // Build shadow outline
            int shadowSize = x2- x + y2-y;
            // Shadow depth is 1/24 of width plus height. A 100x50 area gives 150/24 = 6, and the
            // rounded root of 6 is 2, so 8 passes are drawn.
            int shadowDepth = shadowSize/24;
            // stairX is where a 45-degree diagonal from the top edge meets the left or right side,
            // so the shadow outline is a rectangle cut along that diagonal.
            int stairX = y + (x2 - x);
            Path shadowPath = new Path();
            if (step != 0)
            {
              // Forward shadow
              shadowPath.moveTo(x2, y);
              shadowPath.lineTo(x2, y2);
              shadowPath.lineTo(x, y2);
              shadowPath.lineTo(x, stairX);
              shadowPath.lineTo(x2, y);
            }
            else
            {
              // Shadow in reverse direction
              shadowPath.moveTo(x, y);
              shadowPath.lineTo(x, y2);
              shadowPath.lineTo(x2, y2);
              shadowPath.lineTo(x2, stairX);
              shadowPath.lineTo(x, y);
            }
            shadowPath.close();
            Region shadowRgn = new Region();
            shadowRgn.setPath(shadowPath, new Region(x, y, x2, y2));
            frameView.canvas.clipRegion(shadowRgn, Region.Op.INTERSECT);

            // Shadow colour bytes are red, green and blue at offsets 32 to 34, drawn with fixed
            // alpha 0xC0.
            frameView.paint.setARGB(0xC0, data[32] & 255, data[33] & 255, data[34] & 255);
            frameView.canvas.drawPath(shadowPath, frameView.paint);
            frameView.paint.setStyle(Paint.Style.STROKE);
            Path nextStep = new Path();
            int reso = (int) (Math.sqrt(shadowDepth) + 0.5);
            for (int lXt = 0; lXt < shadowDepth+reso; lXt++)
            {
              if (step != 0)
              {
                if (lXt < shadowDepth)
                {
                  nextStep.moveTo(x2-lXt-1, y+lXt-1);
                  nextStep.lineTo(x2-lXt, y2-lXt-1);
                  nextStep.lineTo(x+lXt, y2-lXt-1);
                  nextStep.lineTo(x+lXt, stairX-lXt-1);
                }
                nextStep.moveTo(x+shadowDepth, stairX-shadowDepth+1+lXt);
                nextStep.lineTo(x2-shadowDepth, y+shadowDepth+1+lXt);
              }
              else
              {
                if (lXt < shadowDepth)
                {
                  nextStep.moveTo(x+lXt, y+lXt);
                  nextStep.lineTo(x+lXt, y2-lXt-1);
                  nextStep.lineTo(x2-lXt, y2-lXt-1);
                  nextStep.lineTo(x2-lXt-1, stairX-lXt-1);
                }
                nextStep.moveTo(x+shadowDepth, y+shadowDepth+lXt);
                nextStep.lineTo(x2-shadowDepth, stairX-shadowDepth+lXt);
              }
            }
            frameView.paint.setARGB(0xC0, 0x40, 0x40, 0x40);
            frameView.canvas.drawPath(nextStep, frameView.paint);

            // Restore normal attributes
            frameView.paint.setStyle(Paint.Style.FILL);
            // Paint style ends as FILL whatever it was before the shading.
            frameView.paint.setARGB(penAlpha, penRed, penGreen, penBlue);

            // Restore original clipping region
            frameView.canvas.clipRegion(frameView.clipRegion, Region.Op.REPLACE);

            // Invalidate bitmap on display
            if (id == 0)
              frameView.invalidateRegion(x, y, x2, y2);
            break;
        }
        break;


      // ***** Command 67: Call GUI initialization *****
      case 67:
        DialogFactory.resetDialogs();
        break;


      // ***** Command 68: Define if hardware menu key can be interpreted *****
      case 68:
        bGrabMenuKey = (data[4] != 0);
        break;


      // ***** Command 69: Define if application terminates when main window is closed *****
      case 69:
        bCloseOnPause = (data[4] != 0);
        break;


      // ***** Command 71: Adjust suspend counter *****
      case 71:
        if (FrameGarleRaClass.suspendHandle == getDword(data, 4))
        {
          // Only the matching handle changes the counter, and it never goes below 0.
          if (data[8] != 0)
            FrameGarleRaClass.suspendCounter++;
          else if (FrameGarleRaClass.suspendCounter > 0)
            FrameGarleRaClass.suspendCounter--;
        }
        break;


      // ***** Command 72: Terminate *****
      case 72:
        terminated = true;
        // Release memory
        ReleaseMemory();
        break;


      // ***** Command 73: Out of memory message *****
      case 73:
        JavaMessage(DialogFactory.outOfMemoryText, DialogFactory.okLabel, true, screenOp);
        break;


      // ***** Command 74: Register application readiness state *****
      case 74:
        appRunsFully = data[4];
        break;


      // ***** Command 75: No operation *****
      case 75:
        break;


      // ***** Command 76: Scroller animation *****
      case 76:
        // Get sub command
        int scrollCommand = getDword(data, 4);
        byte[] sretValue;

        // Branch by subcommand
        switch(scrollCommand)
        {
          // Start animation
          case 0:
            aScroller = new Scroller(thisClass);

            // Start x, start y, dx, dy, then a fixed duration of 1000 ms.
            aScroller.startScroll(getDword(data, 8),
                  getDword(data, 12),
                  getDword(data, 16),
                  getDword(data, 20),
                  1000);
            break;


          // Determine animation result and send it back to server
          case 1: case 4:
            if (aScroller != null)
            {
              sretValue = new byte[12];

              // Replies are a status dword (1 running, 2 finished, 3 no animation) followed by x
              // and y when an animation exists.
              aScroller.computeScrollOffset();
              if (aScroller.isFinished())
                putDword(sretValue, 0, 0x000002);    // run finished
              else
                putDword(sretValue, 0, 0x000001);      // go on

              putDword(sretValue, 4, aScroller.getCurrX());
              putDword(sretValue, 8, aScroller.getCurrY());
              MainGarleRaClass.libIO(12, sretValue.length, sretValue);

              // A finished scroller is dropped, so the next query reports 3.
              if (aScroller.isFinished())
                aScroller = null;
            }
            else
            {
              sretValue = new byte[4];
              putDword(sretValue, 0, 0x000003);    // run already finished
              MainGarleRaClass.libIO(12, sretValue.length, sretValue);
            }
            break;


          // Terminate animation
          case 3:
            if (aScroller != null)
            {
              sretValue = new byte[12];
              putDword(sretValue, 0, 0x000002);    // run finished
              putDword(sretValue, 4, aScroller.getFinalX());
              putDword(sretValue, 8, aScroller.getFinalY());
              aScroller = null;
            }
            else
            {
              sretValue = new byte[4];
              putDword(sretValue, 0, 0x000003);    // run already finished
            }
            MainGarleRaClass.libIO(12, sretValue.length, sretValue);
            break;
        }
        break;


      // ***** Command 77: Toggle OpenGL mode *****
      case 77:
        if (data[4] != 0)
        {
          // Enable OpenGL
          if (openGlSuccessStage != 3)
          {
            // Enabling OpenGL requires stage 3; otherwise processing ends.
            endit(0, 58);
          }
          else
          {
            openGlSuccessStage = 4;

            // Destroy all Android bitmap objects
            FrameGarleRaClass.bitmapCache.clear();
            // All Android bitmaps are released once OpenGL takes over drawing.
            frameView.spriteSheet.releaseBitmaps();
            frameView.frameCache.releaseBitmaps();
          }

          // Tell server that OpenGL was enabled
          if (FrameGarleRaClass.dirtyFlags[1] != false)
          {
            // Transmit info to server
            retParam = new byte[8];
            putDword(retParam, 0, FrameGarleRaClass.pendingWidths[1]);
            putDword(retParam, 4, FrameGarleRaClass.pendingHeights[1]);

            FrameGarleRaClass.resumeRequested = true;
            libIO(83, 8, retParam);
          }
          else
            MainGarleRaClass.libIO(83, 0, null);
        }
        else
        {
          if (openGlSuccessStage != 1)
          {
            // Disable OpenGL
            openGlSuccessStage = 1;
            if (openGlLayer != null)
              openGlLayer.setVisibility(View.GONE);
          }

          // Tell server that OpenGL was disabled
          if (FrameGarleRaClass.dirtyFlags[0] != false)
          {
            // Transmit info to server
            retParam = new byte[8];
            putDword(retParam, 0, FrameGarleRaClass.pendingWidths[0]);
            putDword(retParam, 4, FrameGarleRaClass.pendingHeights[0]);

            FrameGarleRaClass.resumeRequested = true;
            libIO(83, 8, retParam);
          }
          else
            MainGarleRaClass.libIO(83, 0, null);
        }
        break;


      // ***** Command 78: Get external storage path *****
      case 78:
        GetExtPathsFromData(data);
        break;


      // ***** Command 79: Load resource table *****
      case 79:
        DialogFactory.loadResourceTable(data);
        break;


      // ***** Command 80: Set option tables *****
      case 80:

        if ((fullScreenFlags & 0x20) != 0)
        {
          // Keep data for later handling
          fullScreenFlags|= 0x40;
          // While bit 0x20 is set, the table is kept in fslSmd and bit 0x40 marks it for later; a
          // payload of 4 bytes or less keeps nothing.
          if (datasize > 4)
          {
            fslSmd = data;
          }
          else
            fslSmd = null;
        }
        else
        {
          // Read and set parameter
          DialogFactory.defaultSelection = getDword(data, 4);

          // Read number of entries
          int optCount = getDword(data, 8);

          DialogFactory.rowIds = new int[optCount];
          DialogFactory.stripTable = new int[optCount][];

          DialogFactory.readIndexedTable(true, DialogFactory.rowIds, DialogFactory.stripTable, data, optCount, 12, -1);
        }
        break;


      // ***** Command 81: Define area where floating overlay image should be rendered *****
      case 81:
        // Invalidate old area
        if (jcOnFlags != 0)
          frameView.invalidateRegion(jcRect.left, jcRect.top, jcRect.right, jcRect.bottom);

        // Old area is invalidated first so the previous overlay is redrawn away.
        jcRect = new Rect(getDword(data, 8),     // left
              getDword(data, 12),    // top
              getDword(data, 16),    // right
              getDword(data, 20));   // bottom

        // Remember identifier
        jcOnFlags = getDword(data, 4) | 0x00C0;

        // Read number of rectangles
        int clipCount = getDword(data, 24);

        // Clear clipping region
        frameView.clipRegion.op(0, 0, 0, 0, Region.Op.REPLACE);

        int tPos = 28;
        // Bounding box starts inverted, so an empty rectangle list fails the overlap test and
        // turns the overlay off.
        int outerLeft = frameView.getWidth();
        int outerTop = frameView.getHeight();
        int outerRight = 0;
        int outerBottom = 0;

        // Scan rectangles
        for (int j = 0; j < clipCount; j++)
        {
          x = getDword(data, tPos);
          tPos+= 4;
          y = getDword(data, tPos);
          tPos+= 4;
          x2 = getDword(data, tPos);
          tPos+= 4;
          y2 = getDword(data, tPos);
          tPos+= 4;
          if (x < outerLeft) outerLeft = x;
          if (y < outerTop) outerTop = y;
          if (x2 > outerRight) outerRight = x2;
          if (y2 > outerBottom) outerBottom = y2;
        }

        // Only keep overlay if it touches the rectangle
        if (outerLeft < outerRight && outerTop < outerBottom &&
            outerLeft < jcRect.right && outerRight > jcRect.left &&
            outerTop < jcRect.bottom && outerBottom > jcRect.top)
        {
          // Remove everything that goes beyond this rectangle
          jcRect.intersect(new Rect(outerLeft, outerTop, outerRight, outerBottom));

          // Invalidate new area
          frameView.invalidateRegion(jcRect.left, jcRect.top, jcRect.right, jcRect.bottom);
        }
        else
          jcOnFlags = 0;      // deactivate
        break;


      // ***** DEFAULT *****
      default:
        // Pass command to application controller
        apc.sendOption(command, data);
    }

    return true;
  }




  /** Handle commands sent from the server.
  *
  *     @param screenOp whether UI operations may be executed
  */
  public final boolean pollServer(boolean screenOp)
  {
    int menuType = 0;      // the menu type to open in UI thread
    boolean showAlert = false;

    String dtitle = null;
    String dstr = null;
    int alertId = 0;
    int sizeGlobal;

    // Immediately return if we should terminate process
    if (terminated)
      return false;

    // Check if message is waiting
    if (libIO(10, 0, null) != 0)
    {
      // Lock
      libIO(7, 0, null);

      // Read command
      waitForServerResponse(9, true);
      // Every command arrives as a 4-byte size followed by that many bytes. The command id is the
      // dword at offset 0 of the second block.
      smDataGlobal = new byte[4];

      // Action loop
      while (true)
      {
        // Read command size
        if (libIO(5, 4, smDataGlobal) == 0)
          break;

        // Allocate memory for next command
        sizeGlobal = getDword(smDataGlobal, 0);

        // Read command information
        try
        {
          // The size comes from the server. If allocation fails, the lock is released before
          // ending.
          smDataGlobal = new byte[sizeGlobal];
        }
        catch(OutOfMemoryError erk)
        {
          libIO(8, 0, null);
          MainGarleRaClass.endit(0, 65301);
          return false;
        }

        // A failed read skips the command; a new 4-byte buffer is still set up for the next size.
        if (libIO(5, sizeGlobal, smDataGlobal) != 0)
        {
          // Read command identifier
          int command = getDword(smDataGlobal, 0);

          AndroidVersionClass.writeDebugLog(false, 4, "Command: " + command);

          switch (command)
          {
            case 53: // Options menu
            case 49: // Context menu
              // Menus are not opened while the lock is held: the data is kept, and the menu opens
              // below after the loop has unlocked. menuRunType 0 means no menu is running.
              if (menuRunType == 0 && screenOp)
              {
                // Activate state with data and trigger new menu opening
                popMenuData = new byte[sizeGlobal - 4];
                System.arraycopy(smDataGlobal, 4, popMenuData, 0, sizeGlobal-4);

                // Select different menu types
                if (command == 53)
                {
                  // Options menu
                  menuType = 1;
                  menuRunType = 4;
                }
                else
                {
                  // Standard context menu
                  menuType = 2;
                  menuRunType = 3;
                }
              }
              else
              {
                // Send empty answer
                RespondFromPopup(33, 0, false, false);
              }
              break;


            case 50: // Certificate response
              if (screenOp)
              {
                try
                {
                  // Get info from server
                  alertId = getDword(smDataGlobal, 4);

                  // Read parameter
                  int size1 = getDword(smDataGlobal, 8);
                  int size2 = getDword(smDataGlobal, 12);

                  // Read message strings
                  byte[] dataBuf = new byte[size1];
                  System.arraycopy(smDataGlobal, 16, dataBuf, 0, size1);
                  dtitle = new String(dataBuf, "UTF-16LE");

                  dataBuf = new byte[size2];
                  System.arraycopy(smDataGlobal, 16+size1, dataBuf, 0, size2);
                  dstr = new String(dataBuf, "UTF-16LE");

                  // Message in UI thread
                  showAlert = true;
                }
                catch (UnsupportedEncodingException f) { MainGarleRaClass.endit(0, 34); }
              }
              else
              {
                // Send empty answer
                RespondFromPopup(33, 2, false, false);
              }
              break;


            default:
              // Execute received command
              if (! executeCommand(command, sizeGlobal, smDataGlobal, screenOp))
              {
                // Every return after the lock at libIO(7) first unlocks with libIO(8).
                libIO(8, 0, null);
                return false;
              }
              break;
          }
        }

        // Create next array
        smDataGlobal = new byte[4];

        // Return immediately if termination was requested
        if (terminated)
        {
          // termination set by a command (40, 72) stops the loop at once instead of reading more
          // commands.
          libIO(8, 0, null);
          return false;
        }
      }
      // Unlock
      libIO(8, 0, null);
    }
    else
    {
      if (AndroidVersionClass.lastStatus == 0 && frameView.hoverTracker.active)
        frameView.hoverTracker.handle();
      else
        if (appRunsFully > 1)
          frameView.checkContextMenu();

      // Check if we should tell the server a delayed flush
      if (FrameGarleRaClass.pendingFlushTime != 0 && (SystemClock.uptimeMillis() - FrameGarleRaClass.pendingFlushTime) > 500)
      {
        // Lock
        libIO(7, 0, null);
        waitForServerResponse(9, true);

        // A flush from command 36 that was not answered within 500 ms is answered here, under the
        // same lock protocol.
        FrameGarleRaClass.pendingFlushTime = 0;
        libIO(18, 0, null);

        // Unlock
        libIO(8, 0, null);
      }  
    }
    // Alerts and menus below run only after the server lock has been released.
    smDataGlobal = null;

    // Clear the wait cursor
    if (swapWait && waitDlg != null)
    {
      swapWait = false;
      waitDlg.dismiss();
      waitDlg = null;
    }

    // Show an alert dialog if necessary
    if (showAlert)
    {
      DialogFactory.showMessage(alertId, dtitle, dstr, false);
    }
    else if (menuType != 0)
    {
      if (menuType == 1)
      {
        // Open options menu
        MainGarleRaClass.thisClass.openOptionsMenu();
      }
      else
      {
        // Close current context menu
        openSubMenu = true;
        // openSubMenu is true only while closeContextMenu runs.
        MainGarleRaClass.thisClass.closeContextMenu();
        openSubMenu = false;
      }
      MainGarleRaClass.UpdateRefresh();
      if (menuType != 1)
      {
        // Open context menu
        MainGarleRaClass.thisClass.registerForContextMenu(frameView);
        // Registering only around openContextMenu keeps a long press on frameView from opening the
        // menu on its own.
        MainGarleRaClass.thisClass.openContextMenu(frameView);
        MainGarleRaClass.thisClass.unregisterForContextMenu(frameView);
      }
    }
    return true;
  }




  // ***** ONIDLE HANDLER *****

  /** Handle messages during idle phases of UI thread. */
  @Override
  public final boolean queueIdle()
  {
    // Exit immediately if we should terminate process
    if (terminated)
      return false;

    // Check if we must trigger a menu gesture
    if (mdownWatch)
    {
      // uptimeMillis is monotonic, so the elapsed time cannot go negative.
      if (SystemClock.uptimeMillis() - mdownUptime >= mdownMaxGestureTime)
      {
        // Kill flag
        mdownWatch = false;

        // Send info to server
        if (mdownGestureMode)
        {
          mdownGestureMode = false;
          ExecuteLateMdown(7);
        }
        else
        {
          ExecuteLateMdown(3);
        }

        // Reset gesture display
        FrameGarleRaClass.endGesture();
        FrameGarleRaClass.updateGestureDisplay();
      }
    }

    // Check if we must trigger context sub menu
    if (openSubMenu)
    {
      // openSubMenu is cleared while menuRunType is adjusted, then set again only while
      // closeContextMenu runs.
      openSubMenu = false;
      if (menuRunType != 3 && menuRunType != 4)
        menuRunType = 2;
      openSubMenu = true;
      MainGarleRaClass.thisClass.closeContextMenu();
      openSubMenu = false;
      MainGarleRaClass.thisClass.registerForContextMenu(frameView);
      MainGarleRaClass.thisClass.openContextMenu(frameView);
      MainGarleRaClass.thisClass.unregisterForContextMenu(frameView);
    }

    // Poll server
    if (FrameGarleRaClass.pendingFlushTime != 0 || pollServer(true))
    {
      if (stripBarMain.adjustingScroll)
      {
        if (stripBarMain.isShown())
        {
          // Need to redo layout
          stripBarMain.adjustingScroll = false;

          stripBarMain.resizeToWidth(frameView.getWidth());
          stripBarChild.resizeToWidth(frameView.getWidth());
        }
      }

      // Redraw status bar
      MainGarleRaClass.UpdateRefresh();

      // Toggle full screen mode if necessary
      MainGarleRaClass.ToggleFullScreen(true);

      // Check if overlay is to be killed
      if ((jcOnFlags & 0x0020) != 0)
        if (SystemClock.uptimeMillis() > jcOnTimer + 500 ||
            SystemClock.uptimeMillis() < jcOnTimer)
        {
          // Bit 0x20 expires after 500 ms, or at once if the clock reads earlier than jcOnTimer.
          jcOnFlags&= ~0x0020;
          frameView.invalidateRegion(jcRect.left, jcRect.top, jcRect.right, jcRect.bottom);
        }

      // Re-queue for further processing
      return true;
    }

    // Do not re-queue
    return false;
  }




  // ***** SUPPORT METHODS *****

  /** Enable or disable color inversion for drawing canvas. */
  private void setColorsInverted(boolean inversion)
  {
    // Inversion only happens on a change of state, so stored colours are never inverted twice. Red
    // 0x30 becomes 0xCF; alpha is left alone.
    if (colorsInverted != inversion)
    {
      colorsInverted = inversion;

      // Invert pen color
      penRed   = (~penRed) & 255;
      penGreen = (~penGreen) & 255;
      penBlue  = (~penBlue) & 255;

      // Invert brush color
      altBrushRed   = (~altBrushRed) & 255;
      altBrushGreen = (~altBrushGreen) & 255;
      altBrushBlue  = (~altBrushBlue) & 255;

      // Restore color in paint object
      frameView.paint.setARGB(penAlpha, penRed, penGreen, penBlue);
    }
  }

  /** Whether we have created pen or brush with inverted coloring */
  private boolean colorsInverted = false;

  /** Pen ARGB components. */
  private int penAlpha, penRed, penGreen, penBlue;

  /** Brush ARGB components. */
  private int altBrushAlpha, altBrushRed, altBrushGreen, altBrushBlue;

}
