/*
 * Streams the content behind a Uri through an MD5 digest in 1024-byte chunks and returns the
 * digest as lowercase hex, or null if opening, reading or hashing throws.
 */
package ca.mivitor.sheetmusicreader;

import android.content.Context;
import android.net.Uri;

import java.io.InputStream;
import java.security.MessageDigest;

public class FileHasher
{
	/** Return the MD5 file hash for a given URIs file. */
	public static String getFileMD5(Uri uri, Context c)
	{
		String ret = null;
		try(InputStream is = c.getContentResolver().openInputStream(uri))
		{
			int BUFFER_SIZE = 1024;
			byte[] buffer = new byte[BUFFER_SIZE];
			int bytesRead = 0;
			MessageDigest complete = MessageDigest.getInstance("MD5");
			while(bytesRead != -1)
			{
				bytesRead = is.read(buffer);
				if(bytesRead > 0)
				{
					complete.update(buffer, 0, bytesRead);
				}
			}

			byte[] b = complete.digest();
			String result = "";
			for(byte value : b)
			{
				// Adding 0x100 forces three hex digits so substring(1) keeps two with any leading
				// zero, e.g. byte 0x0a gives 266, "10a", then "0a".
				result += Integer.toString((value & 0xff) + 0x100, 16).substring(1);
			}
			ret = result;
		}
		catch (Exception ignored)
		{
		}
		return ret;
	}
}
