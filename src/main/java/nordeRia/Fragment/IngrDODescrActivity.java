/*
 * Fills the fragment declared in its layout with the extras of the starting intent. Its back
 * button finishes the activity with an exit animation.
 */
package nordeRia.Fragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Portrait-only host for IngrDODescrFragment; like the sheet and the map it closes itself on large
 * screens, where the description is a pane of the product screen.
 */
public class IngrDODescrActivity extends FragmentActivity
{
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		int pixel = getWindowManager().getDefaultDisplay().getHeight() * getWindowManager().getDefaultDisplay().getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		double diagonal = Math.sqrt(dm.heightPixels * dm.heightPixels + dm.widthPixels * dm.widthPixels) / dm.densityDpi;
		// The activity closes only when both tests pass. For example, 1280x800 at 160 dpi gives
		// pixel 1024000 and a diagonal of about 9.4, so it finishes. The return keeps the layout
		// from being set on a finishing activity.
		if (pixel > 614400 && diagonal > 7)
		{
			finish();
			return;
		}

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.ingr_do_descr_fragment);
		Bundle b = getIntent().getExtras();
		IngrDODescrFragment fragment = (IngrDODescrFragment) getSupportFragmentManager().findFragmentById(R.id.ingrDODescrFragment);
		// Without extras, or without the fragment in the layout, the views stay empty and the back
		// button has no listener.
		if (b != null && fragment != null && fragment.isInLayout())
		{
			fragment.putParameter(b.getInt("prodotti.id"), b.getString("prodotti.nome"), b.getString("prodotti.comeDistingui"),
					b.getString("prodotti.IDdenominazione"), b.getString("prodotti.caratteristiche"));
			// Il pulsante indietro chiude l'activity
			fragment.buttonRetToProdottoDescr.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					finish();
					// 0 means no animation for the screen that comes back, and translate_animation
					// plays on the screen that leaves.
					overridePendingTransition(0, R.anim.translate_animation);
				}
			});
		}
	}
}
