/*
 * Shows one selectable ingredient row for a product size and keeps the bound
 * ProdutoTamanhoIngrediente in step with what the user picks. setPti reads the object's saved
 * state and rebuilds the current and original check and quantity values from it, then checar
 * writes modificado and com_sem back from the difference between them. Changes from the number
 * button and taps on the row frame go to an AlteracaoListener, which must be set first and decides
 * what a tap does. The view itself only reflects the state it receives through setChecked and
 * setQuantidade.
 */
package com.bratedex.tchef.titanchef.Custom;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cepheuen.elegantnumberbutton.view.ElegantNumberButton;
import com.hanks.library.AnimateCheckBox;
import com.bratedex.tchef.titanchef.Objetos.ProdutoTamanhoIngrediente;
import com.bratedex.tchef.titanchef.R;

import java.text.DecimalFormat;

public class IngredienteView extends LinearLayout {
    public ProdutoTamanhoIngrediente pti;
    /**
     * The *Original fields hold the state rebuilt in setPti; every recomputation of pti.modificado
     * compares the current quantity and check state against them.
     */
    boolean checkedOriginal, comSemOriginal, isChecked, impar;
    int quantidade = 0, quantidadeAnterior = 0, quantidadeOriginal = 0;
    TextView txt_descricao, txt_valor, txt_acao, txt_modificadoSem, txt_modificadoCom;
    AnimateCheckBox ckb_checked;
    ElegantNumberButton num_quantidade;
    FrameLayout frm_ingrediente;
    LinearLayout lnr_lay_ingrediente;
    DecimalFormat df;
    /**
     * Kept so the anonymous listeners below can pass this view, since "this" inside them is the
     * listener object.
     */
    IngredienteView self;
    private AlteracaoListener alteracaoListener;

    public IngredienteView(Context context) {
        super(context);
        init(context);
        df = new DecimalFormat("0.00");
        self = this;
    }

    private void init(Context context) {
        inflate(context, R.layout.layout_ingrediente, this);
        initComponents();
    }

    private void initComponents() {
        txt_descricao = (TextView) findViewById(R.id.txt_descricao);
        txt_valor = (TextView) findViewById(R.id.txt_valor);
        txt_modificadoSem = (TextView) findViewById(R.id.txt_modificadoSem);
        txt_modificadoCom = (TextView) findViewById(R.id.txt_modificadoCom);
        ckb_checked = (AnimateCheckBox) findViewById(R.id.ckb_checked);
        num_quantidade = (ElegantNumberButton) findViewById(R.id.num_quantidade);
        frm_ingrediente = (FrameLayout) findViewById(R.id.frm_ingrediente);
        lnr_lay_ingrediente = (LinearLayout) findViewById(R.id.lnr_lay_ingrediente);

        // Taps never toggle the box directly; its state is pushed by checar, and taps on the frame
        // go to the listener instead.
        ckb_checked.setEnabled(false);

        num_quantidade.setOnValueChangeListener(new ElegantNumberButton.OnValueChangeListener() {
            @Override
            public void onValueChange(ElegantNumberButton view, int oldValue, int newValue) {
                // limite 0 means the ingredient has no limit
                if (newValue > pti.limite && (pti.limite != 0)) {
                    // With limite 2, going from 2 to 3 puts "2" back and leaves quantidade and pti
                    // untouched.
                    num_quantidade.setNumber(oldValue + "");
                } else {
                    quantidadeAnterior = oldValue;
                    quantidade = newValue;
                    pti.quantidade_adicionada = quantidade;

                    // modificado is set before the listener prices the group, and again after it
                    // in case the listener changed the quantity. setAlteracaoListener must be
                    // called before any change or click.
                    pti.modificado = (quantidadeOriginal != quantidade) || (checkedOriginal != isChecked);
                    alteracaoListener.alterou(self, true);

                    pti.modificado = (quantidadeOriginal != quantidade) || (checkedOriginal != isChecked);
                    txt_modificadoSem.setText((pti.modificado && !isChecked) ? "Sem" : "");
                    txt_modificadoCom.setText(((pti.modificado && isChecked) || (quantidade > 1)) ? "Com" : "");
                }
            }
        });
        frm_ingrediente.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                alteracaoListener.alterou(self, false);
            }
        });
    }

    /**
     * Checking always sets the quantity to 1 and unchecking sets it to 0, whatever the quantity
     * was before.
     */
    public void setChecked(boolean marcado) {
        isChecked = marcado;
        if (isChecked) setQuantidade(1, 0);
        else
            setQuantidade(0, 1);

        checar();
    }

    public void setQuantidade(int quantidade, int anterior) {
        // An anterior of 0 means "use the current quantity": from quantity 3, setChecked(true)
        // records 3, while setChecked(false) passes 1 and records 1.
        quantidadeAnterior = anterior == 0 ? this.quantidade : anterior;
        this.quantidade = quantidade;
        pti.quantidade_adicionada = quantidade;
        num_quantidade.setNumber(quantidade + "");
        // These labels use pti.modificado as last computed and do not recompute it; "Com" also
        // shows for any quantity above 1, even when nothing changed.
        txt_modificadoSem.setText((pti.modificado && !isChecked) ? "Sem" : "");
        txt_modificadoCom.setText(((pti.modificado && isChecked) || (this.quantidade > 1)) ? "Com" : "");
    }

    private void checar() {
        // With limite 1 the number button keeps the visibility the layout gives it; any other
        // limit shows it only while checked.
        if (pti.limite != 1)
            num_quantidade.setVisibility(isChecked ? VISIBLE : GONE);

        pti.modificado = (quantidadeOriginal != quantidade) || (checkedOriginal != isChecked);
        // com_sem is the original flag inverted while the ingredient differs from its original
        // state.
        pti.com_sem = pti.modificado ? !comSemOriginal : comSemOriginal;

        ckb_checked.setChecked(isChecked);

        txt_modificadoSem.setText((pti.modificado && !isChecked) ? "Sem" : "");
        txt_modificadoCom.setText(((pti.modificado && isChecked) || (quantidade > 1)) ? "Com" : "");
    }

    public void setAlteracaoListener(AlteracaoListener alteracaoListener) {
        this.alteracaoListener = alteracaoListener;
    }

    /**
     * Must run before setChecked, setQuantidade or any number change, since all of them
     * dereference pti.
     */
    public void setPti(ProdutoTamanhoIngrediente pti, boolean impar) {
        this.pti = pti;
        this.impar = impar;
        txt_descricao.setText(pti.descricao);
        txt_valor.setText(("+R$" + df.format(pti.valor)));
        txt_valor.setVisibility(pti.valor > 0 ? VISIBLE : GONE);

        // Unmodified and incluso gives checked, quantity 1, originals equal to current, so
        // modificado stays false; modified, incluso, quantidade_adicionada 3 gives checked,
        // quantity 3, quantidadeOriginal 1, checkedOriginal false.
        isChecked = pti.modificado ? ((pti.quantidade_adicionada > 1) || !pti.incluso) : pti.incluso;
        quantidade = isChecked ? (pti.modificado ? pti.quantidade_adicionada : 1) : 0;
        pti.quantidade_adicionada = quantidade;
        quantidadeOriginal = pti.modificado ? (pti.incluso ? 1 : 0) : quantidade;
        checkedOriginal = pti.modificado ? ((pti.quantidade_adicionada != 1) && !isChecked) : isChecked;
        // Undoes the inversion checar applied when the object was last modified, so running checar
        // again produces the same com_sem.
        comSemOriginal = pti.modificado ? !pti.com_sem : pti.com_sem;

        num_quantidade.setNumber(pti.quantidade_adicionada + "");
        // Rows with impar false get a light background; the others keep the layout's.
        if (!impar)
            lnr_lay_ingrediente.setBackgroundColor(Color.parseColor("#fafafa"));

        checar();
    }

    /**
     * alterouQuantidade is true for number button changes and false for taps on the row frame.
     */
    public interface AlteracaoListener {
        void alterou(View view, boolean alterouQuantidade);
    }
}
