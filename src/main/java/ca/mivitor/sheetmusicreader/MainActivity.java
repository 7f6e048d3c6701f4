/*
 * Home screen that lists setlists stored in a Room database and lets the user open a PDF, create a
 * setlist, reorder setlists by dragging, or open one. Database reads and writes run on AsyncTask's
 * background executor, and adapter changes go back through runOnUiThread. The list is reloaded
 * after an insert and whenever a result with a request code other than 0 returns, such as from the
 * setlist screen launched with code 1. Order lives in each setlist's orderBy field, which dragging
 * swaps in pairs.
 */
package ca.mivitor.sheetmusicreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import ca.mivitor.sheetmusicreader.database.SetlistDatabase;
import ca.mivitor.sheetmusicreader.database.entity.Setlist;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MainActivity extends BaseActivity
{
	RecyclerView mRecyclerView;
	LinearLayoutManager mLayoutManager;
	SetlistAdapter mAdapter;
	ItemTouchHelper touchHelper;
	private SetlistDatabase setlistDatabase;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Button openFileButton = findViewById(R.id.openFile);
		openFileButton.setOnClickListener(v -> openFileAction());

		Button setlistButton = findViewById(R.id.createSetlistButton);
		setlistButton.setOnClickListener(v -> createSetlist());

		mRecyclerView = findViewById(R.id.setlists);
		mLayoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(mLayoutManager);

		OnSetlistClickListener setlistClickListener = (setlistObj, o) -> openSetlistList(setlistObj);

		// The database must exist before setSetlistItems runs at the end of onCreate, since that
		// query uses it.
		setlistDatabase = Room.databaseBuilder(getApplicationContext(),
				SetlistDatabase.class, "setlists").build();
		mAdapter = new SetlistAdapter(new ArrayList<>(), setlistClickListener);
		mRecyclerView.setAdapter(mAdapter);

		// Only up and down drags are enabled and the swipe directions are 0, so swiping is off and
		// onSwiped is left empty.
		touchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0)
		{
			@Override
			public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
			{
				// onMove is called each time the dragged row passes over another, so a long drag
				// becomes a chain of pairwise swaps.
				int fromPos = viewHolder.getAbsoluteAdapterPosition();
				int toPos = target.getAbsoluteAdapterPosition();
				swapItems(fromPos, toPos);
				return true;
			}

			@Override
			public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
			{

			}
		});
		touchHelper.attachToRecyclerView(mRecyclerView);

		setSetlistItems();
	}

	private void setSetlistItems()
	{
		AsyncTask.execute(() ->
		{
			List<Setlist> setlists = setlistDatabase.setlistDao().getAll();

			// update in main thread, where the RecyclerView reads the dataset
			runOnUiThread(() -> {
				mAdapter.updateDataset(setlists);
				mAdapter.notifyDataSetChanged();
			});
		});
	}

	/**
	 * Swaps the rows in the adapter at once, then exchanges the two orderBy values and saves both
	 * rows in the background; e.g. orders 3 and 5 become 5 and 3.
	 */
	private void swapItems(int fromPos, int toPos)
	{
		Setlist fromSetlist = mAdapter.getSetlistAtPosition(fromPos);
		Setlist toSetlist = mAdapter.getSetlistAtPosition(toPos);
		mAdapter.swapSetlists(fromPos, toPos);
		int oldFromOrder = fromSetlist.orderBy;
		int oldToOrder = toSetlist.orderBy;
		fromSetlist.orderBy = oldToOrder;
		toSetlist.orderBy = oldFromOrder;
		AsyncTask.execute(() -> {
			setlistDatabase.setlistDao().update(fromSetlist);
			setlistDatabase.setlistDao().update(toSetlist);
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 0 is handled as a picked document; its read permission is made persistable
		// so it is kept across restarts, and the Uri string is passed to the score screen.
		if(requestCode == 0)
		{
			if(resultCode == Activity.RESULT_OK)
			{
				Uri fileUri = data.getData();
				getContentResolver().takePersistableUriPermission(fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

				String uriString = Objects.requireNonNull(fileUri).toString();
				Log.i("OpenFile", uriString);
				Intent scoreIntent = new Intent(this, ScoreActivity.class);
				scoreIntent.putExtra("pdfUri", uriString);
				startActivity(scoreIntent);
			}
			// If user cancelled stay on page. Else show error
			else if(resultCode != Activity.RESULT_CANCELED)
			{
				Toast.makeText(this, R.string.open_file_error, Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			setSetlistItems();
		}
	}

	/**
	 * Builds a text-input dialog where the Create button and the keyboard's Done action both hand
	 * the text to nameSetlist; Done dismisses the dialog itself because that path bypasses the
	 * dialog buttons.
	 */
	protected void createSetlist()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Setlist Name");
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		builder.setView(input);

		builder.setPositiveButton(R.string.create_button, (dialog, which) -> {
			nameSetlist(input);
		});
		builder.setNegativeButton(R.string.cancel_button, (dialog, which) -> {});
		AlertDialog dialog = builder.create();

		dialog.show();

		input.setOnEditorActionListener((v, actionId, event) -> {
			if(actionId == EditorInfo.IME_ACTION_DONE)
			{
				nameSetlist(input);

				// dismiss alert
				dialog.dismiss();
				return true;
			}
			return false;
		});
	}

	private void nameSetlist(EditText input)
	{
		String setlistName = input.getText().toString();
		// Empty input is dropped silently; whitespace-only names are still accepted.
		if(! setlistName.isEmpty())
		{
			Setlist newSetlist = new Setlist();
			newSetlist.setlistName = setlistName;
			insertSetlist(newSetlist);
		}
	}

	/**
	 * Fetching the next orderBy and inserting run on one background task so the insert uses the
	 * fetched value; the reload afterwards starts its own background task.
	 */
	private void insertSetlist(Setlist theSetlist)
	{
		AsyncTask.execute(() -> {
			theSetlist.orderBy = setlistDatabase.setlistDao().getSetlistOrderBy();
			setlistDatabase.setlistDao().insert(theSetlist);
			setSetlistItems();
		});
	}

	/**
	 * Request code 1 makes onActivityResult reload the list when the setlist screen returns,
	 * whatever its result code.
	 */
	private void openSetlistList(Setlist setlist)
	{
		Intent setlistIntent = new Intent(this, SetlistActivity.class);
		setlistIntent.putExtra("setlistID", setlist.setlistID);
		setlistIntent.putExtra("setlistName", setlist.setlistName);
		startActivityForResult(setlistIntent, 1);
	}

	public interface OnSetlistClickListener
	{
		void onSelected(Setlist setlist, Object obj);
	}
}
