/*
 * RecyclerView adapter that shows each string of the given list in one achieve_item cell. It keeps
 * the list it was given without copying it, so the item count and texts follow that list.
 */
package com.baidu.roo.liboptmize.optimizedisplay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.roo.liboptmize.R;

import java.util.List;

public class SimpleStaggerAdapter extends RecyclerView.Adapter<SimpleStaggerAdapter.ViewHolder> {
    Context context;
    private List<String> items;

    public SimpleStaggerAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
        // The parent supplies layout params, and attachToRoot is false because RecyclerView
        // attaches the row itself.
        View v = LayoutInflater.from(context).inflate(R.layout.achieve_item, container, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position indexes straight into the list, which must not shrink between the count and
        // the bind.
        holder.label.setText(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the label TextView so binding does not search the row again.
     */
    static public class ViewHolder extends RecyclerView.ViewHolder {
        TextView label;

        public ViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.achieve_text);
        }
    }
}
