/*
 * Plain record of a named setlist with its orderBy sort position.
 */
package ca.mivitor.sheetmusicreader.database.entity;

public class Setlist {
    public long setlistID;

    public String setlistName;

    public int orderBy;
}
