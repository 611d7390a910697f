/*
 * Shows the same recipe preparation details as a standalone activity with no screen-size test,
 * reading the ricetta.* extras straight into its own fields and views. onCreate unpacks the
 * extras, fills the text views and wires three ways out. The return button and a vertical fling
 * both close it. The cart icon forwards every field to ElencoIngredRicettaActivity and then closes
 * it. onTouchEvent passes each touch to the gesture detector built at the end of onCreate.
 */
package nordeRia.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class DettaglioPrepRicettaPopupActivity extends Activity {
	
	/**
	 * Built from the intent in onCreate and read again by the cart click to rebuild the outgoing
	 * array.
	 */
	private ArrayList<Ingrediente>ingredienti;
	
	/**
	 * Defaults are overwritten in onCreate; a missing string extra leaves its field null rather
	 * than empty.
	 */
	private int idRicetta = 0;
	private String nomeRicetta = "";
	private String numPersRicetta = "";
	private String difficoltaRicetta = "";
	private String tempoRicetta = "";
	private String prepRicetta = "";
	
	private GestureDetector mGestureDetector = null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is the fragment's content layout, so the same view ids are found here directly on
		// the activity.
		setContentView(R.layout.dettaglio_prep_ricetta);


		
    	// The launching intent must carry extras, including the ricetta.ingredienti array, since
    	// both are dereferenced directly.
    	Bundle bundle = getIntent().getExtras();
    	
    	this.idRicetta = bundle.getInt("ricetta.id");
    	this.nomeRicetta = bundle.getString("ricetta.nome");
    	this.numPersRicetta = bundle.getString("ricetta.persone");
    	this.difficoltaRicetta = bundle.getString("ricetta.difficolta");
    	this.tempoRicetta = bundle.getString("ricetta.tempo");
    	this.prepRicetta = bundle.getString("ricetta.preparazione");
    	
    	Parcelable[]parcels = bundle.getParcelableArray("ricetta.ingredienti");
    	this.ingredienti = new ArrayList<Ingrediente>(); 
    	// Each Parcelable is cast back to Ingrediente; an element of another type would throw
    	// ClassCastException.
    	for(int i=0; i<parcels.length; i++) {
            Ingrediente ingrediente = (Ingrediente) parcels[i];
            this.ingredienti.add( ingrediente );
    	}
    	
        TextView textViewDettPrepNomeRicetta = (TextView)this.findViewById(R.id.textViewDettPrepNomeRicetta);
		// Name and preparation go through Html.fromHtml and toString, so markup is reduced to
		// plain text; servings, difficulty and time are shown as received.
		textViewDettPrepNomeRicetta.setText(Html.fromHtml(nomeRicetta).toString());
		
        TextView textViewDettPrepPersone = (TextView)this.findViewById(R.id.textViewDettRicettaPrepPersone);
        textViewDettPrepPersone.setText(numPersRicetta);
        
		TextView textViewDettPrepDifficolta = (TextView)this.findViewById(R.id.textViewDettRicettaPrepDifficolta);
		textViewDettPrepDifficolta.setText(difficoltaRicetta);
        
        TextView textViewDettPrepTempo = (TextView)this.findViewById(R.id.textViewDettRicettaPrepTempo);
        textViewDettPrepTempo.setText(tempoRicetta);
        
        TextView textViewDettPreparazione = (TextView)this.findViewById(R.id.textViewDettRicettaPreparazione);
        textViewDettPreparazione.setText(Html.fromHtml(prepRicetta).toString());

        Button buttonRetDettaglioRicettePrep = (Button)this.findViewById(R.id.buttonRetDettaglioRicettePrep);
        buttonRetDettaglioRicettePrep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				finish();
				// The popup slides out with translate_animation, with no enter animation for the
				// screen beneath.
				overridePendingTransition(0, R.anim.translate_animation);
            }
        });
		
		ImageView imageViewCarrello = (ImageView)this.findViewById(R.id.imageViewCarrello);
		imageViewCarrello.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	// The list is always set in onCreate, so unlike the fragment this handler needs no
            	// null guard; the exact-size typed array goes out under ricetta.ingredienti.
            	Ingrediente[] ingred = DettaglioPrepRicettaPopupActivity.this.ingredienti.toArray( new Ingrediente[ DettaglioPrepRicettaPopupActivity.this.ingredienti.size() ] );
            	
        		Intent ingredientiRicettaIntent = new Intent(DettaglioPrepRicettaPopupActivity.this, ElencoIngredRicettaActivity.class);

            	ingredientiRicettaIntent.putExtra("ricetta.id", DettaglioPrepRicettaPopupActivity.this.idRicetta);
            	ingredientiRicettaIntent.putExtra("ricetta.nome", DettaglioPrepRicettaPopupActivity.this.nomeRicetta);
            	ingredientiRicettaIntent.putExtra("ricetta.persone", DettaglioPrepRicettaPopupActivity.this.numPersRicetta);
            	ingredientiRicettaIntent.putExtra("ricetta.ingredienti", ingred);
            	ingredientiRicettaIntent.putExtra("ricetta.difficolta", DettaglioPrepRicettaPopupActivity.this.difficoltaRicetta);
            	ingredientiRicettaIntent.putExtra("ricetta.tempo", DettaglioPrepRicettaPopupActivity.this.tempoRicetta);
            	ingredientiRicettaIntent.putExtra("ricetta.preparazione", DettaglioPrepRicettaPopupActivity.this.prepRicetta);
        		
    			// Unlike the fragment, which finishes its host only on small screens, this
    			// activity always finishes after the launch, so back does not return to the popup.
    			startActivity(ingredientiRicettaIntent);
            	DettaglioPrepRicettaPopupActivity.this.overridePendingTransition(R.anim.translate_animation_bottom, R.anim.translate_animation);
            	DettaglioPrepRicettaPopupActivity.this.finish();
            }
        });

        this.mGestureDetector = new GestureDetector(this, 
				      new GestureDetector.OnGestureListener(){
							@Override
							public boolean onDown(MotionEvent e) {
								return false;
							}

							@Override
							public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				                boolean result = false;
				                int diffY = (int) (e2.getY() - e1.getY());
				                // Closes on a mostly vertical fling of more than 50 pixels: from
				                // y=300 to y=240 at velocityY -800 and velocityX 100 gives |diffY|
				                // 60 and 800 > 100, so it finishes; a sideways fling with
				                // velocityX 900 and velocityY 100 is ignored.
				                if (Math.abs(diffY) > 50 && Math.abs(velocityY) > Math.abs(velocityX)) {
				                	finish();
									overridePendingTransition(0, R.anim.translate_animation);
				                    result = true;
				                }
				                return result;
							}
							@Override
							public void onLongPress(MotionEvent e) {
							}

							@Override
							public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
								return false;
							}

							@Override
							public void onShowPress(MotionEvent e) {
							}

							@Override
							public boolean onSingleTapUp(MotionEvent e) {
								return false;
							}
			    	   		}  
			    	);
		}
	
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector is always created in onCreate, so it is non-null here, and its result
        // decides whether the touch counts as consumed.
        return this.mGestureDetector.onTouchEvent(event);
    }
}
