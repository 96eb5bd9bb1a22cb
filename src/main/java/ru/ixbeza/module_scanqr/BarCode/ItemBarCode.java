package ru.ixbeza.module_scanqr.BarCode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ru.ixbeza.module_scanqr.Const;
import ru.ixbeza.module_scanqr.R;

/**
 * Adapter for the barcode list. It keeps the list it is given as is, so changes the parent makes
 * to that list are seen here.
 */
public class ItemBarCode extends RecyclerView.Adapter<ItemBarCode.ViewHolder> {
    //  Внутреннее имя класаа
    private static final String TAG = "ItemBarCode";
    //  Массив данных
    public ArrayList<BarCode> mBarCodes = new ArrayList<>();
    //  Контейнер
    public ListBarCodes mParent;
    //  Активити
    public static WeakReference<Activity> mParentActivity = new WeakReference<>(null);
    /**
     * These fields are static, so every adapter and every ViewHolder share them; each new adapter
     * overwrites the activity with its own parent's activity. Both are held weakly, so a closed
     * screen can still be collected.
     */
    public static WeakReference<View> mRootView = new WeakReference<>(null);

    //  Получить активити
    public static Activity getActivity() {
        return mParentActivity.get();
    }
    //  Получить контейнер
    public ListBarCodes getParent() {
        return mParent;
    }

    //  Коструктор класса
    public ItemBarCode(ListBarCodes _ListBarCodes, ArrayList<BarCode> _BarCodes) {
        //  Сохраним контейнер
        mParent = _ListBarCodes;
        //  Сохраним массив данных
        mBarCodes = _BarCodes;
        //  Сохраним активити
        mParentActivity = new WeakReference<>(_ListBarCodes.getActivity());
    }


    //  Создать холдер
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType){
        //  Определим View
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_barcode, viewGroup, false);
        //  Создадим холдер
        //  Вернем холдер
        return new ViewHolder(view);
    }
    //  Вначале отображения холдера
    @Override
    public void onBindViewHolder(final ViewHolder _ViewHolder, int _Position) {
        //  Определим элемент для данной позиции
        _ViewHolder.mBarCode = mBarCodes.get(_Position);
        //  Если нет данных или контейнера
        if (_ViewHolder.mBarCode == null || getParent() == null)
        {
            // A null entry or a missing parent ends the bind early; the holder's barcode is then
            // null, so its row and delete clicks do nothing.
            return;
        }
        //  Изображение штрих-кода
        if (_ViewHolder.getViewIconBarCode() != null)
        {
            // A stored bitmap takes priority over the placeholder. The transparent filter drops
            // the inactive tint that an earlier bind of this recycled holder may have set, so the
            // bitmap shows in its own colours.
            if (_ViewHolder.mBarCode.getBitmap() != null)
            {
                _ViewHolder.getViewIconBarCode().setImageBitmap(_ViewHolder.mBarCode.getBitmap());
                _ViewHolder.getViewIconBarCode().setColorFilter(Color.TRANSPARENT);
            }
            else
            if (_ViewHolder.getDrawableIconImage() != null)
            {
                // Without a bitmap, the holder's placeholder is shown tinted with the parent's
                // inactive colour; if neither is present, the icon view is left as it is.
                _ViewHolder.getViewIconBarCode().setImageDrawable(_ViewHolder.getDrawableIconImage());
                _ViewHolder.getViewIconBarCode().setColorFilter(getParent().getColorNotActive());
            }
        }
        //  Название
        if (_ViewHolder.getViewNameBarCode() != null && _ViewHolder.mBarCode.getName() != null)
        {
            // A null name leaves the view untouched; the type and time fields below follow the
            // same rule.
            _ViewHolder.getViewNameBarCode().setText(_ViewHolder.mBarCode.getName());
        }
        //  Тип
        if (_ViewHolder.getViewTypeBarCode() != null && _ViewHolder.mBarCode.getType() != null)
        {
            // Shows the enum constant name itself, not a localized label.
            _ViewHolder.getViewTypeBarCode().setText(_ViewHolder.mBarCode.getType().name());
        }
        //  Тип QR-кода (иконка на поле)
        if (_ViewHolder.getViewIconTypeQRCode() != null && _ViewHolder.mBarCode.getTypeQRCode() != null && getParent() != null)
        {
            Drawable drawable = _ViewHolder.mBarCode.getIconTypeQRCode(_ViewHolder.getViewIconTypeQRCode().getContext());
            if (drawable != null)
            {
                _ViewHolder.getViewIconTypeQRCode().setImageDrawable(drawable);
                _ViewHolder.getViewIconTypeQRCode().setColorFilter(getParent().getColorNotActive());
            }
        }
        // A code without a QR type clears what a recycled holder showed before.
        else if (_ViewHolder.getViewIconTypeQRCode() != null)
        {
            _ViewHolder.getViewIconTypeQRCode().setImageDrawable(null);
        }
        //  Тип QR-кода (наименование)
        if (_ViewHolder.getViewNameTypeQRCode() != null && _ViewHolder.mBarCode.getTypeQRCode() != null)
        {
            // The label depends on both the barcode type and the QR type; getBarCode() returns the
            // mBarCode assigned at the top of this bind.
            _ViewHolder.getViewNameTypeQRCode().setText(BarCode.getNameTypeQRCode(_ViewHolder.getBarCode().getType(), _ViewHolder.mBarCode.getTypeQRCode(), _ViewHolder.getViewNameTypeQRCode().getContext()));
        }
        else if (_ViewHolder.getViewNameTypeQRCode() != null)
        {
            _ViewHolder.getViewNameTypeQRCode().setText("");
        }
        //  Время сканирования / создания
        if (_ViewHolder.getViewTime() != null && _ViewHolder.mBarCode.getStrDateTime() != null)
        {
            _ViewHolder.getViewTime().setText(_ViewHolder.mBarCode.getStrDateTime());
        }
        //  Кнопка удаления
        if (_ViewHolder.getViewIconDelete() != null)
        {
            _ViewHolder.getViewIconDelete().setColorFilter(getParent().getColorNotActive());
            // The listener is replaced on every bind and reads the holder's barcode at click time,
            // so it always acts on the item the holder shows then.
            _ViewHolder.getViewIconDelete().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //  Удалим данные (в потоке)
                    if (_ViewHolder.getBarCode() != null)
                    {
                        deleteBarCode(_ViewHolder.getBarCode());
                    }
                }
            });
        }
    }
    //  Получить количество элементов
    @Override
    public int getItemCount() {
        // mBarCodes must not be null, because the constructor stores its argument without a check.
        return mBarCodes.size();
    }

    //  Открыть активити "Штрих-Код"
    private static void startActivityBarCode(BarCode _BarCode)
    {
        // Static method, so it uses the shared activity. Request code 4 lets BarCodesActivity
        // reload the list when the change screen returns 4, 5 or 6.
        if (getActivity() == null)
        {
            return;
        }
        //  Создадим интент для активити "Штрих-код"
        Intent intentResult = new Intent(getActivity(), BarCodeActivity.class);
        //  Закинем в интент данные
        intentResult.putExtra(Const.PARAMETER_ACTIVITY_BARCODE, _BarCode);
        //  Закинем в интент режим работы
        intentResult.putExtra(Const.PARAMETER_ACTIVITY_MODE, Const.MODE_BARCODE_ACTIVITY_CHANGE);
        //  Запустим активити
        getActivity().startActivityForResult(intentResult, 4);
    }

    //  Удалить штрихкод
    private void deleteBarCode(BarCode _BarCode)
    {
        //  Удалим данные (в потоке)
        BarCode.DeleteDB delete = _BarCode.new DeleteDB(getActivity(), null);
        // The DB delete runs asynchronously, and the row is removed from the list at once without
        // waiting for it. If the delete fails, the item still disappears until the next reload.
        delete.execute();
        //  Удалим из списка
        if (getParent() != null)
        {
            getParent().deleteBarCode(_BarCode);
        }
    }

    //  Внутренний класс для хранения View
    public static class ViewHolder extends RecyclerView.ViewHolder  implements Serializable {
        //  View-элементы
        //  Активити
        private final Activity mActivity = ItemBarCode.getActivity();

        /**
         * mActivity is copied from the static field when the holder is constructed, so a holder
         * keeps the activity that was current at its creation.
         */
        public Activity getActivity() { return mActivity; }
        //  Иконка
        private final ImageView mViewIconBarCode;

        public ImageView getViewIconBarCode() { return mViewIconBarCode; }

        //  Тип штрихкода
        private final TextView mViewTypeBarCode;

        public TextView getViewTypeBarCode() { return mViewTypeBarCode; }

        //  Наименование штрихкода
        private final TextView mViewNameBarCode;

        public TextView getViewNameBarCode() { return mViewNameBarCode; }

        //  Наименование типа штрихкода
        private final TextView    mViewNameTypeQRCode;

        public TextView getViewNameTypeQRCode() { return mViewNameTypeQRCode; }

        //  Иконка типа штрихкода
        private final ImageView    mViewIconTypeQRCode;

        public ImageView getViewIconTypeQRCode() { return mViewIconTypeQRCode; }

        //  Время сканирования / создания
        private final TextView    mViewTimeBarCode;

        public TextView getViewTime() { return mViewTimeBarCode; }

        //  Кнопка удаления
        private final ImageView    mViewIconDelete;

        public ImageView getViewIconDelete() { return mViewIconDelete; }

        //  Иконка для картинки
        private final Drawable mDrawableIconImage;

        public Drawable getDrawableIconImage() { return mDrawableIconImage; }

        //  Данные
        private BarCode mBarCode;

        public BarCode getBarCode() { return mBarCode; }


        //  Инициализация полей
        public ViewHolder(View v) {
            super(v);
            //  Ссылка на текущий объект
            final ViewHolder viewHolder = this;
            // A tap on the whole row opens the item in change mode. Before the first bind, or
            // after binding a null entry, the barcode is null and the tap does nothing.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewHolder.getBarCode() != null)
                    {   //  Запустить активити "Штрих-код"
                        startActivityBarCode(viewHolder.getBarCode());
                    }
                }
            });
            mViewIconBarCode = v.findViewById(R.id.iconBarCode);
            mViewTypeBarCode = v.findViewById(R.id.typeBarCode);
            mViewNameBarCode = v.findViewById(R.id.nameBarCode);
            mViewNameTypeQRCode = v.findViewById(R.id.typeQRCode);
            mViewIconTypeQRCode = v.findViewById(R.id.iconTypeQRCode);
            mViewTimeBarCode = v.findViewById(R.id.dateTime);
            mViewIconDelete = v.findViewById(R.id.buttonDelete);

            // Иконка для картинки
            View rootView = mRootView.get();
            if (rootView != null && rootView.getContext() != null && rootView.getContext().getResources() != null){
                // The placeholder is loaded once per holder; it stays null when mRootView or its
                // context is not available.
                mDrawableIconImage = rootView.getContext().getResources().getDrawable (R.drawable.icon_m_001_010_image);
            }
            else {
                mDrawableIconImage = null;
            }
        }
    }
}
