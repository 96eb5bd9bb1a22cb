/*
 * Shows a list of BarCode entries as selectable radio rows, each labelled with its barcode type
 * name and shown with an example image. The owning ListTypeBarCode supplies the data list, the
 * active and inactive text colours and the selection handling: binding reads each item's selected
 * flag, and a click hands the item back through the parent's setSelected. The activity is kept in
 * a static weak reference that each newly built adapter overwrites, and each ViewHolder copies it
 * when it is created.
 */
package ru.ixbeza.module_scanqr.BarCode;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ru.ixbeza.module_scanqr.R;

public class ItemTypeBarCode extends RecyclerView.Adapter<ItemTypeBarCode.ViewHolder> {
    //  Внутреннее имя класаа
    private static final String TAG = "ItemTypeBarCode";
    //  Массив данных
    public ArrayList<BarCode> mTypeBarCodes = new ArrayList<>();
    //  Контейнер
    public ListTypeBarCode mParent;
    //  Активити
    public static WeakReference<AppCompatActivity> mParentActivity = new WeakReference<>(null);
    /**
     * The activity is static and shared by all instances; the last adapter constructed sets it. It
     * is held weakly, so a closed screen can still be collected.
     */
    public View mRootView;

    //  Получить активити
    public static Activity getActivity() {
        return mParentActivity.get();
    }
    //  Получить контейнер
    public ListTypeBarCode getParent() {
        return mParent;
    }

    //  Коструктор класса
    public ItemTypeBarCode(ListTypeBarCode _ListTypeBarCode, ArrayList<BarCode> _TypeBarCodes) {
        //  Сохраним контейнер
        mParent = _ListTypeBarCode;
        //  Сохраним массив данных
        mTypeBarCodes = _TypeBarCodes;
        //  Сохраним активити
        mParentActivity = new WeakReference<>(_ListTypeBarCode.getActivity());
    }

    //  Создать холдер
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType){
        //  Определим View
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_type_barcode, viewGroup, false);
        //  Создадим холдер
        //  Вернем холдер
        return new ViewHolder(view);
    }
    //  Вначале отображения холдера
    @Override
    public void onBindViewHolder(final ViewHolder _ViewHolder, int _Position) {
        //  Определим элемент для данной позиции
        _ViewHolder.mTypeBarCode = mTypeBarCodes.get(_Position);
        // A null entry stops binding early, so the holder's views keep whatever an earlier bind
        // put in them, while its stored item is now null.
        if (_ViewHolder.mTypeBarCode == null) return;

        //  Переключатель типа
        if (_ViewHolder.getViewRadioButton() != null && mParent != null)
        {
            // The checked state comes from the item's selected flag, not from the view, so a
            // recycled row shows the state of the item it now holds.
            _ViewHolder.getViewRadioButton().setChecked(_ViewHolder.mTypeBarCode.getSelected());
            // The label is the enum constant name of the barcode type, not a localized string.
            _ViewHolder.getViewRadioButton().setText(_ViewHolder.mTypeBarCode.getType().name());
            // The text colour is chosen after setChecked, so it always matches the check state
            // just applied.
            if (_ViewHolder.getViewRadioButton().isChecked()) _ViewHolder.getViewRadioButton().setTextColor(getParent().getColorActive());
            else  _ViewHolder.getViewRadioButton().setTextColor(getParent().getColorNotActive());
            //  Обработчик
            _ViewHolder.getViewRadioButton().setOnClickListener(new View.OnClickListener() {
                // On Android a click on a RadioButton checks it and never unchecks it, so by the
                // time this runs the row is normally checked and gets the active colour; other
                // rows are not recoloured here.
                public void onClick(View v) {
                    // The parent is read again at click time, because the click can come long
                    // after binding.
                    if (getParent() == null) return;
                    //  Выделим выбранный
                    if (_ViewHolder.getViewRadioButton().isChecked())  _ViewHolder.getViewRadioButton().setTextColor(getParent().getColorActive());
                    else _ViewHolder.getViewRadioButton().setTextColor(getParent().getColorNotActive());
                    //  Сделаем нажатым
                    getParent().setSelected(_ViewHolder.mTypeBarCode);
                }
            });
        }

        //  Иконка
        if (_ViewHolder.getViewIconTypeBarCode() != null && _ViewHolder.mTypeBarCode.getExamleImage(_ViewHolder.getViewIconTypeBarCode().getContext()) != null)
        {
            // The icon is replaced only when the item provides a non-null example image; otherwise
            // a recycled holder keeps its previous drawable.
            _ViewHolder.getViewIconTypeBarCode().setImageDrawable(_ViewHolder.mTypeBarCode.getExamleImage(_ViewHolder.getViewIconTypeBarCode().getContext()));
        }
    }
    //  Получить количество элементов
    @Override
    public int getItemCount() {
        // The count is the size of the list passed to the constructor, so that list must not be
        // null.
        return mTypeBarCodes.size();
    }


    //  Внутренний класс для хранения View
    public static class ViewHolder extends RecyclerView.ViewHolder {
        //  View-элементы
        //  Активити
        private final Activity mActivity = ItemTypeBarCode.getActivity();

        /**
         * This activity is read from the static reference when the holder is created, so it
         * belongs to whichever adapter was constructed last.
         */
        public Activity getActivity() { return mActivity; }

        //  Радио-батон с типом
        private final RadioButton mViewRadioButtonTypeBarCode;

        public RadioButton getViewRadioButton() { return mViewRadioButtonTypeBarCode; }

        //  Иконка
        private final ImageView    mViewIconTypeBarCode;

        public ImageView getViewIconTypeBarCode() { return mViewIconTypeBarCode; }


        //  Данные
        private BarCode mTypeBarCode;

        public BarCode getTypeBarCode() { return mTypeBarCode; }


        //  Инициализация полей
        public ViewHolder(View v) {
            // A click on the row outside the radio button does nothing; selection happens only
            // through the radio button's own listener set in onBindViewHolder.
            super(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // Either lookup may return null if the layout lacks the id, and the bind code checks
            // both views before using them.
            mViewRadioButtonTypeBarCode = v.findViewById(R.id.radioButtonTypeBarCode);
            mViewIconTypeBarCode = v.findViewById(R.id.iconTypeBarCode);
        }
    }
}
