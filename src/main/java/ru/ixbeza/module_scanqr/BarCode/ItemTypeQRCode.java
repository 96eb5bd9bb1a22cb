/*
 * Shows the available TypeQRCode values as selectable radio rows, each with a localized name and a
 * tinted icon. The owning ListTypeQRCode supplies the data list, the active and inactive colours
 * and setSelected, which a click on a row calls with that row's item. Binding takes the checked
 * state from each item's selected flag and tints both the label and the icon to match it. The
 * activity is held in a static weak reference that each new adapter overwrites; it serves as the
 * context for the localized names and is copied into each ViewHolder when the holder is created.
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

public class ItemTypeQRCode extends RecyclerView.Adapter<ItemTypeQRCode.ViewHolder> {
    //  Внутреннее имя класаа
    private static final String TAG = "ItemTypeQRCode";
    //  Массив данных
    public ArrayList<TypeQRCode> mTypeQRCodes = new ArrayList<>();
    //  Контейнер
    public ListTypeQRCode mParent;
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
    public ListTypeQRCode getParent() {
        return mParent;
    }

    //  Коструктор класса
    public ItemTypeQRCode(ListTypeQRCode _ListTypeQRCode, ArrayList<TypeQRCode> _TypeQRCodes) {
        //  Сохраним контейнер
        mParent = _ListTypeQRCode;
        //  Сохраним массив данных
        mTypeQRCodes = _TypeQRCodes;
        //  Сохраним активити
        mParentActivity = new WeakReference<>(_ListTypeQRCode.getActivity());
    }

    //  Создать холдер
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType){
        //  Определим View
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_type_qrcode, viewGroup, false);
        //  Создадим холдер
        //  Вернем холдер
        return new ViewHolder(view);
    }
    //  Вначале отображения холдера
    @Override
    public void onBindViewHolder(final ViewHolder _ViewHolder, int _Position) {
        //  Определим элемент для данной позиции
        _ViewHolder.mTypeQRCode = mTypeQRCodes.get(_Position);
        // A null entry stops binding early, so the holder keeps its old text, check state and
        // icon, while its stored item is now null.
        if (_ViewHolder.mTypeQRCode == null) return;

        //  Переключатель типа
        if (_ViewHolder.getViewRadioButton() != null && mParent != null)
        {
            // The checked state is taken from the item's selected flag, so a recycled row shows
            // the state of its new item.
            _ViewHolder.getViewRadioButton().setChecked(_ViewHolder.mTypeQRCode.getSelected());
            // This enum-name text is replaced at once by the next call, so the row ends up showing
            // the localized name.
            _ViewHolder.getViewRadioButton().setText(_ViewHolder.mTypeQRCode.getID().name());
            // The name is looked up as a QR_CODE subtype, using the static activity as the
            // context; that activity comes from the adapter built last.
            _ViewHolder.getViewRadioButton().setText(BarCode.getNameTypeQRCode(BarCode.TypeBarCode.QR_CODE, _ViewHolder.mTypeQRCode.getID(), getActivity()));
            // The colour is picked after setChecked, so it matches the check state just applied.
            if (_ViewHolder.getViewRadioButton().isChecked()) _ViewHolder.getViewRadioButton().setTextColor(getParent().getColorActive());
            else  _ViewHolder.getViewRadioButton().setTextColor(getParent().getColorNotActive());
            //  Обработчик
            _ViewHolder.getViewRadioButton().setOnClickListener(new View.OnClickListener() {
                // A RadioButton becomes checked on click and cannot be unchecked by one, so the
                // active branch is the usual path; other rows are not recoloured here.
                public void onClick(View v) {
                    // Unlike the barcode-type list, this handler also needs the icon view; without
                    // it the click neither recolours the row nor tells the parent about the
                    // selection.
                    if (getParent() == null || _ViewHolder.getViewRadioButton() == null || _ViewHolder.getViewIconTypeQRCode() == null) return;
                    //  Выделим выбранный
                    if (_ViewHolder.getViewRadioButton().isChecked())
                    {
                        // The text and the icon are tinted together, so both show the same state.
                        _ViewHolder.getViewRadioButton().setTextColor(getParent().getColorActive());
                        _ViewHolder.getViewIconTypeQRCode().setColorFilter(getParent().getColorActive());
                    }
                    else
                    {
                        _ViewHolder.getViewRadioButton().setTextColor(getParent().getColorNotActive());
                        _ViewHolder.getViewIconTypeQRCode().setColorFilter(getParent().getColorNotActive());
                    }
                    //  Сделаем нажатым
                    getParent().setSelected(_ViewHolder.mTypeQRCode);
                }
            });
        }

        //  Иконка
        if (_ViewHolder.getViewIconTypeQRCode() != null && getParent() != null && _ViewHolder.mTypeQRCode.getIcon(_ViewHolder.getViewIconTypeQRCode().getContext()) != null)
        {
            // The icon is tinted like the row's text: active for the checked row, inactive
            // otherwise, as the click handler does.
            _ViewHolder.getViewIconTypeQRCode().setImageDrawable(_ViewHolder.mTypeQRCode.getIcon(_ViewHolder.getViewIconTypeQRCode().getContext()));
            _ViewHolder.getViewIconTypeQRCode().setColorFilter(_ViewHolder.mTypeQRCode.getSelected() ? getParent().getColorActive() : getParent().getColorNotActive());
        }
    }
    //  Получить количество элементов
    @Override
    public int getItemCount() {
        // The count is the size of the list given to the constructor, so that list must not be
        // null.
        return mTypeQRCodes.size();
    }


    //  Внутренний класс для хранения View
    public static class ViewHolder extends RecyclerView.ViewHolder {
        //  View-элементы
        //  Активити
        private final Activity mActivity = ItemTypeQRCode.getActivity();

        /**
         * The activity is captured when the holder is created, from the static reference set by
         * the adapter constructed most recently.
         */
        public Activity getActivity() { return mActivity; }

        //  Радио-батон с типом
        private final RadioButton mViewRadioButtonTypeQRCode;

        public RadioButton getViewRadioButton() { return mViewRadioButtonTypeQRCode; }

        //  Иконка
        private final ImageView    mViewIconTypeQRCode;

        public ImageView getViewIconTypeQRCode() { return mViewIconTypeQRCode; }


        //  Данные
        private TypeQRCode mTypeQRCode;

        public TypeQRCode getTypeQRCode() { return mTypeQRCode; }


        //  Инициализация полей
        public ViewHolder(View v) {
            // The row's own click listener is empty, so only a tap on the radio button changes the
            // selection.
            super(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // A missing id yields null here; binding checks each view before it uses it.
            mViewRadioButtonTypeQRCode = v.findViewById(R.id.radioButtonTypeQRCode);
            mViewIconTypeQRCode = v.findViewById(R.id.iconTypeQRCode);
        }
    }
}
