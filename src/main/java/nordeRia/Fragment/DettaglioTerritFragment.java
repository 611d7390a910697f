/*
 * Shows the detail page of one territory: a title and up to seven sections, each with text, an
 * optional photo, a caption and a photographer credit. putParameter stores the territory id and
 * starts a worker thread that fetches the territory as JSON and streams it into a "-new.json" file
 * in an app folder on external storage. The worker reports through showMessageOnOutput to a
 * Handler built in onCreateView, which runs on the main thread. An "OK" there calls
 * examineJSONFile, which promotes the download to the cached "territorio_<id>.json" only if it
 * parses, then reads the cached file and fills the views. The order matters: onAttach sets
 * activity and onCreateView creates the handler and view references, and both must happen before
 * putParameter is used.
 */
package nordeRia.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DettaglioTerritFragment extends Fragment
{
	/**
	 * Base address of the territory service; sendHttpProvinciaRequest appends a '?' and the
	 * encoded query string to it.
	 */
	private static final String TARGET_URL = "http://mobile.api.example/ric/ws_new.php";

	/**
	 * The same ID is passed to showDialog on the calling thread and to dismissDialog in the
	 * worker's finally block, so the worker closes the dialog that was opened just before it
	 * started.
	 */
	private static final int WAITING_PROGRESS_DIALOG_ID = 1;

	/**
	 * Set in onAttach and never cleared here; it is used for dialogs, for finishing the screen and
	 * for the application context, so it must be non-null before the button listener, the handler
	 * or putParameter run.
	 */
	private Activity activity = null;

	/**
	 * Built by examineJSONFile from the cached JSON when status is 0; the section views are then
	 * filled from its getters.
	 */
	private Provincia provincia = null;
	/**
	 * Set by putParameter and used in both cached file names, so with the default empty id the
	 * names become territorio_-new.json and territorio_.json.
	 */
	private String idProvincia = "";
	/**
	 * Sent as query parameter l; onCreateView overwrites it with it or en before any request can
	 * be built.
	 */
	private String lang = "it";

	private File sdcard = Environment.getExternalStorageDirectory();
	/**
	 * Holds the downloaded and cached JSON files; this path and sdcard are computed once, when the
	 * fragment object is constructed.
	 */
	private File dirApp = new File(sdcard.getAbsolutePath() + "/FormulaItalia");

	private TextView textViewTerritorioTitle = null;

	/**
	 * One container per section; examineJSONFile hides a container when its section has neither
	 * text nor photo, and hides all seven when status is not 0.
	 */
	private RelativeLayout relativeLayoutComeRagg = null;
	private RelativeLayout relativeLayoutDaAmmirare = null;
	private RelativeLayout relativeLayoutDaScoprire = null;
	private RelativeLayout relativeLayoutDaPraticare = null;
	private RelativeLayout relativeLayoutDaAssaporare = null;
	private RelativeLayout relativeLayoutDaPortarVia = null;
	private RelativeLayout relativeLayoutDaVivere = null;

	/**
	 * Every section has the same four views (text, photo, caption and photographer), and the last
	 * three are shown only when the section's photo flag is "1".
	 */
	private WebView webViewComeRaggTesto = null;
	private ImageView imageViewComeRagg = null;
	private WebView webViewComeRaggFotoDidascalia = null;
	private WebView webViewComeRaggFotografo = null;

	private WebView webViewDaAmmirareTesto = null;
	private ImageView imageViewDaAmmirare = null;
	private WebView webViewDaAmmirareFotoDidascalia = null;
	private WebView webViewDaAmmirareFotografo = null;

	private WebView webViewDaAssaporareTesto = null;
	private ImageView imageViewDaAssaporare = null;
	private WebView webViewDaAssaporareFotoDidascalia = null;
	private WebView webViewDaAssaporareFotografo = null;

	private WebView webViewDaPortarViaTesto = null;
	private ImageView imageViewDaPortarVia = null;
	private WebView webViewDaPortarViaFotoDidascalia = null;
	private WebView webViewDaPortarViaFotografo = null;

	private WebView webViewDaScoprireTesto = null;
	private ImageView imageViewDaScoprire = null;
	private WebView webViewDaScoprireFotoDidascalia = null;
	private WebView webViewDaScoprireFotografo = null;

	private WebView webViewDaPraticareTesto = null;
	private ImageView imageViewDaPraticare = null;
	private WebView webViewDaPraticareFotoDidascalia = null;
	private WebView webViewDaPraticareFotografo = null;

	private WebView webViewDaVivereTesto = null;
	private ImageView imageViewDaVivere = null;
	private WebView webViewDaVivereFotoDidascalia = null;
	private WebView webViewDaVivereFotografo = null;

	/**
	 * Created on the main thread in onCreateView; it receives the outcome strings that
	 * showMessageOnOutput posts from the worker thread.
	 */
	private Handler myHandler;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Any device language other than Italian falls back to English, so lang is always it or en
		// by the time a request is built.
		if (this.getResources().getConfiguration().locale.getLanguage()
				.equals("it"))
			lang = "it";
		else
			lang = "en";

		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View view = inflater.inflate(
				R.layout.territorio_descr,
				container, false);

		// Every view is looked up once here, and examineJSONFile writes through these fields, so
		// it can only work after onCreateView has run.
		textViewTerritorioTitle = (TextView) view
				.findViewById(R.id.textViewTerritorioTitle);

		relativeLayoutComeRagg = (RelativeLayout) view
				.findViewById(R.id.relativeLayoutComeRagg);
		relativeLayoutDaAmmirare = (RelativeLayout) view
				.findViewById(R.id.relativeLayoutDaAmmirare);
		relativeLayoutDaScoprire = (RelativeLayout) view
				.findViewById(R.id.relativeLayoutDaScoprire);
		relativeLayoutDaPraticare = (RelativeLayout) view
				.findViewById(R.id.relativeLayoutDaPraticare);
		relativeLayoutDaAssaporare = (RelativeLayout) view
				.findViewById(R.id.relativeLayoutDaAssaporare);
		relativeLayoutDaPortarVia = (RelativeLayout) view
				.findViewById(R.id.relativeLayoutDaPortarVia);
		relativeLayoutDaVivere = (RelativeLayout) view
				.findViewById(R.id.relativeLayoutDaVivere);

		webViewComeRaggTesto = (WebView) view
				.findViewById(R.id.webViewComeRaggTesto);
		imageViewComeRagg = (ImageView) view
				.findViewById(R.id.imageViewComeRagg);
		webViewComeRaggFotoDidascalia = (WebView) view
				.findViewById(R.id.webViewComeRaggFotoDidascalia);
		webViewComeRaggFotografo = (WebView) view
				.findViewById(R.id.webViewComeRaggFotografo);

		webViewDaAmmirareTesto = (WebView) view
				.findViewById(R.id.webViewDaAmmirareTesto);
		imageViewDaAmmirare = (ImageView) view
				.findViewById(R.id.imageViewDaAmmirare);
		webViewDaAmmirareFotoDidascalia = (WebView) view
				.findViewById(R.id.webViewDaAmmirareFotoDidascalia);
		webViewDaAmmirareFotografo = (WebView) view
				.findViewById(R.id.webViewDaAmmirareFotografo);

		webViewDaAssaporareTesto = (WebView) view
				.findViewById(R.id.webViewDaAssaporareTesto);
		imageViewDaAssaporare = (ImageView) view
				.findViewById(R.id.imageViewDaAssaporare);
		webViewDaAssaporareFotoDidascalia = (WebView) view
				.findViewById(R.id.webViewDaAssaporareFotoDidascalia);
		webViewDaAssaporareFotografo = (WebView) view
				.findViewById(R.id.webViewDaAssaporareFotografo);

		webViewDaPortarViaTesto = (WebView) view
				.findViewById(R.id.webViewDaPortarViaTesto);
		imageViewDaPortarVia = (ImageView) view
				.findViewById(R.id.imageViewDaPortarVia);
		webViewDaPortarViaFotoDidascalia = (WebView) view
				.findViewById(R.id.webViewDaPortarViaFotoDidascalia);
		webViewDaPortarViaFotografo = (WebView) view
				.findViewById(R.id.webViewDaPortarViaFotografo);

		webViewDaScoprireTesto = (WebView) view
				.findViewById(R.id.webViewDaScoprireTesto);
		imageViewDaScoprire = (ImageView) view
				.findViewById(R.id.imageViewDaScoprire);
		webViewDaScoprireFotoDidascalia = (WebView) view
				.findViewById(R.id.webViewDaScoprireFotoDidascalia);
		webViewDaScoprireFotografo = (WebView) view
				.findViewById(R.id.webViewDaScoprireFotografo);

		webViewDaPraticareTesto = (WebView) view
				.findViewById(R.id.webViewDaPraticareTesto);
		imageViewDaPraticare = (ImageView) view
				.findViewById(R.id.imageViewDaPraticare);
		webViewDaPraticareFotoDidascalia = (WebView) view
				.findViewById(R.id.webViewDaPraticareFotoDidascalia);
		webViewDaPraticareFotografo = (WebView) view
				.findViewById(R.id.webViewDaPraticareFotografo);

		webViewDaVivereTesto = (WebView) view
				.findViewById(R.id.webViewDaVivereTesto);
		imageViewDaVivere = (ImageView) view
				.findViewById(R.id.imageViewDaVivere);
		webViewDaVivereFotoDidascalia = (WebView) view
				.findViewById(R.id.webViewDaVivereFotoDidascalia);
		webViewDaVivereFotografo = (WebView) view
				.findViewById(R.id.webViewDaVivereFotografo);

		// mkdir is attempted unless the path exists as something other than a directory; on an
		// existing directory the call returns false and changes nothing, and its result is not
		// checked.
		if (!dirApp.exists() || dirApp.isDirectory())
			dirApp.mkdir();

		// A Handler built without a Looper binds to the current thread's looper, which is the main
		// thread here. handleMessage, and therefore examineJSONFile with all its view updates,
		// runs there even when the message was sent from the worker.
		myHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				// Only "OK" and "NoConnection" lead to any action; "KO" and server error texts are
				// received but ignored. Each message built by showMessageOnOutput carries the
				// risposta key, so getString finds a value.
				if (msg.getData().getString("risposta").equals("OK"))
					examineJSONFile();

				if (msg.getData().getString("risposta").equals("NoConnection"))
				{
					// The dialog is built with activity as its context, so the fragment must still
					// be attached when the failure message arrives.
					new AlertDialog.Builder(activity)
							.setTitle("Warning")
							.setMessage("No Connection")
							.setPositiveButton("Ok",
									new DialogInterface.OnClickListener()
									{
										public void onClick(
												DialogInterface dialog,
												int which)
										{
											dialog.dismiss();
										}
									}).show();
				}
			}
		};

		// This button closes the whole hosting activity rather than popping a fragment off a back
		// stack.
		final Button buttonRetProvincia = (Button) view
				.findViewById(R.id.buttonRetProvincia);
		buttonRetProvincia.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				activity.finish();
				// Passing 0 as the enter animation gives the screen underneath no animation while
				// this one leaves with translate_animation; the call has to come right after
				// finish() to apply to this transition.
				activity.overridePendingTransition(0,
						R.anim.translate_animation);
			}
		});

		return view;
	}

	/**
	 * Entry point for the host. It must be called after onAttach and onCreateView, because the
	 * request uses activity and the result path uses myHandler and the views. Each call starts a
	 * fresh download for the given id.
	 */
	public void putParameter(String idProvincia)
	{
		// Stored before the request starts, so the worker, the response handler and
		// examineJSONFile all derive the same file names from it.
		this.idProvincia = idProvincia;

		sendHttpProvinciaRequest();
	}

	/**
	 * Called when a fragment is first attached to its activity.
	 * onCreate(Bundle) will be called after this.
	 */
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Kept so that the worker thread and the UI callbacks can reach the host activity later.
		this.activity = activity;
	}

	/**
	 * This ResponseHandler saves the response body into the new JSON file
	 * and reports the outcome to the handler
	 */
	private final ResponseHandler<String> myResponseHandler = new ResponseHandler<String>()
	{

		// Runs on the worker thread inside httpclient.execute. It copies the body into
		// territorio_<id>-new.json and posts "OK" after the last chunk, or "KO" if a read or write
		// fails. If the output file cannot be opened, or the entity content cannot be obtained,
		// nothing is posted and "" is returned. The caller ignores the return value, so the posted
		// message is the only signal the rest of the fragment gets.
		public String handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException
		{
			// Stays "" on the paths that post nothing.
			String esito = "";
			InputStream is;
			FileOutputStream fos = null;
			// Copying in fixed 4096-byte chunks keeps memory use the same whatever the body size.
			byte[] buffer = new byte[4096];

			try
			{
				is = response.getEntity().getContent();
				// Writing to a separate -new file leaves the last good territorio_<id>.json
				// untouched until examineJSONFile has checked the download.
				File newJson = new File(dirApp, "territorio_" + idProvincia
						+ "-new.json");

				try
				{
					// Opening the stream truncates any earlier -new file for this id, so leftovers
					// from a previous download are replaced.
					fos = new FileOutputStream(newJson);

					try
					{
						int len;

						// read returns -1 at the end of the body, and a chunk can be shorter than
						// 4096 bytes, so only the first len bytes are written: a 10000-byte body
						// goes out as 4096, 4096 and 1808.
						while ((len = is.read(buffer)) != -1)
						{
							fos.write(buffer, 0, len);
						}

						esito = "OK";
						// The message is queued for the main thread, where handleMessage then
						// calls examineJSONFile.
						showMessageOnOutput(esito);
					}
					catch (IOException e)
					{
						esito = "KO";
						// The handler does nothing on "KO", so the partial -new file stays on disk
						// until a later download truncates it.
						showMessageOnOutput(esito);
					}
					finally
					{
						try
						{
							fos.close();
						}
						catch (IOException e)
						{
						}
					}
				}
				catch (FileNotFoundException e)
				{
				}
				finally
				{
					try
					{
						// fos is still null when the FileOutputStream constructor threw, and the
						// check keeps this close from being called on null.
						if (fos != null)
							fos.close();
					}
					catch (IOException e)
					{
					}
				}

				try
				{
					// The entity stream is closed once the copy attempt is over, whether or not
					// the file could be written.
					is.close();
				}
				catch (IOException e)
				{
				}
			}
			catch (IllegalStateException e)
			{
			}
			catch (IOException e)
			{
			}

			return esito;
		}
	};

	/**
	 * Opens the waiting dialog, then runs the request on a new thread so that the network call
	 * stays off the main thread.
	 */
	public void sendHttpProvinciaRequest()
	{
		// Crea un nuovo Thread per eseguire la richiesta HTTP
		Thread myThread = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					// Create an HTTP client
					HttpClient httpclient = new DefaultHttpClient();

					// Create an HTTP request
					HttpGet httpget = new HttpGet();

					// Create the URI, add the parameters and set the URI of the
					// request
					String url = TARGET_URL;
					// TARGET_URL has no trailing '?', so one is always added before the query.
					if (!url.endsWith("?"))
						url += "?";

					List<NameValuePair> params = new ArrayList<NameValuePair>();

					params.add(new BasicNameValuePair("l", lang));
					params.add(new BasicNameValuePair("t", "11"));
					// String.valueOf returns a String id unchanged and turns a null id into the
					// text null.
					params.add(new BasicNameValuePair("id_territorio",
							String.valueOf(idProvincia)));

					// format URL-encodes each name and value and joins the pairs with &. With lang
					// it and id 5 the request goes to TARGET_URL?l=it&t=11&id_territorio=5.
					String paramString = URLEncodedUtils.format(params, "utf-8");
					url += paramString;
					// new URI throws URISyntaxException on a malformed address, and the catch
					// below reports that as NoConnection, the same as a network failure.
					URI uri = new URI(url);
					// Once the URI is set, execute sends the GET and hands the response to
					// myResponseHandler on this same worker thread; that handler writes the file
					// and posts the outcome.
					httpget.setURI(uri);

					/* The response handler defines the action at request completion */
					httpclient.execute(httpget, myResponseHandler); // Execute
																	// the
																	// request
				}
				catch (Exception e)
				{
					// Any exception from building the address or executing the request, including
					// an unreachable host, becomes NoConnection, which shows the warning dialog on
					// the main thread.
					showMessageOnOutput("NoConnection");
				}
				finally
				{
					try
					{
						// Runs whether or not the request succeeded. An exception here, such as no
						// dialog existing for this ID, is swallowed so the thread ends quietly.
						activity.dismissDialog(WAITING_PROGRESS_DIALOG_ID);
					}
					catch (Exception e1)
					{
					}
				}
			}
		});

		// The dialog is shown before start(), so it exists before the worker can reach its
		// dismissDialog.
		activity.showDialog(WAITING_PROGRESS_DIALOG_ID);

		myThread.start();
	}

	/**
	 * Legge il file JSON del territorio
	 */
	void examineJSONFile()
	{
		// Called on the main thread by the handler after an "OK". It first promotes a valid
		// download and then always renders from territorio_<id>.json, so a cached copy from an
		// earlier run is still shown when the new file is rejected. Any exception, whether from
		// file I/O, JSON parsing or a value that is not a string, lands in the empty catch at the
		// end and leaves the screen filled only as far as it got.
		try
		{
			File newJson = new File(dirApp, "territorio_" + idProvincia
					+ "-new.json");

			// The -new file is absent when no download has completed for this id; the cached file
			// is then used as it is.
			if (newJson.exists())
			{
				FileInputStream isNewJson = new FileInputStream(newJson);
				// The buffer is sized from available(), which for a local file is its remaining
				// length, so one read normally fills it and the loop then ends on -1; an empty
				// file ends it at once.
				byte[] bufferNewJson = new byte[isNewJson.available()];

				while (isNewJson.read(bufferNewJson) > 0)
					;
				isNewJson.close();

				// new String decodes the bytes with the platform's default charset.
				String newJsontext = new String(bufferNewJson);

				try
				{
					// The parsed object is discarded; parsing only serves as a check, and a body
					// that is not a JSON object throws JSONException before the rename is reached.
					new JSONObject(newJsontext);

					// Se il file new_json è in formato corretto allora esegui lo swap dei file
					newJson.renameTo(new File(dirApp, "territorio_"
							+ idProvincia + ".json"));
				}
				catch (JSONException e1)
				{
					// Se il file new_json è corrotto allora ignoralo
				}
			}

			// The cached file is read on every call, whether or not a new file was promoted above.
			File jsonFile = new File(dirApp, "territorio_" + idProvincia
					+ ".json");

			if (jsonFile.exists())
			{
				FileInputStream is = new FileInputStream(jsonFile);
				// Same whole-file read as for the new file: available() supplies the length and
				// the empty loop drains the stream into the buffer.
				byte[] buffer = new byte[is.available()];

				while (is.read(buffer) > 0)
					;
				is.close();

				String jsontext = new String(buffer);

				// The code expects id, nome and status at the top level, plus either a result
				// array (status 0) or an error string.
				JSONObject jsonTerritorio = new JSONObject(jsontext);

				String id;
				String nome;

				id = jsonTerritorio.getString("id");
				nome = jsonTerritorio.getString("nome");

				// The title is set before status is checked, so it appears even when the service
				// reports an error.
				textViewTerritorioTitle.setText(nome);

				// Status 0 fills the seven sections from the first element of result; any other
				// status hides them all and posts the error text.
				if (jsonTerritorio.getInt("status") == 0)
				{
					// A single downloader instance serves the photo requests of all seven
					// sections.
					ImageDownloader imageDownloader = new ImageDownloader(
							activity.getApplicationContext(), null, false);

					// Photo address; each section that has a photo appends its own query to it.
					final String TARGET_URL_DEFAULT = "http://admin.api.example/globali/foto_miniatura.php";

					JSONArray territorioJsonArray = jsonTerritorio
							.getJSONArray("result");

					// Every field comes from the first element of result, and later elements are
					// ignored. The cast to String throws ClassCastException when a field holds a
					// number or JSON null (JSONObject.NULL), which aborts the rest of the method.
					String comeRagg = (String) territorioJsonArray
							.getJSONObject(0).get("come_raggiungerci");
					String comeRaggFoto = (String) territorioJsonArray
							.getJSONObject(0).get("come_raggiungerci_foto");
					String comeRaggFotoDidascalia = (String) territorioJsonArray
							.getJSONObject(0).get(
									"come_raggiungerci_foto_didascalia");
					String comeRaggFotografo = (String) territorioJsonArray
							.getJSONObject(0).get(
									"come_raggiungerci_fotografo");
					String daAmmirare = (String) territorioJsonArray
							.getJSONObject(0).get("da_ammirare");
					String daAmmirareFoto = (String) territorioJsonArray
							.getJSONObject(0).get("da_ammirare_foto");
					String daAmmirareFotoDidascalia = (String) territorioJsonArray
							.getJSONObject(0).get("da_ammirare_foto_didascalia");
					String daAmmirareFotografo = (String) territorioJsonArray
							.getJSONObject(0).get("da_ammirare_fotografo");
					String daScoprire = (String) territorioJsonArray
							.getJSONObject(0).get("da_scoprire");
					String daScoprireFoto = (String) territorioJsonArray
							.getJSONObject(0).get("da_scoprire_foto");
					String daScoprireFotoDidascalia = (String) territorioJsonArray
							.getJSONObject(0).get("da_scoprire_foto_didascalia");
					String daScoprireFotografo = (String) territorioJsonArray
							.getJSONObject(0).get("da_scoprire_fotografo");
					String daPraticare = (String) territorioJsonArray
							.getJSONObject(0).get("da_praticare");
					String daPraticareFoto = (String) territorioJsonArray
							.getJSONObject(0).get("da_praticare_foto");
					String daPraticareFotoDidascalia = (String) territorioJsonArray
							.getJSONObject(0).get("da_praticare_foto_didascalia");
					String daPraticareFotografo = (String) territorioJsonArray
							.getJSONObject(0).get("da_praticare_fotografo");
					String daAssaporare = (String) territorioJsonArray
							.getJSONObject(0).get("da_assaporare");
					String daAssaporareFoto = (String) territorioJsonArray
							.getJSONObject(0).get("da_assaporare_foto");
					String daAssaporareFotoDidascalia = (String) territorioJsonArray
							.getJSONObject(0).get("da_assaporare_foto_didascalia");
					String daAssaporareFotografo = (String) territorioJsonArray
							.getJSONObject(0).get("da_assaporare_fotografo");
					String daPortarVia = (String) territorioJsonArray
							.getJSONObject(0).get("da_portarvia");
					String daPortarViaFoto = (String) territorioJsonArray
							.getJSONObject(0).get("da_portarvia_foto");
					String daPortarViaFotoDidascalia = (String) territorioJsonArray
							.getJSONObject(0).get("da_portarvia_foto_didascalia");
					String daPortarViaFotografo = (String) territorioJsonArray
							.getJSONObject(0).get("da_portarvia_fotografo");
					String daVivere = (String) territorioJsonArray
							.getJSONObject(0).get("da_vivere");
					String daVivereFoto = (String) territorioJsonArray
							.getJSONObject(0).get("da_vivere_foto");
					String daVivereFotoDidascalia = (String) territorioJsonArray
							.getJSONObject(0).get("da_vivere_foto_didascalia");
					String daVivereFotografo = (String) territorioJsonArray
							.getJSONObject(0).get("da_vivere_fotografo");

					// The Provincia keeps the tag-free text of every field, and the views below
					// are fed from its getters rather than from the raw JSON.
					provincia = new Provincia(id, nome);

					// Html.fromHtml(...).toString() drops markup and decodes entities, so a raw
					// "<b>Treno</b> &amp; bus" is stored as "Treno & bus".
					provincia
							.setComeRaggiungerci(Html.fromHtml(comeRagg)
									.toString());
					provincia.setComeRaggiungerciFoto(Html
							.fromHtml(comeRaggFoto).toString());
					provincia.setComeRaggiungerciFotoDidascalia(Html.fromHtml(
							comeRaggFotoDidascalia).toString());
					provincia
							.setComeRaggiungerciFotografo(Html.fromHtml(
									comeRaggFotografo).toString());

					// Visibility is decided on the raw strings: a section is hidden only when its
					// text is exactly "" and its photo flag is not "1". Empty text with flag "1"
					// stays visible with just the photo, and raw text like "<p></p>" keeps the
					// section visible even though it renders empty.
					if (comeRagg.equals("") && !comeRaggFoto.equals("1"))
						relativeLayoutComeRagg.setVisibility(RelativeLayout.GONE);
					else
						relativeLayoutComeRagg
								.setVisibility(RelativeLayout.VISIBLE);

					// htmlEncode escapes the stripped text again so the WebView shows it
					// literally: "Treno & bus" is loaded as "Treno &amp; bus" and displays as
					// "Treno & bus". With a null base URL no relative link can resolve.
					webViewComeRaggTesto.loadDataWithBaseURL(null,
							TextUtils.htmlEncode(provincia.getComeRaggiungerci()), "text/html",
							"UTF-8", null);
					// Only the exact string "1" turns on the photo, caption and photographer
					// views; any other value, including "0" or "", hides them.
					if (comeRaggFoto.equals("1"))
					{
						webViewComeRaggFotografo.setVisibility(WebView.VISIBLE);
						imageViewComeRagg.setVisibility(ImageView.VISIBLE);
						webViewComeRaggFotoDidascalia
								.setVisibility(WebView.VISIBLE);
						webViewComeRaggFotografo.loadDataWithBaseURL(null,
								TextUtils.htmlEncode(provincia.getComeRaggiungerciFotografo()),
								"text/html", "UTF-8", null);

						// TARGET_URL_DEFAULT has no trailing '?', so one is always added here and
						// in each section below.
						String url = TARGET_URL_DEFAULT;
						if (!url.endsWith("?"))
							url += "?";

						// Only this section sends mw 400 and mh 300 with type 1; the other six
						// send -1 for both sizes and types 2 to 7.
						List<NameValuePair> paramsComeRaggiungerci = new ArrayList<NameValuePair>();

						paramsComeRaggiungerci.add(new BasicNameValuePair(
								"mapid", "doTERRITORI"));
						paramsComeRaggiungerci.add(new BasicNameValuePair("id",
								String.valueOf(provincia.getId())));
						paramsComeRaggiungerci.add(new BasicNameValuePair("mw",
								String.valueOf(400)));
						paramsComeRaggiungerci.add(new BasicNameValuePair("mh",
								String.valueOf(300)));
						paramsComeRaggiungerci.add(new BasicNameValuePair(
								"type", String.valueOf(1)));

						String paramStringComeRaggiungerci = URLEncodedUtils
								.format(paramsComeRaggiungerci, "utf-8");
						// With id 5 the address becomes
						// TARGET_URL_DEFAULT?mapid=doTERRITORI&id=5&mw=400&mh=300&type=1.
						url += paramStringComeRaggiungerci;

						// The downloader receives the address, the target ImageView and
						// forchette_no_scritta as the drawable resource.
						imageDownloader
								.download(
										url,
										imageViewComeRagg,
										null,
										R.drawable.forchette_no_scritta);
						webViewComeRaggFotoDidascalia.loadDataWithBaseURL(
								null, TextUtils.htmlEncode(provincia.getComeRaggiungerciFotoDidascalia()),
								"text/html", "UTF-8", null);
					}
					else
					{
						// With no photo the three photo views collapse, leaving only the text in
						// the section.
						imageViewComeRagg.setVisibility(ImageView.GONE);
						webViewComeRaggFotoDidascalia
								.setVisibility(WebView.GONE);
						webViewComeRaggFotografo.setVisibility(WebView.GONE);
					}

					// Same steps as the first section: store the stripped fields, load the escaped
					// text, then set the container and the photo views.
					provincia.setDaAmmirare(Html
							.fromHtml(daAmmirare).toString());
					provincia.setDaAmmirareFoto(Html
							.fromHtml(daAmmirareFoto).toString());
					provincia.setDaAmmirareFotoDidascalia(Html.fromHtml(daAmmirareFotoDidascalia).toString());
					provincia.setDaAmmirareFotografo(Html
							.fromHtml(daAmmirareFotografo).toString());

					webViewDaAmmirareTesto.loadDataWithBaseURL(null, TextUtils.htmlEncode(provincia
							.getDaAmmirare()), "text/html", "UTF-8", null);

					// Here the text is loaded before the visibility check, the reverse of the
					// first section; the order has no effect because each step only touches this
					// section's views.
					if (daAmmirare.equals("") && !daAmmirareFoto.equals("1"))
						relativeLayoutDaAmmirare.setVisibility(RelativeLayout.GONE);
					else
						relativeLayoutDaAmmirare
								.setVisibility(RelativeLayout.VISIBLE);

					if (daAmmirareFoto.equals("1"))
					{
						webViewDaAmmirareFotografo.setVisibility(WebView.VISIBLE);
						imageViewDaAmmirare.setVisibility(ImageView.VISIBLE);
						webViewDaAmmirareFotoDidascalia.setVisibility(WebView.VISIBLE);
						webViewDaAmmirareFotografo.loadDataWithBaseURL(null,
								TextUtils.htmlEncode(provincia.getDaAmmirareFotografo()),
								"text/html", "UTF-8", null);

						String url = TARGET_URL_DEFAULT;
						if (!url.endsWith("?"))
							url += "?";

						List<NameValuePair> paramsDaAmmirare = new ArrayList<NameValuePair>();

						paramsDaAmmirare.add(new BasicNameValuePair(
								"mapid", "doTERRITORI"));
						paramsDaAmmirare.add(new BasicNameValuePair("id",
								String.valueOf(provincia.getId())));
						paramsDaAmmirare.add(new BasicNameValuePair("mw",
								String.valueOf(-1)));
						paramsDaAmmirare.add(new BasicNameValuePair("mh",
								String.valueOf(-1)));
						// Type 2 marks this section's photo in the request.
						paramsDaAmmirare.add(new BasicNameValuePair(
								"type", String.valueOf(2)));

						String paramStringDaAmmirare = URLEncodedUtils
								.format(paramsDaAmmirare, "utf-8");
						url += paramStringDaAmmirare;

						imageDownloader
								.download(
										url,
										imageViewDaAmmirare,
										null,
										R.drawable.forchette_no_scritta);
						webViewDaAmmirareFotoDidascalia.loadDataWithBaseURL(
								null, TextUtils.htmlEncode(provincia.getDaAmmirareFotoDidascalia()),
								"text/html", "UTF-8", null);
					}
					else
					{
						imageViewDaAmmirare.setVisibility(ImageView.GONE);
						webViewDaAmmirareFotoDidascalia
								.setVisibility(WebView.GONE);
						webViewDaAmmirareFotografo.setVisibility(WebView.GONE);
					}

					// The da_assaporare fields are handled next, with the same steps as above.
					provincia.setDaAssaporare(Html
							.fromHtml(daAssaporare).toString());
					provincia.setDaAssaporareFoto(Html
							.fromHtml(daAssaporareFoto).toString());
					provincia.setDaAssaporareFotoDidascalia(Html.fromHtml(daAssaporareFotoDidascalia).toString());
					provincia.setDaAssaporareFotografo(Html
							.fromHtml(daAssaporareFotografo).toString());

					webViewDaAssaporareTesto.loadDataWithBaseURL(null, TextUtils.htmlEncode(provincia
							.getDaAssaporare()), "text/html", "UTF-8", null);

					// The same rule as the other sections: the raw text must be "" and the flag
					// something other than "1" for the container to disappear.
					if (daAssaporare.equals("") && !daAssaporareFoto.equals("1"))
						relativeLayoutDaAssaporare.setVisibility(RelativeLayout.GONE);
					else
						relativeLayoutDaAssaporare
								.setVisibility(RelativeLayout.VISIBLE);

					if (daAssaporareFoto.equals("1"))
					{
						webViewDaAssaporareFotografo.setVisibility(WebView.VISIBLE);
						imageViewDaAssaporare.setVisibility(ImageView.VISIBLE);
						webViewDaAssaporareFotoDidascalia.setVisibility(WebView.VISIBLE);
						webViewDaAssaporareFotografo.loadDataWithBaseURL(null,
								TextUtils.htmlEncode(provincia.getDaAssaporareFotografo()),
								"text/html", "UTF-8", null);

						String url = TARGET_URL_DEFAULT;
						if (!url.endsWith("?"))
							url += "?";

						List<NameValuePair> paramsDaAssaporare = new ArrayList<NameValuePair>();

						paramsDaAssaporare.add(new BasicNameValuePair(
								"mapid", "doTERRITORI"));
						paramsDaAssaporare.add(new BasicNameValuePair("id",
								String.valueOf(provincia.getId())));
						paramsDaAssaporare.add(new BasicNameValuePair("mw",
								String.valueOf(-1)));
						paramsDaAssaporare.add(new BasicNameValuePair("mh",
								String.valueOf(-1)));
						// Type 5 here; the type numbers do not follow the order in which the
						// sections are processed (1, 2, 5, 6, 3, 4, 7).
						paramsDaAssaporare.add(new BasicNameValuePair(
								"type", String.valueOf(5)));

						String paramStringDaAssaporare = URLEncodedUtils
								.format(paramsDaAssaporare, "utf-8");
						url += paramStringDaAssaporare;

						imageDownloader
								.download(
										url,
										imageViewDaAssaporare,
										null,
										R.drawable.forchette_no_scritta);
						webViewDaAssaporareFotoDidascalia.loadDataWithBaseURL(
								null, TextUtils.htmlEncode(provincia.getDaAssaporareFotoDidascalia()),
								"text/html", "UTF-8", null);
					}
					else
					{
						imageViewDaAssaporare.setVisibility(ImageView.GONE);
						webViewDaAssaporareFotoDidascalia
								.setVisibility(WebView.GONE);
						webViewDaAssaporareFotografo.setVisibility(WebView.GONE);
					}

					// The da_portarvia fields come next, and their keys are spelled without the
					// underscore the view names suggest.
					provincia.setDaPortarVia(Html.fromHtml(daPortarVia)
							.toString());
					provincia.setDaPortarViaFoto(Html
							.fromHtml(daPortarViaFoto).toString());
					provincia
							.setDaPortarViaFotoDidascalia(Html.fromHtml(daPortarViaFotoDidascalia).toString());
					provincia
							.setDaPortarViaFotografo(Html
									.fromHtml(daPortarViaFotografo).toString());

					webViewDaPortarViaTesto.loadDataWithBaseURL(null,
							TextUtils.htmlEncode(provincia.getDaPortarVia()), "text/html", "UTF-8", null);

					if (daPortarVia.equals("") && !daPortarViaFoto.equals("1"))
						relativeLayoutDaPortarVia.setVisibility(RelativeLayout.GONE);
					else
						relativeLayoutDaPortarVia
								.setVisibility(RelativeLayout.VISIBLE);

					if (daPortarViaFoto.equals("1"))
					{
						webViewDaPortarViaFotografo
								.setVisibility(WebView.VISIBLE);
						imageViewDaPortarVia.setVisibility(ImageView.VISIBLE);
						webViewDaPortarViaFotoDidascalia
								.setVisibility(WebView.VISIBLE);
						webViewDaPortarViaFotografo.loadDataWithBaseURL(null,
								TextUtils.htmlEncode(provincia.getDaPortarViaFotografo()),
								"text/html", "UTF-8", null);

						String url = TARGET_URL_DEFAULT;
						if (!url.endsWith("?"))
							url += "?";

						List<NameValuePair> paramsDaPortarVia = new ArrayList<NameValuePair>();

						paramsDaPortarVia.add(new BasicNameValuePair(
								"mapid", "doTERRITORI"));
						paramsDaPortarVia.add(new BasicNameValuePair("id",
								String.valueOf(provincia.getId())));
						paramsDaPortarVia.add(new BasicNameValuePair("mw",
								String.valueOf(-1)));
						paramsDaPortarVia.add(new BasicNameValuePair("mh",
								String.valueOf(-1)));
						// Type 6 marks this section's photo.
						paramsDaPortarVia.add(new BasicNameValuePair(
								"type", String.valueOf(6)));

						String paramStringDaPortarVia = URLEncodedUtils
								.format(paramsDaPortarVia, "utf-8");
						url += paramStringDaPortarVia;

						imageDownloader
								.download(
										url,
										imageViewDaPortarVia,
										null,
										R.drawable.forchette_no_scritta);
						webViewDaPortarViaFotoDidascalia.loadDataWithBaseURL(
								null, TextUtils.htmlEncode(provincia.getDaPortarViaFotoDidascalia()),
								"text/html", "UTF-8", null);
					}
					else
					{
						imageViewDaPortarVia.setVisibility(ImageView.GONE);
						webViewDaPortarViaFotoDidascalia
								.setVisibility(WebView.GONE);
						webViewDaPortarViaFotografo.setVisibility(WebView.GONE);
					}

					// The da_scoprire fields are handled with the same steps.
					provincia.setDaScoprire(Html
							.fromHtml(daScoprire).toString());
					provincia.setDaScoprireFoto(Html
							.fromHtml(daScoprireFoto).toString());
					provincia.setDaScoprireFotoDidascalia(Html.fromHtml(daScoprireFotoDidascalia).toString());
					provincia.setDaScoprireFotografo(Html
							.fromHtml(daScoprireFotografo).toString());

					webViewDaScoprireTesto.loadDataWithBaseURL(null, TextUtils.htmlEncode(provincia
							.getDaScoprire()), "text/html", "UTF-8", null);

					if (daScoprire.equals("") && !daScoprireFoto.equals("1"))
						relativeLayoutDaScoprire.setVisibility(RelativeLayout.GONE);
					else
						relativeLayoutDaScoprire
								.setVisibility(RelativeLayout.VISIBLE);

					if (daScoprireFoto.equals("1"))
					{
						webViewDaScoprireFotografo.setVisibility(WebView.VISIBLE);
						imageViewDaScoprire.setVisibility(ImageView.VISIBLE);
						webViewDaScoprireFotoDidascalia.setVisibility(WebView.VISIBLE);
						webViewDaScoprireFotografo.loadDataWithBaseURL(null,
								TextUtils.htmlEncode(provincia.getDaScoprireFotografo()),
								"text/html", "UTF-8", null);

						String url = TARGET_URL_DEFAULT;
						if (!url.endsWith("?"))
							url += "?";

						List<NameValuePair> paramsDaScoprire = new ArrayList<NameValuePair>();

						paramsDaScoprire.add(new BasicNameValuePair(
								"mapid", "doTERRITORI"));
						paramsDaScoprire.add(new BasicNameValuePair("id",
								String.valueOf(provincia.getId())));
						paramsDaScoprire.add(new BasicNameValuePair("mw",
								String.valueOf(-1)));
						paramsDaScoprire.add(new BasicNameValuePair("mh",
								String.valueOf(-1)));
						// Type 3 marks this section's photo.
						paramsDaScoprire.add(new BasicNameValuePair(
								"type", String.valueOf(3)));

						String paramStringDaScoprire = URLEncodedUtils
								.format(paramsDaScoprire, "utf-8");
						url += paramStringDaScoprire;

						imageDownloader
								.download(
										url,
										imageViewDaScoprire,
										null,
										R.drawable.forchette_no_scritta);
						webViewDaScoprireFotoDidascalia.loadDataWithBaseURL(
								null, TextUtils.htmlEncode(provincia.getDaScoprireFotoDidascalia()),
								"text/html", "UTF-8", null);
					}
					else
					{
						imageViewDaScoprire.setVisibility(ImageView.GONE);
						webViewDaScoprireFotoDidascalia
								.setVisibility(WebView.GONE);
						webViewDaScoprireFotografo.setVisibility(WebView.GONE);
					}

					// The da_praticare fields are handled with the same steps.
					provincia.setDaPraticare(Html
							.fromHtml(daPraticare).toString());
					provincia.setDaPraticareFoto(Html
							.fromHtml(daPraticareFoto).toString());
					provincia.setDaPraticareFotoDidascalia(Html.fromHtml(daPraticareFotoDidascalia).toString());
					provincia.setDaPraticareFotografo(Html
							.fromHtml(daPraticareFotografo).toString());

					webViewDaPraticareTesto.loadDataWithBaseURL(null, TextUtils.htmlEncode(provincia
							.getDaPraticare()), "text/html", "UTF-8", null);

					if (daPraticare.equals("") && !daPraticareFoto.equals("1"))
						relativeLayoutDaPraticare.setVisibility(RelativeLayout.GONE);
					else
						relativeLayoutDaPraticare
								.setVisibility(RelativeLayout.VISIBLE);

					if (daPraticareFoto.equals("1"))
					{
						webViewDaPraticareFotografo.setVisibility(WebView.VISIBLE);
						imageViewDaPraticare.setVisibility(ImageView.VISIBLE);
						webViewDaPraticareFotoDidascalia.setVisibility(WebView.VISIBLE);
						webViewDaPraticareFotografo.loadDataWithBaseURL(null,
								TextUtils.htmlEncode(provincia.getDaPraticareFotografo()),
								"text/html", "UTF-8", null);

						String url = TARGET_URL_DEFAULT;
						if (!url.endsWith("?"))
							url += "?";

						List<NameValuePair> paramsDaPraticare = new ArrayList<NameValuePair>();

						paramsDaPraticare.add(new BasicNameValuePair(
								"mapid", "doTERRITORI"));
						paramsDaPraticare.add(new BasicNameValuePair("id",
								String.valueOf(provincia.getId())));
						paramsDaPraticare.add(new BasicNameValuePair("mw",
								String.valueOf(-1)));
						paramsDaPraticare.add(new BasicNameValuePair("mh",
								String.valueOf(-1)));
						// Type 4 marks this section's photo.
						paramsDaPraticare.add(new BasicNameValuePair(
								"type", String.valueOf(4)));

						String paramStringDaPraticare = URLEncodedUtils
								.format(paramsDaPraticare, "utf-8");
						url += paramStringDaPraticare;

						imageDownloader
								.download(
										url,
										imageViewDaPraticare,
										null,
										R.drawable.forchette_no_scritta);
						webViewDaPraticareFotoDidascalia.loadDataWithBaseURL(
								null, TextUtils.htmlEncode(provincia.getDaPraticareFotoDidascalia()),
								"text/html", "UTF-8", null);
					}
					else
					{
						imageViewDaPraticare.setVisibility(ImageView.GONE);
						webViewDaPraticareFotoDidascalia
								.setVisibility(WebView.GONE);
						webViewDaPraticareFotografo.setVisibility(WebView.GONE);
					}

					// The da_vivere fields are the last section filled in.
					provincia.setDaVivere(Html
							.fromHtml(daVivere).toString());
					provincia.setDaVivereFoto(Html
							.fromHtml(daVivereFoto).toString());
					provincia.setDaVivereFotoDidascalia(Html.fromHtml(daVivereFotoDidascalia).toString());
					provincia.setDaVivereFotografo(Html
							.fromHtml(daVivereFotografo).toString());

					webViewDaVivereTesto.loadDataWithBaseURL(null, TextUtils.htmlEncode(provincia
							.getDaVivere()), "text/html", "UTF-8", null);

					if (daVivere.equals("") && !daVivereFoto.equals("1"))
						relativeLayoutDaVivere.setVisibility(RelativeLayout.GONE);
					else
						relativeLayoutDaVivere
								.setVisibility(RelativeLayout.VISIBLE);

					if (daVivereFoto.equals("1"))
					{
						webViewDaVivereFotografo.setVisibility(WebView.VISIBLE);
						imageViewDaVivere.setVisibility(ImageView.VISIBLE);
						webViewDaVivereFotoDidascalia.setVisibility(WebView.VISIBLE);
						webViewDaVivereFotografo.loadDataWithBaseURL(null,
								TextUtils.htmlEncode(provincia.getDaVivereFotografo()),
								"text/html", "UTF-8", null);

						String url = TARGET_URL_DEFAULT;
						if (!url.endsWith("?"))
							url += "?";

						List<NameValuePair> paramsDaVivere = new ArrayList<NameValuePair>();

						paramsDaVivere.add(new BasicNameValuePair(
								"mapid", "doTERRITORI"));
						paramsDaVivere.add(new BasicNameValuePair("id",
								String.valueOf(provincia.getId())));
						paramsDaVivere.add(new BasicNameValuePair("mw",
								String.valueOf(-1)));
						paramsDaVivere.add(new BasicNameValuePair("mh",
								String.valueOf(-1)));
						// Type 7 marks the photo of the last section.
						paramsDaVivere.add(new BasicNameValuePair(
								"type", String.valueOf(7)));

						String paramStringDaVivere = URLEncodedUtils
								.format(paramsDaVivere, "utf-8");
						url += paramStringDaVivere;

						imageDownloader
								.download(
										url,
										imageViewDaVivere,
										null,
										R.drawable.forchette_no_scritta);
						webViewDaVivereFotoDidascalia.loadDataWithBaseURL(
								null, TextUtils.htmlEncode(provincia.getDaVivereFotoDidascalia()),
								"text/html", "UTF-8", null);
					}
					else
					{
						imageViewDaVivere.setVisibility(ImageView.GONE);
						webViewDaVivereFotoDidascalia
								.setVisibility(WebView.GONE);
						webViewDaVivereFotografo.setVisibility(WebView.GONE);
					}
				}
				else
				{
					// With a nonzero status every section container is hidden, leaving only the
					// title set above.
					relativeLayoutComeRagg.setVisibility(RelativeLayout.GONE);
					relativeLayoutDaAmmirare
							.setVisibility(RelativeLayout.GONE);
					relativeLayoutDaScoprire.setVisibility(RelativeLayout.GONE);
					relativeLayoutDaPraticare
							.setVisibility(RelativeLayout.GONE);
					relativeLayoutDaAssaporare.setVisibility(RelativeLayout.GONE);
					relativeLayoutDaPortarVia.setVisibility(RelativeLayout.GONE);
					relativeLayoutDaVivere.setVisibility(RelativeLayout.GONE);

					// getString throws JSONException when the error key is missing, and the catch
					// below swallows it. The text is posted to the handler, which acts only on OK
					// and NoConnection, so any other error text produces no dialog.
					showMessageOnOutput(jsonTerritorio.getString("error"));
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Callable from any thread: it wraps message in a Bundle under the risposta key and queues it
	 * on myHandler, which delivers it on the main thread. myHandler must already exist, so a call
	 * before onCreateView throws NullPointerException.
	 */
	private void showMessageOnOutput(String message)
	{
		// obtainMessage takes a Message from the shared pool with this handler already set as its
		// target.
		Message messageToSend = myHandler.obtainMessage();
		Bundle b = new Bundle();
		b.putString("risposta", message);
		messageToSend.setData(b);
		myHandler.sendMessage(messageToSend);
	}

}
