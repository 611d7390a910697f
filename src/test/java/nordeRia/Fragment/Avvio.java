/*
 * Starts ServizioWeb and then builds the manifest's launcher activity through Robolectric. It
 * walks the visible view tree depth first, printing each text or content description, and then
 * draws the decor view into a bitmap saved as PNG.
 */
package nordeRia.Fragment;

import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import servizio.ServizioWeb;

/**
 * The app's start (README): the web service stand-in, then the launcher activity as the manifest
 * declares it; prints the texts of its screen and writes target/avvio.png. Not a test: surefire
 * runs it only when named with -Dtest=Avvio.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(NATIVE)
public class Avvio {

	@Test
	public void avvia() throws Exception {
		// Runs before setup(), which drives the activity through create, start and resume.
		ServizioWeb.avvia();
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class comes from the launcher intent's component name. asSubclass throws
		// ClassCastException if that class is not an Activity.
		Activity schermo = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
				.setup().get();

		View radice = schermo.getWindow().getDecorView();
		System.out.println(schermo.getClass().getSimpleName() + ":");
		stampa(radice);

		// Sized from the decor view after setup has laid it out. A width or height of 0 would make
		// createBitmap throw.
		Bitmap immagine = Bitmap.createBitmap(radice.getWidth(), radice.getHeight(), Bitmap.Config.ARGB_8888);
		radice.draw(new Canvas(immagine));
		// A relative path, resolved against the working directory, so the target folder must
		// already exist.
		FileOutputStream png = new FileOutputStream("target/avvio.png");
		immagine.compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
		System.out.println("screenshot: target/avvio.png");
	}

	private static void stampa(View v) {
		// A view that is not visible is skipped along with its whole subtree.
		if (v.getVisibility() != View.VISIBLE)
			return;
		// A TextView with text prints that text. Any other view with a content description prints
		// it in brackets.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		else if (v.getContentDescription() != null)
			System.out.println("  [" + v.getContentDescription() + "]");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				stampa(((ViewGroup) v).getChildAt(i));
	}
}
