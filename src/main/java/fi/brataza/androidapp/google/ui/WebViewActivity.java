package fi.brataza.androidapp.google.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import fi.brataza.androidapp.google.R;

/**
 * Shows a web page inside the app
 */
public class WebViewActivity extends AppCompatActivity {

    // Intent extra string fields
    public static final String URL = "URL";
    public static final String HEADER_TEXT = "HEADER_TEXT";
    public static final String LOADING_TEXT = "LOADING_TEXT";

    /**
     * The view that shows the page
     */
    private WebView mWebView;

    /**
     * Shown until the page has loaded
     */
    private TextView mTextViewLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        // Set toolbar object as the action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarMain);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(getIntent().getStringExtra(HEADER_TEXT));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_keyboard_backspace);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mTextViewLoading = (TextView) findViewById(R.id.textViewLoading);
        mTextViewLoading.setText(getIntent().getStringExtra(LOADING_TEXT));

        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // The page is there, the loading text is not needed anymore
                mTextViewLoading.setVisibility(View.GONE);
            }
        });
        mWebView.loadUrl(getIntent().getStringExtra(URL));
    }

    /**
     * When the user clicks the back arrow it sends the user back
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                break;
            }
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
