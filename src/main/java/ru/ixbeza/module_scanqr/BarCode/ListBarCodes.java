/*
 * Drives a RecyclerView that shows a list of BarCode objects. The constructor keeps the activity,
 * its application context and two colours read from resources. init then binds the RecyclerView
 * found in the given container to an ItemBarCode adapter that holds the same list as this class.
 * update has an effect only after init has succeeded, because it checks the Ready flag, and
 * deleteBarCode redraws the screen through update. The display mode is linear or a two-span grid:
 * init picks it from saved state and setRecyclerViewLayoutManager applies it, keeping the first
 * fully visible item in view across the switch.
 */
package ru.ixbeza.module_scanqr.BarCode;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ru.ixbeza.module_scanqr.R;

public class ListBarCodes {
    private static final String TAG                 = "ListBarCodes";
    /**
     * Set only when the activity is not finishing at construction time; while it stays null, init
     * returns null and the list never becomes ready.
     */
    private Context mContext;
    private Activity mActivity;

    public  View mRootView = null;
    /**
     * Starts empty and is replaced by reference in update; the adapter points at the same list
     * object, so changes show once notifyDataSetChanged runs.
     */
    private ArrayList<BarCode> mBarCodes            = new ArrayList<>();

    public ItemBarCode mAdapter                     = null;
    private int mColorActive;
    private int mColorNotActive;

    /**
     * Becomes true only at the end of a successful init; update ignores every call until then.
     */
    private boolean Ready                           = false;

    protected RecyclerView mRecyclerView;
    protected LayoutManagerType mCurrentLayoutManagerType;
    protected RecyclerView.LayoutManager mLayoutManager;
    private static final int SPAN_COUNT             = 2;
    private static final String KEY_LAYOUT_MANAGER  = "layoutManager";

    private enum LayoutManagerType { GRID_LAYOUT_MANAGER, LINEAR_LAYOUT_MANAGER }

    public ListBarCodes(Activity _Activity) {
        this.mActivity  = _Activity;
        if (_Activity != null && !_Activity.isFinishing()) {
            this.mContext   = _Activity.getApplicationContext();
        }
        // Both colours are read once here, so getColorActive and getColorNotActive keep returning
        // these values.
        this.mColorNotActive    = _Activity.getResources().getColor(R.color.colorNotActive);
        this.mColorActive       = _Activity.getResources().getColor(R.color.colorActive);
    }
    public int getColorActive() {
        return mColorActive;
    }
    public int getColorNotActive() {
        return mColorNotActive;
    }

    /**
     * Returns the container on success, or null with Ready false if the activity is missing or
     * finishing, the context was not set, or the container is null.
     */
    public View init(Bundle savedInstanceState, View _ViewContainer) {
        if (mActivity == null || mContext == null) { Ready = false; return null; }
        if (mActivity.isFinishing()) { Ready = false; return null; }
        mRootView       = _ViewContainer;
        // Проверим что не нулл
        if (mRootView == null) {
            Ready = false;
            return null;
        }
        mRootView.setTag(TAG);

        this.mRecyclerView                  = mRootView.findViewById(R.id.listBarCodes);
        // This manager is replaced by the one that setRecyclerViewLayoutManager builds below.
        this.mLayoutManager                 = new LinearLayoutManager(mActivity);

        this.mCurrentLayoutManagerType      = LayoutManagerType.LINEAR_LAYOUT_MANAGER;

        // Without saved state, or without a saved type in it, the list starts in linear mode.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_LAYOUT_MANAGER)) {
            // Восстанавливаем Тип отображения
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState.getSerializable(KEY_LAYOUT_MANAGER);
        }

        // On this first call the RecyclerView normally has no layout manager yet, so the scroll
        // position used is 0.
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        mAdapter                            = new ItemBarCode(this, mBarCodes);
        // The adapter reaches the root view only through a weak reference, so that reference alone
        // does not keep the view alive.
        mAdapter.mRootView                  = new WeakReference<>(mRootView);
        this.mRecyclerView.setAdapter(mAdapter);

        Ready = true;

        return mRootView;
    }
    public boolean isReady() {
        return Ready;
    }

    /**
     * Removes the first element equal to _BarCode and redraws the list; if no element matches, the
     * list is still refreshed unchanged.
     */
    public void deleteBarCode(BarCode _BarCode) {
        if (mBarCodes == null) return;
        if (mBarCodes.size() < 1) return;
        mBarCodes.remove(_BarCode);
        update(mBarCodes);
    }

    public void update(ArrayList<BarCode> _BarCodes) {
        if (!isReady()) return;
        if (mAdapter != null && _BarCodes != null) {
            // The list is stored, not copied, so the caller, this class and the adapter all share
            // it; a null list is ignored and the old one stays.
            mBarCodes           = _BarCodes;
            mAdapter.mBarCodes  = _BarCodes;
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Отдает список кодов
     */
    public ArrayList<BarCode> getBarCodes() {
        return mBarCodes;
    }


    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // Если RecyclerView уже установлен, вычисляем первый видимый элемент
        // чтобы после изменения LayoutManager прокрутить список до сохраненной позиции.
        if (mRecyclerView.getLayoutManager() != null) {
            // The cast works in both modes because GridLayoutManager extends LinearLayoutManager;
            // for example, with item 5 the first fully visible item in linear mode, the new grid
            // then scrolls to item 5.
            scrollPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }


        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                mLayoutManager = new GridLayoutManager(mActivity, SPAN_COUNT);
                mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(mActivity);
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            default:
                mLayoutManager = new LinearLayoutManager(mActivity);
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        mRecyclerView.setLayoutManager(mLayoutManager);
        // A freshly set manager starts at the top, so this call restores the position read above.
        mRecyclerView.scrollToPosition(scrollPosition);
    }

    public Activity getActivity() {
        return mActivity;
    }

    public ListBarCodes getListBarCodes() {
        return this;
    }
}
