// Stand-in for the ContactsGetterBuilder of the android-contacts library, which no registry serves:
// reads the device's contacts (name and phone numbers) through ContactsContract, optionally only
// those with phones or with a number containing the given text.
package com.quadevan.androidcontacts.contactgetter.main.contactsGetter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.quadevan.androidcontacts.contactgetter.entity.ContactData;
import com.quadevan.androidcontacts.contactgetter.entity.PhoneNumber;

import java.util.ArrayList;
import java.util.List;

public class ContactsGetterBuilder {

    private Context context;
    private boolean somenteComTelefone;
    private String telefoneParecido;

    public ContactsGetterBuilder(Context context) {
        this.context = context;
    }

    public ContactsGetterBuilder onlyWithPhones() {
        somenteComTelefone = true;
        return this;
    }

    public ContactsGetterBuilder withPhoneLike(String phone) {
        telefoneParecido = phone;
        return this;
    }

    public ContactData firstOrNull() {
        List<ContactData> lista = buildList();
        return lista.isEmpty() ? null : lista.get(0);
    }

    public List<ContactData> buildList() {
        ContentResolver cr = context.getContentResolver();
        List<ContactData> lista = new ArrayList<>();
        // query returns null when there is no contacts provider
        Cursor contatos = cr.query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                somenteComTelefone ? ContactsContract.Contacts.HAS_PHONE_NUMBER + " = 1" : null, null,
                ContactsContract.Contacts.DISPLAY_NAME);
        if (contatos == null)
            return lista;
        try {
            while (contatos.moveToNext()) {
                String id = contatos.getString(0);
                List<PhoneNumber> telefones = lerTelefones(cr, id);
                if (telefoneParecido != null && telefones.isEmpty())
                    continue;
                ContactData contato = new ContactData();
                contato.setCompositeName(contatos.getString(1));
                contato.setPhoneList(telefones);
                lista.add(contato);
            }
        } finally {
            contatos.close();
        }
        return lista;
    }

    // With withPhoneLike, only the numbers containing that text.
    private List<PhoneNumber> lerTelefones(ContentResolver cr, String idContato) {
        List<PhoneNumber> telefones = new ArrayList<>();
        String selecao = Phone.CONTACT_ID + " = ?";
        String[] args = new String[]{idContato};
        if (telefoneParecido != null) {
            selecao += " AND " + Phone.NUMBER + " LIKE ?";
            args = new String[]{idContato, "%" + telefoneParecido + "%"};
        }
        Cursor c = cr.query(Phone.CONTENT_URI, new String[]{Phone.NUMBER}, selecao, args, null);
        if (c == null)
            return telefones;
        try {
            while (c.moveToNext())
                telefones.add(new PhoneNumber(context, c.getString(0)));
        } finally {
            c.close();
        }
        return telefones;
    }
}
