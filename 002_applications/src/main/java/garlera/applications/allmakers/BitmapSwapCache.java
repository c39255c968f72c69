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

/**
 * Image swap cache.
 */
class BitmapSwapCache {
    /**
     * Entries are linked through next (from newest toward oldest) and newerLinks (the other way).
     * totalSize sums sizes of entries whose bitmaps are in memory.
     */
    protected int capacity;
    protected int totalSize;
    public int current;
    protected int newerLinks[];
    protected int oldest;
    protected int next[];
    protected int sizes[];
    protected File files[];
    protected Bitmap.Config configs[];
    public Bitmap bitmaps[];

    private BitmapSwapCache() {}

    BitmapSwapCache(byte b) {
        this();
    }


    /**
     * Load or store a swapped image .
     *
     * @param   fromBitmap  the source bitmap to store,
     *                      if null, then loads instead
     * @param   extBitmapConfig the bitmap configuration
     * @param   extFile     the swap file
     * @param   internalLoad
     *                      forces the raw format instead of PNG
     * @return  the loaded image, the placeholder bitmap after storing, or null on error.
     */
    static Bitmap loadOrStore(Bitmap fromBitmap,
        Bitmap.Config extBitmapConfig, File extFile, boolean internalLoad) {
        if (extFile == null)
        {
            MainGarleRaClass.endit(0, 23);
            return null;
        }

        // The start time is recorded before the dialog is shown or any file work begins.
        MainGarleRaClass.swlCurrentSwapStartTime = SystemClock.uptimeMillis();

        Bitmap swapBitmap = null;
        int actualWidth = -1;
        int actualHeight = -1;
        FileInputStream inpStream = null;
        FileOutputStream outStream = null;
        try
        {
            // The wait dialog is created only once, and not while paused. It is not dismissed in
            // this method.
            if (MainGarleRaClass.waitDlg == null && !MainGarleRaClass.paused)
            {
                MainGarleRaClass.waitDlg = new ProgressDialog(MainGarleRaClass.thisClass);
                MainGarleRaClass.waitDlg.setTitle("");
                MainGarleRaClass.waitDlg.setMessage(DialogFactory.extraLabel);
                MainGarleRaClass.waitDlg.setIcon(2130837518);
                MainGarleRaClass.waitDlg.setIndeterminate(true);
                MainGarleRaClass.waitDlg.setCancelable(false);
                MainGarleRaClass.waitDlg.show();
                MainGarleRaClass.swapWait = true;
            }

            // The PNG path is taken only for these three configs, and only when internalLoad is
            // false. Everything else, ALPHA_8 included, uses the raw format: an 8-byte header
            // followed by rows.
            if (!internalLoad &&
                (extBitmapConfig == Bitmap.Config.RGB_565 ||
                extBitmapConfig == Bitmap.Config.ARGB_8888 ||
                extBitmapConfig == Bitmap.Config.ARGB_4444))
            {
                // High level file operations
                if (fromBitmap == null)
                {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = extBitmapConfig;
                    // Dithering is off, so pixels come back as they were stored.
                    options.inDither = false;
                    options.inDensity = 0;
                    // decodeFile returns null when the file cannot be decoded, which the caller
                    // treats as failure.
                    swapBitmap = BitmapFactory.decodeFile(extFile.getAbsolutePath(), options);
                    return swapBitmap;
                }

                outStream = new FileOutputStream(extFile);
                fromBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                outStream.close();
                // A store returns the placeholder rather than null, because null signals an error
                // to the caller.
                return MainGarleRaClass.frameView.placeholderBitmap;
            }

            if (fromBitmap == null)
            {
                // Load operation

                inpStream = new FileInputStream(extFile);
                // Raw header: width at offset 0, height at offset 4, in the same layout putDword
                // writes on store.
                byte rowBuffer[] = new byte[8];
                inpStream.read(rowBuffer); // read image dimensions
                actualWidth = MainGarleRaClass.getDword(rowBuffer, 0);
                actualHeight = MainGarleRaClass.getDword(rowBuffer, 4);
                int pixelBuffer[] = new int[actualWidth];
                if (extBitmapConfig == Bitmap.Config.ALPHA_8)
                {
                    rowBuffer = new byte[actualWidth];
                    // ALPHA_8 rows are built in an ARGB_8888 bitmap and converted once after all
                    // rows are read. The temporary bitmap is recycled after the copy.
                    swapBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
                }
                else if (extBitmapConfig == Bitmap.Config.RGB_565)
                {
                    // RGB_565 rows take 3 bytes per pixel (R, G, B), so a width of 100 gives 300
                    // bytes per row. The file is 8 + 300 × height bytes.
                    rowBuffer = new byte[3 * actualWidth];
                    swapBitmap = Bitmap.createBitmap(actualWidth, actualHeight, extBitmapConfig);
                }
                else
                {
                    // Other configs take 4 bytes per pixel in A, R, G, B order.
                    rowBuffer = new byte[4 * actualWidth];
                    swapBitmap = Bitmap.createBitmap(actualWidth, actualHeight, extBitmapConfig);
                }

                // Loop for all pixel rows
                int rows = 0;
                while (rows < actualHeight)
                {
                    inpStream.read(rowBuffer);
                    if (extBitmapConfig == Bitmap.Config.ALPHA_8)
                    {
                        // One byte per pixel, holding the alpha value
                        int r = 0;
                        while (r < actualWidth)
                        {
                            // The stored alpha byte is repeated in all four channels, so the
                            // ALPHA_8 copy keeps it.
                            pixelBuffer[r] = Color.argb(rowBuffer[r] & 0xff, rowBuffer[r] & 0xff, rowBuffer[r] & 0xff, rowBuffer[r] & 0xff);
                            r++;
                        }
                        swapBitmap.setPixels(pixelBuffer, 0, actualWidth, 0, rows, actualWidth, 1);
                    } else if (extBitmapConfig == Bitmap.Config.RGB_565)
                    {
                        // Bitmap storing byte by byte. The byte representing alpha channel is skipped (never loaded from the swap image file)
                        int pos = 0;
                        int r = 0;
                        while (r < actualWidth)
                        {
                            pixelBuffer[r] = Color.rgb(rowBuffer[pos++] & 0xff, rowBuffer[pos++] & 0xff, rowBuffer[pos++] & 0xff);
                            r++;
                        }
                        swapBitmap.setPixels(pixelBuffer, 0, actualWidth, 0, rows, actualWidth, 1);
                    }
                    else
                    {
                        // Bitmap storing byte by byte ARGB
                        int pos = 0;
                        int r = 0;
                        while (r < actualWidth)
                        {
                            pixelBuffer[r] = Color.argb(
                                rowBuffer[pos++], rowBuffer[pos++] & 0xff, rowBuffer[pos++] & 0xff, rowBuffer[pos++] & 0xff);
                            r++;
                        }
                        swapBitmap.setPixels(pixelBuffer, 0, actualWidth, 0, rows, actualWidth, 1);
                    }
                    rows++;
                }
                inpStream.close();
                if (extBitmapConfig == Bitmap.Config.ALPHA_8)
                {
                    Bitmap alphaBitmap = swapBitmap.copy(Bitmap.Config.ALPHA_8, false);
                    swapBitmap.recycle();
                    swapBitmap = alphaBitmap;
                }
                // The monitor is given the pixel count, not a byte count.
                MainGarleRaClass.SwapLoadMonitor(actualWidth * actualHeight);
            }
            // Store operation
            else
            {
                outStream = new FileOutputStream(extFile);
                //save image dimensions
                actualWidth = fromBitmap.getWidth();
                actualHeight = fromBitmap.getHeight();
                byte rowBuffer[] = new byte[8];
                MainGarleRaClass.putDword(rowBuffer, 0, actualWidth);
                MainGarleRaClass.putDword(rowBuffer, 4, actualHeight);
                outStream.write(rowBuffer);
                int pixelBuffer[] = new int[actualWidth];
                Canvas drawTarget = null;
                Paint rectPaint = null;
                Paint whitePaint = null;
                Rect sourceRect = null;
                Rect destRect = null;
                Bitmap rowBitmap = null;
                if (extBitmapConfig == Bitmap.Config.ALPHA_8)
                {
                    rowBuffer = new byte[actualWidth];
                    drawTarget = new Canvas();
                    rowBitmap = Bitmap.createBitmap(actualWidth, 1, Bitmap.Config.ARGB_8888);
                    destRect = new Rect(0, 0, actualWidth, 1);
                    drawTarget.setBitmap(rowBitmap);
                    whitePaint = new Paint();
                    whitePaint.setAntiAlias(false);
                    whitePaint.setARGB(255, 255, 255, 255);
                    rectPaint = new Paint();
                    rectPaint.setAntiAlias(false);
                    rectPaint.setARGB(255, 0, 0, 0);
                    sourceRect = new Rect(0, 0, actualWidth, 0);
                }
                else if (extBitmapConfig == Bitmap.Config.RGB_565)
                {
                    rowBuffer = new byte[3 * actualWidth];
                    destRect = new Rect(0, 0, 0, 0);
                }
                else
                {
                    rowBuffer = new byte[4 * actualWidth];
                    destRect = new Rect(0, 0, 0, 0);
                }

                //Loop for all pixel rows
                int rows = 0;
                while (rows < actualHeight)
                {
                    if (extBitmapConfig == Bitmap.Config.ALPHA_8)
                    {
                        sourceRect.top = rows;
                        sourceRect.bottom = rows + 1;
                        // Clear the row to opaque black before drawing, so the previous row never
                        // shows through. Drawing the source row in white over black then leaves
                        // the source alpha in each colour byte.
                        drawTarget.drawRect(destRect, rectPaint);
                        drawTarget.drawBitmap(fromBitmap, sourceRect, destRect, whitePaint);
                        // One byte per pixel, taken from the row drawn white over black
                        rowBitmap.getPixels(pixelBuffer, 0, actualWidth, 0, 0, actualWidth, 1);
                        int r = 0;
                        while (r < actualWidth)
                        {
                            // The low (blue) byte of the white-over-black row is stored as the
                            // alpha value.
                            rowBuffer[r] = (byte) (pixelBuffer[r] & 0xff);
                            r++;
                        }
                    }
                    else if (extBitmapConfig == Bitmap.Config.RGB_565)
                    {
                        fromBitmap.getPixels(pixelBuffer, 0, actualWidth, 0, rows, actualWidth, 1);
                        // Bitmap storing byte by byte. The byte representing alpha channel is skipped (never saved into the image file)
                        int pos = 0;
                        int r = 0;
                        while (r < actualWidth)
                        {
                            // The byte order R, G, B must match the read order used on load.
                            rowBuffer[pos++] = (byte) (pixelBuffer[r] >>> 16);
                            rowBuffer[pos++] = (byte) (pixelBuffer[r] >>> 8);
                            rowBuffer[pos++] = (byte) (pixelBuffer[r] & 0xff);
                            r++;
                        }
                    }
                    else
                    {
                        fromBitmap.getPixels(pixelBuffer, 0, actualWidth, 0, rows, actualWidth, 1);
                        // Bitmap storing byte by byte ARGB
                        int pos = 0;
                        int r = 0;
                        while (r < actualWidth)
                        {
                            // The byte order A, R, G, B must match the read order used on load.
                            rowBuffer[pos++] = (byte) (pixelBuffer[r] >>> 24);
                            rowBuffer[pos++] = (byte) (pixelBuffer[r] >>> 16);
                            rowBuffer[pos++] = (byte) (pixelBuffer[r] >>> 8);
                            rowBuffer[pos++] = (byte) (pixelBuffer[r] & 0xff);
                            r++;
                        }
                    }
                    outStream.write(rowBuffer);
                    rows++;
                }
                outStream.close();
                if (extBitmapConfig == Bitmap.Config.ALPHA_8)
                {
                    // Detach the canvas from rowBitmap before that bitmap is recycled.
                    drawTarget.setBitmap(MainGarleRaClass.frameView.placeholderBitmap);
                    rowBitmap.recycle();
                }
                MainGarleRaClass.SwapLoadMonitor(actualWidth * actualHeight);
                return MainGarleRaClass.frameView.placeholderBitmap;
            }
        }
        catch (OutOfMemoryError e)
        {
            MainGarleRaClass.endit(0, 65289);
            return null;
        }
        catch (Exception ex)
        {
            MainGarleRaClass.endit(0, 31);
            return null;
        }
        return swapBitmap;
    }

    // Swap mechanism


    /**
     * Prepare a swap cache.
     */
    final void allocate() {
        // capacity must be set before this call. The arrays are parallel and indexed by entry.
        bitmaps = new Bitmap[capacity];
        next = new int[capacity];
        newerLinks = new int[capacity];
        sizes = new int[capacity];
        files = new File[capacity];
        configs = new Bitmap.Config[capacity];
        // -1 in current and oldest marks an empty list, and next ends at -1. With totalSize 0,
        // ensureFreeMemory returns true without touching the arrays.
        current = -1;
        oldest = -1;
        totalSize = 0;
    }

    /**
     * Release resources of the first cache entries.
     *
     * @param numEntries number of elements to release.
     */
    public void releaseEntries(int numEntries) {
        int i = 0;
        // Only the first numEntries slots are cleared. totalSize and the links stay as they are.
        while (i < numEntries) {
            if (bitmaps[i] != null) {
                bitmaps[i].recycle();
                bitmaps[i] = null;
            }
            if (files[i] != null) {
                files[i].delete();
                files[i] = null;
            }
            i++;
        }
    }

    /**
     * Grow the storage, keeping the existing elements.
     *
     * @param extEntries    number of elements used by the old storage
     * @param newCapacity   new number of elements in the enlarged storage
     */
    protected final void grow(int extEntries, int newCapacity) {
        // Enlarge every array to the new capacity
        Bitmap newCont[] = new Bitmap[newCapacity];
        // Only the first extEntries slots are copied; new slots hold null or 0. The capacity field
        // is left unchanged.
        System.arraycopy(bitmaps, 0, newCont, 0, extEntries);
        bitmaps = newCont;

        File newFiles[] = new File[newCapacity];
        System.arraycopy(files, 0, newFiles, 0, extEntries);
        files = newFiles;

        Bitmap.Config newConfigs[] = new Bitmap.Config[newCapacity];
        System.arraycopy(configs, 0, newConfigs, 0, extEntries);
        configs = newConfigs;

        int newSizes[] = new int[newCapacity];
        System.arraycopy(sizes, 0, newSizes, 0, extEntries);
        sizes = newSizes;

        int newNewerLinks[] = new int[newCapacity];
        System.arraycopy(newerLinks, 0, newNewerLinks, 0, extEntries);
        newerLinks = newNewerLinks;

        int newList[] = new int[newCapacity];
        System.arraycopy(next, 0, newList, 0, extEntries);
        next = newList;
    }

    /**
     * The generic, swapping procedure.
     *
     * @param  ensureDisplay   if true, the active cache entry is protected (unless force is set),
     *                  swapped entries are written in the raw format and reported to SwapState
     * @param  force 
     *         if true, the active cache entry is not protected
     * @param  newbieSize    additional number of bytes needed
     * @return true     the operation succeeded
     */
    final boolean ensureFreeMemory(boolean ensureDisplay, boolean force, int newbieSize) {
        // Memory needed by the caches plus the requested amount
        int excess = FrameGarleRaClass.bitmapCache.getUsedMemory()
                     + MainGarleRaClass.frameView.frameCache.getMemoryUsage() + newbieSize;
        // Memory left once the screen buffer is taken away
        int budget = AppConfig.selected -
            MainGarleRaClass.frameView.getWidth() * MainGarleRaClass.frameView.getHeight() * 3
            - MainGarleRaClass.extraMemoryStress;
        // When androidOsVersion is 30000 or higher, the budget grows by 8 MB.
        if (MainGarleRaClass.androidOsVersion >= 30000) budget += 8 * 1024 * 1024;
        excess -= budget;
        // Within budget, nothing is swapped and no garbage collection is requested.
        if (excess <= 0) return true;

        // Request a garbage collection
        System.gc();

        int diffUsed = totalSize;

        // Decide whether the active entry is protected
        boolean swapActive = true;
        // The active entry is left out of the count from the start, so the walk below never counts
        // or swaps it.
        if (ensureDisplay && !force &&
            SwapState.activeBitmapId != -1) {
            // Do not swap the active entry.
            swapActive = false;
            diffUsed -= sizes[SwapState.activeBitmapId];
        }

        int acquiredIndex = current;
        // Walk the list until the remaining in-memory size drops to the excess
        while (diffUsed > excess) {
            if ((bitmaps[acquiredIndex] != null) &&
                (swapActive ||
                 (SwapState.activeBitmapId != acquiredIndex))) {
                // Count bitmap in memory
                diffUsed -= sizes[acquiredIndex];
            }
            acquiredIndex = next[acquiredIndex];
        }

        // The walk stepped one entry too far when the remainder fell below the excess. Step back
        // one entry (to oldest when the walk ran off the end) so the swapped tail frees at least
        // the excess. In the example, diffUsed returns to 3 MB and the last two entries are
        // swapped.
        if ((diffUsed < excess) &&
            (acquiredIndex != current)) {
            // One element too much has been counted
            if (acquiredIndex == -1)
                acquiredIndex = oldest;
            else
                acquiredIndex = newerLinks[acquiredIndex];
            diffUsed += sizes[acquiredIndex];
        }

        // Now that we know that there is a memory deficit, swap the found elements
        while (diffUsed > 0) {
            if (bitmaps[acquiredIndex] != null) {
                if (swapActive ||
                    (SwapState.activeBitmapId != acquiredIndex)) {
                    // Check if a swap file for the available memory cell already exist
                    try {
                        // An entry that already has a swap file is not written again; only its
                        // bitmap is released.
                        if (files[acquiredIndex] == null) {
                            try {
                                files[acquiredIndex] = File.createTempFile("smPC", null, MainGarleRaClass.thisClass.getCacheDir());
                            }
                            catch (Exception ex) {
                                MainGarleRaClass.endit(0, 25);
                                return false;
                            }
                            // ensureDisplay is passed as internalLoad, so swaps for display always
                            // use the raw format.
                            if (BitmapSwapCache.loadOrStore(bitmaps[acquiredIndex],
                                                              configs[acquiredIndex],
                                                              files[acquiredIndex],
                                                              ensureDisplay) == null) {
                                // On a failed store the new file is removed, so the entry never
                                // points to an incomplete swap file.
                                files[acquiredIndex].delete();
                                files[acquiredIndex] = null;
                                return false;
                            }
                        }
                    }
                    catch (OutOfMemoryError e) {
                        MainGarleRaClass.endit(0, 65285);
                        return false;
                    }

                    if (ensureDisplay) {
                        SwapState.restoreDisplayBitmap(acquiredIndex);
                    }

                    // Release the in-memory bitmap
                    bitmaps[acquiredIndex].recycle();
                    bitmaps[acquiredIndex] = null;

                    // Keep the total in-memory size up to date
                    totalSize -= sizes[acquiredIndex];
                    // Count the freed memory
                    diffUsed -= sizes[acquiredIndex];
                }
            }
            acquiredIndex = next[acquiredIndex];
        }
        return true;
    }
}
