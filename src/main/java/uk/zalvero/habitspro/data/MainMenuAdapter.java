/*
 * Supplies main-menu rows from a list of MenuItem objects. Section headers use a layout with only
 * a title; other entries use a layout with an icon, title and description.
 */
package uk.zalvero.habitspro.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joanzapata.android.iconify.Iconify;

import java.util.List;

import uk.zalvero.habitspro.R;

public class MainMenuAdapter extends BaseAdapter {

    private List<MenuItem> menuItems;
    private Context context;

    public MainMenuAdapter(Context context, List<MenuItem> menuItems) {
        this.menuItems = menuItems;
        this.context = context;
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int id) {
        // The item id is simply the position.
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout view;
        MenuItem m = menuItems.get(position);
        if (m.isSection()) {
            view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.menu_section_item, parent, false);
            TextView title = (TextView) view.findViewById(R.id.item_title_text_view);
            title.setText(m.title);
        } else {
            view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.menu_item, parent, false);
            TextView title = (TextView) view.findViewById(R.id.item_title_text_view);
            TextView description = (TextView) view.findViewById(R.id.item_description_text_view);
            TextView icon =  (TextView) view.findViewById(R.id.icon);
            icon.setText(m.icon);
            // Iconify turns the icon markup in the text into a glyph from the icon font, so it
            // runs after the text is set.
            Iconify.addIcons(icon);
            title.setText(m.title);
            description.setText(m.description);
        }
        return view;
    }
}
