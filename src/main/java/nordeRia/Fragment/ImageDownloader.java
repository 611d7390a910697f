package nordeRia.Fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Shows a picture from the web in an ImageView. The default drawable is shown at once; the
 * picture is fetched on its own thread and set only if the view still waits for that url, since
 * list rows are recycled. On failure the default stays. A picture with a name is also kept as
 * FormulaItalia/<name> (or in the folder given) and read from there the next time.
 */
public class ImageDownloader {

	/**
	 * This is the default folder for named copies; the constructor may replace it.
	 */
	private File dirApp = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/FormulaItalia");
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * cartella: where named pictures are kept, null for FormulaItalia. The flag is not used.
	 */
	public ImageDownloader(Context context, File cartella, boolean flag) {
		if (cartella != null)
			dirApp = cartella;
	}

	public void download(final String url, final ImageView imageView, final String nome, int defaultResId) {
		imageView.setImageResource(defaultResId);
		// The tag holds the last url asked for this view. A later call on a recycled row
		// overwrites it, so an earlier picture is dropped.
		imageView.setTag(url);

		// la copia gia' salvata evita il download
		File copia = nome == null ? null : new File(dirApp, nome);
		// A saved copy that does not decode falls through to the download, which writes over it.
		if (copia != null && copia.exists()) {
			Bitmap salvata = BitmapFactory.decodeFile(copia.getAbsolutePath());
			if (salvata != null) {
				imageView.setImageBitmap(salvata);
				return;
			}
		}

		new Thread(new Runnable() {
			public void run() {
				// The network call runs off the main thread; the view is touched only through the
				// main-looper handler.
				final Bitmap bitmap = scarica(url, nome);
				if (bitmap == null)
					return;
				handler.post(new Runnable() {
					public void run() {
						// la riga potrebbe essere stata riusata per un'altra immagine
						if (url.equals(imageView.getTag()))
							imageView.setImageBitmap(bitmap);
					}
				});
			}
		}).start();
	}

	private Bitmap scarica(String url, String nome) {
		try {
			HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
			byte[] dati = EntityUtils.toByteArray(response.getEntity());
			Bitmap bitmap = BitmapFactory.decodeByteArray(dati, 0, dati.length);
			// Bytes are saved only when they decode as a bitmap and a name was given.
			if (bitmap != null && nome != null) {
				FileOutputStream fos = new FileOutputStream(new File(dirApp, nome));
				fos.write(dati);
				fos.close();
			}
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
}
