/*
 * Wraps one inflated cell view and looks up its two ImageViews by id on first request, keeping
 * each result so later calls skip findViewById; a lookup that returns null is simply tried again
 * on the next call.
 */
package com.example.gridView;

import android.view.View;
import android.widget.ImageView;

import com.qualeno.cn.R;

/** Holds the views of a grid cell, looked up once. */
public class ViewCache {

	private View baseView;
	private ImageView imageView;
	private ImageView shareImage;

	public ViewCache(View baseView) {
		this.baseView = baseView;
	}

	public ImageView getImageView() {
		if (imageView == null) {
			imageView = (ImageView) baseView.findViewById(R.id.ItemImage);
		}
		return imageView;
	}

	public ImageView getshareImage() {
		if (shareImage == null) {
			shareImage = (ImageView) baseView.findViewById(R.id.shareImage);
		}
		return shareImage;
	}
}
