/*
 * Full-screen activity that logs the stored user into the back-end's myQuisr page inside a
 * WebView. onCreate reads name and password from the shared app settings, hashes the password with
 * makeMD5 and loads a login URL whose language comes from the device locale. QuisrWebViewClient
 * keeps back-end and Facebook pages in the WebView and sends other links to an external app, while
 * Back steps through WebView history before leaving.
 */
package com.belrifen.quisr.kids;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

public class MyQuisr extends Activity {
	
	WebView webview;
	AlertDialog alertDialog;
	ProgressDialog loadingDialog;
	SharedPreferences einstellungen;
	
	boolean PRO = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so the no-title request and the
        // fullscreen flags come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        updateFullscreenStatus(true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.myquisr);
		
        // Reads the same packageName_preferences file that the settings activity's preferences are
        // stored in.
        einstellungen = PreferenceScreen.getAnwendungsEinstellungen(MyQuisr.this);
        PRO = einstellungen.getBoolean("pro", false);
		
		// Indeterminate dialog that stays up until the WebView reports its first drawn picture.
		loadingDialog = ProgressDialog.show(MyQuisr.this, "","Loading myQuisr ...", true);
		
	    // Absent keys give empty strings, which are still sent as the name and hashed as the
	    // password.
	    String user = einstellungen.getString("user","");
	    String pwd = einstellungen.getString("password", "");

		webview = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.setWebViewClient(new QuisrWebViewClient());
		webview.setPictureListener(new WebView.PictureListener() {
			
			@Override
			public void onNewPicture(WebView view, Picture picture) {
				// A new picture means the page has rendered, so the loading dialog is closed here.
				loadingDialog.cancel();
			}
		});
		
		// getISO3Language gives three-letter codes such as deu, fra or spa, so the checks below
		// match on their first two letters; every other language gets the English login page.
		final String locale = getResources().getConfiguration().locale.getISO3Language();
		if(locale.startsWith("de")){
            // The user name is URL-encoded, while the password goes as the lowercase hex string
            // from makeMD5.
            webview.loadUrl("http://www.quizbackend.example/myQuisr/loginMD.php?language=de&name=" + Uri.encode(user)+ "&pwd=" + makeMD5(pwd));
		}
		else if(locale.startsWith("fr")){
            webview.loadUrl("http://www.quizbackend.example/myQuisr/loginMD.php?language=fr&name=" + Uri.encode(user)+ "&pwd=" + makeMD5(pwd));
		}
		else if(locale.startsWith("sp") || locale.startsWith("es")){
            webview.loadUrl("http://www.quizbackend.example/myQuisr/loginMD.php?language=es&name=" + Uri.encode(user)+ "&pwd=" + makeMD5(pwd));
		}
		else{
            webview.loadUrl("http://www.quizbackend.example/myQuisr/loginMD.php?language=en&name=" + Uri.encode(user)+ "&pwd=" + makeMD5(pwd));
		}
		
		Button backBtn = (Button)findViewById(R.id.backToQuisr);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

    /**
     * Hashes the text's bytes in the platform default charset with MD5 and writes each of the 16
     * digest bytes as two lowercase hex digits. Integer.toHexString sign-extends negative bytes,
     * so the switch picks the form: 10 gives a and is padded to 0a, 127 gives 7f as is, and -85
     * gives ffffffab whose last two characters ab are kept.
     */
    private String makeMD5(String text) {
        MessageDigest md;
        byte[] encryptMsg = null;
        try {
            md = MessageDigest.getInstance("MD5");
            encryptMsg = md.digest(text.getBytes());
        } catch (NoSuchAlgorithmException e) {
            System.out.println("No Such Algorithm Exception!");
        }
        String swap = "";
        StringBuffer strBuf = new StringBuffer();
        for (int i = 0; i <= encryptMsg.length - 1; i++) {
            switch (Integer.toHexString(encryptMsg[i]).length()) {
            case 1: {
                swap = "0" + Integer.toHexString(encryptMsg[i]);
                break;
            }
            case 2: {
                swap = Integer.toHexString(encryptMsg[i]);
                break;
            }
            case 8: {
                swap = Integer.toHexString(encryptMsg[i]).substring(6, 8);
                break;
            }
            }
            strBuf.append(swap);
        }
        return strBuf.toString();
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView's own history; only when there is none does the default
		// handling finish the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Sets one of the two opposing window flags and clears the other, so the window never carries
	 * both.
	 */
	private void updateFullscreenStatus(boolean bUseFullscreen)
    {
            if(bUseFullscreen)
            {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
            else
            {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
    }
	
   /**
    * Collects the ten keyword strings from resources into a set; equal strings collapse, so the
    * set can hold fewer than ten.
    */
   public Set<String> getKeywords(){
    	Set<String> keywords = new HashSet<String>();
    	keywords.add(getResources().getString(R.string.keyword1));
    	keywords.add(getResources().getString(R.string.keyword2));
    	keywords.add(getResources().getString(R.string.keyword3));
    	keywords.add(getResources().getString(R.string.keyword4));
    	keywords.add(getResources().getString(R.string.keyword5));
    	keywords.add(getResources().getString(R.string.keyword6));
    	keywords.add(getResources().getString(R.string.keyword7));
    	keywords.add(getResources().getString(R.string.keyword8));
    	keywords.add(getResources().getString(R.string.keyword9));
    	keywords.add(getResources().getString(R.string.keyword10));
    	return keywords;
	}

   private class QuisrWebViewClient extends WebViewClient {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	boolean handled = false;
	    	try {				
				// A malformed URL throws here and is caught below, leaving handled false so the
				// WebView tries to load it itself.
				URL urlObj = new URL(url);
				
				Log.i("WebView", "URL: " + url);
				
				// Only intercept clicks that are NOT Quisr back-end related!
				if(!TextUtils.equals(urlObj.getHost(), "www.quizbackend.example") && !url.startsWith("http://www.facebook.com") && !url.startsWith("https://www.facebook.com") ) {					
					// Open the URL in an external app
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					// If no app handles ACTION_VIEW for this URI the exception is caught before
					// handled is set, and the WebView loads the link instead.
					startActivity(intent);
					
					handled = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	
	        // true tells the WebView not to load the URL, false lets it navigate as usual.
	        return handled;
	    }
	
	    
	    @Override
	    public void onPageFinished(WebView view, String url) {
	    	super.onPageFinished(view, url);
	    	
	    	Log.d(this.toString(), "onPageFinished url: " + url);
	    	// Once the Facebook connect widget reaches its logged-in page, the WebView is sent on
	    	// to a fixed Facebook page instead of staying on the widget.
	    	if(url.startsWith("http://www.facebook.com/connect/connect_to_external_page_widget_loggedin.php")){
	    		final String redirectUrl = "http://www.facebook.com/ExampleQuizPage";
	    		view.loadUrl(redirectUrl);
	    	}
	    }
	}
}
