/*
 * Exercises ImageDownloader against the server. In the first test, a view asked for two pictures
 * in a row must end up showing only the second. In the second test, a named picture is saved and
 * then, once replaced by a local 12-pixel file, is shown from that file at once. The widths
 * asserted are the mw and mh values put in the url.
 */
package nordeRia.Fragment;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageDownloaderTest extends Schermi {

	private static final String FOTO = "http://admin.ricette.example/globali/foto_miniatura.php?mapid=doRICETTE&id=1&mw=";

	private static int larghezza(ImageView vista) {
		return ((BitmapDrawable) vista.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void rigaRiusataMostraSoloLUltimaImmagine() throws Exception {
		ImageView vista = new ImageView(RuntimeEnvironment.getApplication());
		ImageDownloader downloader = new ImageDownloader(RuntimeEnvironment.getApplication(), null, false);
		downloader.download(FOTO + "30&mh=30", vista, null, R.drawable.icon);
		// The second call retags the view, so the first picture is dropped even if it arrives
		// later.
		downloader.download(FOTO + "20&mh=20", vista, null, R.drawable.icon);
		attendiImmagine(vista);
		// Waits long enough for a late first picture to land, so that a wrong overwrite would show
		// in the assert.
		Thread.sleep(300);
		attendiImmagine(vista);
		assertEquals(20, larghezza(vista));
	}

	@Test
	public void copiaSalvataLettaSenzaRete() throws Exception {
		ImageView vista = new ImageView(RuntimeEnvironment.getApplication());
		ImageDownloader downloader = new ImageDownloader(RuntimeEnvironment.getApplication(), null, false);
		downloader.download(FOTO + "30&mh=30", vista, "stemma.png", R.drawable.icon);
		// Waits until the downloaded picture has been saved under its name.
		attendi(() -> new File(formulaItalia(), "stemma.png").length() > 0);

		// la copia salvata si mostra subito, senza attendere il server
		FileOutputStream copia = new FileOutputStream(new File(formulaItalia(), "stemma.png"));
		// Replaced with a 12-pixel picture, so a width of 12 can only come from reading the file,
		// not from the 30-pixel download.
		Bitmap.createBitmap(12, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, copia);
		copia.close();
		downloader.download(FOTO + "30&mh=30", vista, "stemma.png", R.drawable.icon);
		// Checked without waiting, because a saved copy is set on the calling thread before
		// download returns.
		assertEquals(12, larghezza(vista));
	}
}
