// Stand-in for the Simple Facebook wrapper's com.sromku.simple.fb.entities.Photo: a picture with a
// description, as handed to SimpleFacebook.publish (which records it locally; see SimpleFacebook).
package com.sromku.simple.fb.entities;

import android.graphics.Bitmap;

public class Photo {
	private final Bitmap bitmap;
	private String description = "";

	public Photo(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void addDescription(String description) {
		this.description = description;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public String getDescription() {
		return description;
	}
}
