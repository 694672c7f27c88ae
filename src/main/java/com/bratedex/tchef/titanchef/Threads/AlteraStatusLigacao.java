/*
 * Runs ConexaoNew.setStatusLigacao off the UI thread with the first two Integer arguments, so
 * callers must pass at least two.
 */
package com.bratedex.tchef.titanchef.Threads;

import android.os.AsyncTask;

import com.bratedex.tchef.titanchef.ConexaoExterna.ConexaoNew;

public class AlteraStatusLigacao extends AsyncTask<Integer,Void,Void> {
	
	@Override
	protected Void doInBackground(Integer... vet) {
		ConexaoNew.setStatusLigacao(vet[0], vet[1]);
		return null;
	}
	
	protected void onProgressUpdate(Void... vet) {
		
	}
	  	
	protected void onPostExecute(Void nada) {
		
	}
}
