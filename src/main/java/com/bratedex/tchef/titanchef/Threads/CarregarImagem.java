package com.bratedex.tchef.titanchef.Threads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bratedex.tchef.titanchef.Activitys.LoginActivity;
import com.bratedex.tchef.titanchef.ConexaoExterna.ConexaoNew;
import com.bratedex.tchef.titanchef.Objetos.Imagem;

/**
 * Arguments are an Integer image id, an ImageView and a ProgressBar that may be null. A list row
 * tags its ImageView with the image id it shows, so a task for another image, started before the
 * row was reused, leaves the row alone.
 */
public class CarregarImagem extends AsyncTask<Object,Void,Void> {
	Imagem img;
	ImageView view_img;
	ProgressBar view_prog;
	boolean salvar;
	Integer id;
	
	@Override
	protected Void doInBackground(Object... vet) {
		salvar = false;
		id = (Integer)vet[0];
		// The local store is checked first. Only a miss goes to the server and marks the image to
		// be saved.
		img = LoginActivity.imagensController.getImagem(id);
		if (img == null){
			img = ConexaoNew.getImagem(id);
			salvar = true;
		}
		view_img = (ImageView)vet[1];
		view_prog = (ProgressBar)vet[2];
		publishProgress();
		return null;
	}
	
	protected void onProgressUpdate(Void... vet) {
		if (view_img.getTag() != null && !view_img.getTag().equals(id))
			return;
		// An id_imagem of 0 counts as no image, and the view keeps its content.
		if(img!=null && img.id_imagem!=0) {
			if (salvar)
				LoginActivity.imagensController.insereImagem(img);
			view_img.setImageBitmap(decodeBase64(img.imagem));
		}
		if (view_prog!=null) {
			view_prog.setVisibility(View.INVISIBLE);
		}
	}
	
	public static Bitmap decodeBase64(String input)
	{
	    byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
	}
	  	
	protected void onPostExecute(Void result) {
		
	}
}
