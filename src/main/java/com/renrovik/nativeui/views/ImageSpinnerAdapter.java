/*
 * Turns a typed array of drawable ids and a string array into icon-and-label items and draws each
 * one, using the same row for the closed spinner and for its drop-down. Items come either from the
 * two array resources or from a prepared array, and disabled items use a separate row layout.
 */
package com.renrovik.nativeui.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrovik.R;

public class ImageSpinnerAdapter extends ArrayAdapter<ImageSpinnerAdapterItem> {
	LayoutInflater layoutInflater;

	public ImageSpinnerAdapter(Context context, final int arrayImageId, final int arrayTextId) {
		super(context, R.layout.image_spinner_item, getItems(context, arrayImageId, arrayTextId));
		layoutInflater = LayoutInflater.from(context);
	}

	public ImageSpinnerAdapter(Context context, ImageSpinnerAdapterItem[] items) {
		super(context, R.layout.image_spinner_item, items);
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * A missing resource throws NotFoundException, which is swallowed and leaves that side null.
	 * The result has as many items as the longer array; for example, 3 images and 2 strings give 3
	 * items, the last with text "".
	 */
	private static ImageSpinnerAdapterItem[] getItems(Context context, final int arrayImageId, final int arrayTextId) {
		TypedArray array = null;

		try {
			array = context.getResources().obtainTypedArray(arrayImageId);
		} catch(Resources.NotFoundException ex) {}

		String[] strings = null;

		try {
			strings = context.getResources().getStringArray(arrayTextId);
		} catch(Resources.NotFoundException ex) {}

		ImageSpinnerAdapterItem[] items = new ImageSpinnerAdapterItem[Math.max((array != null ? array.length() : 0), (strings != null ? strings.length : 0))];

		// Positions past an array's end, and image entries that are not resources, get image id
		// -1, which getCustomView treats as no icon.
		for(int i = 0; i < items.length; i++)
			items[i] = new ImageSpinnerAdapterItem((array != null && i < array.length() ? array.getResourceId(i, -1) : -1),
				(strings != null && i < strings.length ? strings[i] : ""));

		// Recycled only after the loop, because getResourceId reads from it; the items keep just
		// the ids.
		if(array != null)
			array.recycle();
		return items;
	}

	/**
	 * A new row is inflated on every call and convertView is ignored, so rows are not reused.
	 */
	public View getCustomView(final int position, final View convertView, final ViewGroup parent) {
		final View row = layoutInflater.inflate(getItem(position).enabled ? R.layout.image_spinner_item
			: R.layout.image_spinner_item_disabled, parent, false);
		final ImageView icon = ((ImageView) row.findViewById(R.id.icon));
		final TextView text = ((TextView) row.findViewById(R.id.text));

		// A negative id hides the icon with INVISIBLE rather than GONE, so it still takes its
		// space and the labels stay aligned.
		if(getItem(position).image_id >= 0) {
			icon.setImageResource(getItem(position).image_id);
			icon.setVisibility(View.VISIBLE);
		} else
			icon.setVisibility(View.INVISIBLE);

		text.setText(getItem(position).text);
		return row;
	}

	@Override
	public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}
}
