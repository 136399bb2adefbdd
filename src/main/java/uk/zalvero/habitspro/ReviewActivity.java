package uk.zalvero.habitspro;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

/**
 * Asks the user to rate the app. Both writing a review and "never" set "offer_review" to false,
 * while "show again" leaves it unchanged.
 */
public class ReviewActivity extends AppCompatActivity implements View.OnClickListener {
    protected Button review;
    protected Button again;
    protected Button never;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefEd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.review_layout);

        review = (Button) findViewById(R.id.review_write);
        again = (Button) findViewById(R.id.review_show_again);
        never = (Button) findViewById(R.id.review_never_show_again);

        review.setOnClickListener(this);
        again.setOnClickListener(this);
        never.setOnClickListener(this);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefEd = prefs.edit();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        if (v == again) {
            // RESULT_CANCELED tells the caller the offer should be shown again later.
            setResult(RESULT_CANCELED);
            finish();
        } else if (v == never) {
            prefEd.putBoolean("offer_review", false).commit();
            setResult(RESULT_OK);
            finish();
        } else if (v == review) {
            review();
        }
    }

    private void review() {
        // The market: scheme needs a store app to handle it; without one the offer stays open.
        // Otherwise "offer_review" is set and the activity closes even though the store is only
        // being opened.
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=uk.zalvero.habitspro"));
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "No app store found.", Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(getApplicationContext(), "Thanks again.", Toast.LENGTH_SHORT).show();
        prefEd.putBoolean("offer_review", false).commit();
        setResult(RESULT_OK);
        finish();
    }
}
