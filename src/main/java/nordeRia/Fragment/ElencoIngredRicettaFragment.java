/*
 * Shows one recipe's ingredient list, with recipe data taken from the extras of the Intent that
 * started the host activity. onAttach copies those extras into fields and rebuilds the ingredient
 * list, so it must run before onCreateView, which fills the header, binds the adapter and wires
 * two buttons. The hat button forwards every recipe field to a preparation activity: full-screen
 * on small screens, a popup on large ones. The inner adapter draws each row, highlights the last
 * clicked DO ingredient on large screens, and on a DO row click passes that product's id and name
 * to the host through the listener.
 */
package nordeRia.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;


public class ElencoIngredRicettaFragment extends Fragment {

	Activity activity = null;
	private int idRicetta = 0;
	private String nomeRicetta = "";
	private String numPersRicetta = "";
	private String difficoltaRicetta = "";
	private String tempoRicetta = "";
	private String prepRicetta = "";
	private ArrayList<Ingrediente> ingredienti;
	/**
	 * Product id of the last clicked DO ingredient; Integer.MAX_VALUE until the first click, so no
	 * row starts highlighted.
	 */
	private int ingredClicked = Integer.MAX_VALUE;
	
	
	/**
	 * Assigned in onAttach by casting the host activity, so the host must implement the interface
	 * below.
	 */
	private OnElencoIngredientiRicettaFragListener elencoIngredientiRicettaListener;
	
	public interface OnElencoIngredientiRicettaFragListener {
		public void sendParameter(int idProdotto, String nomeProdotto);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override 
    public void onActivityCreated(Bundle savedInstanceState)  {
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

    	// attachToRoot is false because the fragment manager adds the returned view to the
    	// container itself.
    	View view = inflater.inflate(R.layout.elenco_ingred_ricetta,container, false);
    	
        TextView textViewDettIngrNomeRicetta = (TextView) view.findViewById(R.id.textViewDettIngrNomeRicetta);
        // Html.fromHtml(...).toString() turns entities and tags in the name into plain text and
        // drops any formatting.
        textViewDettIngrNomeRicetta.setText(Html.fromHtml(this.nomeRicetta).toString());
        
        TextView textViewDettIngrPersone = (TextView) view.findViewById(R.id.textViewDettIngrPers);
        textViewDettIngrPersone.setText(numPersRicetta);
        
        
        DettRicetteIngrAdapter dettRicetteIngrAdapter = new DettRicetteIngrAdapter();
		ListView listViewIngrDettaglio = (ListView) view
				.findViewById(R.id.listViewDettIngr);
		listViewIngrDettaglio.setAdapter(dettRicetteIngrAdapter);
		
		
		Button buttonRetDettaglioRicetteIngr = (Button)view.findViewById(R.id.buttonRetDettaglioRicetteIngr);
		// Closing the host returns to the previous screen; the exit plays translate_animation with
		// no enter animation (0).
		buttonRetDettaglioRicetteIngr.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
	        {
				activity.finish();
				activity.overridePendingTransition( 0, R.anim.translate_animation );
	        }
		});
		
		
		ImageButton imageButtonCappello = (ImageButton) view.findViewById(R.id.imageButtonCappello);
		imageButtonCappello.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Two size measures: the pixel product of width and height, and the physical
				// diagonal from the metrics. Example: 1280x800 at 160 dpi gives 1024000 and
				// sqrt(1280²+800²) ≈ 1509 px / 160 ≈ 9.4 in, so the popup branch runs; 480x800
				// gives 384000, below 614400, so the full-screen branch runs.
				int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
				int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
				int displaySize = screenWidth*screenHeight;
				
				DisplayMetrics displayMetrics = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

				int absoluteHeightInPx = displayMetrics.heightPixels;
				int absoluteWidthInPx = displayMetrics.widthPixels;

				double diagonalPixels = Math.sqrt((absoluteHeightInPx  * absoluteHeightInPx) + 
				                              (absoluteWidthInPx * absoluteWidthInPx));

				double diagonalInInches = diagonalPixels / displayMetrics.densityDpi;
				
				// small screens open the full-screen preparation, tablets the popup
				if ((displaySize < 614400) || (diagonalInInches < 7)){
					
					// The list becomes an array so it fits a Parcelable-array extra; the keys
					// match those onAttach reads, so the recipe is forwarded unchanged.
					Ingrediente[] ingred = ingredienti.toArray(new Ingrediente[ingredienti.size()]);
					Intent preparazioneRicettaIntent = new Intent(activity, DettaglioPrepRicettaActivity.class);
					preparazioneRicettaIntent.putExtra("ricetta.id", idRicetta);
					preparazioneRicettaIntent.putExtra("ricetta.nome", nomeRicetta);
					preparazioneRicettaIntent.putExtra("ricetta.persone", numPersRicetta);
					preparazioneRicettaIntent.putExtra("ricetta.difficolta", difficoltaRicetta);
					preparazioneRicettaIntent.putExtra("ricetta.tempo", tempoRicetta);
					preparazioneRicettaIntent.putExtra("ricetta.preparazione", prepRicetta);
					preparazioneRicettaIntent.putExtra("ricetta.ingredienti", ingred);
				    startActivity(preparazioneRicettaIntent);  
				    activity.overridePendingTransition(R.anim.translate_animation_bottom, R.anim.translate_animation);
				    // Finishing after startActivity removes this screen from the back stack, so
				    // back from the preparation screen skips it.
				    activity.finish();
				}
				else{
					
					Ingrediente[] ingred = ingredienti.toArray(new Ingrediente[ingredienti.size()]);
					Intent preparazioneRicettaIntent = new Intent(activity, DettaglioPrepRicettaPopupActivity.class);
					preparazioneRicettaIntent.putExtra("ricetta.id", idRicetta);
					preparazioneRicettaIntent.putExtra("ricetta.nome", nomeRicetta);
					preparazioneRicettaIntent.putExtra("ricetta.persone", numPersRicetta);
					preparazioneRicettaIntent.putExtra("ricetta.difficolta", difficoltaRicetta);
					preparazioneRicettaIntent.putExtra("ricetta.tempo", tempoRicetta);
					preparazioneRicettaIntent.putExtra("ricetta.preparazione", prepRicetta);
					preparazioneRicettaIntent.putExtra("ricetta.ingredienti", ingred);
					
					
				    // Unlike the full-screen branch, this one keeps the host activity running
				    // underneath the popup.
				    startActivity(preparazioneRicettaIntent);   
				}
				
			}
		});
   
        
        return view;
    }

	
	public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        
        // Assumes the launching Intent has extras and a "ricetta.ingredienti" array, since both
        // are dereferenced without checks.
        Bundle bundle = activity.getIntent().getExtras();
        idRicetta = bundle.getInt("ricetta.id");
        nomeRicetta = bundle.getString("ricetta.nome");
        numPersRicetta = bundle.getString("ricetta.persone");
        difficoltaRicetta = bundle.getString("ricetta.difficolta");
        tempoRicetta = bundle.getString("ricetta.tempo");
        prepRicetta = bundle.getString("ricetta.preparazione");
        
        Parcelable[] parcels = bundle.getParcelableArray("ricetta.ingredienti");
        
        // The list is rebuilt on every attach, and each Parcelable is cast to Ingrediente.
        ingredienti = new ArrayList<Ingrediente>();
        Ingrediente ingrediente;
        for (int i=0; i<parcels.length; i++){
        	ingrediente = (Ingrediente) parcels[i];
        	ingredienti.add(ingrediente);
        }
        
        try{
        	elencoIngredientiRicettaListener = (OnElencoIngredientiRicettaFragListener) activity;
            
        }catch (ClassCastException e){
        	
        	// Rethrows the cast failure with a message naming the activity, so a host without the
        	// interface fails at attach time.
        	throw new ClassCastException(activity.toString()+" must implement OnElencoIngredientiRicettaFragListener");
        }
	}

	
	/**
	 * Reads the fragment's ingredienti list directly, so the row count and contents follow that
	 * list.
	 */
	public class DettRicetteIngrAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ingredienti.size();
		}

		@Override
		public Object getItem(int position) {
			return ingredienti.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row is reused and its children are looked up again. Every text and
			// visibility is set on each call, so no values carry over from the row's previous
			// item.
			View row = convertView;
			if (row == null) {
				LayoutInflater inflater = activity.getLayoutInflater();
				row = inflater.inflate(R.layout.row_elenco_ingr_ricetta, parent, false);
			}
			
			TextView rowNomeIngrRicetta = (TextView) row
					.findViewById(R.id.textViewDettNomeIngr);
			
			TextView rowUMIngrRicetta = (TextView) row
					.findViewById(R.id.textViewDettUMIngr);
			
			TextView rowQtaIngrRicetta = (TextView) row
					.findViewById(R.id.textViewDettQtaIngr);
			
			TextView rowNotaIngrRicetta = (TextView) row
					.findViewById(R.id.textViewIngrNota);
		
			
			// DO ingredients show the product name instead of the ingredient's own name.
			if (ingredienti.get(position).getDO()){
				rowNomeIngrRicetta.setText(Html.fromHtml(ingredienti.get(position).getNomeProdottoDO()).toString());
			}
			else{
				rowNomeIngrRicetta.setText(Html.fromHtml(ingredienti.get(position).getNome()).toString());
			}
			rowUMIngrRicetta.setText(Html.fromHtml(ingredienti.get(position).getIdUnita()).toString());
			// strip a leading "0" from the quantity, unless it is a decimal like "0.5"
			Boolean modificataStringa = false;
			if ((ingredienti.get(position).getQuantita().length()>0) && (ingredienti.get(position).getQuantita().substring(0, 1).equals("0"))){
				rowQtaIngrRicetta.setText(Html.fromHtml(ingredienti.get(position).getQuantita().substring(1, ingredienti.get(position).getQuantita().length())).toString());
				modificataStringa = true;
				if ((ingredienti.get(position).getQuantita().length() > 1) && (ingredienti.get(position).getQuantita().substring(0, 2).equals("0."))){
					modificataStringa = false;
				}
			}
			if (modificataStringa == false){
				rowQtaIngrRicetta.setText(Html.fromHtml(ingredienti.get(position).getQuantita()).toString());
			}
			
			
			
			ImageView imageViewDettDOIngr = (ImageView) row
					.findViewById(R.id.imageViewDettDOIngr);
			// INVISIBLE keeps the icon's space so the columns stay aligned, while the note below
			// uses GONE so the row collapses.
			if (ingredienti.get(position).getDO()){
				imageViewDettDOIngr.setVisibility(View.VISIBLE);
			}
			else{
				imageViewDettDOIngr.setVisibility(View.INVISIBLE);
			}
			
			if (!ingredienti.get(position).getNota().equals("")){
				rowNotaIngrRicetta.setText(Html.fromHtml(ingredienti.get(position).getNota()).toString());
				rowNotaIngrRicetta.setVisibility(View.VISIBLE);
			}
			else{
				rowNotaIngrRicetta.setVisibility(View.GONE);
			}
			
			
			// The same size test as the hat button, but strict: both the pixel product must exceed
			// 614400 and the diagonal must exceed 7 inches before any background is set.
			int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
			int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
			int displaySize = screenWidth*screenHeight;
			
			DisplayMetrics displayMetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

			int absoluteHeightInPx = displayMetrics.heightPixels;
			int absoluteWidthInPx = displayMetrics.widthPixels;

			double diagonalPixels = Math.sqrt((absoluteHeightInPx  * absoluteHeightInPx) + 
			                              (absoluteWidthInPx * absoluteWidthInPx));

			double diagonalInInches = diagonalPixels / displayMetrics.densityDpi;

			// on tablets highlight the selected DO ingredient
			if ((displaySize > 614400) && (diagonalInInches > 7)){
				// The DO product id string is parsed as an int and compared with ingredClicked:
				// grey for the match, white for every other row.
				if(ingredienti.get(position).getDO() && (ingredClicked == Integer.parseInt(ingredienti.get(position).getIdProdottoDO()))){
					
					row.setBackgroundColor(0xffc0c0c0);
				}
				else{
					row.setBackgroundColor(0xffffffff);
				}
				
			}
			
			
			
			
			// The listener is set on each bind so it captures the current final position of a
			// recycled row.
			row.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {
						if (ingredienti.get(position).getDO()){
							// Stores the id first so that notifyDataSetChanged redraws all rows
							// with the new highlight, then notifies the host. Clicks on non-DO
							// rows do nothing.
							ingredClicked = Integer.parseInt(ingredienti.get(position).getIdProdottoDO());
							notifyDataSetChanged();
							elencoIngredientiRicettaListener.sendParameter(Integer.parseInt(ingredienti.get(position).getIdProdottoDO()),ingredienti.get(position).getNomeProdottoDO());	
						}
						
				}			
			});
			return row;
		}
	}
}
