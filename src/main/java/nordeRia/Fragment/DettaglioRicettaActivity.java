/*
 * Hosts the recipe detail fragment on phone-sized screens and finishes at once on large ones.
 * Otherwise it locks portrait, inflates a layout that declares the fragment, and passes it the
 * recipe id and name from the intent. As the fragment's listener, sendParameter forwards every
 * recipe field to the preparation screen. onCreateDialog supplies two progress dialogs.
 */
package nordeRia.Fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;

import java.util.ArrayList;

public class DettaglioRicettaActivity extends FragmentActivity implements DettaglioRicettaFragment.OnDettaglioRicetteFragListener {
	private ProgressDialog		           progressDialog	 = null;
	final private static int               WAITING_PROGRESS_DIALOG_ID = 1;
	final private static int               WAITING_PROGRESS_TABLE     = 2;
	/**
	 * Stays Integer.MAX_VALUE if the intent carries no extras.
	 */
	private int                 idRicetta         = Integer.MAX_VALUE;
	private String              nomeRicetta       = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

		final int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		final int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		final int displaySize = screenWidth*screenHeight;

		final DisplayMetrics displayMetrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	    final int absoluteHeightInPx = displayMetrics.heightPixels;
	    final int absoluteWidthInPx  = displayMetrics.widthPixels;
	    final double diagonalPixels  = Math.sqrt((absoluteHeightInPx*absoluteHeightInPx)+(absoluteWidthInPx*absoluteWidthInPx));
	    final double diagonalInInches= diagonalPixels/(displayMetrics.densityDpi);
	    
		// Strict test: 1024x600 gives exactly 614400 and does not count as large, so the activity
		// stays open.
		if ((displaySize > 614400) && (diagonalInInches > 7)) {			
			finish();
		} else {
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		    setContentView(R.layout.dettaglio_ricetta_fragment);
	
		    final Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// getInt returns 0 if the key is missing.
				idRicetta   = extras.getInt("ricetta.id");
				nomeRicetta = extras.getString("ricetta.nome");

				final DettaglioRicettaFragment dettaglioRicettaFrag =
						(DettaglioRicettaFragment) getSupportFragmentManager()
						.findFragmentById(R.id.dettaglioRicetteFragment);

				// The fragment gets its data only when it was declared in the XML layout and was
				// found there.
				if (dettaglioRicettaFrag != null && dettaglioRicettaFrag.isInLayout()) {
					dettaglioRicettaFrag.putParameter(idRicetta, nomeRicetta);
				} 
			} 
		}
    }

    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
    	
    	switch(id) {
    		
    	case WAITING_PROGRESS_DIALOG_ID:
		    progressDialog = new ProgressDialog(this, 0);
		    progressDialog.setTitle("HTTP Connection");
		    progressDialog.setMessage("Connecting...");
	        progressDialog.setIndeterminate(true);
		    
		    dialog = progressDialog;
    		break;
    	case WAITING_PROGRESS_TABLE:
		    progressDialog = new ProgressDialog(this, 0);
		    progressDialog.setTitle("Waiting...");
		    progressDialog.setMessage("Connecting...");
	        progressDialog.setIndeterminate(true);
		    
		    dialog = progressDialog;
    		break;
		
	    default:
	        dialog = null;
    	}
    	
    	return dialog;
    }
    
	@Override
	public void sendParameter(int idRicetta, String nomeRicetta,
			                  String numPersRicetta, String difficoltaRicetta,
			                  String tempoRicetta, String prepRicetta,
			                  ArrayList<Ingrediente> ingrediente) {
		
		// The ingredient list is converted to an array so it fits in an Intent extra. Its size
		// sets the array length.
		Ingrediente[] ingredienti = ingrediente.toArray(new Ingrediente[ingrediente.size()]);
		
		
    	Intent preparazioneRicettaIntent = new Intent(DettaglioRicettaActivity.this, DettaglioPrepRicettaActivity.class);
    	preparazioneRicettaIntent.putExtra("ricetta.id", idRicetta);
    	preparazioneRicettaIntent.putExtra("ricetta.nome", nomeRicetta);
    	preparazioneRicettaIntent.putExtra("ricetta.persone", numPersRicetta);
    	preparazioneRicettaIntent.putExtra("ricetta.difficolta", difficoltaRicetta);
    	preparazioneRicettaIntent.putExtra("ricetta.tempo", tempoRicetta);
    	preparazioneRicettaIntent.putExtra("ricetta.preparazione", prepRicetta);
    	preparazioneRicettaIntent.putExtra("ricetta.ingredienti", ingredienti);
		startActivity(preparazioneRicettaIntent);
	}

	
}
