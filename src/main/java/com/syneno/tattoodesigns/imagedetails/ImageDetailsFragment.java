/*
 * A support Fragment that shows one image at a time from a paged, server-backed list and lets the
 * user step forward or back, download or delete the file, share it, or hand it to a "Set as"
 * chooser. onCreate must run first: it reads the arguments, then copies the shared list and total
 * from MyApplication, and initViews then shows either the argument image or the entry at
 * currentIndex. When currentIndex is past the cached list, fetchImageList posts a request for the
 * next page, and ResponseHandler appends it, writes the list back to MyApplication and retries the
 * lookup. Share, wallpaper and download go through startDownload, a background SaveWallpaperTask
 * and handleDownloaded, which routes the saved file by the MyQueue flags.
 */
package com.syneno.tattoodesigns.imagedetails;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;

import com.android.objects.Category;
import com.android.objects.ImageData;
import com.android.objects.MyQueue;
import com.android.progressview.ProgressView;
import com.syneno.tattoodesigns.DashboardActivity;
import com.syneno.tattoodesigns.MyApplication;
import com.syneno.tattoodesigns.analytics.AnalyticsTracker;
import com.syneno.tattoodesigns.api.UrlBuilder;
import com.syneno.tattoodesigns.dialog.MessageDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.syneno.tattoodesigns.photoview.PhotoViewAttacher;
import com.syneno.tattoodesigns.utils.Constants;
import com.syneno.tattoodesigns.utils.Logger;
import com.syneno.tattoodesigns.utils.ShareUtils;
import com.syneno.tattoodesigns.utils.StorageUtils;
import com.top.jesus.christ.photo.editor.godphotomaker.R;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;

public class ImageDetailsFragment extends Fragment {

    /**
     * Tag for every Logger.debug call in this class, including those made from the inner handlers
     * and listeners.
     */
    private String logTag = getClass().getSimpleName();

    /**
     * One dialog helper reused for the connection, "no images" and failure messages in every path
     * below.
     */
    private MessageDialog messageDialog = new MessageDialog();

    /**
     * Shared loader instance set in initImageLoader; used both to show the full image and to fetch
     * the bitmap that gets saved. If getInstance throws, it stays null.
     */
    ImageLoader imageLoader;

    /**
     * Created lazily by toggleLoader on the first show and reused afterwards; null until then, so
     * hiding checks for null.
     */
    ProgressView progressView;

    private TextView noMediaText;

    private FrameLayout nextButton;
    private FrameLayout previousButton;

    private FrameLayout shareButton;
    private FrameLayout downloadButton;
    private FrameLayout wallpaperButton;

    private TextView downloadText;

    private ImageView fullImageView;
    private PhotoViewAttacher photoViewAttacher;

    /**
     * Image currently shown and the target of every action; set from the "Category" argument or
     * from imageDataList at currentIndex.
     */
    private ImageData imageData;
    /**
     * Set once a full image finishes loading.
     */
    private boolean imageLoaded = false;
    /**
     * Cached pages fetched so far, in server order; index i holds image i of the whole result set.
     */
    private ArrayList<ImageData> imageDataList = new ArrayList<ImageData>();
    /**
     * Position within the whole result set, not just the cached pages. Navigation moves it first,
     * and a failed or empty fetch moves it back.
     */
    private int currentIndex = 0;
    /**
     * Size of the whole result set as last reported; 0 means unknown, which lets loadCurrentImage
     * fetch without a bound.
     */
    private int totalCount = 0;

    /**
     * Client for the one list request in flight; fetchImageList cancels it before making a new
     * one.
     */
    private AsyncHttpClient imageRequest;
    /**
     * Spinner dialog shown while a file is being prepared; created on first use by
     * toggleProgressDialog.
     */
    private ProgressDialog progressDialog;

    /**
     * Called when the fragment is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: loadArguments sets currentIndex, totalCount and imageData, then
        // loadFromApp replaces totalCount with MyApplication's stored total and refills
        // imageDataList, and both are read later by initViews. requiredHeight is set last to the
        // screen height, replacing the 720 default, before any image URL is built.
        loadArguments();

        AnalyticsTracker.trackScreen(getActivity(), "Image Details");

        initImageLoader();

        loadFromApp(getActivity());

        requiredHeight = ShareUtils.getScreenHeight(getActivity());
    }

    /**
     * Inflates the layout and initialises the views of this fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // Failures in initViews are only logged, so the inflated view is still returned even if a
        // lookup or the first load fails.
        View rootView = inflater.inflate(R.layout.fragment_image_details, container, false);

        try {
            initViews(rootView);
        } catch (Exception err) {
            Logger.error(err);
        }

        return rootView;
    }

    /**
     * Handles the download, share and wallpaper buttons. In a DashboardActivity without storage
     * permission, a tap only requests the permission and does nothing else, so the user must tap
     * again after granting it. In any other host activity the permission check is skipped.
     */
    OnClickListener actionClickListener = new OnClickListener() {

        @Override
        public void onClick(final View view) {
            boolean permissionRequested = false;

            if (getActivity() instanceof DashboardActivity) {
                DashboardActivity activity = (DashboardActivity) getActivity();
                if (activity != null) {

                    if (!activity.hasStoragePermission()) {

                        permissionRequested = true;
                        activity.requestStoragePermission(Constants.REQUEST_CODE_PERMISSION);
                    }

                }
            }

            if (!permissionRequested) {

                if (imageData != null) {

                    // The download button toggles: it downloads when no local copy exists, and
                    // otherwise deletes the stored file and switches the button back to its
                    // download state.
                    if (view == downloadButton) {
                        if (!StorageUtils.isImageDownloaded(getActivity(), imageData)) {
                            AnalyticsTracker.trackEvent(getActivity(), "Google Play Store", "Image Details", "Download");
                            downloadImage();
                        } else {
                            AnalyticsTracker.trackEvent(getActivity(), "Google Play Store", "Image Details", "Delete");
                            String sdcardPath = StorageUtils.getImagePath(getActivity(), imageData);
                            if (sdcardPath != null && sdcardPath.length() > 0) {
                                File file = new File(sdcardPath);
                                StorageUtils.removeFile(getActivity(), file);
                            }
                            updateDownloadButton();
                        }
                    } else if (view == wallpaperButton) {
                        AnalyticsTracker.trackEvent(getActivity(), "Google Play Store", "Image Details", "Set As Wallpaper");
                        setAsWallpaper();
                    } else if (view == shareButton) {
                        AnalyticsTracker.trackEvent(getActivity(), "Google Play Store", "Image Details", "Share");
                        shareImage();
                    }

                }

            }

        }
    };

    /**
     * Handles the next and previous buttons; the bounds checks live in showNextImage and
     * showPreviousImage.
     */
    OnClickListener navigationClickListener = new OnClickListener() {

        @Override
        public void onClick(final View view) {
            if (view == nextButton) {
                showNextImage();
            } else if (view == previousButton) {
                showPreviousImage();
            }
        }
    };

    /**
     * Binds the views and wires the listeners. All view fields must be set before the first
     * displayImage or loadCurrentImage call, because their callbacks toggle the buttons and the
     * loader.
     */
    private void initViews(View rootView) {
        noMediaText = (TextView) rootView.findViewById(R.id.imgNoMedia);
        noMediaText.setText(R.string.no_service_available);
        noMediaText.setVisibility(View.GONE);

        nextButton = (FrameLayout) rootView.findViewById(R.id.frm_next);
        nextButton.setOnClickListener(navigationClickListener);
        previousButton = (FrameLayout) rootView.findViewById(R.id.frm_previous);
        previousButton.setOnClickListener(navigationClickListener);

        // actions

        shareButton = (FrameLayout) rootView.findViewById(R.id.frmShare);
        shareButton.setOnClickListener(actionClickListener);

        downloadText = (TextView) rootView.findViewById(R.id.imgDownload);

        downloadButton = (FrameLayout) rootView.findViewById(R.id.frmDownload);
        downloadButton.setOnClickListener(actionClickListener);

        wallpaperButton = (FrameLayout) rootView.findViewById(R.id.frmSetAsWallpaper);
        wallpaperButton.setOnClickListener(actionClickListener);


        // full image

        fullImageView = (ImageView) rootView.findViewById(R.id.imgFullPhoto);

        // The attacher adds pinch-zoom to the image view; CENTER_INSIDE fits the whole image in
        // the view without cropping.
        photoViewAttacher = new PhotoViewAttacher(fullImageView);
        photoViewAttacher.setScaleType(ScaleType.CENTER_INSIDE);

        // An image passed in the arguments is shown directly without touching the list; otherwise
        // the entry at currentIndex is looked up and fetched if needed.
        if (imageData != null) {
            displayImage();
        } else {
            loadCurrentImage();
        }
    }

    /**
     * "start" and "total" arrive as strings and must parse as decimal integers, since
     * Integer.parseInt throws otherwise and nothing here catches it. "Category" holds one image as
     * JSON and is parsed with Gson into imageData.
     */
    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("start")) {
                currentIndex = Integer.parseInt(bundle.getString("start"));
            }
            if (bundle.containsKey("total")) {
                totalCount = Integer.parseInt(bundle.getString("total"));
            }

            if (bundle.containsKey("Category")) {
                String data = bundle.getString("Category");

                Logger.debug(logTag, "Category Image Deatails::" + data);

                Gson gson = new Gson();
                imageData = gson.fromJson(data, ImageData.class);
            }
        }

    }

    /**
     * Initialize image loader.
     */
    private void initImageLoader() {
        // Failures are only logged, leaving imageLoader null for displayImage and startDownload.
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Moves forward only while another image exists: with totalCount 10, index 8 moves to 9, but
     * index 9 stays. With totalCount 0 the check fails, so it never moves. The activity is told
     * after the load starts.
     */
    private void showNextImage() {
        if (currentIndex < (totalCount - 1)) {
            ++currentIndex;
            loadCurrentImage();

            if (getActivity() instanceof DashboardActivity){
                DashboardActivity activity = (DashboardActivity) getActivity();
                if (activity != null) {
                    activity.onImageNavigated();
                }
            }
        }
    }

    /**
     * Moves back only above index 0; unlike showNextImage it does not depend on totalCount.
     */
    private void showPreviousImage() {
        if (currentIndex > 0) {
            --currentIndex;
            loadCurrentImage();

            if (getActivity() instanceof DashboardActivity){
                DashboardActivity activity = (DashboardActivity) getActivity();
                if (activity != null) {
                    activity.onImageNavigated();
                }
            }
        }
    }

    /**
     * A cached entry is shown at once and the activity is told it is loaded. A missing one starts
     * a forward fetch (direction 1) and is shown only after the page arrives. An index at or past
     * a known nonzero total does nothing.
     */
    private void loadCurrentImage() {
        try {

            if (totalCount == 0 || currentIndex < totalCount) {
                // The list only holds pages fetched so far. An index past its end triggers a fetch
                // of the next page.
                if (imageDataList.size() > currentIndex) {
                    imageData = imageDataList.get(currentIndex);
                    displayImage();

                    if (getActivity() instanceof DashboardActivity) {
                        DashboardActivity activity = (DashboardActivity) getActivity();
                        if (activity != null) {
                            activity.onImageLoaded();
                        }
                    }

                } else {
                    fetchImageList(1);
                }
            }

        } catch (Exception err) {
            Logger.error(err);
        }
    }

    /**
     * download image list
     * @param direction
     */
    private void fetchImageList(int direction) {
        // With no network, a dialog is shown and currentIndex stays where navigation left it.
        if (StorageUtils.isNetworkAvailable(getActivity())) {
            try {
                // The list's size and pageSize (6) are sent as the list parameters, so each page
                // continues the list where it ends.
                RequestParams params = UrlBuilder.buildListParams(getActivity(),
                        String.valueOf(imageDataList.size()), String.valueOf(pageSize));

                // Cancelling the previous client first keeps only one list request active, so its
                // handler cannot change currentIndex after a newer request starts.
                if (imageRequest != null) {
                    imageRequest.cancelRequests(getActivity(), true);
                }

                imageRequest = new AsyncHttpClient();

                StorageUtils.configureClient(getActivity(), imageRequest, true);

                // The direction passed here tells the handler how to undo the navigation step if
                // the page turns out empty or fails.
                imageRequest.post(getActivity(), UrlBuilder.getListUrl(getActivity()),
                        params, new ResponseHandler(direction));
            } catch (Exception err) {
                Logger.error(err);
            }

        } else {
            messageDialog.showDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available), false);

        }
    }

    /**
     * Handles one list request. Each outcome that yields no new image (statuscode 0, an empty or
     * unrecognised body, or a failure) moves currentIndex back by the direction that caused the
     * fetch: 1 subtracts one, -1 adds one, 0 resets to 0.
     */
    private class ResponseHandler extends AsyncHttpResponseHandler {

        /**
         * The step that led to this fetch: 1 forward, -1 backward, 0 a fresh start.
         */
        int pageDirection;

        ResponseHandler(int direction) {
            pageDirection = direction;
        }

        /**
         * The actions stay disabled and the image is cleared to transparent until the request
         * ends, so no action runs on the image being replaced.
         */
        @Override
        public void onStart() {
            super.onStart();

            try {
                disableActions();

                toggleLoader(true);

                fullImageView.setImageResource(android.R.color.transparent);
            } catch (Exception err) {
                Logger.error(err);
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                                        byte[] bodyData) {
            try {
                // The body is decoded as UTF-8 and parsed by Gson into a Category; a parse error
                // lands in the catch and only logs.
                String content = new String(bodyData, "UTF-8");

                if (content.length() > 0) {
                    Logger.debug(logTag, "response:" + content);

                    Gson gson = new Gson();
                    Category category = gson.fromJson(content, Category.class);

                    // statuscode 0 shows the no-media text and undoes the step: going next from 5
                    // to 6 with an empty page brings currentIndex back to 5.
                    if (category != null && category.statuscode == 0) {

                        if (noMediaText.getVisibility() == View.GONE)
                            noMediaText.setVisibility(View.VISIBLE);

                        if (pageDirection == 1) {
                            --currentIndex;
                        } else if (pageDirection == -1) {
                            ++currentIndex;
                        } else if (pageDirection == 0) {
                            currentIndex = 0;
                        }

                    } else if (category != null && category.statuscode == 1
                            && category.imageData != null && !category.imageData.isEmpty()) {

                        if (noMediaText.getVisibility() == View.VISIBLE) {
                            noMediaText.setVisibility(View.GONE);
                        }

                        totalCount = Integer.valueOf(category.total_count);

                        for (int i = 0; i < category.imageData.size(); i++) {
                            imageDataList.add(category.imageData.get(i));
                        }

                        // Writing back to MyApplication and reloading keeps the shared list and
                        // this fragment's copy identical, so other screens that read the
                        // application's list see the new page too.
                        saveToApp(getActivity(),imageDataList, totalCount);

                        loadFromApp(getActivity());

                        // Retries the lookup now that the list may reach currentIndex. If the page
                        // still falls short, another fetch starts from the list's new end.
                        loadCurrentImage();

                    } else {

                        // Any other status, or statuscode 1 with no images, undoes the step and
                        // shows "no images found".
                        if (pageDirection == 1) {
                            --currentIndex;
                        } else if (pageDirection == -1) {
                            ++currentIndex;
                        } else if (pageDirection == 0) {
                            currentIndex = 0;
                        }

                        if (noMediaText.getVisibility() == View.VISIBLE) {
                            noMediaText.setVisibility(View.GONE);
                        }

                        messageDialog.showMessage(getActivity(), getString(R.string.msg_no_images_found));
                    }

                } else {

                    // An empty body is handled the same way as an unrecognised status.
                    if (pageDirection == 1) {
                        --currentIndex;
                    } else if (pageDirection == -1) {
                        ++currentIndex;
                    } else if (pageDirection == 0) {
                        currentIndex = 0;
                    }

                    messageDialog.showMessage(getActivity(), getString(R.string.msg_no_images_found));
                }

            } catch (Exception err) {
                Logger.error(err);
            }
        }

        /**
         * Runs after the request ends: hides the loader, re-enables the actions disabled in
         * onStart, and notifies the activity.
         */
        @Override
        public void onFinish() {
            super.onFinish();

            try {
                toggleLoader(false);

                enableActions();

                if (getActivity() instanceof DashboardActivity) {
                    DashboardActivity activity = (DashboardActivity) getActivity();
                    if (activity != null) {
                        activity.onImageLoaded();
                    }
                }

            } catch (Exception err) {
                Logger.error(err);
            }
        }

        /**
         * Undoes the navigation step so currentIndex again points at the image that was last
         * shown, then logs and hides the loader without showing a message.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers,
                                        byte[] bodyData, Throwable error) {
            try {

                if (pageDirection == 1) {
                    --currentIndex;
                } else if (pageDirection == -1) {
                    ++currentIndex;
                } else if (pageDirection == 0) {
                    currentIndex = 0;
                }

                Logger.debug(logTag, "error:" + error.getMessage());

                toggleLoader(false);
            } catch (Exception err) {
                Logger.error(err);
            }
        }

    }


    /**
     * save to application.
     *
     */
    public void saveToApp(Context context, ArrayList<ImageData> list, int total) {
        // The cast requires the application class to be MyApplication; otherwise the
        // ClassCastException is only logged and nothing is saved.
        try {
            MyApplication myApplication = (MyApplication) context.getApplicationContext();
            myApplication.setImageList(list);
            myApplication.setTotalCount(total);
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    /**
     * load image list from application.
     *
     */
    public void loadFromApp(Context context) {
        // The local list is cleared before the copy, so it mirrors the application's list instead
        // of appending to it; if reading fails after the clear, the list stays empty.
        try {
            MyApplication myApplication = (MyApplication) context.getApplicationContext();
            imageDataList.clear();
            imageDataList.addAll(myApplication.getImageList());
            totalCount = myApplication.getTotalCount();

        } catch (Exception ex) {
            Logger.error(ex);
        }
    }



    /**
     * Page size sent with each list request, so each fetch asks for six more images after the
     * current end.
     */
    private int pageSize = 6;
    /**
     * Replaced by the screen height in onCreate and passed to UrlBuilder.getImageUrl with every
     * displayed image.
     */
    private int requiredHeight = 720;
    /**
     * Quality and format passed to StorageUtils.saveBitmap when a downloaded bitmap is written to
     * storage.
     */
    private int imageQuality = 100;
    private String imageFormat = "jpg";

    /**
     * show image.
     */
    private void displayImage() {
        // The old bitmap is cleared first so the previous image is not shown under the loader
        // while the new one loads.
        fullImageView.setImageBitmap(null);
        Logger.debug(logTag, "required_height:" + requiredHeight);
        imageLoader.displayImage(UrlBuilder.getImageUrl(getActivity(),
                imageData, requiredHeight), fullImageView,
                new ImageLoadingListener() {

                    // Loading disables the actions; they come back only in onLoadingComplete, so
                    // after a failure or a cancel they stay disabled until a later image loads.
                    @Override
                    public void onLoadingStarted(String uri, View view) {
                        toggleLoader(true);

                        disableActions();
                    }

                    @Override
                    public void onLoadingFailed(String uri, View view,
                                                    FailReason failReason) {
                        try {

                            Logger.debug(logTag, "failReason getCause:" + failReason.getCause());
                            Logger.debug(logTag, "failReason getType:" + failReason.getType());

                            toggleLoader(false);
                            messageDialog.showMessage(getActivity(), getString(R.string.msg_fail_to_load_image));
                        } catch (Exception err) {
                            Logger.error(err);
                        }
                    }

                    // resetMatrix and update make the zoom helper drop the previous image's zoom
                    // and pan and re-measure against the new bitmap; after that the download
                    // button is set to match the file on disk.
                    @Override
                    public void onLoadingComplete(String uri, View view,
                                                    Bitmap loadedImage) {

                        try {
                            toggleLoader(false);
                            photoViewAttacher.resetMatrix();
                            photoViewAttacher.update();
                            imageLoaded = true;

                            enableActions();

                            updateDownloadButton();

                        } catch (Exception err) {
                            Logger.error(err);
                        }

                    }

                    @Override
                    public void onLoadingCancelled(String uri, View view) {

                        try {

                            toggleLoader(false);

                        } catch (Exception err) {
                            Logger.error(err);
                        }
                    }
                });
    }

    /**
     * Starts from the download state, so without a DashboardActivity host or without storage
     * permission the button always offers download. Only with permission does it check the disk
     * and switch to delete when the file exists.
     */
    private void updateDownloadButton() {
        downloadText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_download_image, 0, 0);
        downloadText.setText(R.string.btn_download);

        if (getActivity() instanceof DashboardActivity) {
            DashboardActivity activity = (DashboardActivity) getActivity();
            if (activity != null) {

                if (activity.hasStoragePermission()) {

                    if (!StorageUtils.isImageDownloaded(getActivity(), imageData)) {
                        downloadText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_download_image, 0, 0);
                        downloadText.setText(R.string.btn_download);
                    } else {
                        downloadText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_delete_image, 0, 0);
                        downloadText.setText(R.string.btn_del);
                    }

                }

            }
        }
    }

    /**
     * enable actions.
     */
    private void enableActions() {
        // The three action buttons are always switched together, by the list request and by
        // image-load callbacks.
        downloadButton.setEnabled(true);
        wallpaperButton.setEnabled(true);
        shareButton.setEnabled(true);
    }

    /**
     * disable actions.
     */
    private void disableActions() {
        downloadButton.setEnabled(false);
        wallpaperButton.setEnabled(false);
        shareButton.setEnabled(false);
    }

    /**
     * show hide loader.
     */
    private void toggleLoader(boolean isShow) {
        // The same ProgressView is reused across loads; its colour is set again each time it is
        // shown.
        try {

            if (isShow) {
                if (progressView == null) {
                    progressView = new ProgressView(getActivity());
                }
                progressView.setColor(R.color.loader);
                progressView.run();
            } else {
                if (progressView != null) {
                    progressView.hide();
                }
            }

        } catch (Exception err) {
            Logger.error(err);
        }
    }

    /**
     * The network check comes first, so offline the user gets the connection dialog even when the
     * file is already saved. With no local copy the image is downloaded with isShare set, and
     * handleDownloaded opens the share sheet; an existing copy is shared directly from its path.
     */
    public void shareImage() {

        if (!StorageUtils.isNetworkAvailable(getActivity())) {

            messageDialog.showDialog(getActivity(), getString(R.string.connection_title),
                    getString(R.string.connection_not_available), false);
        } else {
            if (!StorageUtils.isImageDownloaded(getActivity(), imageData)) {
                MyQueue queue = new MyQueue();
                queue.photo = imageData;
                queue.setAsWallpaper = false;
                queue.isShare = true;

                try {
                    // The download starts only when a storage directory path comes back non-empty;
                    // otherwise nothing happens and nothing is shown.
                    String sdcardPath = StorageUtils.getStorageDirectory(getActivity(), true);
                    if (sdcardPath != null && sdcardPath.length() != 0) {

                        // start downloading...
                        startDownload(queue);
                    }
                } catch (Exception ex) {
                    Logger.error(ex);
                }
            } else {
                String sdcardPath = StorageUtils.getImagePath(getActivity(), imageData);
                if (sdcardPath != null && sdcardPath.length() > 0) {
                    ShareUtils.shareImage(getActivity(), sdcardPath, getString(R.string.default_share_text));
                }

            }


        }

    }

    /**
     * Works like shareImage but sets setAsWallpaper, so after the download handleDownloaded opens
     * the "Set as" chooser; an existing copy goes straight to openSetWallpaperIntent.
     */
    private void setAsWallpaper() {

        if (!StorageUtils.isNetworkAvailable(getActivity())) {

            messageDialog.showDialog(getActivity(), getString(R.string.connection_title),
                    getString(R.string.connection_not_available), false);
        } else {
            if (!StorageUtils.isImageDownloaded(getActivity(), imageData)) {
                MyQueue queue = new MyQueue();
                queue.photo = imageData;
                queue.setAsWallpaper = true;
                queue.isShare = false;

                try {
                    String sdcardPath = StorageUtils.getStorageDirectory(getActivity(), true);
                    if (sdcardPath != null && sdcardPath.length() != 0) {

                        // start downloading...
                        startDownload(queue);
                    }
                } catch (Exception ex) {
                    Logger.error(ex);
                }
            } else {
                String sdcardPath = StorageUtils.getImagePath(getActivity(), imageData);
                if (sdcardPath != null && sdcardPath.length() > 0) {
                    openSetWallpaperIntent(sdcardPath);
                }

            }


        }
    }

    /*
    *
    * download image
    * */
    private void downloadImage() {
        // This does not check for an existing copy; the download button's listener makes that
        // check first. Both flags are false, so handleDownloaded ends with the success message and
        // the activity's download notification.
        if (!StorageUtils.isNetworkAvailable(getActivity())) {

            messageDialog.showDialog(getActivity(), getString(R.string.connection_title),
                    getString(R.string.connection_not_available), false);
        } else {
            MyQueue queue = new MyQueue();
            queue.photo = imageData;
            queue.setAsWallpaper = false;
            queue.isShare = false;

            try {
                String sdcardPath = StorageUtils.getStorageDirectory(getActivity(), true);
                if (sdcardPath != null && sdcardPath.length() != 0) {

                    // start downloading...
                    startDownload(queue);
                }
            } catch (Exception ex) {
                Logger.error(ex);
            }
        }
    }

    /**
     * show/hide progress dialog.
     */
    private void toggleProgressDialog(boolean isShow, String message) {
        // The dialog cannot be cancelled by back or an outside touch, so it stays until a download
        // callback or onSaveFinished dismisses it. The isShowing checks keep repeated show or hide
        // calls from acting twice.
        try {
            if (isShow) {
                // The dialog is configured only when first created. Later calls reuse it with
                // this call's message.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                }
                progressDialog.setMessage(message);

                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }

            } else {

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception err) {
            Logger.error(err);
        }
    }


    /**
     * start image download process.
     *
     * @param queue
     */
    public void startDownload(MyQueue queue) {
        // The download URL is evicted from the loader's memory and disk caches before loading, so
        // the bitmap is fetched again rather than served from a cached copy.
        String url_path = UrlBuilder.getDownloadUrl(getActivity(), queue.photo);
        Logger.debug(logTag, "url_path:" + url_path);
        MemoryCacheUtils.removeFromCache(url_path, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache(url_path, imageLoader.getDiskCache());
        imageLoader.loadImage(url_path, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String uri, View view) {
                // The spinner text depends only on isShare; wallpaper and plain downloads both use
                // the download message.
                String message = queue.isShare ? getString(R.string.preparing_to_share) : getString(R.string.download_pic);
                toggleProgressDialog(true, message);
            }

            @Override
            public void onLoadingFailed(String uri, View view,
                                            FailReason failReason) {
                toggleProgressDialog(false, "");
                messageDialog.showMessage(getActivity(), getString(R.string.msg_fail_to_load_image));
            }

            @Override
            public void onLoadingComplete(String uri, View view,
                                            Bitmap loadedImage) {

                // A non-null bitmap is handed to SaveWallpaperTask, which dismisses the dialog
                // when it finishes; a null bitmap is reported here as a load failure.
                if (loadedImage != null) {
                    SaveWallpaperTask saveFilesTask = new SaveWallpaperTask(queue, loadedImage);
                    saveFilesTask.execute();
                } else {
                    toggleProgressDialog(false, "");
                    messageDialog.showMessage(getActivity(), getString(R.string.msg_fail_to_load_image));
                }
            }

            @Override
            public void onLoadingCancelled(String uri, View view) {

                // A cancelled load only dismisses the dialog, with no message.
                toggleProgressDialog(false, "");
            }
        });
    }

    /**
     * save image to storage.
     */
    private class SaveWallpaperTask extends AsyncTask<String, Object, String> {

        /**
         * Bitmap from the loader and the queue entry that decides what happens after the save.
         */
        private Bitmap bitmap;
        String fileName = "";

        private MyQueue queue;

        /**
         * Runs the save on AsyncTask's worker thread; execute is called with no arguments, so
         * params is empty and unused by saveBitmapToFile.
         */
        @Override
        protected String doInBackground(String... params) {
            return saveBitmapToFile(params);
        }

        /**
         * Runs on the UI thread, which onSaveFinished needs for the dialog, toasts and views.
         */
        @Override
        protected void onPostExecute(String result) {
            onSaveFinished(result);
        }

        /**
         * Constructor.
         *
         * @param queue
         * @param bitmap
         */
        public SaveWallpaperTask(MyQueue queue, Bitmap bitmap) {
            this.queue = queue;
            this.bitmap = bitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Returns the saved file path, or null when the bitmap is null or StorageUtils.saveBitmap
         * throws.
         */
        protected String saveBitmapToFile(String... params) {
            String result = null;
            try {

                // The file name is a fixed prefix, then the image id, an underscore and the image
                // name: id 12 and name "rose" give the prefix followed by "_12_rose".
                fileName = "Jesus Christ Photo Editor_"
                        + queue.photo.id + "_" + queue.photo.name;

                if (bitmap != null) {
                    try {
                        result = StorageUtils.saveBitmap(getActivity(), bitmap,
                                fileName, imageQuality, imageFormat);
                    } catch (Exception ex) {
                        Logger.error(getActivity(), "SaveFilesTask", ex);
                    }
                }

            } catch (Exception err) {
                Logger.error(err);
            }

            return result;
        }


        /**
         * A returned path whose file exists goes on to handleDownloaded. A path with no file
         * behind it is removed and reported as a load failure. A null or empty result shows the
         * save-failure toast.
         */
        protected void onSaveFinished(String result) {
            super.onPostExecute(result);

            try {
                toggleProgressDialog(false, "");
                if (result != null && result.length() != 0) {
                    Logger.debug(logTag, "Wallpaper has been download successfully.");

                    File file = new File(result);

                    if (file.exists()) {
                        handleDownloaded(queue);
                    } else {
                        StorageUtils.removeFile(getActivity(), file);
                        messageDialog.showMessage(getActivity(), getString(R.string.msg_fail_to_load_image));
                    }

                } else {
                    Toast.makeText(getActivity(), R.string.msg_failed_to_save_image, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                Toast.makeText(getActivity(), R.string.msg_failed_to_save_image, Toast.LENGTH_SHORT).show();
                Logger.error(ex);
            }

        }

    }

    /**
     * after image downloaded.
     *
     * @param queue
     */
    public void handleDownloaded(MyQueue queue) {

        // The path is looked up again from the image rather than taken from the task result. The
        // file is scanned so the media store lists it, and the button then switches to delete.
        String sdcardPath = StorageUtils.getImagePath(getActivity(), queue.photo);
        if (sdcardPath != null && sdcardPath.length() > 0) {
            Logger.debug("sdcardPath", sdcardPath);

            File file = new File(sdcardPath);

            StorageUtils.scanFile(getActivity(), file);

            updateDownloadButton();

            // setAsWallpaper is checked before isShare, so a queue with both flags set goes to the
            // wallpaper chooser.
            if (queue.setAsWallpaper) {
                openSetWallpaperIntent(sdcardPath);

            } else if (queue.isShare) {
                ShareUtils.shareImage(getActivity(), sdcardPath, getString(R.string.default_share_text));
            } else {
                messageDialog.showMessage(getActivity(), getString(R.string.msg_downloaded_successfully));
                if (getActivity() instanceof DashboardActivity) {
                    DashboardActivity activity = (DashboardActivity) getActivity();
                    if (activity != null) {
                        activity.notifyDownloadComplete(getActivity(), null, 108);
                    }
                }

            }
        }
    }

    /**
     * open wallpaper intent to set wallpaper.
     *
     * @param path
     */
    public void openSetWallpaperIntent(String path) {
        // Nothing happens unless the path names an existing regular file. The file is scanned
        // first so a content Uri is available for the intent.
        try {
            final File file = new File(path);
            if (file.isFile()) {
                MediaScannerConnection.scanFile(getActivity(),
                        new String[]{file.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path,
                                                                                    final Uri uri) {
                                try {

                                    // The scanner's completion callback does not run on the main
                                    // thread, so the loader and the activity launch are posted to
                                    // the UI thread.
                                    getActivity().runOnUiThread(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    toggleLoader(false);

                                                    Logger.debug(logTag, "picUri : " + uri);
                                                    try {

                                                        // ACTION_ATTACH_DATA with an image type lets the
                                                        // user pick an app to use the image, such as a
                                                        // wallpaper setter. Every branch below starts the
                                                        // chooser from the hosting activity with
                                                        // WALLPAPER_REQUEST_CODE, so the result goes to the
                                                        // activity, not to this fragment.
                                                        Intent intent = new Intent(
                                                                Intent.ACTION_ATTACH_DATA);
                                                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                                                        intent.setDataAndType(uri,
                                                                "image/*");
                                                        intent.putExtra(
                                                                "mimeType",
                                                                "image/*");



                                                        if (getActivity() instanceof DashboardActivity) {
                                                            DashboardActivity activity = (DashboardActivity) getActivity();
                                                            if (activity != null) {
                                                                activity.startActivityForResult(Intent
                                                                        .createChooser(
                                                                                intent,
                                                                                "Set as:"), Constants.WALLPAPER_REQUEST_CODE);
                                                            } else {
                                                                getActivity().startActivityForResult(Intent
                                                                        .createChooser(
                                                                                intent,
                                                                                "Set as:"), Constants.WALLPAPER_REQUEST_CODE);
                                                            }
                                                        } else {
                                                            getActivity().startActivityForResult(Intent
                                                                    .createChooser(
                                                                            intent,
                                                                            "Set as:"), Constants.WALLPAPER_REQUEST_CODE);
                                                        }
                                                    } catch (Exception ex) {

                                                        Logger.error(ex);

                                                        try {
                                                            // If the chooser cannot be started, the image is
                                                            // opened in a plain viewer through ACTION_VIEW as a
                                                            // fallback; a failure there is only logged.
                                                            Intent intent = new Intent();
                                                            intent.setAction(Intent.ACTION_VIEW);
                                                            intent.setDataAndType(
                                                                    uri, "image/*");
                                                            getActivity().startActivityForResult(
                                                                    intent,
                                                                    108);
                                                        } catch (Exception e) {
                                                            Logger.error(e);
                                                        }
                                                    }

                                                }
                                            });
                                } catch (Exception ex) {
                                    // Failures while posting to the UI thread, for example when
                                    // the fragment is no longer attached, hide the loader and show
                                    // the load-failure message.
                                    Logger.error(ex);
                                    toggleLoader(false);
                                    messageDialog.showMessage(getActivity(), getString(R.string.msg_fail_to_load_image));
                                }
                            }
                        });
            }

        } catch (Exception ex) {

            Logger.error(ex);
            toggleLoader(false);
            messageDialog.showMessage(getActivity(), getString(R.string.msg_fail_to_load_image));
        }
    }

}
