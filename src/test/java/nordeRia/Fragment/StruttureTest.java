/*
 * Drives the app's restaurant screens under Robolectric. The flow runs from a recipe's list of
 * restaurants to one restaurant's photos and buttons, then on to its map, description and contacts
 * screens. Two private helpers reach a restaurant screen and poll for a click listener on one of
 * its buttons, taking that as the sign the reply has been read. The tests then check shown text,
 * visibility and the intents started. Further tests cover an unknown id, no network, an empty
 * reply and the xlarge-land layout, where the flow stays in one activity.
 */
package nordeRia.Fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StruttureTest extends Schermi {

	/** The restaurants of "Brasato al Barolo", from its recipe's Strutture button. */
	private Activity struttureDellaRicetta() {
		// Course id 3 opens the recipe list whose first row is the recipe that
		// elencoDelleStrutture expects by name.
		Activity ricette = avvia(ElencoRicetteActivity.class, new Intent().putExtra("portata.id", 3));
		clic(riga((ListView) ricette.findViewById(R.id.listViewRicette), 0));
		// If tapping the row starts no activity, the recipe's button is looked for in the list's
		// own screen; otherwise the newly started screen is used, so the helper serves both
		// layouts.
		Activity ricetta = shadowOf(ricette).peekNextStartedActivity() == null ? ricette : prossima(ricette);
		attendi(() -> ricetta.findViewById(R.id.buttonStruttureDettaglioRicetta).hasOnClickListeners());
		return apri(ricetta, R.id.buttonStruttureDettaglioRicetta);
	}

	/** A restaurant's screen, once its reply is read. */
	private Activity struttura(int id, String nome) {
		// The id picks the restaurant that is requested, and each test pairs it with the name the
		// title should show, for example 1 with Trattoria del Borgo.
		Activity struttura = avvia(StruttureActivity.class, new Intent().putExtra("Struttura.id", id).putExtra("Struttura.nome", nome));
		// strutturaSconosciuta and servizioGuasto assert that this listener is still missing after
		// an error or an empty reply.
		attendi(() -> struttura.findViewById(R.id.buttonMappaStruttura).hasOnClickListeners());
		return struttura;
	}

	@Test
	public void elencoDelleStrutture() {
		Activity strutture = struttureDellaRicetta();
		assertEquals("Brasato al Barolo", testo(strutture, R.id.textViewDettStrutNomeRicetta));
		ListView elenco = (ListView) strutture.findViewById(R.id.listViewDettStrutt);
		// Two restaurants are linked to this recipe, so the list holds two rows.
		assertEquals(2, elenco.getAdapter().getCount());
		View borgo = riga(elenco, 0);
		assertEquals("Trattoria del Borgo", testo(borgo, R.id.textViewDettNomeStrutt));
		assertEquals("Via Roma 12", testo(borgo, R.id.textViewDettIndirizzoStrutt));
		// City and country are joined with the country in brackets and no space before them.
		assertEquals("Torino(Italia)", testo(borgo, R.id.textViewDettCittaStrutt));
		// Tapping the second row opens that restaurant in its own StruttureActivity, titled with
		// its name.
		clic(riga(elenco, 1));
		Activity locanda = prossima(strutture);
		assertTrue(locanda instanceof StruttureActivity);
		assertEquals("Locanda delle Langhe", testo(locanda, R.id.textViewTitleStruttura));
	}

	@Test
	public void struttura() {
		Activity struttura = struttura(1, "Trattoria del Borgo");
		assertEquals("Trattoria del Borgo", testo(struttura, R.id.textViewTitleStruttura));
		Gallery galleria = (Gallery) struttura.findViewById(R.id.galleryFotoStruttura);
		assertEquals(3, galleria.getAdapter().getCount());
		ImageView principale = (ImageView) galleria.getAdapter().getView(0, null, galleria);
		attendiImmagine(principale);
		// The first picture is the main photo, whose tag has no gall= parameter; the next ones are
		// numbered from 1 in gall, a value that is also part of the key from which
		// ServizioWeb.immagine derives each picture's colour.
		assertFalse(((String) principale.getTag()).contains("gall="));
		assertTrue(((String) galleria.getAdapter().getView(1, null, galleria).getTag()).contains("gall=1"));
		for (int bottone : new int[] { R.id.buttonMappaStruttura, R.id.buttonDescrizioneStruttura, R.id.buttonContattiStruttura })
			assertEquals(View.VISIBLE, struttura.findViewById(bottone).getVisibility());

		// senza foto principale il logo fa da sfondo
		Activity locanda = struttura(4, "Locanda delle Langhe");
		// No adapter is set at all, rather than an empty one.
		assertNull(((Gallery) locanda.findViewById(R.id.galleryFotoStruttura)).getAdapter());
	}

	@Test
	public void strutturaSconosciuta() {
		// Id 99 matches no restaurant, and the expected message is the error that
		// ServizioWeb.rispondi builds for an unknown id_struttura.
		Activity struttura = avvia(StruttureActivity.class, new Intent().putExtra("Struttura.id", 99).putExtra("Struttura.nome", "?"));
		// The dialog appears only once the reply has arrived, hence the wait before reading its
		// message.
		attendi(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("struttura non trovata", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// An error reply leaves the buttons without listeners.
		assertFalse(struttura.findViewById(R.id.buttonMappaStruttura).hasOnClickListeners());
	}

	@Test
	public void servizioGuasto() throws Exception {
		senzaRete(() -> {
			avvia(StruttureActivity.class, new Intent().putExtra("Struttura.id", 1).putExtra("Struttura.nome", "Trattoria del Borgo"));
			assertEquals("No Connection", avviso());
		});
		// Only request type 10 gets an empty body here; it is the type that ServizioWeb.rispondi
		// answers with a restaurant looked up by id_struttura.
		risposteVuote("10", () -> {
			Activity struttura = avvia(StruttureActivity.class, new Intent().putExtra("Struttura.id", 1).putExtra("Struttura.nome", "Trattoria del Borgo"));
			// Waiting for all requests means the assertion sees the state after the empty reply,
			// not the state before it.
			attendiRichieste();
			assertFalse(struttura.findViewById(R.id.buttonMappaStruttura).hasOnClickListeners());
		});
	}

	@Test
	public void mappa() {
		Activity struttura = struttura(1, "Trattoria del Borgo");
		clic(struttura.findViewById(R.id.buttonMappaStruttura));
		// The map screen is built from the intent the click started, and its controller is kept so
		// the test can pause, stop and destroy it later.
		ActivityController<StrutturaMappaActivity> schermo = Robolectric.buildActivity(StrutturaMappaActivity.class,
				shadowOf(struttura).getNextStartedActivity()).setup();
		Activity mappa = schermo.get();
		assertEquals("Trattoria del Borgo", testo(mappa, R.id.textViewTitleStruttMappa));
		assertEquals("Via Roma 12", testo(mappa, R.id.textViewAddress));
		MapView mapView = (MapView) mappa.findViewById(R.id.mapViewMappa);
		// MapView projects from half its width and height and applies a pending zoomToSpan only
		// once it has a size, so nothing is projected before layout.
		attendi(() -> mapView.getWidth() > 0);
		ItemizedOverlay<?> segnaposto = (ItemizedOverlay<?>) mapView.getOverlays().get(0);
		assertEquals(1, segnaposto.size());
		// 45070500 and 7686800 are microdegrees, that is 45.0705 and 7.6868. toPixels puts a point
		// in the middle of the view only when it equals the map centre, so this checks that the
		// screen centred the map there.
		Point centro = mapView.getProjection().toPixels(new GeoPoint(45070500, 7686800), null);
		assertEquals(new Point(mapView.getWidth() / 2, mapView.getHeight() / 2), centro);

		// This fix is 0.01 degrees north of that point at the same longitude, about 0.01 × 111.1
		// km = 1.111 km away.
		Location qui = new Location(LocationManager.NETWORK_PROVIDER);
		qui.setLatitude(45.0805);
		qui.setLongitude(7.6868);
		LocationManager posizione = (LocationManager) mappa.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(posizione).simulateLocation(qui);
		// The distance text appears only after the screen has handled the fix.
		attendi(() -> testo(mappa, R.id.textViewDistanza).endsWith(" km"));
		assertEquals("1.111 km", testo(mappa, R.id.textViewDistanza));

		// chiusa la mappa, la posizione non si segue più
		schermo.pause().stop().destroy();
		assertTrue(shadowOf(posizione).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
	}

	@Test
	public void descrizione() {
		Activity borgo = apri(struttura(1, "Trattoria del Borgo"), R.id.buttonDescrizioneStruttura);
		assertTrue(borgo instanceof StrutturaDescrActivity);
		assertEquals("Trattoria del Borgo", testo(borgo, R.id.textViewTitleStruttDescr));
		// Closed days and closing periods are listed comma-separated, and periods run from dd/MM
		// to dd/MM.
		assertEquals("Lunedì, Martedì a pranzo", testo(borgo, R.id.textViewChiusoTesto));
		assertEquals("Dal 01/08 al 20/08, Dal 24/12 al 26/12", testo(borgo, R.id.textViewPeriodoChiusuraTesto));
		// The price shows both limits, with the currency after them.
		assertEquals("Min:25 Max:45 EUR", testo(borgo, R.id.textViewPrezziTesto));
		assertEquals("Parcheggio: gratuito, Carte di credito: tutte", testo(borgo, R.id.textViewServiziTesto));

		// le sezioni senza dati non si vedono
		Activity locanda = apri(struttura(4, "Locanda delle Langhe"), R.id.buttonDescrizioneStruttura);
		for (int sezione : new int[] { R.id.relativeLayoutChiuso, R.id.relativeLayoutPeriodoChiusura, R.id.relativeLayoutPrezzi,
				R.id.relativeLayoutServizi })
			assertEquals(View.GONE, locanda.findViewById(sezione).getVisibility());

		// il prezzo mostra solo i limiti che ha
		assertEquals("Max:35 EUR", testo(apri(struttura(2, "Osteria della Bassa"), R.id.buttonDescrizioneStruttura), R.id.textViewPrezziTesto));
		// Osteria (id 2), on the line above, has only a maximum, while Porto has only a minimum
		// and no closing period.
		Activity porto = apri(struttura(3, "Antica Trattoria del Porto"), R.id.buttonDescrizioneStruttura);
		assertEquals("Min:30 EUR", testo(porto, R.id.textViewPrezziTesto));
		assertEquals(View.GONE, porto.findViewById(R.id.relativeLayoutPeriodoChiusura).getVisibility());
	}

	@Test
	public void contatti() {
		Activity contatti = apri(struttura(1, "Trattoria del Borgo"), R.id.buttonContattiStruttura);
		assertTrue(contatti instanceof StrutturaContattiActivity);
		assertEquals("011 123456", testo(contatti, R.id.textViewTelTesto));
		assertEquals("011 654321", testo(contatti, R.id.textViewFaxTesto));

		clic(contatti.findViewById(R.id.textViewEmailTesto));
		Intent scelta = shadowOf(contatti).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, scelta.getAction());
		// The email tap wraps an ACTION_SEND in a chooser, so the send intent itself is read from
		// the chooser's EXTRA_INTENT.
		Intent email = scelta.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertArrayEquals(new String[] { "info@trattoriadelborgo.example" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

		clic(contatti.findViewById(R.id.textViewWebTesto));
		Intent web = shadowOf(contatti).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.trattoriadelborgo.example", web.getDataString());

		Activity locanda = apri(struttura(4, "Locanda delle Langhe"), R.id.buttonContattiStruttura);
		// For restaurant 4, fax, email and web are INVISIBLE rather than GONE, so they keep their
		// room in the layout; for email the title is the view checked.
		assertEquals(View.VISIBLE, locanda.findViewById(R.id.textViewTelTesto).getVisibility());
		assertEquals(View.INVISIBLE, locanda.findViewById(R.id.textViewFaxTesto).getVisibility());
		assertEquals(View.INVISIBLE, locanda.findViewById(R.id.textViewEmailTitle).getVisibility());
		assertEquals(View.INVISIBLE, locanda.findViewById(R.id.textViewWebTesto).getVisibility());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tablet() {
		Activity strutture = struttureDellaRicetta();
		// With xlarge-land, tapping a restaurant row starts no activity, and that restaurant's
		// views appear inside strutture itself.
		clic(riga((ListView) strutture.findViewById(R.id.listViewDettStrutt), 0));
		assertNull(shadowOf(strutture).getNextStartedActivity());
		attendi(() -> strutture.findViewById(R.id.buttonMappaStruttura).hasOnClickListeners());
		assertEquals("Trattoria del Borgo", testo(strutture, R.id.textViewTitleStruttura));
		// The restaurant panel's return button is hidden in this layout.
		assertEquals(View.INVISIBLE, strutture.findViewById(R.id.buttonRetStrutture).getVisibility());

		// Each row holds a button, the fragment it brings up and that fragment's return button, in
		// the form that cambiaPannelli takes along with struttureFragment.
		int[][] pannelli = { { R.id.buttonMappaStruttura, R.id.strutturaMappaFragment, R.id.buttonRetStrutMappa },
				{ R.id.buttonDescrizioneStruttura, R.id.strutturaDescrFragment, R.id.buttonRetStrutDescr },
				{ R.id.buttonContattiStruttura, R.id.strutturaContattiFragment, R.id.buttonRetStrutContatti } };
		cambiaPannelli(strutture, R.id.struttureFragment, pannelli);
		// All three fragments have filled their views in the same activity: the map's address, the
		// description's closing days and the contacts' phone.
		assertEquals("Via Roma 12", testo(strutture, R.id.textViewAddress));
		assertEquals("Lunedì, Martedì a pranzo", testo(strutture, R.id.textViewChiusoTesto));
		assertEquals("011 123456", testo(strutture, R.id.textViewTelTesto));
	}
}
