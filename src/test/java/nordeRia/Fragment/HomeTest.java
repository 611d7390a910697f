/*
 * Checks the home screen. The title uses a non-default typeface, and each button starts the
 * expected activity. The favourites button shows a warning when its file is absent, empty or has
 * no list, and with a list it opens the recipe list carrying an extra. A final test opens the
 * credits screen and checks its picture and text.
 */
package nordeRia.Fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends Schermi {

	/**
	 * Returns the class of the activity the click started, or null when none started.
	 * getNextStartedActivity removes the intent it returns, so each call sees only the result of
	 * its own click.
	 */
	private Class<?> apre(Activity home, int bottone) {
		clic(home.findViewById(bottone));
		Intent intent = shadowOf(home).getNextStartedActivity();
		return intent == null ? null : classe(intent);
	}

	private static Class<?> classe(Intent intent) {
		try {
			// A class name that cannot be loaded is rethrown unchecked so the test fails.
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void bottoniDellaHome() throws Exception {
		Activity home = Robolectric.buildActivity(NordeRiaFragmentActivity.class).setup().get();
		TextView titolo = (TextView) home.findViewById(R.id.textViewTitolo);
		assertNotNull(titolo.getTypeface());
		// Compared with Typeface.DEFAULT to show that the title's font was replaced, not only that
		// it has one.
		assertNotEquals(Typeface.DEFAULT, titolo.getTypeface());

		assertEquals(RegioneActivity.class, apre(home, R.id.buttonTerritorio));
		assertEquals(ElencoPortateActivity.class, apre(home, R.id.buttonRicette));
		assertEquals(ElencoIngredActivity.class, apre(home, R.id.buttonFrigo));
		assertEquals(VideoActivity.class, apre(home, R.id.imageButtonVideoIstit));
		assertEquals(CreditsActivity.class, apre(home, R.id.imageButtonInfo));

		// senza file dei preferiti: l'avviso
		assertNull(apre(home, R.id.imageButtonPreferiti));
		AlertDialog avviso = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(avviso.isShowing());
		assertEquals("Non hai ricette preferite!!", shadowOf(avviso).getMessage().toString());

		// con il file: l'elenco delle preferite
		FileWriter file = new FileWriter(new File(formulaItalia(), "ricette-preferite.json"));
		// A list of two recipe ids, enough for the button to count as having favourites.
		file.write("{\"ricette_preferite\":[27,1]}");
		file.close();
		clic(home.findViewById(R.id.imageButtonPreferiti));
		Intent preferite = shadowOf(home).getNextStartedActivity();
		assertEquals(ElencoRicetteActivity.class, classe(preferite));
		// Besides the target class, the intent must carry ricette.preferite set to "preferite".
		assertEquals("preferite", preferite.getStringExtra("ricette.preferite"));
	}

	@Test
	public void preferitiIllegibili() throws Exception {
		Activity home = Robolectric.buildActivity(NordeRiaFragmentActivity.class).setup().get();
		File file = new File(formulaItalia(), "ricette-preferite.json");
		// un file vuoto o senza l'elenco non ha preferite
		for (String testo : new String[] { "", "{}" }) {
			// Overwrites the file on each pass, so each case is tested alone.
			Files.write(file.toPath(), testo.getBytes());
			assertNull(apre(home, R.id.imageButtonPreferiti));
			assertEquals("Non hai ricette preferite!!", avviso());
		}
	}

	@Test
	public void credits() {
		Activity home = Robolectric.buildActivity(NordeRiaFragmentActivity.class).setup().get();
		Activity credits = apri(home, R.id.imageButtonInfo);
		assertTrue(credits instanceof CreditsActivity);
		// Child 0 of android.R.id.content is the root of credits_layout. Its first child is the
		// picture and its second is the text.
		ViewGroup schermo = (ViewGroup) ((ViewGroup) credits.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(R.drawable.credits, shadowOf(((ImageView) schermo.getChildAt(0)).getDrawable()).getCreatedFromResId());
		assertEquals("Ricette e territori d'Italia", ((TextView) schermo.getChildAt(1)).getText().toString());
	}
}
