/*
 * Shows the app's start screen and its three buttons. On create it puts up a blocking progress
 * dialog while the Google UMP consent status is refreshed and the consent form is shown if
 * required; each consent outcome dismisses the dialog. It also counts launches in shared
 * preferences and opens the SQLite database through the inner helper, which creates and seeds the
 * tables the first time the file is opened. It then logs every book row. The New Testament button
 * goes through PolicyActivity until the stored read-policy flag is nonzero, and onDestroy closes
 * the helper.
 */
package by.welveto.prj_bible_wnt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

public class PreviewActivity extends Activity implements View.OnClickListener {

    /**
     * Tag for database and cursor logging; TAG below is used only for consent warnings.
     */
    final String LOG_TAG = "LogPreview";

    private static final String TAG = "PolicyActivity";
    SharedPreferences sPref;
    private ConsentInformation consentInformation;
    /**
     * Name of the preferences file that holds both the launch counter and the read-policy flag.
     */
    public static final String APP_PREFERENCES = "00x0888wnt_settings";
    /**
     * Key of the read-policy flag; this class only reads it, and a missing key reads as 0, which
     * sends the user to the policy screen.
     */
    final String SAVED_READ_POLICY = "saved_read_policy";

    Typeface FontShKJV, FontTahoma;
    Button btnNewT, btnPP, btnNS;
    TextView tvTitle, tvLogo;
    Intent objBook, intentPolicy;
    DBHelper dbHelper;
    SQLiteDatabase db;
    /**
     * Created in startProgress and dismissed only from the consent callbacks in onCreate.
     */
    private ProgressDialog pDialog;

    /**
     * The dialog is not cancelable, so back cannot close it; it stays up until a consent callback
     * dismisses it. Each call builds a new dialog and overwrites the field, so only the latest one
     * can be dismissed.
     */
    void startProgress() {
        pDialog = new ProgressDialog(PreviewActivity.this);

        pDialog.setMessage("Loading...");

        pDialog.setIndeterminate(false);

        pDialog.setCancelable(false);

        pDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView; Android rejects window features requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_preview);

        // Started before the consent request because both of that request's callbacks dereference
        // pDialog to dismiss it.
        startProgress();
        // Set tag for under age of consent. false means users are not under age
        // of consent.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        // Exactly one of the two callbacks runs. On success the form is loaded and shown only if
        // UMP says consent is needed, and the dialog is dismissed after it closes. On failure the
        // dialog is dismissed at once. The rest of onCreate keeps running while this is pending.
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> {
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            this, loadAndShowError -> {
                                // A null error means the form was dismissed or was not required,
                                // so only a failure is logged.
                                if (loadAndShowError != null) {
                                    // Consent gathering failed.
                                    Log.w(TAG, String.format("%s: %s",
                                            loadAndShowError.getErrorCode(),
                                            loadAndShowError.getMessage()));
                                }

                                pDialog.dismiss();
                            }
                    );
                },
                requestConsentError -> {
                    // Consent gathering failed.
                    Log.w(TAG, String.format("%s: %s",
                            requestConsentError.getErrorCode(),
                            requestConsentError.getMessage()));
                    pDialog.dismiss();
                });

        // Launch counter: the default of 0 makes the first launch store 1, and a stored 4 becomes
        // 5. commit writes synchronously before the database is opened.
        sPref = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();

        int count_start_app = sPref.getInt("count_start_app", 0);

        ed.putInt("count_start_app", count_start_app + 1);
        ed.commit();

        // Both intents are built once and reused on every click, so extras set in onClick stay on
        // them, and the same keys are overwritten each time.
        objBook = new Intent(this, CtgrActivity.class);
        intentPolicy = new Intent(this, PolicyActivity.class);

        dbHelper = new DBHelper(this);
        // The first call on a fresh install runs DBHelper.onCreate, which builds and seeds the
        // schema. The database stays open until onDestroy closes the helper.
        db = dbHelper.getWritableDatabase();
        // Reads every column of every row of the book table only to log it; a fresh database
        // yields the 27 seeded rows, ids 40 to 66.
        Cursor c = db.query("ntd_wnt_book", null, null, null, null, null, null);

        if (c.moveToFirst()) {

            // Indexes are looked up once, before the loop; getColumnIndex returns -1 for a column
            // the table lacks.
            int idColIndex = c.getColumnIndex("id");
            int id_testamentColIndex = c.getColumnIndex("id_testament");
            int id_selectionColIndex = c.getColumnIndex("id_selection");
            int bookColIndex = c.getColumnIndex("book");
            int count_chapterColIndex = c.getColumnIndex("count_chapter");


            do {
                Log.d(LOG_TAG, "Id = " + c.getInt(idColIndex)
                        + ", id_testament = " + c.getInt(id_testamentColIndex)
                        + ", id_selection = " + c.getInt(id_selectionColIndex)
                        + ", book = " + c.getString(bookColIndex)
                        + ", count_chapter = " + c.getInt(count_chapterColIndex));
            } while (c.moveToNext());
        } else
            Log.d(LOG_TAG, "0 rows");
        // Only the cursor is closed here; db stays open for the life of the activity.
        c.close();

        // Typefaces are loaded from the APK assets; FontShKJV is applied to the title and the New
        // Testament button below.
        FontShKJV = Typeface.createFromAsset(getAssets(), "fonts/minster1.ttf");
        FontTahoma = Typeface.createFromAsset(getAssets(), "fonts/tahoma.ttf");

        btnNewT = findViewById(R.id.btnNewT);
        btnPP = findViewById(R.id.btnPP);
        btnNS = findViewById(R.id.btnNS);
        btnNewT.setOnClickListener(this);
        btnPP.setOnClickListener(this);
        btnNS.setOnClickListener(this);

        tvTitle = findViewById(R.id.tvTitle);
        tvLogo = findViewById(R.id.tvLogo);
        tvTitle.setTypeface(FontShKJV);
        btnNewT.setTypeface(FontShKJV);
    }

    @Override
    protected void onDestroy() {
        // Closing the helper also closes the database obtained in onCreate; it is done before
        // super.onDestroy.
        dbHelper.close();
        super.onDestroy();
    }

    /**
     * Re-reads the preferences on every call, so a flag stored since onCreate is seen; returns 0
     * when the key was never stored.
     */
    protected int loadReadPolicy() {
        sPref = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
        return sPref.getInt(SAVED_READ_POLICY, 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnNewT:
                objBook.putExtra("title", getString(R.string.new_t));
                // Passed as the string "2", the same id as the single row seeded into
                // ntd_wnt_testament.
                objBook.putExtra("id_testament", "2");
                // Until the policy is accepted, the same extras go to PolicyActivity, whose
                // Continue forwards them to CtgrActivity.
                intentPolicy.putExtras(objBook);
                // The policy intent gets a copy of the book intent's extras, so either target
                // receives the same title and id_testament. On a fresh install the flag reads 0,
                // so PolicyActivity opens; any nonzero stored value opens CtgrActivity directly.
                startActivity(loadReadPolicy() == 0 ? intentPolicy : objBook);
                break;

            case R.id.btnPP:
                // Opens the privacy policy URL in whatever app handles web links.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://privacy.example/policy")));
                break;

            case R.id.btnNS:
                final String appPackageName = getPackageName();
                // A market scheme URI built from this app's own package name, so it points at this
                // app's store listing.
                Intent storeInt = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                // NO_HISTORY keeps the store screen off the back stack; NEW_DOCUMENT together with
                // MULTIPLE_TASK opens it in a separate task.
                storeInt.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                // A device with no app store has nothing to open the market link.
                try {
                    startActivity(storeInt);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "No app store to open the store page", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * An inner (non-static) class so it can use the activity's LOG_TAG; it opens the database file
     * "dbBibleWNT" at schema version 1.
     */
    class DBHelper extends SQLiteOpenHelper {

        public DBHelper(Context context) {
            // Version 1 is what SQLiteOpenHelper compares against the stored version; a higher
            // number here would make it call onUpgrade on the next open.
            super(context, "dbBibleWNT", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d(LOG_TAG, "--- onCreate database: dbBibleWNT ---");

            // таблица testament с полями
            Log.d(LOG_TAG, "--- onCreate table: ntd_wnt_testament ---");
            // Ids are given explicitly in the inserts, so seeded rows keep fixed ids despite
            // autoincrement.
            db.execSQL("CREATE TABLE ntd_wnt_testament ("
                    + "id integer primary key autoincrement,"
                    + "testament text"
                    + ");");
            Log.d(LOG_TAG, "--- Insert in table: ntd_wnt_testament ---");
            db.execSQL("INSERT INTO ntd_wnt_testament (id, testament) VALUES"
                    + " (2, 'New Testament');");

            // таблица selection с полями
            Log.d(LOG_TAG, "--- onCreate table: ntd_wnt_selection ---");
            db.execSQL("CREATE TABLE ntd_wnt_selection ("
                    + "id integer primary key autoincrement,"
                    + "selection text"
                    + ");");
            Log.d(LOG_TAG, "--- Insert in table: ntd_wnt_selection ---");
            db.execSQL("INSERT INTO ntd_wnt_selection (id, selection) VALUES"
                    + " (1, '---');");

            // таблица book с полями
            Log.d(LOG_TAG, "--- onCreate table: ntd_wnt_book ---");
            // id_testament and id_selection hold ids of the rows seeded above (2 and 1); no
            // foreign-key constraint is declared, so SQLite does not enforce the link.
            db.execSQL("CREATE TABLE ntd_wnt_book ("
                    + "id integer primary key autoincrement,"
                    + "id_testament integer,"
                    + "id_selection integer,"
                    + "book text,"
                    + "link text,"
                    + "count_chapter integer"
                    + ");");
            Log.d(LOG_TAG, "--- Insert in table: ntd_wnt_book ---");

            // One row per book with ids 40 to 66, 27 rows in all. Every row uses testament 2,
            // selection 1 and an empty link, and count_chapter holds that book's chapter count,
            // e.g. 28 for id 40.
            db.execSQL("INSERT INTO ntd_wnt_book (id, id_testament, id_selection, book, link, count_chapter) VALUES"
                    + " (40, 2, 1, 'Matthew', '', 28);");
            db.execSQL("INSERT INTO ntd_wnt_book (id, id_testament, id_selection, book, link, count_chapter) VALUES"
                    + " (41, 2, 1, 'Mark', '', 16);");
            db.execSQL("INSERT INTO ntd_wnt_book (id, id_testament, id_selection, book, link, count_chapter) VALUES"
                    + " (42, 2, 1, 'Luke', '', 24);");
            db.execSQL("INSERT INTO ntd_wnt_book (id, id_testament, id_selection, book, link, count_chapter) VALUES"
                    + " (43, 2, 1, 'John', '', 21);");
            db.execSQL("INSERT INTO ntd_wnt_book (id, id_testament, id_selection, book, link, count_chapter) VALUES"
                    + " (44, 2, 1, 'Acts', '', 28);");
            db.execSQL("INSERT INTO ntd_wnt_book (id, id_testament, id_selection, book, link, count_chapter) VALUES"
                    + " (45, 2, 1, 'Romans', '', 16);");
            db.execSQL("INSERT INTO ntd_wnt_book (id, id_testament, id_selection, book, link, count_chapter) VALUES"
                    + " (46, 2, 1, '1 Corinthians', '', 16);");
            db.execSQL("INSERT INTO ntd_wnt_book (id, id_testament, id_selection, book, link, count_chapter) VALUES"
                    + " (47, 2, 1, '2 Corinthians', '', 13);");
            db.execSQL("INSERT INTO ntd_wnt_book (id, id_testament, id_selection, book, link, count_chapter) VALUES"
                    + " (48, 2, 1, 'Galatians', '', 6);");
            db.execSQL("INSERT INTO ntd_wnt_book (id, id_testament, id_selection, book, link, count_chapter) VALUES"
                    + " (49, 2, 1, 'Ephesians', '', 6);");
            db.execSQL("INSERT INTO ntd_wnt_book (id, id_testament, id_selection, book, link, count_chapter) VALUES"
                    + " (50, 2, 1, 'Philippians', '', 4);");
            db.execSQL("INSERT INTO ntd_wnt_book (id, id_testament, id_selection, book, link, count_chapter) VALUES"
                    + " (51, 2, 1, 'Colossians', '', 4);");
            db.execSQL("INSERT INTO ntd_wnt_book (id, id_testament, id_selection, book, link, count_chapter) VALUES"
                    + " (52, 2, 1, '1 Thessalonians', '', 5);");
            db.execSQL("INSERT INTO ntd_wnt_book (id, id_testament, id_selection, book, link, count_chapter) VALUES"
                    + " (53, 2, 1, '2 Thessalonians', '', 3);");
            db.execSQL("INSERT INTO ntd_wnt_book (id, id_testament, id_selection, book, link, count_chapter) VALUES"
                    + " (54, 2, 1, '1 Timothy', '', 6);");
            db.execSQL("INSERT INTO ntd_wnt_book (id, id_testament, id_selection, book, link, count_chapter) VALUES"
                    + " (55, 2, 1, '2 Timothy', '', 4);");
            db.execSQL("INSERT INTO ntd_wnt_book (id, id_testament, id_selection, book, link, count_chapter) VALUES"
                    + " (56, 2, 1, 'Titus', '', 3);");
            db.execSQL("INSERT INTO ntd_wnt_book (id, id_testament, id_selection, book, link, count_chapter) VALUES"
                    + " (57, 2, 1, 'Philemon', '', 1);");
            db.execSQL("INSERT INTO ntd_wnt_book (id, id_testament, id_selection, book, link, count_chapter) VALUES"
                    + " (58, 2, 1, 'Hebrews', '', 13);");
            db.execSQL("INSERT INTO ntd_wnt_book (id, id_testament, id_selection, book, link, count_chapter) VALUES"
                    + " (59, 2, 1, 'James', '', 5);");
            db.execSQL("INSERT INTO ntd_wnt_book (id, id_testament, id_selection, book, link, count_chapter) VALUES"
                    + " (60, 2, 1, '1 Peter', '', 5);");
            db.execSQL("INSERT INTO ntd_wnt_book (id, id_testament, id_selection, book, link, count_chapter) VALUES"
                    + " (61, 2, 1, '2 Peter', '', 3);");
            db.execSQL("INSERT INTO ntd_wnt_book (id, id_testament, id_selection, book, link, count_chapter) VALUES"
                    + " (62, 2, 1, '1 John', '', 5);");
            db.execSQL("INSERT INTO ntd_wnt_book (id, id_testament, id_selection, book, link, count_chapter) VALUES"
                    + " (63, 2, 1, '2 John', '', 1);");
            db.execSQL("INSERT INTO ntd_wnt_book (id, id_testament, id_selection, book, link, count_chapter) VALUES"
                    + " (64, 2, 1, '3 John', '', 1);");
            db.execSQL("INSERT INTO ntd_wnt_book (id, id_testament, id_selection, book, link, count_chapter) VALUES"
                    + " (65, 2, 1, 'Jude', '', 1);");
            db.execSQL("INSERT INTO ntd_wnt_book (id, id_testament, id_selection, book, link, count_chapter) VALUES"
                    + " (66, 2, 1, 'Revelation', '', 22);");

            // таблица verse с полями
            Log.d(LOG_TAG, "--- onCreate table: ntd_wnt_verse ---");
            // Created empty; this method inserts no verse rows.
            db.execSQL("CREATE TABLE ntd_wnt_verse ("
                    + "id integer primary key autoincrement,"
                    + "id_book integer,"
                    + "num_chapter integer,"
                    + "num_verse integer,"
                    + "verse text"
                    + ");");

            // таблица bookmark с полями
            Log.d(LOG_TAG, "--- onCreate table: ntd_wnt_bookmark ---");
            // Created empty; this method inserts no bookmarks.
            db.execSQL("CREATE TABLE ntd_wnt_bookmark ("
                    + "id integer primary key autoincrement,"
                    + "title_bookmark text,"
                    + "id_book integer,"
                    + "num_chapter integer,"
                    + "num_verse integer"
                    + ");");
        }

        /**
         * Left empty, so a version bump would run it and leave the existing schema and data as
         * they are.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
