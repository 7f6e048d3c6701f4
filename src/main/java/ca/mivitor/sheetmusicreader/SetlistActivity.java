/*
 * Shows and edits the scores of one setlist, kept in step with the Room database "setlists" and
 * scoped by the setlistID extra. loadItems reads the rows on a background thread and hands them to
 * the adapter on the UI thread, and the add, reorder, remove and delete actions each write to the
 * database off the UI thread. A score is added by a round trip through the document picker
 * (request code 0), onActivityResult, then addItem, which inserts the row and reloads. Opening a
 * score uses request code 1; when ScoreActivity returns RESULT_OK, openScore runs again at the
 * next position, chaining through the setlist.
 */
package ca.mivitor.sheetmusicreader;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import ca.mivitor.sheetmusicreader.database.SetlistDatabase;
import ca.mivitor.sheetmusicreader.database.entity.Setlist;
import ca.mivitor.sheetmusicreader.database.entity.SetlistItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the scores of one setlist. From here the user adds, reorders, removes and opens scores, and
 * plays through the setlist by swiping past the ends of a score.
 */
public class SetlistActivity extends BaseActivity
{
	RecyclerView mRecyclerView;
	SetlistItemAdapter mAdapter;
	ItemTouchHelper touchHelper;
	private SetlistDatabase setlistDatabase;
	/**
	 * Read from the "setlistID" extra, and 0 when the extra is missing; every load, insert and
	 * delete is scoped to it.
	 */
	private long setlistID;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setlist);

		setlistID = getIntent().getLongExtra("setlistID", 0);
		setTitle(getIntent().getStringExtra("setlistName"));

		// The picker's answer comes back to onActivityResult under request code 0.
		findViewById(R.id.addScore).setOnClickListener(v -> openFileAction());

		mRecyclerView = findViewById(R.id.setlistItems);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

		// As in MainActivity, every DAO call goes through AsyncTask.execute.
		setlistDatabase = Room.databaseBuilder(getApplicationContext(),
				SetlistDatabase.class, "setlists").build();
		// The adapter starts empty until loadItems delivers rows; a tap passes the row position to
		// openScore.
		mAdapter = new SetlistItemAdapter(new ArrayList<>(), this::openScore);
		mRecyclerView.setAdapter(mAdapter);

		// Drag up or down reorders, a swipe left or right removes the score.
		touchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
				ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT)
		{
			@Override
			public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
			{
				// ItemTouchHelper calls this for each step of a drag past a neighbour, so a long
				// drag is a series of pairwise swaps; returning true accepts each step.
				swapItems(viewHolder.getAbsoluteAdapterPosition(), target.getAbsoluteAdapterPosition());
				return true;
			}

			@Override
			public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
			{
				// The row leaves the adapter at once, and the removed entity is then deleted from
				// the database in the background.
				SetlistItem item = mAdapter.removeItem(viewHolder.getAbsoluteAdapterPosition());
				AsyncTask.execute(() -> setlistDatabase.setlistDao().delete(item));
			}
		});
		touchHelper.attachToRecyclerView(mRecyclerView);

		loadItems();
	}

	private void loadItems()
	{
		AsyncTask.execute(() ->
		{
			// The query runs on the executor thread because this builder does not allow
			// main-thread queries, and Room rejects them.
			List<SetlistItem> items = setlistDatabase.setlistDao().loadItems(setlistID);
			// The dataset swap and the notify must happen on the UI thread, where RecyclerView
			// reads the adapter.
			runOnUiThread(() -> {
				mAdapter.updateDataset(items);
				mAdapter.notifyDataSetChanged();
			});
		});
	}

	/**
	 * Swaps the orderBy values of the two rows so the stored order matches the adapter.
	 */
	private void swapItems(int fromPos, int toPos)
	{
		// Both items are fetched before the adapter swap, because the swap exchanges what each
		// position holds.
		SetlistItem fromItem = mAdapter.getItemAtPosition(fromPos);
		SetlistItem toItem = mAdapter.getItemAtPosition(toPos);
		mAdapter.swapItems(fromPos, toPos);
		// Example: orderBy 3 at fromPos and 5 at toPos become 5 and 3, so a reload sorted by
		// orderBy keeps the dragged order.
		int oldFromOrder = fromItem.orderBy;
		fromItem.orderBy = toItem.orderBy;
		toItem.orderBy = oldFromOrder;
		AsyncTask.execute(() -> {
			setlistDatabase.setlistDao().update(fromItem);
			setlistDatabase.setlistDao().update(toItem);
		});
	}

	/**
	 * Opens the score at this position, telling the score screen whether the setlist has a score
	 * on either side of it.
	 */
	private void openScore(int position)
	{
		Intent scoreIntent = new Intent(this, ScoreActivity.class);
		// fileUri is the string that addItem stored from the picked Uri.
		scoreIntent.putExtra("pdfUri", mAdapter.getItemAtPosition(position).fileUri);
		scoreIntent.putExtra("setlistPosition", position);
		// Example with three scores: position 0 gives left false and right true, and position 2
		// gives left true and right false.
		scoreIntent.putExtra("scoreOnLeft", position > 0);
		scoreIntent.putExtra("scoreOnRight", position < mAdapter.getItemCount() - 1);
		// Request code 1 keeps this result apart from the picker's request code 0.
		startActivityForResult(scoreIntent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == 0)
		{
			if(resultCode == Activity.RESULT_OK)
			{
				Uri uri = data.getData();
				// A persistable read grant keeps the picked document readable after the app
				// restarts, so the stored fileUri can be opened later.
				getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
				// addItem queries the provider and the database, so it runs off the UI thread.
				AsyncTask.execute(() -> addItem(uri));
			}
			else if(resultCode != Activity.RESULT_CANCELED)
			{
				// A cancelled pick is silent; any other result that is not OK shows the error
				// toast.
				Toast.makeText(this, R.string.open_file_error, Toast.LENGTH_SHORT).show();
			}
		}
		// The score screen returns when the user moved past its first or last page.
		else if(resultCode == Activity.RESULT_OK)
		{
			// Example: a return from position 2 with swipeDirection 1 opens position 3, and with
			// -1 it opens position 1.
			openScore(data.getIntExtra("setlistPosition", 0) + data.getIntExtra("swipeDirection", 0));
		}
	}

	private void addItem(Uri uri)
	{
		SetlistItem item = new SetlistItem();
		item.setlistID = setlistID;
		item.fileUri = uri.toString();
		try(Cursor cursor = getContentResolver().query(uri, null, null, null, null))
		{
			// The provider's first row carries the display name shown in the list.
			cursor.moveToFirst();
			item.displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
		}
		// The order value comes from the DAO for this setlist before the insert.
		item.orderBy = setlistDatabase.setlistDao().getSetlistItemOrderBy(setlistID);
		setlistDatabase.setlistDao().insert(item);
		// loadItems posts its own UI update, so calling it from this background thread is fine.
		loadItems();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.setlist_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(R.id.deleteSetlist == item.getItemId())
		{
			AsyncTask.execute(() -> {
				// The setlist row is loaded first, so it can still be deleted after its items are
				// gone.
				Setlist setlist = setlistDatabase.setlistDao().loadById(setlistID);
				for(SetlistItem setlistItem : setlistDatabase.setlistDao().loadItems(setlistID))
				{
					setlistDatabase.setlistDao().delete(setlistItem);
				}
				setlistDatabase.setlistDao().delete(setlist);
				// The screen closes only after every delete has run.
				runOnUiThread(this::finish);
			});
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Hands back a position rather than an item, so openScore can compute the neighbour flags.
	 */
	public interface OnItemClickListener
	{
		void onSelected(int position);
	}
}
