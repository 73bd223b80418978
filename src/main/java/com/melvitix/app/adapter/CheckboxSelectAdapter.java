/*
 * Binds SpinnerItems to rows of a checkbox and a name, taking each row's checked state from a
 * shared position-keyed map rather than from the item. Toggles written into that map outside the
 * adapter appear when rows are next bound. getView recycles rows through a ViewHolder kept in the
 * row's tag.
 */
package com.melvitix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melvitix.app.R;
import com.melvitix.app.model.SpinnerItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 多选框列表，选中状态按位置保存在静态的isSelected中，由CheckboxSelectDialog读写
 */
public class CheckboxSelectAdapter extends BaseAdapter {

    private static Map<Integer, Boolean> isSelected;
    private List<SpinnerItem> items;
    private Context context;

    /**
     * 每一项都放入isSelected，初始状态取SpinnerItem的check
     */
    public CheckboxSelectAdapter(List<SpinnerItem> items, Context context) {
        this.items = items;
        this.context = context;
        // Replaced on every construction, so the map belongs to the newest adapter, and any
        // earlier adapter still in use reads the new map too.
        isSelected = new HashMap<Integer, Boolean>();
        for (int i = 0; i < items.size(); i++) {
            isSelected.put(i, items.get(i).isCheck());
        }
    }

    /**
     * Returns the live map, not a copy; changes made through it show up once the list rebinds its
     * rows, e.g. after notifyDataSetChanged.
     */
    public static Map<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id; stable ids are not declared.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when the list has none to recycle; a recycled row brings its
        // holder back through the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_checkbox_select, parent, false);
            holder = new ViewHolder();
            holder.cb = convertView.findViewById(R.id.checkBox);
            holder.txtName = convertView.findViewById(R.id.txtName);
            // 点击行时对话框从tag取出cb切换选中状态
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.txtName.setText(items.get(position).getName());
        // Set on every bind because a recycled row still shows the checked state of the position
        // it last showed; the constructor gives each item's position an entry, so the unboxing
        // finds a value.
        holder.cb.setChecked(isSelected.get(position));
        return convertView;
    }

    public static class ViewHolder {
        public CheckBox cb;
        public TextView txtName;
    }
}
