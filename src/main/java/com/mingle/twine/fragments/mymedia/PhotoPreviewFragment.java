/*
 * Shows a photo picked or taken elsewhere and lets the user toggle an option row. On Done it
 * resolves the photo's file path off the main thread and hands it to whichever of three host
 * activity types the fragment runs in. The URI and the showActions flag are set through setup or
 * newInstance before the view is created; setPhotoUri can swap the photo later and reloads it. The
 * enter shared element transition is postponed until Glide either finishes or fails loading the
 * image, and backPressAllowed stays false from element mapping until the transition ends or is
 * cancelled. When the option row is visible, a one-time tutorial is posted 300 ms after the view
 * is created.
 */
package com.mingle.twine.fragments.mymedia;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.app.SharedElementCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.mingle.DutchCupid.R;
import com.mingle.global.utils.FileUtil;
import com.mingle.global.utils.GlideUtil;
import com.mingle.global.utils.PathUtils;
import com.mingle.twine.activities.mymedia.CameraActivity;
import com.mingle.twine.activities.mymedia.GalleryActivity;
import com.mingle.twine.data.UserSharedPrefs;
import com.mingle.twine.databinding.FragmentPhotoReviewBinding;
import com.mingle.twine.delegates.Debounceable;
import com.mingle.twine.fragments.BaseFragment;
import com.mingle.twine.gallery.ui.MediaPreviewActivity;
import com.mingle.twine.transitions.TransitionListenerAdapter;
import com.mingle.twine.utils.TwineTutorialHelper;
import com.mingle.twine.utils.TwineUtils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

public class PhotoPreviewFragment extends BaseFragment {

    /**
     * Null until setup or setPhotoUri is called, and loadPreview does nothing while it is null.
     * Its last path segment also becomes the shared element transition name.
     */
    private Uri photoUri;

    private FragmentPhotoReviewBinding binding;

    /**
     * Read only in onCreateContentView, so changing it after the view exists does not show or hide
     * the option row.
     */
    private boolean showActions;

    // False while the shared element enter transition is running
    private boolean backPressAllowed = true;

    /**
     * Hands the host activity, via withActivity, to postShowTutorial.
     */
    private void scheduleTutorial() {
        withActivity(this::postShowTutorial);
    }

    /**
     * Called both from onCreateContentView and from setPhotoUri. If setPhotoUri runs before the
     * view exists, binding is null here, so the load happens later when the view is created.
     */
    private void loadPreview() {
        if (photoUri == null || binding == null) return;
        GlideUtil.withRequestManager(requireContext(), this::loadImageInto);
    }

    /**
     * Shown only while the preference flag is set. The flag is cleared straight after show(), so
     * later previews skip the tutorial.
     */
    private void showTutorial(FragmentActivity activity) {
        if (UserSharedPrefs.getInstance().isNeedToShowAutoDeleteTutorial(activity)) {
            TwineTutorialHelper.createPhotoPreviewTutorial(activity, binding.optionCheck, null).show();
            UserSharedPrefs.getInstance().setNeedToShowAutoDeleteTutorial(activity, false);
        }
    }

    private void postShowTutorial(FragmentActivity activity) {
        // A Handler built with no Looper uses the calling thread's looper. The Runnable keeps the
        // activity reference for the 300 ms delay.
        new Handler().postDelayed(() -> showTutorial(activity), 300L);
    }

    /**
     * Requests a bitmap sized to ivPhoto's current width and height. Skipping the memory cache
     * means every load decodes the URI again.
     */
    private void loadImageInto(RequestManager glideRequestManager) {
        glideRequestManager
                .asBitmap()
                .load(photoUri)
                .apply(RequestOptions.formatOf(DecodeFormat.PREFER_ARGB_8888))
                .apply(RequestOptions.overrideOf(binding.ivPhoto.getWidth(), binding.ivPhoto.getHeight()))
                .apply(RequestOptions.priorityOf(Priority.IMMEDIATE))
                .apply(RequestOptions.skipMemoryCacheOf(true))
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // A failed load still starts the postponed transition; otherwise the
                        // screen would stay postponed.
                        startPostponedEnterTransition();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        startPostponedEnterTransition();
                        // Returning false lets Glide go on and set the bitmap into ivPhoto itself.
                        return false;
                    }
                })
                .into(binding.ivPhoto);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentPhotoReviewBinding.inflate(inflater, container, false);
        // One listener instance serves all three views, so a single debounce window covers clicks
        // on any of them.
        OnClickListener listener = new OnClickListener();
        binding.btnBack.setOnClickListener(listener);
        binding.btnDone.setOnClickListener(listener);
        binding.optionContainer.setOnClickListener(listener);
        binding.optionContainer.setVisibility(showActions ? View.VISIBLE : View.GONE);
        loadPreview();
        // Calls postponeEnterTransition. The Glide callbacks in loadImageInto are what later
        // release it.
        setupSharedTransition();
        return binding.getRoot();
    }

    public boolean isBackPressAllowed() {
        return backPressAllowed;
    }

    /**
     * Only stores the values and loads nothing. It must run before the view is created for
     * showActions to take effect.
     */
    public void setup(Uri photoUri, boolean showActions) {
        this.photoUri = photoUri;
        this.showActions = showActions;
    }

    /**
     * Reloads right away when the view already exists; otherwise the URI is kept for
     * onCreateContentView.
     */
    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
        loadPreview();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (binding.optionContainer.getVisibility() == View.VISIBLE) {
            scheduleTutorial();
        }
    }

    /**
     * The values are held in fields rather than in the arguments Bundle.
     */
    public static Fragment newInstance(Uri uri, boolean showActions) {
        PhotoPreviewFragment fragment = new PhotoPreviewFragment();
        fragment.setup(uri, showActions);
        return fragment;
    }

    /**
     * With an empty back stack the activity finishes even during the transition. Otherwise back is
     * dispatched only when isBackPressAllowed is true, so a click during the transition is
     * dropped.
     */
    private void finishOrPopBack(FragmentActivity activity) {
        if (activity.getSupportFragmentManager().getBackStackEntryCount() == 0) {
            activity.finish();
        } else {
            if (isBackPressAllowed()) {
                activity.getOnBackPressedDispatcher().onBackPressed();
            }
        }
    }

    private void handleBackPressed() {
        withActivity(this::finishOrPopBack);
    }

    /**
     * A result is delivered only when the path is non-empty and the file exists; otherwise nothing
     * happens. The file name is freshly generated with a .jpg suffix. isSelected is the option
     * row's toggle state, and host activities of other types get nothing.
     */
    private void returnPhotoPath(String filePath) {
        FragmentActivity activity = getActivity();
        String fileName = FileUtil.generateFileName() + ".jpg";
        boolean isSelected = binding.optionCheck.isSelected();
        if (!TextUtils.isEmpty(filePath) && FileUtil.fileExists(filePath)) {
            if (activity instanceof CameraActivity) {
                ((CameraActivity) activity).returnPhotoResult(fileName, filePath, isSelected);
            } else if (activity instanceof GalleryActivity) {
                ((GalleryActivity) activity).returnPhotoResult(fileName, filePath, isSelected);
            } else if (activity instanceof MediaPreviewActivity) {
                ((MediaPreviewActivity) activity).returnPhotoResult(fileName, filePath, binding.optionCheck.isSelected());
            }
        }
    }

    /**
     * Resolves the content URI to a file path through PathUtils. savePhoto runs this on the io
     * scheduler.
     */
    private String getImagePath() {
        return PathUtils.getPath(getContext(), photoUri);
    }

    private void savePhoto() {
        // In RxJava 2, a callable that returns null signals an error, so an unresolvable path
        // reaches printStackTrace and no result is returned. AutoDispose disposes at ON_DESTROY,
        // so returnPhotoPath cannot run on a destroyed fragment.
        Single.fromCallable(this::getImagePath)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::returnPhotoPath, Throwable::printStackTrace);
    }

    private void setupSharedTransition() {
        postponeEnterTransition();
        Transition transition = TransitionInflater
                .from(getContext())
                .inflateTransition(R.transition.review_shared_enter_transition);
        // Both callbacks remove the listener and re-enable back, so back works again whether the
        // transition ends or is cancelled.
        transition.addListener(new TransitionListenerAdapter() {
            @Override
            public void onTransitionCancel(Transition transition) {
                if (transition != null) {
                    transition.removeListener(this);
                }
                backPressAllowed = true;
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                if (transition != null) {
                    transition.removeListener(this);
                }
                backPressAllowed = true;
            }
        });
        setSharedElementEnterTransition(transition);
        // Runs while shared elements are mapped. With an empty name list or a null map nothing is
        // mapped and back stays allowed. Otherwise back is blocked, ivPhoto is named after the
        // URI's last segment (a URI ending in /42 gives "42"), and the first requested name is
        // mapped to ivPhoto.
        setEnterSharedElementCallback(new androidx.core.app.SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> list, Map<String, View> map) {
                super.onMapSharedElements(list, map);
                if (TwineUtils.isNullOrEmpty(list) || map == null) return;
                backPressAllowed = false;
                binding.ivPhoto.setTransitionName(photoUri.getLastPathSegment());
                map.put(list.get(0), binding.ivPhoto);
            }
        });
    }

    /**
     * Built with a 300 ms window. Clicks for which isDebounced() reports true are dropped.
     */
    private class OnClickListener extends Debounceable implements View.OnClickListener {

        OnClickListener() {
            super(300L);
        }

        @Override
        public void onClick(View v) {
            if (isDebounced()) return;
            if (v == binding.btnDone) {
                savePhoto();
            } else if (v == binding.btnBack) {
                handleBackPressed();
            } else if (v == binding.optionContainer) {
                // Flips the selected state; returnPhotoPath reads this value when Done is pressed.
                binding.optionCheck.setSelected(!binding.optionCheck.isSelected());
            }
        }
    }

}
