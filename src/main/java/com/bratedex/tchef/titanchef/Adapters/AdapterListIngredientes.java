/*
 * Drives a RecyclerView list of ingredients that the user can tick and count, enforcing per-group
 * selection limits. The constructor builds one Agrupamento per distinct group id found in the
 * ingredient list. Each checkbox click or quantity change then edits the ingredient, recomputes
 * that group's marked total and price variance over both the visible and the filtered-out list,
 * rebinds rows and notifies the host through AdapterCallback. filtrar moves ingredients between
 * the two lists by description, while reordenarGrupo and reordenarAlfabetico reorder the visible
 * list in place. Ingredient objects are shared between ptis, ptisForaFiltro, ptisAux and the
 * per-click working lists, so a change made through one is seen through all.
 */
package com.bratedex.tchef.titanchef.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cepheuen.elegantnumberbutton.view.ElegantNumberButton;
import com.bratedex.tchef.titanchef.Activitys.LoginActivity;
import com.bratedex.tchef.titanchef.Objetos.Agrupamento;
import com.bratedex.tchef.titanchef.Objetos.ProdutoTamanhoIngrediente;
import com.bratedex.tchef.titanchef.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AdapterListIngredientes extends RecyclerView.Adapter<AdapterListIngredientes.ProdutoTamanhoIngredienteViewHolder>{

    Context context;
    DecimalFormat df;
    /**
     * Ingredients currently shown; the positions given to the view holders index into this list.
     */
    private List<ProdutoTamanhoIngrediente> ptis;
    /**
     * Ingredients hidden by the last filtrar call; they still count toward their group's totals.
     */
    private List<ProdutoTamanhoIngrediente> ptisForaFiltro;
    /**
     * Reusable scratch list that filtrar and getListIngredientes clear and refill;
     * getListIngredientes returns this same object, so a later call to either method changes what
     * a caller already holds.
     */
    private List<ProdutoTamanhoIngrediente> ptisAux;
    /**
     * One entry per distinct id_agrupamento, holding that group's limits and its running
     * atualMarcado and variancia totals.
     */
    private List<Agrupamento> agrupamentos;

    private AdapterCallback mAdapterCallback;

    /**
     * 1 means the list is currently sorted A to Z, so the next reordenarAlfabetico sorts Z to A; 0
     * means the next one sorts A to Z.
     */
    int ordemAlfabetica = 0;
    /**
     * Set by reordenarAlfabetico so that reordenarGrupo knows it must first restore grouping by
     * id.
     */
    boolean ordenouAlfabetico = false;

    public int getOrdem(){
        return ordemAlfabetica;
    }

    public interface AdapterCallback {
        void onMethodCallback();
    }

    public AdapterListIngredientes(List<ProdutoTamanhoIngrediente> ptis, Context context, List<ProdutoTamanhoIngrediente> ptisForaFiltro){

        this.ptis = ptis;
        this.context = context;
        // The cast requires the context to implement AdapterCallback, otherwise construction
        // throws ClassCastException.
        this.mAdapterCallback = ((AdapterCallback) context);
        df = new DecimalFormat("00.00");
        agrupamentos = new ArrayList<Agrupamento>();
        this.ptisForaFiltro = ptisForaFiltro;
        this.ptisAux = new ArrayList<ProdutoTamanhoIngrediente>();

        ////////////// PREENCHE AGRUPAMENTOS /////////////////////////////
        if(ptis != null){
            // Example: ingredients in groups 4, 4, 7 produce two entries. The first group-4
            // ingredient creates its entry and supplies the limits; the second only adds its
            // quantity to atualMarcado when com_sem is set.
            for(int i = 0;i < ptis.size(); i++){
                int indexAgrupamento = -1;
                boolean achou = false;
                for(int j = 0; j < agrupamentos.size(); j++){
                    if(agrupamentos.get(j).id_agrupamento == ptis.get(i).id_agrupamento){
                        indexAgrupamento = j;
                        achou = true;
                        break;
                    }
                }

                if(achou){
                    if(ptis.get(i).com_sem)
                        agrupamentos.get(indexAgrupamento).atualMarcado += ptis.get(i).quantidade_adicionada;
                }
                else {
                    // Limits come from the first ingredient seen in each group; later ingredients
                    // of the same group do not override them.
                    Agrupamento agrupamento = LoginActivity.obterAgrupamento(ptis.get(i).id_agrupamento);

                    agrupamento.maximo_livre = ptis.get(i).maximo_livre;
                    agrupamento.pode_zerar = ptis.get(i).pode_zerar;
                    agrupamento.quantidade_limite = ptis.get(i).quantidade_limite;

                    // variancia starts offset by the free allowance, matching the later
                    // recomputations that subtract maximo_livre from the summed variance.
                    agrupamento.variancia -= ptis.get(i).maximo_livre;

                    if(ptis.get(i).com_sem)
                        agrupamento.atualMarcado = ptis.get(i).quantidade_adicionada;

                    // When the looked-up group carries id 0, this ingredient is moved to group 0
                    // so its id matches the stored entry in later lookups.
                    if(agrupamento.id_agrupamento == 0)
                        ptis.get(i).id_agrupamento = 0;

                    agrupamentos.add(agrupamento);
                }
            }
        }
    }

    /**
     * Binds one row: it finds the row's group, shows id, description and value, derives the
     * checkbox and stepper state, and installs listeners that capture this position and read the
     * ingredient again through ptis.get(position).
     */
    @Override
    public void onBindViewHolder(final ProdutoTamanhoIngredienteViewHolder holder, final int position) {
        final ProdutoTamanhoIngrediente ingrediente = ptis.get(position);
        final int id_agrupamento = ptis.get(position).id_agrupamento;
        int indexAgrupamento = -1;
        for(int i = 0; i < agrupamentos.size(); i++){
            if(agrupamentos.get(i).id_agrupamento == id_agrupamento){
                indexAgrupamento = i;
                break;
            }
        }

        holder.txt_idIngrediente.setText(ingrediente.id_ingrediente + "");
        holder.ckb_descricao.setText(ingrediente.descricao);
        holder.txt_valor.setText(ingrediente.valor + "");

        // Only six-character hex colours are tried; a value that Color.parseColor rejects leaves
        // the default text colour.
        if (ingrediente.cor != null && ingrediente.cor.length() == 6) {
            try {
                holder.ckb_descricao.setTextColor(Color.parseColor("#" + ingrediente.cor));
            }
            catch (Exception ex){}
        }

        // The checkbox shows incluso XOR modificado. An included ingredient that was toggled
        // appears unticked with the extras background, and a non-included one that was toggled
        // appears ticked.
        if(ingrediente.modificado) {
            holder.ckb_descricao.setChecked(!ingrediente.incluso);
            if (ingrediente.incluso)
                holder.itemView.setBackgroundResource(R.drawable.fundo_extras);
            else
                holder.itemView.setBackground(null);
        }
        else {
            holder.ckb_descricao.setChecked(ingrediente.incluso);
            holder.itemView.setBackground(null);
        }

        // Mandatory ingredients are forced ticked and disabled, and their rows are hidden with
        // GONE while still taking an adapter position.
        if(ingrediente.obrigatorio) {
            holder.ckb_descricao.setChecked(true);
            holder.ckb_descricao.setEnabled(false);
            holder.itemView.setVisibility(View.GONE);
        }
        else {
            holder.ckb_descricao.setEnabled(true);
            holder.itemView.setVisibility(View.VISIBLE);
        }

        // The quantity stepper appears only for ticked rows whose own limite is not 1; a group
        // quantidade_limite of 1 hides it regardless.
        if(ingrediente.limite != 1)
            holder.num_quantidade.setVisibility((holder.ckb_descricao.isChecked()) ? View.VISIBLE : View.GONE);
        else
            holder.num_quantidade.setVisibility(View.GONE);

        if(indexAgrupamento != -1)
            if(agrupamentos.get(indexAgrupamento).quantidade_limite == 1)
                holder.num_quantidade.setVisibility(View.GONE);

        holder.edt_quantidade.setText(ingrediente.quantidade_adicionada + "");
        // A limite of 0 means no per-ingredient cap, so the stepper allows values up to 99.
        holder.num_quantidade.setRange(1, ((ingrediente.limite == 0) ? 99 : ingrediente.limite));
        holder.num_quantidade.setNumber(ingrediente.quantidade_adicionada + "");

        // On a quantity change, stores the new value, recomputes the group totals, and undoes the
        // step if the group cap would be exceeded.
        holder.num_quantidade.setOnValueChangeListener(new ElegantNumberButton.OnValueChangeListener() {
            @Override
            public void onValueChange(ElegantNumberButton view, int oldValue, int newValue) {

                int id_agrupamento = ptis.get(position).id_agrupamento;

                int indexAgrupamento = -1;
                for(int i = 0; i < agrupamentos.size(); i++){
                    if(agrupamentos.get(i).id_agrupamento == id_agrupamento){
                        indexAgrupamento = i;
                        break;
                    }
                }

                // A value of 0 is replaced by 1, so a ticked ingredient never holds a zero
                // quantity.
                if(newValue == 0) {
                    holder.num_quantidade.setNumber("1");
                    ptis.get(position).quantidade_adicionada = 1;
                }
                else
                    ptis.get(position).quantidade_adicionada = newValue;

                int atualMarcado = 0;
                double variancia = 0.0d;
                // Rows hidden by the filter still count towards their group.
                List<ProdutoTamanhoIngrediente> todos = new ArrayList<>(ptis);
                todos.addAll(ptisForaFiltro);

                // Variance example: an included ticked item with valor 2 and quantity 3 adds
                // (3-1)*2 = 4, since its first unit is already part of the product. A non-included
                // ticked item with valor 5 and quantity 2 adds 10. An included item that was
                // unticked (modificado) subtracts its valor, say 1.5. That totals 12.5, and with
                // maximo_livre 3 the stored variancia is 9.5.
                for(int i = 0; i < todos.size(); i++){
                    if(id_agrupamento == todos.get(i).id_agrupamento){
                        if(todos.get(i).com_sem){
                            atualMarcado += todos.get(i).quantidade_adicionada;
                            if(todos.get(i).incluso)
                                if(todos.get(i).quantidade_adicionada > 1)
                                    variancia+= ((todos.get(i).quantidade_adicionada - 1) * todos.get(i).valor);
                            if(!todos.get(i).incluso)
                                variancia+= todos.get(i).quantidade_adicionada * todos.get(i).valor;

                        }
                        if(todos.get(i).modificado)
                            if(todos.get(i).incluso)
                                variancia-= todos.get(i).valor;
                    }
                }

                // Caps apply only when quantidade_limite is above 1. Example: cap 5, other items
                // totalling 4, and this item stepped from 1 to 2 gives 6 > 5. The stored quantity
                // goes back to 1 and the stepper is set back one step, before any group total is
                // written.
                if(agrupamentos.get(indexAgrupamento).quantidade_limite > 1 && atualMarcado > agrupamentos.get(indexAgrupamento).quantidade_limite){
                    ptis.get(position).quantidade_adicionada--;

                    holder.num_quantidade.setNumber((Integer.parseInt(holder.num_quantidade.getNumber()) - 1) + "");
                    return;
                }

                agrupamentos.get(indexAgrupamento).atualMarcado = atualMarcado;
                agrupamentos.get(indexAgrupamento).variancia = variancia - agrupamentos.get(indexAgrupamento).maximo_livre;

                // Sets the displayed number back to the ingredient's own limite when newValue goes
                // past it.
                if(ptis.get(position).limite > 1){
                    if(newValue > ptis.get(position).limite)
                        holder.num_quantidade.setNumber(ptis.get(position).limite + "");
                }

                // Lets the host react to the new group totals; the row is then rebound so the
                // checkbox and stepper reflect the stored quantity.
                try{
                    mAdapterCallback.onMethodCallback();
                }
                catch (ClassCastException ex){
                }

                notifyItemChanged(position);

            }
        });

        // By the time onClick runs the CheckBox has already toggled, so isChecked gives the
        // requested new state. A rejected change is undone by toggling the box back and returning
        // before any data changes.
        holder.ckb_descricao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean pode_zerar = ptis.get(position).pode_zerar;
                int id_agrupamento = ptis.get(position).id_agrupamento;

                boolean ckeckAtivo = true;

                if(!holder.ckb_descricao.isChecked()) {
                    ckeckAtivo = false;
                }

                List<Integer> localNotifica = new ArrayList<Integer>();
                // Rows hidden by the filter still belong to their group.
                List<ProdutoTamanhoIngrediente> todos = new ArrayList<>(ptis);
                todos.addAll(ptisForaFiltro);

                // The quantity is read from the stepper before it is reset to 1 below, so the
                // limit checks use the row's previous count.
                int quantidade = Integer.parseInt(holder.num_quantidade.getNumber());

                int indexAgrupamento = -1;
                for(int i = 0; i < agrupamentos.size(); i++){
                    if(agrupamentos.get(i).id_agrupamento == id_agrupamento){
                        indexAgrupamento = i;
                        break;
                    }
                }

                // VERIFICA SE PODE DESCLICAR
                if(ckeckAtivo == false){

                    // Refuses to untick when the group has no cap, the ingredient may not reach
                    // zero, and this was the group's last marked quantity. Example: atualMarcado 2
                    // and this row's quantity 2 would leave 0, so the tick is restored.
                    if(agrupamentos.get(indexAgrupamento).quantidade_limite == 0  &&
                            !pode_zerar                                           &&
                            agrupamentos.get(indexAgrupamento).atualMarcado - quantidade == 0) {

                        holder.ckb_descricao.setChecked(!holder.ckb_descricao.isChecked());
                        return;
                    }
                    else if(agrupamentos.get(indexAgrupamento).quantidade_limite == 1 && !pode_zerar){
                        holder.ckb_descricao.setChecked(!holder.ckb_descricao.isChecked());
                        return;
                    }
                }
                else if(agrupamentos.get(indexAgrupamento).quantidade_limite == 1){

                    for(int i = 0; i < todos.size(); i++){
                        if(i != position){
                            if(todos.get(i).id_agrupamento == id_agrupamento && todos.get(i).com_sem){
                                todos.get(i).com_sem = !todos.get(i).com_sem;
                                todos.get(i).modificado = !todos.get(i).modificado;
                                if(i < ptis.size())
                                    localNotifica.add(i);
                            }
                        }
                    }
                    localNotifica.add(position);
                }
                else if(agrupamentos.get(indexAgrupamento).quantidade_limite > 0){

                    // In a capped group, ticking is refused when the current total plus this row's
                    // quantity would pass the cap, e.g. cap 3, atualMarcado 2 and quantity 2.
                    if((agrupamentos.get(indexAgrupamento).atualMarcado + quantidade) > agrupamentos.get(indexAgrupamento).quantidade_limite){
                        holder.ckb_descricao.setChecked(!holder.ckb_descricao.isChecked());
                        return;
                    }
                }

                localNotifica.add(position);


                // com_sem and modificado flip together, so modificado records whether the tick
                // differs from incluso; the quantity restarts at 1.
                ptis.get(position).com_sem = !ptis.get(position).com_sem;
                ptis.get(position).modificado = !ptis.get(position).modificado;
                ptis.get(position).quantidade_adicionada = 1;

                if(agrupamentos.get(indexAgrupamento).quantidade_limite != 1)
                    if(ptis.get(position).limite != 1) {
                        holder.num_quantidade.setVisibility(holder.ckb_descricao.isChecked() ? View.VISIBLE : View.GONE);
                    }
                    else
                        holder.num_quantidade.setVisibility(View.GONE);
                else
                    holder.num_quantidade.setVisibility(View.GONE);

                int atualMarcado = 0;
                double variancia = 0.0d;

                for(int i = 0; i < todos.size(); i++){
                    if(id_agrupamento == todos.get(i).id_agrupamento){
                        if(todos.get(i).com_sem) {
                            atualMarcado += todos.get(i).quantidade_adicionada;

                            if(todos.get(i).incluso)
                                if(todos.get(i).quantidade_adicionada > 1)
                                    variancia+= ((todos.get(i).quantidade_adicionada - 1) * todos.get(i).valor);
                            if(!todos.get(i).incluso)
                                variancia+= todos.get(i).quantidade_adicionada * todos.get(i).valor;
                        }
                        if(todos.get(i).modificado)
                            if(todos.get(i).incluso)
                                variancia-= todos.get(i).valor;
                    }
                }

                agrupamentos.get(indexAgrupamento).atualMarcado = atualMarcado;
                agrupamentos.get(indexAgrupamento).variancia = variancia - agrupamentos.get(indexAgrupamento).maximo_livre;

                for(int k = 0;k < localNotifica.size(); k++)
                    notifyItemChanged(localNotifica.get(k));

                try{
                    mAdapterCallback.onMethodCallback();
                }
                catch (ClassCastException ex){}
            }
        });
    }

    /**
     * Rotates the visible list so the group that was first moves to the end and the next group
     * comes first. After an alphabetical sort it first restores grouping by sorting on
     * id_agrupamento; Collections.sort is stable, so each group keeps its alphabetical order.
     * Example: groups [1,1,2,3] give posFinal 2, the two group-1 rows are appended and the first
     * two removed, leaving [2,3,1,1].
     */
    public void reordenarGrupo(){

        if(ordenouAlfabetico) {
            Collections.sort(ptis, new Comparator<ProdutoTamanhoIngrediente>() {
                @Override
                public int compare(ProdutoTamanhoIngrediente o1, ProdutoTamanhoIngrediente o2) {
                    return compareTo(o1.id_agrupamento, o2.id_agrupamento);
                }
            });

            // Reset so that the next alphabetical sort is A to Z.
            ordemAlfabetica = 0;
        }

        // With one grouping or none, the list is not rotated and no refresh is sent from here.
        if(agrupamentos.size() > 1) {

            int posFinal = -1;
            int grupo = -1;

            for (int i = 0; i < ptis.size(); i++) {
                if (grupo == -1)
                    grupo = ptis.get(i).id_agrupamento;
                if (grupo != ptis.get(i).id_agrupamento) {
                    posFinal = i;
                    break;
                }
            }

            // posFinal stays -1 when every visible row shares one group, which leaves the order
            // unchanged.
            if (posFinal != -1) {

                for (int i = 0; i < posFinal; i++) {

                    ptis.add(ptis.get(i));
                }

                for (int i = 0; i < posFinal; i++)
                    ptis.remove(0);
            }

            ordenouAlfabetico = false;

            notifyDataSetChanged();
        }
    }

    /**
     * Alternates between ascending and descending order of descricao on each call, using
     * ordemAlfabetica as the toggle.
     */
    public void reordenarAlfabetico(){

        if(ordemAlfabetica == 0) {
            Collections.sort(ptis, new Comparator<ProdutoTamanhoIngrediente>() {
                @Override
                public int compare(ProdutoTamanhoIngrediente o1, ProdutoTamanhoIngrediente o2) {
                    return o1.descricao.compareTo(o2.descricao);
                }
            });

            ordemAlfabetica = 1;
            ordenouAlfabetico = true;
        }
        else if(ordemAlfabetica == 1){
            Collections.sort(ptis, new Comparator<ProdutoTamanhoIngrediente>() {
                @Override
                public int compare(ProdutoTamanhoIngrediente o1, ProdutoTamanhoIngrediente o2) {
                    return o2.descricao.compareTo(o1.descricao);
                }
            });

            ordemAlfabetica = 0;
            ordenouAlfabetico = true;
        }

        notifyDataSetChanged();
    }

    /**
     * Replaces only the visible list; agrupamentos and ptisForaFiltro are left as they were, so
     * the group entries are not rebuilt.
     */
    public void setListIngredientes(List<ProdutoTamanhoIngrediente> ptis){

        this.ptis = ptis;

        notifyDataSetChanged();
    }

    /**
     * Returns the visible rows followed by the filtered-out rows.
     */
    public List<ProdutoTamanhoIngrediente> getListIngredientes(){

        ptisAux.clear();
        ptisAux.addAll(ptis);
        ptisAux.addAll(ptisForaFiltro);

        return ptisAux;
    }

    public List<Agrupamento> getListAgrupamentos(){

        return agrupamentos;
    }

    @Override
    public int getItemCount() {
        // A null list is reported as empty.
        if(ptis == null)
            return 0;

         return ptis.size();
    }

    /**
     * Splits all ingredients again by case-insensitive substring match on descricao: matches go to
     * ptis, the rest go to ptisForaFiltro, and each one gets its visivel flag. An empty texto
     * matches every description. Both lists are cleared and refilled in place, so anything holding
     * those list references sees the change.
     */
    public void filtrar(String texto){

        // The union must be copied into ptisAux first, because ptis and ptisForaFiltro are emptied
        // before the split.
        ptisAux.clear();
        ptisAux.addAll(ptis);
        ptisAux.addAll(ptisForaFiltro);

        ptis.clear();
        ptisForaFiltro.clear();

        for(int i = 0; i < ptisAux.size(); i++){
            if(ptisAux.get(i).descricao.toUpperCase().contains(texto.toUpperCase())){
                ptisAux.get(i).visivel = true;
                ptis.add(ptisAux.get(i));
            }
            else {
                ptisAux.get(i).visivel = false;
                ptisForaFiltro.add(ptisAux.get(i));
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public ProdutoTamanhoIngredienteViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.cardlist_ingredientes, viewGroup, false);

        return new ProdutoTamanhoIngredienteViewHolder(itemView);
    }

    /**
     * Holds the row's views, looked up once for each inflated row.
     */
    public class ProdutoTamanhoIngredienteViewHolder extends RecyclerView.ViewHolder{

        View view;
        TextView txt_idIngrediente;
        ElegantNumberButton num_quantidade;
        TextView txt_valor;
        CheckBox ckb_descricao;
        LinearLayout lay_fundo;
        EditText edt_quantidade;

        public ProdutoTamanhoIngredienteViewHolder(View itemView) {
            super(itemView);

            view = itemView;

            txt_idIngrediente = (TextView) itemView.findViewById(R.id.txt_idIngrediente);
            num_quantidade = (ElegantNumberButton) itemView.findViewById(R.id.num_quant);
            txt_valor = (TextView) itemView.findViewById(R.id.txt_valor);
            ckb_descricao = (CheckBox) itemView.findViewById(R.id.ckb_descricao);
            lay_fundo = (LinearLayout) itemView.findViewById(R.id.lay_fundo);
            edt_quantidade = (EditText) itemView.findViewById(R.id.edt_quantidade);
        }
    }

    /**
     * Three-way comparison of two ints that returns -1, 0 or 1; it orders rows by group id.
     */
    public int compareTo(int x, int y){

        if( x < y )
            return -1;
        else if( x > y )
            return 1;
        else
            return 0;
    }
}
