/*
 * Shows the text passed in the starting intent's "neirong" extra, using the content layout. An ad
 * banner is laid over the screen and pinned to the bottom. The ad listener is registered, but all
 * seven of its callbacks are empty.
 */
package ww.nicholas.app.pianfangdaquan;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.listener.AdsMogoListener;

public class contentActivity  extends Activity implements AdsMogoListener{
	private TextView details;
	AdsMogoLayout adsMogoLayoutCode;

	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	   setContentView(R.layout.content);
	   adsMogoLayoutCode = new AdsMogoLayout(this, "YOUR_ADSMOGO_APP_ID", false);
	   adsMogoLayoutCode.setAdsMogoListener(this);
	   RelativeLayout parentLayout = new RelativeLayout(this);
	   RelativeLayout.LayoutParams parentLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	   RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	   // The banner fills the width and takes its own height. This rule pins it to the bottom edge
	   // of the full-screen wrapper.
	   layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
	   parentLayout.addView(adsMogoLayoutCode, layoutParams);
	   // addContentView adds the wrapper on top of the content layout instead of replacing it, so
	   // TextView02 can still be found below.
	   this.addContentView(parentLayout, parentLayoutParams);
	   // If the extra is missing, the string is null and replace throws. Line breaks are
	   // normalised, so "a\r\nb" becomes "a\nb".
	   String str = getIntent().getStringExtra("neirong").replace("\r\n","\n");
	   details = findViewById(R.id.TextView02);
	   details.setText(str);
	  }

	/**
	 * Ad events reach these callbacks but change nothing on screen.
	 */
	@Override
	public void onClickAd(String arg0) {
	}

	@Override
	public void onCloseAd() {
	}

	@Override
	public void onCloseMogoDialog() {
	}

	@Override
	public void onFailedReceiveAd() {
	}

	@Override
	public void onRealClickAd() {
	}

	@Override
	public void onReceiveAd(ViewGroup arg0, String arg1) {
	}

	@Override
	public void onRequestAd(String arg0) {
	}

}
