/*
 * Holds the caption, tag, description and extra text of one strip entry owned by a
 * FunctionCatalog; it has getters and no setters.
 */
package garlera.applications.planmaker;

final class PmStripEntry {
    final FunctionCatalog owner;
    private String caption;
    private String tag;
    private String description;
    private String extra;

    public PmStripEntry(FunctionCatalog owner, String caption, String tag, String description,
                        String extra) {
        this.owner = owner;
        this.caption = caption;
        this.tag = tag;
        this.description = description;
        this.extra = extra;
    }

    public final String getCaption() {
        return caption;
    }

    // Part of the tag before the '#' separator.
    public final String getTagName() {
        // A tag such as "main#2" yields "main"; a tag without '#' makes indexOf return -1, so
        // substring throws StringIndexOutOfBoundsException.
        return tag.substring(0, tag.indexOf("#"));
    }

    public final String getDescription() {
        return description;
    }

    public final String getExtra() {
        return extra;
    }
}
