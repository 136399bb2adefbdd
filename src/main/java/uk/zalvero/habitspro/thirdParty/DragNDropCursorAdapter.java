/*
 * Keeps a list that maps each list position to a cursor position, filled in identity order at
 * construction. getView, getItem and getItemId all read through that list, so the cursor itself is
 * never reordered. A drop moves one entry of the mapping and redraws, while a drag start changes
 * nothing.
 */
package uk.zalvero.habitspro.thirdParty;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;

import java.util.ArrayList;

/**
 * A SimpleCursorAdapter for a DragNDropListView that shows the cursor's rows in their dragged
 * order.
 */
public class DragNDropCursorAdapter extends SimpleCursorAdapter implements DragNDropAdapter {

    private final int handler;
    // The cursor position shown at each list position.
    private final ArrayList<Integer> order = new ArrayList<>();

    public DragNDropCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int handler) {
        super(context, layout, cursor, from, to);
        this.handler = handler;
        // order covers exactly the rows the cursor had when the adapter was built.
        for (int i = 0; i < cursor.getCount(); i++) {
            order.add(i);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(order.get(position), convertView, parent);
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(order.get(position));
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(order.get(position));
    }

    @Override
    public int getDragHandler() {
        return handler;
    }

    @Override
    public void onItemDrag(DragNDropListView parent, View view, int position, long id) {
    }

    @Override
    public void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition, long id) {
        // remove(int) is the index overload here because startPosition is an int. For example,
        // with order [0,1,2,3], dragging position 0 to 2 removes 0 to give [1,2,3], and inserting
        // at 2 gives [1,2,0,3].
        order.add(endPosition, order.remove(startPosition));
        notifyDataSetChanged();
    }
}
