/*
 * Extends ExpandableListView to pin the top group's header view over the rows and to draw an
 * optional index bar along the right edge. The pinned header is built in dispatchDraw from the
 * adapter passed to setListAdapter, measured in onMeasure, and pushed upward by layoutHeadView as
 * the group's last child scrolls away. setBarLabels turns the bar on and creates its paints. After
 * that, onLayout sizes the bar and tip box, and onTouchEvent keeps touches inside the bar, reports
 * the slot to StatusListener, and triggers the redraw of the highlighted bar and the large
 * centered tip.
 */
package com.common.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.Arrays;
import java.util.List;

public class IExpandListView extends
        ExpandableListView implements ExpandableListView.OnGroupClickListener {

    /**
     * Not added as a child, so it is measured in onMeasure, positioned in layoutHeadView, and
     * drawn by hand in dispatchDraw.
     */
    private View mHeaderView;

    private int mHeaderViewWidth;

    private int mHeaderViewHeight;

    StatusListener mStatusListener;

    Context mCtx;

    int mLastDrawGroupPos = -1;

    /**
     * The group object of the current header; the header is rebuilt only when the top group is
     * null or not equal to it.
     */
    Object mLastGroupObj;

    ExpandableListAdapter mAdapter;

    final String TAG = "IExpandListView";

    private Paint mBarBgPaint;

    private Paint mBarTextPaint;

    private List<String> mIndexStrList;

    private Paint mTipBgPaint;

    private Paint mTipTextPaint;

    /**
     * Stays false until setBarLabels gets a non-empty list; it gates bar layout, drawing and touch
     * handling.
     */
    private boolean mIsIndexBarVisible;

    /**
     * Set by a down or move inside the bar and cleared only on up or cancel; it drives the bar
     * background and the tip box.
     */
    private boolean mIsTouchBar;

    /**
     * Remains null until the first layout with the bar visible, and isContainsInBar returns false
     * while it is null.
     */
    private RectF mBarBgRect;

    private RectF mShowRect;

    private int mCurTouchIndex;

    /**
     * Serves both as the bar's width and as the height of each label slot.
     */
    private float mBarPerWH;

    private float mDensity;

    /**
     * Given in dp and multiplied by mDensity wherever it is used.
     */
    private final float mIndexTextSize = 16f;

    private final float mShowTextSize = 50f;

    public interface StatusListener {
        public void onBarTouched(int index);
    }

    public IExpandListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mCtx = context;
        mIsIndexBarVisible = false;
        mDensity = context.getResources().getDisplayMetrics().density;
        // Together with onGroupClick returning true, taps on group rows are consumed, so groups
        // neither expand nor collapse by tapping.
        setOnGroupClickListener(this);
    }

    public IExpandListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int w = r - l;
        int h = b - t;
        
        if(mIsIndexBarVisible) {
        	
	        // Every group is expanded again on each layout while the bar is visible.
	        int groupcount = getExpandableListAdapter().getGroupCount();
	        /* 将可展开列表展开 */
	        for (int i = 0; i < groupcount; i++) {
	            expandGroup(i);
	        }
	
	        // Both operands are ints, so the result is truncated: h=1000 with 26 labels gives 38,
	        // not 38.46.
	        float maxPerH = h / mIndexStrList.size();
	        // indexbar bg 区域
	        mBarPerWH = mIndexTextSize * mDensity * 2;
	        // The slot starts at 2×16dp (64px at density 2) and shrinks to maxPerH so that all
	        // labels fit; 38 < 64 gives 38.
	        if (maxPerH < mBarPerWH) {
	            mBarPerWH = maxPerH;
	        }
	        mBarBgRect = new RectF(w - mBarPerWH, 0, w, h);
	        // The tip box is a 100dp square centered horizontally and placed one box height above
	        // the vertical center. At w=1080, h=1920 and density 2: sw=200, sl=440, st=660, giving
	        // a rect of 440..640 × 660..860.
	        float sw = 100 * mDensity;
	        float sl = (w - sw) / 2;
	        float st = (h - sw) / 2 - sw;
	        float sr = sl + sw;
	        float sb = st + sw;
	        mShowRect = new RectF(sl, st, sr, sb);
	        // 设置字体大小
	        mBarTextPaint.setTextSize(mBarPerWH / 2);
	        mTipTextPaint.setTextSize(mShowTextSize * mDensity);
	        
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.widget.ExpandableListView.OnGroupClickListener#onGroupClick(android
     * .widget.ExpandableListView, android.view.View, int, long)
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
            int groupPosition, long id) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Stays true when the touch falls in the bar, which reports the event as consumed without
        // scrolling the list.
        boolean result = true;
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (isContainsInBar(x, y)) {
                // Moving out of the bar does not clear this flag; only ACTION_UP or ACTION_CANCEL
                // does.
                mIsTouchBar = true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mIsTouchBar = false;
            invalidate();
            break;
        case MotionEvent.ACTION_MOVE:
            if (isContainsInBar(x, y)) {
                mIsTouchBar = true;
            }
            break;
        }
        // Runs on every event inside the bar, including ACTION_UP, so the listener is also called
        // when the finger lifts.
        if (mIsIndexBarVisible && isContainsInBar(x, y)) {
            mCurTouchIndex = getTouchIndex(y);
            if (mStatusListener != null && mCurTouchIndex != -1) {
                mStatusListener.onBarTouched(mCurTouchIndex);
            }
            invalidate();
        } else {
            // Touches outside the bar, or any touch while the bar is hidden, get normal list
            // handling.
            result = super.onTouchEvent(ev);
        }
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) { // 如果固定的Group视图不为null，则测量。
            // Uses the list's own measure specs, then places the header at the top-left at its
            // measured size.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
            mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Turns the first visible flat position into a packed one; the child part is -1 when that
        // row is a group row.
        long flatPosition = getExpandableListPosition(getFirstVisiblePosition());
        int groupPos = ExpandableListView.getPackedPositionGroup(flatPosition);
        int childPos = ExpandableListView.getPackedPositionChild(flatPosition);
        // The group part is negative when the first visible position maps to no group, so no
        // header is drawn.
        if (groupPos >= 0) {
            // 判断是否要更换
            Object group = null;
            // With mAdapter null, the exception is caught here and group stays null.
            try {
                group = mAdapter.getGroup(groupPos);
            } catch(Exception e) {
                e.printStackTrace();
            }
            // Because equals is used, an adapter that returns null groups rebuilds the header on
            // every draw.
            if (group == null || !group.equals(mLastGroupObj)) {
                // 设置要固定的Group
                if (mAdapter != null) {
                    // Passing a null convertView creates a fresh view each time the top group
                    // changes.
                    mHeaderView = mAdapter.getGroupView(groupPos, true, null, null);
                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    mHeaderView.setLayoutParams(lp);
                    // Triggers onMeasure, which measures the new header before it is laid out.
                    requestLayout();
                    mLastDrawGroupPos = groupPos;
                    mLastGroupObj = mAdapter.getGroup(groupPos);
                }
            }
            layoutHeadView(groupPos, childPos);
            if (mHeaderView != null) {
                // Drawn after super.dispatchDraw, so the header covers the first rows.
                drawChild(canvas, mHeaderView, getDrawingTime());
            }
        }
        
        // ================================================ 绘制好固定头再绘制索引条
        if (mIsIndexBarVisible && mBarBgRect != null) {
	        // 有滑动事件，则绘制滑动背景
	        if (mIsTouchBar) {
	            canvas.drawRect(mBarBgRect, mBarBgPaint);
	        }
	        for (int i = 0; i < mIndexStrList.size(); i++) {
	            String str = mIndexStrList.get(i);
	            Rect textRect = new Rect();
	            mBarTextPaint.getTextBounds(str, 0, str.length(), textRect);
	            float textW = textRect.right - textRect.left;
	            float textH = textRect.bottom - textRect.top;
	            // The bar text paint keeps the default left alignment, so x is offset by half the
	            // leftover width.
	            float tx = mBarBgRect.left
	                    + (mBarBgRect.right - mBarBgRect.left - textW) / 2;
	            // The baseline sits at slot top plus half the spare height plus the text height.
	            // With a slot of 38, textH=14 and i=2: 76 + 12 + 14 = 102.
	            float ty = mBarBgRect.top + mBarPerWH * i
	                    + (mBarPerWH - textH) / 2 + textH;
	            canvas.drawText(str, tx, ty, mBarTextPaint);
	        }
	
	        if (mIsTouchBar) {
	            canvas.drawRoundRect(mShowRect, 5 * mDensity, 5 * mDensity,
	                    mTipBgPaint);
	            Rect textRect = new Rect();
	            // Uses the slot recorded by the latest touch inside the bar.
	            String str = mIndexStrList.get(mCurTouchIndex);
	            mTipTextPaint.getTextBounds(str, 0, str.length(), textRect);
	            float textH = textRect.bottom - textRect.top;
	            // The tip paint is center-aligned, so x is the box's horizontal center.
	            float tx = mShowRect.left + (mShowRect.right - mShowRect.left) / 2;
	            float ty = mShowRect.top
	                    + (mShowRect.bottom - mShowRect.top - textH) / 2 + textH;
	            canvas.drawText(str, tx, ty, mTipTextPaint);
	        }
        }
    }

    private boolean isContainsInBar(float x, float y) {
        // The comparisons are strict, so points exactly on the edges count as outside.
        return mBarBgRect != null ? x < mBarBgRect.right && x > mBarBgRect.left
                && y < mBarBgRect.bottom && y > mBarBgRect.top : false;
    }

    private int getTouchIndex(float y) {
        // With 38px slots, y=500 falls in slot 13; with 26 labels, y=1000 gives 26, which is
        // capped to 25.
        int index = (int) (y / mBarPerWH);
        if (index >= mIndexStrList.size() - 1) {
            index = mIndexStrList.size() - 1;
        }
        return index;
    }

    // 分组最后一个子项滑出时，把固定头向上推出
    private void layoutHeadView(int groupPos, int childPos) {
        // Builds the header itself, so nothing happens until dispatchDraw has built a header.
        if (mHeaderView == null) {
            return;
        }
        int childCount = getExpandableListAdapter().getChildrenCount(groupPos);

        // If the last child's row bottom is 30 and the header is 50 high, y=-20 slides the header
        // up by 20.
        if (childPos == childCount - 1) {
            View firstView = getChildAt(0);
            int bottom = firstView.getBottom();
            int y = 0;
            if (bottom < mHeaderViewHeight) {
                y = bottom - mHeaderViewHeight;
            }
            // Relays the header out only when its top changes.
            if (mHeaderView.getTop() != y) {
                mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight
                        + y);
            }
        } else if (childPos != -1 || isGroupExpanded(groupPos)) {
            if (mHeaderView.getTop() != 0) {
                mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            }
        }
    }

    public void setStatuslistener(StatusListener listener) {
        this.mStatusListener = listener;
    }

    /**
     * dispatchDraw reads mAdapter, so an adapter set only through setAdapter shows no pinned
     * header.
     */
    public void setListAdapter(ExpandableListAdapter adapter) {
        mAdapter = adapter;
        this.setAdapter(adapter);
    }

    public void setBarLabels(String[] bars) {
        setBarLabels(Arrays.asList(bars));
    }

    public void setBarLabels(List<String> barList) {
        // A null or empty list is ignored, leaving the bar as it was and hidden if it was never
        // set.
        if (barList == null || barList.size() <= 0) {
            return;
        }
        mIndexStrList = barList;
        // The paints created below are used only while this flag is true, so they exist whenever
        // onLayout or dispatchDraw reads them.
        mIsIndexBarVisible = true;
        // 设置滚动条部分画笔
        mBarBgPaint = new Paint();
        mBarBgPaint.setAntiAlias(true);
        mBarBgPaint.setColor(Color.parseColor("#cccccc"));
        mBarBgPaint.setAlpha(100);

        mBarTextPaint = new Paint();
        mBarTextPaint.setAntiAlias(true);
        mBarTextPaint.setColor(Color.parseColor("#cccccc"));

        // 设置提示部分画笔
        mTipBgPaint = new Paint();
        mTipBgPaint.setAntiAlias(true);
        mTipBgPaint.setColor(Color.BLACK);
        mTipBgPaint.setAlpha(100);

        mTipTextPaint = new Paint();
        mTipTextPaint.setAntiAlias(true);
        mTipTextPaint.setColor(Color.WHITE);
        mTipTextPaint.setTextAlign(Paint.Align.CENTER);
        
        // 不绘制上下渐变色
        setFadingEdgeLength(0);
    }

}
