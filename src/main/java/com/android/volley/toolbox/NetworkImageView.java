package com.android.volley.toolbox;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

/**
 * Handles fetching an image from a URL as well as the life-cycle of the
 * associated request.
 */
public class NetworkImageView extends ImageView {
    /** The URL of the network image to load */
    private String url;

    /**
     * Resource ID of the image to be used as a placeholder until the network image is loaded.
     */
    int defaultImageId;

    /**
     * Resource ID of the image to be used if the network response fails.
     */
    int errorImageId;

    /** Local copy of the image loader. */
    private ImageLoader imageLoader;

    /** Current image request. */
    private ImageLoader.ImageContainer imageContainer;

    public NetworkImageView(Context context) {
        this(context, null);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the default image resource ID to be used for this view until the attempt to load it
     * completes.
     */
    public void setDefaultImageResId(int defaultImage) {
        defaultImageId = defaultImage;
    }

    /**
     * Sets the error image resource ID to be used for this view in the event that the image
     * requested fails to load.
     */
    public void setErrorImageResId(int errorImage) {
        errorImageId = errorImage;
    }

    /**
     * Shows the placeholder when one was set, since a resource ID of 0 means none was set;
     * otherwise it clears the image.
     */
    private void showDefaultImage() {
        if (defaultImageId != 0) {
            setImageResource(defaultImageId);
        } else {
            setImageBitmap(null);
        }
    }

    /**
     * Loads the image for the view if it isn't already loaded.
     *
     * @param isInLayoutPass
     *            True if this was invoked from a layout pass, false otherwise.
     */
    private void loadImageIfNecessary(final boolean isInLayoutPass) {
        int width = getWidth();
        int height = getHeight();
        // With wrap_content in both dimensions a zero size is expected, so loading goes ahead even
        // before the bounds are known.
        boolean isFullyWrapContent = getLayoutParams() != null
                && getLayoutParams().height == LayoutParams.WRAP_CONTENT
                && getLayoutParams().width == LayoutParams.WRAP_CONTENT;
        // if the view's bounds aren't known yet, hope for the best.
        if (width == 0 && height == 0 && !isFullyWrapContent) {
            // Nothing is requested yet; onLayout calls loadImageIfNecessary(true) again once the
            // view has a size.
            return;
        }

        // if the URL to be loaded in this view is empty, cancel any old
        // requests and clear the
        // currently loaded image.
        if (TextUtils.isEmpty(url)) {
            if (imageContainer != null) {
                imageContainer.cancelRequest();
                imageContainer = null;
            }
            showDefaultImage();

            return;
        }

        // if there was an old request in this view, check if it needs to be
        // canceled.
        if (imageContainer != null && imageContainer.getRequestUrl() != null) {
            // A request for the same URL is left as it is, so repeated layout passes never start a
            // second request.
            if (imageContainer.getRequestUrl().equals(url)) {
                // if the request is from the same URL, return.
                return;
            } else {
                // if there is a pre-existing request, cancel it if it's fetching
                // a different URL.
                imageContainer.cancelRequest();
                // The placeholder is shown while the new URL loads, so the previous image does not
                // stay on screen.
                showDefaultImage();
            }
        }

        // The pre-existing content of this view didn't match the current URL.
        // Load the new image from the network.
        imageContainer = imageLoader.get(url, new ImageResponseListener(this, isInLayoutPass));
    }

    /**
     * Sets the URL of the image that should be loaded into this view and
     * starts loading it.
     *
     * @param url The URL that should be loaded into this ImageView.
     *
     * @param imageLoader
     *            Loader that will be used to make the request.
     */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        // The URL and loader must be set together: once the URL is non-empty, loadImageIfNecessary
        // dereferences the loader.
        this.url = url;
        this.imageLoader = imageLoader;
        // The URL has potentially changed. See if we need to load it.
        loadImageIfNecessary(false);
    }

    /* (non-Javadoc)
     * @see android.widget.ImageView#drawableStateChanged()
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws whenever the drawable state changes, so state-dependent drawables show their new
        // state.
        invalidate();
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ImageView#onDetachedFromWindow()
     */
        @Override
    protected void onDetachedFromWindow() {
        // The bitmap is cleared only when a request exists. Resetting the request to null makes the
        // next layout pass issue a fresh request, because the URL check needs a non-null request.
        if (imageContainer != null) {
            imageContainer.cancelRequest();
            setImageBitmap(null);
            imageContainer = null;
        }

        super.onDetachedFromWindow();
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Passes true so ImageResponseListener knows the load started during layout.
        loadImageIfNecessary(true);
    }
}
