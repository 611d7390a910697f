package nordeRia.Fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**Questa activity contiene il fragment dettaglioRicettaFragment e la listViewRicette.
 *Nel caso che l'applicazione viene hostata in un dispositivo tablet o usa uno smartphone in modalità orizzontale
 *la view mostrata sarà quella di due fragment*/
public class ElencoRicetteActivity extends FragmentActivity implements ElencoRicetteFragment.OnElencoRicetteFragListener, DettaglioRicettaFragment.OnDettaglioRicetteFragListener {

	private static final int WAITING_PROGRESS_DIALOG_ID = 1; 
	private static final int WAITING_PROGRESS_TABLE = 2;

	/**rappresenta la finestra di dialogo che dice che qualcosa è in elaborazione*/
	private ProgressDialog progressDialog;

	/**rappresenta il fragment per visualizzare il dettaglio della ricetta*/
	private DettaglioRicettaFragment dettaglioRicettaFragment = null;

	/**rappresenta il fragment per visualizzare la preparazione della ricetta*/
	private DettaglioPrepRicettaFragment dettaglioPrepRicettaFragment = null;

	/**Linear layout che contiene la listView delle ricette*/
	private LinearLayout linearLayoutRicette = null;

	/**metodo onCreate dell'activity, questo si occupa di verificare le dimensioni dello schermo
	 * se quest'ultime sono maggiori o uguali a quelle imposte l'activity sarà mostrata in 
	 * modalità landscape*/	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The orientation is decided once per creation, before any layout is inflated, so the
		// layout set below is the one matching the requested orientation.
		super.onCreate(savedInstanceState);

		//prende l'altezza dello schermo
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		//prende la larghezza dello schermo
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		//imposta il limite minimo della superfice
		int limiteMinimoScreenSize = 640 * 960;

		//prende le misure in pixel dello schermo
		DisplayMetrics dm = new DisplayMetrics();
		// The two thresholds must both hold for landscape: a pixel area of at least 640*960 =
		// 614400 from getWidth()*getHeight(), and a physical diagonal of at least 7 inches. For
		// example, 1280x800 at 160 dpi gives sqrt(1638400+640000) ≈ 1509 px, or about 9.4 inches,
		// so landscape. 1080x1920 at 480 dpi gives about 2203 px, or about 4.6 inches, so portrait
		// despite its large area.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		//prende l'altezza in pixel
		int absoluteHeightInPx = dm.heightPixels;
		//prende la larghezza in pixel
		int absoluteWidthInPx = dm.widthPixels;
		//prende la dimensione diagonale dello schermo in pixel
		double screenSizeInPx = Math.sqrt((absoluteHeightInPx*absoluteHeightInPx) + (absoluteWidthInPx*absoluteWidthInPx));
		//prende la dimensione dello schermo in poll
		double screenSizeInInch  = screenSizeInPx / dm.densityDpi;

		//definisco il limite minimo per il tipo di dispositivo
		double lowTabletLimit = 7.0;

		//se la superfice dello schermo e la dimensione in poll sono a dei limiti specificati
		//allora setto il tipo di orientamento
		if(screenWidth*screenHeight >= limiteMinimoScreenSize && !(screenSizeInInch < lowTabletLimit))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);	
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The layout must be set before findViewById. Which fragments it holds decides whether the
		// sendParameter methods update fragments in place or start a new activity.
		setContentView(R.layout.elenco_dettaglio_ricette_layout);

		// This is null when the inflated layout has no list placeholder. The sendParameter methods
		// check for null before hiding it.
		linearLayoutRicette = (LinearLayout)findViewById(R.id.linearLayoutRicettePlaceHolder);
	}

	@Override
	public void sendParameter(int idRicetta, String nomeRicetta) 
	{

		if (linearLayoutRicette != null) 
		{
			linearLayoutRicette.setVisibility(View.GONE);
		} 

		// Both detail fragments are looked up again on every call, because the layout in use can
		// change after recreation.
		dettaglioPrepRicettaFragment = (DettaglioPrepRicettaFragment) getSupportFragmentManager().findFragmentById(R.id.dettaglioPrepRicettaFragment);

		dettaglioRicettaFragment = (DettaglioRicettaFragment) getSupportFragmentManager().findFragmentById(R.id.dettaglioRicetteFragment);

		// The two-pane path is taken only when the detail fragment is declared in the current
		// layout. Otherwise the detail is shown in its own activity.
		if (dettaglioRicettaFragment != null && dettaglioRicettaFragment.isInLayout()) 
		{
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// When the detail fragment is present, the preparation fragment is used here without a
			// null check, so the two are treated as present together.
			if(!dettaglioPrepRicettaFragment.isHidden())
				ft.hide(dettaglioPrepRicettaFragment);
			if(dettaglioRicettaFragment.isHidden())
				ft.show(dettaglioRicettaFragment);
			// The show and hide checks avoid queuing a redundant operation for a fragment already
			// in the wanted state.
			ft.commit();
			// The data is passed directly to the fragment instance, independently of when the
			// queued transaction runs.
			dettaglioRicettaFragment.putParameter(idRicetta, nomeRicetta);
		} else 
		{
			Intent dettaglioRicettaIntent = new Intent(this, DettaglioRicettaActivity.class);

			// These extra keys must match the ones read by DettaglioRicettaActivity.
			dettaglioRicettaIntent.putExtra("ricetta.id",idRicetta);
			dettaglioRicettaIntent.putExtra("ricetta.nome",nomeRicetta);

			startActivity(dettaglioRicettaIntent);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void sendParameter(int idRicetta, String nomeRicetta,
			String numPersRicetta, String difficoltaRicetta, String tempoRicetta,
			String prepRicetta, ArrayList<Ingrediente> ingredienti) {

		if (linearLayoutRicette != null) 
		{
			linearLayoutRicette.setVisibility(View.GONE);
		} 

		dettaglioRicettaFragment = (DettaglioRicettaFragment) getSupportFragmentManager().findFragmentById(R.id.dettaglioRicetteFragment);
		dettaglioPrepRicettaFragment = (DettaglioPrepRicettaFragment) getSupportFragmentManager().findFragmentById(R.id.dettaglioPrepRicettaFragment);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// This mirrors the method above, with the roles of the two fragments swapped: preparation
		// is shown and detail is hidden.
		if (dettaglioPrepRicettaFragment != null && dettaglioPrepRicettaFragment.isInLayout())
		{
			if(!dettaglioRicettaFragment.isHidden())
				ft.hide(dettaglioRicettaFragment);
			if(dettaglioPrepRicettaFragment.isHidden())
				ft.show(dettaglioPrepRicettaFragment);
			ft.commit();

			// The back button's listener is replaced on every call. It reads the fields at click
			// time, so it acts on the most recently looked-up fragments.
			dettaglioPrepRicettaFragment.buttonRetDettaglioRicettePrep.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					FragmentTransaction ftOnCLick = getSupportFragmentManager().beginTransaction();
					if(!dettaglioPrepRicettaFragment.isHidden())
						ftOnCLick.hide(dettaglioPrepRicettaFragment);
					if(dettaglioRicettaFragment.isHidden())
						ftOnCLick.show(dettaglioRicettaFragment);
					ftOnCLick.commit();
				}
			});

			// The ingredient list is handed over to the fragment as the same ArrayList instance.
			dettaglioPrepRicettaFragment.putParameter(idRicetta, nomeRicetta, numPersRicetta, difficoltaRicetta, 
					tempoRicetta, prepRicetta, ingredienti);			

		}
		else 
		{
			Intent preparazioneRicettaIntent = new Intent(this, DettaglioPrepRicettaActivity.class);

			preparazioneRicettaIntent.putExtra("ricetta.id",idRicetta);
			preparazioneRicettaIntent.putExtra("ricetta.nome",nomeRicetta);
			preparazioneRicettaIntent.putExtra("ricetta.persone",numPersRicetta);
			preparazioneRicettaIntent.putExtra("ricetta.difficolta",difficoltaRicetta);
			preparazioneRicettaIntent.putExtra("ricetta.tempo",tempoRicetta);
			preparazioneRicettaIntent.putExtra("ricetta.preparazione",prepRicetta);
			// The ArrayList is passed as a Serializable extra, so Ingrediente must be serializable
			// for the intent to be delivered.
			preparazioneRicettaIntent.putExtra("ricetta.ingredienti",ingredienti);

			startActivity(preparazioneRicettaIntent);

		}


	}

	/**metodo che crea una finestra col metodo waiting progress dialogo*/
	protected Dialog onCreateDialog(int id) {
		// Both ids build an indeterminate spinner that differs only in title. Each call overwrites
		// the progressDialog field.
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
		// Unknown ids yield no dialog.
		default:
			return null;
		}
	}

}
