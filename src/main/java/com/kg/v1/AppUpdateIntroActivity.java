/*
 * Screen that pages through version-update intro images whose URLs arrive in the launching intent,
 * with an optional row of indicator dots and a start button that opens MainActivity. onCreate must
 * call loadIntroData before initViews, because pageCount, set from the extra, bounds every loop
 * that builds pages and dots. Each page is inflated once up front and reused by the pager adapter.
 * A page takes its bitmap from the ImagePreloader cache when present and otherwise lets
 * ImageLoader fetch the URL. That cache is emptied in onDestroy. Static helpers compare the usable
 * and the real display size to find the navigation bar.
 */
package com.kg.v1;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanveto.player.R;
import com.kg.v1.base.BaseActivity;
import com.kg.v1.index.view.FixedViewPager;
import com.kg.v1.tools.ImagePreloader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briledex.v1.utils.DensityUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class AppUpdateIntroActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Image URLs copied from the intent, one per page and in page order.
     */
    private List<String> introData = new ArrayList<>();
    private List<View> pageViews = new ArrayList<>();
    /**
     * Set only by loadIntroData; every later loop runs from 0 to this count, so it must be set
     * before initViews.
     */
    private int pageCount;
    private FixedViewPager viewPager;
    private LinearLayout indicatorContainer;
    private List<ImageView> indicatorViews = new ArrayList<>();
    private int currentIndex;

    /**
     * The usable display size is smaller than the real size by the navigation bar along one axis.
     * Portrait example: real 1080x1920 and usable 1080x1776 give (1080, 144). Landscape example:
     * real 1920x1080 and usable 1794x1080 give (126, 1080). If the real size could not be read it
     * stays (0,0), no branch matches, and the result is (0,0).
     */
    public static Point getNavigationBarSize(Context context) {
        Point appUsableSize = getDisplaySize(context);
        Point realScreenSize = getRealScreenSize(context);

        // navigation bar on the right
        if (appUsableSize.x < realScreenSize.x) {
            return new Point(realScreenSize.x - appUsableSize.x, appUsableSize.y);
        }

        // navigation bar at the bottom
        if (appUsableSize.y < realScreenSize.y) {
            return new Point(appUsableSize.x, realScreenSize.y - appUsableSize.y);
        }

        // navigation bar is not present
        return new Point();
    }

    /**
     * Reads the "versionUpdateIntroData" list extra, which WelcomeActivity writes under the same
     * key, and copies it into introData, setting pageCount to its size.
     */
    private void loadIntroData() {
        Intent intent = getIntent();
        ArrayList<String> intoData = intent.getStringArrayListExtra("versionUpdateIntroData");
        pageCount = intoData.size();
        for (int i = 0; i < pageCount; i++) {
            introData.add(intoData.get(i));
        }
    }

    /**
     * Marks the dot at the given position as full and all others as hollow. It needs
     * indicatorViews to hold pageCount views, which is true only when there is more than one page,
     * so both callers make sure that is the case first.
     */
    private void updateIndicators(int which) {
        currentIndex = which;
        for (int i = 0; i < pageCount; i++) {
            Drawable drawable;
            if (i == which) {
                drawable = ContextCompat.getDrawable(AppUpdateIntroActivity.this, R.drawable.app_update_intro_indicator_dot_full);
            } else {
                drawable = ContextCompat.getDrawable(AppUpdateIntroActivity.this, R.drawable.app_update_intro_indicator_dot_hollow);
            }
            indicatorViews.get(i).setImageDrawable(drawable);
        }
    }

    /**
     * Shrinks the page image's layout height by the y value from getNavigationBarSize whenever
     * that y is positive and the bar sits at the bottom. The image must sit in a RelativeLayout
     * for the cast to hold.
     */
    private void adjustImageHeight(ImageView view) {
        if (view == null) return;

        if (Build.VERSION.SDK_INT >= 14) {
            Point size = AppUpdateIntroActivity.getNavigationBarSize(AppUpdateIntroActivity.this);
            // getNavigationBarSize also returns a positive y for a side bar (the full usable
            // height), so the width comparison is what limits this to the bottom-bar case.
            if (size != null && size.y > 0
                    && getDisplaySize(AppUpdateIntroActivity.this).x >= getRealScreenSize(AppUpdateIntroActivity.this).x) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                // Worked example: a layout height of 1920 px with a 144 px bottom bar becomes 1776
                // px.
                layoutParams.height = layoutParams.height - AppUpdateIntroActivity.getNavigationBarSize(AppUpdateIntroActivity.this).y;
                view.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Display.getSize reports the area available to the app, which excludes the navigation bar;
     * getNavigationBarSize relies on this.
     */
    @TargetApi(14)
    public static Point getDisplaySize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * Pages are built first, then the dots, then the button; all three read pageCount.
     */
    private void initViews() {
        initPages();
        initIndicators();
        Button startBtn = (Button) findViewById(R.id.app_update_intro_start_btn);
        startBtn.setOnClickListener(this);
    }

    /**
     * Returns the full panel size. API 17 and above use getRealSize. API 14 to 16 go through
     * reflection. Below 14, or when reflection throws, the point stays (0,0).
     */
    public static Point getRealScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();

        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealSize(size);
        } else if (Build.VERSION.SDK_INT >= 14) {
            // before API 17 the raw size is only reachable through hidden methods
            try {
                size.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                size.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (IllegalAccessException ignored) {
            } catch (InvocationTargetException ignored) {
            } catch (NoSuchMethodException ignored) {
            }
        }

        return size;
    }

    /**
     * Pages are built eagerly, so the adapter only attaches and detaches existing views. A cached
     * preloaded bitmap is set right away; otherwise ImageLoader loads the URL into the view
     * asynchronously.
     */
    private void initPages() {
        viewPager = (FixedViewPager) findViewById(R.id.app_update_intro_vp);

        for (int i = 0; i < pageCount; i++) {
            RelativeLayout pageLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.app_update_intro_page_ui, null);
            ImageView imageView = (ImageView) pageLayout.findViewById(R.id.iv_app_intro_page);
            adjustImageHeight(imageView);
            Bitmap bitmap = ImagePreloader.getInstance().getCachedBitmap(introData.get(i));
            if (bitmap == null) {
                ImageLoader.getInstance().displayImage(introData.get(i), imageView);
            } else {
                imageView.setImageBitmap(bitmap);
            }
            pageViews.add(pageLayout);
        }

        viewPager.setAdapter(new IntroPagerAdapter());
        // Keeps one page on each side of the current one attached to the pager.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new PageChangeListener());
    }

    /**
     * With zero or one page no dots are added and indicatorViews stays empty, which is why
     * updateIndicators is never called in that case.
     */
    private void initIndicators() {
        indicatorContainer = (LinearLayout) findViewById(R.id.page_indicator_controller);

        if (pageCount <= 1) {
            return;
        }

        for (int i = 0; i < pageCount; i++) {
            ImageView indicatorView = new ImageView(AppUpdateIntroActivity.this);
            indicatorView.setImageDrawable(ContextCompat.getDrawable(AppUpdateIntroActivity.this, R.drawable.app_update_intro_indicator_dot_hollow));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // 5 dp on each side puts adjacent dots 10 dp apart.
            params.leftMargin = DensityUtils.dip2px(AppUpdateIntroActivity.this, 5);
            params.rightMargin = DensityUtils.dip2px(AppUpdateIntroActivity.this, 5);
            indicatorContainer.addView(indicatorView, params);
            indicatorViews.add(indicatorView);
        }

        updateIndicators(0);
    }

    /**
     * The no-animation flag and overridePendingTransition(0, 0) after finish suppress both the
     * opening and the closing transition.
     */
    private void goToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        goToMainActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_update_intro);
        loadIntroData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // The preloader's cache supplied the bitmaps used in initPages; it is released and cleared
        // once this screen goes away.
        ImagePreloader.getInstance().release();
        ImagePreloader.getInstance().clearCache();
        super.onDestroy();
    }

    /**
     * Activity.onTouchEvent receives touches that no view consumed, so forwarding them lets a
     * swipe anywhere on the screen move the pager. Any exception is swallowed and the event is
     * reported as not handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            if (viewPager != null) {
                return viewPager.dispatchTouchEvent(event);
            }
        } catch (Exception ignored) {
        }

        return false;
    }

    /**
     * Backed by the prebuilt pageViews list. instantiateItem returns the view itself, so
     * isViewFromObject can compare by identity, and destroyItem removes that same instance.
     */
    private class IntroPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            return pageViews == null ? 0 : pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pageViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    /**
     * Only page selection matters here; the pageCount check keeps the call away from the empty dot
     * list when there is a single page.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            if (pageCount > 1) {
                updateIndicators(position);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int position) {
        }

    }
}
