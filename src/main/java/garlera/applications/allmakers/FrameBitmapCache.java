package garlera.applications.allmakers;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * This final class organizes the allocation and de-allocation of the bitmaps of animation frames, each identified by an id and kept in a chain ordered from the most recently used element to the oldest one.
 * <p>
 * In addition, there are methods here to release the entries beyond the number of stored elements, resize the capacity and delete an element from the cache. Finally, the current weight can be determined through the final getWeight().
 */
public final class FrameBitmapCache extends BitmapSwapCache
{	
// Data of the frames.
	protected int[] ids;
	protected int count;
	
// Number of elements by which the arrays grow or shrink.

	private final static int INCREMENT = 8192;

/**
 * The sole constructor that initializes the parent and the arrays.
 */
	public FrameBitmapCache()
	{
		super((byte) 0);

		capacity = INCREMENT;

		allocate ();

		this.ids = new int[capacity];

		this.count = 0;
	}

/**
 * A private auxiliary method used by the decode methods to create a new element at the beginning of the chain and to construct a bitmap of the exact dimensions. If the needed memory can't be freed it does nothing and false is returned; if memory runs out, endit() ends the execution.
 * 
 * @param id					the ID of the frame element
 * @param width				the encoded width of the frame
 * @param height				the encoded height of the frame
 * @param bitmapConfig	the Bitmap.Config of the bitmap that is created
 * @param storedConfig	the Bitmap.Config that is stored for the element
 * @param sizeInBytes		the memory that has to be freed before the bitmap is created
 * @param logicSize			the size of the pixels that is added to the total size
 * 
 * @return	true if a new element was created, as described above
 */
	private boolean insertEntry(int id, int width, int height, Bitmap.Config bitmapConfig, Bitmap.Config storedConfig, int sizeInBytes, int logicSize)
	{				
		try
		{
			if (count == capacity)

				resize (INCREMENT);

			if (!ensureFreeMemory (false, false, sizeInBytes) || !FrameGarleRaClass.bitmapCache.ensureFreeMemory(true, false, sizeInBytes)) return false;

				ids[count] = id;
				sizes[count] = logicSize;
				totalSize += logicSize;
				configs[count] = storedConfig;

				bitmaps[count] = Bitmap.createBitmap (width, height, bitmapConfig);

				files[count] = null;
	
				next[count] = current;
				newerLinks[count] = -1;
	
				if (current != -1) newerLinks[current] = count;
	
				current = count;	
	
				if (oldest == -1) oldest = current;
	
				count++;

				return true;
		} 
		catch (OutOfMemoryError e) { MainGarleRaClass.endit(0, 65283); return false; }				
	}

/**
 * Private auxiliary method that changes the capacity of the arrays of this cache and copies the contents of the old arrays to the new ones. 
 * @param capacityIncrement	the change of the capacity, which is negative when the arrays shrink
 */
	private void resize(int capacityIncrement)
	{
		capacity += capacityIncrement;

		grow (count, capacity);

		int[] newIds = new int[capacity];
		System.arraycopy (ids, 0, newIds, 0, count);

		ids = newIds;

		return;
	}

/**
 * This auxiliary method is called by the decode methods in order to restore the bitmap data of an element in the cache, starting from its identifier (reloading its bitmap from its file if necessary and putting it at the beginning of the chain). It returns false if anything is wrong.
 * 	
 * @param id	the ID of the frame element
 * 
 * @return		true if the restoration was correctly done
 */
	private boolean restoreBitmap(int id)
	{
	// Move the element with the passed id to the beginning of the chain.

		int index = current;

		for (int i = 0; i < this.count; i++)
			if (ids[index] == id)
				{
					if (newerLinks[index] != -1)
					{
						if (index == oldest)
						{
							oldest = newerLinks[index];
							next[oldest] = -1;
						}
						else
						{
							next[newerLinks[index]] = next[index];
							newerLinks[next[index]] = newerLinks[index];
						}
	
						next[index] = current;
						newerLinks[index] = -1;
	
						if (current != -1) newerLinks[current] = index;
	
						current = index;
					}

					i = this.count;
				}
			else
				index = next[index];

	// Reload the bitmap of the element at the beginning of the chain from its file if it is not in memory.

		Bitmap bitmap = bitmaps[current];

		try
		{
		if (bitmap == null)
		{
			if (files[current] == null) {MainGarleRaClass.endit(0, 24); return false;}
			else
				if (!ensureFreeMemory (false, false, sizes[current]) || !FrameGarleRaClass.bitmapCache.ensureFreeMemory(true, false, sizes[current])) return false;

			bitmaps[current] = loadOrStore (null, configs[current], files[current], false);

			if (bitmaps[current] == null) { MainGarleRaClass.endit(0, 26); return false; }

			totalSize += sizes[current];
		}
		} 
		catch (OutOfMemoryError e) { MainGarleRaClass.endit(0, 65312); return false; }					

		return true;
	}

/**
 * Decodes an RGB, ALPHA or ARGB frame into a Bitmap through a new element of the cache. If a problem occurs it returns false.
 * @param id					the ID of the frame
 * @param doRestore	non-0 if a new element has to be decoded, and 0 if the existing element with this id has to be restored through restoreBitmap()
 * @param width				the encoded width of the frame
 * @param height			the encoded height of the frame
 * @param type				2 for ARGB, 1 for ALPHA, any other value for RGB
 * @param data				the encoded data
 * @return						true if the decode or the restoration was successfully done
 */
	public final boolean decodeArgbFrame(int id, int doRestore, int type, int width, int height, byte[] data)
	{
			if (doRestore != 0)
			{
				try 
				{
					int pos = 48;
	
					if (type == 2)
				// Because the next bitmap requires it here the frame element is created with 4 bytes per pixel.
					{	
						if (!insertEntry(id, width, height, Bitmap.Config.ARGB_8888, Bitmap.Config.ARGB_8888, width * height * 4 + 4 * width + data.length, width * height * 4)) return false;

						int red, green, blue, alpha;
						int colors[] = new int[width];

						for (int y = 0; y < height; y++)
						{									
							for (int x = 0; x < width; x++)
							{
								red = data[pos] & 0xff;
								green = data[pos + 1] & 0xff;
								blue = data[pos + 2] & 0xff;
								alpha = data[pos + 3];
								colors[x] = Color.argb(alpha, red, green, blue);
								pos += 4;
							}

							bitmaps[current].setPixels (colors, 0, width, 0, y, width, 1);
						}
					}
					else
					
					if (type == 1)
					{
						if (!insertEntry(id, width, height, Bitmap.Config.ARGB_8888, Bitmap.Config.ALPHA_8, width * height * 5 + 4 * width + data.length, width * height * 1)) return false;
						
						int value;
						int colors[] = new int[width];

						for (int y = 0; y < height; y++)
						{
							for (int x = 0; x < width; x++)
							{
								value = data[pos] & 0xff;
								colors[x] = Color.argb(value, value, value, value);
								pos += 3;
							}

							bitmaps[current].setPixels (colors, 0, width, 0, y, width, 1);
						}

					// Convert to ALPHA_8.
					
							Bitmap argbBitmap = bitmaps[current];
							bitmaps[current] = argbBitmap.copy (Bitmap.Config.ALPHA_8, false);
							argbBitmap.recycle ();

							if (bitmaps[current] == null) { MainGarleRaClass.endit(0, 28); return false; }
					}
					else
					{
						if (!insertEntry(id, width, height, MainGarleRaClass.NONALPHABITMAPDEPTH, MainGarleRaClass.NONALPHABITMAPDEPTH, width * height * 3 + 4 * width + data.length, width * height * 3)) return false;

						int red, green, blue;								
						int colors[] = new int[width];
	
						for (int y = 0; y < height; y++)
						{									
							for (int x = 0; x < width; x++)
							{
								red = data[pos] & 0xff;
								green = data[pos + 1] & 0xff;
								blue = data[pos + 2] & 0xff;
								colors[x] = Color.argb(255, red, green, blue);
								pos += 3;
							}
	
							bitmaps[current].setPixels (colors, 0, width, 0, y, width, 1);
						}
					}
				}
				catch (OutOfMemoryError e) { MainGarleRaClass.endit(0, 65305); return false; }
			}
			else
				return restoreBitmap (id);

		return true;
	}
	
/**
 * Decodes a 1-bit mask frame into an Alpha bitmap by means of the creation of a new element in the cache through insertEntry. A boolean is returned (true only when a bitmap can be decoded).
 * @param id					the ID of the frame
 * @param doRestore	non-0 if a new element has to be decoded, and 0 if the existing element with this id has to be restored through restoreBitmap()
 * @param width				the encoded width of the frame
 * @param height			the encoded height of the frame
 * @param data				the encoded data
 * @return						true if the decode or the restoration was successfully done
 */
	public final boolean decodeAlphaMask(int id, int doRestore, int width, int height, byte[] data)
	{
			if (doRestore != 0)
			{
				try 
				{
					if (!insertEntry(id, width, height, Bitmap.Config.ARGB_8888, Bitmap.Config.ALPHA_8, width * height * 5 + 4 * width + data.length, width * height * 1)) return false;

					int mask = 0x80, pos = 32;
					byte rawByte = data[pos]; 
					int colors[] = new int[width];

					for (int y = 0; y < height; y++)
					{
						for (int x = 0; x < width; x++)
						{
							if ((rawByte & mask) != 0)
								colors[x] = Color.argb(255, 255, 255, 255);
							else
								colors[x] = Color.argb(0, 0, 0, 0);

							if (mask == 1) 
							{
								mask = 0x80;			
								rawByte = data[++pos];
							}
							else
								mask >>= 1; 
						}

					// Each row starts at a new byte.
						if (mask != 0x80) { rawByte = data[++pos]; mask = 0x80; }

						bitmaps[current].setPixels (colors, 0, width, 0, y, width, 1);
					}

				// Convert to ALPHA_8.
				
						Bitmap argbBitmap = bitmaps[current];
						bitmaps[current] = argbBitmap.copy (Bitmap.Config.ALPHA_8, false);
						argbBitmap.recycle ();

						if (bitmaps[current] == null) { MainGarleRaClass.endit(0, 16); return false; }

					} 
				catch (OutOfMemoryError e) { MainGarleRaClass.endit(0, 65303); return false; }
				}
				else
					return restoreBitmap (id); 

		return true;	
	}

/**
 * This final method releases the bitmaps and swap files of all current entries. It only calls releaseEntries (the parent's).
 */
	public final void releaseBitmaps()
		{ super.releaseEntries(count); }

/**
 * This final method removes the element with the passed id, recycling its bitmap and deleting its file, moves the last element into its slot while maintaining all the connections, and shrinks the arrays when enough slots are free.
 * @param id	the ID of the frame
 */
	public final void remove(int id)
	{
		int index = current;
		int last;
		
		for (int i = 0; i < this.count; i++)
		{
			if (ids[index] == id)
			{
				last = this.count - 1;

				if (index == oldest)
				{
					oldest = newerLinks[index];
					
					if (newerLinks[index] == -1) current = -1;
					else next[newerLinks[index]] = -1;
				}
				else
				{
					newerLinks[next[index]] = newerLinks[index];

					if (newerLinks[index] == -1) current = next[index];
					else next[newerLinks[index]] = next[index];
				}

				if (bitmaps[index] != null) { bitmaps[index].recycle (); bitmaps[index] = null; totalSize -= sizes[index]; }

				if (files[index] != null) { files[index].delete (); files[index] = null; }

				if (index != last)
				{
					bitmaps[index] = bitmaps[last];
					files[index] = files[last];
					ids[index] = ids[last];
					sizes[index] = sizes[last];
					configs[index] = configs[last];
					
					bitmaps[last] = null;
					files[last] = null;
					
					next[index] = next[last];
					newerLinks[index] = newerLinks[last];

					if (newerLinks[index] == -1) current = index;
					else next[newerLinks[index]] = index;

					if (next[index] == -1) oldest = index;
					else newerLinks[next[index]] = index;
				}

				i = this.count; this.count--;
			}
			else
				index = next[index]; 
		}
		
		if (count == capacity - 2 * INCREMENT) resize(-INCREMENT);

		return;
	}
	
/**
 * Decodes a gray frame into an Alpha bitmap by means of the creation of a new element in the cache through insertEntry. A boolean is returned (true only when a bitmap can be decoded).
 * 
 * @param id					the ID of the frame
 * @param doRestore	non-0 if a new element has to be decoded, and 0 if the existing element with this id has to be restored through restoreBitmap()
 * @param width				the encoded width of the frame
 * @param height			the encoded height of the frame
 * @param data				the encoded data
 * @return						true if the decode or the restoration was successfully done
 */
	public final boolean decodeGrayFrame(int id, int doRestore, int width, int height, byte[] data)
	{
		if (doRestore != 0)
		{
			try 
			{		
				if (insertEntry(id, width, height, Bitmap.Config.ARGB_8888, Bitmap.Config.ALPHA_8, width * height * 5 + 4 * width + data.length, width * height * 1))
				{
					int pos = 44, premultAlpha;
					int colors[] = new int[width];
					
					for (int y = 0; y < height; y++)
					{
						for (int x = 0; x < width; x++)
						{
							premultAlpha = data[pos++] & 0xFF;
							colors[x] = Color.argb(premultAlpha, premultAlpha, premultAlpha, premultAlpha);
						}

						bitmaps[current].setPixels (colors, 0, width, 0, y, width, 1);
					}

					// Convert to ALPHA_8.
					
							Bitmap argbBitmap = bitmaps[current];
							bitmaps[current] = argbBitmap.copy (Bitmap.Config.ALPHA_8, false);
							argbBitmap.recycle ();

							if (bitmaps[current] == null) {MainGarleRaClass.endit(0, 17); return false;}
				}
				else 
					return false;
			} 
			catch(OutOfMemoryError e) { MainGarleRaClass.endit(0, 65304); return false; }
		}
		else
			return restoreBitmap (id);

		return true;	
	}

// Weight of the cache: 256 per slot of capacity plus the total size of the bitmaps in memory.
	final int getWeight()
		{ return capacity * 256 + totalSize; }
}
