/*
 * Spinner that, when inflated from XML, builds an ImageSpinnerAdapter from two array resources
 * named in its attributes and installs it, but skips this in the layout editor preview. Its nested
 * listener type adds a selection callback that returns a boolean.
 */
package com.renrovik.nativeui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.renrovik.R;

public class ImageSpinner extends AppCompatSpinner {
	public ImageSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public ImageSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray a = context.getTheme().obtainStyledAttributes(
			attrs, R.styleable.ImageSpinner, 0, 0);

		try {
			// In edit mode no adapter is set, so the preview shows an empty spinner. An absent
			// attribute passes resource id 0 to the adapter.
			if(!isInEditMode())
				setAdapter(new ImageSpinnerAdapter(context,
					a.getResourceId(R.styleable.ImageSpinner_images, 0), a.getResourceId(R.styleable.ImageSpinner_strings, 0)));
		} finally {
			a.recycle();
		}
	}

	@Override
	public void setSelection(int position) {
		super.setSelection(position);
	}

	public interface OnItemSelectedListener extends AdapterView.OnItemSelectedListener {
		boolean onItemSelected2(AdapterView<?> parent, View view, int position, long id);
	}
}
