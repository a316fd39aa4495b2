/*
 * Acts as a consent gate in front of MainActivity. On creation it reads the "is_gdpr" flag from
 * default shared preferences and either forwards straight on or reveals the consent layout.
 * Agreeing stores the flag before forwarding, so later launches pass through without showing it.
 * Disagreeing stores nothing and leaves through back navigation.
 */
package dlz.app.briefschreibenB1;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class Gdpr extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gdpr);

        RelativeLayout container = (RelativeLayout) findViewById(R.id.container);


        // A missing key reads as false, so the consent layout is shown on first launch.
        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("is_gdpr", false)) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // finish() removes this screen, so Back from MainActivity does not return here.
            finish();
        }else {
            container.setVisibility(View.VISIBLE);
        }
        // dynamically set the navigation bar's color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setNavigationBarColor exists only from API 21, hence the version check.
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }

    }

    /**
     * Dispatches on the clicked view's id; ids other than the three cases do nothing.
     */
    public void GdprOnClick(View view){

        switch (view.getId()){
            case R.id.agree :
                SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(this);
                // apply() writes in the background, but the in-memory value is already true for
                // the next read.
                SP.edit().putBoolean("is_gdpr", true).apply();

                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.google :
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://www.google.com/about/company/user-consent-policy.html"));
                startActivity(i);
                break;
            case R.id.disagree :
                // Declining keeps the flag unset, so the screen appears again on the next launch.
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
