/*
 * Checks the region screens reached from the home activity: the region list, a region's detail
 * with its crest, map and buttons to recipes, products and provinces, and the province pages,
 * whose sections are HTML loaded into WebViews. regioni opens the list from home and regione goes
 * one step into a chosen region, both in the phone layout, while html reads back what a WebView
 * was given. Further tests cover provinces lacking photos or whole sections, starts offline or
 * with empty replies, and the tablet layout.
 */
package nordeRia.Fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.maps.MapView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class RegioniTest extends Schermi {

	private Activity regioni() {
		Activity home = Robolectric.buildActivity(NordeRiaFragmentActivity.class).setup().get();
		return apri(home, R.id.buttonTerritorio);
	}

	private Activity regione(int posizione) {
		Activity regioni = regioni();
		clic(riga((ListView) regioni.findViewById(R.id.listViewRegione), posizione));
		// prossima fails when the tap started nothing, so this helper only fits the phone layout.
		return prossima(regioni);
	}

	private static String html(Activity schermo, int id) {
		// The shadow records the last loadDataWithBaseURL call, and its data is the HTML string
		// the screen built for that section.
		return shadowOf((WebView) schermo.findViewById(id)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void regioniEMappa() {
		Activity regioni = regioni();
		View campania = riga((ListView) regioni.findViewById(R.id.listViewRegione), 2);
		assertEquals("Campania", testo(campania, R.id.textViewRowRegione));
		// attendiImmagine waits until the crest's drawable no longer comes from a resource, that
		// is, until a downloaded picture has replaced the default.
		attendiImmagine((ImageView) campania.findViewById(R.id.imageViewStemmaRegione));

		clic(riga((ListView) regioni.findViewById(R.id.listViewRegione), 0));
		Activity regione = prossima(regioni);
		assertTrue(regione instanceof DettaglioRegioneActivity);
		assertEquals("Piemonte", testo(regione, R.id.textViewTitleRegione));
		attendiImmagine((ImageView) regione.findViewById(R.id.imageViewRegioneStemma));
		// The region's picture is also expected as piemonte.png in the FormulaItalia folder of
		// external storage; it appears only after the screen opens, hence the wait.
		attendi(() -> new File(formulaItalia(), "piemonte.png").exists());

		MapView mappa = (MapView) regione.findViewById(R.id.mapViewMappaReg);
		// Item 0 of the regional map's overlay is Torino, and its balloon gives the region as
		// snippet.
		View fumetto = tocca(mappa, 0);
		assertEquals("Torino", testo(fumetto, R.id.balloon_item_title));
		assertEquals("Piemonte", testo(fumetto, R.id.balloon_item_snippet));
		clic(fumetto);
		Activity provincia = prossima(regione);
		assertTrue(provincia instanceof DettaglioTerritActivity);
		attendi(() -> testo(provincia, R.id.textViewTerritorioTitle).equals("Torino"));
	}

	@Test
	public void bottoniDellaRegione() {
		Activity regione = regione(1);
		Activity ricette = apri(regione, R.id.buttonRicetteRegione);
		assertEquals("Emilia-Romagna", testo(ricette, R.id.textViewTitleRicette));
		ListView elenco = (ListView) ricette.findViewById(R.id.listViewRicette);
		assertEquals("Tortellini in brodo", testo(riga(elenco, 0), R.id.textViewNomeRicetta));
		assertEquals(9, elenco.getAdapter().getCount());

		// The same region activity serves all three buttons; apri consumes each started intent, so
		// the next button's intent is the one found.
		Activity prodotti = apri(regione, R.id.buttonProdottiRegione);
		ListView elencoProdotti = (ListView) prodotti.findViewById(R.id.listViewElencoProd);
		assertEquals("Aceto Balsamico Tradizionale di Modena", testo(riga(elencoProdotti, 0), R.id.textViewNomeProdotto));
		assertEquals(3, elencoProdotti.getAdapter().getCount());

		Activity province = apri(regione, R.id.buttonTerritoriRegione);
		ListView elencoProvince = (ListView) province.findViewById(R.id.listViewElencoProv);
		assertEquals(3, elencoProvince.getAdapter().getCount());
		assertEquals("Modena", testo(riga(elencoProvince, 1), R.id.textViewElencoProv));
		clic(riga(elencoProvince, 1));
		Activity modena = prossima(province);
		assertTrue(modena instanceof DettaglioTerritActivity);
		attendi(() -> testo(modena, R.id.textViewTerritorioTitle).equals("Modena"));
	}

	@Test
	public void paginaDellaProvincia() {
		// The province id travels as a String extra, unlike the int ids passed for products and
		// recipes.
		Activity torino = avvia(DettaglioTerritActivity.class, new Intent().putExtra("provincia.id", "1"));
		attendi(() -> testo(torino, R.id.textViewTerritorioTitle).equals("Torino"));
		assertEquals("Torino si raggiunge in treno e in autostrada.", html(torino, R.id.webViewComeRaggTesto));
		// For Torino the imageViewComeRagg photo is GONE while imageViewDaAmmirare is shown and
		// its caption and photographer WebViews are filled.
		assertEquals(View.GONE, torino.findViewById(R.id.imageViewComeRagg).getVisibility());
		assertEquals(View.VISIBLE, torino.findViewById(R.id.imageViewDaAmmirare).getVisibility());
		attendiImmagine((ImageView) torino.findViewById(R.id.imageViewDaAmmirare));
		assertEquals("Veduta di Torino", html(torino, R.id.webViewDaAmmirareFotoDidascalia));
		assertEquals("Archivio fotografico regionale", html(torino, R.id.webViewDaAmmirareFotografo));
		for (int sezione : new int[] { R.id.relativeLayoutComeRagg, R.id.relativeLayoutDaAmmirare, R.id.relativeLayoutDaScoprire,
				R.id.relativeLayoutDaPraticare, R.id.relativeLayoutDaAssaporare, R.id.relativeLayoutDaPortarVia, R.id.relativeLayoutDaVivere })
			assertEquals(View.VISIBLE, torino.findViewById(sezione).getVisibility());
	}

	@Test
	public void provinceSenzaFotoOSezioni() {
		Activity caserta = avvia(DettaglioTerritActivity.class, new Intent().putExtra("provincia.id", "9"));
		attendi(() -> testo(caserta, R.id.textViewTerritorioTitle).equals("Caserta"));
		// Caserta, id 9, has none of the seven photos nor the photographer line, yet its
		// relativeLayoutDaVivere section stays visible while that section's photo is GONE.
		for (int foto : new int[] { R.id.imageViewComeRagg, R.id.imageViewDaAmmirare, R.id.imageViewDaScoprire, R.id.imageViewDaPraticare,
				R.id.imageViewDaAssaporare, R.id.imageViewDaPortarVia, R.id.imageViewDaVivere })
			assertEquals(View.GONE, caserta.findViewById(foto).getVisibility());
		assertEquals(View.GONE, caserta.findViewById(R.id.webViewDaVivereFotografo).getVisibility());
		assertEquals(View.VISIBLE, caserta.findViewById(R.id.relativeLayoutDaVivere).getVisibility());

		Activity salerno = avvia(DettaglioTerritActivity.class, new Intent().putExtra("provincia.id", "8"));
		attendi(() -> testo(salerno, R.id.textViewTerritorioTitle).equals("Salerno"));
		// Salerno, id 8, loses two whole sections while another stays, so sections are hidden one
		// by one.
		assertEquals(View.GONE, salerno.findViewById(R.id.relativeLayoutDaPraticare).getVisibility());
		assertEquals(View.GONE, salerno.findViewById(R.id.relativeLayoutDaVivere).getVisibility());
		assertEquals(View.VISIBLE, salerno.findViewById(R.id.relativeLayoutDaScoprire).getVisibility());
	}

	@Test
	public void servizioGuasto() throws Exception {
		Intent napoli = new Intent().putExtra("provincia.id", "7");
		// This first start happens online, and the offline start below still shows Napoli's title,
		// taken from what the screen kept.
		Activity letta = avvia(TerritorioDescrActivity.class, napoli);
		attendi(() -> testo(letta, R.id.textViewTerritorioTitle).equals("Napoli"));
		// senza rete l'avviso, e la copia salvata
		senzaRete(() -> {
			Activity salvata = avvia(TerritorioDescrActivity.class, napoli);
			assertEquals("No Connection", avviso());
			assertEquals("Napoli", testo(salvata, R.id.textViewTerritorioTitle));
		});
		// risposteVuote sets ServizioWeb.vuoto to 11 for the steps and back to null afterwards,
		// even when an assertion fails.
		risposteVuote("11", () -> {
			Activity torino = avvia(DettaglioTerritActivity.class, new Intent().putExtra("provincia.id", "1"));
			// With an empty reply there is no text to wait for, so attendiRichieste waits for the
			// request threads to end and the looper to idle; the title is then still empty.
			attendiRichieste();
			assertEquals("", testo(torino, R.id.textViewTerritorioTitle));
			Activity asti = avvia(TerritorioDescrActivity.class, new Intent().putExtra("provincia.id", "2"));
			attendiRichieste();
			assertEquals("", testo(asti, R.id.textViewTerritorioTitle));
		});
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tablet() {
		Activity regioni = regioni();
		// Before any tap the placeholder fills the detail area; row 2, Campania, then replaces it
		// within the same activity.
		assertEquals(View.VISIBLE, regioni.findViewById(R.id.linearLayoutRegionePlaceHolder).getVisibility());
		clic(riga((ListView) regioni.findViewById(R.id.listViewRegione), 2));
		assertNull(shadowOf(regioni).getNextStartedActivity());
		assertEquals(View.GONE, regioni.findViewById(R.id.linearLayoutRegionePlaceHolder).getVisibility());
		assertEquals("Campania", testo(regioni, R.id.textViewTitleRegione));

		// On tablet the balloon of map item 0 starts TerritorioDescrActivity for Napoli, where the
		// phone test gets DettaglioTerritActivity.
		clic(tocca((MapView) regioni.findViewById(R.id.mapViewMappaReg), 0));
		Activity napoli = prossima(regioni);
		assertTrue(napoli instanceof TerritorioDescrActivity);
		attendi(() -> testo(napoli, R.id.textViewTerritorioTitle).equals("Napoli"));
		assertEquals("Il centro storico di Napoli con le sue piazze e i suoi palazzi.", html(napoli, R.id.webViewDaAmmirareTesto));
		// Napoli shows the imageViewDaPraticare photo but not the imageViewDaScoprire one.
		assertEquals(View.VISIBLE, napoli.findViewById(R.id.imageViewDaPraticare).getVisibility());
		assertEquals(View.GONE, napoli.findViewById(R.id.imageViewDaScoprire).getVisibility());

		Activity province = apri(regioni, R.id.buttonTerritoriRegione);
		// Row 2 of the province list shows Caserta within the province activity instead of
		// starting another.
		clic(riga((ListView) province.findViewById(R.id.listViewElencoProv), 2));
		assertNull(shadowOf(province).getNextStartedActivity());
		attendi(() -> testo(province, R.id.textViewTerritorioTitle).equals("Caserta"));
	}
}
