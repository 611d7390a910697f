/*
 * Displays a recipe's name, servings, difficulty, time and preparation text, and opens the
 * ingredient list from a cart icon. The hosting activity supplies the data by calling putParameter
 * after onCreateView has bound the text views; until then the fields keep their defaults. onAttach
 * records the host. The cart click uses that host to start ElencoIngredRicettaActivity with the
 * recipe under the same ricetta.* keys and, on small screens, to finish the host.
 */
package nordeRia.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class DettaglioPrepRicettaFragment extends Fragment {

	private Activity activity = null;

	/**
	 * Placeholder values until putParameter overwrites them; idRicetta starts at Integer.MAX_VALUE
	 * rather than 0.
	 */
	int idRicetta = Integer.MAX_VALUE;
	String nomeRicetta = "";
	String numPersRicetta = "";
	String difficoltaRicetta = "";
	String tempoRicetta = "";
	String prepRicetta = "";
	
	/**
	 * This stays null until putParameter runs; until then the cart click does nothing.
	 */
	ArrayList<Ingrediente>ingredienti = null;
	
	private TextView textViewDettPrepNomeRicetta = null;
	private TextView textViewDettPrepPersone = null;
	private TextView textViewDettPrepDifficolta = null;
	private TextView textViewDettPrepTempo = null;
	private TextView textViewDettPreparazione = null;
	/**
	 * Public so the host activity can attach its own close handler; the fragment sets no listener
	 * on it.
	 */
	public Button buttonRetDettaglioRicettePrep = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with attachToRoot false, because the fragment framework adds the returned view
		// to the container itself.
		View view = inflater.inflate(R.layout.dettaglio_prep_ricetta,	container, false);
		
		this.textViewDettPrepNomeRicetta = (TextView)view.findViewById(R.id.textViewDettPrepNomeRicetta);
		this.textViewDettPrepPersone = (TextView)view.findViewById(R.id.textViewDettRicettaPrepPersone);
		this.textViewDettPrepDifficolta = (TextView)view.findViewById(R.id.textViewDettRicettaPrepDifficolta);
		this.textViewDettPrepTempo = (TextView)view.findViewById(R.id.textViewDettRicettaPrepTempo);
		this.textViewDettPreparazione = (TextView)view.findViewById(R.id.textViewDettRicettaPreparazione);
	
		this.buttonRetDettaglioRicettePrep = (Button)view.findViewById(R.id.buttonRetDettaglioRicettePrep);
		
		ImageView imageViewCarrello = (ImageView)view.findViewById(R.id.imageViewCarrello);
		imageViewCarrello.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DettaglioPrepRicettaFragment.this.ingredienti == null)
                	return;
            	// Copied into a typed array of exactly the list's size so it can travel as an
            	// array extra, the form the detail activities read back with getParcelableArray.
            	Ingrediente[] ingred = DettaglioPrepRicettaFragment.this.ingredienti.toArray( new Ingrediente[ DettaglioPrepRicettaFragment.this.ingredienti.size() ] );

        		// Uses the activity recorded in onAttach as context, so a click needs the fragment
        		// to be attached.
        		Intent ingredientiRicettaIntent = new Intent(DettaglioPrepRicettaFragment.this.activity, ElencoIngredRicettaActivity.class);

            	ingredientiRicettaIntent.putExtra("ricetta.id", DettaglioPrepRicettaFragment.this.idRicetta);
            	ingredientiRicettaIntent.putExtra("ricetta.nome", DettaglioPrepRicettaFragment.this.nomeRicetta);
            	ingredientiRicettaIntent.putExtra("ricetta.persone", DettaglioPrepRicettaFragment.this.numPersRicetta);
            	ingredientiRicettaIntent.putExtra("ricetta.ingredienti", ingred);
            	ingredientiRicettaIntent.putExtra("ricetta.difficolta", DettaglioPrepRicettaFragment.this.difficoltaRicetta);
            	ingredientiRicettaIntent.putExtra("ricetta.tempo", DettaglioPrepRicettaFragment.this.tempoRicetta);
            	ingredientiRicettaIntent.putExtra("ricetta.preparazione", DettaglioPrepRicettaFragment.this.prepRicetta);
            		
    			startActivity(ingredientiRicettaIntent);
            	// The new screen slides in with translate_animation_bottom while the current one
            	// leaves with translate_animation.
            	activity.overridePendingTransition(R.anim.translate_animation_bottom, R.anim.translate_animation);
            	
    			int height = activity.getWindowManager().getDefaultDisplay().getHeight();
    			int width = activity.getWindowManager().getDefaultDisplay().getWidth();
    			// Same size test as the hosting activities: a 1024x600 display (614400 pixels)
    			// counts as small, so the host is finished after the launch and back does not
    			// return to it; on larger displays the host stays open.
    			int screensize = height * width;
    			
    			DisplayMetrics dm;
    			dm = new DisplayMetrics();
    			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    			int Hpix = dm.heightPixels;
    			int Wpix = dm.widthPixels;
    			double d = Math.sqrt( Hpix*Hpix + Wpix*Wpix  );
    			double screenDiagonalPx = d/dm.densityDpi;
    			
    			// On small screens the hosting activity is closed
    			if ( screensize <= 614400 || screenDiagonalPx <= 7.0 ) {
    				activity.finish();
    			}
            }
        });
		
		return view;
	}

	/**
	 * Keeps the host for the cart click; onAttach runs before onCreateView, so the reference is
	 * set before the cart view exists.
	 */
	public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }
	
	/**
	 * Stores the recipe for the cart click and writes it into the views, so it must be called
	 * after onCreateView has assigned them; before that the text views are null.
	 */
	public void putParameter(int idRicetta, String nomeRicetta, String numPersRicetta, String difficoltaRicetta, String tempoRicetta, String prepRicetta, ArrayList<Ingrediente> ingredienti) {
		this.idRicetta = idRicetta;
		this.nomeRicetta = nomeRicetta;
		this.numPersRicetta = numPersRicetta;
		this.difficoltaRicetta = difficoltaRicetta;
		this.tempoRicetta = tempoRicetta;
		this.prepRicetta = prepRicetta;
		
		this.ingredienti = ingredienti;
		
		
		// Only the name and the preparation are parsed as HTML and flattened to plain text, which
		// drops tags and decodes entities; the other three values are set as given.
		this.textViewDettPrepNomeRicetta.setText(Html.fromHtml(nomeRicetta).toString());
		this.textViewDettPrepPersone.setText(numPersRicetta);
		this.textViewDettPrepDifficolta.setText(difficoltaRicetta);
		this.textViewDettPrepTempo.setText(tempoRicetta);
		this.textViewDettPreparazione.setText(Html.fromHtml(prepRicetta).toString());
	}
}
