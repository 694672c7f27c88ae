/*
 * Edits the ingredient choices of a product being added in AdicionarProdutosActivity2, which must
 * be the host activity. It groups the ProdutoTamanhoIngrediente items by id_agrupamento into
 * Agrupamento objects, one AgrupamentoView each. Every change in a view, and every exit, gathers
 * all groups back into the activity through setIngredientes, whose returned price text becomes the
 * confirm label. The setters must run before the view is created, since onCreateView and the
 * loading task read their values.
 */
package com.bratedex.tchef.titanchef.Fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bratedex.tchef.titanchef.Activitys.AdicionarProdutosActivity2;
import com.bratedex.tchef.titanchef.Activitys.LoginActivity;
import com.bratedex.tchef.titanchef.ClassesEspeciais.FontTextView;
import com.bratedex.tchef.titanchef.Custom.AgrupamentoView;
import com.bratedex.tchef.titanchef.Objetos.Agrupamento;
import com.bratedex.tchef.titanchef.Objetos.ProdutoTamanhoIngrediente;
import com.bratedex.tchef.titanchef.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import mehdi.sakout.fancybuttons.FancyButton;

public class IngredientesFragment extends Fragment {

    LinearLayout lnr_agrupamentos;
    /**
     * The context supplied through setIngredientes; it builds the AgrupamentoViews and the loading
     * dialog.
     */
    Context context;
    List<ProdutoTamanhoIngrediente> ptis;
    List<Agrupamento> agrupamentos;
    List<Integer> idsAgrupamento;
    ImageButton btn_sair;
    FancyButton btn_cancelar, btn_confirmar;
    String valorInicial;
    boolean renomear;
    String descricaoProduto;
    FontTextView txt_descricaoProduto;
    String observacao;
    EditText edt_observacaoCozinha, txt_renomear;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_ingredientes, container, false);

        lnr_agrupamentos = view.findViewById(R.id.lnr_agrupamentos);
        btn_cancelar = view.findViewById(R.id.btn_cancelar);
        txt_descricaoProduto = view.findViewById(R.id.txt_descricaoProduto);
        btn_sair = view.findViewById(R.id.btn_sair);
        btn_confirmar = view.findViewById(R.id.btn_confirmar);
        txt_renomear = view.findViewById(R.id.txt_renomear);
        edt_observacaoCozinha = view.findViewById(R.id.edt_observacaoCozinha);
        // Reads the flag given to setVisibleRenomear, so that setter has to be called before the
        // view exists.
        if(renomear) {
            txt_renomear.setVisibility(View.VISIBLE);
        }else{
            txt_renomear.setVisibility(View.GONE);
        }
        // The lists are recreated on each view creation, so a recreated view does not add groups
        // twice.
        agrupamentos = new ArrayList<>();
        idsAgrupamento = new ArrayList<>();

        // valorInicial is shown until the first change replaces the label in acaoEntreTelas.
        btn_confirmar.setText("Anotar " + valorInicial);
        txt_descricaoProduto.setText(descricaoProduto);
        edt_observacaoCozinha.setText(observacao);


        // The grouping itself runs on the UI thread, in the task's onProgressUpdate.
        new CarregaInformacoes().executeOnExecutor(Executors.newSingleThreadExecutor());

        // Leaving saves the kitchen note and the current choices but does not call anotar.
        btn_sair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AdicionarProdutosActivity2)getActivity()).setObservacao(edt_observacaoCozinha.getText().toString());
                acaoEntreTelas();
                getActivity().onBackPressed();
            }
        });

        // The current choices are sent first, so anotar runs with the latest ingredients and note.
        btn_confirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                acaoEntreTelas();

                ((AdicionarProdutosActivity2)getActivity()).setObservacao(edt_observacaoCozinha.getText().toString());
                ((AdicionarProdutosActivity2)getActivity()).anotar();

                getActivity().onBackPressed();
            }
        });

        return view;
    }

    private void acaoEntreTelas(){
        // Flattens the choices in display order, reading each AgrupamentoView's Agrupamento, so
        // edits made inside the views are included.
        List<ProdutoTamanhoIngrediente> pti = new ArrayList<>();
        List<Agrupamento> agp = new ArrayList<>();

        for(int a = 0; a < lnr_agrupamentos.getChildCount();a++) {
            pti.addAll(((AgrupamentoView) lnr_agrupamentos.getChildAt(a)).getAgrupamento().pti);
            agp.add(((AgrupamentoView) lnr_agrupamentos.getChildAt(a)).getAgrupamento());
        }

        // The activity returns the price text for the current choices; e.g. a returned "12,50"
        // makes the label "Anotar 12,50".
        String valor = ((AdicionarProdutosActivity2)getActivity()).setIngredientes(pti, agp, txt_renomear.getText().toString());

        btn_confirmar.setText("Anotar " + valor);
    }

    private void carregaAgrupamentos(){
        if(ptis != null){
            for(int a = 0; a < ptis.size(); a++){
                // A repeated id is appended to the grouping created for it, in any order.
                if(!(idsAgrupamento.contains(ptis.get(a).id_agrupamento))){
                    idsAgrupamento.add(ptis.get(a).id_agrupamento);
                    // The group's limits come only from the first item with this id; later items
                    // only add to its pti.
                    Agrupamento agrupamento = (Agrupamento) LoginActivity.obterAgrupamento(ptis.get(a).id_agrupamento).clone();

                    agrupamento.id_agrupamento = ptis.get(a).id_agrupamento;
                    agrupamento.maximo_livre = ptis.get(a).maximo_livre;
                    agrupamento.pode_zerar = ptis.get(a).pode_zerar;
                    agrupamento.quantidade_limite = ptis.get(a).quantidade_limite;
                    // variancia is reduced by the item's maximo_livre; e.g. 5 minus 2 leaves 3.
                    agrupamento.variancia = agrupamento.variancia - ptis.get(a).maximo_livre;
                    agrupamento.pti = new ArrayList<>();
                    agrupamento.pti.add(ptis.get(a));
                    // atualMarcado is set only from the first item of the group, and only when
                    // that item's com_sem is true.
                    if(ptis.get(a).com_sem) {
                        agrupamento.atualMarcado = ptis.get(a).quantidade_adicionada;
                    }
                    agrupamentos.add(agrupamento);
                }else{
                    agrupamentos.get(idsAgrupamento.indexOf(ptis.get(a).id_agrupamento)).pti.add(ptis.get(a));
                }
            }
        }

        if(agrupamentos != null) {
            for (int a = 0; a < agrupamentos.size(); a++) {
                AgrupamentoView av = new AgrupamentoView(context);
                av.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // The listener is set before setAgrupamento, and each change re-sends all groups
                // to the activity.
                av.setAlteracaoListener(new AgrupamentoView.AlteracaoListener() {
                    @Override
                    public void alterou() {
                        acaoEntreTelas();
                    }
                });
                lnr_agrupamentos.addView(av);
                av.setAgrupamento(agrupamentos.get(a));
            }
        }
    }

    /**
     * Both values must be set before the view is created: a null ptis yields no groups, and
     * context is used to build every AgrupamentoView.
     */
    public void setIngredientes(List<ProdutoTamanhoIngrediente> ptis, Context c){
        this.ptis = ptis;
        this.context = c;
    }

    public void setObservacao(String observacao){
        this.observacao = observacao;
    }

    public void setVisibleRenomear(boolean renomear){
        this.renomear = renomear;
    }

    public void setValorInicialEProdutos(String valorInicial, String descricaoProduto){
        this.valorInicial = valorInicial;
        this.descricaoProduto = descricaoProduto;
    }

    /**
     * Returns the list given to setIngredientes; the same items are added to the groups' pti
     * lists.
     */
    public List<ProdutoTamanhoIngrediente> getIngredientes(){
        return ptis;
    }

    private class CarregaInformacoes extends AsyncTask<Integer, Void, Boolean>{
        SweetAlertDialog pDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Integer... integers) {

            publishProgress();

            return true;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

            try {

                // A failure to build or show the dialog is ignored, and the groups still load.
                pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
                pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                pDialog.setTitleText("Carregando...");
                pDialog.setCancelable(false);
                pDialog.show();
            }catch (Exception d){}


             carregaAgrupamentos();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // pDialog stays null if building the dialog failed, hence the check.
            if(pDialog != null)
                pDialog.cancel();


        }
    }
}
