/*
 * Pager adapter that creates one SheetFragment per PDF page, passing the PDF Uri and page index as
 * arguments. Its constructor asks PDFRenderingService for the page count, which also opens that
 * PDF in the shared renderer. It records the fragment currently shown, and reports every item as
 * POSITION_NONE so notifyDataSetChanged rebuilds all pages.
 */
package ca.mivitor.sheetmusicreader;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class PDFPagerAdapter extends FragmentStatePagerAdapter
{
	protected String pdfUri;
	protected int count;
	private Object primaryFragment = null;

	public PDFPagerAdapter(FragmentManager fm, String pdfUri, Context context)
	{
		super(fm);
		this.pdfUri = pdfUri;
		count = PDFRenderingService.getPageCount(pdfUri, context);
	}

	@Override
	public synchronized Fragment getItem(int i)
	{
		Fragment fragment = new SheetFragment();
		Bundle args = new Bundle();
		args.putString("pdfUri", pdfUri);
		args.putInt("page", i);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount()
	{
		return count;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object)
	{
		primaryFragment = object;
		super.setPrimaryItem(container, position, object);
	}

	public SheetFragment getPrimaryFragment()
	{
		if(primaryFragment instanceof SheetFragment)
		{
			return (SheetFragment) primaryFragment;
		}

		return null;
	}

	@Override
	public int getItemPosition(Object object)
	{
		return POSITION_NONE;
	}

}
