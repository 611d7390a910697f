/*
 * Lists the provinces of a region and reports the tapped one to the host activity. onAttach reads
 * a Parcelable array of Provincia from the host intent's extras and casts the host to
 * OnElencoTerritFragListener. onCreateView runs after onAttach; it binds ProvinceAdapter to the
 * list and wires the home button to close the host. The adapter shares provinciaClicked with its
 * row handlers: a tap stores the province id, redraws the list so large tablets shade that row,
 * and sends the id to the host, which ElencoTerritActivity handles in sendParameter.
 */
package nordeRia.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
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

import java.io.File;
import java.util.ArrayList;

public class ElencoTerritFragment extends Fragment {
Activity activity = null;
	private ArrayList<Provincia> province = null;
	private ListView listViewProvince = null;
	private OnElencoTerritFragListener onElencoTerritFragListener;
	/**
	 * Id of the last tapped province, matched against each row's id with String.equals when rows
	 * are drawn.
	 */
	private String provinciaClicked ="";
	/**
	 * External storage root and the FormulaItalia folder under it, both resolved when the fragment
	 * object is constructed, before any lifecycle call.
	 */
	private File sdcard = Environment.getExternalStorageDirectory();
	private File dirApp = new File(sdcard.getAbsolutePath() + "/FormulaItalia");
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
	      View view = inflater.inflate(R.layout.elenco_province_layout, container, false);
	      
	      if(!dirApp.exists() || dirApp.isDirectory()){
				dirApp.mkdir();
			}
	      
		  listViewProvince = (ListView) view.findViewById(R.id.listViewElencoProv);
		  listViewProvince.setAdapter(new ProvinceAdapter());
		  Button buttonHomeFromElencoProv = (Button) view.findViewById(R.id.buttonHomeFromElencoProv);
		  buttonHomeFromElencoProv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the host activity is finished; unlike the structure list, no transition
				// override is applied.
				activity.finish();
			}
		  });
		  return view;
	  }
@Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
	this.activity = activity;
	 // The host intent must carry extras holding a 'regione.province' array. A missing array makes
	 // parcels.length throw NullPointerException, and an element that is not a Provincia fails the
	 // cast.
	 Bundle bundle = activity.getIntent().getExtras();
	bundle.getInt("regione.id");
	bundle.getString("regione.nome");
	Parcelable[] parcels = bundle.getParcelableArray("regione.province");
	province = new ArrayList<Provincia>();
	for(int i=0;i<parcels.length;i++) {
		Provincia provincia = (Provincia) parcels[i];
		province.add(provincia);
	}
    try {
      // A host that does not implement the listener fails here at attach time, not on the first
      // tap.
      onElencoTerritFragListener = (OnElencoTerritFragListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString()
          + " must implement onElencoTerritFragListener");
    }
  }
	
	
	public interface OnElencoTerritFragListener{
		public void sendParameter(String idProvincia);	
	}
	
	public class ProvinceAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Returns 0 while province is null, so the list shows no rows instead of failing.
			return province != null ? province.size() : 0;
		}



		@Override
		public Object getItem(int position) {
			return province.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ViewHolder viewHolder;
			// New rows cache their text view in a ViewHolder stored as the row's tag, and recycled
			// rows fetch it back, which skips findViewById.
			if(row == null){
				LayoutInflater inflater = activity.getLayoutInflater();
				row = inflater.inflate(R.layout.row_elenco_province, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.textViewNomeProvincia = (TextView) row.findViewById(R.id.textViewElencoProv);
				row.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) row.getTag();
				
			}
			viewHolder.textViewNomeProvincia.setText(Html.fromHtml(province.get(position).getNome()).toString());
			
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
				if(provinciaClicked.equals(province.get(position).getId())){
					row.setBackgroundColor(0xFFC0C0C0);
				}else{
					row.setBackgroundColor(0xFFFFFFFF);	
				}
			}
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The id is stored before notifyDataSetChanged so the redraw moves the
					// shading; only then does the host receive the id.
					provinciaClicked = province.get(position).getId();
					notifyDataSetChanged();
					onElencoTerritFragListener.sendParameter(province.get(position).getId());
				}
			});
			
			return row;
		}
		
	}

/**
 * Holder kept in each row's tag so getView can reuse the province name view.
 */
class ViewHolder{
	public TextView textViewNomeProvincia;
}

}
