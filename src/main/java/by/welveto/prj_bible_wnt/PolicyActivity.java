/*
 * Shows a privacy policy step before the book list. The Read button opens the policy web page in
 * an app that handles ACTION_VIEW. Continue stores 1 under saved_read_policy in the private
 * preferences file, then forwards the title and id_testament extras it was started with to
 * CtgrActivity. It then finishes, so going back does not return here.
 */
package by.welveto.prj_bible_wnt;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class PolicyActivity extends Activity implements View.OnClickListener {

    Button btnRead;
    Button btnContinue;

    // параметры сохранения
    SharedPreferences sPref;
    final String SAVED_READ_POLICY = "saved_read_policy";
    public static final String APP_PREFERENCES = "00x0888wnt_settings";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // скрываем Title экрана
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_policy);

        // связываем переменные
        btnRead = findViewById(R.id.btnRead);
        btnContinue = findViewById(R.id.btnContinue);

        // задаем обработчик
        btnRead.setOnClickListener(this);
        btnContinue.setOnClickListener(this);

    }


    /**
     * commit writes synchronously, so the flag is stored before the next screen starts.
     */
    protected void saveReadPolicy(int save_read_policy) {
        // сохраняем SharedPreferences данные: save_read
        sPref = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putInt(SAVED_READ_POLICY, save_read_policy);
        ed.commit();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRead:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy-policy.example/")));
                break;
            case R.id.btnContinue:
                // сохраняем флаг
                saveReadPolicy(1);

                // получаем данные из предк.Активности
                Intent objCtgrs = getIntent();
                // передаем title Навигации и id Testament
                Intent ctgrIntent = new Intent(this, CtgrActivity.class);
                // Extras are copied as received; a missing one is passed on as null.
                ctgrIntent.putExtra("title", objCtgrs.getStringExtra("title"));
                ctgrIntent.putExtra("id_testament", objCtgrs.getStringExtra("id_testament"));
                startActivity(ctgrIntent);

                finish();

                break;
        }
    }
}
