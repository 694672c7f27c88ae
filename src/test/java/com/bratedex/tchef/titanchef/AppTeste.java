package com.bratedex.tchef.titanchef;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bratedex.tchef.titanchef.Activitys.LoginActivity;
import com.bratedex.tchef.titanchef.ActivitysNew.VendasNewActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import servidor.Dados;
import servidor.Servidor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper (a JUnit rule): a fresh server stand-in on a free port for each test, the app pointed
 * at it by its own connection setting, and the waits that background work needs.
 */
public class AppTeste extends ExternalResource {

    public Servidor servidor;

    @Override
    protected void before() {
        servidor = Servidor.iniciar(0);
        Iniciar.apontarServidor(String.valueOf(servidor.porta()));
    }

    @Override
    protected void after() {
        LoginActivity.vivo = false;
        LoginActivity.saiu = true;
        pararTarefas();
        servidor.parar();
    }

    /**
     * Wakes the app's polling tasks (they sleep between polls and stop once vivo is false) and
     * waits for them to end, so that none reaches into the next test (3 s at most).
     */
    private static void pararTarefas() {
        long fim = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < fim) {
            List<Thread> tarefas = new ArrayList<>();
            Thread.getAllStackTraces().forEach((thread, pilha) -> {
                for (StackTraceElement quadro : pilha)
                    if (quadro.getClassName().startsWith("com.bratedex") && quadro.getMethodName().equals("doInBackground"))
                        tarefas.add(thread);
            });
            if (tarefas.isEmpty())
                return;
            tarefas.forEach(Thread::interrupt);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public void esperar(BooleanSupplier condicao) {
        esperar(10000, condicao);
    }

    /** Runs the main looper until the condition holds (ms at most). */
    public void esperar(long ms, BooleanSupplier condicao) {
        long fim = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < fim) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.getAsBoolean())
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condição não atingida");
    }

    public <T extends Activity> T abrir(Class<T> tela, Intent intent) {
        return Robolectric.buildActivity(tela, intent).setup().get();
    }

    public LoginActivity abrirLogin() {
        LoginActivity login = abrir(LoginActivity.class, new Intent());
        esperar(() -> LoginActivity.conectado);
        return login;
    }

    /** Logs in through the login form and returns the intent of the screen it opens. */
    public Intent logar(LoginActivity login, String usuario, String senha) {
        ((EditText) login.findViewById(R.id.email)).setText(usuario);
        ((EditText) login.findViewById(R.id.password)).setText(senha);
        login.findViewById(R.id.sign_in_button).performClick();
        return proximaTela(login);
    }

    /** Waits for the next screen the activity starts and returns its intent. */
    public Intent proximaTela(Activity tela) {
        Intent[] proxima = new Intent[1];
        esperar(() -> (proxima[0] = shadowOf(tela).getNextStartedActivity()) != null);
        return proxima[0];
    }

    /** Logs in and opens the screen the login leads to. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T entrar(String usuario, String senha) {
        Intent intent = logar(abrirLogin(), usuario, senha);
        assertNotNull(intent.getComponent());
        try {
            return (T) abrir(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Logs in and takes brand 1's menu in the sales screen's brand dialog, as the waiter does. */
    public VendasNewActivity entrarComCardapio(String usuario) {
        VendasNewActivity vendas = entrar(usuario, "1234");
        ListView[] lista = new ListView[1];
        esperar(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d.isShowing() && (lista[0] = d.findViewById(R.id.ltv_bandeiras)) != null)
                    return true;
            return false;
        });
        ListView bandeiras = lista[0];
        bandeiras.performItemClick(bandeiras.getAdapter().getView(0, null, bandeiras), 0, 0);
        esperar(() -> !LoginActivity.Segmentos.isEmpty());
        return vendas;
    }

    /** The server's sale with this id, or null. */
    public Dados.VendaDados venda(int id) {
        synchronized (servidor) {
            return servidor.venda(id);
        }
    }

    /**
     * A finger tap on the middle of a list's row, as RecyclerItemClickListener reads it. Time passes
     * first, so two taps are not taken as a double tap.
     */
    public void tocar(View lista, View linha) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        float x = linha.getLeft() + linha.getWidth() / 2f, y = linha.getTop() + linha.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        lista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        lista.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a view, then runs the main looper. */
    public void clicar(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Closes a screen as the system does: pause, stop, destroy. */
    public void fechar(Activity tela) {
        Instrumentation instrumentacao = InstrumentationRegistry.getInstrumentation();
        instrumentacao.callActivityOnPause(tela);
        instrumentacao.callActivityOnStop(tela);
        instrumentacao.callActivityOnDestroy(tela);
    }

    /** Whether some thread is running code of this class (a name ending, e.g. "Tela$Tarefa"). */
    public static boolean emExecucao(String classe) {
        for (StackTraceElement[] pilha : Thread.getAllStackTraces().values())
            for (StackTraceElement e : pilha)
                if (e.getClassName().endsWith(classe))
                    return true;
        return false;
    }
}
