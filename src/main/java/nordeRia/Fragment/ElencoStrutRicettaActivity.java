/*
 * Shows a list of structures and, depending on the screen, either swaps four detail fragments
 * (general, map, description, contacts) inside this activity or opens a separate activity for each
 * detail. onCreate requests landscape only for screens that pass both an area test and a 7-inch
 * diagonal test, then loads the layout that declares the fragments. Each sendParameter overload is
 * a callback from one of the two implemented listener interfaces: it hides the list placeholder,
 * looks up all four fragments again, shows the requested one and hides the rest in one
 * transaction, then hands over the data. The map, description and contacts fragments get a back
 * button that brings the general fragment back, and a vertical fling anywhere the activity
 * receives touches closes it.
 */
package nordeRia.Fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**Questa activity contiene il fragment elencoStrutRicettaFragment e il fragment dettaglioStrutFragment.
 *Nel caso che l'applicazione viene hostata in un dispositivo tablet o uno smartphone in modalità orizzontale
 *la view mostrata sarà quella di due fragment*/
public class ElencoStrutRicettaActivity extends FragmentActivity implements ElencoStrutRicettaFragment.OnElencoStruttureRicettaFragListener, StruttureFragment.OnStruttureFragListener {

	/**
	 * Ids handled by onCreateDialog; any other id gets null back and so no dialog.
	 */
	private static final int WAITING_PROGRESS_DIALOG_ID = 1; 
	private static final int WAITING_PROGRESS_TABLE = 2;

	/**
	 * Holds whichever dialog onCreateDialog built last, since both cases overwrite it.
	 */
	private ProgressDialog progressDialog;

	/**
	 * These four references are refreshed from the fragment manager at the start of every
	 * sendParameter call and are null when the current layout does not declare the matching id.
	 */
	private StruttureFragment struttureFragment = null;
	
	private StrutturaMappaFragment strutturaMappaFragment = null;
	
	private StrutturaDescrFragment strutturaDescrFragment = null;
	
	private StrutturaContattiFragment strutturaContattiFragment = null;

	/**
	 * Placeholder around the list; it is null if the layout lacks that id and is set to GONE as
	 * soon as any detail is requested.
	 */
	private LinearLayout linearLayoutStrutRicetta = null;
	
	//Riconosce il gesto
	private GestureDetector mGestureDetector = null;
	

	/**metodo onCreate dell'activity, questo si occupa di verificare le dimensioni dello schermo
	 * se quest'ultime sono maggiori o uguali a quelle imposte l'activity sarà mostrata in 
	 * modalità landscape*/	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These older Display sizes feed only the area test, while the diagonal below uses
		// DisplayMetrics.
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// The threshold is 614,400 pixels, so a 1280x800 screen (1,024,000) passes the area test.
		int limiteMinimoScreenSize = 640 * 960;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int absoluteHeightInPx = dm.heightPixels;
		int absoluteWidthInPx = dm.widthPixels;

		// Diagonal in pixels, for example sqrt(1280² + 800²) = sqrt(2,278,400) ≈ 1509.4.
		double screenSizeInPx = Math.sqrt((absoluteHeightInPx*absoluteHeightInPx) + (absoluteWidthInPx*absoluteWidthInPx));

		// densityDpi is the density bucket rather than the exact physical density, so the result
		// is approximate: 1509.4 / 213 ≈ 7.09 inches.
		double screenSizeInInch  = screenSizeInPx / dm.densityDpi;
		double lowTabletLimit = 7.0;


		// Both tests must hold for landscape; with the 1280x800, 213 dpi example, 1,024,000 ≥
		// 614,400 and 7.09 ≥ 7.0, so landscape is requested.
		if(screenWidth*screenHeight >= limiteMinimoScreenSize && !(screenSizeInInch < lowTabletLimit))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);	
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Which fragments the later findFragmentById lookups can find depends on what this layout
		// declares.
		setContentView(R.layout.elenco_dettaglio_strutture_ricetta_layout);

		linearLayoutStrutRicetta = (LinearLayout)findViewById(R.id.linearLayoutStrutRicettaPlaceHolder);
		
		//inizializzo oggetto per riconoscere il gesto
		mGestureDetector = new GestureDetector( this, new GestureDetector.OnGestureListener() 
		{

			// Every callback except onFling does nothing and returns false, so only flings trigger
			// anything.
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}

			public void onShowPress(MotionEvent e) {

			}

			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) 
			{
				return false;
			}

			public void onLongPress(MotionEvent e) 
			{
			}

			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
			{		
				// Vertical travel from the first to the last event. For example, dy = -120 with
				// velocityY 900 and velocityX 200 passes both tests and closes the activity,
				// swiping up or down alike.
				int dy = (int) (e2.getY() - e1.getY());
				//Chiudo l'activity se il gesto che ho rilevato è lo swipe verticale
				if (Math.abs(dy)>50 && Math.abs(velocityY) > Math.abs(velocityX)) {
					// overridePendingTransition must follow finish to apply: 0 means no enter
					// animation, and translate_animation plays on the closing activity.
					finish();
					overridePendingTransition(0, R.anim.translate_animation);
					return true;
				}	
				return false;
			}

			public boolean onDown(MotionEvent e) 
			{
				return false;
			}
		});
	}
	
	
	//Evento da agganciare all'ascolto del tocco
	public boolean onTouchEvent(MotionEvent event){
		// An activity only gets touches that no view consumed, so a fling over a view that handles
		// touches never reaches the detector.
		return mGestureDetector.onTouchEvent(event);	
	}

	@Override
	public void sendParameter(int idStruttura, String nomeStruttura) 
	{
		if (linearLayoutStrutRicetta != null) 
		{
			linearLayoutStrutRicetta.setVisibility(View.GONE);
		} 

		// The lookups are repeated on each call instead of cached, so the fields always match the
		// current fragment manager.
		struttureFragment = (StruttureFragment) getSupportFragmentManager().findFragmentById(R.id.struttureFragment);
		strutturaMappaFragment = (StrutturaMappaFragment) getSupportFragmentManager().findFragmentById(R.id.strutturaMappaFragment);
		strutturaDescrFragment = (StrutturaDescrFragment) getSupportFragmentManager().findFragmentById(R.id.strutturaDescrFragment);
		strutturaContattiFragment = (StrutturaContattiFragment) getSupportFragmentManager().findFragmentById(R.id.strutturaContattiFragment);

		// isInLayout is true only when the fragment came from the layout itself. When the general
		// fragment is present, the other three are used without null checks, so the layout must
		// declare all four.
		if (struttureFragment  != null && struttureFragment.isInLayout()) 
		{			
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			//se il fragment non è hidden lo nascondo
			if(!strutturaMappaFragment.isHidden())
				ft.hide(strutturaMappaFragment);
			if(!strutturaDescrFragment.isHidden())
				ft.hide(strutturaDescrFragment);
			if(!strutturaContattiFragment.isHidden())
				ft.hide(strutturaContattiFragment);
			if(struttureFragment.isHidden())
				ft.show(struttureFragment);
			// commit is asynchronous, so putParameter runs on the fragment instance before the
			// show/hide has necessarily been applied.
			ft.commit();

			struttureFragment.putParameter(idStruttura, nomeStruttura);
		} else 
		{
			// These keys start with a capital "Struttura.", unlike the lowercase keys in the other
			// overloads, and StruttureActivity must read them exactly as written.
			Intent dettaglioStrutturaRicettaIntent = new Intent(this, StruttureActivity.class);

			//inserisco i parametri sull'intent
			dettaglioStrutturaRicettaIntent.putExtra("Struttura.id",idStruttura);
			dettaglioStrutturaRicettaIntent.putExtra("Struttura.nome",nomeStruttura);

			startActivity(dettaglioStrutturaRicettaIntent);
		}

	}

	@SuppressWarnings("deprecation")
	@Override
	public void sendParameter(int idStruttura, String nomeStruttura,
			String Paese, String indirizzo, double lat, double lon) 
	{
		if (linearLayoutStrutRicetta != null) 
		{
			linearLayoutStrutRicetta.setVisibility(View.GONE);
		} 

		struttureFragment = (StruttureFragment) getSupportFragmentManager().findFragmentById(R.id.struttureFragment);
		strutturaMappaFragment = (StrutturaMappaFragment) getSupportFragmentManager().findFragmentById(R.id.strutturaMappaFragment);
		strutturaDescrFragment = (StrutturaDescrFragment) getSupportFragmentManager().findFragmentById(R.id.strutturaDescrFragment);
		strutturaContattiFragment = (StrutturaContattiFragment) getSupportFragmentManager().findFragmentById(R.id.strutturaContattiFragment);

		// Same swap pattern as above, but with the map fragment as the target.
		if (strutturaMappaFragment  != null && strutturaMappaFragment.isInLayout()) 
		{			
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			//se il fragment non è hidden lo nascondo
			if(!struttureFragment.isHidden())
				ft.hide(struttureFragment);
			if(!strutturaDescrFragment.isHidden())
				ft.hide(strutturaDescrFragment);
			if(!strutturaContattiFragment.isHidden())
				ft.hide(strutturaContattiFragment);
			if(strutturaMappaFragment.isHidden())
				ft.show(strutturaMappaFragment);
			ft.commit();
			strutturaMappaFragment.putParameter(idStruttura, nomeStruttura, Paese, indirizzo, lat, lon);

			// A new listener replaces the previous one on every call. It reads the fields when
			// clicked, so it uses whatever fragments were looked up last.
			strutturaMappaFragment.buttonRetStrutMappa.setOnClickListener(new View.OnClickListener() 
			{
				// Listener del bottone ritorna del fragmentMappa
				public void onClick(View v) 
				{
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

					// Only the map is hidden on return, because the description and contacts
					// fragments were already hidden when the map was shown.
					if(struttureFragment.isHidden())
						ft.show(struttureFragment);
					if(!strutturaMappaFragment.isHidden())
						ft.hide(strutturaMappaFragment);
					ft.commit();
				}
			});
		} else 
		{
			// Fallback when the map fragment is not in the layout; the coordinates travel as
			// double extras.
			Intent mappaStruttura = new Intent(this, StrutturaMappaActivity.class);

			mappaStruttura.putExtra("struttura.id",idStruttura);
			mappaStruttura.putExtra("struttura.nome",nomeStruttura);
			mappaStruttura.putExtra("struttura.paese",Paese);
			mappaStruttura.putExtra("struttura.indirizzo",indirizzo);
			mappaStruttura.putExtra("struttura.lat",lat);
			mappaStruttura.putExtra("struttura.lon",lon);

			startActivity(mappaStruttura);		
		}
	}

	@Override
	public void sendParameter(int idStruttura, String nomeStruttura,
			String Descrizione, ArrayList<String> giorniChiusura, Parcelable[] servizi, Parcelable[] periodoChiusura, Parcelable[] prezzi) {
		if (linearLayoutStrutRicetta != null) 
		{
			linearLayoutStrutRicetta.setVisibility(View.GONE);
		} 

		struttureFragment = (StruttureFragment) getSupportFragmentManager().findFragmentById(R.id.struttureFragment);
		strutturaMappaFragment = (StrutturaMappaFragment) getSupportFragmentManager().findFragmentById(R.id.strutturaMappaFragment);
		strutturaDescrFragment = (StrutturaDescrFragment) getSupportFragmentManager().findFragmentById(R.id.strutturaDescrFragment);
		strutturaContattiFragment = (StrutturaContattiFragment) getSupportFragmentManager().findFragmentById(R.id.strutturaContattiFragment);

		// Same pattern with the description fragment as the target; its back button below likewise
		// restores only the general fragment.
		if (strutturaDescrFragment  != null && strutturaDescrFragment.isInLayout()) 
		{			
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			//se il fragment non è hidden lo nascondo
			if(!struttureFragment.isHidden())
				ft.hide(struttureFragment);
			if(!strutturaMappaFragment.isHidden())
				ft.hide(strutturaMappaFragment);
			if(!strutturaContattiFragment.isHidden())
				ft.hide(strutturaContattiFragment);
			if(strutturaDescrFragment.isHidden())
				ft.show(strutturaDescrFragment);
			ft.commit();
			strutturaDescrFragment.putParameter(idStruttura, nomeStruttura, Descrizione, giorniChiusura, servizi, periodoChiusura, prezzi);

			strutturaDescrFragment.buttonRetStrutDescr.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

					if(struttureFragment.isHidden())
						ft.show(struttureFragment);
					if(!strutturaDescrFragment.isHidden())
						ft.hide(strutturaDescrFragment);
					ft.commit();
				}
			});
		} else 
		{
			Intent descrStrutturaIntent = new Intent(this, StrutturaDescrActivity.class);

			descrStrutturaIntent.putExtra("struttura.id",idStruttura);
			descrStrutturaIntent.putExtra("struttura.nome",nomeStruttura);
			descrStrutturaIntent.putExtra("struttura.descrizione",Descrizione);
			// The ArrayList<String> is stored as a string list extra, and the three Parcelable
			// arrays go in as Parcelable array extras.
			descrStrutturaIntent.putExtra("struttura.GiorniChiusura",giorniChiusura);
			descrStrutturaIntent.putExtra("struttura.servizi",servizi);
			descrStrutturaIntent.putExtra("struttura.PeriodoChiusura",periodoChiusura);
			descrStrutturaIntent.putExtra("struttura.prezzi",prezzi);

			startActivity(descrStrutturaIntent);
		}
	}

	@Override
	public void sendParameter(int idStruttura, String nomeStruttura,
			Parcelable[] contatti) {
		if (linearLayoutStrutRicetta != null) 
		{
			linearLayoutStrutRicetta.setVisibility(View.GONE);
		} 

		struttureFragment = (StruttureFragment) getSupportFragmentManager().findFragmentById(R.id.struttureFragment);
		strutturaMappaFragment = (StrutturaMappaFragment) getSupportFragmentManager().findFragmentById(R.id.strutturaMappaFragment);
		strutturaDescrFragment = (StrutturaDescrFragment) getSupportFragmentManager().findFragmentById(R.id.strutturaDescrFragment);
		strutturaContattiFragment = (StrutturaContattiFragment) getSupportFragmentManager().findFragmentById(R.id.strutturaContattiFragment);

		// Same pattern for contacts; the Parcelable array is passed unchanged to the fragment or
		// as an extra.
		if (strutturaContattiFragment  != null && strutturaContattiFragment.isInLayout()) 
		{			
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			//se il fragment non è hidden lo nascondo
			if(!struttureFragment.isHidden())
				ft.hide(struttureFragment);
			if(!strutturaMappaFragment.isHidden())
				ft.hide(strutturaMappaFragment);
			if(!strutturaDescrFragment.isHidden())
				ft.hide(strutturaDescrFragment);
			if(strutturaContattiFragment.isHidden())
				ft.show(strutturaContattiFragment);
			ft.commit();
			strutturaContattiFragment.putParameter(idStruttura, nomeStruttura, contatti);

			strutturaContattiFragment.buttonRetStrutContatti.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

					if(struttureFragment.isHidden())
						ft.show(struttureFragment);
					if(!strutturaContattiFragment.isHidden())
						ft.hide(strutturaContattiFragment);
					ft.commit();
				}
			});
		} else 
		{
			Intent contattiStrutturaIntent = new Intent(this, StrutturaContattiActivity.class);

			contattiStrutturaIntent.putExtra("struttura.id",idStruttura);
			contattiStrutturaIntent.putExtra("struttura.nome",nomeStruttura);
			contattiStrutturaIntent.putExtra("struttura.contatti",contatti);

			startActivity(contattiStrutturaIntent);
		}
	}

	/**metodo che crea una finestra col metodo waiting progress dialogo*/
	protected Dialog onCreateDialog(int id) {
		// Both ids build an indeterminate spinner dialog with the same message, differing only in
		// title.
		switch(id) {
		case
		WAITING_PROGRESS_DIALOG_ID:
			progressDialog = new ProgressDialog(this, ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle("HTTP Connection");
			progressDialog.setMessage("Connecting...");
			progressDialog.setIndeterminate(true);
			return progressDialog;
		case
		WAITING_PROGRESS_TABLE:
			progressDialog = new ProgressDialog(this, ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle("Waiting...");
			progressDialog.setMessage("Connecting...");
			progressDialog.setIndeterminate(true);
			return progressDialog;
		default:
			return null;
		}
	}

}
