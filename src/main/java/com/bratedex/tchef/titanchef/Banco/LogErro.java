package com.bratedex.tchef.titanchef.Banco;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Keeps the app's errors, each with the time it was written, for the error-list screen.
 */
public class LogErro {

    private CriaBanco banco;

    public LogErro(Context context) {
        banco = new CriaBanco(context);
    }

    public void escreverLog(String origem, String mensagem) {
        ContentValues valores = new ContentValues();
        valores.put("data", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(new Date()));
        valores.put("origem", origem);
        valores.put("mensagem", mensagem);
        banco.getWritableDatabase().insert(CriaBanco.TABELA_LOG, null, valores);
    }

    /**
     * Every error, newest first, each as {data, origem, mensagem}; mensagem may be null.
     */
    public List<String[]> lerLogs() {
        List<String[]> logs = new ArrayList<>();
        Cursor cursor = banco.getReadableDatabase().query(CriaBanco.TABELA_LOG,
                new String[]{"data", "origem", "mensagem"}, null, null, null, null, "id DESC");
        while (cursor.moveToNext()) {
            logs.add(new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2)});
        }
        cursor.close();
        return logs;
    }
}
