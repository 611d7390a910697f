/*
 * Fills the product detail card: the name, a thumbnail, the denomination text and registration
 * date, and a list of the provinces where the product is made. onCreateView inflates the layout
 * and keeps the views; onAttach keeps the host activity, which the image loader and list rows
 * need. The host calls putParameter after layout; it stores the values, turns the parcelable array
 * into Provincia objects, and sets the texts. It then builds a thumbnail request URL from the
 * denomination id and hands it to ImageDownloader, and installs SchedaProdProvinceAdapter over the
 * province list. Tapping a row opens TerritorioDescrActivity for that province.
 */
package nordeRia.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class IngrDOSchedaFragment extends Fragment 
{	
	private ArrayList<Provincia> province = null;
	
	/**
	 * Integer.MAX_VALUE marks the id as not yet set until putParameter runs.
	 */
	private int idProdotto = Integer.MAX_VALUE;
	private String idDenominazione = "";
	private String nomeProdotto = "";
	private String denomProdotto = "";
	private String dataRegProdotto = "";
	
	private TextView textViewNomeProdottoScheda  = null; 
	private ImageView imageViewProdottoDO = null;
	private TextView textViewProdDenomTesto = null;
	private TextView textViewProdDataRegTesto = null;
	private ListView listViewIngrDettaglio = null;

	/**
	 * Public so the host activity can set its own click listener on it.
	 */
	public Button buttonRetToProdottoScheda = null;
	
	/**
	 * Seguendo il ciclo di vita da "Fragments" prima della OnCreateView va la public void onAttach(Activity activity) 
	 */
	private Activity activity = null;

	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// At Inflate view
		View view = inflater.inflate(R.layout.ingred_do_scheda, container, false);
		
		textViewNomeProdottoScheda = (TextView)view.findViewById(R.id.textViewNomeProdottoScheda);
		imageViewProdottoDO = (ImageView)view.findViewById(R.id.imageViewProdottoDO);
		textViewProdDenomTesto = (TextView)view.findViewById(R.id.textViewProdDenomTesto);
		textViewProdDataRegTesto = (TextView)view.findViewById(R.id.textViewProdDataRegTesto);
		// The list shown is the layout's listViewProdTerritorio view, kept under this field name.
		listViewIngrDettaglio = (ListView) view.findViewById(R.id.listViewProdTerritorio);
		
    	buttonRetToProdottoScheda = (Button) view.findViewById(R.id.buttonRetToProdottoScheda);
		
		return view;
	}
	
	@Override
    public void onAttach(Activity activity) 
    {
        super.onAttach(activity);
		this.activity = activity; // settiamo la Activity
    }
	
	/**
	 * Needs onCreateView and onAttach to have run, since views and activity are used directly;
	 * each array element must be a Provincia or the cast throws.
	 */
	public void putParameter(int idProdotto, String nomeProdotto, String idDenominazione, String denomProdotto, String dataRegProdotto, String zonaProduzione, String consorzio, Parcelable[] provinceParcelable)
	{
		//ora creo la schermata
		this.idProdotto = idProdotto;
		this.idDenominazione = idDenominazione;
		this.nomeProdotto = nomeProdotto;
		this.denomProdotto = denomProdotto;
		this.dataRegProdotto = dataRegProdotto;
		
		province = new ArrayList<Provincia>();
		
		for (int ktre = 0; ktre < provinceParcelable.length; ktre++)
		{
			Provincia provincia = (Provincia) provinceParcelable[ktre]; 
			province.add(provincia);
		}
		
		//Disegno Fragmet
		textViewNomeProdottoScheda.setText(nomeProdotto);
		
		//Immagine dell'ingrediente
		ImageDownloader imageDownloader = new ImageDownloader(activity.getApplicationContext(), null, false);
		
		final String TARGET_URL_DEFAULT = "http://admin.foto-prodotti.example/globali/foto_miniatura.php";
		
		String url = TARGET_URL_DEFAULT ;
		// Guarantees a '?' between the base address and the query; the constant has none, so one
		// is added.
		if (! url.endsWith("?"))
		    url = url +"?";

		List<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("mapid","doDENOMINAZIONI"));
    	params.add(new BasicNameValuePair("id",String.valueOf(idDenominazione))); 

    	params.add(new BasicNameValuePair("mw",String.valueOf(80)));
    	params.add(new BasicNameValuePair("mh",String.valueOf(60)));
    	
    	// format joins the pairs with '&' and percent-encodes them as UTF-8, for example
    	// mapid=doDENOMINAZIONI&id=12&mw=80&mh=60.
    	String paramString = URLEncodedUtils.format(params, "utf-8");
    	
		url += paramString;
		imageDownloader.download(url, imageViewProdottoDO,null, R.drawable.forchette_no_scritta);
		
		textViewProdDenomTesto.setText(denomProdotto);
		// "dal" is Italian for "since", so a date is read as "since <date>".
		textViewProdDataRegTesto.setText("dal " + dataRegProdotto);
		
		//--------------------------------------------------//
		// Creo la lista delle province						//
		//--------------------------------------------------//
		SchedaProdProvinceAdapter schedaProdProvinceAdapter = new SchedaProdProvinceAdapter();
		// The adapter reads the province field when it draws rows, so it shows the list just built
		// above.
		listViewIngrDettaglio.setAdapter(schedaProdProvinceAdapter);				
	}
	
	public class SchedaProdProvinceAdapter extends BaseAdapter 
    {	
    	/**
    	 * Rows reuse convertView when given; the listener is set on each bind, so a recycled row
    	 * opens its current position, not an old one.
    	 */
    	public View getView(final int position, View convertView, ViewGroup parent) 
		{
    		View row = convertView;
    		
    		if (row == null)
    			row = IngrDOSchedaFragment.this.activity.getLayoutInflater().inflate(R.layout.row_ingred_do_scheda, parent, false);
    			
    		TextView textViewProdDOScheda = (TextView) row.findViewById(R.id.textViewProdDOScheda);
    		textViewProdDOScheda.setText(province.get(position).getNome());
    		
    		row.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{	
					// Always opens TerritorioDescrActivity, whatever the screen size, with the
					// province id under provincia.id.
					Intent IngredienteDOIntent = new Intent( IngrDOSchedaFragment.this.activity, TerritorioDescrActivity.class);
					IngredienteDOIntent.putExtra("provincia.id", province.get(position).getId());
					startActivity(IngredienteDOIntent);
				}
			});
			
			return row;
		}

		@Override
		public int getCount() 
		{
			// province is set before the adapter is installed, so the count comes from the list
			// putParameter built.
			return province.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return province.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			// Every row reports id 0.
			return 0;
		}
    }
}
