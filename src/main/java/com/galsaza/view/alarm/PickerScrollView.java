package com.galsaza.view.alarm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galsaza.view.alarm.bean.ItemPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器: a vertical wheel of ItemPicker values. The selected value sits in the middle in the
 * largest text; the others shrink and fade with their distance from it. Dragging moves the wheel,
 * and on release it settles on the nearest value and reports it to the listener.
 */
public class PickerScrollView extends View {

    public interface onSelectListener {
        void onItemSelected(ItemPicker item, int selectedIndex);
    }

    private List<ItemPicker> data = new ArrayList<ItemPicker>();
    private int selectedIndex = 0;
    private float mMaxTextSize = 60f;
    private float mMinTextSize = 30f;
    private float moveOffset = 0f;
    private float lastDownY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private onSelectListener selectListener;

    public PickerScrollView(Context context) {
        super(context);
        init();
    }

    public PickerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.BLACK);
    }

    public void setOnSelectListener(onSelectListener listener) {
        this.selectListener = listener;
    }

    public void setmMaxTextSize(float size) {
        this.mMaxTextSize = size;
        invalidate();
    }

    public void setmMinTextSize(float size) {
        this.mMinTextSize = size;
        invalidate();
    }

    public void setData(List<ItemPicker> items) {
        data = items == null ? new ArrayList<ItemPicker>() : items;
        // A selection that still fits is kept; a shorter list clamps it, e.g. index 5 with 3 items
        // becomes 2. The listener is not called.
        selectedIndex = data.isEmpty() ? 0 : Math.min(selectedIndex, data.size() - 1);
        invalidate();
    }

    /**
     * Moves the wheel to the given index and reports the value, as a release on it would.
     */
    public void setSelected(int index) {
        // Out-of-range indices, and any index while the list is empty, are ignored without
        // notifying.
        if (index < 0 || index >= data.size()) {
            return;
        }
        selectedIndex = index;
        moveOffset = 0;
        invalidate();
        performSelect();
    }

    private void performSelect() {
        // The size check covers selectedIndex 0 on an empty list.
        if (selectListener != null && selectedIndex < data.size()) {
            selectListener.onItemSelected(data.get(selectedIndex), selectedIndex);
        }
    }

    /** Distance between two rows, in pixels. */
    private float rowHeight() {
        // Row pitch follows the small text size: the default 30 px gives rows 84 px apart.
        return mMinTextSize * 2.8f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data.isEmpty()) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float row = rowHeight();
        // One extra row so partly visible rows at the edges still draw, e.g. height 300 and row
        // 84: 300 / 84 / 2 = 1.78, so 1 + 1 = 2 and rows -2..2.
        int visible = (int) (getHeight() / row / 2) + 1;
        for (int i = -visible; i <= visible; i++) {
            int idx = selectedIndex + i;
            if (idx < 0 || idx >= data.size()) {
                continue;
            }
            float y = cy + i * row + moveOffset;
            // 1 at the centre, falling to 0 at the top or bottom edge: 75 px off centre in a 300
            // px view gives 1 - 75 / 150 = 0.5.
            float scale = Math.max(0f, 1f - Math.abs(y - cy) / (getHeight() / 2f));
            paint.setTextSize(mMinTextSize + (mMaxTextSize - mMinTextSize) * scale);
            // Alpha runs from 80 at the edges to 255 at the centre.
            paint.setAlpha((int) (80 + 175 * scale));
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Shifting by half of ascent plus descent centres the glyphs on y.
            canvas.drawText(data.get(idx).getValue(), cx, y - (fm.ascent + fm.descent) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no data, touches fall back to View's default handling.
        if (data.isEmpty()) {
            return super.onTouchEvent(event);
        }
        float row = rowHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The offset builds up from the last position, not from the first touch.
                moveOffset += event.getY() - lastDownY;
                lastDownY = event.getY();
                // Each full row dragged moves the selection by one, within the list.
                while (moveOffset > row / 2 && selectedIndex > 0) {
                    selectedIndex--;
                    // Taking one row off the offset keeps the drawing in place as the index
                    // changes. At either end of the list the offset is not wrapped, so the wheel
                    // can be dragged past the end until release.
                    moveOffset -= row;
                }
                while (moveOffset < -row / 2 && selectedIndex < data.size() - 1) {
                    selectedIndex++;
                    moveOffset += row;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The index already moved during the drag, so release only snaps the offset and
                // reports; CANCEL reports just as UP does.
                moveOffset = 0;
                invalidate();
                performSelect();
                break;
            default:
                break;
        }
        // Consuming every event once there is data keeps MOVE and UP coming to this view.
        return true;
    }
}
