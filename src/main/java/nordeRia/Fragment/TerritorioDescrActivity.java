/*
 * Shows one territory's descriptive sections by downloading their data as JSON from a web service,
 * caching it on external storage and filling the layout from the cached file. onCreate reads the
 * id extra, picks language and orientation, installs a UI-thread handler and starts
 * sendHttpProvinciaRequest, whose worker thread streams the response through myResponseHandler
 * into a temporary -new.json file. Outcomes travel back as short texts through
 * showMessageOnOutput, and the handler calls examineJSONFile on OK or NoConnection, so views are
 * filled on the UI thread and an earlier cached copy can be shown when offline. idProvincia and
 * lang are set in onCreate before the worker starts, and both the query and the file names depend
 * on them. The back button or a vertical fling closes the screen with the same exit animation.
 */
package nordeRia.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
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

public class TerritorioDescrActivity extends Activity{

	/**
	 * Base address of the description service; sendHttpProvinciaRequest appends a question mark
	 * and the encoded query to it.
	 */
	private static final String TARGET_URL = "http://mobile.ricette-app.example/ric/ws_new.php";
	/**
	 * Assigned at the end of onCreate and fed every touch that reaches onTouchEvent; it is null
	 * until then.
	 */
	private GestureDetector mGestureDetector = null;
	/**
	 * Dialog id passed to showDialog before the download and to dismissDialog when the worker
	 * thread finishes; onCreateDialog builds the spinner for it.
	 */
	private static final int WAITING_PROGRESS_DIALOG_ID  = 1;
	/**
	 * Second id handled by onCreateDialog, giving a spinner titled Waiting... instead of HTTP
	 * Connection.
	 */
	private static final int WAITING_PROGRESS_TABLE      = 2;
	/**
	 * Holds whichever spinner onCreateDialog built last; both dialog ids store into it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Created on the UI thread in onCreate, so messages posted from the download thread are
	 * handled on the main thread, where views may be changed.
	 */
	private Handler myHandler;
	/**
	 * Stays null until examineJSONFile reads a file whose status is 0; then it receives the
	 * plain-text fields section by section.
	 */
	private Provincia provincia = null;
	/**
	 * Replaced in onCreate by the provincia.id extra; used in the request query and in both file
	 * names, territorio_<id>.json and territorio_<id>-new.json.
	 */
	private String idProvincia = "";
	/**
	 * Language code sent as the l query parameter; onCreate sets it to it or en.
	 */
	private String lang = "it";
	private File sdcard = Environment.getExternalStorageDirectory();
	/**
	 * Both paths are resolved when the Activity object is built, before onCreate runs; dirApp
	 * holds the cached and the freshly downloaded JSON files.
	 */
	private File dirApp = new File(sdcard.getAbsolutePath() + "/FormulaItalia");
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Only an Italian device locale keeps it; any other language, for example de or fr, falls
		// back to en.
		if (getResources().getConfiguration().locale.getLanguage().equals("it")) {
			lang = "it";
		}else{
			lang = "en";
    	}

        // Resolution of the default display in pixels; the product is compared below against
        // 640*960 = 614400.
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        int screenSize = screenWidth*screenHeight;

        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int absoluteHeightInPx   = metrics.heightPixels;
        int absoluteWidthInPx    = metrics.widthPixels;
        double diagPixels = Math.sqrt(absoluteHeightInPx*absoluteHeightInPx + absoluteWidthInPx*absoluteWidthInPx);
        double xdpi = metrics.densityDpi;
        // Diagonal in pixels over densityDpi, the density bucket, gives an estimated size in
        // inches. Example: 1280x800 at 160 dpi gives sqrt(1638400 + 640000) ≈ 1509.4 px, about 9.4
        // inches, and 1024000 ≥ 614400, so landscape; a 480x800 phone gives 384000 < 614400, so
        // portrait.
        double screenInches = diagPixels/xdpi;

        // Large screens of at least 7 inches are shown in landscape, the rest in portrait
        if(screenSize < 640*960 || screenInches < 7){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
		// Must come before any findViewById; the button lookup below and examineJSONFile depend on
		// this layout.
		setContentView(R.layout.territorio_descr);
		
		Bundle extras = getIntent().getExtras(); 
		// Precondition: the launching Intent carries extras, since getExtras returns null when it
		// has none and this line then throws. A missing provincia.id key leaves idProvincia null.
		idProvincia = extras.getString("provincia.id");
		
		// mkdir creates only the last folder and does nothing for one that already exists; if the
		// folder is still absent, opening the output file later throws FileNotFoundException,
		// which myResponseHandler catches.
		if (!dirApp.exists() || dirApp.isDirectory()){
			dirApp.mkdir();
		}
		
		// Must be assigned before sendHttpProvinciaRequest at the end of onCreate, because the
		// worker thread posts through showMessageOnOutput, which dereferences this field.
		myHandler = new Handler() {
            public void handleMessage(Message msg) {
                // Every message built by showMessageOnOutput carries its text under the key
                // risposta.
                String log = msg.getData().getString("risposta");
                // After a finished download the new file is checked and shown. KO and any server
                // error text match neither branch and are dropped here.
                if(log.equals("OK")){
                	examineJSONFile();
                }
                if(log.equals("NoConnection")){
                	// Offline, the cached copy from an earlier visit is still displayed, with the
                	// warning over it.
                	examineJSONFile();
					new AlertDialog.Builder(TerritorioDescrActivity.this)
					.setTitle("Warning")
					.setMessage("No Connection")
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();					
                }
            }
            
        };
 
		Button buttonRetProvincia = (Button) findViewById(R.id.buttonRetProvincia);
		buttonRetProvincia.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(final View v) {
						// overridePendingTransition must follow finish to take effect; 0 gives no
						// enter animation to the screen below, and translate_animation plays as
						// this one leaves.
						finish();
						overridePendingTransition(0, R.anim.translate_animation);
					}
				}
		);	

        // Returns at once; the download runs on its own thread and reports back through myHandler.
        sendHttpProvinciaRequest();

		// Touch events are dispatched on the UI thread only after onCreate returns, so the
		// detector exists before any event arrives.
		mGestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				// Threshold in pixels between the press point and the release point.
				final int SWIPE_MIN_DISTANCE = 50;
				boolean retValue = false;
				// Signed vertical travel, truncated to int; taking its absolute value makes up and
				// down swipes both count. Example: press at y=100, release at y=180, velocityY 900
				// and velocityX 200 give 80 > 50 and 900 > 200, so the screen closes.
				int Ydiff = (int) (e2.getY() - e1.getY());
				// A mostly vertical swipe closes the screen
				if (Math.abs(Ydiff) > SWIPE_MIN_DISTANCE && 
		                Math.abs(velocityY) > Math.abs(velocityX)){
					finish();
					overridePendingTransition(0, R.anim.translate_animation);
					retValue = true;
				}				
				// True tells the detector the fling was consumed.
				return retValue;
			}

			@Override
			public void onLongPress(MotionEvent e) {
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}
		});
		
	}
	
	/**
	 * Activity.onTouchEvent only receives touches that no view in the layout consumed, so a fling
	 * is seen only where child views let the events through.
	 */
	public boolean onTouchEvent(MotionEvent me) {
		return mGestureDetector.onTouchEvent(me);
	}
	  
	/**
	 * Runs on the worker thread inside httpclient.execute. It copies the body in 4096-byte chunks
	 * into territorio_<id>-new.json whatever the HTTP status, so a non-JSON error page is written
	 * too and only rejected later by examineJSONFile. The result is OK after a full copy, KO after
	 * a read or write error, and empty if the file cannot be opened or the entity cannot be read.
	 */
	private final ResponseHandler<String> myResponseHandler = new ResponseHandler<String>() {

		public String handleResponse(HttpResponse response)
			throws ClientProtocolException, IOException {

				String result = "";
				byte[] buffer = new byte[4096];
				try {
					// getEntity returns null for a response without a body; the
					// NullPointerException that follows is not caught here and leaves through
					// execute to the catch in sendHttpProvinciaRequest, which posts NoConnection.
					InputStream is = response.getEntity().getContent();
					File newJson = new File(dirApp, "territorio_" + idProvincia + "-new.json");
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(newJson);
						int readCount;

						try {
							while ((readCount = is.read(buffer)) != -1) {
								fos.write(buffer, 0, readCount);
							}
							result = "OK";
							// Queues OK to the UI thread; examineJSONFile then validates and
							// promotes the file.
							showMessageOnOutput(result);
						} catch (IOException e2) {
							result = "KO";
							// The handler ignores KO, so a partial file stays as -new.json and no
							// screen update follows from this attempt.
							showMessageOnOutput(result);
						} finally {
							try {
								// The outer finally closes fos again; a second close of a
								// FileOutputStream has no further effect.
								fos.close();
							} catch (IOException e3) {
								// Nothing to do
							}
						}
					} catch (FileNotFoundException e2) {
						// The file could not be created: nothing is saved
					} finally {
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e3) {
								// Nothing to do
							}
						}
					}
					// Reached whenever getContent succeeded, including after KO or an unopenable
					// file, so the entity stream is released in those cases too.
					is.close();
				}catch(IllegalStateException e1){
				}catch(IOException e1){
				}
	            // execute hands this value back to sendHttpProvinciaRequest, which discards it;
	            // the outcome reaches the screen only through the message posted above.
	            return result;
	        }
	};
	  
	/**
	 * Shows the spinner, then starts a thread that builds the query and performs a blocking GET
	 * with myResponseHandler. Example: lang en and id 12 give
	 * TARGET_URL?l=en&t=11&id_territorio=12. Any exception from the client, the URI or the handler
	 * posts NoConnection, and dismissDialog is called in every case.
	 */
	public void sendHttpProvinciaRequest(){
		  
		final Thread workerThread = new Thread(new Runnable() {
			public void run() {
				try {
					final HttpClient httpclient = new DefaultHttpClient();
					final HttpGet httpget = new HttpGet();
					String url = TARGET_URL;
					// TARGET_URL has no trailing question mark, so exactly one is added before the
					// query.
					if (!url.endsWith("?")) {
						url += "?";
					}
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					
					params.add(new BasicNameValuePair("l", lang));
					params.add(new BasicNameValuePair("t", "11"));
					params.add(new BasicNameValuePair("id_territorio", String.valueOf(idProvincia)));
					
					// Percent-encodes names and values in UTF-8 and joins the pairs with &, so an
					// id with spaces or symbols stays a single query value.
					String paramString = URLEncodedUtils.format(params, "utf-8");
					url += paramString;
					URI uri = new URI(url);
					httpget.setURI(uri);
					httpclient.execute(httpget, myResponseHandler);
				} catch (Exception e) {
					// Network errors show the warning and the saved copy; the dialog is closed below
					showMessageOnOutput("NoConnection");
				} finally {
					try {
						// dismissDialog throws when no dialog with this id has been shown; that
						// exception is swallowed.
						dismissDialog(WAITING_PROGRESS_DIALOG_ID);
					} catch (Exception e) {
					}
				}
			}
	    });
	      
	    // The spinner must be requested before start; reversed, a fast failure could reach
	    // dismissDialog first and leave the spinner on screen.
	    showDialog(WAITING_PROGRESS_DIALOG_ID);
	    workerThread.start();
  }
	
  /**
   * Called by showDialog the first time an id is shown; the Activity keeps the returned dialog and
   * reuses it for later showDialog calls with that id. Both ids yield an indeterminate spinner
   * differing only in title; an unknown id returns null.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog myDialog = null;
    switch(id) {
		case WAITING_PROGRESS_DIALOG_ID:
			this.progressDialog = new ProgressDialog(this,
					ProgressDialog.STYLE_SPINNER);
			this.progressDialog.setTitle("HTTP Connection");
			this.progressDialog.setMessage("Connecting...");
			this.progressDialog.setIndeterminate(true);
			myDialog = this.progressDialog;
		break;
		case WAITING_PROGRESS_TABLE:
			this.progressDialog = new ProgressDialog(this,
					ProgressDialog.STYLE_SPINNER);
			this.progressDialog.setTitle("Waiting...");
			this.progressDialog.setMessage("Connecting...");
			this.progressDialog.setIndeterminate(true);
			myDialog = this.progressDialog;
		break;
    }
    return myDialog;
  }
  
  /**
   * Runs on the UI thread, from the handler, once a download has finished or failed. A new
   * download is kept only if it parses as JSON. The saved file is then shown, so an older saved
   * copy is still displayed when the fresh one is not valid.
   */
  void examineJSONFile(){
	  try{
		  // Written by myResponseHandler; absent if no download got as far as opening the file.
		  File newJson = new File(dirApp, "territorio_" + idProvincia + "-new.json");
		  if(newJson.exists()){
			  FileInputStream isTemp = new FileInputStream(newJson);
			  // The buffer is sized with available(), the byte count the stream reports for the
			  // file at this point.
			  byte[] bufferTemp = new byte[isTemp.available()];
			  while (isTemp.read(bufferTemp) > 0);
			  isTemp.close();
			  // Decoded with the platform default charset, which is UTF-8 on Android.
			  String newJsontext = new String(bufferTemp);
			  try{
				  // Only a valid JSON download replaces the saved file
				  new JSONObject(newJsontext);
				  // Renames onto the cached name, replacing the previous copy. If parsing fails
				  // the -new file stays in place and is overwritten by the next download.
				  newJson.renameTo(new File(dirApp, "territorio_" + idProvincia + ".json"));
			  }catch (JSONException j) { 
			  }
		  }
		  // When no cached file exists, for example on a first visit without network, the method
		  // returns without touching the views.
		  File jsonFile = new File(dirApp, "territorio_" + idProvincia + ".json");
		  if(jsonFile.exists()){
			  FileInputStream is = new FileInputStream(jsonFile);
			  byte[] buffer = new byte[is.available()];
			  while (is.read(buffer) > 0);
			  is.close();
			  String jsontext = new String(buffer);
			  // Expected top level: id, nome, status, and either result for status 0 or error
			  // otherwise. A missing key or wrong type throws here or below, and the catch at the
			  // end stops the method silently, leaving later sections as they were.
			  JSONObject json = new JSONObject(jsontext);
			  String id = json.getString("id");
			  String nome = json.getString("nome");
			  TextView textViewTerritorioTitle = (TextView) findViewById(R.id.textViewTerritorioTitle);
			  // The title is set before status is read, so it also appears for error responses.
			  textViewTerritorioTitle.setText(nome);
			  int status = json.getInt("status");

			  RelativeLayout relativeLayoutComeRagg = (RelativeLayout) findViewById(R.id.relativeLayoutComeRagg);
			  RelativeLayout relativeLayoutDaAmmirare = (RelativeLayout) findViewById(R.id.relativeLayoutDaAmmirare);
			  RelativeLayout relativeLayoutDaScoprire = (RelativeLayout) findViewById(R.id.relativeLayoutDaScoprire);
			  RelativeLayout relativeLayoutDaPraticare = (RelativeLayout) findViewById(R.id.relativeLayoutDaPraticare);
			  RelativeLayout relativeLayoutDaAssaporare = (RelativeLayout) findViewById(R.id.relativeLayoutDaAssaporare);
			  RelativeLayout relativeLayoutDaPortarVia = (RelativeLayout) findViewById(R.id.relativeLayoutDaPortarVia);
			  RelativeLayout relativeLayoutDaVivere = (RelativeLayout) findViewById(R.id.relativeLayoutDaVivere);

			  // Status 0 fills seven sections from the first entry of result, each with text, a
			  // photo flag, a caption and a photographer credit.
			  if(status == 0){

				  // One downloader instance serves all seven section images.
				  final ImageDownloader imageDownloader = new ImageDownloader(getApplicationContext(), null, false);
				  String TARGET_URL_DEFAULT = "http://admin.ricette-app.example/globali/foto_miniatura.php";

				  JSONArray task = json.getJSONArray("result");
				  // Only index 0 of result is read. Each value is cast to String, so a JSON null
				  // or a number throws ClassCastException, which the outer catch absorbs.
				  String comeRagg = (String) task.getJSONObject(0).get("come_raggiungerci");
				  String comeRaggFoto = (String) task.getJSONObject(0).get("come_raggiungerci_foto");
				  String comeRaggFotoDidascalia = (String) task.getJSONObject(0).get("come_raggiungerci_foto_didascalia");
				  String comeRaggFotografo = (String) task.getJSONObject(0).get("come_raggiungerci_fotografo");
				  String daAmmirare = (String) task.getJSONObject(0).get("da_ammirare");
				  String daAmmirareFoto = (String) task.getJSONObject(0).get("da_ammirare_foto");
				  String daAmmirareFotoDidascalia = (String) task.getJSONObject(0).get("da_ammirare_foto_didascalia");
				  String daAmmirareFotografo = (String) task.getJSONObject(0).get("da_ammirare_fotografo");
				  String daScoprire = (String) task.getJSONObject(0).get("da_scoprire");
				  String daScoprireFoto = (String) task.getJSONObject(0).get("da_scoprire_foto");
				  String daScoprireFotoDidascalia = (String) task.getJSONObject(0).get("da_scoprire_foto_didascalia");
				  String daScoprireFotografo = (String) task.getJSONObject(0).get("da_scoprire_fotografo");
				  String daPraticare = (String) task.getJSONObject(0).get("da_praticare");
				  String daPraticareFoto = (String) task.getJSONObject(0).get("da_praticare_foto");
				  String daPraticareFotoDidascalia = (String) task.getJSONObject(0).get("da_praticare_foto_didascalia");
				  String daPraticareFotografo = (String) task.getJSONObject(0).get("da_praticare_fotografo");
				  String daAssaporare = (String) task.getJSONObject(0).get("da_assaporare");
				  String daAssaporareFoto = (String) task.getJSONObject(0).get("da_assaporare_foto");
				  String daAssaporareFotoDidascalia = (String) task.getJSONObject(0).get("da_assaporare_foto_didascalia");
				  String daAssaporareFotografo = (String) task.getJSONObject(0).get("da_assaporare_fotografo");
				  String daPortarVia = (String) task.getJSONObject(0).get("da_portarvia");
				  String daPortarViaFoto = (String) task.getJSONObject(0).get("da_portarvia_foto");
				  String daPortarViaFotoDidascalia = (String) task.getJSONObject(0).get("da_portarvia_foto_didascalia");
				  String daPortarViaFotografo = (String) task.getJSONObject(0).get("da_portarvia_fotografo");
				  String daVivere = (String) task.getJSONObject(0).get("da_vivere");
				  String daVivereFoto = (String) task.getJSONObject(0).get("da_vivere_foto");
				  String daVivereFotoDidascalia = (String) task.getJSONObject(0).get("da_vivere_foto_didascalia");
				  String daVivereFotografo = (String) task.getJSONObject(0).get("da_vivere_fotografo");
				  
				  // provincia's id is reused as the id parameter of every image request below.
				  provincia = new Provincia(id, nome);

				  // fromHtml(...).toString() turns the server's HTML into plain text, dropping
				  // tags and decoding entities; that plain text is what is stored and then loaded
				  // into the WebViews as text/html.
				  provincia.setComeRaggiungerci(Html.fromHtml(comeRagg).toString());
				  provincia.setComeRaggiungerciFoto(Html.fromHtml(comeRaggFoto).toString());
				  provincia.setComeRaggiungerciFotoDidascalia(Html.fromHtml(comeRaggFotoDidascalia).toString());
				  provincia.setComeRaggiungerciFotografo(Html.fromHtml(comeRaggFotografo).toString());
				  // The test uses the raw strings. A section is hidden only when its text is empty
				  // and its photo flag is not 1; empty text with flag 1 still shows the block with
				  // just the photo.
				  if(comeRagg.equals("") && !comeRaggFoto.equals("1")){
					  relativeLayoutComeRagg.setVisibility(View.GONE);
				  }else{
					  relativeLayoutComeRagg.setVisibility(View.VISIBLE);
				  }
				  WebView webViewComeRaggTesto = (WebView) findViewById(R.id.webViewComeRaggTesto);
				  webViewComeRaggTesto.loadDataWithBaseURL(null, provincia.getComeRaggiungerci(), "text/html", "UTF-8", null);
				  ImageView imageViewComeRagg = (ImageView) findViewById(R.id.imageViewComeRagg);
				  WebView webViewComeRaggFotoDidascalia = (WebView) findViewById(R.id.webViewComeRaggFotoDidascalia);
				  WebView webViewComeRaggFotografo = (WebView) findViewById(R.id.webViewComeRaggFotografo);				  
				  // Flag 1 shows the image, caption and credit; any other value hides all three
				  // while the text stays.
				  if(comeRaggFoto.equals("1")){
					  webViewComeRaggFotografo.setVisibility(View.VISIBLE);
					  imageViewComeRagg.setVisibility(View.VISIBLE);
					  webViewComeRaggFotoDidascalia.setVisibility(View.VISIBLE);
					  webViewComeRaggFotografo.loadDataWithBaseURL(null, provincia.getComeRaggiungerciFotografo(), "text/html", "UTF-8", null);
					  // Image URL:
					  // TARGET_URL_DEFAULT?mapid=doTERRITORI&id=<id>&mw=400&mh=300&type=1. Only
					  // this section passes mw 400 and mh 300; the other six pass -1 for both.
					  String url = TARGET_URL_DEFAULT;
					  if (!url.endsWith("?")) {
							url += "?";
					  }
					  List<NameValuePair> params = new ArrayList<NameValuePair>();
					  params.add(new BasicNameValuePair("mapid", "doTERRITORI"));
					  params.add(new BasicNameValuePair("id", String.valueOf(provincia.getId())));
					  params.add(new BasicNameValuePair("mw", String.valueOf(400)));
					  params.add(new BasicNameValuePair("mh", String.valueOf(300)));
					  params.add(new BasicNameValuePair("type", String.valueOf(1)));
					  String paramString = URLEncodedUtils.format(params, "utf-8");
					  url += paramString;
					  // The last argument is the forchette_no_scritta drawable resource id, handed
					  // to the downloader with the URL and the target view.
					  imageDownloader.download(url, imageViewComeRagg, null, (int)R.drawable.forchette_no_scritta);
					  webViewComeRaggFotoDidascalia.loadDataWithBaseURL(null, provincia.getComeRaggiungerciFotoDidascalia(), "text/html", "UTF-8", null);
				  }else{
					  imageViewComeRagg.setVisibility(View.GONE);
					  webViewComeRaggFotoDidascalia.setVisibility(View.GONE);
					  webViewComeRaggFotografo.setVisibility(View.GONE);
				  }
				  
				  // Same steps as the previous section with type 2; here the text is loaded into
				  // its WebView before the visibility check, which does not change the outcome.
				  provincia.setDaAmmirare(Html.fromHtml(daAmmirare).toString());
				  provincia.setDaAmmirareFoto(Html.fromHtml(daAmmirareFoto).toString());
				  provincia.setDaAmmirareFotoDidascalia(Html.fromHtml(daAmmirareFotoDidascalia).toString());
				  provincia.setDaAmmirareFotografo(Html.fromHtml(daAmmirareFotografo).toString());
				  WebView webViewDaAmmirareTesto = (WebView) findViewById(R.id.webViewDaAmmirareTesto);
				  webViewDaAmmirareTesto.loadDataWithBaseURL(null, provincia.getDaAmmirare(), "text/html", "UTF-8", null);
				  if(daAmmirare.equals("") && !daAmmirareFoto.equals("1")){
					  relativeLayoutDaAmmirare.setVisibility(View.GONE);
				  }else{
					  relativeLayoutDaAmmirare.setVisibility(View.VISIBLE);
				  }
				  ImageView imageViewDaAmmirare = (ImageView) findViewById(R.id.imageViewDaAmmirare);
				  WebView webViewDaAmmirareFotoDidascalia = (WebView) findViewById(R.id.webViewDaAmmirareFotoDidascalia);
				  WebView webViewDaAmmirareFotografo = (WebView) findViewById(R.id.webViewDaAmmirareFotografo);
				  if(daAmmirareFoto.equals("1")){
					  webViewDaAmmirareFotografo.setVisibility(View.VISIBLE);
					  imageViewDaAmmirare.setVisibility(View.VISIBLE);
					  webViewDaAmmirareFotoDidascalia.setVisibility(View.VISIBLE);
					  webViewDaAmmirareFotografo.loadDataWithBaseURL(null, provincia.getDaAmmirareFotografo(), "text/html", "UTF-8", null);
					  String url = TARGET_URL_DEFAULT;
					  if (!url.endsWith("?")) {
							url += "?";
					  }
					  List<NameValuePair> params = new ArrayList<NameValuePair>();
					  params.add(new BasicNameValuePair("mapid", "doTERRITORI"));
					  params.add(new BasicNameValuePair("id", String.valueOf(provincia.getId())));
					  params.add(new BasicNameValuePair("mw", String.valueOf(-1)));
					  params.add(new BasicNameValuePair("mh", String.valueOf(-1)));
					  params.add(new BasicNameValuePair("type", String.valueOf(2)));
					  String paramString = URLEncodedUtils.format(params, "utf-8");
					  url += paramString;
					  imageDownloader.download(url, imageViewDaAmmirare, null, (int)R.drawable.forchette_no_scritta);
					  webViewDaAmmirareFotoDidascalia.loadDataWithBaseURL(null, provincia.getDaAmmirareFotoDidascalia(), "text/html", "UTF-8", null);
				  }else{
					  imageViewDaAmmirare.setVisibility(View.GONE);
					  webViewDaAmmirareFotoDidascalia.setVisibility(View.GONE);
					  webViewDaAmmirareFotografo.setVisibility(View.GONE);
				  }
				  
				  // Same pattern with type 5.
				  provincia.setDaAssaporare(Html.fromHtml(daAssaporare).toString());
				  provincia.setDaAssaporareFoto(Html.fromHtml(daAssaporareFoto).toString());
				  provincia.setDaAssaporareFotoDidascalia(Html.fromHtml(daAssaporareFotoDidascalia).toString());
				  provincia.setDaAssaporareFotografo(Html.fromHtml(daAssaporareFotografo).toString());
				  WebView webViewDaAssaporareTesto = (WebView) findViewById(R.id.webViewDaAssaporareTesto);
				  webViewDaAssaporareTesto.loadDataWithBaseURL(null, provincia.getDaAssaporare(), "text/html", "UTF-8", null);
				  if(daAssaporare.equals("") && !daAssaporareFoto.equals("1")){
					  relativeLayoutDaAssaporare.setVisibility(View.GONE);
				  }else{
					  relativeLayoutDaAssaporare.setVisibility(View.VISIBLE);
				  }
				  ImageView imageViewDaAssaporare = (ImageView) findViewById(R.id.imageViewDaAssaporare);
				  WebView webViewDaAssaporareFotoDidascalia = (WebView) findViewById(R.id.webViewDaAssaporareFotoDidascalia);
				  WebView webViewDaAssaporareFotografo = (WebView) findViewById(R.id.webViewDaAssaporareFotografo);				  				
				  if(daAssaporareFoto.equals("1")){
					  webViewDaAssaporareFotografo.setVisibility(View.VISIBLE);
					  imageViewDaAssaporare.setVisibility(View.VISIBLE);
					  webViewDaAssaporareFotoDidascalia.setVisibility(View.VISIBLE);
					  webViewDaAssaporareFotografo.loadDataWithBaseURL(null, provincia.getDaAssaporareFotografo(), "text/html", "UTF-8", null);
					  String url = TARGET_URL_DEFAULT;
					  if (!url.endsWith("?")) {
							url += "?";
					  }
					  List<NameValuePair> params = new ArrayList<NameValuePair>();
					  params.add(new BasicNameValuePair("mapid", "doTERRITORI"));
					  params.add(new BasicNameValuePair("id", String.valueOf(provincia.getId())));
					  params.add(new BasicNameValuePair("mw", String.valueOf(-1)));
					  params.add(new BasicNameValuePair("mh", String.valueOf(-1)));
					  params.add(new BasicNameValuePair("type", String.valueOf(5)));
					  String paramString = URLEncodedUtils.format(params, "utf-8");
					  url += paramString;
					  imageDownloader.download(url, imageViewDaAssaporare, null, (int)R.drawable.forchette_no_scritta);
					  webViewDaAssaporareFotoDidascalia.loadDataWithBaseURL(null, provincia.getDaAssaporareFotoDidascalia(), "text/html", "UTF-8", null);
				  }else{
					  imageViewDaAssaporare.setVisibility(View.GONE);
					  webViewDaAssaporareFotoDidascalia.setVisibility(View.GONE);
					  webViewDaAssaporareFotografo.setVisibility(View.GONE);
				  }
				  
				  // Same pattern with type 6.
				  provincia.setDaPortarVia(Html.fromHtml(daPortarVia).toString());
				  provincia.setDaPortarViaFoto(Html.fromHtml(daPortarViaFoto).toString());
				  provincia.setDaPortarViaFotoDidascalia(Html.fromHtml(daPortarViaFotoDidascalia).toString());
				  provincia.setDaPortarViaFotografo(Html.fromHtml(daPortarViaFotografo).toString());
				  WebView webViewDaPortarViaTesto = (WebView) findViewById(R.id.webViewDaPortarViaTesto);
				  webViewDaPortarViaTesto.loadDataWithBaseURL(null, provincia.getDaPortarVia(), "text/html", "UTF-8", null);
				  if(daPortarVia.equals("") && !daPortarViaFoto.equals("1")){
					  relativeLayoutDaPortarVia.setVisibility(View.GONE);
				  }else{
					  relativeLayoutDaPortarVia.setVisibility(View.VISIBLE);
				  }
				  ImageView imageViewDaPortarVia = (ImageView) findViewById(R.id.imageViewDaPortarVia);
				  WebView webViewDaPortarViaFotoDidascalia = (WebView) findViewById(R.id.webViewDaPortarViaFotoDidascalia);
				  WebView webViewDaPortarViaFotografo = (WebView) findViewById(R.id.webViewDaPortarViaFotografo);
				  if(daPortarViaFoto.equals("1")){
					  webViewDaPortarViaFotografo.setVisibility(View.VISIBLE);
					  imageViewDaPortarVia.setVisibility(View.VISIBLE);
					  webViewDaPortarViaFotoDidascalia.setVisibility(View.VISIBLE);
					  webViewDaPortarViaFotografo.loadDataWithBaseURL(null, provincia.getDaPortarViaFotografo(), "text/html", "UTF-8", null);
					  String url = TARGET_URL_DEFAULT;
					  if (!url.endsWith("?")) {
							url += "?";
					  }
					  List<NameValuePair> params = new ArrayList<NameValuePair>();
					  params.add(new BasicNameValuePair("mapid", "doTERRITORI"));
					  params.add(new BasicNameValuePair("id", String.valueOf(provincia.getId())));
					  params.add(new BasicNameValuePair("mw", String.valueOf(-1)));
					  params.add(new BasicNameValuePair("mh", String.valueOf(-1)));
					  params.add(new BasicNameValuePair("type", String.valueOf(6)));
					  String paramString = URLEncodedUtils.format(params, "utf-8");
					  url += paramString;
					  imageDownloader.download(url, imageViewDaPortarVia, null, (int)R.drawable.forchette_no_scritta);
					  webViewDaPortarViaFotoDidascalia.loadDataWithBaseURL(null, provincia.getDaPortarViaFotoDidascalia(), "text/html", "UTF-8", null);
				  }else{
					  imageViewDaPortarVia.setVisibility(View.GONE);
					  webViewDaPortarViaFotoDidascalia.setVisibility(View.GONE);
					  webViewDaPortarViaFotografo.setVisibility(View.GONE);
				  }

				  // Same pattern with type 3; the caption and credit WebViews are looked up before
				  // the ImageView here, which has no effect.
				  provincia.setDaScoprire(Html.fromHtml(daScoprire).toString());
				  provincia.setDaScoprireFoto(Html.fromHtml(daScoprireFoto).toString());
				  provincia.setDaScoprireFotoDidascalia(Html.fromHtml(daScoprireFotoDidascalia).toString());
				  provincia.setDaScoprireFotografo(Html.fromHtml(daScoprireFotografo).toString());
				  WebView webViewDaScoprireTesto = (WebView) findViewById(R.id.webViewDaScoprireTesto);
				  webViewDaScoprireTesto.loadDataWithBaseURL(null, provincia.getDaScoprire(), "text/html", "UTF-8", null);
				  if(daScoprire.equals("") && !daScoprireFoto.equals("1")){
					  relativeLayoutDaScoprire.setVisibility(View.GONE);
				  }else{
					  relativeLayoutDaScoprire.setVisibility(View.VISIBLE);
				  }
				  WebView webViewDaScoprireFotoDidascalia = (WebView) findViewById(R.id.webViewDaScoprireFotoDidascalia);
				  WebView webViewDaScoprireFotografo = (WebView) findViewById(R.id.webViewDaScoprireFotografo);				  				  
				  ImageView imageViewDaScoprire = (ImageView) findViewById(R.id.imageViewDaScoprire);
				  if(daScoprireFoto.equals("1")){
					  webViewDaScoprireFotografo.setVisibility(View.VISIBLE);
					  imageViewDaScoprire.setVisibility(View.VISIBLE);
					  webViewDaScoprireFotoDidascalia.setVisibility(View.VISIBLE);
					  webViewDaScoprireFotografo.loadDataWithBaseURL(null, provincia.getDaScoprireFotografo(), "text/html", "UTF-8", null);
					  String url = TARGET_URL_DEFAULT;
					  if (!url.endsWith("?")) {
							url += "?";
					  }
					  List<NameValuePair> params = new ArrayList<NameValuePair>();
					  params.add(new BasicNameValuePair("mapid", "doTERRITORI"));
					  params.add(new BasicNameValuePair("id", String.valueOf(provincia.getId())));
					  params.add(new BasicNameValuePair("mw", String.valueOf(-1)));
					  params.add(new BasicNameValuePair("mh", String.valueOf(-1)));
					  params.add(new BasicNameValuePair("type", String.valueOf(3)));
					  String paramString = URLEncodedUtils.format(params, "utf-8");
					  url += paramString;
					  imageDownloader.download(url, imageViewDaScoprire, null, (int)R.drawable.forchette_no_scritta);
					  webViewDaScoprireFotoDidascalia.loadDataWithBaseURL(null, provincia.getDaScoprireFotoDidascalia(), "text/html", "UTF-8", null);
				  }else{
					  imageViewDaScoprire.setVisibility(View.GONE);
					  webViewDaScoprireFotoDidascalia.setVisibility(View.GONE);
					  webViewDaScoprireFotografo.setVisibility(View.GONE);
				  }

				  // Same pattern with type 4.
				  provincia.setDaPraticare(Html.fromHtml(daPraticare).toString());
				  provincia.setDaPraticareFoto(Html.fromHtml(daPraticareFoto).toString());
				  provincia.setDaPraticareFotoDidascalia(Html.fromHtml(daPraticareFotoDidascalia).toString());
				  provincia.setDaPraticareFotografo(Html.fromHtml(daPraticareFotografo).toString());
				  WebView webViewDaPraticareTesto = (WebView) findViewById(R.id.webViewDaPraticareTesto);
				  webViewDaPraticareTesto.loadDataWithBaseURL(null, provincia.getDaPraticare(), "text/html", "UTF-8", null);
				  if(daPraticare.equals("") && !daPraticareFoto.equals("1")){
					  relativeLayoutDaPraticare.setVisibility(View.GONE);
				  }else{
					  relativeLayoutDaPraticare.setVisibility(View.VISIBLE);
				  }
				  ImageView imageViewDaPraticare = (ImageView) findViewById(R.id.imageViewDaPraticare);
				  WebView webViewDaPraticareFotoDidascalia = (WebView) findViewById(R.id.webViewDaPraticareFotoDidascalia);
				  WebView webViewDaPraticareFotografo = (WebView) findViewById(R.id.webViewDaPraticareFotografo);
				  if(daPraticareFoto.equals("1")){
					  webViewDaPraticareFotografo.setVisibility(View.VISIBLE);
					  imageViewDaPraticare.setVisibility(View.VISIBLE);
					  webViewDaPraticareFotoDidascalia.setVisibility(View.VISIBLE);
					  webViewDaPraticareFotografo.loadDataWithBaseURL(null, provincia.getDaPraticareFotografo(), "text/html", "UTF-8", null);
					  String url = TARGET_URL_DEFAULT;
					  if (!url.endsWith("?")) {
							url += "?";
					  }
					  List<NameValuePair> params = new ArrayList<NameValuePair>();
					  params.add(new BasicNameValuePair("mapid", "doTERRITORI"));
					  params.add(new BasicNameValuePair("id", String.valueOf(provincia.getId())));
					  params.add(new BasicNameValuePair("mw", String.valueOf(-1)));
					  params.add(new BasicNameValuePair("mh", String.valueOf(-1)));
					  params.add(new BasicNameValuePair("type", String.valueOf(4)));
					  String paramString = URLEncodedUtils.format(params, "utf-8");
					  url += paramString;
					  imageDownloader.download(url, imageViewDaPraticare, null, (int)R.drawable.forchette_no_scritta);
					  webViewDaPraticareFotoDidascalia.loadDataWithBaseURL(null, provincia.getDaPraticareFotoDidascalia(), "text/html", "UTF-8", null);
				  }else{
					  imageViewDaPraticare.setVisibility(View.GONE);
					  webViewDaPraticareFotoDidascalia.setVisibility(View.GONE);
					  webViewDaPraticareFotografo.setVisibility(View.GONE);
				  }

				  // Same pattern with type 7, the last section.
				  provincia.setDaVivere(Html.fromHtml(daVivere).toString());
				  provincia.setDaVivereFoto(Html.fromHtml(daVivereFoto).toString());
				  provincia.setDaVivereFotoDidascalia(Html.fromHtml(daVivereFotoDidascalia).toString());
				  provincia.setDaVivereFotografo(Html.fromHtml(daVivereFotografo).toString());
				  WebView webViewDaVivereTesto = (WebView) findViewById(R.id.webViewDaVivereTesto);
				  webViewDaVivereTesto.loadDataWithBaseURL(null, provincia.getDaVivere(), "text/html", "UTF-8", null);
				  if(daVivere.equals("") && !daVivereFoto.equals("1")){
					  relativeLayoutDaVivere.setVisibility(View.GONE);
				  }else{
					  relativeLayoutDaVivere.setVisibility(View.VISIBLE);
				  }
				  ImageView imageViewDaVivere = (ImageView) findViewById(R.id.imageViewDaVivere);
				  WebView webViewDaVivereFotoDidascalia = (WebView) findViewById(R.id.webViewDaVivereFotoDidascalia);
				  WebView webViewDaVivereFotografo = (WebView) findViewById(R.id.webViewDaVivereFotografo);
				  if(daVivereFoto.equals("1")){
					  webViewDaVivereFotografo.setVisibility(View.VISIBLE);
					  imageViewDaVivere.setVisibility(View.VISIBLE);
					  webViewDaVivereFotoDidascalia.setVisibility(View.VISIBLE);
					  webViewDaVivereFotografo.loadDataWithBaseURL(null, provincia.getDaVivereFotografo(), "text/html", "UTF-8", null);
					  String url = TARGET_URL_DEFAULT;
					  if (!url.endsWith("?")) {
							url += "?";
					  }
					  List<NameValuePair> params = new ArrayList<NameValuePair>();
					  params.add(new BasicNameValuePair("mapid", "doTERRITORI"));
					  params.add(new BasicNameValuePair("id", String.valueOf(provincia.getId())));
					  params.add(new BasicNameValuePair("mw", String.valueOf(-1)));
					  params.add(new BasicNameValuePair("mh", String.valueOf(-1)));
					  params.add(new BasicNameValuePair("type", String.valueOf(7)));
					  String paramString = URLEncodedUtils.format(params, "utf-8");
					  url += paramString;
					  imageDownloader.download(url, imageViewDaVivere, null, (int)R.drawable.forchette_no_scritta);
					  webViewDaVivereFotoDidascalia.loadDataWithBaseURL(null, provincia.getDaVivereFotoDidascalia(), "text/html", "UTF-8", null);
				  }else{
					  imageViewDaVivere.setVisibility(View.GONE);
					  webViewDaVivereFotoDidascalia.setVisibility(View.GONE);
					  webViewDaVivereFotografo.setVisibility(View.GONE);
				  }
				  
			  }else{
				  // A non-zero status hides all seven sections and posts the server's error text;
				  // the handler acts only on OK and NoConnection, so other texts produce no
				  // dialog.
				  relativeLayoutComeRagg.setVisibility(View.GONE);
				  relativeLayoutDaAmmirare.setVisibility(View.GONE);
				  relativeLayoutDaScoprire.setVisibility(View.GONE);
				  relativeLayoutDaPraticare.setVisibility(View.GONE);
				  relativeLayoutDaAssaporare.setVisibility(View.GONE);
				  relativeLayoutDaPortarVia.setVisibility(View.GONE);
				  relativeLayoutDaVivere.setVisibility(View.GONE);
				  showMessageOnOutput(json.getString("error"));
			  }
		  }
	  }catch(Exception e){
	  }
  }
  
  /**
   * Callable from any thread: wraps the text in a Bundle under risposta and queues it to
   * myHandler, which delivers messages on the UI thread in the order sent. Requires myHandler from
   * onCreate; a call before it is assigned throws NullPointerException.
   */
  private void showMessageOnOutput(String message){
      Message msg = myHandler.obtainMessage();
      Bundle b = new Bundle();
      b.putString("risposta", message);
      msg.setData(b);
      myHandler.sendMessage(msg);
  }
}
