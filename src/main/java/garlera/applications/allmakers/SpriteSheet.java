/*
 * Reads a packed asset named fileName + ".mp3" and turns it into bitmaps and buffers handed to the
 * native side through libIO. loadAnimation is the entry point: any unpack other than 0 or 2 parses
 * the header and decodes two sheets into slots 0 and 1, optionally recolouring each cell with
 * processFrame. It passes the sheets on with uploadFrames, sends a per-image table, records up to
 * eight numbered entries and forwards the xSnd block. Unpack 2 re-decodes only the two sheets, and
 * unpack 0 decodes one numbered entry into slot 2 and recolours it with applyPalette. Both rely on
 * the bitmaps array from an earlier full unpack, and unpack 0 also relies on its entry table.
 */
package garlera.applications.allmakers;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.FileInputStream;
import java.io.IOException;

public final class SpriteSheet {
	/**
	 * Slots 0 and 1 hold the two sheets and slot 2 the numbered entry image; uploadFrames nulls
	 * slots 0 and 1 once it has sent them.
	 */
	public Bitmap bitmaps[];
	/**
	 * Set to 3 by the full unpack path; releaseBitmaps walks this many slots, so it touches none
	 * while this is 0.
	 */
	int slotCount = 0;

	/**
	 * Per sheet (index 0 or 1), the byte offset and length of its encoded image inside the asset.
	 */
	int[] bitmapOffsets;
	int[] bitmapSizes;
	/**
	 * offsetX and offsetY are the width and height scanned in each cell and scale is the cell
	 * pitch; all three also go into the uploadFrames header.
	 */
	int[] offsetX;
	int[] offsetY;
	int[] scale;
	int entryCount;
	/**
	 * Indexed by entry id (0 to 7), these give where each entry's encoded image starts and how
	 * long it is; they are null when the asset lists no entries.
	 */
	int[] entryOffsets;
	int[] entrySizes;

	/**
	 * Rewrites exact opaque key colours in slot 2 in place, and higher modes replace more keys.
	 * Mode 0 only makes magenta transparent; any other mode below 6 also maps grey to the face
	 * colour; 6 to 8 add the navy and bright-green keys; 9 or more add the last three. Returns
	 * true when slot 2 is empty, and false after reporting an out-of-memory failure through endit.
	 */
	private boolean applyPalette(int mode) {
		if (this.bitmaps[2] == null) { return true; }

		int r0 = MainGarleRaClass.kSheetFaceClr_R;
		int g0 = MainGarleRaClass.kSheetFaceClr_G;
		int b0 = MainGarleRaClass.kSheetFaceClr_B;

		// Highlight is 60% of each face channel using integer division, so face 200,180,160 gives
		// 120,108,96.
		int r1 = 600 * r0 / 1000;
		int g1 = 600 * g0 / 1000;
		int b1 = 600 * b0 / 1000;

		int ra = MainGarleRaClass.kWindowTextClr_R;
		int ga = MainGarleRaClass.kWindowTextClr_G;
		int ba = MainGarleRaClass.kWindowTextClr_B;

		int transparent = Color.argb (0,   0,   0,   0);
		int white       = Color.argb (255, 255, 255, 255);
		int cFace       = Color.argb (255, r0,  g0,  b0);
		int cHilite     = Color.argb (255, r1,  g1,  b1);
		int cWindow     = Color.argb (255, ra,  ga,  ba);
		int cWhite      = Color.argb (255, 255, 255, 255);
		int cGrey       = Color.argb (255, 188, 188, 188);

		int bitmapWidth  = this.bitmaps[2].getWidth ();
		int bitmapHeight = this.bitmaps[2].getHeight ();

		try {
			int[] pixels = new int[bitmapWidth * bitmapHeight];
			int i = 0;
			this.bitmaps[2].getPixels (pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);

			for (int y = 0; y < bitmapHeight; y ++) {
				for (int x = 0; x < bitmapWidth; x ++) {
					// Comparisons are exact, so a pixel one step off a key colour, or one with
					// partial alpha, is kept unchanged.
					if (pixels[i] == Color.argb (255, 255, 0, 255)) {
						// magenta (255 0 255) -> transparent (0 0 0 0)

						pixels[i] = transparent;
					} else if (mode != 0) {
						if (pixels[i] == Color.argb (255, 192, 192, 192)) {
							// grey (192 192 192) -> kSheetFaceClr_RGB

							pixels[i] = cFace;
						} else if (mode >= 6) {
							if (pixels[i] == Color.argb (255, 0, 0, 128)) {
								// navy blue (0 0 128) -> 60% of kSheetFaceClr_RGB

								pixels[i] = cHilite;
							} else if (pixels[i] == Color.argb (255, 0, 255, 0)) {
								// green (0 255 0) -> white 255 255 255

								pixels[i] = white;
							} else if (mode >= 9) {
								if (pixels[i] == Color.argb (255, 222, 222, 222)) {
									// light grey (222 222 222) -> grey 188 188 188

									pixels[i] = cGrey;
								} else if (pixels[i] == Color.argb (255, 0, 64, 0)) {
									// green (0 64 0) -> kWindowTextClr_RGB

									pixels[i] = cWindow;
								} else if (pixels[i] == Color.argb (255, 0, 128, 0)) {
									// green (0 128 0) -> white 255 255 255

									pixels[i] = cWhite;
								}
							}
						}
					}

					i ++;
				}
			}

			this.bitmaps[2].setPixels (pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
		} catch (OutOfMemoryError ex) {
			// If the pixel array cannot be allocated, the bitmap stays as it was and loadAnimation
			// returns false.
			MainGarleRaClass.endit (0, 65302);
			return false;
		}

		return true;
	}

	/**
	 * Runs only at openGlSuccessStage 4 and moves each present sheet out of Java: it copies the
	 * pixels, recycles the bitmap and nulls the slot. It then sends a libIO 17 buffer holding a
	 * 24-byte header of six dwords (slot, width, height, offsetX, offsetY, scale) followed by one
	 * dword per ARGB pixel. A 100 by 50 sheet gives 5000 pixels and a 20024-byte buffer.
	 */
	private void uploadFrames() {
		if (MainGarleRaClass.openGlSuccessStage != 4) {return;}

		int i;

		for (i = 0; i < 2; i ++) {
			if (this.bitmaps[i] == null) {continue;}

			int bitmapWidth = this.bitmaps[i].getWidth ();
			int bitmapHeight = this.bitmaps[i].getHeight ();
			int size = bitmapWidth * bitmapHeight;

			int[] pixels = new int[size];
			this.bitmaps[i].getPixels (pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
			this.bitmaps[i].recycle ();
			this.bitmaps[i] = null;

			byte[] bytes = new byte[size * 4 + 24];
			MainGarleRaClass.putDword (bytes, 0, i);
			MainGarleRaClass.putDword (bytes, 4, bitmapWidth);
			MainGarleRaClass.putDword (bytes, 8, bitmapHeight);
			MainGarleRaClass.putDword (bytes, 12, this.offsetX[i]);
			MainGarleRaClass.putDword (bytes, 16, this.offsetY[i]);
			MainGarleRaClass.putDword (bytes, 20, this.scale[i]);

			// rows are written bottom-up
			int src = (bitmapHeight - 1) * bitmapWidth;
			int dst = 24;

			for (int y = 0; y < bitmapHeight; y ++) {
				for (int x = 0; x < bitmapWidth; x ++) {
					int p = pixels[src];
					src ++;

					MainGarleRaClass.putDword (bytes, dst, p);
					dst += 4;
				}

				// Each row leaves src one row past its start, so stepping back two widths lands on
				// the previous row; with width 3 and height 2 it reads 3,4,5 then 0,1,2.
				src -= (bitmapWidth << 1);
			}

			MainGarleRaClass.libIO (17, size * 4 + 24, bytes);
		}
	}

	/**
	 * Copies the sheet into a mutable ARGB_8888 bitmap and recycles the original. It treats the
	 * sheet as a grid of cells at a pitch of scale pixels and examines the top-left offsetX by
	 * offsetY area of each cell, counting only opaque pixels that have a channel of 8 or more. If
	 * any counted pixel is bright, the cell is left alone. If all are dark, every non-transparent
	 * pixel is lifted; if none count, every non-transparent pixel is inverted.
	 */
	private void processFrame(int frameIndex) {
		if (this.bitmaps[frameIndex] == null) {return;}

		try {
			final int width  = this.bitmaps[frameIndex].getWidth ();
			final int height = this.bitmaps[frameIndex].getHeight ();
			// Integer division drops partial cells, so width 205 at pitch 20 gives 10 columns.
			final int frameCountX = width / this.scale[frameIndex];
			final int frameCountY = height / this.scale[frameIndex];

			Bitmap src = this.bitmaps[frameIndex];
			this.bitmaps[frameIndex] = src.copy (Bitmap.Config.ARGB_8888, true);
			src.recycle ();

			int[] pixels = new int[width * height];
			this.bitmaps[frameIndex].getPixels (pixels, 0, width, 0, 0, width, height);

			for (int fy = 0; fy < frameCountY; fy ++) {
				final int frameTop = fy * this.scale[frameIndex];
				final int frameBottom = frameTop + this.offsetY[frameIndex];

				for (int fx = 0; fx < frameCountX; fx ++) {
					final int frameLeft = fx * this.scale[frameIndex];
					final int frameRight = frameLeft + this.offsetX[frameIndex];

					// mode 2: invert, mode 1: brighten dark cell, mode 0: leave as is
					int mode = 2;
					int maxVal = 0;
					int i = frameTop * width + frameLeft;
					// skipR jumps from the end of the scanned span to the cell's left edge on the
					// next row; width 200 and offsetX 18 give 182.
					int skipR = width - this.offsetX[frameIndex];

					for (int y = frameTop; y < frameBottom; y ++) {
						for (int x = frameLeft; x < frameRight; x ++) {
							int c = pixels[i];

							// The 0xf8f8f8 mask ignores channel bits below 8, so an opaque pixel
							// with every channel under 8 is treated as black and not counted.
							if (((c >>> 24) == 255) && ((c & 0xf8f8f8) != 0)) {
								int r = (c >>> 16) & 0xff;
								int g = (c >>> 8) & 0xff;
								int b = c & 0xff;

								// Weighted brightness 30/59/11 below 14400 means below 144 on a
								// 0-255 scale; grey 100,100,100 scores 10000 and counts as dark.
								if ((r * 30 + g * 59 + b * 11) < 14400) {
									if (r > maxVal) {maxVal = r;}
									if (g > maxVal) {maxVal = g;}
									if (b > maxVal) {maxVal = b;}

									mode = 1;
								} else {
									mode = 0;
									// Setting x and y to their limits ends both loops at once,
									// because the cell is already known to need no change.
									y = frameBottom;
									x = frameRight;
								}
							}

							i ++;
						}

						i += skipR;
					}

					if (mode != 0) {
						i = frameTop * width + frameLeft;

						if (mode == 1) {
							// Adding delta brings the largest counted channel to 255: a maximum of
							// 100 gives delta 155, turning 100,50,20 into 255,205,175.
							final int delta = 255 - maxVal;

							for (int y = frameTop; y < frameBottom; y ++) {
								for (int x = frameLeft; x < frameRight; x ++) {
									int c = pixels[i];
									int alpha = c >>> 24;

									if (alpha != 0) {
										int r = (c >>> 16) & 0xff;
										int g = (c >>> 8) & 0xff;
										int b = c & 0xff;

										pixels[i] = Color.argb (alpha, r + delta, g + delta, b + delta);
									}

									i ++;
								}

								i += skipR;
							}
						} else {
							for (int y = frameTop; y < frameBottom; y ++) {
								for (int x = frameLeft; x < frameRight; x ++) {
									int c = pixels[i];
									int alpha = c >>> 24;

									if (alpha != 0) {
										int r = ((c >>> 16) & 0xff);
										int g = ((c >>> 8) & 0xff);
										int b = (c & 0xff);

										pixels[i] = Color.argb (alpha, 255 - r, 255 - g, 255 - b);
									}

									i ++;
								}

								i += skipR;
							}
						}
					}
				}
			}

			this.bitmaps[frameIndex].setPixels (pixels, 0, width, 0, 0, width, height);
			System.gc ();
		} catch (OutOfMemoryError ex) {
			MainGarleRaClass.endit (0, 65314);
		}
	}

	/**
	 * Returns false only on an IOException while opening or reading the asset or when applyPalette
	 * fails, and true on every other path. frame selects the entry for unpack 0, mode sets the
	 * palette level, and reprocess decides whether the sheets go through processFrame.
	 */
	public final Boolean loadAnimation (String fileName, Boolean forwardOnly, int frame, int mode, int unpack, int reprocess) {
		AssetManager assets = MainGarleRaClass.thisClass.getAssets ();

		try {
			// openFd throws an IOException, caught below, when the asset is missing or stored
			// compressed.
			AssetFileDescriptor descriptor = assets.openFd (fileName + ".mp3");
			int size = (int) descriptor.getLength ();
			byte[] data = null;
			int xImages = 0;

			if (size > 0) {
				FileInputStream in = descriptor.createInputStream ();
				byte[] bytes = new byte[size];
				// A single read call fills the buffer, and only a result of exactly 0 skips the
				// parsing below.
				int read = in.read (bytes);
				in.close ();

				if (read != 0) {
					if (unpack != 0) {
						// Header dwords: 8 is frameCount, 12 is forwardCount, and 16, 20 and 24
						// are the lengths of consecutive blocks after the 32-byte header. 28 is
						// the length of the second sheet.
						int frameCount = MainGarleRaClass.getDword (bytes, 8);
						int forwardCount = MainGarleRaClass.getDword (bytes, 12);

						// Each image gets two slots in frameView.imageBitmaps, so 5 images
						// allocate 10; a total of 0 leaves the array null.
						MainGarleRaClass.frameView.imageCount = frameCount + forwardCount;

						if (MainGarleRaClass.frameView.imageCount > 0) {
							MainGarleRaClass.frameView.imageBitmaps = new Bitmap[(MainGarleRaClass.frameView.imageCount << 1)];
						} else {
							MainGarleRaClass.frameView.imageBitmaps = null;
						}

						this.bitmapOffsets = new int[2];
						this.bitmapSizes   = new int[2];
						this.offsetX       = new int[2];
						this.offsetY       = new int[2];
						this.scale         = new int[2];

						// forwardOnly takes the second block (at 32 + d16) as sheet 0 with
						// 30-pixel cells; otherwise sheet 0 is the first block at 32, with 18 by
						// 19 cells at pitch 20.
						if (forwardOnly) {
							this.bitmapOffsets[0] = 32 + MainGarleRaClass.getDword (bytes, 16);
							this.bitmapSizes[0]   = MainGarleRaClass.getDword (bytes, 20);
							this.offsetX[0]       = 30;
							this.offsetY[0]       = 30;
							this.scale[0]         = 30;
						} else {
							this.bitmapOffsets[0] = 32;
							this.bitmapSizes[0]   = MainGarleRaClass.getDword (bytes, 16);
							this.offsetX[0]       = 18;
							this.offsetY[0]       = 19;
							this.scale[0]         = 20;
						}

						// Sheet 1 follows the three blocks, so lengths 1000, 500 and 200 place it
						// at byte 1732; its cells are 40 by 40.
						this.bitmapOffsets[1] = 32 + MainGarleRaClass.getDword (bytes, 16) +
						                             MainGarleRaClass.getDword (bytes, 20) +
						                             MainGarleRaClass.getDword (bytes, 24);

						this.bitmapSizes[1]   = MainGarleRaClass.getDword (bytes, 28);
						this.offsetX[1]       = 40;
						this.offsetY[1]       = 40;
						this.scale[1]         = 40;

						// Unpack 2 only replaces the two sheets and, with reprocess, also empties
						// imageBitmaps and recolours the sheets; it returns before the final libIO
						// 11 call.
						if (unpack == 2) {
							if (this.bitmaps[0] != null) {
								this.bitmaps[0].recycle ();
								this.bitmaps[0] = null;
							}

							if (this.bitmaps[1] != null) {
								this.bitmaps[1].recycle ();
								this.bitmaps[1] = null;
							}

							if (this.bitmapSizes[0] != 0) {
								this.bitmaps[0] = BitmapFactory.decodeByteArray (bytes, this.bitmapOffsets[0], this.bitmapSizes[0]);
							}

							if (this.bitmapSizes[1] != 0) {
								this.bitmaps[1] = BitmapFactory.decodeByteArray (bytes, this.bitmapOffsets[1], this.bitmapSizes[1]);
							}

							if (reprocess != 0) {
								int bitmapCount = MainGarleRaClass.frameView.imageCount << 1;

								for (int i = 0; i < bitmapCount; i ++) {
									if (MainGarleRaClass.frameView.imageBitmaps[i] != null) {
										MainGarleRaClass.frameView.imageBitmaps[i].recycle ();
										MainGarleRaClass.frameView.imageBitmaps[i] = null;
									}
								}

								int scriptOffset = this.bitmapOffsets[1];
								int scriptSize = MainGarleRaClass.getDword (bytes, 28);

								this.processFrame (0);
								this.processFrame (1);
							}

							this.uploadFrames ();
							return true;
						}

						// The table sent with libIO 11 is frameCount followed by 4 bytes per
						// image, so 5 images need 24 bytes.
						xImages = (MainGarleRaClass.frameView.imageCount << 2) + 4;
						data = new byte[xImages];

						int scriptOffset = this.bitmapOffsets[1];
						int scriptSize = MainGarleRaClass.getDword (bytes, 28);
						int offset = scriptOffset + scriptSize;

						MainGarleRaClass.putDword (data, 0, frameCount);
						int dst = 0;

						for (int i = 0; i < MainGarleRaClass.frameView.imageCount; i ++) {
							MainGarleRaClass.frameView.imageBitmaps[dst ++] = null;
							MainGarleRaClass.frameView.imageBitmaps[dst ++] = null;
						}

						int spriteCount = MainGarleRaClass.frameView.imageCount << 2;
						// The per-image bytes sit directly after sheet 1, at bitmapOffsets[1] plus
						// the dword-28 length.
						System.arraycopy (bytes, offset, data, 4, spriteCount);
						offset += spriteCount;

						this.entryCount = MainGarleRaClass.getDword (bytes, offset);
						offset += 4;

						// Each entry is an id, a length and that many bytes. The id indexes 8-slot
						// arrays, so it must be 0 to 7, and a repeated id keeps the last one.
						if (this.entryCount > 0) {
							this.entryOffsets = new int[8];
							this.entrySizes   = new int[8];

							for (int i = 0; i < this.entryCount; i ++) {
								int id = MainGarleRaClass.getDword (bytes, offset);
								offset += 4;

								int size2 = MainGarleRaClass.getDword (bytes, offset);
								offset += 4;

								this.entryOffsets[id] = offset;
								this.entrySizes[id]   = size2;
								offset += size2;
							}
						} else {
							this.entryOffsets = null;
							this.entrySizes   = null;
						}

						// A length-prefixed xSnd block follows the entries. When it is non-empty
						// it is sent with libIO 17 behind a first dword of 2, alongside the 0 and
						// 1 that uploadFrames writes for the sheets.
						size = MainGarleRaClass.getDword (bytes, offset);
						offset += 4;

						if (size > 0) {
							int xSnd = size + 4;
							byte[] xSndData = new byte[xSnd];

							int i = 4;

							while (i < xSnd) {
								xSndData[i] = bytes[offset];
								i ++;
								offset ++;
							}

							MainGarleRaClass.putDword (xSndData, 0, 2);
							MainGarleRaClass.libIO (17, xSnd, xSndData);
						}

						// A fresh three-slot array replaces any previous one, and slot 2 stays
						// null until an unpack 0 call fills it.
						this.slotCount = 3;
						this.bitmaps = new Bitmap[this.slotCount];

						for (int i = 0; i < 2; i ++) {
							if (this.bitmapSizes[i] != 0) {
								this.bitmaps[i] = BitmapFactory.decodeByteArray (bytes, this.bitmapOffsets[i], this.bitmapSizes[i]);
							} else {
								this.bitmaps[i] = null;
							}

							if (reprocess != 0) {
								this.processFrame (i);
							}
						}

						// Upload runs after processing, so the native side gets the recoloured
						// pixels; outside stage 4 the sheets stay in slots 0 and 1.
						this.uploadFrames ();
					} else {
						// Unpack 0 applies the entry offsets recorded by the last full unpack to
						// the bytes just read, decoding as ARGB_8888 without dithering.
						BitmapFactory.Options options = new BitmapFactory.Options ();
						options.inPreferredConfig = Bitmap.Config.ARGB_8888;
						options.inDither = false;
						options.inDensity = 0;

						// A frame of 8 or more, a missing entry table or an empty entry leaves
						// slot 2 null, and applyPalette then returns true without doing any work.
						if (frame < 8 && this.entrySizes != null && this.entrySizes[frame] != 0) {
							Bitmap decoded = BitmapFactory.decodeByteArray (bytes, this.entryOffsets[frame], this.entrySizes[frame], options);
							// The copy is mutable, as applyPalette's setPixels requires, and the
							// immutable decode result is recycled.
							this.bitmaps[2] = decoded.copy (Bitmap.Config.ARGB_8888, true);
							decoded.recycle ();
						} else {
							this.bitmaps[2] = null;
						}

						if (!this.applyPalette (mode)) {
							return false;
						}
					}
				}
			}

			// Reached by unpack 0 and by the full path; unpack 0, a zero read or an empty asset
			// pass size 0 and null here.
			MainGarleRaClass.libIO (11, xImages, data);
		} catch (IOException ex) {
			// Any IOException, including a missing asset, ends in endit(0, 10) and a false result.
			MainGarleRaClass.endit (0, 10);
			return false;
		}

		return true;
	}

	/**
	 * Recycles and nulls every slot up to slotCount and every imageBitmaps entry; imageBitmaps
	 * must be non-null whenever imageCount is positive.
	 */
	public final void releaseBitmaps () {
		int i;

		for (i = 0; i < this.slotCount; i ++) {
			if (this.bitmaps[i] != null) {
				this.bitmaps[i].recycle ();
			}

			this.bitmaps[i] = null;
		}

		for (i = 0; i < MainGarleRaClass.frameView.imageCount << 1; i ++) {
			if (MainGarleRaClass.frameView.imageBitmaps[i] != null) {
				MainGarleRaClass.frameView.imageBitmaps[i].recycle ();
				MainGarleRaClass.frameView.imageBitmaps[i] = null;
			}
		}
	}
}
