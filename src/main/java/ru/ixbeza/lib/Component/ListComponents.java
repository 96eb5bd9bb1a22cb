package ru.ixbeza.lib.Component;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Holds the components of a module and shows them in a RecyclerView that init adds to the given
 * container. Nothing is displayed until init succeeds.
 */
public class ListComponents {
    private Activity mActivity;

    public ItemComponent mAdapter = null;

    private boolean Ready = false;

    protected RecyclerView mRecyclerView;

    public ListComponents(Activity _Activity) {
        this.mActivity = _Activity;
    }

    /**
     * The container must be a ViewGroup; the list is added to it as its last child. Every early
     * return leaves Ready false, so later update calls are ignored.
     */
    public View init(Bundle savedInstanceState, View _ViewContainer) {
        if (mActivity == null || mActivity.isFinishing()) { Ready = false; return null; }
        if (!(_ViewContainer instanceof ViewGroup)) { Ready = false; return null; }

        mRecyclerView = new RecyclerView(mActivity);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        ((ViewGroup) _ViewContainer).addView(mRecyclerView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mAdapter = new ItemComponent(new ArrayList<>());
        mRecyclerView.setAdapter(mAdapter);

        Ready = true;

        return _ViewContainer;
    }

    public boolean isReady() {
        return Ready;
    }

    /**
     * The adapter adopts the list by reference, not a copy. A null list, or a call before init, is
     * ignored.
     */
    public void update(ArrayList<Component> _Components) {
        if (!isReady()) return;
        if (mAdapter != null && _Components != null) {
            mAdapter.mComponents = _Components;
            mAdapter.notifyDataSetChanged();
        }
    }
}
