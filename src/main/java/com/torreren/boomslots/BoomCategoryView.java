/*
 * A TextView that carries a category's title, description, banner URL, visibility flag, products
 * and id; setTitle keeps the title field and shown text matched.
 */
package com.torreren.boomslots;

import android.app.Activity;
import android.widget.TextView;

import org.json.JSONArray;

public class BoomCategoryView extends TextView {

	public String categoryTitle;
	public String categoryDesc;
	public String bannerURL;
	boolean bannerVisible;
	JSONArray categoryProducts;
	int categoryID;
	
	public BoomCategoryView(Activity context) {
		super(context);
	}
	
	public void setTitle(String in) {
		categoryTitle = in;
		this.setText(in);
	}
}
