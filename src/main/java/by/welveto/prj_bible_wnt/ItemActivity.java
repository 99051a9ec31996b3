/*
 * Shows one chapter of a book as a list of verse buttons, parsed from an XML resource chosen by
 * the book id and chapter passed in the launching intent. Each LoadBibleChapter run parses that
 * resource off the UI thread into a new data list and a matching all-false flag array. Its
 * onPostExecute then installs both and builds the adapter. Page changes, text size changes, copy,
 * send and bookmark save all start a new run, so each of them also clears the selection. Tapping a
 * verse toggles its flag in arrClick and turns the copy, send and save buttons on or off. The
 * volume keys scroll the list through tPos, which the scroll listener keeps at the first visible
 * row; a banner ad is added once a network is connected.
 */
package by.welveto.prj_bible_wnt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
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
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ItemActivity extends Activity implements View.OnClickListener{
	DBHelper dbHelper;
	SQLiteDatabase db;
	private AdRequest adRequest;
	private AdView adView;
	private LinearLayout llAdmob;
	String idBook;
	String book;
	TextView tvTitle;
	private ProgressDialog pDialog;
	ConnectivityManager connManager;
	NetworkInfo iMob;
	NetworkInfo iWiFi;
	/**
	 * One map per verse row, keyed by the ITEM_* constants; each load builds a new list, and the
	 * adapter is only switched to it in onPostExecute.
	 */
	ArrayList<Map<String, Object>> data;
	Intent objBookmark;
	final int REQUEST_CODE_BOOKMARKS=1;
	/**
	 * Selection flag per row of data, indexed by list position and always the same length as data
	 * once a load has finished; it stays null until the first load completes.
	 */
	Boolean[] arrClick;
	Typeface FontShKJV;
	Typeface FontTahoma;
	TextView tvHint;
	ListView lvItems;
	/**
	 * These constants are used three ways: as XML tag names in the parser, as map keys in data,
	 * and as the SimpleAdapter "from" columns.
	 */
	private static final String ITEM_ID = "id";
	private static final String ITEM_ID_BOOK = "id_book";
	private static final String ITEM_NUM_CHAPTER = "num_chapter";
	private static final String ITEM_NUM_VERSE = "num_verse";
	private static final String ITEM_VERSE = "verse";
	Button btnInc;
	Button btnDec;
	Button btnCopy;
	Button btnSend;
	Button btnSave;
	Button btnArchiv;
	Button btnSearch;
	Intent objItems;
	String page;
	Button btnPageNext;
	Button btnPageBack;
	EditText ePage;
	TextView tvMaxPage;
	String max_page;
	Intent objSearch;
	ReviewManager reviewManager;
	final int REQUEST_CODE_SEARCH=2;
	/**
	 * The same preferences file holds the text size and the count_start_app value read in
	 * onCreate.
	 */
	public static final String APP_PREFERENCES="00x0888wnt_settings";
	SharedPreferences sPref;
	final String SAVED_SIZE_TEXT="saved_size_text";
	int tSize;
	TextView tvSize;
	/**
	 * Row index passed to setSelection; the scroll listener overwrites it with the first visible
	 * row, and the volume keys and onPostExecute move it.
	 */
	int tPos=0;
	/**
	 * 1-based verse number from the intent; while intnFlag is true, the next finished load scrolls
	 * to that verse.
	 */
	int intnPos=0;
	Boolean intnFlag=false;
	/**
	 * Lets the first volume-down press at the top move one row instead of two.
	 */
	Boolean firstScroll=true;
	Animation anim=null;
	final String LOG_TAG="LogsItem";
	Boolean iPageFlag=false;
	Boolean iBannerFlag=false;
	ReviewInfo reviewInfo=null;
//---------------------------------------------------------------------------------	
//========================= get info on rate on android ===============================
    void getReviewInfo(){
    	// Asks Play for review info asynchronously and starts the flow only when the request
    	// succeeds; on failure nothing happens.
    	reviewManager=ReviewManagerFactory.create(getApplicationContext());
    	Task<ReviewInfo> request=reviewManager.requestReviewFlow();
    		   request.addOnCompleteListener(task->{
    		 	  if(task.isSuccessful()) {
    		 		 reviewInfo=task.getResult();
    		 		 startReviewFlow();
    		 	  }
    	 	   });
    }
//=============================================================================
    public void startReviewFlow() {
    	if(reviewInfo != null) {
    		// The completion listener is empty, so the activity carries on the same way whatever
    		// the user does in the review flow.
    		Task<Void> flow=reviewManager.launchReviewFlow(this, reviewInfo);
    		flow.addOnCompleteListener(new OnCompleteListener<Void>(){
    			public void onComplete(Task<Void> task) {
    			}
    		});
    	}
    }
//================= create AdMob =========================    
    protected void showAdNS() {
		// Either network may be connected; one connected network is enough to try the banner.
		iMob = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		iWiFi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// iBannerFlag stops the banner view from being added to llAdmob a second time when a page
		// change calls this again. It is set before initialising, so a page change before the
		// completion callback fires does not start a second one. A device without a mobile radio
		// has no mobile network info.
		if (((iMob != null && iMob.isConnected()) || (iWiFi != null && iWiFi.isConnected()))&&!iBannerFlag) {
			iBannerFlag=true;
			// adView was built in onCreate before the first call here; it is only attached and
			// loaded inside the callback, after the SDK is ready.
			MobileAds.initialize(this, new OnInitializationCompleteListener() {
				@Override
				public void onInitializationComplete(InitializationStatus initializationStatus) {
					AdRequest adRequestBanner = new AdRequest.Builder().build();
					llAdmob.addView(adView);
					adView.loadAd(adRequestBanner);
				}
			});
		}
	}
//===================================================================
    //Определяем № шрифта из SharedPreferences(2)
	protected int loadSizeText(){
		// The default of 16 is also the smallest size setSizeText accepts. This method also
		// assigns sPref, which onCreate later reads for count_start_app.
		sPref=getSharedPreferences(APP_PREFERENCES,MODE_PRIVATE);
		return sPref.getInt(SAVED_SIZE_TEXT,16);
	}
	
	//Сохранить № шрифта из SharedPreferences(1)
	protected void saveSizeText(int noFont) {
		//Сохраняем настройки
		sPref=getSharedPreferences(APP_PREFERENCES,MODE_PRIVATE);
		SharedPreferences.Editor e=sPref.edit();
		e.putInt(SAVED_SIZE_TEXT, noFont);
		// commit writes synchronously, so the new size is stored before the reload that follows in
		// setSizeText.
		e.commit();
	}
	
	//------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // A window feature has to be requested before setContentView, or the platform throws.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.activity_item);
	    //-----
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	    //---- анимация -----------------------------
	    anim=AnimationUtils.loadAnimation(this,R.anim.csds_alpha);
	    // Clearing the hint when the animation ends means each status message only shows for the
	    // length of the animation.
	    anim.setAnimationListener(new Animation.AnimationListener(){
	    	public void onAnimationEnd(Animation animation){
	    		Log.d("MY", "animation end");//выведем "конец анимации" в логи
	    		tvHint.setText("");//очистим подсказку
	    	}
	    	public void onAnimationRepeat(Animation animation)
	    	{
	    		Log.d("MY", "animation repeat");//будет выводится в логи если анимация повторяется - repeatCount>1 
	    	}
	    	public void onAnimationStart(Animation animation)
	    	{
	    		Log.d("MY", "animation start");//используется когда анимация начинается
	    	}		
	    });
	    //---- баннер AdMob --------------------------
	    adView=new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdSize(AdSize.BANNER);
		llAdmob=findViewById(R.id.llAdmob);
		// connManager must be set before showAdNS, which reads it right away.
		connManager=(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);		
		showAdNS();
		//-----------------------------------------------
		FontShKJV=Typeface.createFromAsset(getAssets(), "fonts/minster1.ttf");
		FontTahoma=Typeface.createFromAsset(getAssets(), "fonts/tahoma.ttf");
		tvTitle=findViewById(R.id.tvTitle);
		tvHint=findViewById(R.id.tvHint);
		tvTitle.setTypeface(FontShKJV);
		tvHint.setTypeface(FontTahoma);
		tvMaxPage=findViewById(R.id.tvMaxPage);
		ePage=findViewById(R.id.ePage);
		ePage.setTypeface(FontTahoma);
		tvMaxPage.setTypeface(FontTahoma);
		// Enter in the page field jumps to the typed chapter, e.g. "5" gives setPage(5,0). An
		// empty field is reset to the current page and the key is not consumed.
		ePage.setOnKeyListener(new View.OnKeyListener(){
			public boolean onKey(View v,int keyCode,KeyEvent event){
				if(event.getAction()==KeyEvent.ACTION_DOWN&&keyCode==KeyEvent.KEYCODE_ENTER){
					if(ePage.getText().length()>0){
						setPage(Integer.valueOf(ePage.getText().toString()),0);
						return true;
					}
					ePage.setText(page);
				} return false;
			}
		});
		//---Кнопки изменение размера шрифта
		btnInc=findViewById(R.id.btnInc);
		tvSize=findViewById(R.id.tvSize);
		btnDec=findViewById(R.id.btnDec);
		btnInc.setOnClickListener(this);
		btnDec.setOnClickListener(this);
		//---Кнопки действий 
		btnSearch=findViewById(R.id.btnSearch);
		btnCopy=findViewById(R.id.btnCopy);
		btnSend=findViewById(R.id.btnSend);
		btnSave=findViewById(R.id.btnSave);
		btnArchiv=findViewById(R.id.btnArchiv);
		btnSearch.setOnClickListener(this);
		btnCopy.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		btnArchiv.setOnClickListener(this);
		//---Листание страниц
		btnPageNext=findViewById(R.id.btnPageNext);
		btnPageBack=findViewById(R.id.btnPageBack);
		btnPageNext.setOnClickListener(this);
		btnPageBack.setOnClickListener(this);
		//---Заголовок окна в зависимости от выбраной книги (2)
		objItems=getIntent();
		// All extras arrive as strings, including the chapter count and verse number.
		idBook=objItems.getStringExtra("id_book");
		book=objItems.getStringExtra("book");
		page=objItems.getStringExtra("num_chapter");
		max_page=objItems.getStringExtra("count_chapter");
		// A verse number such as "7" makes the first load scroll to that verse; "0" opens the
		// chapter at the top.
		intnPos=Integer.valueOf(objItems.getStringExtra("num_verse"));
		if(intnPos!=0) intnFlag=true;
		tvTitle.setText(book);
		tvMaxPage.setText(max_page);
		ePage.setText(page);
		//-------------------------
		lvItems=findViewById(R.id.item_list);
		// The listener keeps tPos at the first visible row, so key scrolling and reloads start
		// from where the user actually is.
		lvItems.setOnScrollListener(new AbsListView.OnScrollListener(){
			public void onScrollStateChanged(AbsListView view,int scrollState){
				Log.d(LOG_TAG,"scrollState = "+scrollState);
			    }

		    public void onScroll(AbsListView view,int firstVisibleItem,int visibleItemCount,int totalItemCount){
		    	Log.d(LOG_TAG,"scroll: firstVisibleItem = "+firstVisibleItem+", visibleItemCount"+visibleItemCount+", totalItemCount"+totalItemCount);
		    	tPos=firstVisibleItem;
		    }
		  });
		// loadSizeText also assigns sPref, which the review check at the end of onCreate depends
		// on.
		tSize=loadSizeText();
		tvSize.setText(String.valueOf(tSize));
		//---------------------------------------------
		dbHelper=new DBHelper(this);
		db=dbHelper.getWritableDatabase();		
		data=new ArrayList<Map<String,Object>>();
		//------------------------------- 
		new LoadBibleChapter().execute();//Заполняет data (2)
		// Reviews are requested when the stored count is 0, 3, 6 and so on; a missing count reads
		// as 0 and also requests one.
		if(sPref.getInt("count_start_app", 0)%3==0) {
			getReviewInfo();
		}
	}//*****************************************************************************
	//--------------- рабочий метод для банера --------
	public void onPause() {
	    adView.pause();//Останавливаем показ рекламы
	    super.onPause();
	  }
	//--------------------------------------------
	public void onResume() {
		super.onResume();
		adView.resume();
	    //Возобновляем рекламу
	}
	//--------------------------------------------
	public void onDestroy() {
		// The ad is destroyed and the helper closed before the platform teardown; closing the
		// helper also closes db.
		adView.destroy();
		dbHelper.close();
		super.onDestroy();
	}
	//************************************************************************************
	class DBHelper extends SQLiteOpenHelper{
		public DBHelper(Context context){
			super(context,"dbBibleWNT",null,1);
		}
		public void onCreate(SQLiteDatabase db){
			
		}
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
			
		}
	}
	//****************************************************************************
	//Устанавливаем page параметр(3)
	protected void setPage(int noPage,int m){
		// Only chapters 1..max_page are accepted. For example, on page 1 with m=-1, pg is 0, so it
		// is rejected and the field is reset to "1". On success tPos=0 makes the new chapter open
		// at the top, and showAdNS gets another try at the banner in case there was no network
		// before.
		int pg=noPage+m;
		if(pg<=Integer.valueOf(max_page)&&pg>0) {
			page=String.valueOf(pg);
			ePage.setText(page);
			Arrays.fill(arrClick, Boolean.FALSE);
			tPos=0;
			intnFlag=false;
			showAdNS();
			new LoadBibleChapter().execute();			
		} else {
			ePage.setText(page);
		}
	}//*********************************************************************************
	//Устанавливаем размер шрифта(3)
	protected void setSizeText(int noFont,int r){
		// The size stays within 16..30: from 30, +1 gives 31, which is rejected and only the label
		// is reset. On success the reload rebuilds the adapter so getView applies the new size,
		// and tPos is kept so the list returns near the same rows.
		int fnt=noFont+r;
		if(fnt>=16&&fnt<=30){
			tSize=fnt;
			tvSize.setText(String.valueOf(fnt));
			saveSizeText(tSize);
			intnFlag=false;
			new LoadBibleChapter().execute();			
		} else {
			tvSize.setText(String.valueOf(tSize));
		}
	}//*********************************************************************************
	//================= Приложения для обмена сообщениями(4) ======================
	protected void composeMmsMessage(String message,Uri attachment){
		// ACTION_SENDTO with the sms: Uri targets messaging apps, and the sms_body extra prefills
		// the text.
		Intent iSms=new Intent(Intent.ACTION_SENDTO,attachment);
		iSms.putExtra("sms_body",message);
		// A device with no messaging app, such as a Wi-Fi-only tablet, has nothing to open sms:.
		try{
			startActivity(iSms);
		} catch(ActivityNotFoundException e){
			tvHint.setText("no messaging app");
			tvHint.startAnimation(anim);
		}
	}//****************************************************************************************
	//============ Составление сообщения ==========================
	protected String creatMessage(){
		// Builds one line per selected verse as "Title chapter:verse text". The title is looked up
		// once from the first row's id_book, because all rows come from one chapter file. For
		// example, selecting verses 3 and 5 gives two lines, an unknown id gives "No name", and no
		// selection gives "".
		String strTmp="";
		String bTitle="No name";
		Cursor cursor;
		cursor=db.rawQuery("SELECT book FROM ntd_wnt_book WHERE id="+data.get(0).get("id_book").toString(),null);
		if(cursor.moveToFirst()) bTitle=cursor.getString(cursor.getColumnIndex("book"));
		for(int i=0;i<arrClick.length;i++){
			if(arrClick[i]) strTmp=strTmp+bTitle+" "+data.get(i).get(ITEM_NUM_CHAPTER).toString()+":"
					+data.get(i).get(ITEM_NUM_VERSE).toString()+" "+data.get(i).get(ITEM_VERSE).toString()+"\n";
		}cursor.close();return strTmp;
	}//****************************************************************************************
	@Override
	public void onClick(View v){
		switch(v.getId()){
		case R.id.btnDec: setSizeText(tSize,-1); break;
		case R.id.btnInc: setSizeText(tSize,1); break;
		// Opens search for this book and sets close_for_search="1" as this activity's own result,
		// which its caller receives once this activity finishes.
		case R.id.btnSearch:
			objSearch=new Intent(this,SearchActivity.class);//Запуск другой Activity
			objSearch.putExtra("id_testament", "");
			objSearch.putExtra("id_book", idBook);
			objSearch.putExtra("title", book);
			startActivityForResult(objSearch,REQUEST_CODE_SEARCH);//Параметры для другой Activity (!!!)
			Intent iResult=new Intent();
			iResult.putExtra("close_for_search", "1");//крыть полностью
			setResult(RESULT_OK,iResult);
			break;
		case R.id.btnCopy:
			// After copying, the reload replaces arrClick with all-false flags, which clears the
			// selection and greys the action buttons.
			ClipboardManager clipboard=(ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip=ClipData.newPlainText("label", creatMessage());
			clipboard.setPrimaryClip(clip);
			intnFlag=false;
			tvHint.setText("verses copied");//Устанавливаем ее в качестве текстовой подсказки
			tvHint.startAnimation(anim);//ставим анимацию 
			new LoadBibleChapter().execute();
			break;
		case R.id.btnSend://Отправка сообщения в другое приложение
			intnFlag=false;
			// The message is built before the reload clears the selection.
			composeMmsMessage(creatMessage(), Uri.parse("sms:"));
			new LoadBibleChapter().execute();
			break;
		case R.id.btnSave:
			// Only the first selected verse is stored: the loop breaks right after inserting it.
			// Its title is "Book chapter:verse" and is bound as the one parameter.
			for(int i=0;i<arrClick.length;i++){
				if(arrClick[i]){
					String strTmp=null;
					Cursor cursor=db.rawQuery("SELECT book FROM ntd_wnt_book WHERE id="+data.get(i).get(ITEM_ID_BOOK).toString(),null);
					if(cursor.moveToFirst()) strTmp=cursor.getString(cursor.getColumnIndex("book"));cursor.close();
					if(strTmp!=null) db.execSQL("INSERT INTO ntd_wnt_bookmark (title_bookmark, id_book, num_chapter, num_verse) VALUES (?,"+data.get(i).get(ITEM_ID_BOOK).toString()+","+data.get(i).get(ITEM_NUM_CHAPTER).toString()+","+data.get(i).get(ITEM_NUM_VERSE).toString()+")",
							new Object[]{strTmp+" "+data.get(i).get(ITEM_NUM_CHAPTER).toString()+":"+data.get(i).get(ITEM_NUM_VERSE).toString()});
					intnFlag=false;
					tvHint.setText("added bookmark");
					tvHint.startAnimation(anim);
					new LoadBibleChapter().execute();
					break;
				}
			}
			break;
		case R.id.btnArchiv:
			// The bookmarks screen's result is handled in onActivityResult under
			// REQUEST_CODE_BOOKMARKS.
			objBookmark=new Intent(this,BookmarkActivity.class);
			startActivityForResult(objBookmark,REQUEST_CODE_BOOKMARKS);
			break;
		case R.id.btnPageNext:
			// Steps from the number in the field, not from page, so a typed "4" followed by next
			// goes to 5.
			if(ePage.getText().length()>0){
				setPage(Integer.valueOf(ePage.getText().toString()),1);
			} else {
				ePage.setText(page);
			} break;
		case R.id.btnPageBack:
			if(ePage.getText().length()>0){
				setPage(Integer.valueOf(ePage.getText().toString()),-1);
			} else {
				ePage.setText(page);
			} break;
		} 
	}
	//************* Отрабатываем действия с  Intent(2)*****************
	protected void onActivityResult(int reqCode,int resCode,Intent exchangeItems){
		// Either child screen can ask this one to close by returning close_for_items="1" with
		// RESULT_OK.
		if(resCode==RESULT_OK){
			switch(reqCode){
			case REQUEST_CODE_SEARCH:
				if(Integer.valueOf(exchangeItems.getStringExtra("close_for_items"))==1) finish();
				break;
			case REQUEST_CODE_BOOKMARKS://При отрабатывании действий(3)
				if(Integer.valueOf(exchangeItems.getStringExtra("close_for_items"))==1) finish();
				break;
			}
		}
	}//***************************************************************************************
	//************* Нажатие любой клавиши (1) *****************
	public boolean onKeyUp(int keyCode,KeyEvent event){ 
		// Consuming the release of both volume keys, together with onKeyDown, keeps them from
		// changing the volume on this screen.
		switch(keyCode){
			case KeyEvent.KEYCODE_VOLUME_UP:
	        	return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
	        	return true;
	        	default:return super.onKeyUp(keyCode,event);
		}
	}
	//************* Нажатие любой клавиши (1) *****************
	public boolean onKeyDown(int keyCode,KeyEvent event){ 
		switch(keyCode){
		case KeyEvent.KEYCODE_VOLUME_UP:
			// Each press moves one row up; setSelection ignores a position below zero.
			lvItems.setSelection(--tPos);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// From the top, the first press moves to row 1 and later presses move two rows, e.g. 1
			// then 3; the scroll listener then resets tPos to the row really shown first.
			if(tPos==0&&firstScroll) {
				tPos++;
				firstScroll=false;
			} else tPos=tPos+2;
			lvItems.setSelection(tPos);
			return true;
			default: return super.onKeyDown(keyCode,event);
		}
	}
	//************* Обращаемся к базе и обрабатываем данные Bible WNT (2) *****************
	class LoadBibleChapter extends AsyncTask<String,String,String>{
		// The new chapter's selection flags. They replace arrClick on the UI thread in
		// onPostExecute, together with the new list, so the rows on screen keep matching flags.
		Boolean[] arrClickLoaded;
		/**
		 * A new non-cancelable dialog for each run blocks input while the chapter is parsed.
		 */
		protected void onPreExecute(){
			super.onPreExecute();pDialog=new ProgressDialog(ItemActivity.this);
			pDialog.setMessage("Loading...");pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);pDialog.show();
		}
		//--------------------------------------------------------------
		@Override
		protected String doInBackground(String...params){
			//---- Получаем Данные [Bible WNT] -----------
			// A new list, because the adapter on screen still shows the old one until onPostExecute.
			data=new ArrayList<Map<String,Object>>();
			String strTag=null;
			String strID=null;
			String strID_BOOK=null;
			String strNUM_CHAPTER=null;
			String strNUM_VERSE=null;
			String strTEXT_VERSE=null;
			int countVerse=0;
//-------------------------------------------			
			try{
				// The resource name is built from the book id and page, e.g. idBook "3" and page
				// "12" give bwnt_3_12.
				XmlResourceParser xPars=prepareXpp(idBook,page);
				// TEXT events keep the latest text, and each closing field tag stores it under
				// that field. Closing the verse tag emits a row from the current values, so a
				// field missing from a verse keeps the previous verse's value.
				while(xPars.getEventType()!=XmlPullParser.END_DOCUMENT){
					switch(xPars.getEventType()){
					case XmlPullParser.TEXT: strTag=xPars.getText();
					break;
					case XmlPullParser.END_TAG:
						if(xPars.getName().equals(ITEM_ID)) strID=strTag;
						if(xPars.getName().equals(ITEM_ID_BOOK)) strID_BOOK=strTag;
						if(xPars.getName().equals(ITEM_NUM_CHAPTER)) strNUM_CHAPTER=strTag;
						if(xPars.getName().equals(ITEM_NUM_VERSE)) strNUM_VERSE=strTag;
						if(xPars.getName().equals("text_verse"))strTEXT_VERSE=strTag;
						if(xPars.getName().equals(ITEM_VERSE)){
							Log.d(LOG_TAG,"DATA: "+strID+","+strID_BOOK+","+strNUM_CHAPTER+",'"+strNUM_VERSE+",'"+strTEXT_VERSE);
							Map<String,Object> tmp=new HashMap<String,Object>();
							tmp.put(ITEM_ID,strID);
							tmp.put(ITEM_ID_BOOK,strID_BOOK);
							tmp.put(ITEM_NUM_CHAPTER,strNUM_CHAPTER);
							tmp.put(ITEM_NUM_VERSE,strNUM_VERSE);
							tmp.put(ITEM_VERSE,strTEXT_VERSE);
							data.add(tmp);
							countVerse++;
						} break;
					}xPars.next();
				}
				xPars.close();
			} catch(XmlPullParserException e){
				e.printStackTrace();
			} catch(IOException e){
				e.printStackTrace();
			}arrClickLoaded=new Boolean[countVerse];
			for(int i=0;i<arrClickLoaded.length;i++) arrClickLoaded[i]=false;
			return null;
		}
		//----------- Метод загрузки xml по введеным параметрам ---------
		public XmlResourceParser prepareXpp(String idBook,String page){//Создаем парсир для чтения из XML файла
			// getIdentifier looks the XML resource up by name at run time rather than through a
			// generated R field.
			return getResources().getXml(getResources().getIdentifier("bwnt_"+idBook+"_"+page,"xml",getPackageName()));
		}
		//--------------------------------------------------------------
		@Override
		protected void onPostExecute(String result){
			// The new flags replace arrClick here, and the action buttons are greyed because no
			// verse is selected yet.
			pDialog.dismiss();
			arrClick=arrClickLoaded;
			btnCopy.setBackgroundResource(getResources().getIdentifier("img_btn_copy_gray","drawable",getPackageName()));btnCopy.setEnabled(false);
			btnSend.setBackgroundResource(getResources().getIdentifier("img_btn_send_gray","drawable",getPackageName()));btnSend.setEnabled(false);
			btnSave.setBackgroundResource(getResources().getIdentifier("img_btn_save_gray","drawable",getPackageName()));btnSave.setEnabled(false);
			// onPostExecute already runs on the UI thread, so runOnUiThread runs this block at
			// once.
			ItemActivity.this.runOnUiThread(new Runnable(){
				public void run(){
					//---- Динамический список -----------------
					String[] from=new String[]{ITEM_ID,ITEM_ID_BOOK,ITEM_NUM_CHAPTER,ITEM_NUM_VERSE,ITEM_VERSE};
					int[] to=new int[]{R.id.tvId,R.id.tvId_book,R.id.tvNum_chapter,R.id.tvNum_verse,R.id.tvVerse};
					SimpleAdapter sAdapterItem=new SimpleAdapter(ItemActivity.this,data,R.layout.list_item,from,to){
						// Each row is shown as a single button whose text is the bold verse number
						// plus the verse text, read back from the hidden bound TextViews.
						public View getView(int position,View convertView,ViewGroup parent){
							View view=super.getView(position,convertView,parent);
							TextView tvNum_verse=view.findViewById(R.id.tvNum_verse);//получаем первий текст для кнопки
							TextView tvVerse=view.findViewById(R.id.tvVerse);//получаем второй текст для кнпопки
							final Button btnVerse=view.findViewById(R.id.btnVerse);//получаем доступ к кнопке
							btnVerse.setText(Html.fromHtml("<b>"+tvNum_verse.getText().toString()+"</b>"+" "+tvVerse.getText().toString()));
							// The tag carries the row's position because recycled views get a new
							// position on each getView; the click reads the tag, not a captured
							// index.
							btnVerse.setTag(Integer.valueOf(position));//привязка номера позиции
							// The background is set from the flag on every bind, so recycled rows
							// show the right selection.
							if(arrClick[position]){
								btnVerse.setBackgroundColor(getResources().getColor(R.color.white));
							} else btnVerse.setBackgroundResource(getResources().getIdentifier("img_btn_none","drawable",getPackageName()));
							btnVerse.setTextSize(tSize);
							btnVerse.setTypeface(FontTahoma);
							//-------------------------------------
							btnVerse.setOnClickListener(new View.OnClickListener(){
								public void onClick(View v){
									Boolean boolTmp=false;//есть ли хотя бы один выбранный стих
									if(arrClick[((Integer)v.getTag())]){
										btnVerse.setBackgroundResource(getResources().getIdentifier("img_btn_none","drawable",getPackageName()));
										arrClick[Integer.valueOf(v.getTag().toString())]=false;
									} else {
										btnVerse.setBackgroundColor(getResources().getColor(R.color.white));
										arrClick[Integer.valueOf(v.getTag().toString())]=true;
									}
									// The actions are enabled if any verse is still selected and
									// disabled when the last one is deselected.
									for(int i=0;i<arrClick.length;i++){
										if(arrClick[i]){
											boolTmp=true;break;
										}
									}
									if(boolTmp){
										btnCopy.setBackgroundResource(getResources().getIdentifier("btn_copy_selector","drawable",getPackageName()));btnCopy.setEnabled(true);
										btnSend.setBackgroundResource(getResources().getIdentifier("btn_send_selector","drawable",getPackageName()));btnSend.setEnabled(true);
										btnSave.setBackgroundResource(getResources().getIdentifier("btn_save_selector","drawable",getPackageName()));btnSave.setEnabled(true);	
									} else {
										btnCopy.setBackgroundResource(getResources().getIdentifier("img_btn_copy_gray","drawable",getPackageName()));btnCopy.setEnabled(false);
										btnSend.setBackgroundResource(getResources().getIdentifier("img_btn_send_gray","drawable",getPackageName()));btnSend.setEnabled(false);
										btnSave.setBackgroundResource(getResources().getIdentifier("img_btn_save_gray","drawable",getPackageName()));btnSave.setEnabled(false);	
									}
								}
							});
							return view;
						}
					};//***************************************************************************************
					lvItems.setAdapter(sAdapterItem);
					// A 1-based verse becomes a row index, e.g. verse 7 gives row 6. Otherwise a
					// nonzero tPos is moved one row down, e.g. 5 becomes 6.
					if(intnFlag){
						intnPos--;
						tPos=intnPos;
					} else if(tPos!=0) tPos++;
					lvItems.setSelection(tPos);
				}
			});
		}
	}//--------------------------------------------------------------
}
