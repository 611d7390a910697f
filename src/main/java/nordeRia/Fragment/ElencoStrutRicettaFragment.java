/*
 * Lists the structures attached to a recipe and reports a tapped one to the host activity.
 * onAttach reads the recipe name and a Parcelable array of Struttura from the host activity's
 * intent extras, and keeps the host cast to OnElencoStruttureRicettaFragListener. onCreateView
 * runs after onAttach in the fragment lifecycle; it shows the name and binds
 * DettRicetteStruttAdapter over that list. The adapter shares strutturaClicked with its row click
 * handlers: a tap stores the structure id, redraws the list so large tablets shade the chosen row,
 * and forwards the id and name to the host.
 */
package nordeRia.Fragment;

import android.app.Activity;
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
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ElencoStrutRicettaFragment extends Fragment {
Activity activity = null;
String nomeRicetta = "";
	private ArrayList<Struttura> strutture =null;
	/**
	 * Id of the last tapped structure, matched against each row's id when rows are drawn; it
	 * starts at Integer.MAX_VALUE so that no row is shaded before the first tap, unless a
	 * structure has that id.
	 */
	private int strutturaClicked = Integer.MAX_VALUE;
	private OnElencoStruttureRicettaFragListener elencoStruttureRicettaListener;
	private TextView textViewDettStruttNomeRicetta = null;
	private ListView listViewDettStrutt = null;
@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

	      View view = inflater.inflate(R.layout.elenco_strut_ricetta, container, false);
	      
	  		textViewDettStruttNomeRicetta = (TextView) view.findViewById(R.id.textViewDettStrutNomeRicetta);
			// Html.fromHtml(...).toString() turns tags and entities in the stored name into plain
			// text; nomeRicetta is already set here because onAttach runs before onCreateView.
			textViewDettStruttNomeRicetta.setText(Html.fromHtml(nomeRicetta).toString());
			
			listViewDettStrutt = (ListView) view.findViewById(R.id.listViewDettStrutt);
			DettRicetteStruttAdapter dettRicetteStruttAdapter = new DettRicetteStruttAdapter();
			listViewDettStrutt.setAdapter(dettRicetteStruttAdapter);
			
			Button buttonRetDettaglioRicetteStrut = (Button) view.findViewById(R.id.buttonRetDettaglioRicetteStrut);
			buttonRetDettaglioRicetteStrut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// overridePendingTransition has to follow finish so that the closing screen
					// leaves with translate_animation, while the screen beneath appears with no
					// animation.
					activity.finish();
					activity.overridePendingTransition(0, R.anim.translate_animation);
				}
			});
			
	      return view;
	  }

	
	  @Override
	  public void onAttach(Activity activity) {
	    super.onAttach(activity);
		this.activity = activity;
		// The host intent must carry extras holding a 'ricetta.strutture' array. A missing bundle
		// or array makes the dereferences below throw NullPointerException, and any element that
		// is not a Struttura makes the cast throw ClassCastException.
		Bundle bundle = activity.getIntent().getExtras();
		nomeRicetta = bundle.getString("ricetta.nome");
		Parcelable[] parcels = bundle.getParcelableArray("ricetta.strutture");
		strutture = new ArrayList<Struttura>();
		for(int i=0;i<parcels.length;i++) {
			Struttura struttura = (Struttura) parcels[i];
			strutture.add(struttura);
		}
	    try {
	      // The host must implement the listener; otherwise the cast fails at attach time and is
	      // rethrown with the host's toString, so the message names the wrong activity.
	      elencoStruttureRicettaListener = (OnElencoStruttureRicettaFragListener) activity;
	    } catch (ClassCastException e) {
	      throw new ClassCastException(activity.toString()
	          + " must implement OnElencoStruttureRicettaFragListener");
	    }
	  }

	  
	  
	  public class DettRicetteStruttAdapter extends BaseAdapter{

			@Override
			public int getCount() {
				// The list is filled in onAttach, before the adapter is created, so it is not null
				// when the list asks for its size.
				return strutture.size();
			}

			@Override
			public Object getItem(int position) {
				return strutture.get(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// Recycled rows are reused, but their three text views are looked up again on
				// every call because no holder is cached in the row.
				View row = convertView;
				
				if(row==null){
					LayoutInflater inflater = activity.getLayoutInflater();
					row = inflater.inflate(R.layout.row_dett_strut_ricetta, parent, false);
				}
				
				TextView textViewDettNomeStrutt = (TextView) row.findViewById(R.id.textViewDettNomeStrutt);
				TextView textViewDettIndirizzoStrutt = (TextView) row.findViewById(R.id.textViewDettIndirizzoStrutt);
				TextView textViewDettCittaStrutt = (TextView) row.findViewById(R.id.textViewDettCittaStrutt);
				
				textViewDettNomeStrutt.setText(Html.fromHtml(strutture.get(position).getNome()).toString());
				textViewDettIndirizzoStrutt.setText(Html.fromHtml(strutture.get(position).getIndirizzo()).toString());
				// City and country share one line with no space before the bracket; for example,
				// city 'Roma' and country 'IT' show as 'Roma(IT)'.
				textViewDettCittaStrutt.setText(Html.fromHtml(strutture.get(position).getCitta()
						).toString()+"(" +
								Html.fromHtml(strutture.get(position).getPaese()
						).toString() +")");
				
				// Screen area in pixels and diagonal in inches together decide the large-tablet
				// case. For example, 1280x800 at 160 dpi gives an area of 1024000 and a diagonal
				// of sqrt(1280²+800²)≈1509 px, and 1509/160≈9.4 in, so rows are shaded.
				int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
				int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
				int screenSize = screenHeight * screenWidth;
				DisplayMetrics dm = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
				int heightInPx = dm.heightPixels;
				int widthInPx = dm.widthPixels;
				double screenSizeInPx = Math.sqrt(heightInPx*heightInPx + widthInPx*widthInPx);
				double screenSizeInInches = screenSizeInPx / dm.densityDpi;
				// highlight the selected row only on large tablets
				if(screenSize > 614400 && screenSizeInInches > 7.0){
					// On smaller screens no background is set here, so rows keep the background
					// their layout gives them.
					if(strutturaClicked==strutture.get(position).getId()){
						row.setBackgroundColor(0xFFC0C0C0);
					}else{
						row.setBackgroundColor(0xFFFFFFFF);	
					}
				}
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The id is stored before notifyDataSetChanged so the redraw shades the
						// new row; only after that does the host receive the id and name.
						strutturaClicked = strutture.get(position).getId();
						notifyDataSetChanged();
						elencoStruttureRicettaListener.sendParameter(strutture.get(position).getId(), strutture.get(position).getNome());
					}
				});
				
				return row;
			}
			
		}
	/**
	 * Callback the host activity implements to receive the id and name of the tapped structure.
	 */
	public interface OnElencoStruttureRicettaFragListener{
		public void sendParameter(int idStruttura, String nomeStruttura);	
	}
}
