/*
 * Plain record linking a score ID to a database name and file hash.
 */
package ca.mivitor.sheetmusicreader.database.entity;

public class Score {
    public long scoreID;

    public String databaseName;

    public String fileHash;
}
