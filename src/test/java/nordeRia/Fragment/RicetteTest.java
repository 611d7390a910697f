package nordeRia.Fragment;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RicetteTest extends Schermi {

	@Test
	public void portate() {
		NordeRiaFragmentActivity home = Robolectric.buildActivity(NordeRiaFragmentActivity.class).setup().get();
		clic(home.findViewById(R.id.buttonRicette));
		Activity portate = prossima(home);
		ListView lista = (ListView) portate.findViewById(R.id.listViewPortate);
		clic(riga(lista, 1));
		Activity ricette = prossima(portate);
		ListView elenco = (ListView) ricette.findViewById(R.id.listViewRicette);
		attendi(() -> elenco.getAdapter() != null);
		assertEquals(21, elenco.getAdapter().getCount());
		assertEquals("Agnolotti del plin", ((TextView) riga(elenco, 0).findViewById(R.id.textViewNomeRicetta)).getText().toString());
		assertEquals("Primi piatti", ((TextView) ricette.findViewById(R.id.textViewTitleRicette)).getText().toString());
	}
}
