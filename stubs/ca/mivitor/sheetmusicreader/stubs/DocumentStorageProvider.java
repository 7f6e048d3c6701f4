/*
 * Unlike the device's document storage, which opens files in the mode asked for, openFile here
 * ignores its mode argument and always opens read-only.
 */
package ca.mivitor.sheetmusicreader.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for the device's document storage, whose content URIs the system document picker hands
 * back: serves the files of this machine as content://AUTHORITY/absolute/path, answers
 * OpenableColumns.DISPLAY_NAME and SIZE, and opens them read-only. Register it with
 * Robolectric.setupContentProvider(DocumentStorageProvider.class, AUTHORITY).
 */
public class DocumentStorageProvider extends ContentProvider
{
	public static final String AUTHORITY = "com.android.externalstorage.documents";

	public static Uri uriFor(File file)
	{
		return new Uri.Builder().scheme("content").authority(AUTHORITY).path(file.getAbsolutePath()).build();
	}

	@Override
	public boolean onCreate()
	{
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		File file = new File(uri.getPath());
		String[] columns = projection != null ? projection : new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
		Object[] row = new Object[columns.length];
		for(int i = 0; i < columns.length; i++)
		{
			if(OpenableColumns.DISPLAY_NAME.equals(columns[i]))
			{
				row[i] = file.getName();
			}
			else if(OpenableColumns.SIZE.equals(columns[i]))
			{
				row[i] = file.length();
			}
		}
		MatrixCursor cursor = new MatrixCursor(columns, 1);
		cursor.addRow(row);
		return cursor;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
	{
		return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	/**
	 * Other paths get null here, where the device's provider gives a MIME type.
	 */
	@Override
	public String getType(Uri uri)
	{
		return uri.getPath().endsWith(".pdf") ? "application/pdf" : null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		throw new UnsupportedOperationException("read-only");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		throw new UnsupportedOperationException("read-only");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		throw new UnsupportedOperationException("read-only");
	}
}
