package ca.mivitor.sheetmusicreader;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the list screens: they open PDFs through the system document picker.
 */
public class BaseActivity extends AppCompatActivity
{
	/**
	 * Starts the document picker for one PDF. The result arrives in onActivityResult with request
	 * code 0.
	 */
	protected void openFileAction()
	{
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("application/pdf");
		startActivityForResult(intent, 0);
	}
}
