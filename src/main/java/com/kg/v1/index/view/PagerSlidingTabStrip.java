/*
 * Builds one TextView tab per adapter page and draws a sliding line under the current one.
 * setViewPager registers an inner PageListener, which is the single path for page events: it
 * records position and scroll offset for onDraw, updates the selected state, centres the chosen
 * tab, then forwards each event to the optional delegate listener. notifyDataSetChanged
 * dereferences pager, so setViewPager must be called first, and the pager needs its adapter by
 * then or no tabs appear. The style setters reapply text size, typeface and colour to the existing
 * tabs.
 */
package com.kg.v1.index.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Scrolling row of page titles over a ViewPager, the selected one marked by a line under it. A tap
 * shows that page and tells the tab-click listener, also when the page is already shown.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    /**
     * Child index equals page position; onDraw, updateTabStyles and onPageSelected all look tabs
     * up by that index.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private OnTabClickListener tabClickListener;
    /**
     * The page at the left of the current scroll, as reported by onPageScrolled;
     * currentPositionOffset is the fraction, from 0 to 1, of the way to the next page.
     */
    private int currentPosition;
    private float currentPositionOffset;
    private int indicatorHeight;
    private int textSize;
    private Typeface typeface;
    private int typefaceStyle = Typeface.NORMAL;
    private ColorStateList textColor;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets the tab row stretch to the strip's full width when the tabs are fewer than fit.
        setFillViewport(true);
        // A HorizontalScrollView is otherwise skipped for drawing, and onDraw, which paints the
        // indicator, would never run.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float density = getResources().getDisplayMetrics().density;
        // 3dp converted to pixels; at density 2 this is 6 px.
        indicatorHeight = (int) (3 * density);
        // scaledDensity also follows the user's font-scale setting, unlike the density used for
        // the indicator and padding.
        textSize = (int) (14 * getResources().getDisplayMetrics().scaledDensity);
        indicatorPaint.setColor(0xFFFF5A3C);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // addOnPageChangeListener leaves other listeners on the pager in place; the delegate set
        // through setOnPageChangeListener receives its events by way of PageListener, not from the
        // pager.
        pager.addOnPageChangeListener(new PageListener());
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    public void setTabClickListener(OnTabClickListener listener) {
        this.tabClickListener = listener;
    }

    public void setTextSize(int textSizePx) {
        this.textSize = textSizePx;
        updateTabStyles();
    }

    public void setIndicatorHeight(int indicatorHeightPx) {
        this.indicatorHeight = indicatorHeightPx;
        invalidate();
    }

    public void setTypeface(Typeface typeface, int style) {
        this.typeface = typeface;
        this.typefaceStyle = style;
        updateTabStyles();
    }

    /** resId: a colour or a colour selector (selected tab) */
    public void setTextColorResource(int resId) {
        // With a selector, the colour follows the selected state that updateTabStyles sets on each
        // tab.
        this.textColor = getResources().getColorStateList(resId);
        updateTabStyles();
    }

    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        // Drops all tabs and rebuilds them from the adapter; call this again after the adapter's
        // pages or titles change.
        int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position was captured per tab; the listener is told even when this page
                    // was already current.
                    pager.setCurrentItem(position);
                    if (tabClickListener != null) {
                        tabClickListener.onTabClick(position);
                    }
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Taken from the pager so a strip rebuilt mid-session marks the right tab.
        currentPosition = pager.getCurrentItem();
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // Pixels, because textSize is already converted from sp in the constructor or given in
            // px by setTextSize.
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setTypeface(typeface, typefaceStyle);
            if (textColor != null) {
                tab.setTextColor(textColor);
            }
            tab.setSelected(i == currentPosition);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Null when there are no tabs, which leaves nothing to draw.
        View currentTab = tabsContainer.getChildAt(currentPosition);
        if (currentTab == null) {
            return;
        }
        float left = currentTab.getLeft();
        float right = currentTab.getRight();
        View nextTab = tabsContainer.getChildAt(currentPosition + 1);
        if (currentPositionOffset > 0f && nextTab != null) {
            // Linear blend toward the next tab; with the current tab at 0–100, the next at 100–260
            // and an offset of 0.5, the line spans 50–180.
            left += currentPositionOffset * (nextTab.getLeft() - left);
            right += currentPositionOffset * (nextTab.getRight() - right);
        }
        int height = getHeight();
        // The indicator sits along the strip's bottom edge, indicatorHeight pixels tall.
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // While dragging back toward an earlier page, position is that earlier page and the
            // offset runs from 1 toward 0, so the line slides left smoothly.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            updateTabStyles();
            View tab = tabsContainer.getChildAt(position);
            if (tab != null) {
                // Scrolls so the tab is centred. In a 400 px strip, a tab at left 600 and 100 px
                // wide gives a scroll of 600 − 150 = 450, placing the tab at 150–250 on screen;
                // smoothScrollTo clamps the value to the scrollable range.
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
