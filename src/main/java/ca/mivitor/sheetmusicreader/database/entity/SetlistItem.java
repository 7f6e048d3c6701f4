/*
 * Plain record of one setlist entry, tied to its setlist by setlistID.
 */
package ca.mivitor.sheetmusicreader.database.entity;

public class SetlistItem {
    public long setlistItemID;

    public long setlistID;

    public int orderBy;

    public String displayName;

    public String fileUri;
}
