/*
 * Searches the verse text of the books picked by the launching intent for a lower-cased substring,
 * and lists each matching verse as a button that opens ItemActivity. Typing Enter or tapping the
 * search button stores the query in aSearch and starts LoadSearch. LoadSearch reads book rows from
 * SQLite on a background thread, parses one XML resource per chapter, and fills the shared data
 * list with one map per hit. On the main thread it then binds that list to lvSearch with the match
 * shown in red. A banner ad is added on creation when a mobile or Wi-Fi network is connected, and
 * a result from ItemActivity can close this screen as well.
 */
package by.welveto.prj_bible_wnt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SearchActivity extends Activity implements OnClickListener {

    /**
     * Kept as a field but never assigned here; the ad request in showAdNS is a local variable.
     */
    private AdRequest adRequest;
    private AdView adView;
    /**
     * Container the banner is added into, and only once the ads SDK has finished initialising.
     */
    private LinearLayout llAdmob;

    final String LOG_TAG = "LogSearch";
    /**
     * Created anew by every LoadSearch run and dismissed in its onPostExecute.
     */
    private ProgressDialog pDialog;
    ListView lvSearch;
    Button btnSearch;
    DBHelper dbHelper;
    /**
     * Request code used when starting ItemActivity, and checked again in onActivityResult.
     */
    final int REQUEST_CODE_ITEMS = 3;
    /**
     * objSearch is the intent that started this screen; objItems is one intent reused for every
     * verse tap, so each tap overwrites the previous extras.
     */
    Intent objSearch, objItems;
    TextView tvTitle;
    ConnectivityManager connManager;
    NetworkInfo iMob, iWiFi;
    /**
     * Becomes true only after a banner has been added, so the ad view is never added twice.
     */
    Boolean iBannerFlag = false;
    EditText eSearch;
    /**
     * Index of the first visible row, kept current by onScroll and restored after each new result
     * list is shown.
     */
    int tPos = 0;
    // база данных
    SQLiteDatabase db;
    /**
     * Written by the background search and read by the adapter on the main thread; each search
     * replaces it with a new list.
     */
    ArrayList<Map<String, Object>> data;
    Typeface FontShKJV, FontTahoma;
    /**
     * aSearch is the trimmed, lower-cased query; idTestament and idBook come from the intent and
     * choose which books are searched.
     */
    String aSearch, idTestament, idBook;

    // имена атрибутов для Map
    private static final String ITEM_ID_BOOK = "id_book";
    /**
     * These keys are used both to fill the result maps in doInBackground and as the from columns
     * of the adapter, so the two places must stay in step.
     */
    private static final String ITEM_BOOK = "book";
    private static final String ITEM_COUNT_CHAPTER = "count_chapter";
    private static final String ITEM_NUM_CHAPTER = "num_chapter";
    private static final String ITEM_NUM_VERSE = "num_verse";
    private static final String ITEM_VERSE = "verse";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //скрыть Title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_search);
        // Keeps the soft keyboard closed when the screen opens, until the user taps the search
        // field.
        getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Must exist before getWritableDatabase at the end of onCreate opens the database.
        dbHelper = new DBHelper(this);

        adView = new AdView(this);
        // The ad view is created and configured on every start, but it is placed on screen only by
        // showAdNS.
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adView.setAdSize(AdSize.BANNER);

        llAdmob = findViewById(R.id.llAdmob);

        connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Called once here; if no network is connected at this point, no banner appears for the
        // life of this screen.
        showAdNS();

        FontShKJV = Typeface.createFromAsset(getAssets(), "fonts/minster1.ttf");
        FontTahoma = Typeface.createFromAsset(getAssets(), "fonts/tahoma.ttf");

        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setTypeface(FontShKJV);

        // The title, the testament id and the book id are read from this intent, and together they
        // set the search scope.
        objSearch = getIntent();
        tvTitle.setText("Search: " + objSearch.getStringExtra("title"));
        idTestament = objSearch.getStringExtra("id_testament");
        idBook = objSearch.getStringExtra("id_book");

        eSearch = findViewById(R.id.eSearch);
        eSearch.setTypeface(FontTahoma);
        // Enter only starts a search when the trimmed text is not empty; returning true consumes
        // the key so the field gets no newline.
        eSearch.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)
                        && (eSearch.getText().toString().trim().length() > 0)
                ) {
                    // Lower-cased so the match in doInBackground and the highlight in getView both
                    // ignore case.
                    aSearch = eSearch.getText().toString().trim().toLowerCase();
                    nsHideKeybord();
                    new LoadSearch().execute();
                    return true;
                }
                // Every other key is left to the EditText's default handling.
                return false;
            }
        });

        btnSearch = findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(this);

        lvSearch = findViewById(R.id.item_list);
        // Only onScroll does real work here; it records the top row so that setSelection can
        // restore it.
        lvSearch.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Устанавливаем состояние скролла(scrollState):
                // SCROLL_STATE_FLING - полет (когда пальцем резко скролят в
                // любую сторону и пальцем не касаются изображения)
                // SCROLL_STATE_IDLE - ничегоделанья (когда все в покое, ни
                // скролят)
                // SCROLL_STATE_TOUCH_SCROLL - скролят (когда пальцем
                // скролят в любую сторону)

                Log.d(LOG_TAG, "scrollState = " + scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                //  firstVisibleItem - id первого отображаемого в настоящий момент элемента
                //  visibleItemCount - количество полностью или  частично отображаемых
                //  на экране элементов
                //  totalItemCount - общее количество элементов

                Log.d(LOG_TAG, "scroll: firstVisibleItem = "
                        + firstVisibleItem + ", " + "visibleItemCount"
                        + visibleItemCount + ", " + "totalItemCount"
                        + totalItemCount);

                tPos = firstVisibleItem;
            }
        });


        // Built once and filled with extras by each row's click listener.
        objItems = new Intent(this, ItemActivity.class);

        // соединяемся с БД
        db = dbHelper.getWritableDatabase();
        // An empty list here means the adapter has nothing to show until the first search
        // completes.
        data = new ArrayList<Map<String, Object>>();
    }

// Google AdMob
    protected void showAdNS() {
        iMob = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        iWiFi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Both checks must pass: at least one of the two network types is connected, and no banner
        // has been added yet.
        if (
                ((iMob != null && iMob.isConnected()) || (iWiFi != null && iWiFi.isConnected())) &&
                        (iBannerFlag == false)
        ) {

            // Инициализируем AdMob SDK (вызываем перед созданием рекламы).
            MobileAds.initialize(this, new
                    OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {

                            // Now, make a request for an ad and load it in the AdView.
                            AdRequest adRequest = new AdRequest.Builder().build();

                            // Runs in the SDK's completion callback, so the view is added only
                            // after initialisation.
                            llAdmob.addView(adView);
                            adView.loadAd(adRequest);

                            // Set after loadAd; the flag records that the view was added, not that
                            // an ad loaded.
                            iBannerFlag = true;
                        }
                    });
        }
    }

    //Метод для сокрытия клавиатуры
    public void nsHideKeybord() {
        // Hides the keyboard through the window's decor view token, so it works whichever view
        // currently has focus.
        if (getWindow() != null &&
                getWindow().getDecorView() != null) {
            InputMethodManager imm = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(
                    getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    @Override
    public void onPause() {
        // Pausing and resuming the ad view follows the activity lifecycle, so the ad does not run
        // while the screen is hidden.
        adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
    }

    @Override
    public void onDestroy() {
        adView.destroy();
        // Closes the database that dbHelper opened in onCreate.
        dbHelper.close();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Does the same check as the Enter key listener, so both ways of starting a search act
            // alike.
            case R.id.btnSearch:
                if (eSearch.getText().toString().trim().length() > 0) {
                    aSearch = eSearch.getText().toString().trim().toLowerCase();
                    nsHideKeybord();
                    new LoadSearch().execute();
                }
                break;
        }
    }

    /**
     * Opens the database named dbBibleWNT at version 1; its create and upgrade hooks are empty, so
     * nothing here builds or changes tables.
     */
    class DBHelper extends SQLiteOpenHelper {

        public DBHelper(Context context) {
            // конструктор суперкласса
            super(context, "dbBibleWNT", null, 1);
        }

        public void onCreate(SQLiteDatabase db) {
        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Runs one search: the progress dialog on the main thread, the database and XML scan in the
     * background, then list binding back on the main thread.
     */
    class LoadSearch extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(SearchActivity.this);
            pDialog.setMessage("Search...");
            pDialog.setIndeterminate(false);
            // Not cancelable, so the user cannot start another search while this one runs.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
//      SQL blocks start
            // A new list, because the adapter on screen still shows the previous results until
            // onPostExecute hands this one to the list.
            data = new ArrayList<Map<String, Object>>();
            String sqlQuery;
            String[] sqlArgs = null;
// get book's
            Log.d(LOG_TAG, "--- Get books for id_testament: ntd_wnt_book  ---");
            // The testament filter wins when both ids are set; the book filter applies only when
            // the testament id is empty, and with both empty every book is scanned.
            if (!idTestament.equals("")) {
                sqlQuery = "SELECT b.* " +
                        "FROM ntd_wnt_book b " +
                        "WHERE b.id_testament=? ORDER BY id";
                // Ids are passed as bound arguments rather than pasted into the SQL text.
                sqlArgs = new String[]{idTestament};
            } else if (!idBook.equals("")) {
                sqlQuery = "SELECT b.* " +
                        "FROM ntd_wnt_book b " +
                        "WHERE b.id=? ORDER BY id";
                sqlArgs = new String[]{idBook};
            } else {
                sqlQuery = "SELECT b.* " +
                        "FROM ntd_wnt_book b " +
                        "ORDER BY id";
            }
            Log.d(LOG_TAG, "--- Build SQL: " + sqlQuery);
            // Each returned book row drives the chapter loop below, in id order.
            Cursor c = db.rawQuery(sqlQuery, sqlArgs);
            // ставим позицию курсора на первую строку выборки
            // если в выборке нет строк, вернется false
            if (c.moveToFirst()) {
                // определяем номера столбцов по имени в выборке
                int idColIndex = c.getColumnIndex("id");
                int bookColIndex = c.getColumnIndex("book");
                int countChapterColIndex = c.getColumnIndex("count_chapter");

// get data
                int j;
                String sText;
                String[] aVerse;
                do {
                    // Chapters are numbered from 1 up to the book's count_chapter; e.g. a count of
                    // 3 parses chapters 1, 2 and 3.
                    for (j = 1; j <= c.getInt(countChapterColIndex); j++) {

                        try {
                            // Each chapter is its own XML resource, found through prepareXpp.
                            XmlResourceParser xppBReader = prepareXpp(c.getInt(idColIndex), j);
                            // A new array for each chapter; within a chapter, each verse
                            // overwrites the slots left by the one before.
                            aVerse = new String[5];
                            // ищем теги ------------------------------------------------------------------------------
                            sText = null;
                            // Walks every parser event until the end of the document, moving on
                            // with next() at the bottom of the loop.
                            while (xppBReader.getEventType() != XmlPullParser.END_DOCUMENT) {
                                if (xppBReader.getEventType() == XmlPullParser.END_TAG) {
                                    if (xppBReader.getName().equals("id")) {
                                        aVerse[0] = sText; // id
                                    }
                                    if (xppBReader.getName().equals("id_book")) {
                                        aVerse[1] = sText; // id_book
                                    }
                                    if (xppBReader.getName().equals("num_chapter")) {
                                        aVerse[2] = sText; // num_chapter
                                    }
                                    if (xppBReader.getName().equals("num_verse")) {
                                        aVerse[3] = sText; // num_verse
                                    }
                                    if (xppBReader.getName().equals("text_verse")) {
                                        aVerse[4] = sText; // text_verse
                                    }
                                    // A closing verse tag marks one complete verse, so the match
                                    // test runs only here, after all five fields are read.
                                    if (xppBReader.getName().equals("verse")) {
                                        Log.d(LOG_TAG, "DATA: " + aVerse[0]
                                                + "," + aVerse[1]
                                                + "," + aVerse[2]
                                                + ",'" + aVerse[3]
                                                + ",'" + aVerse[4]);
                                        // Plain substring match on the lower-cased verse; e.g. the
                                        // query "wept" matches "Jesus wept.".
                                        if (
                                                aVerse[4].trim().toLowerCase().contains(aSearch)
                                        ) {
                                            Map<String, Object> m = new HashMap<String, Object>();
                                            m.put(ITEM_ID_BOOK, aVerse[1]);
                                            // Book name and chapter count come from the current
                                            // database row, and the rest from the XML.
                                            m.put(ITEM_BOOK, c.getString(bookColIndex));
                                            m.put(ITEM_COUNT_CHAPTER, c.getInt(countChapterColIndex));
                                            m.put(ITEM_NUM_CHAPTER, aVerse[2]);
                                            m.put(ITEM_NUM_VERSE, aVerse[3]);
                                            m.put(ITEM_VERSE, aVerse[4]);
                                            data.add(m);
                                        }
                                    }
                                } else if (xppBReader.getEventType() == XmlPullParser.TEXT) {
                                    sText = xppBReader.getText();
                                }
                                xppBReader.next();
                            }
                            xppBReader.close();

                        } catch (XmlPullParserException e) {
                            // A parse or read failure skips the rest of that chapter only, and the
                            // scan goes on with the next one.
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } while (c.moveToNext());
            } else
                Log.d(LOG_TAG, "0 rows");
            // Closed after every book row has been read.
            c.close();
            // The result is not used; the hits are passed through the data field.
            return null;
        }

        /**
         * Builds the resource name from the book id and chapter number, e.g. book 3 chapter 2
         * gives bwnt_3_2, and looks it up among this package's xml resources.
         */
        public XmlResourceParser prepareXpp(int idBook, int chapNum) {
            return getResources()
                    .getXml(getResources()
                    .getIdentifier("bwnt_" + idBook + "_" + chapNum, "xml", getPackageName()));
        }

        protected void onPostExecute(String result) {
            // Dismissed before the list is rebuilt, so the dialog never covers the new results.
            pDialog.dismiss();
            // onPostExecute already runs on the main thread, so this block runs at once.
            runOnUiThread(new Runnable() {
                public void run() {

                    // формируем столбцы сопоставления
                    String[] from = new String[]{
                            ITEM_ID_BOOK,
                            ITEM_BOOK,
                            ITEM_COUNT_CHAPTER,
                            ITEM_NUM_CHAPTER,
                            ITEM_NUM_VERSE,
                            ITEM_VERSE};
                    // Puts each map value into the matching TextView of the list_search row, in
                    // the same order as from.
                    int[] to = new int[]{
                            R.id.tvId_book,
                            R.id.tvBook,
                            R.id.tvCount_chapter,
                            R.id.tvNum_chapter,
                            R.id.tvNum_verse,
                            R.id.tvVerse};

                    // создадим адаптер
                    SimpleAdapter sAdapter = new SimpleAdapter(SearchActivity.this, data, R.layout.list_search, from, to) {
                        // Lets SimpleAdapter fill the row's TextViews first, then reads them back
                        // to build the button text and the click extras.
                        public View getView(int position, View convertView, ViewGroup parent) {
                            // получаем View, который нам нужно отредактировать (например, Button)

                            final ViewGroup row = (ViewGroup) super.getView(position, convertView, parent);
                            TextView tvId_book = row.findViewById(R.id.tvId_book);
                            TextView tvBook = row.findViewById(R.id.tvBook);
                            TextView tvCount_chapter = row.findViewById(R.id.tvCount_chapter);
                            TextView tvNum_chapter = row.findViewById(R.id.tvNum_chapter);
                            TextView tvNum_verse = row.findViewById(R.id.tvNum_verse);
                            TextView tvVerse = row.findViewById(R.id.tvVerse);
                            final Button btnVerse = row.findViewById(R.id.btnVerse);

// установлю ШРИФТ
                            btnVerse.setTypeface(FontTahoma);
                            String verse = tvVerse.getText().toString();
                            int aPos, aLen;
                            // aPos is searched in the lower-cased text itself, not trimmed, because
                            // the insertions below go into that same untrimmed text. A verse of
                            // "  Jesus wept" searched for "wept" gives aPos 8.
                            aPos = tvVerse.getText().toString().toLowerCase().indexOf(aSearch);
                            // End of the match, e.g. aPos 8 and a search of "wept" give aLen 12.
                            // The close tag must be inserted at this later offset first so that
                            // aPos stays valid for the opening tag.
                            aLen = aPos + aSearch.length();

// Стиль: строки с аттрибутами/тэгами
                            String verseMarked = new StringBuffer(verse)
                                    .insert(aLen, "</font>")
                                    .insert(aPos, "<font color=\"#ff0000\">").toString();

                            // Gives a bold reference followed by the marked verse; e.g. book John,
                            // chapter 11, verse 35 gives "<b>John 11:35</b>" and then the verse
                            // with the match in red.
                            btnVerse.setText(Html.fromHtml("<b>" +
                                    tvBook.getText().toString() + " " +
                                    tvNum_chapter.getText().toString() + ":" +
                                    tvNum_verse.getText().toString() + "</b> " + verseMarked));

                            // A new listener on each getView call, capturing this row's TextViews,
                            // so a tap on a recycled row sends that row's current values.
                            btnVerse.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // All values are sent as strings taken from the row's text,
                                    // including count_chapter, which is stored in the map as an
                                    // int.
                                    objItems.putExtra("id_book", tvId_book.getText().toString());
                                    objItems.putExtra("book", tvBook.getText().toString());
                                    objItems.putExtra("count_chapter", tvCount_chapter.getText().toString());
                                    objItems.putExtra("num_chapter", tvNum_chapter.getText().toString());
                                    objItems.putExtra("num_verse", tvNum_verse.getText().toString());
                                    // Starts ItemActivity for a result, which is then handled in
                                    // onActivityResult.
                                    startActivityForResult(objItems, REQUEST_CODE_ITEMS);

                                    Intent closeForItem = new Intent();
                                    closeForItem.putExtra("close_for_items", "1");
                                    // Sets this screen's own result to RESULT_OK with
                                    // close_for_items 1, so the screen that started the search
                                    // gets it whenever this screen finishes.
                                    SearchActivity.this.setResult(RESULT_OK, closeForItem);
                                }
                            });
                            return row;
                        }
                    };
                    // A new adapter on each search replaces the previous results all at once.
                    lvSearch.setAdapter(sAdapter);
                    // Scrolls back to the saved index, so a new search opens at the row position
                    // of the previous list rather than at the top.
                    lvSearch.setSelection(tPos);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only successful results of the verse request; other results leave this screen
        // open.
        if ((resultCode == RESULT_OK) && (requestCode == REQUEST_CODE_ITEMS)) {
            // Integer.valueOf throws if the returned intent lacks close_for_search, so
            // ItemActivity must always send a numeric value with RESULT_OK.
            // Only a value of 1 closes search as well; any other number keeps the results on
            // screen.
            if (Integer.valueOf(data.getStringExtra("close_for_search")) == 1) {
                // Closes search as well, so the user goes back past it.
                SearchActivity.this.finish();
            }
        }
    }

}
