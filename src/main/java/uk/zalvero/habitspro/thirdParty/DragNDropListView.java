/*
 * Takes over touches only for gestures that start on a row's handler view. ACTION_DOWN records the
 * row's position, view, id and y and then notifies. ACTION_MOVE slides that view by the finger's
 * vertical offset. ACTION_UP or ACTION_CANCEL clears the offset, takes the row under the finger as
 * the target and reports the drop. startPosition is the only marker of a drag in progress. Every
 * other touch falls through to ListView.
 */
package uk.zalvero.habitspro.thirdParty;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose rows are dragged by their handler view (the adapter's getDragHandler()) and
 * dropped on the place of another row. A drop tells the adapter first, so that it can reorder its
 * rows, then the listener.
 */
public class DragNDropListView extends ListView {

    public interface OnItemDragNDropListener {
        void onItemDrag(DragNDropListView parent, View view, int position, long id);

        void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition, long id);
    }

    /**
     * Must be set through setDragNDropAdapter before any touch arrives, because onTouchEvent and
     * isOnHandler call it with no null check.
     */
    private DragNDropAdapter adapter;
    /**
     * Optional. Each notification checks it for null.
     */
    private OnItemDragNDropListener listener;

    // The row being dragged; startPosition is INVALID_POSITION while no row is.
    private int startPosition = INVALID_POSITION;
    private View dragView;
    private long dragId;
    /**
     * The press y in this view's coordinates. A move translates the row by y - downY.
     */
    private int downY;

    public DragNDropListView(Context context) {
        super(context);
    }

    public DragNDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragNDropListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDragNDropAdapter(DragNDropAdapter adapter) {
        this.adapter = adapter;
        setAdapter(adapter);
    }

    public void setOnItemDragNDropListener(OnItemDragNDropListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int position = pointToPosition(x, y);
                if (position != INVALID_POSITION && isOnHandler(position, x, y)) {
                    startPosition = position;
                    // getChildAt indexes only the visible children. For example, position 12 with
                    // first visible position 10 is child 2.
                    dragView = getChildAt(position - getFirstVisiblePosition());
                    dragId = getItemIdAtPosition(position);
                    downY = y;
                    adapter.onItemDrag(this, dragView, position, dragId);
                    if (listener != null) {
                        listener.onItemDrag(this, dragView, position, dragId);
                    }
                    // Consuming the DOWN makes the following MOVE and UP events come here, so
                    // ListView does not start a click or a scroll.
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (startPosition != INVALID_POSITION) {
                    // Only the view moves on screen. The adapter's order changes at the drop.
                    dragView.setTranslationY(y - downY);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (startPosition != INVALID_POSITION) {
                    dragView.setTranslationY(0);
                    // The target can equal startPosition, and a drop there leaves the adapter's
                    // order unchanged.
                    int endPosition = pointToPosition(x, y);
                    if (endPosition == INVALID_POSITION) {
                        // Above the rows the row goes first on screen, anywhere else last.
                        endPosition = y < getChildAt(0).getTop() ? getFirstVisiblePosition() : getLastVisiblePosition();
                    }
                    adapter.onItemDrop(this, dragView, startPosition, endPosition, dragId);
                    if (listener != null) {
                        listener.onItemDrop(this, dragView, startPosition, endPosition, dragId);
                    }
                    // Cleared after both callbacks so the next DOWN can start a new drag. MOVE and
                    // UP are ignored until then.
                    startPosition = INVALID_POSITION;
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isOnHandler(int position, int x, int y) {
        // A row without a view carrying the handler id cannot be dragged.
        View handler = getChildAt(position - getFirstVisiblePosition()).findViewById(adapter.getDragHandler());
        if (handler == null) {
            return false;
        }
        Rect bounds = new Rect();
        handler.getDrawingRect(bounds);
        // getDrawingRect is in the handler's own coordinates. This converts it to the list's
        // coordinates so it can be compared with the event's x and y.
        offsetDescendantRectToMyCoords(handler, bounds);
        return bounds.contains(x, y);
    }
}
