/*
 * Shows the books of one testament as a list and routes the user to reading, search or bookmarks,
 * with the same network-gated banner ad. The title and id_testament arrive as intent extras.
 * onCreate opens the database and starts LoadAllCategories, which queries that testament's books
 * into data off the main thread and then binds them through a SimpleAdapter. Tapping a book opens
 * ItemActivity at chapter 1, verse 0. The Search and Archive buttons, handled by onClick, open
 * SearchActivity and BookmarkActivity.
 */
package by.welveto.prj_bible_wnt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CtgrActivity extends Activity implements View.OnClickListener {

    // имена атрибутов для Map
    private static final String ITEM_ID = "id";
    /**
     * Keys of each book Map, equal to the column names read from ntd_wnt_book and to the adapter's
     * from array.
     */
    private static final String ITEM_BOOK = "book";
    private static final String ITEM_COUNT_CHAPTER = "count_chapter";

    /**
     * Shown in the loader's onPreExecute and dismissed in its onPostExecute.
     */
    private ProgressDialog pDialog;

    final String LOG_TAG = "LogCtgr";

    DBHelper dbHelper;
    /**
     * Allocated once in onCreate and filled by the loader; the loader runs only from onCreate, so
     * rows are not added twice.
     */
    ArrayList<Map<String, Object>> data;
    SQLiteDatabase db;

    // помощник для Internet
    ConnectivityManager connManager;
    // интернет сеть Мобильная?
    NetworkInfo iMob;
    // интернет сеть WiFi?
    NetworkInfo iWiFi;

    Button btnArchiv;
    Button btnSearch;

    // intent for button-list View обычный
    Intent objItems;
    /**
     * Holds the intent that started this screen, which supplies the title and id_testament.
     */
    Intent objCtgrs;
    Intent objBookmark;
    Intent objSearch;

    /**
     * Can be null if the starting intent carried no id_testament; the query then binds an empty
     * string in its place.
     */
    String idTestament;
    ListView lvCtgrs;
    TextView tvTitle;

    // fonts,
    Typeface FontShKJV;
    Typeface FontTahoma;

    private LinearLayout llAdmob;
    private AdView adView;
    private AdRequest adRequest;

    // метод вывода баннера
    protected void showAdNS() {
        // A null NetworkInfo for a type counts as not connected, as the checks below show.
        iMob = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        iWiFi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Проверяет подключение к Мобильной сети
        // Проверяет подключение к WiFi
        if (!((iMob != null && iMob.isConnected()) || (iWiFi != null && iWiFi.isConnected()))) {
            return;
        }

        // The flag turns true only in the completion callback, after adView has been added to
        // llAdmob.
        if (!iBannerFlag) {
            // Запускаем определение рекламодателей
            // Start loading the ad in the background.
            MobileAds.initialize(CtgrActivity.this,
                    new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                            adRequest = new AdRequest.Builder().build();

                            // помещаем рекламу в разметку
                            llAdmob.addView(adView);
                            // начинаем загрузку рекламы
                            adView.loadAd(adRequest);

                            iBannerFlag = true;
                        }
                    });
        }
    }


    /**
     * Declared after showAdNS, but as an instance field it is initialised before onCreate calls
     * that method.
     */
    Boolean iBannerFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // скрываем Title экрана
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Comes after requestWindowFeature, which must run before any content is set.
        setContentView(R.layout.activity_ctgr);

        // объект для создания и управления версиями БД
        dbHelper = new DBHelper(this);

        // Создаем AdView, указываем рекламодателя, id рекламного блока
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        // указваем размер рекламы
        adView.setAdSize(AdSize.BANNER);

        llAdmob = findViewById(R.id.llAdmob);

        // создаем помощника для Internet
        connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // вызываем процедуру определения показа Баннера
        showAdNS();

        FontShKJV = Typeface.createFromAsset(getAssets(), "fonts/minster1.ttf");
        FontTahoma = Typeface.createFromAsset(getAssets(), "fonts/tahoma.ttf");

        // связываем переменные
        tvTitle = findViewById(R.id.tvTitle);
        // задаем FontShKJV для Title
        tvTitle.setTypeface(FontShKJV);

        // Both buttons share this activity as their listener, and onClick tells them apart by view
        // id.
        btnArchiv = findViewById(R.id.btnArchiv);
        // задаем обработчик
        btnArchiv.setOnClickListener(this);

        btnSearch = findViewById(R.id.btnSearch);
        // задаем обработчик
        btnSearch.setOnClickListener(this);

        // получаем данные из предк.Активности
        objCtgrs = getIntent();
        // приняли title Навигации и id Testament
        tvTitle.setText(objCtgrs.getStringExtra("title"));
        idTestament = objCtgrs.getStringExtra("id_testament");

        lvCtgrs = findViewById(R.id.item_list);

        // ArrayList для хранения рубрик Category
        data = new ArrayList<Map<String, Object>>();

        // intent for button-list View обычный
        objItems = new Intent(this, ItemActivity.class);

        // Each intent is built once and reused; objSearch receives fresh extras on every Search
        // click.
        objBookmark = new Intent(this, BookmarkActivity.class);

        objSearch = new Intent(this, SearchActivity.class);

        // подключаемся к БД, если надо - создаем
        db = dbHelper.getWritableDatabase();

        // показать все рубрики Category
        new LoadAllCategories().execute();

    }

    // класс помощник: класс для создания и управления версиями БД
    class DBHelper extends SQLiteOpenHelper {

        /**
         * Version 1 with empty onCreate and onUpgrade: no schema is created here, so the
         * ntd_wnt_book table must already be in the dbBibleWNT file.
         */
        public DBHelper(Context context) {
            // конструктор суперкласса
            super(context, "dbBibleWNT", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    // -------------------  метод "Lifecycle"  ------------------------
    public void onPause() {
        // Pause and resume keep the banner active only while the screen is in the foreground.
        adView.pause();
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        adView.resume();
    }

    public void onDestroy() {
        // Releases the banner first, then closing dbHelper closes the db opened in onCreate.
        adView.destroy();
        dbHelper.close();
        super.onDestroy();
    }

    // ----------  обработчик кнопок Design  -----------

    public void onClick(View v) {
        // Only the two buttons registered in onCreate reach this switch; any other id falls
        // through with no action.
        switch (v.getId()) {
            case R.id.btnSearch:
                // отправляем id_testament, id_book, title search
                objSearch.putExtra("id_testament", idTestament);
                // An empty id_book is sent along with the testament id and the title currently
                // shown in tvTitle.
                objSearch.putExtra("id_book", "");
                objSearch.putExtra("title", tvTitle.getText().toString());
                startActivity(objSearch);
                break;
            // BookmarkActivity is started without asking for a result.
            case R.id.btnArchiv:
                startActivity(objBookmark);
                break;
        }
    }

    //----------  старт асинхронного потока (Background Async Task) -----------
    // Показать все Рубрики Категорий
    // (AsyncTask<параметры doInBackground, onProgressUpdate, результат onPostExecute>)
    class LoadAllCategories extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(CtgrActivity.this);
            pDialog.setMessage("Loading...");

            pDialog.setIndeterminate(false);
            // Not cancelable, so it stays up until the list is built.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {

            // запрашиваем список книг выбранного завета
            Log.d(LOG_TAG, "--- Show rows for id_testament: ntd_wnt_book  ---");
            String sqlQuery = "SELECT * FROM ntd_wnt_book WHERE id_testament=? ORDER BY id";
            // Android rejects null selection arguments, so a missing id_testament is bound as an
            // empty string and matches only rows whose id_testament equals that.
            Cursor cursor = db.rawQuery(sqlQuery, new String[]{idTestament == null ? "" : idTestament});

            // An empty result leaves data empty and the list shows no rows.
            if (cursor.moveToFirst()) {
                // определяем номера столбцов по имени в выборке
                int id_Column = cursor.getColumnIndex("id");
                int bookColumn = cursor.getColumnIndex("book");
                int countc_Column = cursor.getColumnIndex("count_chapter");

                // Values are stored as Integer and String; SimpleAdapter converts them to text
                // when it binds a row.
                do {
                    // создаем новый Map
                    Map<String, Object> itemBook;
                    itemBook = new HashMap<String, Object>();

                    itemBook.put(ITEM_ID, cursor.getInt(id_Column));
                    itemBook.put(ITEM_BOOK, cursor.getString(bookColumn));
                    itemBook.put(ITEM_COUNT_CHAPTER, cursor.getInt(countc_Column));

                    // добавляем Map в ArrayList
                    data.add(itemBook);

                } while (cursor.moveToNext());
            } else
                Log.d(LOG_TAG, "0 rows");
            cursor.close();

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // dismiss the dialog
            pDialog.dismiss();

            // updating UI
            runOnUiThread(new Runnable() {
                public void run() {
                    // Keys pair with view ids by position: id goes to tvId, the book name to
                    // btnBook's text, and count_chapter to tvCount_chapter.
                    String[] from = {"id", "book", "count_chapter"};
                    int[] to = {R.id.tvId, R.id.btnBook, R.id.tvCount_chapter};

                    // создаем адаптер
                    SimpleAdapter sAdapterCtgr = new SimpleAdapter(CtgrActivity.this, data, R.layout.list_ctgr, from, to) {

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            // обычная разметка
                            ViewGroup row = (ViewGroup) super.getView(position, convertView, parent);

                            // заполняем список view-компонентами из разметки
                            final TextView tvId = row.findViewById(R.id.tvId);
                            // получаем данные
                            final TextView tvCount_chapter = row.findViewById(R.id.tvCount_chapter);

                            // tvChapters is not in the to array, so it is filled here. It reads
                            // tvCount_chapter after super.getView has bound it for this position,
                            // so a book with count_chapter 28 shows "(Chapters: 28)".
                            TextView tvNum_chapter = row.findViewById(R.id.tvChapters);
                            final Button btnBook = row.findViewById(R.id.btnBook);

                            // Set on every getView call because recycled rows come back through
                            // here.
                            btnBook.setTypeface(FontTahoma);
                            tvNum_chapter.setText("(Chapters: " + tvCount_chapter.getText().toString() + ")");

                            //  обработчик Кнопки
                            btnBook.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // передаем данные книги, глава 1 и стих 0 по умолчанию
                                    objItems.putExtra("id_book", tvId.getText().toString());
                                    // The book name is taken from the button's own text, which the
                                    // adapter bound from the book column.
                                    objItems.putExtra("book", btnBook.getText().toString());
                                    objItems.putExtra("count_chapter", tvCount_chapter.getText().toString());
                                    // A book always opens at chapter 1 and verse 0, passed as
                                    // strings like the other extras.
                                    objItems.putExtra("num_chapter", "1");
                                    objItems.putExtra("num_verse", "0");
                                    // The list stays open after this, so going back returns to the
                                    // books.
                                    startActivity(objItems);
                                }
                            });

                            return row;
                        }
                    };

                    // отправляем данные адаптеру
                    lvCtgrs.setAdapter(sAdapterCtgr);
                }
            });
        }
    }
}
