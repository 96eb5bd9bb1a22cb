/*
 * Shows a list of Component rows, each inflated from item_component. ListComponents creates the
 * adapter with an empty list, then later swaps mComponents and calls notifyDataSetChanged.
 */
package ru.ixbeza.lib.Component;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.ixbeza.lib.R;

/**
 * Adapter for the component list: each row shows the component's code and name. It keeps the list
 * it is given as is, not a copy.
 */
public class ItemComponent extends RecyclerView.Adapter<ItemComponent.ViewHolder> {
    /**
     * Whoever assigns a new list must call notifyDataSetChanged; getItemCount reads its size, so
     * it must not be null.
     */
    public ArrayList<Component> mComponents;

    public ItemComponent(ArrayList<Component> _Components) {
        mComponents = _Components;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row's XML layout params apply.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_component, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder _ViewHolder, int _Position) {
        _ViewHolder.mComponent = mComponents.get(_Position);
        // A null entry leaves the row as it is.
        if (_ViewHolder.mComponent == null) return;

        // findViewById gives null when the layout lacks an id, so a missing view is skipped.
        if (_ViewHolder.getViewCode() != null) {
            _ViewHolder.getViewCode().setText(_ViewHolder.mComponent.getCode());
        }
        if (_ViewHolder.getViewName() != null) {
            _ViewHolder.getViewName().setText(_ViewHolder.mComponent.getName());
        }
    }

    @Override
    public int getItemCount() {
        return mComponents.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mViewCode;

        public TextView getViewCode() { return mViewCode; }

        private final TextView mViewName;

        public TextView getViewName() { return mViewName; }

        private Component mComponent;

        /**
         * Both TextViews are found once per inflated row, so rebinding a recycled row does no
         * lookups.
         */
        public ViewHolder(View v) {
            super(v);
            mViewCode = v.findViewById(R.id.codeComponent);
            mViewName = v.findViewById(R.id.nameComponent);
        }
    }
}
