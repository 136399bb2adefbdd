/*
 * Joins a list adapter and a drag-and-drop item listener into one type for a drag-and-drop list
 * view.
 */
package uk.zalvero.habitspro.thirdParty;

import android.widget.ListAdapter;

/**
 * Adapter for a DragNDropListView
 */
public interface DragNDropAdapter extends ListAdapter, DragNDropListView.OnItemDragNDropListener  {
   
    int getDragHandler();
    
   
}
