/*
 * Shows a list of products over a tappable backdrop and opens PassadorActivity for the product the
 * user picks. The host calls setProdutos with the list and a type before the fragment resumes;
 * type 1 sets the header to the scale title, and type 0 marks the opened product as a favourite.
 * onResume starts CarregaProdutos, which only moves back to the main thread to attach the adapter
 * and the item click handler.
 */
package com.bratedex.tchef.titanchef.Fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratedex.tchef.titanchef.ActivitysNew.PassadorActivity;
import com.bratedex.tchef.titanchef.Adapters.AdapterFavoritosBalanca;
import com.bratedex.tchef.titanchef.Objetos.Produto;
import com.bratedex.tchef.titanchef.R;

import java.util.List;

public class BalancaFavoritosFragment extends Fragment {

    public BalancaFavoritosFragment() {
        // Required empty public constructor
    }

    TextView txt_tipo;
    ConstraintLayout container;
    ListView ltv_favoritosBalanca;
    List<Produto> produtos;
    int tipo;
    View vazio;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_balanca_favoritos, container, false);

        txt_tipo = (TextView) v.findViewById(R.id.txt_tipo);
        // This assigns the onCreateView parameter named container, which hides the field of the
        // same name; the view found here is the one given the click handler below.
        container = (ViewGroup) v.findViewById(R.id.container);
        ltv_favoritosBalanca = (ListView) v.findViewById(R.id.ltv_favoritosBalanca);
        vazio = v.findViewById(R.id.vazio);

        // Any other type keeps the header text from the layout.
        if(tipo == 1)
            txt_tipo.setText("Balan\u00e7a");

        // Tapping either the empty area or the container closes the overlay.
        vazio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                getActivity().onBackPressed();
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the adapter is rebuilt from the current produtos list each time
        // the fragment comes back.
        CarregaProdutos tarefa = new CarregaProdutos();
        tarefa.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        super.onResume();
    }

    public void setProdutos(List<Produto> produtos, int tipo) {
        this.produtos = produtos;
        this.tipo = tipo;
    }

    private class CarregaProdutos extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... strings) {

            // No work is done in the background; publishProgress only gets onProgressUpdate onto
            // the main thread, where the list can be changed.
            publishProgress();

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            ltv_favoritosBalanca.setAdapter(new AdapterFavoritosBalanca(produtos, getContext()));

            ltv_favoritosBalanca.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent intent = new Intent(getContext(), PassadorActivity.class);
                    // The clicked position indexes produtos directly, which matches because the
                    // adapter is built from the same list.
                    intent.putExtra("id_produto_tamanho", produtos.get(i).id_produto_tamanho);
                    // Sent as the string "true" or "false" rather than a boolean extra; tipo 0
                    // gives "true".
                    intent.putExtra("favorito", (tipo == 0) ? "true" : "false");
                    startActivity(intent);
                }
            });
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }

}
