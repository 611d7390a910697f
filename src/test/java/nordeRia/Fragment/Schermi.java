package nordeRia.Fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.graphics.Point;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import servizio.ServizioWeb;

/** Helpers of the screen tests: the web service stand-in, waiting for the workers, taps and rows. */
public abstract class Schermi {

	@BeforeClass
	public static void avviaServizio() throws Exception {
		ServizioWeb.avvia();
	}

	/** Idles the main looper until the condition holds, while the request threads work. */
	static void attendi(BooleanSupplier condizione) {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condizione.getAsBoolean())
				return;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("condizione mai verificata");
	}

	/** Runs the steps with the web service down, as on a device offline, then starts it again. */
	static void senzaRete(Runnable passi) throws Exception {
		ServizioWeb.ferma();
		try {
			passi.run();
		} finally {
			ServizioWeb.avvia();
		}
	}

	/** Runs the steps while the web service answers the requests of type t with an empty body. */
	static void risposteVuote(String t, Runnable passi) {
		ServizioWeb.vuoto = t;
		try {
			passi.run();
		} finally {
			ServizioWeb.vuoto = null;
		}
	}

	/** Idles the main looper until the app's request threads have ended and what they sent is handled. */
	static void attendiRichieste() {
		attendi(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(t -> t.getKey() != Thread.currentThread()
				&& Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().startsWith("nordeRia.Fragment.")))
				&& shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** The message of the alert that the requests left on screen; it is then closed. */
	static String avviso() {
		attendiRichieste();
		AlertDialog avviso = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue("nessun avviso", avviso != null && avviso.isShowing());
		avviso.dismiss();
		return shadowOf(avviso).getMessage().toString();
	}

	static void clic(View v) {
		assertNotNull(v);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends Activity> T avvia(Class<T> classe, Intent intent) {
		return Robolectric.buildActivity(classe, intent).setup().get();
	}

	/** Starts the screen that the activity asked for last, as the system would. */
	@SuppressWarnings("unchecked")
	static Activity prossima(Activity da) {
		Intent intent = shadowOf(da).getNextStartedActivity();
		assertNotNull("nessuna activity avviata", intent);
		try {
			return avvia((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Taps a view of the screen and starts the screen it asks for. */
	static Activity apri(Activity schermo, int vista) {
		clic(schermo.findViewById(vista));
		return prossima(schermo);
	}

	/** The row view at a position, once the list has laid it out. */
	static View riga(final ListView lista, final int posizione) {
		attendi(() -> lista.getAdapter() != null && lista.getAdapter().getCount() > posizione);
		lista.setSelection(posizione);
		attendi(() -> lista.getFirstVisiblePosition() <= posizione && posizione <= lista.getLastVisiblePosition());
		return lista.getChildAt(posizione - lista.getFirstVisiblePosition());
	}

	static String testo(View radice, int id) {
		return ((TextView) radice.findViewById(id)).getText().toString();
	}

	static String testo(Activity schermo, int id) {
		return testo(schermo.getWindow().getDecorView(), id);
	}

	/** Waits until the view shows a downloaded picture instead of its default drawable. */
	static void attendiImmagine(final ImageView immagine) {
		attendi(() -> immagine.getDrawable() != null && shadowOf(immagine.getDrawable()).getCreatedFromResId() == -1);
	}

	/** Taps the map where the marker of an item of its (only) overlay is drawn; returns its balloon, if any. */
	static View tocca(MapView mappa, int indice) {
		attendi(() -> mappa.getWidth() > 0 && !mappa.getOverlays().isEmpty());
		ItemizedOverlay<?> overlay = (ItemizedOverlay<?>) mappa.getOverlays().get(0);
		Point p = mappa.getProjection().toPixels(overlay.getItem(indice).getPoint(), null);
		long t = SystemClock.uptimeMillis();
		mappa.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		mappa.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		return mappa.getChildCount() > 0 ? mappa.getChildAt(mappa.getChildCount() - 1) : null;
	}

	static Fragment pannello(Activity schermo, int id) {
		return ((FragmentActivity) schermo).getSupportFragmentManager().findFragmentById(id);
	}

	/**
	 * Tablet: each button {apre, pannello, indietro} of the detail pane shows its pane in place of
	 * the detail, and the pane's back button brings the detail back.
	 */
	static void cambiaPannelli(Activity schermo, int dettaglio, int[][] pannelli) {
		for (int[] p : pannelli) {
			clic(schermo.findViewById(p[0]));
			assertNull(shadowOf(schermo).getNextStartedActivity());
			assertTrue(pannello(schermo, dettaglio).isHidden());
			assertFalse(pannello(schermo, p[1]).isHidden());
			clic(schermo.findViewById(p[2]));
			assertFalse(pannello(schermo, dettaglio).isHidden());
			assertTrue(pannello(schermo, p[1]).isHidden());
		}
	}

	static File formulaItalia() {
		File dir = new File(Environment.getExternalStorageDirectory(), "FormulaItalia");
		dir.mkdirs();
		return dir;
	}
}
