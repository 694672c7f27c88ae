/*
 * Shows a list of phone entries, each with a switch that marks it for import and a button that
 * deletes it from the list. The constructor chooses the backing list and presets each entry's
 * selecionado flag, either by asking the device contacts through ContactsGetterBuilder or by
 * comparing against a second list. getView lets the user change those flags, and getSelecionados
 * collects the ones still set. Both matching paths compare only the last nine characters of a
 * number, so anything before them is ignored.
 */
package com.bratedex.tchef.titanchef.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.suke.widget.SwitchButton;
import com.bratedex.tchef.titanchef.Objetos.Telefone;
import com.bratedex.tchef.titanchef.R;
import com.quadevan.androidcontacts.contactgetter.main.contactsGetter.ContactsGetterBuilder;

import java.util.ArrayList;

public class AdapterTelefones extends BaseAdapter {

    /**
     * Backing list, held by reference, so switch changes and removals are written into the
     * caller's own list and Telefone objects.
     */
    ArrayList<Telefone> telefones;
    Context act;

    /**
     * With verificarContatos true the adapter shows telefones; otherwise it shows contatos and
     * clears the flag on each contact whose number is already in telefones. Any exception is
     * swallowed, so the failing entry and those after it keep their incoming flags.
     */
    public AdapterTelefones(ArrayList<Telefone> telefones, Context act,boolean verificarContatos,ArrayList<Telefone> contatos) {

        this.act = act;
        try{
            if(verificarContatos){
                this.telefones = telefones;
                for(int i = 0;i<this.telefones.size();i++){
                    String telefone = "";
                    // Keeps the last nine characters, e.g. "5511987654321" gives "987654321";
                    // shorter numbers leave the suffix empty.
                    if (this.telefones.get(i).telefone.length() >= 9) {
                        telefone = this.telefones.get(i).telefone.substring(this.telefones.get(i).telefone.length() - 9);
                    }
                    // numbers not yet in the device contacts start selected
                    if(new ContactsGetterBuilder(act)
                            .withPhoneLike(telefone).firstOrNull()==null)
                        this.telefones.get(i).selecionado = true;

                }
            }else {
                this.telefones = contatos;
                for (int i = 0; i < this.telefones.size(); i++) {
                    String telefone = "";
                    if (this.telefones.get(i).telefone.length() >= 9) {
                        telefone = this.telefones.get(i).telefone.substring(this.telefones.get(i).telefone.length() - 9);
                    }
                    // Here telefones is the constructor parameter, not the field, so each contact
                    // is checked against the other list. An empty suffix is contained in every
                    // string, so a contact shorter than nine characters is cleared whenever that
                    // list has any entry.
                    for (int k = 0; k < telefones.size(); k++) {
                        if (telefones.get(k).telefone.contains(telefone)) {
                            this.telefones.get(i).selecionado = false;
                            break;
                        }
                    }
                }
            }
        }catch (Exception e){

        }

    }

    @Override
    public int getCount() {
        return telefones==null?0:telefones.size();
    }
    /**
     * Returns a new list with the entries whose switch is on, in display order, holding the same
     * Telefone objects.
     */
    public ArrayList<Telefone> getSelecionados(){
        ArrayList<Telefone> selecionados = new ArrayList<>();
        for(int i = 0;i<telefones.size();i++){
            if(telefones.get(i).selecionado)
                selecionados.add(telefones.get(i));
        }
        return selecionados;
    }

    @Override
    public Object getItem(int i) {
        try{
            return telefones.get(i);
        }catch (Exception e){
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        TelefoneViewHolder holder;

        if (view == null) {
            view = LayoutInflater.from(act).inflate(R.layout.cardlist_telefones, viewGroup, false);
            holder = new TelefoneViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (TelefoneViewHolder) view.getTag();
        }
        final Telefone telefone = telefones.get(position);

        holder.ckb_importar.setChecked(telefone.selecionado);
        holder.ckb_importar.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                try {
                    telefones.get(position).selecionado = isChecked;
                }catch(Exception e){

                }
            }
        });
        holder.txt_descricao.setText(telefone.descricao);
        holder.txt_telefone.setText(telefone.telefone);



        holder.btn_removerItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes by the position captured at bind time; notifyDataSetChanged rebinds the
                // remaining rows, so their listeners pick up their shifted positions.
                telefones.remove(position);
                notifyDataSetChanged();
            }
        });
        return view;
    }

    public class TelefoneViewHolder {

        TextView txt_descricao;
        TextView txt_telefone;
        SwitchButton ckb_importar;
        ImageButton btn_removerItem;

        private TelefoneViewHolder(View view) {
            txt_descricao = view.findViewById(R.id.txt_descricao) ;
            txt_telefone = view.findViewById(R.id.txt_telefone) ;
            ckb_importar = view.findViewById(R.id.ckb_importar);
            btn_removerItem = view.findViewById(R.id.btn_removerItem);
        }




    }


}
