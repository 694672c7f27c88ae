/*
 * Lets the user record a pending stock entry (a quantity plus a purchase value) or a stock removal
 * for one ingredient. The entry is stored in the static entradaSaidas and idsentradaSaida lists of
 * Insumos2Activity. setInformacoes must run before the view is created, because onCreateView and
 * the confirm handler read ing. The bottom navigation sets acao, and acao decides which field the
 * confirm button parses. Confirming first drops any earlier pending movement for the same
 * ingredient from both lists, then adds at most one new movement, then goes back.
 */
package com.bratedex.tchef.titanchef.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvotia.currencyedittext.CurrencyEditText;
import com.bratedex.tchef.titanchef.Activitys.LoginActivity;
import com.bratedex.tchef.titanchef.ActivitysNew.Insumos2Activity;
import com.bratedex.tchef.titanchef.Objetos.EntradaSaida;
import com.bratedex.tchef.titanchef.Objetos.Ingrediente;
import com.bratedex.tchef.titanchef.R;

import java.util.Currency;
import java.util.Locale;

import mehdi.sakout.fancybuttons.FancyButton;

public class EntradaSaidaInsumos2Fragment extends Fragment {

    /**
     * Call this before the fragment's view is created: onCreateView dereferences ing and shows
     * descricao, so without it the view fails on a null ing.
     */
    public void setInformacoes(Ingrediente ing){
        this.ing = ing;
        this.id_ingrediente = ing.id_ingrediente;
        this.quantidadeAtual = ing.quantidade;
        this.descricao = ing.descricao;

    }

    Ingrediente ing;
    Context context;
    int id_ingrediente;
    EditText edt_quantidadeEntrada, num_quantidadeRemover;
    CurrencyEditText edt_valorCompra;
    TextView txt_descricao, txt_tipo, txt_maximo, txt_maximoRemover;
    /**
     * quantidadeAtual is a snapshot of ing.quantidade taken when setInformacoes ran.
     */
    double quantidadeAtual, quantidadeTotal;
    String descricao;
    FancyButton btn_cancelar, btn_confirmar;
    LinearLayout lnr_fundo, lnr_fundo2, lnr_adicionar, lnr_remover;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_entrada_saida, container, false);

        // The mode goes back to ADICIONAR each time the view is created, so confirm reads
        // edt_quantidadeEntrada until the user picks the other tab.
        acao = acaoSelecionada.ADICIONAR;
        edt_quantidadeEntrada = view.findViewById(R.id.edt_quantidadeEntrada);
        txt_descricao = view.findViewById(R.id.txt_descricao);
        btn_cancelar = view.findViewById(R.id.btn_cancelar);
        btn_confirmar = view.findViewById(R.id.btn_confirmar);
        lnr_fundo = view.findViewById(R.id.lnr_fundo);
        lnr_fundo2 = view.findViewById(R.id.lnr_fundo2);
        num_quantidadeRemover = view.findViewById(R.id.num_quantidadeRemover);
        nav_opcoes_item = view.findViewById(R.id.nav_opcoes_item);
        lnr_adicionar = view.findViewById(R.id.lnr_adicionar);
        lnr_remover = view.findViewById(R.id.lnr_remover);
        txt_tipo = view.findViewById(R.id.txt_tipo);
        txt_maximo = view.findViewById(R.id.txt_maximo);
        txt_maximoRemover = view.findViewById(R.id.txt_maximoRemover);
        edt_valorCompra = view.findViewById(R.id.edt_valorCompra);

        txt_descricao.setText(descricao);

        // The menu item at index 1 is kept as menuremover and hidden when stock is zero or
        // negative, so the REMOVER mode cannot be chosen for an ingredient with nothing in stock.
        menuremover = nav_opcoes_item.getMenu().getItem(1);
        if(ing.estoque <= 0){
            menuremover.setVisible(false);
        }
        for (Locale locale : Locale.getAvailableLocales()) {
            try {
                Currency currency = Currency.getInstance(locale);
                if (currency != null) {
                    if(currency.getCurrencyCode().equals("ILS")){
                        break;
                    }
                }
            } catch (Exception exc) {
                // Locale without a supported currency
            }
        }

        // Shows the current stock as the most that can be removed; the empty-string concatenation
        // turns the number into text for setText.
        txt_maximoRemover.setText("" + ing.estoque);
        btn_cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        btn_confirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty or non-numeric quantity records nothing: the screen stays open and any
                // earlier pending movement is kept.
                try {
                    // This parse only validates the field of the current mode and discards the
                    // result; the real values are parsed again in the switch below.
                    Double.parseDouble((acao == acaoSelecionada.ADICIONAR ? edt_quantidadeEntrada : num_quantidadeRemover).getText().toString());
                } catch (Exception e) { return; }

                // At most one earlier movement for this ingredient is dropped, which keeps one
                // pending entry per ingredient. Integer.valueOf makes remove take the element
                // equal to the id rather than the element at that index: with ids [12, 3],
                // removing id 3 as an int would try index 3.
                for( int b = 0; b < Insumos2Activity.entradaSaidas.size(); b++){
                    if(Insumos2Activity.entradaSaidas.get(b).id_ingrediente == ing.id_ingrediente){
                        Insumos2Activity.idsentradaSaida.remove(Integer.valueOf(Insumos2Activity.entradaSaidas.get(b).id_ingrediente));
                        Insumos2Activity.entradaSaidas.remove(Insumos2Activity.entradaSaidas.get(b));
                        break;
                    }
                }

                // Disabling the button keeps a second tap from adding a second movement before the
                // fragment closes.
                btn_confirmar.setEnabled(false);

                switch (acao){
                    case ADICIONAR:{
                        try {
                            // A quantity that does not parse was turned away above, so only a
                            // failure further on skips the entry and adds nothing to either list.
                            ing.quantidadeEntrada = Double.parseDouble(edt_quantidadeEntrada.getText().toString());
                            ing.quantidadeSaida = 0;
                            // The raw value is divided by 100, so a raw 1250 is stored as 12.5.
                            ing.valorEntrada = edt_valorCompra.getRawValue() / 100D;
                            // An entry carries saida 0 and the id of the employee in
                            // LoginActivity.fun, which must already be set.
                            EntradaSaida es =  new EntradaSaida(ing.id_ingrediente, ing.quantidadeEntrada,0, ing.valorEntrada , ing.descricao, LoginActivity.fun.id_Funcionario);
                            Insumos2Activity.entradaSaidas.add(es);
                            Insumos2Activity.idsentradaSaida.add(ing.id_ingrediente);

                        }catch (Exception d1){}

                        break;
                    }
                    case REMOVER:{
                        if(ing.estoque > 0) {
                            try {
                                ing.quantidadeEntrada = 0;
                                String v = num_quantidadeRemover.getText().toString();
                                // A field that does not parse was turned away above; d stays 0
                                // only as a fallback.
                                Double d = 0D;

                                try {
                                    d = Double.parseDouble(v);
                                }catch (Exception dd){}

                                // The removal is capped at the stock. With stock 3, typing 5
                                // records 3 and typing 2 records 2.
                                if (d > ing.estoque) {
                                    if(ing.estoque > 0) {
                                        ing.quantidadeSaida = ing.estoque;
                                    }else{
                                        ing.quantidadeSaida = 0;
                                    }
                                } else {
                                    ing.quantidadeSaida = d;
                                }
                                // A zero or negative removal adds nothing. Because the earlier
                                // movement was already dropped above, confirming 0 clears any
                                // pending movement for this ingredient.
                                if (ing.quantidadeSaida > 0) {

                                    EntradaSaida es = new EntradaSaida(ing.id_ingrediente, 0, ing.quantidadeSaida, 0, ing.descricao, LoginActivity.fun.id_Funcionario);
                                    Insumos2Activity.entradaSaidas.add(es);
                                    Insumos2Activity.idsentradaSaida.add(ing.id_ingrediente);
                                }
                            } catch (Exception d1) {
                            }
                        }

                        break;
                    }
                }
                // Once the quantity has parsed, the screen closes whether or not a movement was
                // added.
                getActivity().onBackPressed();
            }


        });
        // A tap on the outer background closes the screen without recording anything.
        lnr_fundo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        // The empty listener makes this inner panel clickable, so taps on the form are consumed
        // there and do not reach a parent that would close the screen.
        lnr_fundo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        nav_opcoes_item.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item)
            {
                int id = item.getItemId();

                // Changing the tab changes which field confirm parses and which panel is visible;
                // returning true marks the tapped item as selected.
                if(id == R.id.nav_adicionar){
                    acao = acaoSelecionada.ADICIONAR;
                    lnr_adicionar.setVisibility(View.VISIBLE);
                    lnr_remover.setVisibility(View.GONE);
                }
                if(id == R.id.nav_remover) {
                    acao = acaoSelecionada.REMOVER;
                    lnr_adicionar.setVisibility(View.GONE);
                    lnr_remover.setVisibility(View.VISIBLE);
                }
                return true;
            }

        });
       return view;
    }

    BottomNavigationView nav_opcoes_item;
    /**
     * Set in onCreateView and by the navigation listener; read only by the confirm handler.
     */
    acaoSelecionada acao;
    MenuItem menuremover;

    enum acaoSelecionada{
        ADICIONAR,
        REMOVER
    }
}
