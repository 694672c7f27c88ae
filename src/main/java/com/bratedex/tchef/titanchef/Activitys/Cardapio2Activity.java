/*
 * Shows the menu as a list of segments and, once one is tapped, makes a second list with that
 * segment's products visible. Segments come from the static LoginActivity.Segmentos and products
 * from LoginActivity.getProdutos for the segment id in the shared field id_segmento, which the row
 * click handler writes before CarregaProdutos reads it off the UI thread. Back and the home arrow
 * first hide the product list and only finish the activity when it is already hidden. An image
 * returned by the crop screen is scaled, Base64 encoded and handed to SalvarImagem, which reloads
 * both lists.
 */
package com.bratedex.tchef.titanchef.Activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bratedex.tchef.titanchef.Adapters.AdapterListSegmentosCardapio;
import com.bratedex.tchef.titanchef.Adapters.AdapterProdutosCardapio;
import com.bratedex.tchef.titanchef.ClassesEspeciais.RecyclerItemClickListener;
import com.bratedex.tchef.titanchef.Objetos.Produto;
import com.bratedex.tchef.titanchef.Objetos.Segmento;
import com.bratedex.tchef.titanchef.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class Cardapio2Activity extends AppCompatActivity {
    Context context;
    Activity activity;
    RecyclerView ltv_segmentos;
    RecyclerView ltv_produtos_tamanho_valor;
    /**
     * Id of the last tapped segment, parsed from the row's txt_idSegmento text; CarregaProdutos
     * reads it when it starts.
     */
    int id_segmento;
    AdapterListSegmentosCardapio adapterSegmentos;
    AdapterProdutosCardapio adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardapio2);
        context = this; activity = this;
        ltv_segmentos = (RecyclerView)findViewById(R.id.ltv_segmentos);
        ltv_produtos_tamanho_valor = (RecyclerView)findViewById(R.id.ltv_produtos_tamanho_valor);
        // Starts with an empty list so the RecyclerView has an adapter at once; CarregaSegmentos
        // fills it with the loaded segments.
        adapterSegmentos = new AdapterListSegmentosCardapio(new ArrayList<Segmento>(), this);
        ltv_segmentos.setAdapter(adapterSegmentos);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setTitle("Cardápio");
        // Each task gets its own new single-thread executor, so tasks started from this screen
        // don't wait on one another; null is passed as the varargs array.
        new CarregaSegmentos().executeOnExecutor(Executors.newSingleThreadExecutor(), null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 6709: result of the image crop screen
        if (requestCode == 6709 && resultCode == RESULT_OK) {
            try {
                BitmapFactory.Options opcoes = new BitmapFactory.Options();
                // If the file can't be decoded, decodeFile returns null and the scaling below
                // throws, so the catch shows the exception message in a toast.
                Bitmap myBitmap = BitmapFactory.decodeFile(LoginActivity.caminhoAlterarImagem.getPath(), opcoes);
                // Forced to 200x200 whatever the source shape, e.g. a 400x300 photo is stretched
                // to a square.
                myBitmap = Bitmap.createScaledBitmap(myBitmap, 200, 200, true);
                ByteArrayOutputStream bStream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 has no effect here.
                myBitmap.compress(Bitmap.CompressFormat.PNG,100, bStream);
                byte[] bitMapData = bStream.toByteArray();
                // Base64.DEFAULT wraps the output with line breaks, so the string is multi-line.
                String imageString = Base64.encodeToString(bitMapData, Base64.DEFAULT);
                new SalvarImagem().executeOnExecutor(Executors.newSingleThreadExecutor(), imageString);
            } catch (Exception ex) {
                Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Rotates the whole bitmap with filtering; a 90 degree angle swaps the sides, e.g. 300x200
     * becomes 200x300.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle){
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    @Override
    public void onBackPressed() {
        // Back works in two steps: a visible product list is hidden and the title reset to the
        // menu title; only a second press finishes the activity.
        if(ltv_produtos_tamanho_valor.getVisibility() == View.VISIBLE){
            ltv_produtos_tamanho_valor.setVisibility(View.INVISIBLE);
            setTitle("Cardápio");
        }else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Same two-step rule as onBackPressed, so the toolbar arrow and the hardware back key
            // behave alike.
            if(ltv_produtos_tamanho_valor.getVisibility() == View.VISIBLE){
                ltv_produtos_tamanho_valor.setVisibility(View.INVISIBLE);
                setTitle("Cardápio");
            }else {
                finish();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private class CarregaProdutos extends AsyncTask<Void, Void, Boolean>{
        List<Produto> lista_produtos;
        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs off the UI thread; uses whatever id_segmento holds at this moment.
            lista_produtos = LoginActivity.getProdutos(id_segmento);
            // The views may only be touched on the UI thread, so the adapter setup is pushed to
            // onProgressUpdate.
            publishProgress();
            return false;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // A new adapter replaces the previous one on every load, so products of a formerly
            // chosen segment don't remain.
            adapter = new AdapterProdutosCardapio(context, lista_produtos, activity);
            adapter.setMode(1);
            ltv_produtos_tamanho_valor.setLayoutManager(new LinearLayoutManager(context));
            ltv_produtos_tamanho_valor.setAdapter(adapter);
        }

        @Override
        protected void onPostExecute(Boolean b) { }
    }

    private class CarregaSegmentos extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            // Only hands the static list to the adapter; the views are updated afterwards in
            // onProgressUpdate on the UI thread.
            adapterSegmentos.setSegmentos(LoginActivity.Segmentos);

            publishProgress();
            return false;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

            // Setting the adapter again makes the RecyclerView rebind with the list given in
            // doInBackground.
            ltv_segmentos.setLayoutManager(new LinearLayoutManager(context));
            ltv_segmentos.setAdapter(adapterSegmentos);
        }

        @Override
        protected void onPostExecute(Boolean b) {

            // The click listener is attached only after the segments are loaded, once per
            // CarregaSegmentos run.
            ltv_segmentos.addOnItemTouchListener(
                    new RecyclerItemClickListener(context, ltv_segmentos ,new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            setTitle(((TextView)view.findViewById(R.id.txt_descricao)).getText().toString());
                            // Parsed from the row text, so a row whose id text is not a number
                            // throws NumberFormatException here.
                            id_segmento = Integer.parseInt(((TextView)view.findViewById(R.id.txt_idSegmento)).getText().toString());
                            ltv_produtos_tamanho_valor.setVisibility(View.VISIBLE);
                            // id_segmento is set above before the task starts, so the load uses
                            // the segment just tapped.
                            new CarregaProdutos().executeOnExecutor(Executors.newSingleThreadExecutor(), null);
                        }

                        @Override
                        public void onLongClick(View view, int position) {
                        }
                    })
            );
        }
    }

    private class SalvarImagem extends AsyncTask<String, Void, Boolean>{
        @Override
        protected Boolean doInBackground(String... strings) {
            publishProgress();
            return false;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // Refreshes the segments from the static list and reloads the products of the current
            // id_segmento.
            adapterSegmentos.setSegmentos(LoginActivity.Segmentos);
            adapterSegmentos.notifyDataSetChanged();
            new CarregaProdutos().executeOnExecutor(Executors.newSingleThreadExecutor(), null);
        }

        @Override
        protected void onPostExecute(Boolean b) {

        }
    }
}
