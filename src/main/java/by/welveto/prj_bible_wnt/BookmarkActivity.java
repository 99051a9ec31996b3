/*
 * Lists the saved bookmarks from the local SQLite database, lets the user open or delete each one,
 * and shows a banner ad when a network is connected. onCreate opens the database, prepares the
 * AdView and fonts, and starts LoadAllBookmarks. That task fills the shared data list off the main
 * thread, then builds a SimpleAdapter over it. Each row's views hold that bookmark's values as
 * text, and the row buttons read them back either to launch ItemActivity at the bookmarked chapter
 * and verse or to delete the row and rerun the loader. tPos, updated on scroll, carries the list
 * position across those reloads.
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
import android.widget.AbsListView;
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

public class BookmarkActivity extends Activity {

    // имена атрибутов для Map
    private static final String ITEM_ID_BOOK = "id_book";
    /**
     * Keys of each row Map. Their values equal the query's column names and the adapter's from
     * array, which uses the same strings as literals, so renaming a key means changing both
     * places.
     */
    private static final String ITEM_ID = "id";
    private static final String ITEM_BOOK = "book";
    private static final String ITEM_COUNT_CHAPTER = "count_chapter";
    private static final String ITEM_TITLE_BOOKMARK = "title_bookmark";
    private static final String ITEM_NUM_CHAPTER = "num_chapter";
    private static final String ITEM_NUM_VERSE = "num_verse";

    final String LOG_TAG = "LogBookmark";

    /**
     * Created anew in every loader's onPreExecute and dismissed in its onPostExecute; it is a
     * field so both steps reach the same dialog.
     */
    private ProgressDialog pDialog;

    DBHelper dbHelper;
    /**
     * Replaced with a fresh list by every doInBackground run, then handed to the adapter built in
     * onPostExecute.
     */
    ArrayList<Map<String, Object>> data;
    /**
     * Opened writable once in onCreate and shared by the background query and the delete handler;
     * it is closed through dbHelper in onDestroy.
     */
    SQLiteDatabase db;

    // помощник для Internet
    ConnectivityManager connManager;
    // интернет сеть Мобильная?
    NetworkInfo iMob;
    // интернет сеть WiFi?
    NetworkInfo iWiFi;

    // variable button-list View обычный
    Intent objItems;

    ListView lvBookmark;
    TextView tvTitle;
    /**
     * Index of the first visible row, kept by the scroll listener and applied with setSelection
     * after each reload, so deleting a bookmark does not send the list back to the top.
     */
    int tPos = 0;

    // баннер уже показан?
    Boolean iBannerFlag = false;

    // fonts,
    Typeface FontShKJV;
    Typeface FontTahoma;

    /**
     * Layout container that receives adView only after the ads SDK reports that initialization is
     * complete.
     */
    private LinearLayout llAdmob;
    private AdView adView;
    private AdRequest adRequest;

    // метод вывода баннера
    protected void showAdNS() {
        // Each network type is queried separately; getNetworkInfo can return null for a type the
        // device lacks, hence the null checks below.
        iMob = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        iWiFi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Проверяет подключение к Мобильной сети
        // Проверяет подключение к WiFi
        if (!((iMob != null && iMob.isConnected()) || (iWiFi != null && iWiFi.isConnected()))) {
            // With neither network connected no ad is requested and the banner area stays empty.
            return;
        }

        // The flag is set only inside the completion callback, so once a banner is shown a later
        // call does not try to add the same adView, which already has a parent, a second time.
        if (!iBannerFlag) {
            // Запускаем определение рекламодателей
            // Start loading the ad in the background.
            MobileAds.initialize(BookmarkActivity.this,
                    new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                            // Runs when MobileAds.initialize completes; the view is attached
                            // before loadAd so the loaded banner already sits in the layout.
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


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // скрываем Title экрана
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Comes after requestWindowFeature, which Android accepts only before the content view is
        // set.
        setContentView(R.layout.activity_bookmark);

        // объект для создания и управления версиями БД
        dbHelper = new DBHelper(this);

        // Создаем AdView, указываем рекламодателя, id рекламного блока
        adView = new AdView(this);
        // The unit id and the banner size must both be set on the AdView before loadAd runs in the
        // callback.
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        // указваем размер рекламы
        adView.setAdSize(AdSize.BANNER);

        llAdmob = findViewById(R.id.llAdmob);

        // создаем помощника для Internet
        connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // вызываем процедуру определения показа Баннера
        showAdNS();

        // Typefaces are read from the app's assets folder; FontTahoma is applied to each row's
        // bookmark button in getView.
        FontShKJV = Typeface.createFromAsset(getAssets(), "fonts/minster1.ttf");
        FontTahoma = Typeface.createFromAsset(getAssets(), "fonts/tahoma.ttf");

        // связываем переменные
        tvTitle = findViewById(R.id.tvTitle);
        // задаем FontShKJV для Title
        tvTitle.setTypeface(FontShKJV);

        lvBookmark = findViewById(R.id.item_list);

        // запоминаем позицию прокрутки списка
        lvBookmark.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.d(LOG_TAG, "scrollState = " + scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.d(LOG_TAG, "scroll: firstVisibleItem = " + firstVisibleItem + ", visibleItemCount" + visibleItemCount + ", totalItemCount" + totalItemCount);
                // Only the first visible index is kept; the other values are just logged.
                tPos = firstVisibleItem;
            }
        });

        // variable button-list View обычный
        objItems = new Intent(this, ItemActivity.class);

        // подключаемся к БД, если надо - создаем
        db = dbHelper.getWritableDatabase();

        // показать все закладки
        new LoadAllBookmarks().execute();

    }


    // класс помощник: класс для создания и управления версиями БД
    class DBHelper extends SQLiteOpenHelper {

        /**
         * Opens the database file named dbBibleWNT at version 1. onCreate and onUpgrade add no
         * tables, so the queries in this activity rely on ntd_wnt_bookmark and ntd_wnt_book
         * already existing in that file.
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
        // The banner is paused before the activity's own pause and resumed after its resume, so it
        // is active only while the screen is in the foreground.
        adView.pause();
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        adView.resume();
    }

    public void onDestroy() {
        // Releases the AdView's resources and the database connection before the activity is torn
        // down.
        adView.destroy();
        dbHelper.close();
        super.onDestroy();
    }

    //----------  старт асинхронного потока (Background Async Task) -----------
    // Показать все Закладки
    // (AsyncTask<параметры doInBackground, onProgressUpdate, результат onPostExecute>)
    class LoadAllBookmarks extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(BookmarkActivity.this);
            pDialog.setMessage("Loading...");

            pDialog.setIndeterminate(false);
            // Not cancelable, so the user cannot close it before onPostExecute dismisses it once
            // the list is ready.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            // ArrayList для хранения закладок
            data = new ArrayList<Map<String, Object>>();

            // запрашиваем список закладок
            Log.d(LOG_TAG, "--- Show rows for id_testament: ntd_wnt_book  ---");
            // Inner join: a bookmark whose id_book has no matching book row is left out. Rows are
            // sorted by id descending, so bookmarks with ids 3, 7 and 12 are listed as 12, 7, 3.
            Cursor cursor = db.rawQuery("SELECT bm.*, b.book, b.count_chapter FROM ntd_wnt_bookmark bm, ntd_wnt_book b WHERE bm.id_book=b.id ORDER BY id DESC", null);
            // moveToFirst is false for an empty result, so with no bookmarks data stays empty and
            // the adapter shows an empty list.
            if (cursor.moveToFirst()) {
                // определяем номера столбцов по имени в выборке
                int id_Column = cursor.getColumnIndex("id");
                // Indexes are resolved once before the loop because they are the same for every
                // row of the cursor.
                int titleColumn = cursor.getColumnIndex("title_bookmark");
                int bookColumn = cursor.getColumnIndex("book");
                int idBookColumn = cursor.getColumnIndex("id_book");
                int countc_Column = cursor.getColumnIndex("count_chapter");
                int numc_Column = cursor.getColumnIndex("num_chapter");
                int numv_Column = cursor.getColumnIndex("num_verse");

                // Each row becomes its own HashMap. Ids, chapter count, chapter and verse are
                // stored as Integer, and SimpleAdapter later turns them into text on the row's
                // views.
                do {
                    // создаем новый Map
                    Map<String, Object> itemBookmark;
                    itemBookmark = new HashMap<String, Object>();

                    itemBookmark.put(ITEM_ID, cursor.getInt(id_Column));
                    itemBookmark.put(ITEM_TITLE_BOOKMARK, cursor.getString(titleColumn));
                    itemBookmark.put(ITEM_BOOK, cursor.getString(bookColumn));
                    itemBookmark.put(ITEM_ID_BOOK, cursor.getInt(idBookColumn));
                    itemBookmark.put(ITEM_COUNT_CHAPTER, cursor.getInt(countc_Column));
                    itemBookmark.put(ITEM_NUM_CHAPTER, cursor.getInt(numc_Column));
                    itemBookmark.put(ITEM_NUM_VERSE, cursor.getInt(numv_Column));

                    // добавляем Map в ArrayList
                    data.add(itemBookmark);

                } while (cursor.moveToNext());
            } else
                Log.d(LOG_TAG, "0 rows");
            // Reached on both paths, after the loop or after the empty-result log.
            cursor.close();

            // The return value is unused; onPostExecute works from the shared data field.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // dismiss the dialog
            pDialog.dismiss();

            // updating UI
            runOnUiThread(new Runnable() {
                public void run() {
                    // from[i] is bound to to[i]. In this order the title becomes the btnBookmark
                    // button's text and each number goes onto its own TextView. After setAdapter,
                    // the position saved in tPos is restored.
                    String[] from = { "id", "title_bookmark", "book", "id_book", "count_chapter", "num_chapter", "num_verse"};

                    int[] to = { R.id.tvId, R.id.btnBookmark, R.id.tvBook, R.id.tvId_book,
                            R.id.tvCount_chapter, R.id.tvNum_chapter, R.id.tvNum_verse};

                    // создаем адаптер
                    SimpleAdapter sAdapterBookmark = new SimpleAdapter(BookmarkActivity.this, data, R.layout.list_bookmark, from, to) {

                        @Override
                        public View getView(final int position, View convertView, ViewGroup parent) {
                            // обычная разметка
                            final ViewGroup row = (ViewGroup) super.getView(position, convertView, parent);

                            // заполняем список view-компонентами из разметки
                            final TextView tvId = row.findViewById(R.id.tvId);

                            // The row's TextViews hold this bookmark's values as strings. The
                            // click handlers read them at click time, so a recycled row reports
                            // the bookmark it currently shows.
                            final TextView tvId_book = row.findViewById(R.id.tvId_book);
                            // получаем данные
                            final TextView tvBook = row.findViewById(R.id.tvBook);
                            final TextView tvCount_chapter = row.findViewById(R.id.tvCount_chapter);
                            final TextView tvNum_chapter = row.findViewById(R.id.tvNum_chapter);
                            final TextView tvNum_verse = row.findViewById(R.id.tvNum_verse);

                            final Button btnTitle = row.findViewById(R.id.btnBookmark);
                            Button btnDel = row.findViewById(R.id.btnDel);

                            // Set on every getView call because recycled rows pass through here
                            // again.
                            btnTitle.setTypeface(FontTahoma);

                            //  обработчик Кнопки
                            btnTitle.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // отправляем данные Закладки
                                    objItems.putExtra("id_book", tvId_book.getText().toString());
                                    objItems.putExtra("book", tvBook.getText().toString());
                                    objItems.putExtra("count_chapter", tvCount_chapter.getText().toString());
                                    objItems.putExtra("num_chapter", tvNum_chapter.getText().toString());
                                    objItems.putExtra("num_verse", tvNum_verse.getText().toString());
                                    startActivity(objItems);

                                    // возвращаем результат вызова метода Активити-Item
                                    Intent itemBookmarkIntent = new Intent();
                                    // The result is set before finish, so a caller that started
                                    // this screen for a result receives close_for_items = 1 with
                                    // RESULT_OK.
                                    itemBookmarkIntent.putExtra("close_for_items", "1");
                                    setResult(RESULT_OK, itemBookmarkIntent);
                                    // Finishing removes the bookmark list, so going back from
                                    // ItemActivity does not return to it.
                                    finish();
                                }
                            });

                            //  обработчик Кнопки для удаления Закладки
                            btnDel.setOnClickListener(new View.OnClickListener() {
                                // Deletes the row whose id is shown in tvId, which is bound from
                                // the bookmark's id column. A new LoadAllBookmarks then rereads
                                // the table and builds a new adapter, and tPos keeps the scroll
                                // position.
                                public void onClick(View v) {
                                    // удаляем запись в базе с текущим ИД
                                    db.delete("ntd_wnt_bookmark", "id=?", new String[]{tvId.getText().toString()});
                                    // обновляем список БД
                                    new LoadAllBookmarks().execute();
                                }
                            });

                            return row;
                        }
                    };

                    // отправляем данные адаптеру
                    lvBookmark.setAdapter(sAdapterBookmark);
                    // устанавливаем выделение на текущей позиции
                    lvBookmark.setSelection(tPos);
                }
            });
        }
    }

}
