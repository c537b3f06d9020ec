package com.android.volley.toolbox;

import com.android.volley.VolleyError;

/**
 * Listener of one NetworkImageView request: shows the bitmap, the default image while none has
 * arrived, or the error image when the request fails.
 */
class ImageResponseListener implements ImageLoader.ImageListener {
    final NetworkImageView view;
    final boolean isInLayoutPass;

    ImageResponseListener(NetworkImageView view, boolean isInLayoutPass) {
        this.view = view;
        this.isInLayoutPass = isInLayoutPass;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (view.errorImageId != 0) {
            view.setImageResource(view.errorImageId);
        }
    }

    @Override
    public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
        // An immediate answer inside a layout pass may not touch the view yet, so it runs after it.
        if (isImmediate && isInLayoutPass) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    onResponse(response, false);
                }
            });
            return;
        }
        if (response.getBitmap() != null) {
            view.setImageBitmap(response.getBitmap());
        } else if (view.defaultImageId != 0) {
            view.setImageResource(view.defaultImageId);
        }
    }
}
