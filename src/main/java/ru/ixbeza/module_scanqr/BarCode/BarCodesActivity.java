package ru.ixbeza.module_scanqr.BarCode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import ru.ixbeza.module_scanqr.Const;
import ru.ixbeza.module_scanqr.R;
import ru.ixbeza.module_scanqr.SQLite.DB;

/**
 * Screen with the list of stored barcodes. It loads them from the DB in a background task on
 * create, and again whenever a child screen returns result code 4, 5 or 6.
 */
public class BarCodesActivity extends Activity {
    //  Контекст
    private Context mContext;

    private Context getContext() { return mContext; }

    //  Активити
    private Activity mActivity;

    private Activity getActivity() { return mActivity; }

    //  Панель
    private Toolbar mToolBar;

    private Toolbar getToolBar() { return mToolBar; }

    //  Список штрих-кодов
    private ListBarCodes mListBarCodes;

    private ListBarCodes getListBarCodes() { return mListBarCodes; }

    //  Контейнер для списка штрих-кодов
    private View mContainerListBarCodes;

    private View getContainerListBarCodes() { return mContainerListBarCodes; }

    //---------------------------------------------------------------------------------------------------------

    //  Создание, загрузка интерфейса пользователя
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before init(), because init() looks its views up by id and
        // findViewById finds nothing before this.
        setContentView(R.layout.activity_barcodes);
        //  Запретим поворот интерфейса
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //  Выполним инициализацию
        init();
        //  Запросим из БД список штрихкодов
        // The query runs off the UI thread, so the list first appears empty (created with null
        // data in init) and is filled in onPostExecute.
        new GetBarCodesFromDB().execute();
    }

    //  Активити стало видимым
    @Override
    protected void onStart() {
        super.onStart();
    }

    //  Активити стало невидимым
    @Override
    protected void onStop() {
        super.onStop();
    }

    //  Активити стало активным, с ним взаимодействует пользователь
    @Override
    protected void onResume() {
        super.onResume();
    }

    //******************************************************************************
    @Override
    //  Обработчик результата вызова активити
    public void onActivityResult(int _RequestCode, int _ResultCode, Intent _Intent)
    {
        super.onActivityResult(_RequestCode, _ResultCode, _Intent);
        // Only these result codes cause a reload; any other code, including a cancelled child,
        // leaves the list as it is. A reload fetches the whole list again rather than patching
        // single rows.
        if (_ResultCode == Const.RETURN_FROM_QR_ACTIVITY || _ResultCode == Const.RETURN_FROM_QR_ACTIVITY_ADD_MODE_SAVED || _ResultCode == Const.RETURN_FROM_QR_ACTIVITY_CHANGE_MODE){
            //  Запросим из БД список штрихкодов
            new GetBarCodesFromDB().execute();
        }
    }


    //  Выполнение инициализации
    private void init()
    {
        //  Контекст
        mContext = this;
        //  Активити
        mActivity = this;
        //  Получим ссылки на элементы разметки
        mToolBar = findViewById(R.id.ToolBar);
        mContainerListBarCodes = findViewById(R.id.containerListBarCodes);


        //  Проинициализируем кнопки панели
        initButtons();
        //  Создадим список штрих-кодов
        mListBarCodes = new ListBarCodes(this);
        // The list is created with null data so its container exists before the async load ends;
        // onPostExecute calls init again only if isReady() is still false.
        mListBarCodes.init(null, getContainerListBarCodes());
    }

    //  Инициализация кнопок
    private void initButtons()
    {
        //  Кнопка "Добавить"
        FloatingActionButton buttonAdd = findViewById(R.id.buttonAddBarCode);
        // Opens BarCodeActivity in add mode with request code 4, the same code the list rows use,
        // so both paths return through onActivityResult.
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //  Создадим интент для активити "Штрих-код"
                Intent intentResult = new Intent(getActivity(), BarCodeActivity.class);
                //  Закинем в интент режим работы
                intentResult.putExtra(Const.PARAMETER_ACTIVITY_MODE, Const.MODE_BARCODE_ACTIVITY_ADD);
                //  Запустим активити
                getActivity().startActivityForResult(intentResult, 4);
            }
        });

        ImageView buttonBack = findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //  Завершим работу с данным окном
                setResult(Const.RETURN_FROM_LIST_QR_ACTIVITY);
                finish();
            }
        });


    }

    @Override
    protected void onUserLeaveHint() {   }

    //---------------------------------------------------------------------------------------------------------------------------------------------------

    //  Класс для извлечения списка штрихкодов
    private class GetBarCodesFromDB extends AsyncTask<Void, Void, Void> {
        //  Флаг - успешность выполнения запроса
        boolean mResultSelect = false;

        //  Получить флаг
        public boolean isSelect() { return mResultSelect; }

        //  Результат выборки штрихкодов
        ArrayList<BarCode> mBarCodes;

        //  Конструктор
        public GetBarCodesFromDB() { }

        //  До
        @Override protected void onPreExecute() {  }

        //  Выполнить в потоке
        @Override
        protected Void doInBackground(Void... params) {
            // With no context the flag stays false, and onPostExecute then leaves the list
            // untouched.
            if (getContext() == null)
            {   //  Установим флаг
                mResultSelect = false;
                return null;
            }
            //  Подключиться к БД
            DB db = new DB(getContext());
            // If the connection fails, nothing is selected and the current list content is kept.
            if (!db.connect())
            {   //  Установим флаг
                mResultSelect = false;
                return null;
            }
            //  Получим список штрих-кодов
            mBarCodes = db.selectBarCodes();
            //  Отключимся от БД
            db.close();
            //  Если были ошибки
            if (mBarCodes == null) mResultSelect = false;
            else                   mResultSelect = true;
            //  Вернем признак исполнения
            return null;
        }

        //  После
        @Override
        protected void onPostExecute(Void result) {
            // A null result from selectBarCodes counts as failure and does not clear the shown
            // list; an empty list counts as success and is passed to update.
            if (!isSelect() || mBarCodes == null) return;
            if (getListBarCodes() != null){
                //  Инициализация списка
                if (!getListBarCodes().isReady()) getListBarCodes().init(null, getContainerListBarCodes());
                //  Добавление
                getListBarCodes().update(mBarCodes);
            }
        }
    }

    //---------------------------------------------------------------------------------------------------------------------------------------------------
}
