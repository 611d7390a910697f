/*
 * Checks the recipe screens: the courses reached from home, a course's recipes in pages, search by
 * name, a recipe's detail, preparation and ingredient screens, favourites saved to a JSON file,
 * and the fridge screen that finds recipes from chosen ingredients. The helpers chain portate,
 * ricetteDellaPortata and ricetta, so each test starts again from the home screen, and ricetta
 * always goes through the course at position 1. Other tests start screens directly to cover
 * missing or unreadable data, the web service down or answering empty, a stop and restart, the
 * tablet panes and quantity formatting.
 */
package nordeRia.Fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RicetteTest extends Schermi {

	private Activity portate() {
		Activity home = Robolectric.buildActivity(NordeRiaFragmentActivity.class).setup().get();
		return apri(home, R.id.buttonRicette);
	}

	/** The recipes of a course, as the courses screen opens them. */
	private Activity ricetteDellaPortata(int posizione) {
		Activity portate = portate();
		// Position 1 of the courses is Primi piatti.
		clic(riga((ListView) portate.findViewById(R.id.listViewPortate), posizione));
		return prossima(portate);
	}

	private static ListView elenco(Activity ricette) {
		return (ListView) ricette.findViewById(R.id.listViewRicette);
	}

	private Activity ricetta(int posizione) {
		Activity ricette = ricetteDellaPortata(1);
		clic(riga(elenco(ricette), posizione));
		Activity ricetta = prossima(ricette);
		// Waiting for the recipe's downloaded picture gives the detail time to load before callers
		// read it.
		attendiImmagine((ImageView) ricetta.findViewById(R.id.imageViewDettaglioRicetta));
		return ricetta;
	}

	@Test
	public void portateEPagine() {
		Activity portate = portate();
		View primi = riga((ListView) portate.findViewById(R.id.listViewPortate), 1);
		assertEquals("Primi piatti", testo(primi, R.id.textViewRowPortata));
		attendiImmagine((ImageView) primi.findViewById(R.id.imageViewPortate));

		clic(primi);
		Activity ricette = prossima(portate);
		assertEquals("Primi piatti", testo(ricette, R.id.textViewTitleRicette));
		assertEquals("Agnolotti del plin", testo(riga(elenco(ricette), 0), R.id.textViewNomeRicetta));
		// The first page holds 21 recipes; Avanti fetches the next page, which holds 2, and
		// Indietro fetches the first again, so each count is polled rather than read at once.
		assertEquals(21, elenco(ricette).getAdapter().getCount());

		clic(ricette.findViewById(R.id.buttonElencoRicetteAvanti));
		attendi(() -> elenco(ricette).getAdapter().getCount() == 2);
		assertEquals("Spaghetti al pomodoro e basilico", testo(riga(elenco(ricette), 1), R.id.textViewNomeRicetta));

		clic(ricette.findViewById(R.id.buttonElencoRicetteIndietro));
		attendi(() -> elenco(ricette).getAdapter().getCount() == 21);
	}

	@Test
	public void ricercaPerNome() {
		Activity portate = portate();
		clic(portate.findViewById(R.id.buttonOpenCerca));
		assertEquals(View.VISIBLE, portate.findViewById(R.id.linearLayoutCercaRicetta).getVisibility());
		EditText cerca = (EditText) portate.findViewById(R.id.editTextCercaRicetta);

		// An empty search term starts no screen.
		cerca.setText("");
		clic(portate.findViewById(R.id.buttonCercaRicetta));
		assertNull(shadowOf(portate).getNextStartedActivity());

		cerca.setText("gnocchi");
		Activity trovate = apri(portate, R.id.buttonCercaRicetta);
		// The lower-case term still finds Gnocchi al Castelmagno, row 1 of the two results.
		assertEquals("Gnocchi al Castelmagno", testo(riga(elenco(trovate), 1), R.id.textViewNomeRicetta));
		assertEquals(2, elenco(trovate).getAdapter().getCount());
	}

	@Test
	public void ricetta() {
		Activity ricetta = ricetta(0);
		assertTrue(ricetta instanceof DettaglioRicettaActivity);
		assertEquals("Agnolotti del plin", testo(ricetta, R.id.textViewTitoloRicetta));
		assertEquals(View.VISIBLE, ricetta.findViewById(R.id.buttonIngredientiDettaglioRicetta).getVisibility());
		assertEquals(View.VISIBLE, ricetta.findViewById(R.id.buttonPreparazioneDettaglioRicetta).getVisibility());
		assertEquals(View.VISIBLE, ricetta.findViewById(R.id.buttonStruttureDettaglioRicetta).getVisibility());
	}

	@Test
	public void preferite() throws Exception {
		// Recipe 2 of Primi piatti is Risotto al Barolo, whose id is 3.
		Activity ricetta = ricetta(2);
		View stella = ricetta.findViewById(R.id.buttonInsertPreferite);
		// The star's background is compared by the drawable resource it was made from: preferiti
		// when off, preferiti_selected when on.
		assertEquals(R.drawable.preferiti, shadowOf(stella.getBackground()).getCreatedFromResId());
		clic(stella);
		assertEquals(R.drawable.preferiti_selected, shadowOf(stella.getBackground()).getCreatedFromResId());
		// The favourite ids are written to ricette-preferite.json in the FormulaItalia folder as a
		// single JSON array.
		File file = new File(formulaItalia(), "ricette-preferite.json");
		assertEquals("{\"ricette_preferite\":[3]}", new String(Files.readAllBytes(file.toPath())));

		// A fresh home screen reads the file, so its favourites list holds only the recipe just
		// starred.
		Activity home = Robolectric.buildActivity(NordeRiaFragmentActivity.class).setup().get();
		Activity preferite = apri(home, R.id.imageButtonPreferiti);
		assertEquals("Risotto al Barolo", testo(riga(elenco(preferite), 0), R.id.textViewNomeRicetta));
		assertEquals(1, elenco(preferite).getAdapter().getCount());

		clic(stella);
		assertEquals(R.drawable.preferiti, shadowOf(stella.getBackground()).getCreatedFromResId());
		// Removing the last favourite leaves the file in place with an empty array.
		assertEquals("{\"ricette_preferite\":[]}", new String(Files.readAllBytes(file.toPath())));
	}

	@Test
	public void preferiteIllegibili() throws Exception {
		File file = new File(formulaItalia(), "ricette-preferite.json");
		// un file vuoto o senza l'elenco: la ricetta non è preferita, e la stella la salva
		for (String testo : new String[] { "", "{}" }) {
			// Each pass overwrites the file before the screen starts, so the list saved by the
			// first pass does not reach the second.
			Files.write(file.toPath(), testo.getBytes());
			View stella = avvia(DettaglioRicettaActivity.class, new Intent().putExtra("ricetta.id", 3).putExtra("ricetta.nome", "Risotto al Barolo"))
					.findViewById(R.id.buttonInsertPreferite);
			assertEquals(R.drawable.preferiti, shadowOf(stella.getBackground()).getCreatedFromResId());
			clic(stella);
			assertEquals("{\"ricette_preferite\":[3]}", new String(Files.readAllBytes(file.toPath())));
		}
	}

	private static Activity ricettaDiretta() {
		return avvia(DettaglioRicettaActivity.class, new Intent().putExtra("ricetta.id", 1).putExtra("ricetta.nome", "Agnolotti del plin"));
	}

	@Test
	public void servizioGuasto() throws Exception {
		// avviso dismisses each alert it reads and requires the latest one to be showing, so every
		// check here shows that the screen just started raised its own alert.
		senzaRete(() -> {
			portate();
			assertEquals("No Connection", avviso());
			avvia(ElencoRicetteActivity.class, new Intent().putExtra("portata.id", 2));
			assertEquals("No Connection", avviso());
			ricettaDiretta();
			assertEquals("No Connection", avviso());
			avvia(ElencoIngredActivity.class, new Intent());
			assertEquals("No Connection", avviso());
		});

		// una risposta vuota lascia lo schermo senza dati
		risposteVuote("1", () -> {
			// With empty replies for type 1 the course list is left with no adapter at all, not an
			// empty one.
			Activity portate = portate();
			attendiRichieste();
			assertNull(((ListView) portate.findViewById(R.id.listViewPortate)).getAdapter());
		});
		risposteVuote("2", () -> {
			Activity ricette = avvia(ElencoRicetteActivity.class, new Intent().putExtra("portata.id", 2));
			attendiRichieste();
			assertNull(elenco(ricette).getAdapter());
		});
		risposteVuote("8", () -> {
			Activity ricetta = ricettaDiretta();
			attendiRichieste();
			// For type 8 the detail never wires its ingredients button.
			assertFalse(ricetta.findViewById(R.id.buttonIngredientiDettaglioRicetta).hasOnClickListeners());
		});
	}

	@Test
	public void preparazioneSenzaRicetta() {
		Activity prep = avvia(DettaglioPrepRicettaActivity.class, new Intent());
		long t = SystemClock.uptimeMillis();
		// Without a recipe the screen does not consume a touch, and tapping its cart icon starts
		// nothing.
		assertFalse(prep.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0)));
		clic(prep.findViewById(R.id.imageViewCarrello));
		assertNull(shadowOf(prep).getNextStartedActivity());
	}

	@Test
	public void preparazione() {
		Activity ricetta = ricetta(0);
		Activity prep = apri(ricetta, R.id.buttonPreparazioneDettaglioRicetta);
		assertTrue(prep instanceof DettaglioPrepRicettaActivity);
		assertEquals("Agnolotti del plin", testo(prep, R.id.textViewDettPrepNomeRicetta));
		// Servings, difficulty and time are shown as the texts 4, Facile and 30 min.
		assertEquals("4", testo(prep, R.id.textViewDettRicettaPrepPersone));
		assertEquals("Facile", testo(prep, R.id.textViewDettRicettaPrepDifficolta));
		assertEquals("30 min", testo(prep, R.id.textViewDettRicettaPrepTempo));
		assertTrue(testo(prep, R.id.textViewDettRicettaPreparazione).startsWith("Preparare gli ingredienti."));

		// The cart icon finishes the preparation and starts the ingredient list of the same
		// recipe, four rows long.
		clic(prep.findViewById(R.id.imageViewCarrello));
		assertTrue(prep.isFinishing());
		Activity ingredienti = prossima(prep);
		assertTrue(ingredienti instanceof ElencoIngredRicettaActivity);
		assertEquals(4, ((ListView) ingredienti.findViewById(R.id.listViewDettIngr)).getAdapter().getCount());
	}

	@Test
	public void ingredienti() {
		Activity ricetta = ricetta(0);
		Activity ingredienti = apri(ricetta, R.id.buttonIngredientiDettaglioRicetta);
		assertEquals("Agnolotti del plin", testo(ingredienti, R.id.textViewDettIngrNomeRicetta));
		assertEquals("4", testo(ingredienti, R.id.textViewDettIngrPers));
		ListView lista = (ListView) ingredienti.findViewById(R.id.listViewDettIngr);

		// Row 2 carries quantity, unit and note; its DOP icon is INVISIBLE and tapping it opens
		// nothing, while row 0 has no note, so its note view is GONE.
		View carne = riga(lista, 2);
		assertEquals("Carne di manzo", testo(carne, R.id.textViewDettNomeIngr));
		assertEquals("300", testo(carne, R.id.textViewDettQtaIngr));
		assertEquals("g", testo(carne, R.id.textViewDettUMIngr));
		assertEquals("arrosto avanzato", testo(carne, R.id.textViewIngrNota));
		assertEquals(View.INVISIBLE, carne.findViewById(R.id.imageViewDettDOIngr).getVisibility());
		assertEquals(View.GONE, riga(lista, 0).findViewById(R.id.textViewIngrNota).getVisibility());
		clic(carne);
		assertNull(shadowOf(ingredienti).getNextStartedActivity());

		View parmigiano = riga(lista, 3);
		assertEquals("Parmigiano Reggiano", testo(parmigiano, R.id.textViewDettNomeIngr));
		assertEquals(View.VISIBLE, parmigiano.findViewById(R.id.imageViewDettDOIngr).getVisibility());
		// Parmigiano Reggiano, row 3, shows the DOP icon and opens the product screen, whose title
		// arrives later and is polled.
		clic(parmigiano);
		Activity prodotto = prossima(ingredienti);
		assertTrue(prodotto instanceof IngredienteDOActivity);
		attendi(() -> testo(prodotto, R.id.textViewTitleProdotto).equals("Parmigiano Reggiano"));

		// The hat button opens the preparation of the recipe.
		clic(ingredienti.findViewById(R.id.imageButtonCappello));
		assertTrue(prossima(ingredienti) instanceof DettaglioPrepRicettaActivity);
	}

	/**
	 * The two labels where the fridge screen shows the chosen ingredients.
	 */
	private static TextView[] etichette(Activity frigo) {
		return new TextView[] { (TextView) frigo.findViewById(R.id.textViewIngr0), (TextView) frigo.findViewById(R.id.textViewIngr1) };
	}

	private static View rigaDi(ListView lista, String nome) {
		// The scan has no upper bound of its own: past the list's end, the wait inside riga fails
		// the test, so a missing name ends in a failure rather than an endless loop.
		for (int i = 0;; i++)
			if (testo(riga(lista, i), R.id.textViewElencoIngred).equals(nome))
				return riga(lista, i);
	}

	@Test
	public void frigo() {
		Activity home = Robolectric.buildActivity(NordeRiaFragmentActivity.class).setup().get();
		Activity frigo = apri(home, R.id.buttonFrigo);
		ListView lista = (ListView) frigo.findViewById(R.id.listViewElencoIngr);
		// ordine alfabetico, una riga di intestazione per ogni iniziale
		assertEquals("A", testo(riga(lista, 0), R.id.textViewElencoIngred));
		assertEquals("Acciughe", testo(riga(lista, 1), R.id.textViewElencoIngred));
		// Header rows have an INVISIBLE checkbox.
		assertEquals(View.INVISIBLE, riga(lista, 0).findViewById(R.id.checkBoxElencoIngred).getVisibility());

		clic(riga(lista, 0)); // l'intestazione non sceglie niente
		// Parmigiano is chosen by tapping its row and Uova by tapping its checkbox; both ways
		// select.
		clic(rigaDi(lista, "Parmigiano Reggiano"));
		CheckBox uova = (CheckBox) rigaDi(lista, "Uova").findViewById(R.id.checkBoxElencoIngred);
		clic(uova);
		assertTrue(uova.isChecked());
		// Labels show each name with a space on both sides, in the order chosen; the count text
		// keeps the plural even for one, as checked at the end.
		assertEquals(" Parmigiano Reggiano ", etichette(frigo)[0].getText().toString());
		assertEquals(" Uova ", etichette(frigo)[1].getText().toString());
		assertEquals("Hai scelto 2 ingredienti.", testo(frigo, R.id.textViewSelectedIngr));

		Activity ricette = apri(frigo, R.id.buttonSendElencoIngr);
		assertEquals("NEL FRIGO", testo(ricette, R.id.textViewTitleRicette));
		View prima = riga(elenco(ricette), 0);
		assertEquals("Agnolotti del plin", testo(prima, R.id.textViewNomeRicetta));
		// The first result is Agnolotti del plin, with 2 in its occurrences field, the same as the
		// number of ingredients chosen.
		assertEquals("2", testo(prima, R.id.textViewOccorrenze));
		assertEquals(View.VISIBLE, prima.findViewById(R.id.textViewOccorrenze).getVisibility());

		// la chip toglie l'ingrediente scelto
		clic(etichette(frigo)[0]);
		// Removing the first label shifts Uova into it and hides the second label.
		assertEquals(" Uova ", etichette(frigo)[0].getText().toString());
		assertEquals(View.GONE, etichette(frigo)[1].getVisibility());
		assertEquals("Hai scelto 1 ingredienti.", testo(frigo, R.id.textViewSelectedIngr));
	}

	@Test
	public void frigoVuoto() {
		Activity frigo = Robolectric.buildActivity(ElencoIngredActivity.class).setup().get();
		// With nothing chosen the send button starts nothing and shows an alert instead.
		clic(frigo.findViewById(R.id.buttonSendElencoIngr));
		assertNull(shadowOf(frigo).getNextStartedActivity());
		assertEquals("Seleziona almeno un ingrediente", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void pagineDopoIlRitorno() {
		Intent intent = new Intent().putExtra("portata.id", 2).putExtra("portata.nome", "Primi piatti");
		ActivityController<ElencoRicetteActivity> controller = Robolectric.buildActivity(ElencoRicetteActivity.class, intent).setup();
		Activity ricette = controller.get();
		// The row tap starts a recipe screen that is never built; pausing, stopping and restarting
		// the controller then mimic leaving and coming back, after which the next-page button must
		// still load page 2, opening with Garganelli al prosciutto.
		clic(riga(elenco(ricette), 0));
		controller.pause().stop();
		controller.restart().start().resume();

		clic(ricette.findViewById(R.id.buttonElencoRicetteAvanti));
		attendi(() -> elenco(ricette).getAdapter().getCount() == 2);
		assertEquals("Garganelli al prosciutto", testo(riga(elenco(ricette), 0), R.id.textViewNomeRicetta));
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tablet() {
		Activity ricette = ricetteDellaPortata(1);
		// The placeholder fills the detail area until a recipe is chosen; the choice shows the
		// recipe beside the list, with its back button INVISIBLE.
		View segnaposto = ricette.findViewById(R.id.linearLayoutRicettePlaceHolder);
		assertEquals(View.VISIBLE, segnaposto.getVisibility());
		clic(riga(elenco(ricette), 0));
		assertNull(shadowOf(ricette).getNextStartedActivity());
		assertEquals(View.GONE, segnaposto.getVisibility());
		assertEquals("Agnolotti del plin", testo(ricette, R.id.textViewTitoloRicetta));
		assertEquals(View.INVISIBLE, ricette.findViewById(R.id.buttonRetFromDettRicetta).getVisibility());

		// The two fragments are looked up once; the preparation button and its back button only
		// flip which of them is hidden, starting no activity.
		Fragment dettaglio = pannello(ricette, R.id.dettaglioRicetteFragment);
		Fragment preparazione = pannello(ricette, R.id.dettaglioPrepRicettaFragment);
		// The detail's buttons get listeners after its reply, so the preparation tap waits for
		// them.
		attendi(() -> ricette.findViewById(R.id.buttonIngredientiDettaglioRicetta).hasOnClickListeners());
		clic(ricette.findViewById(R.id.buttonPreparazioneDettaglioRicetta));
		assertNull(shadowOf(ricette).getNextStartedActivity());
		assertTrue(dettaglio.isHidden());
		assertFalse(preparazione.isHidden());
		assertEquals("Facile", testo(ricette, R.id.textViewDettRicettaPrepDifficolta));
		clic(ricette.findViewById(R.id.buttonRetDettaglioRicettePrep));
		assertFalse(dettaglio.isHidden());
		assertTrue(preparazione.isHidden());

		// dagli ingredienti il cappello apre la preparazione sopra l'elenco
		Activity ingredienti = apri(ricette, R.id.buttonIngredientiDettaglioRicetta);
		// On tablet the Parmigiano row shows the product inside the ingredients activity instead
		// of starting one.
		clic(riga((ListView) ingredienti.findViewById(R.id.listViewDettIngr), 3));
		assertNull(shadowOf(ingredienti).getNextStartedActivity());
		attendi(() -> testo(ingredienti, R.id.textViewTitleProdotto).equals("Parmigiano Reggiano"));
		clic(ingredienti.findViewById(R.id.imageButtonCappello));
		// Unlike on a phone, the hat keeps the ingredients screen open and starts
		// DettaglioPrepRicettaPopupActivity over it; the popup's cart icon closes it and starts
		// the ingredient list.
		assertFalse(ingredienti.isFinishing());
		Activity popup = prossima(ingredienti);
		assertTrue(popup instanceof DettaglioPrepRicettaPopupActivity);
		assertEquals("Agnolotti del plin", testo(popup, R.id.textViewDettPrepNomeRicetta));
		clic(popup.findViewById(R.id.imageViewCarrello));
		assertTrue(popup.isFinishing());
		assertTrue(prossima(popup) instanceof ElencoIngredRicettaActivity);
	}

	@Test
	public void quantitaSenzaZeroIniziale() {
		// Three ingredients built locally: quantity 05, quantity 0.5, and none for Pepe.
		Ingrediente[] ingredienti = { new Ingrediente(1, "Sale"), new Ingrediente(1, "Latte"), new Ingrediente(1, "Pepe") };
		ingredienti[0].setQuantita("05");
		ingredienti[1].setQuantita("0.5");
		Intent intent = new Intent().putExtra("ricetta.nome", "Prova").putExtra("ricetta.ingredienti", ingredienti);
		// The recipe name and ingredients reach the list through the intent extras alone.
		ListView lista = (ListView) avvia(ElencoIngredRicettaActivity.class, intent).findViewById(R.id.listViewDettIngr);
		// A leading zero is dropped from 05, giving 5, but 0.5 is kept, and an ingredient without
		// a quantity shows an empty string.
		assertEquals("5", testo(riga(lista, 0), R.id.textViewDettQtaIngr));
		assertEquals("0.5", testo(riga(lista, 1), R.id.textViewDettQtaIngr));
		assertEquals("", testo(riga(lista, 2), R.id.textViewDettQtaIngr));
	}
}
