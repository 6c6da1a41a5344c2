/*
 * Loads a URL taken from the intent into a WebView, under an optional title bar and progress bar.
 * onCreate must call initData, then findViews, then loadContent: findViews reads isHiddenTitle,
 * and loadContent needs the title and the bound views. The WebViewClient catches one special close
 * address and handles it like Back. Downloads are handed to other apps through a VIEW intent. Back
 * steps through the WebView history before it finishes the activity. onDestroy clears cookies and
 * cache, then tears the WebView down.
 */
package com.kg.v1.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveto.player.R;
import com.lanveto.util.Unobfuscatable;
import com.kg.helper.AppHelper;
import com.kg.v1.base.BaseActivity;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.global.IntentExtras;

/**
 * webview
 */
public class SimpleWebViewActivity extends BaseActivity implements View.OnClickListener, Unobfuscatable {
    public static final String PARAMS_WEB_URL = "webUrl";
    public static final String EXTRA_TITLE = "openTitle";
    /**
     * When true, the progress callback returns early, so the progress bar stays hidden for the
     * whole session.
     */
    public static final String IS_HIDDEN_TITLE = "hideTitle";

    private static final String TAG = "SimpleWebViewActivity";

    private TextView mSearchUrlTxt;
    private ProgressBar mProgressBar;
    private WebView mWebView;

    private ImageView titleImage;
    /**
     * When true, the back image stops loading instead of finishing; setTitleImage is the only
     * method that writes it.
     */
    private boolean isShowClose;
    private String loadUrl = null;
    private String title = null;
    private boolean isHiddenTitle;
    private RelativeLayout mTitleLayout;

    private WebViewClient mViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }

        // The Android N and later overload uses the same check as the string overload below;
        // returning true stops the WebView from loading that URL.
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleJavaScriptUrl(request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleJavaScriptUrl(url);
        }
    };

    // 页面请求关闭的特殊地址，按返回处理
    private boolean handleJavaScriptUrl(String url) {
        // The whole URL must match, ignoring case, and AppHelper.isAlternateApp() picks which of
        // the two addresses counts. Any other URL, including an empty one, returns false, and the
        // WebView loads it itself.
        if (!TextUtils.isEmpty(url) && url.equalsIgnoreCase(AppHelper.isAlternateApp() ? "altapp://alt.example/s" : "mainapp://main.example/s")) {
            // This goes back in history if it can, and finishes only when there is no history
            // left.
            onBackPressed();
            return true;
        }
        return false;
    }

    private WebChromeClient mChrome = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (isHiddenTitle) {
                return;
            }

            mProgressBar.setVisibility(View.VISIBLE);
            // Low values are raised so the bar is visible from the start: 5 shows as 10, 37 as 37,
            // and at 100 the bar hides. The next load makes it visible again, because every call
            // sets it to VISIBLE.
            if (newProgress <= 10) {
                mProgressBar.setProgress(10);
            } else {
                mProgressBar.setProgress(newProgress);
            }

            if (newProgress == 100) {
                mProgressBar.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }
    };

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.simple_webview);
        initData();
        findViews();
        loadContent(loadUrl);
    }

    private void initData() {
        Intent curIntent = getIntent();
        isHiddenTitle = IntentExtras.getBooleanExtra(curIntent, IS_HIDDEN_TITLE, false);
        loadUrl = IntentExtras.getStringExtra(curIntent, PARAMS_WEB_URL);
        title = IntentExtras.getStringExtra(curIntent, EXTRA_TITLE);
    }

    private void findViews() {
        mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        mWebView = (WebView) findViewById(R.id.web_webview);
        mProgressBar = (ProgressBar) findViewById(R.id.web_load_pb);
        mProgressBar.setMax(100);
        initWebView(mWebView);
        titleImage = (ImageView) findViewById(R.id.title_back_img);
        titleImage.setOnClickListener(SimpleWebViewActivity.this);
        mSearchUrlTxt = (TextView) findViewById(R.id.title);
        // This resets isShowClose to false, so the back image finishes the activity.
        setTitleImage(false);
        // loadContent then sets the title bar's visibility again from the title text alone. So
        // with no title the bar is hidden even when hideTitle is false, and with a title it is
        // shown even when hideTitle is true.
        if (isHiddenTitle) {
            mTitleLayout.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
        } else {
            mTitleLayout.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private void loadContent(String loadUrl) {
        if(TextUtils.isEmpty(title)){
            mTitleLayout.setVisibility(View.GONE);
        } else {
            mTitleLayout.setVisibility(View.VISIBLE);
            mSearchUrlTxt.setText(title);
        }
        mWebView.loadUrl(loadUrl);
    }

    @SuppressWarnings("deprecation")
    private void destroyWebview() {
        if (mWebView != null) {
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            mWebView.stopLoading();
            mWebView.clearHistory();
            mWebView.clearView();
            mWebView.removeAllViews();
            // Errors from destroy are logged and not rethrown, so onDestroy still completes.
            try {
                mWebView.setVisibility(View.GONE);
                mWebView.destroy();
            } catch (Exception e) {
                Logger2.d(TAG, "destroyWebview destroyError");
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void clearWebviewCache() {
    	// API 22 and later uses the asynchronous removeAllCookies plus flush, while older versions
    	// go through CookieSyncManager. CookieManager is app-wide, so this clears cookies for
    	// every WebView in the app.
    	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP_MR1){
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        }else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(this);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
        // Once the clients are removed, no progress or URL callbacks reach the activity while it
        // is being destroyed.
        if(mWebView!=null){
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.clearCache(true);
        }
    }
    
    @SuppressLint("SetJavaScriptEnabled")
	private void initWebView(WebView web) {
        WebSettings settings = web.getSettings();
        settings.setJavaScriptEnabled(true);
        web.setWebChromeClient(mChrome);
        web.setWebViewClient(mViewClient);
        
        // 下载交给外部应用处理
        web.setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// The download URL opens as an ACTION_VIEW intent. If no app can handle it,
				// startActivity throws, the catch swallows the error, and the download is silently
				// dropped.
				try {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} catch (Throwable e) {
				}
			}
		});
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarding the activity lifecycle lets the WebView resume its timers and media; onPause
        // pauses them again.
        mWebView.onResume();

    }

    @Override
    protected void onPause() {
        mWebView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cookies and cache are cleared while mWebView is still alive, because destroyWebview
        // destroys it next.
        clearWebviewCache();
        destroyWebview();
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.title_back_img) {
            // In the shown calls isShowClose is always false, so this image finishes the activity.
            if (isShowClose) {
                mWebView.stopLoading();
                setTitleImage(false);
            } else {
                finish();
            }
        }

    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();// 返回前一个页面
        } else {
            finish();
            // finish() runs first, so super.onBackPressed only repeats an exit that is already
            // under way.
            super.onBackPressed();
        }
    }
    
    /**
     * 设置title上是否显示关闭
     *
     * @param b
     */
    private void setTitleImage(boolean b) {
            isShowClose = b;
            // The image is made visible whatever the value of b; only isShowClose changes.
            titleImage.setVisibility(View.VISIBLE);
    }
}
