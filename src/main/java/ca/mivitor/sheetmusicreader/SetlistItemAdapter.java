/*
 * Binds a setlist's SetlistItem rows to list_row TextViews, reusing SetlistAdapter.ViewHolder.
 * SetlistActivity drives it: updateDataset replaces the list, and the caller then notifies.
 * swapItems and removeItem change the list and notify a move or a removal. A tap reports the row's
 * current position, which SetlistActivity maps back to an item through getItemAtPosition.
 */
package ca.mivitor.sheetmusicreader;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ca.mivitor.sheetmusicreader.database.entity.SetlistItem;

import java.util.Collections;
import java.util.List;

/**
 * One row per score of a setlist, showing its display name; a tap hands the row's position to the
 * listener.
 */
public class SetlistItemAdapter extends RecyclerView.Adapter<SetlistAdapter.ViewHolder>
{
	private List<SetlistItem> dataset;
	private final SetlistActivity.OnItemClickListener listener;

	public SetlistItemAdapter(List<SetlistItem> dataset, SetlistActivity.OnItemClickListener listener)
	{
		this.dataset = dataset;
		this.listener = listener;
	}

	@Override
	public SetlistAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		TextView row = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row, parent, false);
		return new SetlistAdapter.ViewHolder(row);
	}

	@Override
	public void onBindViewHolder(SetlistAdapter.ViewHolder holder, int position)
	{
		holder.name.setText(dataset.get(position).displayName);
		// The position is read at tap time, because swaps and removals notify without rebinding,
		// and a position captured at bind time would go stale.
		holder.itemView.setOnClickListener(v -> listener.onSelected(holder.getAbsoluteAdapterPosition()));
	}

	@Override
	public int getItemCount()
	{
		return dataset.size();
	}

	/** Replaces the rows; the caller notifies the RecyclerView. */
	public void updateDataset(List<SetlistItem> items)
	{
		dataset = items;
	}

	public SetlistItem getItemAtPosition(int position)
	{
		return dataset.get(position);
	}

	public void swapItems(int fromPos, int toPos)
	{
		// The list order is changed in memory only; SetlistActivity stores the new order
		// separately.
		Collections.swap(dataset, fromPos, toPos);
		notifyItemMoved(fromPos, toPos);
	}

	public SetlistItem removeItem(int position)
	{
		// The removed entity is returned so the caller can delete it from the database.
		SetlistItem item = dataset.remove(position);
		notifyItemRemoved(position);
		return item;
	}
}
