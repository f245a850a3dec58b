/*
 * Makes a WebView visible as soon as it reports a newly drawn picture.
 */
package com.torreren.boomslots;

import android.graphics.Picture;
import android.view.View;
import android.webkit.WebView;

class MyPictureListener implements WebView.PictureListener {
    @Override
    public void onNewPicture(WebView view, Picture picture) {
        view.setVisibility(View.VISIBLE);
    }
}
