package com.bratedex.tchef.titanchef.Custom;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratedex.tchef.titanchef.Activitys.AdicionarProdutosActivity2;
import com.bratedex.tchef.titanchef.Objetos.Agrupamento;
import com.bratedex.tchef.titanchef.R;

/**
 * Shows one ingredient group as a grid of IngredienteView children. It enforces the group's
 * selection limit and writes the group's price difference back into the Agrupamento it was given.
 */
public class AgrupamentoView extends LinearLayout {
    TextView txt_nomeAgrupamento,txt_variancia,txt_limite,txt_podeZerar;
    Agrupamento agrupamento;
    GridLayout container;

    /**
     * This listener is called without a null check on every ingredient change, so it must be set
     * before the first click.
     */
    private AlteracaoListener alteracaoListener;
    public interface AlteracaoListener{public void alterou();}
    public void setAlteracaoListener(AlteracaoListener alteracaoListener) {this.alteracaoListener = alteracaoListener;}

    double variancia = 0;
    int selecionados = 0;

    public AgrupamentoView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.layout_agrupamento,this);
        initComponents();
    }

    private void initComponents() {
        txt_nomeAgrupamento = findViewById(R.id.txt_nomeAgrupamento);
        txt_variancia = findViewById(R.id.txt_variancia);
        txt_limite = findViewById(R.id.txt_limite);
        txt_podeZerar = findViewById(R.id.txt_podeZerar);
        container = findViewById(R.id.container);
    }

    public Agrupamento getAgrupamento(){
        return agrupamento;
    }

    /**
     * Appends one IngredienteView per pti entry and never clears the container, so it expects to
     * be called once per view.
     */
    public void setAgrupamento(final Agrupamento agrupamento){
        this.agrupamento = agrupamento;

        txt_nomeAgrupamento.setText(agrupamento.descricao);
        txt_limite.setText("Lmt:"+agrupamento.quantidade_limite);
        txt_podeZerar.setText("Z:"+(agrupamento.pode_zerar?"S":"N"));

        // cor must be exactly six hex digits without '#'. If parsing fails, the text keeps the
        // layout's colour.
        if (agrupamento.cor != null && agrupamento.cor.length()==6)
            try{
                txt_nomeAgrupamento.setTextColor(Color.parseColor('#'+agrupamento.cor));
            }catch (Exception e){}

        boolean isTablet = AdicionarProdutosActivity2.isTablet(getContext());


        // The side flag alternates per item on phones: true, false, true. On tablets it changes
        // every two items: true, true, false, false, true. This way both cells of a two-column row
        // share the same flag.
        boolean esquerda = true;
        int count =1;
        for (int i=0; i<agrupamento.pti.size(); i++){
            final IngredienteView iv = new IngredienteView(getContext());
            // Tablets use two columns, each (larguraSegmentos-20)/2 wide. Phones use one column,
            // larguraSegmentos-10 wide.
            if (isTablet)
                iv.setLayoutParams(new RelativeLayout.LayoutParams((AdicionarProdutosActivity2.larguraSegmentos-20)/2, ViewGroup.LayoutParams.WRAP_CONTENT));
            else
                iv.setLayoutParams(new RelativeLayout.LayoutParams(AdicionarProdutosActivity2.larguraSegmentos-10, ViewGroup.LayoutParams.WRAP_CONTENT));


            iv.setPti(agrupamento.pti.get(i),esquerda);


            //Scheme de alteração de visual em tablets
            if (isTablet) {
                if (count==0)
                    esquerda = !esquerda;

                if (count==1) count=0; else count=1;
            }else{
                esquerda = !esquerda;
            }

            container.addView(iv);

            //evento de click
            iv.setAlteracaoListener(new IngredienteView.AlteracaoListener() {
                @Override
                public void alterou(View v, boolean alterouQuantidade) {
                    IngredienteView selecionado = ((IngredienteView)v);
                    // totalAdicionado is the whole group's quantidade_adicionada total, read when
                    // the child fires this event.
                    int totalAdicionado=0;
                    for (int i=0; i<container.getChildCount(); i++)
                        totalAdicionado+=((IngredienteView)container.getChildAt(i)).pti.quantidade_adicionada;

                    if (agrupamento.quantidade_limite == 1) { // caso limite = 1, permitir apenas a seleção do item escolhido, e desabilitar os demais
                        for (int i = 0; i < container.getChildCount(); i++) {
                            IngredienteView o = (IngredienteView) container.getChildAt(i);
                            if (o.pti.id_ingrediente != selecionado.pti.id_ingrediente)
                                o.setChecked(false);
                        }
                        selecionado.setChecked(true);
                        selecionado.pti.modificado = true;//para forçar o subtract total

                    }else{// regra para limite maior do que 1
                        // The > 0 guard makes a quantidade_limite of 0 (or below) mean no limit,
                        // so it never blocks a selection.
                        if (totalAdicionado >= agrupamento.quantidade_limite && agrupamento.quantidade_limite > 0) {
                            if (selecionado.isChecked){
                                // Already at the limit: a quantity change lowers the quantity by
                                // one only while the total is still above the limit; a tap on the
                                // row unchecks the item.
                                if(alterouQuantidade) {
                                    if (totalAdicionado > agrupamento.quantidade_limite && agrupamento.quantidade_limite > 0)
                                        selecionado.setQuantidade(selecionado.quantidade - 1, 0);
                                }else
                                    selecionado.setChecked(false);

                            }
                        }else{
                            if(selecionado.isChecked) { //se está selecionado
                                if (!alterouQuantidade) {
                                    if (!agrupamento.pode_zerar && totalAdicionado == 1) //se desabilitou o poderZerar e só possui um, não remover
                                        selecionado.setChecked(true);
                                    else
                                        selecionado.setChecked(false);
                                }
                            }else
                                selecionado.setChecked(true);
                        }
                    }
                    // The price is recomputed before the outer listener runs, so the listener sees
                    // the updated agrupamento.variancia.
                    calculaVariancia();
                    alteracaoListener.alterou();
                }
            });


        }
        // Computed once after building, so agrupamento.variancia reflects the initial selections
        // before any click.
        calculaVariancia();
    }

    /**
     * Writes the result into the shared Agrupamento, which getAgrupamento returns.
     */
    private void calculaVariancia() {
        variancia = 0;
        for (int i=0; i<container.getChildCount(); i++){
            IngredienteView child = (IngredienteView) container.getChildAt(i);
            if (child.pti.com_sem || child.pti.quantidade_adicionada > 1){
                // An included item charges only the units beyond the first. With valor 2.5 and
                // quantity 3, included adds 5.0 and not included adds 7.5.
                if(child.pti.incluso && child.pti.quantidade_adicionada > 1)
                    variancia += (child.pti.valor * (child.pti.quantidade_adicionada-1));
                if (!child.pti.incluso)
                    variancia += (child.pti.valor * child.pti.quantidade_adicionada);
            }
            // A removed included item gives its price back as a negative amount, except in group
            // 0.
            if (child.pti.modificado && child.pti.incluso && child.pti.quantidade_adicionada == 0) // se está incluso, foi modificado e foi removido(foi igualado a 0)
                if (agrupamento.id_agrupamento != 0) // se o agrupamento não é o 0
                    variancia -= child.pti.valor;

            if (agrupamento.id_agrupamento == 0 && variancia < 0) // agrupamento 0 não pode ter variancia negativa
                variancia = 0;
        }
        // maximo_livre is a free allowance taken off a positive total, never past 0. For example,
        // 7.5 with maximo_livre 5 stores 2.5, and 4 with maximo_livre 5 stores 0.
        if(variancia > 0)
            agrupamento.variancia = (agrupamento.id_agrupamento == 0 && variancia < 0)?0:Math.max(0, variancia-agrupamento.maximo_livre);
        else
            agrupamento.variancia = (agrupamento.id_agrupamento == 0 && variancia < 0)?0:variancia;
    }

}
