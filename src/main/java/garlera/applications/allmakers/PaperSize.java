package garlera.applications.allmakers;

// ***** Standard paper sizes for the page setup dialog, in twips *****

public final class PaperSize
{
  /**
   * The width is always the shorter side, which indexOf relies on. At 1440 twips per inch, A4's
   * 210 mm is 210 / 25.4 * 1440 ≈ 11906.
   */
  public static final PaperSize[] sizes =
  {
    new PaperSize("A3", 16838, 23811),
    new PaperSize("A4", 11906, 16838),
    new PaperSize("A5", 8391, 11906),
    new PaperSize("B5", 10319, 14572),
    new PaperSize("Letter", 12240, 15840),
    new PaperSize("Legal", 12240, 20160),
    new PaperSize("Executive", 10440, 15120)
  };

  /** Largest difference in twips (about 1 mm) at which two sizes count as the same. */
  private static final int TOLERANCE = 57;

  private final String name;
  private final int width, height;

  public PaperSize(String name, int width, int height)
  {
    this.name = name;
    this.width = width;
    this.height = height;
  }

  /** Size from measures as typed, e.g. "21 cm". */
  public PaperSize(String name, String width, String height)
  {
    this(name, FileHeader.parseMeasure(width), FileHeader.parseMeasure(height));
  }

  /** Position of the standard size in either orientation, or sizes.length for a user defined one. */
  public static int indexOf(PaperSize paper)
  {
    // Ordering the sides lets a landscape sheet match: 16838 by 11906 finds A4 at index 1.
    int shorter = Math.min(paper.width, paper.height);
    int longer = Math.max(paper.width, paper.height);
    for (int i = 0; i < sizes.length; i++)
      if (Math.abs(sizes[i].width - shorter) <= TOLERANCE && Math.abs(sizes[i].height - longer) <= TOLERANCE)
        return i;
    return sizes.length;
  }

  /** Standard size at the position, or null for the user defined entry. */
  public static PaperSize byIndex(int index)
  {
    return (index >= 0 && index < sizes.length) ? sizes[index] : null;
  }

  public String getName() { return name; }
  public String getWidth() { return FileHeader.formatMeasure(width); }
  public String getHeight() { return FileHeader.formatMeasure(height); }

  public Orientation getOrientation()
  {
    if (width < height)
      return Orientation.PORTRAIT;
    if (width > height)
      return Orientation.LANDSCAPE;
    // A square sheet counts as neither orientation.
    return Orientation.NONE;
  }
}
