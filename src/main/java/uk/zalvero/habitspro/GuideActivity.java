/*
 * Shows a bundled help HTML page in a WebView, with a loading overlay that fades out once the page
 * finishes. AndroidAnnotations injects the views and then calls afterViews, which installs the
 * WebViewClient. onStart loads the page each time the activity starts. Links beginning with "http"
 * open in another activity, while other URLs load inside the WebView.
 */
package uk.zalvero.habitspro;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.fragment_guide)
public class GuideActivity extends AppCompatActivity {

    public static final String PAGE_URI = "file:///android_asset/help-free.html";
    public static final String PAGE_URI_PRO = "file:///android_asset/help.html";

    @ViewById WebView webView;
    @ViewById ProgressBar progressBar;
    @ViewById View loadingLayout;

    @AfterViews
    void afterViews() {
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Fades the overlay from fully opaque to transparent over 400 ms. Setting GONE at
                // the end keeps it hidden, because an AlphaAnimation without fillAfter restores
                // the view's look once it ends.
                final AlphaAnimation fadeOutAnimation = new AlphaAnimation(1f, 0f);
                fadeOutAnimation.setDuration(400);
                fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        loadingLayout.setVisibility(View.GONE);
                    }
                });
                loadingLayout.startAnimation(fadeOutAnimation);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning false lets the WebView load the URL itself.
                if (url == null)
                    return false;

                // Open web links in an external browser
                boolean result = false;
                // The prefix check matches both http and https; file links such as the asset pages
                // fail it and stay in the WebView.
                if (url.startsWith("http")) {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    result = true;
                }

                return result;

            }

        });

        progressBar.setIndeterminate(true);

    }

    @Override
    protected void onStart() {
        super.onStart();

        String uri = PAGE_URI_PRO;
        webView.loadUrl(uri);

    }

    void overrideAnim() {
        // Leaving the guide uses the reverse animation pair, so the transition plays backwards.
        overridePendingTransition(R.anim.reverse_activity_enter, R.anim.reverse_menu_exit);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overrideAnim();
    }


}
