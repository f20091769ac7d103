// Small replacement of the vendored wheel widget (thirdlib.wheel.WheelView), written from its
// callers, widget/TimePicker and widget/DateTimeDialog.
package com.calbedor.dealers.thirdlib.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.calbedor.dealers.thirdlib.wheel.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of items from a WheelViewAdapter. It shows five rows with the current item in
 * the middle between two lines, scrolls by drag and fling, and always comes to rest on a whole
 * item. Every change of the current item, by hand or by setCurrentItem, is reported to the
 * changing listeners with the old and the new index.
 * A cyclic wheel runs on past its ends and wraps any index it is given; a non-cyclic one stops at
 * its ends and ignores an index outside them.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;
    private static final int SNAP_DURATION = 200;

    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private boolean isCyclic;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private int itemHeight;
    // How far the rows are moved from rest, in pixels; positive brings the earlier items down
    private int scrollingOffset;

    private Scroller scroller;
    private int lastScrollY;
    private boolean flinging;
    private VelocityTracker velocityTracker;
    private float downY;
    private float lastTouchY;
    private boolean dragging;
    private int touchSlop;
    private int minFling;
    private int maxFling;

    // Item views by index, measured and laid out; views no longer shown go to recycled
    private SparseArray<View> items = new SparseArray<View>();
    private final List<View> recycled = new ArrayList<View>();
    private final Paint linePaint = new Paint();

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFling = config.getScaledMinimumFlingVelocity();
        maxFling = config.getScaledMaximumFlingVelocity();
        linePaint.setColor(0xFFB0B0B0);
        linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        invalidateWheel(true);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidateWheel(false);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Animated, the wheel rolls to the item (the shorter way round when cyclic) and reports each
     * item it passes; before the wheel is measured it jumps there.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return;
            }
            index = wrap(index, count);
        }
        if (!animated || itemHeight == 0) {
            stopScrolling();
            scrollingOffset = 0;
            changeCurrentItem(index);
            invalidate();
            return;
        }
        int steps = index - currentItem;
        if (isCyclic) {
            if (steps > count / 2) {
                steps -= count;
            } else if (steps < -count / 2) {
                steps += count;
            }
        }
        startScroll(-steps * itemHeight - scrollingOffset, SNAP_DURATION * 2);
    }

    /**
     * Redraws the wheel, reading the adapter's count again. clearCaches also drops the item views
     * made so far, so every row is asked from the adapter anew.
     */
    public void invalidateWheel(boolean clearCaches) {
        if (clearCaches) {
            recycleAll();
            requestLayout();
        }
        invalidate();
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private static int wrap(int index, int count) {
        return ((index % count) + count) % count;
    }

    private void changeCurrentItem(int index) {
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, index);
        }
    }

    /**
     * Moves the rows by delta pixels; each whole item passed changes the current item. A
     * non-cyclic wheel does not move beyond its first or last item.
     */
    private void doScroll(int delta) {
        int count = getItemsCount();
        if (count == 0 || itemHeight == 0) {
            return;
        }
        scrollingOffset += delta;
        int steps = scrollingOffset / itemHeight;
        int pos = currentItem - steps;
        if (isCyclic) {
            pos = wrap(pos, count);
        } else if (pos < 0) {
            steps = currentItem;
            pos = 0;
        } else if (pos >= count) {
            steps = currentItem - count + 1;
            pos = count - 1;
        }
        scrollingOffset -= steps * itemHeight;
        if (!isCyclic && ((pos == 0 && scrollingOffset > 0) || (pos == count - 1 && scrollingOffset < 0))) {
            scrollingOffset = 0;
        }
        changeCurrentItem(pos);
        invalidate();
    }

    /**
     * Rolls to the nearest whole item.
     */
    private void justify() {
        if (scrollingOffset == 0 || itemHeight == 0) {
            return;
        }
        int distance = -scrollingOffset;
        if (Math.abs(scrollingOffset) > itemHeight / 2) {
            distance = scrollingOffset > 0 ? itemHeight - scrollingOffset : -itemHeight - scrollingOffset;
        }
        startScroll(distance, SNAP_DURATION);
    }

    private void startScroll(int distance, int duration) {
        stopScrolling();
        scroller.startScroll(0, 0, 0, distance, duration);
        postOnAnimation(scrollStep);
    }

    private void fling(int velocity) {
        stopScrolling();
        scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
        flinging = true;
        postOnAnimation(scrollStep);
    }

    private void stopScrolling() {
        removeCallbacks(scrollStep);
        scroller.forceFinished(true);
        lastScrollY = 0;
        flinging = false;
    }

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            boolean more = scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            if (more && !scroller.isFinished()) {
                postOnAnimation(this);
            } else if (flinging) {
                flinging = false;
                lastScrollY = 0;
                justify();
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            stopScrolling();
            downY = lastTouchY = event.getY();
            dragging = false;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            float y = event.getY();
            if (!dragging && Math.abs(y - downY) > touchSlop) {
                dragging = true;
            }
            if (dragging) {
                int dy = (int) (y - lastTouchY);
                if (dy != 0) {
                    doScroll(dy);
                    lastTouchY += dy;
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            velocityTracker.computeCurrentVelocity(1000, maxFling);
            int velocity = (int) velocityTracker.getYVelocity();
            if (dragging && event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(velocity) > minFling) {
                fling(velocity);
            } else {
                justify();
            }
            velocityTracker.recycle();
            velocityTracker = null;
            dragging = false;
            break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Rows are as tall as the tallest item; unless told otherwise, the wheel is as wide as the
        // widest one and shows VISIBLE_ITEMS rows.
        int count = getItemsCount();
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int maxWidth = 0;
        int maxHeight = 0;
        View probe = recycled.isEmpty() ? null : recycled.remove(recycled.size() - 1);
        for (int i = 0; i < count; i++) {
            View view = viewAdapter.getItem(i, probe, null);
            if (view == null) {
                continue;
            }
            probe = view;
            view.measure(unspecified, unspecified);
            maxWidth = Math.max(maxWidth, view.getMeasuredWidth());
            maxHeight = Math.max(maxHeight, view.getMeasuredHeight());
        }
        if (probe != null) {
            recycled.add(probe);
        }
        if (maxHeight != itemHeight) {
            itemHeight = maxHeight;
            recycleAll();
        }
        int width = resolveSize(maxWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        recycleAll();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        if (count == 0 || itemHeight == 0) {
            return;
        }
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int centerY = getPaddingTop() + innerHeight / 2;
        int rowsEachSide = innerHeight / itemHeight / 2 + 2;

        SparseArray<View> shown = new SparseArray<View>();
        canvas.save();
        canvas.clipRect(left, getPaddingTop(), right, getPaddingTop() + innerHeight);
        for (int i = -rowsEachSide; i <= rowsEachSide; i++) {
            int index = currentItem + i;
            if (isCyclic) {
                index = wrap(index, count);
            } else if (index < 0 || index >= count) {
                continue;
            }
            View view = itemView(index, right - left, shown);
            if (view == null) {
                continue;
            }
            canvas.save();
            canvas.translate(left, centerY - itemHeight / 2 + i * itemHeight + scrollingOffset);
            view.draw(canvas);
            canvas.restore();
        }
        canvas.restore();
        recycleAll();
        items = shown;

        int top = centerY - itemHeight / 2;
        canvas.drawLine(left, top, right, top, linePaint);
        canvas.drawLine(left, top + itemHeight, right, top + itemHeight, linePaint);
    }

    /**
     * The view of the item at index, laid out in a row; made from a recycled view when this index
     * has none yet.
     */
    private View itemView(int index, int width, SparseArray<View> shown) {
        View view = shown.get(index);
        if (view != null) {
            return view;
        }
        view = items.get(index);
        if (view != null) {
            items.remove(index);
        } else {
            View convert = recycled.isEmpty() ? null : recycled.remove(recycled.size() - 1);
            view = viewAdapter.getItem(index, convert, null);
            if (view == null) {
                return null;
            }
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            view.layout(0, 0, width, itemHeight);
        }
        shown.put(index, view);
        return view;
    }

    private void recycleAll() {
        for (int i = 0; i < items.size(); i++) {
            recycled.add(items.valueAt(i));
        }
        items.clear();
    }
}
