/*
 * Plays a teaching video. When the page is first shown lazily, it asks TeachingVideoPresenter to
 * load, and when the holder delivers a non-null entity, video_view is set up with its url, given
 * an empty ControlPanel subclass and started. Any value on objectValue or stringValue dismisses
 * the host activity's loading indicator, and stringValue's text is also shown as a toast. Hiding
 * the page releases the player.
 */
package com.priratec.hundredmetres.ui.free.search

import android.os.Bundle
import com.renvafen.utils.ToastUtils
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.base.MVVMFragment
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.TeachingVideoEntity
import kotlinx.android.synthetic.main.fragment_video_start.*
import org.salient.artplayer.MediaPlayerManager
import org.salient.artplayer.ui.ControlPanel

class VideoStartFragment : MVVMFragment<TeachingVideoPresenter>() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_video_start
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener { pop() }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // viewModel is nullable, so if it doesn't exist yet, the request is silently skipped.
        viewModel?.loadTeachingVideo()
    }

    override fun createViewModel(): TeachingVideoPresenter {
        return TeachingVideoPresenter(mContext)
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()

        observeData(viewModel?.getTeachingVideoHolder, object : ValueListener<TeachingVideoEntity> {
            override fun accept(t: TeachingVideoEntity?) {
                // A null entity leaves the player untouched.
                if (t != null) {
                    video_view.setUp(t?.url)
                    video_view.setControlPanel(object : ControlPanel(activity) {})

                    video_view.start()
                }
            }
        })

        observeData(viewModel?.objectValue, object : ValueListener<Any?> {
            override fun accept(t: Any?) {
                mActivity.dismissLoading()
            }
        })

        observeData(viewModel?.stringValue, object : ValueListener<String?> {
            override fun accept(t: String?) {
                mActivity.dismissLoading()
                ToastUtils.show(mContext, t)
            }
        })
    }

    /**
     * 【生命周期：页面不可见时调用】
     **/
    public override fun onSupportInvisible() {
        super.onSupportInvisible()
        // Releasing here ends playback and frees the player each time the page is hidden, not only
        // when its view is destroyed.
        MediaPlayerManager.instance().releasePlayerAndView(activity)
    }

    /**
     * 【生命周期：页面切换回来时调用】
     **/
    public override fun onSupportVisible() {
        super.onSupportVisible()
    }

    /**
     * 【生命周期：页面销毁时调用】
     **/
    public override fun onDestroyView() {
        super.onDestroyView()
    }
}
