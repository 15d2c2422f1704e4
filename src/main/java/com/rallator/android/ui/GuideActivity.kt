/*
 * Shows a three-page first-launch guide in a ViewPager and then hands off to MainActivity.
 * onCreate builds one ImageView per drawable, and the inner adapter serves those same views.
 * Selecting the last page (index 2) posts a delayed message 0 to GuideHandler, which stores
 * isFirstOpen = false, starts MainActivity and finishes. Leaving that page cancels the message,
 * and onDestroy clears any pending one. GuideClickListener reads currentPosition, so a tap on the
 * last page takes the same exit at once.
 */
package com.rallator.android.ui

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.SPUtils
import com.rallator.android.R
import com.rallator.android.base.BaseActivity
import kotlinx.android.synthetic.main.activity_guide.*
import java.lang.ref.WeakReference
import java.util.ArrayList

class GuideActivity : BaseActivity() {

    private val guideImages = intArrayOf(R.drawable.ic_guide1, R.drawable.ic_guide2, R.drawable.ic_guide3)
    private var imageViews = ArrayList<ImageView>()

    /**
     * Index of the selected page, kept up to date by GuidePageChangeListener and read by
     * GuideClickListener. It starts at 0, the first page shown.
     */
    var currentPosition = 0

    private val handler = GuideHandler(this)

    override fun onBackPressed() {
        exitApp()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //让内容区域延申到刘海区顶部
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val attributes = window.attributes
            attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = attributes
        }

        setContentView(R.layout.activity_guide)
        // All page views are built up front, one per guide drawable, and each has its own
        // GuideClickListener. The list size is the page count the adapter reports.
        for (pageId in guideImages) {
            val pageView = ImageView(this)
            pageView.setOnClickListener(GuideClickListener(this))
            pageView.setImageResource(pageId)
            pageView.scaleType = ImageView.ScaleType.CENTER_CROP
            imageViews.add(pageView)
        }
        val pagerAdapter = GuidePagerAdapter()
        findViewById<ViewPager>(R.id.viewpager).adapter = pagerAdapter
        findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(GuidePageChangeListener())
    }

    override fun onDestroy() {
        imageViews.clear()
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }


    private inner class GuidePagerAdapter : PagerAdapter() {

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Nothing is inflated here. The prebuilt view for the position is attached and
            // returned as the page key, and isViewFromObject compares that key by identity.
            val mImageView = imageViews[position]
            container.addView(mImageView)
            return mImageView
        }

        override fun getCount(): Int {
            return imageViews.size
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            val mImageView = imageViews[position]
            viewpager.removeView(mImageView)
        }

        override fun isViewFromObject(arg0: View, arg1: Any): Boolean {
            return arg0 === arg1
        }
    }

    /**
     * Holds the activity weakly, so a pending delayed message does not keep a destroyed activity
     * alive. If the activity has already been collected, the message is ignored.
     */
    private class GuideHandler(activity: GuideActivity): Handler() {
        private val activityRef : WeakReference<GuideActivity> = WeakReference(activity)
        override fun handleMessage(msg: Message) {
            val activity = activityRef.get()
            if (activity == null) {
                return
            }
            when(msg.what) {
                0 -> {
                    SPUtils.getInstance().put("isFirstOpen", false)
                    activity.startActivity(Intent(activity, MainActivity::class.java))
                    activity.finish()
                }
            }
        }
    }

    private inner class GuidePageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(arg0: Int) {

        }

        override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {

        }

        override fun onPageSelected(arg0: Int) {
            currentPosition = arg0
            // For example, swiping to page 2 schedules the exit after 2000 ms. Swiping back to
            // page 1 before then removes the message, so the user stays on the guide.
            if (currentPosition == 2) {
                handler.sendEmptyMessageDelayed(0, 2000)
            } else {
                handler.removeCallbacksAndMessages(null)
            }
        }
    }

}
