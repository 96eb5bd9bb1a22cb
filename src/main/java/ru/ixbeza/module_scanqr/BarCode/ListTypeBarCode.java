/*
 * Drives a RecyclerView of BarCode entries that stand for code types and lets one type be marked
 * as selected. The constructor keeps the activity and casts it to Callback, so the activity must
 * implement afterSelectTypeBarCode. init binds the RecyclerView found in the container to an
 * ItemTypeBarCode adapter that holds the same list. setSelected flags entries by type, redraws the
 * list through update and then reports the choice to the activity. update has an effect only after
 * init has succeeded, and the linear or two-span grid mode is chosen and switched the same way as
 * for the plain barcode list.
 */
package ru.ixbeza.module_scanqr.BarCode;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.ixbeza.module_scanqr.R;

public class ListTypeBarCode {
    private static final String TAG                 = "ListTypeBarCode";
    private AppCompatActivity mActivity;
    /**
     * Set only when the activity is not finishing at construction time; init refuses to run while
     * it is null.
     */
    private Context mContext;

    public  View mRootView                          = null;
    /**
     * Shared by reference with the adapter after each update; it starts empty, so entries appear
     * only when a list is passed to update.
     */
    private ArrayList<BarCode> mTypeBarCodes        = new ArrayList<>();

    public ItemTypeBarCode mAdapter                 = null;
    private int mColorActive;
    private int mColorNotActive;

    /**
     * Set to true only at the end of a successful init; update does nothing while it is false.
     */
    private boolean Ready                           = false;

    protected RecyclerView mRecyclerView;
    protected LayoutManagerType mCurrentLayoutManagerType;
    protected RecyclerView.LayoutManager mLayoutManager;
    private static final int SPAN_COUNT             = 2;
    private static final String KEY_LAYOUT_MANAGER  = "layoutManager";

    /**
     * This is the activity itself, cast in the constructor, and it is told after each selection.
     */
    private Callback mCallback;
    private enum LayoutManagerType { GRID_LAYOUT_MANAGER, LINEAR_LAYOUT_MANAGER }

    public interface Callback {
        void afterSelectTypeBarCode(BarCode _BarCode);
    }

    public ListTypeBarCode(AppCompatActivity _Activity) {
        this.mActivity = _Activity;
        // An activity that does not implement Callback makes this cast throw ClassCastException.
        this.mCallback = (Callback) _Activity;
        if (_Activity != null && !_Activity.isFinishing()) {
            this.mContext = _Activity.getApplicationContext();
        }
        this.mColorNotActive  = _Activity.getResources().getColor(R.color.colorNotActive);
        this.mColorActive     = _Activity.getResources().getColor(R.color.colorActive);
    }
    public int getColorActive() {
        return mColorActive;
    }
    public int getColorNotActive() {
        return mColorNotActive;
    }

    private ListTypeBarCode.Callback getCallback() {
        return this.mCallback;
    }

    /**
     * Returns the container on success, or null with Ready false if the activity is missing or
     * finishing, the context is missing, or the container is null.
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

        this.mRecyclerView                  = mRootView.findViewById(R.id.listTypeBarCode);
        this.mLayoutManager                 = new LinearLayoutManager(mActivity);

        this.mCurrentLayoutManagerType      = LayoutManagerType.LINEAR_LAYOUT_MANAGER;

        // Without saved state, or without a saved type in it, the list starts in linear mode.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_LAYOUT_MANAGER)) {
            // Восстанавливаем Тип отображения
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState.getSerializable(KEY_LAYOUT_MANAGER);
        }

        // If the RecyclerView has no layout manager yet, the scroll position kept across the
        // switch is 0.
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        mAdapter                            = new ItemTypeBarCode(this, mTypeBarCodes);
        // Unlike the plain barcode list, the adapter here holds a direct reference to the root
        // view.
        mAdapter.mRootView                  = mRootView;
        this.mRecyclerView.setAdapter(mAdapter);

        Ready = true;

        return mRootView;
    }

    /**
     * Each entry whose getType() matches the argument by == is selected and every other entry is
     * cleared. For example, with types A, B, C and an argument of type B, the flags become false,
     * true, false. Entries that share a type are all selected together.
     */
    public void setSelected(BarCode _BarCode) {
        if (mTypeBarCodes == null || _BarCode == null) return;

        for (int index=0; index < mTypeBarCodes.size(); index++) {
            BarCode typeBarCode = mTypeBarCodes.get(index);
            if (typeBarCode.getType() == _BarCode.getType()) {
                typeBarCode.setSelected(true);
            } else {
                typeBarCode.setSelected(false);
            }
            mTypeBarCodes.set(index, typeBarCode);
        }
        // The callback below fires even when update returns early because init has not run, so the
        // activity may hear of a selection the screen does not show yet.
        update(mTypeBarCodes);
        if (getCallback() != null) getCallback().afterSelectTypeBarCode(_BarCode);
    }

    public boolean isReady() {
        return Ready;
    }

    /**
     * Removes the first equal entry and redraws the list; an empty list returns at once without a
     * refresh.
     */
    public void deleteTypeBarCode(BarCode _TypeBarCode) {
        if (mTypeBarCodes == null) return;
        if (mTypeBarCodes.size() < 1) return;
        mTypeBarCodes.remove(_TypeBarCode);
        update(mTypeBarCodes);
    }

    public void update(ArrayList<BarCode> _TypeBarCodes) {
        if (!isReady()) return;
        if (mAdapter != null && _TypeBarCodes != null) {
            // The passed list is stored, not copied; a null list leaves the current one in place.
            mTypeBarCodes           = _TypeBarCodes;
            mAdapter.mTypeBarCodes  = _TypeBarCodes;
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Отдает Общ список Типов кодов
     */
    public ArrayList<BarCode> getTypeBarcodes() {
        return mTypeBarCodes;
    }


    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // Если RecyclerView уже установлен, вычисляем первый видимый элемент
        // чтобы после изменения LayoutManager прокрутить список до сохраненной позиции.
        if (mRecyclerView.getLayoutManager() != null) {
            // GridLayoutManager extends LinearLayoutManager, so this cast holds in both modes; the
            // first fully visible item is kept so the view does not jump back to the top.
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
        // A newly set manager starts at the top, so this scroll restores the position read above.
        mRecyclerView.scrollToPosition(scrollPosition);
    }

    public AppCompatActivity getActivity() {
        return mActivity;
    }

    public ListTypeBarCode getListTypeBarcode() {
        return this;
    }
}
