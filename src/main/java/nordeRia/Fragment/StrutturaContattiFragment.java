/*
 * Displays a venue's name together with the phone, fax, e-mail and web address of its first
 * contact. The host activity calls putParameter after this fragment's views exist; that call
 * stores the data and fills the text views. A field whose value is empty has its label and text
 * hidden. Tapping the e-mail text opens a send chooser, and tapping the web text opens a browser
 * view. The host wires the public return button.
 */
package nordeRia.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

public class StrutturaContattiFragment extends Fragment {

	private Activity activity 					= null;		
	private int idStruttura  					= Integer.MAX_VALUE;
	private String nomeStruttura 				= "";
	/**
	 * Built by putParameter; the click listeners read contatti.get(0) later, so they depend on
	 * putParameter having run first.
	 */
	private ArrayList<Contatto> contatti 		= null;
	
	private TextView textViewTitleStruttContatti= null;
	private TextView textViewTelTitle 			= null;
	private TextView textViewTelTesto 			= null;
	private TextView textViewFaxTitle 			= null;
	private TextView textViewFaxTesto 			= null;
	private TextView textViewEmailTitle 		= null;
	private TextView textViewEmailTesto 		= null;
	private TextView textViewWebTitle 			= null;
	private TextView textViewWebTesto 			= null;
		
	/**
	 * Public so the host activity can attach its own close behaviour.
	 */
	public Button buttonRetStrutContatti 		= null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
				
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.struttura_contatti, container, false);
		
		textViewTitleStruttContatti = (TextView) view.findViewById(R.id.textViewTitleStruttContatti);
		textViewTelTitle = (TextView) view.findViewById(R.id.textViewTelTitle);
		textViewTelTesto = (TextView) view.findViewById(R.id.textViewTelTesto);
	    
		textViewFaxTitle = (TextView) view.findViewById(R.id.textViewFaxTitle);
		textViewFaxTesto = (TextView) view.findViewById(R.id.textViewFaxTesto);
	    
		textViewEmailTitle = (TextView) view.findViewById(R.id.textViewEmailTitle);
		textViewEmailTesto = (TextView) view.findViewById(R.id.textViewEmailTesto);
		textViewEmailTesto.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				
				// ACTION_SEND with the first contact's address in EXTRA_EMAIL, shown through a
				// chooser with an empty title.
				final Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("plain/text");
			    intent.putExtra(Intent.EXTRA_EMAIL, new String[] { contatti.get(0).getEmail() });			    
			    startActivity(Intent.createChooser(intent, ""));				
			}
		});
		
		textViewWebTitle = (TextView) view.findViewById(R.id.textViewWebTitle);
		textViewWebTesto = (TextView) view.findViewById(R.id.textViewWebTesto);
		textViewWebTesto.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				
				Uri uri = Uri.parse("http://" + contatti.get(0).getWeb());
			    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			    startActivity(intent);				
			}
		});
		
        buttonRetStrutContatti = (Button) view.findViewById(R.id.buttonRetStrutContatti);
					
		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		this.activity = activity;	
	}	
	
	/**
	 * Requires views from onCreateView and at least one contact: every field below reads
	 * contatti.get(0).
	 */
	public void putParameter(int idStruttura, String nomeStruttura, Parcelable[] contattiParcelable) {	
		
		this.idStruttura = idStruttura;
		this.nomeStruttura = nomeStruttura;
		
		contatti = new ArrayList<Contatto>();
		
		for(int i = 0; i < contattiParcelable.length; i++) {
			// Each element must be a Contatto, otherwise the cast throws ClassCastException.
			Contatto contatto = (Contatto) contattiParcelable[i];
    		contatti.add(contatto);
		}	
		
		// Html.fromHtml then toString strips tags and decodes entities, so "Trattoria &amp; Bar"
		// displays as "Trattoria & Bar".
		textViewTitleStruttContatti.setText(Html.fromHtml(nomeStruttura).toString()); 	// nome struttura		
		
		// Empty string hides the row; a null telephone would throw here rather than hide it.
		if(!contatti.get(0).getTelefono().equals("")) {
			textViewTelTesto.setText(contatti.get(0).getTelefono());					// telefono
			textViewTelTitle.setVisibility(View.VISIBLE);
			textViewTelTesto.setVisibility(View.VISIBLE);
		}
		else {
			// INVISIBLE keeps the row's space, so the other rows do not shift up when one is
			// empty.
			textViewTelTitle.setVisibility(View.INVISIBLE);
			textViewTelTesto.setVisibility(View.INVISIBLE);
		}
		
		if(!contatti.get(0).getFax().equals("")) {
			textViewFaxTesto.setText(contatti.get(0).getFax());							// fax
			textViewFaxTitle.setVisibility(View.VISIBLE);
			textViewFaxTesto.setVisibility(View.VISIBLE);
		}
			else {
				textViewFaxTitle.setVisibility(View.INVISIBLE);
				textViewFaxTesto.setVisibility(View.INVISIBLE);
		}
		
		if(!contatti.get(0).getEmail().equals("")) {
			textViewEmailTesto.setText(contatti.get(0).getEmail());						// e-mail
			textViewEmailTitle.setVisibility(View.VISIBLE);
			textViewEmailTesto.setVisibility(View.VISIBLE);
		}
		else {
			textViewEmailTitle.setVisibility(View.INVISIBLE);
			textViewEmailTesto.setVisibility(View.INVISIBLE);
		}
		
		if(!contatti.get(0).getWeb().equals("")) {
			textViewWebTesto.setText(contatti.get(0).getWeb());							// web
			textViewWebTitle.setVisibility(View.VISIBLE);
			textViewWebTesto.setVisibility(View.VISIBLE);
		}
		else {
			textViewWebTitle.setVisibility(View.INVISIBLE);
			textViewWebTesto.setVisibility(View.INVISIBLE);
		}
	}			
		
}
