package com.bratedex.tchef.titanchef.Banco;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bratedex.tchef.titanchef.Objetos.Imagem;

/**
 * Local cache of the images the server sends, by id_imagem.
 */
public class BancoController {

    private CriaBanco banco;

    public BancoController(Context context) {
        banco = new CriaBanco(context);
    }

    /**
     * Returns null when the image is not stored yet.
     */
    public Imagem getImagem(Integer id) {
        Imagem img = null;
        Cursor cursor = banco.getReadableDatabase().query(CriaBanco.TABELA_IMAGENS,
                new String[]{"id_imagem", "imagem"}, "id_imagem = ?", new String[]{String.valueOf(id)},
                null, null, null);
        if (cursor.moveToFirst()) {
            img = new Imagem();
            img.id_imagem = cursor.getInt(0);
            img.imagem = cursor.getString(1);
        }
        cursor.close();
        return img;
    }

    /**
     * An image already stored under the same id is replaced.
     */
    public void insereImagem(Imagem imagem) {
        ContentValues valores = new ContentValues();
        valores.put("id_imagem", imagem.id_imagem);
        valores.put("imagem", imagem.imagem);
        banco.getWritableDatabase().insertWithOnConflict(CriaBanco.TABELA_IMAGENS, null, valores,
                SQLiteDatabase.CONFLICT_REPLACE);
    }
}
