package com.renvafen.fragmentation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.renvafen.fragmentation.anim.FragmentAnimator;

import java.io.File;

/**
 * A screen of a BaseActivity's fragment stack. It starts and pops other fragments in its own
 * container, returns results to the fragment that started it, tells when it first becomes
 * visible to the user (onLazyInitView) and when it is shown or hidden (onSupportVisible /
 * onSupportInvisible), and opens the camera or the album picker.
 */
public abstract class BaseFragment extends Fragment {
    public static final int STANDARD = 0;
    public static final int SINGLETASK = 2;
    /** Request codes of startCamera/recordVideo and startAlbum, answered in onActivityResult. */
    public static final int REQUEST_CAMERA = 2;
    public static final int REQUEST_ALBUM = 3;
    private static final String FILE_PROVIDER = "com.priratec.hundredmetres.fileProvider";
    private static final String ALBUM_SELECTOR = "com.renvafen.albums.selector.AlbumSelectorActivity";
    private static final String STATE_CAMERA_FILE = "com.renvafen.fragmentation.BaseFragment.cameraFile";

    protected Context mContext;
    protected BaseActivity mActivity;
    protected View rootView;
    /** Where startCamera and recordVideo ask the camera to write. */
    protected File cameraFile;

    FragmentAnimator animator;
    BaseFragment preFragment;
    private int requestCode = -1;
    private int resultCode = Activity.RESULT_CANCELED;
    private Bundle resultData;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean supportVisible;
    private boolean lazyInitDone;
    private boolean enterAnimationDone;
    private Bundle savedState;
    private final android.util.SparseArray<View> viewCache = new android.util.SparseArray<>();

    protected abstract int getLayoutId();

    /** Binds the views; runs once the view is created. */
    protected void initView(Bundle savedInstanceState) {
    }

    /** Registers the RxBus subscriptions of this fragment; runs right after initView. */
    protected void subscribeEvents() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        if (context instanceof BaseActivity) mActivity = (BaseActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && cameraFile == null) {
            String path = savedInstanceState.getString(STATE_CAMERA_FILE);
            if (path != null) cameraFile = new File(path);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) outState.putString(STATE_CAMERA_FILE, cameraFile.getAbsolutePath());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        savedState = savedInstanceState;
        initView(savedInstanceState);
        subscribeEvents();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!enterAnimationDone) {
            final Bundle state = savedInstanceState;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!enterAnimationDone && getView() != null) {
                        enterAnimationDone = true;
                        onEnterAnimationEnd(state);
                    }
                }
            });
        }
    }

    /** Runs once, after the enter transition of this fragment. */
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
    }

    /** Runs once, the first time this fragment is visible to the user. */
    public void onLazyInitView(Bundle savedInstanceState) {
    }

    public void onSupportVisible() {
    }

    public void onSupportInvisible() {
    }

    public final boolean isSupportVisible() {
        return supportVisible;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (supportVisible) dispatchVisible(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisibility();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateVisibility();
    }

    private void updateVisibility() {
        Fragment parent = getParentFragment();
        boolean parentVisible = parent == null
                || (parent instanceof BaseFragment ? ((BaseFragment) parent).supportVisible : parent.isVisible());
        boolean visible = isResumed() && !isHidden() && getUserVisibleHint() && parentVisible;
        if (visible != supportVisible) dispatchVisible(visible);
    }

    private void dispatchVisible(boolean visible) {
        supportVisible = visible;
        if (visible) {
            if (!lazyInitDone) {
                lazyInitDone = true;
                onLazyInitView(savedState);
            }
            onSupportVisible();
        } else {
            onSupportInvisible();
        }
        if (isAdded()) {
            for (Fragment child : getChildFragmentManager().getFragments()) {
                if (child instanceof BaseFragment) ((BaseFragment) child).updateVisibility();
            }
        }
    }

    /** Gets the back key before the activity; true when it was handled here. */
    public boolean onBackPressedSupport() {
        return false;
    }

    public void start(BaseFragment fragment) {
        FragmentStack.start(this, fragment, STANDARD, false);
    }

    public void start(BaseFragment fragment, int launchMode) {
        FragmentStack.start(this, fragment, launchMode, false);
    }

    /** Starts {@code fragment} and removes this one, so back leads past it. */
    public void startWithPop(BaseFragment fragment) {
        FragmentStack.start(this, fragment, STANDARD, true);
    }

    /** Starts {@code fragment}; when it pops, onFragmentResult gets its result here. */
    public void startForResult(BaseFragment fragment, int requestCode) {
        fragment.requestCode = requestCode;
        FragmentStack.start(this, fragment, STANDARD, false);
    }

    public void setFragmentResult(int resultCode, Bundle data) {
        this.resultCode = resultCode;
        this.resultData = data;
    }

    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    void deliverResult() {
        if (requestCode != -1 && preFragment != null) {
            preFragment.onFragmentResult(requestCode, resultCode, resultData);
        }
    }

    /** Pops the top fragment of the stack this fragment is in. */
    public void pop() {
        if (getFragmentManager() != null) FragmentStack.pop(getFragmentManager());
    }

    public void loadMultipleRootFragment(int containerId, int showPosition, BaseFragment... fragments) {
        FragmentStack.loadMultipleRoot(getChildFragmentManager(), containerId, showPosition, animator, fragments);
    }

    /** Shows {@code show} and hides {@code hide}, or every other child when hide is null. */
    public void showHideFragment(BaseFragment show, BaseFragment hide) {
        FragmentStack.showHide(getChildFragmentManager(), show, hide);
    }

    @SuppressWarnings("unchecked")
    public <T extends BaseFragment> T findChildFragment(Class<T> fragmentClass) {
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child.getClass() == fragmentClass) return (T) child;
        }
        return null;
    }

    /** The view of this fragment; throws before onCreateView or after onDestroyView. */
    public final View requireView() {
        View view = getView();
        if (view == null) throw new IllegalStateException("Fragment " + this + " has no view");
        return view;
    }

    /** The view of this id in the fragment's view, looked up once until clearViewCache. */
    public View findViewCached(int id) {
        View view = viewCache.get(id);
        if (view == null && getView() != null) {
            view = getView().findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    /** Forgets the views kept by findViewCached; runs when the view is destroyed. */
    public void clearViewCache() {
        viewCache.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    /** Paints the status bar behind the activity's translucent bar. */
    public void setStatusBarColor(int colorRes) {
        if (mActivity != null && Build.VERSION.SDK_INT >= 21) {
            mActivity.getWindow().setStatusBarColor(ContextCompat.getColor(mActivity, colorRes));
        }
    }

    public void showSoftInput(final View view) {
        if (view == null) return;
        view.requestFocus();
        InputMethodManager manager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideSoftInput() {
        if (mActivity == null) return;
        View focus = mActivity.getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && manager != null) manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /** Takes a photo into cameraFile; the answer comes to onActivityResult with REQUEST_CAMERA. */
    public void startCamera() {
        capture(MediaStore.ACTION_IMAGE_CAPTURE, ".jpg");
    }

    /** Records a video into cameraFile; the answer comes to onActivityResult with REQUEST_CAMERA. */
    public void recordVideo() {
        capture(MediaStore.ACTION_VIDEO_CAPTURE, ".mp4");
    }

    private void capture(String action, String suffix) {
        File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) dir = mContext.getFilesDir();
        dir.mkdirs();
        cameraFile = new File(dir, System.currentTimeMillis() + suffix);
        Uri uri = Build.VERSION.SDK_INT >= 24
                ? FileProvider.getUriForFile(mContext, FILE_PROVIDER, cameraFile)
                : Uri.fromFile(cameraFile);
        Intent intent = new Intent(action);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Opens the album picker for one image; the chosen albums come to onActivityResult with
     * REQUEST_ALBUM under "select_result".
     */
    public void startAlbum() {
        Intent intent = new Intent().setClassName(mContext, ALBUM_SELECTOR);
        intent.putExtra("select_type", 0);
        intent.putExtra("select_count", 1);
        intent.putExtra("select_mode", 0);
        intent.putExtra("show_camera", false);
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
