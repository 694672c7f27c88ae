package com.bratedex.tchef.titanchef.Activitys;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bratedex.tchef.titanchef.Threads.AlteraStatusLigacao;

import java.util.concurrent.Executors;

/**
 * Started by the "Ignorar" action of a call notification: cancels that notification, marks the
 * call ignored (status 3, as the list's ignore button does) and closes at once. It shows nothing.
 */
public class NotificationActivity extends AppCompatActivity {

    public static final String NOTIFICATION_ID = "NOTIFICATION_ID";

    public static PendingIntent getDismissIntent(int id, Context context) {
        Intent intent = new Intent(context, NotificationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(NOTIFICATION_ID, id);
        return PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int id = getIntent().getIntExtra(NOTIFICATION_ID, 0);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
        new AlteraStatusLigacao().executeOnExecutor(Executors.newSingleThreadExecutor(), id, 3);

        finish();
    }
}
