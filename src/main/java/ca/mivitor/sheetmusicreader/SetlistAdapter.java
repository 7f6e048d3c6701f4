/*
 * Binds a list of Setlist rows to single TextView rows inflated from list_row. The list is held by
 * reference, so updateDataset only swaps the reference and the caller must notify the RecyclerView
 * afterwards. swapSetlists reorders the list and notifies the move itself. SetlistItemAdapter
 * reuses this adapter's ViewHolder.
 */
package ca.mivitor.sheetmusicreader;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ca.mivitor.sheetmusicreader.database.entity.Setlist;

import java.util.Collections;
import java.util.List;

/**
 * One row per setlist, showing its name; a tap hands the setlist to the listener.
 */
public class SetlistAdapter extends RecyclerView.Adapter<SetlistAdapter.ViewHolder>
{
	/**
	 * The list is held by reference, not copied, so swapSetlists reorders the caller's list too.
	 */
	private List<Setlist> dataset;
	private final MainActivity.OnSetlistClickListener listener;

	public SetlistAdapter(List<Setlist> dataset, MainActivity.OnSetlistClickListener listener)
	{
		this.dataset = dataset;
		this.listener = listener;
	}

	/**
	 * The row's root view is itself the TextView, so a holder needs only that one view.
	 */
	static class ViewHolder extends RecyclerView.ViewHolder
	{
		final TextView name;

		ViewHolder(TextView name)
		{
			super(name);
			this.name = name;
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// The cast requires the root of list_row to be a TextView.
		TextView row = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row, parent, false);
		return new ViewHolder(row);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position)
	{
		Setlist setlist = dataset.get(position);
		holder.name.setText(setlist.setlistName);
		// The listener captures the Setlist itself, not its position, so a row moved by
		// swapSetlists still hands over its own setlist without a rebind.
		holder.itemView.setOnClickListener(v -> listener.onSelected(setlist, v));
	}

	@Override
	public int getItemCount()
	{
		return dataset.size();
	}

	/** Replaces the rows; the caller notifies the RecyclerView. */
	public void updateDataset(List<Setlist> setlists)
	{
		dataset = setlists;
	}

	public Setlist getSetlistAtPosition(int position)
	{
		return dataset.get(position);
	}

	public void swapSetlists(int fromPos, int toPos)
	{
		Collections.swap(dataset, fromPos, toPos);
		// notifyItemMoved animates the move without rebinding the rows.
		notifyItemMoved(fromPos, toPos);
	}
}
