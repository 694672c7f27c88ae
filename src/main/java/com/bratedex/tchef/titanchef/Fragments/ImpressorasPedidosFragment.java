/*
 * Shows the printers in LoginActivity.Impressoras in a list through AdapterImpressorasSelecionadas
 * and closes when the user taps outside the list. When the fragment stops it calls
 * closeListener.fechou(), and the host can then read the adapter's selection through
 * getImpressoras. setCloseListener must be called before the fragment stops. getImpressoras works
 * only after the loading task has built the adapter.
 */
package com.bratedex.tchef.titanchef.Fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bratedex.tchef.titanchef.Activitys.LoginActivity;
import com.bratedex.tchef.titanchef.Adapters.AdapterImpressorasSelecionadas;
import com.bratedex.tchef.titanchef.Objetos.Impressora;
import com.bratedex.tchef.titanchef.R;

import java.util.List;
import java.util.concurrent.Executors;

public class ImpressorasPedidosFragment extends Fragment
{
    ConstraintLayout container;
    ListView ltv_impressoras;
    AdapterImpressorasSelecionadas adapter;
    View vazio;
    public ImpressorasPedidosFragment()
    {

    }

    private CloseListener closeListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_impressoras_pedidos, container, false);
        // This root container is distinct from the container parameter and from the container
        // field; both it and the vazio view go back when tapped.
        ViewGroup c = v.findViewById(R.id.container);
        ltv_impressoras = v.findViewById(R.id.ltv_impressoras);
        vazio = v.findViewById(R.id.vazio);
        vazio.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getActivity().onBackPressed();
            }
        });

        c.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getActivity().onBackPressed();
            }
        });

        return v;
    }

    @Override
    public void onResume()
    {
        // Each resume builds a new adapter on a new single-thread executor, replacing the adapter
        // from any earlier resume.
        new CarregaImpressoras().executeOnExecutor(Executors.newSingleThreadExecutor());
        super.onResume();
    }

    @Override
    public void onStop()
    {
        // Throws if no close listener was set; the host reads the selection at this point, while
        // the adapter still exists.
        closeListener.fechou();
        super.onStop();
    }



    /**
     * The background step only publishes progress, so the adapter is built on the UI thread in
     * onProgressUpdate.
     */
    private class CarregaImpressoras extends AsyncTask<String, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... strings)
        {
            publishProgress();
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values)
        {
            super.onProgressUpdate(values);
            // getContext needs the fragment to still be attached when the progress update runs.
            adapter = new AdapterImpressorasSelecionadas(LoginActivity.Impressoras, getContext());
            ltv_impressoras.setAdapter(adapter);

        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);

        }
    }

    public void setCloseListener(CloseListener closeListener)
    {
        this.closeListener = closeListener;
    }

    public interface CloseListener
    {
        void fechou();
    }

    /**
     * Throws while adapter is null, that is, before the loading task's progress update has run.
     */
    public List<Impressora> getImpressoras()
    {
        return adapter.getImpressoras();
    }
}
