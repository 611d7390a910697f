/*
 * Goes from the home activity to the video list and checks the second row's title, description,
 * duration and thumbnail. It checks that tapping the row hands the video's address to a player
 * through ACTION_VIEW, and that the home button closes the list.
 */
package nordeRia.Fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoTest extends Schermi {

	@Test
	public void video() {
		Activity home = Robolectric.buildActivity(NordeRiaFragmentActivity.class).setup().get();
		Activity video = apri(home, R.id.imageButtonVideoIstit);
		ListView elenco = (ListView) video.findViewById(R.id.listViewVideo);
		View riga = riga(elenco, 1);
		assertEquals(2, elenco.getAdapter().getCount());
		assertEquals("I formaggi DOP", testo(riga, R.id.textViewTitoloVideo));
		assertEquals("Dal latte alla stagionatura del Parmigiano Reggiano.", testo(riga, R.id.textViewDescrVideo));
		assertEquals("4:05", testo(riga, R.id.textViewDurataVideo));
		attendiImmagine((ImageView) riga.findViewById(R.id.imageViewVideo));

		clic(riga);
		Intent player = shadowOf(video).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, player.getAction());
		assertEquals("http://api.recipes.example/video/formaggi_dop.mp4", player.getDataString());

		clic(video.findViewById(R.id.buttonHomeFromVideo));
		// Going home finishes the video screen, so the home activity that opened it shows again.
		assertTrue(video.isFinishing());
	}
}
