/*
 * Inflates the description layout and keeps its views. A host then calls putParameter once to fill
 * them: plain text comes from the HTML strings, and the logo is loaded from a thumbnail url built
 * from the denomination id. The back button is public so the host can attach its own close action.
 */
package nordeRia.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Product description: name, the denomination's logo, its characteristics and how to recognise
 * it.
 */
public class IngrDODescrFragment extends Fragment
{
	private TextView textViewNomeProdottoDescr = null;
	private ImageView imageViewProdottoDODescr = null;
	private TextView textViewCaratteristicheDescr = null;
	private TextView textViewProdDistinguiDescrTesto = null;
	/**
	 * Public and assigned in onCreateView, so it is null until the view exists.
	 */
	public Button buttonRetToProdottoDescr = null;

	/**
	 * Set in onAttach; putParameter uses it to get the application context for the downloader.
	 */
	private Activity activity = null;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.ingred_do_descr, container, false);
		textViewNomeProdottoDescr = (TextView) view.findViewById(R.id.textViewNomeProdottoDescr);
		imageViewProdottoDODescr = (ImageView) view.findViewById(R.id.imageViewProdottoDODescr);
		textViewCaratteristicheDescr = (TextView) view.findViewById(R.id.textViewCaratteristicheDescr);
		textViewProdDistinguiDescrTesto = (TextView) view.findViewById(R.id.textViewProdDistinguiDescrTesto);
		buttonRetToProdottoDescr = (Button) view.findViewById(R.id.buttonRetToProdottoDescr);
		return view;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		this.activity = activity;
	}

	/**
	 * Needs onCreateView and onAttach already run.
	 */
	public void putParameter(int idProdotto, String nomeProdotto, String comeDistingui, String idDenominazione, String caratteristiche)
	{
		// Html.fromHtml followed by toString drops the markup and entities, leaving plain text.
		textViewNomeProdottoDescr.setText(Html.fromHtml(nomeProdotto).toString());

		// il logo della denominazione, come nella scheda
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mapid", "doDENOMINAZIONI"));
		// A null idDenominazione is sent as the text "null", because String.valueOf on a null
		// object returns that text.
		params.add(new BasicNameValuePair("id", String.valueOf(idDenominazione)));
		params.add(new BasicNameValuePair("mw", String.valueOf(80)));
		params.add(new BasicNameValuePair("mh", String.valueOf(60)));
		// URLEncodedUtils joins the pairs with "&" and encodes their values in UTF-8, for example
		// mapid=doDENOMINAZIONI&id=5&mw=80&mh=60.
		String url = "http://admin.foto-prodotti.example/globali/foto_miniatura.php?" + URLEncodedUtils.format(params, "utf-8");
		// No name is passed, so the logo is never saved to a file. It is fetched again each time,
		// and forchette_no_scritta stays shown until the logo arrives or if the fetch fails.
		new ImageDownloader(activity.getApplicationContext(), null, false).download(url, imageViewProdottoDODescr, null, R.drawable.forchette_no_scritta);

		textViewCaratteristicheDescr.setText(Html.fromHtml(caratteristiche).toString());
		textViewProdDistinguiDescrTesto.setText(Html.fromHtml(comeDistingui).toString());
	}
}
