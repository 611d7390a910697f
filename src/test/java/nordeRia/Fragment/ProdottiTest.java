/*
 * Checks the product screens in Robolectric's simulated Android once ServizioWeb, started before
 * the class by Schermi, has replied. Each test rebuilds its own path: prodotti walks from the
 * region list to a region's products, and apriProdotto taps a product there and waits until its
 * detail has read its reply. The sheet, description and map tests each open one screen from that
 * detail and follow its links on or back. Other tests cover a start without the network and the
 * tablet layout, where the detail and its panes are fragments of the products activity.
 */
package nordeRia.Fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.google.android.maps.MapView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ProdottiTest extends Schermi {

	/** The products of a region, as its products button opens them. */
	private Activity prodotti(int regione) {
		Activity regioni = avvia(RegioneActivity.class, new Intent());
		clic(riga((ListView) regioni.findViewById(R.id.listViewRegione), regione));
		// sul tablet la regione sta accanto all'elenco
		Activity dettaglio = shadowOf(regioni).peekNextStartedActivity() == null ? regioni : prossima(regioni);
		return apri(dettaglio, R.id.buttonProdottiRegione);
	}

	private static ListView elenco(Activity prodotti) {
		return (ListView) prodotti.findViewById(R.id.listViewElencoProd);
	}

	/** The product screen of the first product of Emilia-Romagna, once its reply is read. */
	private Activity apriProdotto() {
		// Position 1 of the region list is Emilia-Romagna, and row 1 of its products is Parmigiano
		// Reggiano, the product every detail test checks.
		Activity prodotti = prodotti(1);
		clic(riga(elenco(prodotti), 1));
		Activity prodotto = prossima(prodotti);
		// The detail fills itself from a reply handled later on the main looper, so a click
		// listener on the sheet button is taken as the sign that the reply has been read; callers
		// can then tap its buttons at once.
		attendi(() -> prodotto.findViewById(R.id.buttonSchedaDettaglioIngr).hasOnClickListeners());
		return prodotto;
	}

	@Test
	public void elencoDeiProdotti() {
		Activity piemonte = prodotti(0);
		View castelmagno = riga(elenco(piemonte), 0);
		assertEquals("Castelmagno", testo(castelmagno, R.id.textViewNomeProdotto));
		attendiImmagine((ImageView) castelmagno.findViewById(R.id.imageViewRowProdotto));
		// Castelmagno, which has one recipe, shows its recipes button, while the button of row 1
		// is INVISIBLE and so keeps its space in the row.
		assertEquals(View.VISIBLE, castelmagno.findViewById(R.id.imageButtonRicette).getVisibility());
		assertEquals(View.INVISIBLE, riga(elenco(piemonte), 1).findViewById(R.id.imageButtonRicette).getVisibility());
		// The products adapter also indexes the list by section; for Piemonte the sections are
		// exactly C and R, in that order.
		assertEquals(Arrays.asList("C", "R"), Arrays.asList(((SectionIndexer) elenco(piemonte).getAdapter()).getSections()));

		clic(castelmagno.findViewById(R.id.imageButtonRicette));
		Activity ricette = prossima(piemonte);
		ListView elencoRicette = (ListView) ricette.findViewById(R.id.listViewRicette);
		assertEquals("Gnocchi al Castelmagno", testo(riga(elencoRicette, 0), R.id.textViewNomeRicetta));
		assertEquals(1, elencoRicette.getAdapter().getCount());
	}

	@Test
	public void prodotto() {
		Activity prodotto = apriProdotto();
		assertTrue(prodotto instanceof IngredienteDOActivity);
		assertEquals("Parmigiano Reggiano", testo(prodotto, R.id.textViewTitleProdotto));
		attendiImmagine((ImageView) prodotto.findViewById(R.id.imageViewDettaglioIngr));
		assertEquals(View.VISIBLE, prodotto.findViewById(R.id.buttonRetProdotto).getVisibility());
	}

	@Test
	public void scheda() {
		Activity prodotto = apriProdotto();
		Activity scheda = apri(prodotto, R.id.buttonSchedaDettaglioIngr);
		assertTrue(scheda instanceof IngrDOSchedaActivity);
		assertEquals("Parmigiano Reggiano", testo(scheda, R.id.textViewNomeProdottoScheda));
		assertEquals("DOP", testo(scheda, R.id.textViewProdDenomTesto));
		assertEquals("dal 12/06/1996", testo(scheda, R.id.textViewProdDataRegTesto));
		attendiImmagine((ImageView) scheda.findViewById(R.id.imageViewProdottoDO));
		ListView province = (ListView) scheda.findViewById(R.id.listViewProdTerritorio);
		assertEquals(3, province.getAdapter().getCount());
		assertEquals("Reggio Emilia", testo(riga(province, 2), R.id.textViewProdDOScheda));
		clic(riga(province, 2));
		Activity territorio = prossima(scheda);
		assertTrue(territorio instanceof TerritorioDescrActivity);
		attendi(() -> testo(territorio, R.id.textViewTerritorioTitle).equals("Reggio Emilia"));

		clic(scheda.findViewById(R.id.buttonRetToProdottoScheda));
		assertTrue(scheda.isFinishing());
	}

	@Test
	public void descrizione() {
		Activity prodotto = apriProdotto();
		Activity descrizione = apri(prodotto, R.id.buttonDescrizioneDettaglioIngr);
		assertTrue(descrizione instanceof IngrDODescrActivity);
		assertEquals("Parmigiano Reggiano", testo(descrizione, R.id.textViewNomeProdottoDescr));
		assertEquals("Formaggio a pasta dura, stagionato almeno dodici mesi.", testo(descrizione, R.id.textViewCaratteristicheDescr));
		assertEquals("Dalla crosta marchiata a puntini con il nome e il mese di produzione.",
				testo(descrizione, R.id.textViewProdDistinguiDescrTesto));
		ImageView logo = (ImageView) descrizione.findViewById(R.id.imageViewProdottoDODescr);
		attendiImmagine(logo);
		// The logo's tag holds the request string the picture was fetched with; only the part
		// naming the map and product id 1 is checked.
		assertTrue(((String) logo.getTag()).contains("mapid=doDENOMINAZIONI&id=1&"));

		clic(descrizione.findViewById(R.id.buttonRetToProdottoDescr));
		assertTrue(descrizione.isFinishing());
	}

	@Test
	public void mappa() {
		Activity prodotto = apriProdotto();
		Activity mappa = apri(prodotto, R.id.buttonMappaIngr);
		assertTrue(mappa instanceof IngrDOMappaActivity);
		assertEquals("Parmigiano Reggiano", testo(mappa, R.id.textViewTitleIngrDOMappa));
		// tocca taps where item 1 of the map's overlay, Modena, is drawn and returns the balloon
		// view the map then shows.
		View fumetto = tocca((MapView) mappa.findViewById(R.id.mapViewMappaIngrDO), 1);
		assertEquals("Modena", testo(fumetto, R.id.balloon_item_title));
		assertEquals("Parmigiano Reggiano", testo(fumetto, R.id.balloon_item_snippet));
		clic(fumetto);
		Activity modena = prossima(mappa);
		assertTrue(modena instanceof DettaglioTerritActivity);
		attendi(() -> testo(modena, R.id.textViewTerritorioTitle).equals("Modena"));
	}

	@Test
	public void senzaConnessione() throws Exception {
		// senzaRete stops ServizioWeb and starts it again in a finally block, so a failing
		// assertion does not leave later tests without it.
		senzaRete(() -> {
			avvia(IngredienteDOActivity.class, new Intent().putExtra("prodottoDO.id", 1).putExtra("prodottoDO.nome", "Parmigiano Reggiano"));
			assertEquals("No Connection", avviso());
		});
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tablet() {
		Activity prodotti = prodotti(1);
		clic(riga(elenco(prodotti), 1));
		// The tap starts no activity: the detail fragment appears in place of the placeholder
		// layout, which becomes GONE.
		assertNull(shadowOf(prodotti).getNextStartedActivity());
		assertEquals(View.GONE, prodotti.findViewById(R.id.linearLayoutProdottiPlaceHolder).getVisibility());
		attendi(() -> prodotti.findViewById(R.id.buttonSchedaDettaglioIngr).hasOnClickListeners());
		assertEquals("Parmigiano Reggiano", testo(prodotti, R.id.textViewTitleProdotto));
		assertEquals(View.INVISIBLE, prodotti.findViewById(R.id.buttonRetProdotto).getVisibility());

		// Each row is {button that opens the pane, pane fragment, back button inside the pane};
		// cambiaPannelli taps the first, expects the detail hidden and the pane shown, then taps
		// the third and expects the reverse.
		int[][] pannelli = { { R.id.buttonSchedaDettaglioIngr, R.id.ingrDOSchedaFragment, R.id.buttonRetToProdottoScheda },
				{ R.id.buttonDescrizioneDettaglioIngr, R.id.ingrDODescrizioneFragment, R.id.buttonRetToProdottoDescr },
				{ R.id.buttonMappaIngr, R.id.ingrDOMappaFragment, R.id.buttonRetIngrDO } };
		cambiaPannelli(prodotti, R.id.ingredienteDOFragment, pannelli);
		// Hidden panes keep their views in the window, so after the loop the texts each pane
		// loaded can still be read from the same activity.
		assertEquals("dal 12/06/1996", testo(prodotti, R.id.textViewProdDataRegTesto));
		assertEquals("Formaggio a pasta dura, stagionato almeno dodici mesi.", testo(prodotti, R.id.textViewCaratteristicheDescr));
		assertEquals("Parmigiano Reggiano", testo(prodotti, R.id.textViewTitleIngrDOMappa));
	}
}
