/*
 * Draws a number picker from a NumericWheelAdapter and turns vertical drags into index steps.
 * Touch moves add up in offset. Each time offset passes half a row height, the current item moves
 * by one through setCurrentItem, which wraps when the wheel is cyclic, ignores out-of-range steps
 * otherwise, and notifies the listeners. onDraw paints the rows around currentItem shifted by
 * offset, so the numbers follow the finger until release resets offset. TEXT_SIZE sizes
 * everything, so set it before the view is measured.
 */
package com.prisatix.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical number wheel: five rows with the current item in the middle. Dragging up or down moves
 * the current item one row per row height and tells the changing listeners.
 */
public class WheelView extends View {

	/* 显示的行数 */
	private static final int VISIBLE_ITEMS = 5;

	/** Text size in pixels; callers set it from the screen height. */
	public int TEXT_SIZE = 24;

	private NumericWheelAdapter adapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private String label;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The previous touch Y, so that each move adds only its own delta.
	 */
	private float lastY;
	/**
	 * Drag distance not yet turned into steps; after each move it is back within half a row.
	 */
	private float offset;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		// a shorter list (e.g. fewer days) keeps the index inside it
		if (currentItem >= adapter.getItemsCount()) {
			// An empty adapter leaves currentItem at -1; onDraw and setCurrentItem both return
			// early in that case.
			currentItem = adapter.getItemsCount() - 1;
		}
		// requestLayout is needed because the measured width depends on the new adapter's last
		// item.
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (isCyclic) {
			// Wraps negative indexes too: with 12 items, -1 gives ((-1 % 12) + 12) % 12 = 11, and
			// 12 gives 0.
			index = ((index % count) + count) % count;
		} else if (index < 0 || index >= count) {
			// An out-of-range index on a non-cyclic wheel is ignored, so dragging past either end
			// stays on that end.
			return;
		}
		// Listeners fire only on a real change, and they get the old and the new index.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemHeight() {
		// Each row is twice the text size, so five rows make the view 10 × TEXT_SIZE tall (240 px
		// at the default 24).
		return TEXT_SIZE * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(TEXT_SIZE);
		// The last item is taken as the widest text; without an adapter the width is measured for
		// "00".
		String text = adapter == null ? "00" : adapter.getItem(adapter.getItemsCount() - 1);
		// Adds the label's width and one row height of horizontal padding.
		int width = (int) (paint.measureText(text + (label == null ? "" : label)) + TEXT_SIZE * 2);
		int height = getItemHeight() * VISIBLE_ITEMS;
		// resolveSize applies the parent's EXACTLY or AT_MOST limits to the wanted size.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		paint.setTextSize(TEXT_SIZE);
		int itemHeight = getItemHeight();
		// Rows are placed from the view's centre, so the selected row stays in the middle whatever
		// height the parent gives.
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		// 中间选中行的上下两条线
		paint.setColor(Color.GRAY);
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
		int count = adapter.getItemsCount();
		// ascent is negative, so (descent + ascent) / 2 is the distance from the baseline to the
		// text's middle; subtracting it centres each number on its row.
		float baseline = (paint.descent() + paint.ascent()) / 2f;
		// Runs one row past each visible edge (i from -3 to 3), so a row sliding in during a drag
		// is already drawn.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			// Row i sits i row heights from the centre, shifted by the drag: at TEXT_SIZE 24, with
			// i = -1 and offset 10, it sits 38 px above the centre before the baseline adjustment.
			float y = centerY + i * itemHeight + offset - baseline;
			// Only the current item is black, even while a drag shifts it off the centre lines.
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			canvas.drawText(adapter.getItem(index), centerX, y, paint);
		}
		if (label != null) {
			// 单位写在选中数字的右边
			float halfWidth = paint.measureText(adapter.getItem(currentItem)) / 2f;
			paint.setColor(Color.BLACK);
			// Integer arithmetic: 24 gives 16.
			paint.setTextSize(TEXT_SIZE * 2 / 3);
			canvas.drawText(label, centerX + halfWidth + TEXT_SIZE / 2f, centerY - baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only the change since the last event is added, so offset is the total drag since the
			// last step.
			offset += event.getY() - lastY;
			lastY = event.getY();
			int itemHeight = getItemHeight();
			// 向下拖 = 上一项, 向上拖 = 下一项
			while (offset > itemHeight / 2f) {
				// A whole row is subtracted per step: with a row of 48 and an offset of 70, one
				// step back leaves 22, which is below 24, so the loop stops.
				offset -= itemHeight;
				setCurrentItem(currentItem - 1);
			}
			while (offset < -itemHeight / 2f) {
				offset += itemHeight;
				setCurrentItem(currentItem + 1);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release drops any partial row, so the wheel snaps back onto the current item without
			// changing it.
			offset = 0;
			invalidate();
			break;
		}
		// Returning true for every event, DOWN included, is what makes the view receive the MOVE
		// and UP events that follow.
		return true;
	}
}
