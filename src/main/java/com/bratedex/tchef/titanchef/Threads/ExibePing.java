/*
 * Shows LoginActivity.ping in the TextView passed first; if the Boolean passed second is true, the
 * text is tinted redder as the ping grows.
 */
package com.bratedex.tchef.titanchef.Threads;

import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.TextView;

import com.bratedex.tchef.titanchef.Activitys.LoginActivity;

public class ExibePing extends AsyncTask<Object,Void,Void> {
	
	TextView view_texto;
	String ms;
	boolean alteraCor;
	
	@Override
	protected Void doInBackground(Object... vet) {
		view_texto = (TextView)vet[0];
		alteraCor = (Boolean)vet[1];
		ms = LoginActivity.ping+"ms";
		publishProgress();
		return null;
	}
	
	protected void onProgressUpdate(Void... vet) {
			view_texto.setText(ms);
			if(alteraCor) {
				// the higher the ping, the redder the text
				double a = (int)LoginActivity.ping * 0.4;
				// For example, ping 300 gives a=120 and r=135, so the colour is (255,135,135); any
				// ping up to 137 is capped at r=200, and from 638 on r=0.
				int r = 255 - (int) ((a>255?255:a));
				r = r>200?200:r;
				view_texto.setTextColor(Color.argb(255,255, r, r));
			}
	}
	  	
	protected void onPostExecute(Void nada) {
		
	}
}
