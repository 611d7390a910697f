/*
 * Fills a detail panel from data passed in by the hosting activity. onCreateView inflates the
 * layout and keeps references to the section layouts, text views and return button. putParameter
 * converts the Parcelable arrays into typed lists and writes the title, closing days, closing
 * periods, prices and services into those views. It hides the closing, period and service sections
 * when their lists are empty, and the price section when both bounds are non-positive.
 * putParameter therefore has to run after onCreateView, and the host reads the public return
 * button to attach its own close handler.
 */
package nordeRia.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class StrutturaDescrFragment extends Fragment  {

	private Activity activity = null;

	/**
	 * Holds Integer.MAX_VALUE until putParameter overwrites it.
	 */
	private int idStruttura = Integer.MAX_VALUE;
	private String nomeStruttura = "";
	private String descrizioneStruttura = "";
	private ArrayList<Servizio> servizi = null;
	private ArrayList<Prezzo> prezzi = null;
	private ArrayList<PeriodoChiusura> periodiChiusura = null;
	private ArrayList<String> giorniChiusura = new ArrayList<String>();

	private RelativeLayout relativeLayoutChiuso = null;
	private RelativeLayout relativeLayoutPeriodoChiusura = null;
	private RelativeLayout relativeLayoutPrezzi = null;
	private RelativeLayout relativeLayoutServizi = null;

	private TextView textViewTitleStruttDescr = null;
	private TextView textViewChiusoTesto = null;
	private TextView textViewChiusoTitle = null;
	private TextView textViewPeriodoChiusuraTesto = null;
	private TextView textViewPeriodoChiusuraTitle = null;
	private TextView textViewPrezziTesto = null;
	private TextView textViewPrezziTitle = null;
	private TextView textViewServiziTesto = null;
	private TextView textViewServiziTitle = null;
	/**
	 * Public so the host activity can attach the close listener; it stays null until onCreateView
	 * runs.
	 */
	public Button buttonRetStrutDescr = null;

	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


		// attachToRoot is false because the fragment framework adds the returned view to container
		// itself.
		View view = inflater.inflate(R.layout.struttura_descr, container, false);

		relativeLayoutChiuso = (RelativeLayout) view.findViewById(R.id.relativeLayoutChiuso);
		relativeLayoutPeriodoChiusura = (RelativeLayout) view.findViewById(R.id.relativeLayoutPeriodoChiusura);
		relativeLayoutPrezzi = (RelativeLayout) view.findViewById(R.id.relativeLayoutPrezzi);
		relativeLayoutServizi = (RelativeLayout) view.findViewById(R.id.relativeLayoutServizi);

		textViewTitleStruttDescr = (TextView)view.findViewById(R.id.textViewTitleStruttDescr);
		textViewChiusoTesto = (TextView)view.findViewById(R.id.textViewChiusoTesto);
		textViewChiusoTitle = (TextView)view.findViewById(R.id.textViewChiusoTitle);
		textViewPeriodoChiusuraTesto = (TextView)view.findViewById(R.id.textViewPeriodoChiusuraTesto);
		textViewPeriodoChiusuraTitle = (TextView)view.findViewById(R.id.textViewPeriodoChiusuraTitle);
		textViewPrezziTesto = (TextView)view.findViewById(R.id.textViewPrezziTesto);
		textViewPrezziTitle = (TextView)view.findViewById(R.id.textViewPrezziTitle);
		textViewServiziTesto = (TextView)view.findViewById(R.id.textViewServiziTesto);
		textViewServiziTitle = (TextView)view.findViewById(R.id.textViewServiziTitle);

		buttonRetStrutDescr = (Button)view.findViewById(R.id.buttonRetStrutDescr);

		return view;
	}

	/**
	 * Keeps a reference to the host activity.
	 */
	public void onAttach(Activity activity) {		 
		super.onAttach(activity);
		this.activity = activity;
	}

	/**
	 * Preconditions: giorniChiusura and the three arrays must be non-null, and each array element
	 * must be of the type it is cast to. mParcelPrezzi must hold at least one entry, or
	 * prezzi.get(0) throws after the title, days and periods are already written.
	 */
	public void putParameter(int idStruttura, String nomeStruttura, String descrizioneStruttura, ArrayList<String> giorniChiusura, Parcelable[] mParcelServizi, Parcelable[] mParcelPeriodoChiusura, Parcelable[] mParcelPrezzi) {
		this.idStruttura = idStruttura;
		this.nomeStruttura = nomeStruttura;

		String Parole="";
		Prezzo p;
		Servizio serv;
		PeriodoChiusura pc;


		// Each call rebuilds these lists from scratch, so a second call replaces the data rather
		// than appending.
		this.periodiChiusura = new ArrayList<PeriodoChiusura>();
		for(int i=0; i<mParcelPeriodoChiusura.length;i++)
		{
			pc = (PeriodoChiusura)mParcelPeriodoChiusura[i];
			this.periodiChiusura.add(pc);
		}

		this.servizi = new ArrayList<Servizio>();
		for(int i=0; i<mParcelServizi.length;i++)
		{
			serv = (Servizio)mParcelServizi[i];
			this.servizi.add(serv);

		}

		this.prezzi = new ArrayList<Prezzo>();
		for(int i=0; i<mParcelPrezzi.length;i++)
		{
			p = (Prezzo)mParcelPrezzi[i];
			this.prezzi.add(p);
		}

		// Html.fromHtml(...).toString() decodes entities and drops tags, so the view shows plain
		// text; "A &amp; B" appears as "A & B".
		textViewTitleStruttDescr.setText(Html.fromHtml(nomeStruttura).toString());

		Parole = "";

		//Giorni CHIUSURA
		if (giorniChiusura.size()>0) {
			Parole+=giorniChiusura.get(0);
			relativeLayoutChiuso.setVisibility(View.VISIBLE);
			textViewChiusoTitle.setVisibility(View.VISIBLE);
			textViewChiusoTesto.setVisibility(View.VISIBLE);
			textViewChiusoTesto.setText(Html.fromHtml(Parole).toString());
		}
		else if (giorniChiusura.size()==0) {
			relativeLayoutChiuso.setVisibility(View.GONE);
			textViewChiusoTitle.setVisibility(View.GONE);
			textViewChiusoTesto.setVisibility(View.GONE);
		}

		// Later days are appended with a comma, and the text is rewritten on each pass. ["Mon",
		// "Tue", "Wed"] ends as "Mon, Tue, Wed".
		for (int i=1; i<giorniChiusura.size(); i++){
			Parole+=(", "+giorniChiusura.get(i));
			textViewChiusoTesto.setText(Html.fromHtml(Parole).toString());
		}


		//PeriodoChiusura
		Parole = "";
		// Each period renders as "Dal " + getDal() + " al " + getAl(), and the first one is always
		// included when the list is non-empty.
		if (periodiChiusura.size()>0)
		{
			Parole+="Dal "+periodiChiusura.get(0).getDal()+" al "+periodiChiusura.get(0).getAl();
			textViewPeriodoChiusuraTesto.setText(Html.fromHtml(Parole).toString());
			relativeLayoutPeriodoChiusura.setVisibility(View.VISIBLE);
			textViewPeriodoChiusuraTesto.setVisibility(View.VISIBLE);
			textViewPeriodoChiusuraTitle.setVisibility(View.VISIBLE);
		}
		else
		{
			relativeLayoutPeriodoChiusura.setVisibility(View.GONE);
			textViewPeriodoChiusuraTesto.setVisibility(View.GONE);
			textViewPeriodoChiusuraTitle.setVisibility(View.GONE);
		}

		for (int i=1;i<periodiChiusura.size();i++)
		{
			// Later periods whose getDal() is empty are skipped. Periods (d1, a1) and ("", a2)
			// produce only "Dal d1 al a1".
			if (!periodiChiusura.get(i).getDal().equals(""))
			Parole+=", Dal "+periodiChiusura.get(i).getDal()+" al "+periodiChiusura.get(i).getAl();
			textViewPeriodoChiusuraTesto.setText(Html.fromHtml(Parole).toString());
		}

		//Prezzi
		textViewPrezziTesto.setText("Min:" + prezzi.get(0).getMin() + " "+ "Max:" + prezzi.get(0).getMax() + " " + prezzi.get(0).getValuta());
		try {
			// A bound of 0 or less counts as absent. Min 0 with max 50 shows "Max:50" plus
			// getValuta(), min 10 with max 0 shows "Min:10" plus getValuta(), and both
			// non-positive hides the section.
			double minimo = Double.valueOf(prezzi.get(0).getMin());
			double massimo = Double.valueOf(prezzi.get(0).getMax());

			if (minimo > 0 && massimo > 0) {
				Parole = "";
				Parole += ("Min:" + prezzi.get(0).getMin() + " "+ "Max:" + prezzi.get(0).getMax() + " " + prezzi.get(0).getValuta());
				textViewPrezziTesto.setText(Parole);
				relativeLayoutPrezzi.setVisibility(View.VISIBLE);
				textViewPrezziTesto.setVisibility(View.VISIBLE);
				textViewPrezziTitle.setVisibility(View.VISIBLE);
			}
			else if (minimo <= 0 && massimo > 0)			  
			{
				Parole = "";
				Parole += "Max:" + prezzi.get(0).getMax() + " " + prezzi.get(0).getValuta();
				textViewPrezziTesto.setText(Parole);
				relativeLayoutPrezzi.setVisibility(View.VISIBLE);
				textViewPrezziTesto.setVisibility(View.VISIBLE);
				textViewPrezziTitle.setVisibility(View.VISIBLE);
			}
			else if (minimo > 0 && massimo <= 0)			  
			{               
				Parole = "";
				Parole += "Min:" + prezzi.get(0).getMin() + " "  + prezzi.get(0).getValuta();
				textViewPrezziTesto.setText(Parole);
				relativeLayoutPrezzi.setVisibility(View.VISIBLE);
				textViewPrezziTesto.setVisibility(View.VISIBLE);
				textViewPrezziTitle.setVisibility(View.VISIBLE);
			}			  
			else
			{
				relativeLayoutPrezzi.setVisibility(View.GONE);
				textViewPrezziTesto.setVisibility(View.GONE);
				textViewPrezziTitle.setVisibility(View.GONE);

			}

		} catch (Exception e) {
		}



		//SERVIZI
		Parole = "";
		// Services render as getNome() + ": " + getDettaglio(), and the loop below joins the rest
		// with ", ". Two services give "n1: d1, n2: d2".
		if (servizi.size()>0)
		{
			Parole+= servizi.get(0).getNome() + ": " + servizi.get(0).getDettaglio();
			textViewServiziTesto.setText(Html.fromHtml(Parole).toString());
			relativeLayoutServizi.setVisibility(View.VISIBLE);
			textViewServiziTesto.setVisibility(View.VISIBLE);
			textViewServiziTitle.setVisibility(View.VISIBLE);
		}

		else
		{
			relativeLayoutServizi.setVisibility(View.GONE);
			textViewServiziTesto.setVisibility(View.GONE);
			textViewServiziTitle.setVisibility(View.GONE);

		}

		for (int i=1;i<servizi.size();i++)
		{
			Parole+=", " + servizi.get(i).getNome() + ": " + servizi.get(i).getDettaglio();
			textViewServiziTesto.setText(Html.fromHtml(Parole).toString());
		}
	}
}
