/*
 * Keeps bitmaps in numbered slots and swaps them to temp files when memory runs short, using the
 * arrays from BitmapSwapCache. Slots are chained newest to oldest: current is the head, next
 * points to the older neighbour, newerLinks to the newer one, and -1 ends both sides. add makes
 * room and pushes a new bitmap at the head, getBitmap reads a swapped slot back, and remove
 * unlinks one; each of them keeps totalSize equal to the resident bytes.
 */
package garlera.applications.allmakers;

import android.graphics.Bitmap;

import java.io.File;

public final class BitmapCache extends BitmapSwapCache
{

	public BitmapCache() 
	{
		super();
		capacity = 1;
		allocate();
		for(int i=0;i<capacity;++i)
			bitmaps[i]=null;
	}

	/**
	 * With deleteBmp false the bitmap is only dropped from the slot, not recycled, so the caller
	 * keeps using it.
	 */
	public final void remove(int ptr, boolean deleteBmp)
	{

		if (this.bitmaps[ptr] != null)
	    {
        	if(deleteBmp)
        		this.bitmaps[ptr].recycle();
	        this.bitmaps[ptr]  = null;
	        // totalSize falls only for a resident bitmap, because a swapped-out slot was already
	        // taken out of it.
	        this.totalSize -= this.sizes[ptr];
	    }
	    if (this.files[ptr] != null)
	    {
	        this.files[ptr].delete();
	        this.files[ptr] = null;
	    }
	    // A newest slot hands the head to its older neighbour; any other slot splices its two
	    // neighbours together.
	    if (ptr == this.oldest)
	        this.oldest = this.newerLinks[ptr];
	    if (this.newerLinks[ptr] == -1)
	    {
	        this.current = this.next[ptr];
	        if(this.next[ptr] != -1)
	        	this.newerLinks[this.next[ptr]] = -1;
	    }
	    else
	    {
	        this.next[this.newerLinks[ptr]] = this.next[ptr];
	        if(this.next[ptr] != -1)
	        	this.newerLinks[this.next[ptr]] = this.newerLinks[ptr];
	    }
	}

	public final boolean add(int tryPtr, int sizeX, int sizeY, int useRGB8)
	{
		// Growing to tryPtr + 1 keeps earlier slots, so for tryPtr 4 and capacity 1 the arrays
		// become five long.
		if (tryPtr >= capacity)
			setCapacity(tryPtr + 1);
		try
		{
			// The size is an estimate of 3 bytes per pixel with DCDEPTH or 4 with ARGB_8888, so
			// 100 by 50 gives 15000 or 20000.
			if (useRGB8==0)
			{
		      this.sizes[tryPtr] = sizeX*sizeY*3;
		      // Both the frame cache and this cache must make room first; if either fails, nothing
		      // is linked and false is returned.
		      if(!MainGarleRaClass.frameView.frameCache.ensureFreeMemory(false, true, this.sizes[tryPtr]) || !this.ensureFreeMemory(true, true, this.sizes[tryPtr]))
		    	  return false;
		      this.configs[tryPtr] = MainGarleRaClass.DCDEPTH;
		      this.bitmaps[tryPtr] = Bitmap.createBitmap(sizeX, sizeY, MainGarleRaClass.DCDEPTH);
			}
			else
			{
			      this.sizes[tryPtr] = sizeX*sizeY*4;
			      if(!MainGarleRaClass.frameView.frameCache.ensureFreeMemory(false, true, this.sizes[tryPtr]) || !this.ensureFreeMemory(true, true, this.sizes[tryPtr]))
			    	  return false;
			      this.configs[tryPtr] = Bitmap.Config.ARGB_8888;
			      this.bitmaps[tryPtr] = Bitmap.createBitmap(sizeX, sizeY, Bitmap.Config.ARGB_8888);
			}
			this.next[tryPtr] = this.current;
			if (this.oldest == -1)
				this.oldest = tryPtr;
		    if(this.current != -1) // this is -1 the first time
			    this.newerLinks[this.current] = tryPtr;
		    this.newerLinks[tryPtr] = -1;
			this.files[tryPtr] = null;
			this.current = tryPtr;
			this.totalSize += this.sizes[tryPtr];
			return true;
		}
		catch(OutOfMemoryError e)
		{
			MainGarleRaClass.endit(0, 65282);
			return false;
		}
	}


	// memory used by the resident bitmaps plus 128 bytes per slot
	final int memoryEstimate()
	{
		return this.totalSize + capacity * 128;
	}

	/**
	 * Reloads a swapped slot after making room and leaves its place in the chain unchanged; on
	 * every failure it returns placeholderBitmap instead of null.
	 */
	final Bitmap getBitmap(int i)
	{
		Bitmap rc;
		if (this.bitmaps[i] != null)
      		rc = this.bitmaps[i];
	    else if (files[i] != null)
    	{
	         try
	         {
	         	if(!this.ensureFreeMemory(true, false, this.sizes[i]))
	         	{
	         		rc = MainGarleRaClass.frameView.placeholderBitmap;
	         	}
	         	else
	         	{
	         		this.bitmaps[i] = loadOrStore(null, this.configs[i], files[i], true);
			         if (this.bitmaps[i] != null)
			         {
			        	 // Once the bitmap is loaded, its file is not needed and its size counts
			        	 // as resident again.
			        	 files[i].delete();
			        	 files[i] = null;
			        	 totalSize += sizes[i];
			        	 rc = this.bitmaps[i];
			         }
			         else
					{
				        rc = MainGarleRaClass.frameView.placeholderBitmap;
				     }
	         	}
			} 
	         catch (OutOfMemoryError e)
	         {
	 			MainGarleRaClass.endit(0, 65286);
				rc = MainGarleRaClass.frameView.placeholderBitmap;
			 }
		}
		 else
		 {
			MainGarleRaClass.endit(0, 32);
			rc = MainGarleRaClass.frameView.placeholderBitmap;
		 }
        return rc;
	}

	/**
	 * Recycles bitmaps and deletes files in every slot and then empties the chain; the capacity
	 * and the arrays stay.
	 */
	public final void clear()
	{
		super.releaseEntries(capacity);
		current = oldest = -1;
		totalSize = 0;
	}

	final void setCapacity(int newcap)
	{
		if (this.capacity != newcap)
		{
		    grow(this.capacity, newcap);
		    this.capacity = newcap;
		}
	}

	public final void evict(int i)
	{
		remove(i, true);
	}

	// swaps the bitmap out to its temp file at once
	final void cache(int i)
	{
		try
		{
			// Only a resident slot without a file is written, and if writing fails the bitmap
			// stays resident.
			if (bitmaps[i] != null && files[i] == null)
			{
				files[i] = File.createTempFile("smPC", null, MainGarleRaClass.thisClass.getCacheDir());
				if (loadOrStore(bitmaps[i], configs[i], files[i], true) == null)
				{
					files[i].delete();
					files[i] = null;
					return;
				}
				DrawCommandHandler.restoreDisplayBitmap(i);
				bitmaps[i].recycle();
				bitmaps[i] = null;
				totalSize -= sizes[i];
			}
		}
		catch (Exception e)
		{
			MainGarleRaClass.endit(0, 25);
		}
	}

}
