package com.renrovik.nativeui.views;

/**
 * One entry of an ImageSpinnerAdapter: an image resource id (negative for none) and its text.
 * A disabled item is drawn with the disabled layout and cannot be chosen.
 */
public class ImageSpinnerAdapterItem {
	public int image_id;
	public String text;
	public boolean enabled = true;

	public ImageSpinnerAdapterItem(int image_id, String text) {
		this.image_id = image_id;
		this.text = text;
	}
}
