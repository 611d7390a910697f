/*
 * Downloads a product list from a web service, stores it as a JSON file on external storage and
 * shows it in a list with thumbnails, a first-letter section index and a recipes button per row.
 * onAttach keeps the host activity, reads an optional region id from its intent and requires the
 * host to implement OnElencoProdottoFragListener. onCreateView picks the language, builds the URL
 * and the main-thread Handler, then calls sendHttpProdottiRequest. That method runs the GET on a
 * worker thread, myResponseHandler streams the body to elenco_prod-new.json, and
 * showMessageOnOutput posts "OK" back to the Handler. The Handler then calls examineJSONFile,
 * which promotes the download to elenco_prod.json if it parses, fills prodottiList and installs
 * ProdottiAdapter, whose row clicks report the product to the host.
 */
package nordeRia.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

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


public class ElencoProdFragment extends Fragment {
    /**
     * Host activity, null until onAttach; the dialogs, the alert, the adapter's inflater and the
     * image downloader all use it.
     */
    Activity activity = null;

    /**
     * Shown on the host activity before the worker thread starts and dismissed in that thread's
     * finally block, whatever the outcome.
     */
    private static final int WAITING_PROGRESS_DIALOG_ID = 1;

    /**
     * Static, so shared by every instance of this fragment; onCreateView overwrites both values
     * from the device locale before any request is sent.
     */
    private static String lang = "it";
    private static String TARGET_URL = "http://mobile.ricette-server.example/ric/ws_new.php?l=" + lang + "&t=5";

    private OnElencoProdottoFragListener onElencoProdottoFragListener;
    /**
     * Filled by examineJSONFile and handed to ProdottiAdapter, which keeps this same list
     * reference as its items.
     */
    private LinkedList<Prodotto> prodottiList = new LinkedList<Prodotto>();
    /**
     * Id of the last tapped product; Integer.MAX_VALUE means none yet, and getView compares it
     * with each row's id to pick the highlight.
     */
    private int prodottiClicked = Integer.MAX_VALUE;

    private File sdcard = Environment.getExternalStorageDirectory();
    /**
     * Folder under external storage that holds both the fresh download and the last accepted
     * product file.
     */
    private File dirApp = new File(sdcard.getAbsolutePath() + "/FormulaItalia");

    /**
     * Created in onCreateView on the main thread, so messages posted from the worker thread are
     * handled on the UI thread.
     */
    private Handler myHandler;
    private ListView listViewProdotti = null;

    /**
     * Reused on each recipes tap: cleared, then refilled with the single id passed to
     * ElencoRicetteActivity.
     */
    private ArrayList<Integer> prodClicked = new ArrayList<Integer>();

    /**
     * Implemented by the host activity; onAttach casts to it, and a row tap calls sendParameter
     * with the product's id and raw name.
     */
    public interface OnElencoProdottoFragListener {
        public void sendParameter ( int idProdotto, String nomeProdotto );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // verifica lingua locale dello smartphone
        if ( getResources().getConfiguration().locale.getLanguage().equals("it")) {
            lang = "it";
        }
        else {
            lang = "en";
        }
        TARGET_URL = "http://mobile.ricette-server.example/ric/ws_new.php?l=" + lang + "&t=5";
        // fine controllo locale

        View view = inflater.inflate(R.layout.elenco_prodotti_layout, container, false);

        // se la directory dell'applicazione non esiste la crea
        if ( !dirApp.exists() || dirApp.isDirectory() == true ) {
            dirApp.mkdir();
        }

        // creazione oggetto listview
        listViewProdotti = (ListView) view.findViewById ( R.id.listViewElencoProd );

        // gestione dei messaggi dal Handler
        myHandler = new Handler() {
            // Reacts to just two values: "OK" builds the list from the file and "NoConnection"
            // shows an alert; "KO", an empty string or a server error text passes with no visible
            // effect.
            public void handleMessage ( Message msg ) {
                if ( msg.getData().getString("risposta").equals("OK")) {
                    examineJSONFile();
                }
                if ( msg.getData().getString("risposta").equals("NoConnection")) {
                    new AlertDialog.Builder(activity).setTitle("Warning").setMessage("No Connection").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            }
        };

        // gestione tasto home page
        Button buttonHomeFromElencoProd = (Button)view.findViewById ( R.id.buttonHomeFromElencoProd );
        // Home finishes the whole host activity, not just this fragment.
        buttonHomeFromElencoProd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        // The request starts once myHandler and listViewProdotti exist, since the reply needs them.
        sendHttpProdottiRequest();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored before the listener cast so it is set even when the cast fails.
        this.activity = activity;

        // cattura parametri di input della chiamata
        Bundle extras = activity.getIntent().getExtras();
        // Bundle.getInt gives 0 for a missing key, and null extras throw here and are caught,
        // leaving MAX_VALUE; the request treats both 0 and MAX_VALUE as no region.
        try {
            idRegione = extras.getInt("regione.id");
        } catch (Exception e) {
        }
        try {
            // A host that does not implement the listener fails at attach time rather than later,
            // on the first row tap.
            onElencoProdottoFragListener = (OnElencoProdottoFragListener)activity;
        }
        catch ( ClassCastException e ) {
            throw new ClassCastException ( activity.toString() + " must implement onElencoProdottoFragListener");
        }
    }

    /**
     * Shows the waiting dialog on the calling thread, then starts a worker thread whose
     * client.execute calls myResponseHandler on that same worker thread; the dialog is dismissed
     * once the handler has returned or the request has failed.
     */
    public void sendHttpProdottiRequest () {
        // send HTTP request to get prodotti list
        Thread thread = new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    HttpClient client = new DefaultHttpClient();
                    HttpGet getRequest = new HttpGet();
                    // A local copy, so adding the region parameter never changes the shared static
                    // URL.
                    String URL = TARGET_URL;
                    // controllare id regione
                    if ( idRegione != Integer.MAX_VALUE && idRegione != 0 ) {
                        // TARGET_URL ends in "t=5", so an "&" is added first; the result looks
                        // like "...&t=5&regione=12".
                        if ( !URL.endsWith("&") ) {
                            URL += "&";
                        }
                        List<NameValuePair> qparams = new ArrayList<NameValuePair>();
                        qparams.add(new BasicNameValuePair("regione", String.valueOf(idRegione)));
                        // Encodes the pair as "regione=12" for a region id of 12.
                        String query = URLEncodedUtils.format(qparams, "utf-8");
                        URL += query;
                    }
                    URI website = new URI(URL);
                    getRequest.setURI( website );
                    // The string returned by the response handler is discarded; results reach the
                    // UI only through showMessageOnOutput.
                    client.execute(getRequest, myResponseHandler);
                } catch (Exception e) {
                    // Any failure here, such as a malformed URI or a network error, becomes
                    // "NoConnection" and so shows the alert.
                    showMessageOnOutput ( "NoConnection" );
                }
                finally {
                    // do nothing. Potrebbe capitare che l'utente cliccando su Home or Back termini questa activity (finish) mentre è in corso un download di dati
                    // in questo caso activity.dismissDialog darebbe errore (perchè il dialog non esiste più) ma voglio gestirli gestirla senza interrompere l'app
                    try {
                        // Dismissal errors are ignored so the app keeps running even if the host
                        // has already finished.
                        activity.dismissDialog(WAITING_PROGRESS_DIALOG_ID);
                    }
                    catch (Exception e2) {
                        ;
                    }
                }
            }
        });
        activity.showDialog(WAITING_PROGRESS_DIALOG_ID);

        thread.start();
    }

    /**
     * Copies the response body in 4096-byte chunks into elenco_prod-new.json, replacing any
     * earlier download. It posts "OK" after a complete copy and "KO" on a read or write error. If
     * the file cannot be opened it returns an empty string without posting, so no list is built.
     */
    private final ResponseHandler<String> myResponseHandler = new ResponseHandler<String>(){
        @Override
        public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
            String risposta = "";

            try {
                // creo buffer in uscita
                InputStream in = response.getEntity().getContent();
                // 4096 is only the chunk size; read returns how many bytes were filled, and only
                // that many are written.
                byte[] buff = new byte[4096];
                // apro file in scrittura
                File jsonFile = new File(dirApp, "elenco_prod-new.json");     // bisogna creare questi files
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(jsonFile);
                }
                catch (FileNotFoundException fnf) {
                    return risposta;
                }
                // riscrivo dati sul file
                int len = 0;
                try {
                    while ((len = in.read(buff)) != -1) {
                        fos.write(buff, 0, len);
                    }
                    risposta = "OK";
                    // The result is posted before the finally block closes the stream, so
                    // examineJSONFile later runs on the main thread.
                    showMessageOnOutput ( risposta );
                }
                catch (IOException e1) {
                    risposta = "KO";
                    showMessageOnOutput ( risposta );
                }
                finally {
                    try {
                        fos.close();
                    }
                    catch (IOException e) {
                        ;
                    }
                    fos = null;
                }
                try {
                    // chiudo stream e rilascio
                    in.close();
                }
                catch (IOException e) {
                    ;
                }
            }
            catch (IllegalStateException e) {
                ;
            }
            catch (IOException e) {
                ;
            }

            return risposta;
        }
    };

    /**
     * Packs the result under the key "risposta", the key the Handler reads; it can be called from
     * any thread because the Handler belongs to the main looper.
     */
    private void showMessageOnOutput (  String risposta ) {
        Message msg = myHandler.obtainMessage();
        Bundle b = new Bundle();
        b.putString ( "risposta", risposta );
        msg.setData(b);

        myHandler.sendMessage(msg);
    }

    // ---------------------------
    // gestione adapter della LISTBOX
    public class ProdottiAdapter extends ArrayAdapter<Prodotto> implements SectionIndexer {
        LinkedList<Prodotto> items = null;
        final private ImageDownloader imageDownloader = new ImageDownloader(activity.getApplicationContext(), null, false);
        private static final String TARGET_URL_DEFAULT = "http://admin.ricette-server.example/globali/foto_miniatura.php";
        HashMap<String, Integer> alphaIndexer;
        String[] sections;

        public ProdottiAdapter(Context context, LinkedList<Prodotto> items) {
            super(context, R.layout.row_elenco_prodotti, items);
            this.items = items;
            alphaIndexer = new HashMap<String, Integer>();
            // The key is taken from the raw name, before the HTML decoding done in getView; an
            // empty name would make substring throw.
            int size = items.size();
            // When several products start with the same letter, the first one is kept, so each
            // section maps to the first position with that letter.
            for (int x = 0; x < size; x++) {
                // Example: "Basilico", "burro", "Capperi" give alphaIndexer {B=0, C=2}, since
                // "burro" also maps to B and the first B is kept.
                Prodotto i = items.get(x);
                // get the first letter of the product name
                String ch = i.getNome().substring(0, 1);
                // convert to uppercase otherwise lowercase a-z will be sorted after upper A-Z
                ch = ch.toUpperCase();
                if (!alphaIndexer.containsKey(ch))
                    alphaIndexer.put(ch, x);
            }
            Set<String> sectionLetters = alphaIndexer.keySet();
            // create a list from the set to sort
            ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
            // Sorted in String order, so sections come out as ["B", "C"] for the example above.
            Collections.sort(sectionList);
            sections = new String[sectionList.size()];
            sectionList.toArray(sections);
        }

        @Override
        public View getView(final int position, View cView, ViewGroup parent) {
            final View row;
            final ViewHolder holder;
            if (cView == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                row = inflater.inflate(R.layout.row_elenco_prodotti, parent, false);
                holder = new ViewHolder();
                holder.rowNomeProdotto = (TextView) row.findViewById(R.id.textViewNomeProdotto);
                holder.rowImageProdotto = (ImageView) row.findViewById(R.id.imageViewRowProdotto);
                holder.rowImageButtonRicette = (ImageButton) row.findViewById(R.id.imageButtonRicette);
                // memory ViewHolder with each row data
                row.setTag(holder);
            } else {
                row = cView;
                holder = (ViewHolder) row.getTag();
            }
            // INVISIBLE rather than GONE keeps the button's space, so names line up whether or not
            // a product has recipes.
            if ( items.get(position).getHasRicette().booleanValue() == true ) {
                holder.rowImageButtonRicette.setVisibility(ImageButton.VISIBLE);
            }
            else {
                holder.rowImageButtonRicette.setVisibility(ImageButton.INVISIBLE);
            }
            holder.rowImageButtonRicette.setOnClickListener(new View.OnClickListener () {
                @Override
                public void onClick(View arg0) {
                    Intent elencoRicetteIntent = new Intent(activity, ElencoRicetteActivity.class);
                    prodClicked.clear();
                    prodClicked.add ( items.get (position).getId() ) ;
                    // The ArrayList goes in as a Serializable extra under "prodotti.elenco",
                    // holding just the tapped product's id.
                    elencoRicetteIntent.putExtra("prodotti.elenco", prodClicked );
                    startActivity ( elencoRicetteIntent );
                }
            });
            // Names may carry HTML entities; fromHtml decodes them and toString drops any styling.
            holder.rowNomeProdotto.setText(Html.fromHtml(items.get(position).getNome()).toString());

            // For id 42 this builds ".../foto_miniatura.php?mapid=doDO&id=42&mw=90&mh=68"; the "?"
            // is added only when the base URL lacks one.
            String URL = TARGET_URL_DEFAULT;
            if ( !URL.endsWith("?") ) {
                URL += "?";
            }
            List<NameValuePair> qparams = new ArrayList<NameValuePair>();
            qparams.add ( new BasicNameValuePair("mapid", "doDO"));
            qparams.add ( new BasicNameValuePair("id", String.valueOf(items.get(position).getId())));
            qparams.add ( new BasicNameValuePair("mw", String.valueOf(90)));
            qparams.add ( new BasicNameValuePair("mh", String.valueOf(68)));
            String query = URLEncodedUtils.format(qparams, "utf-8");
            URL += query;

            // The row's ImageView and R.drawable.icon are passed along with the thumbnail URL.
            imageDownloader.download( URL, holder.rowImageProdotto, null, R.drawable.icon );

            // evidenziazione della riga selezionata - solo schermi da 7' o superiori non di tipo QVGA
            boolean bigTablet = false;
            // Both conditions must hold for highlighting. Example: 1280x800 at 160 dpi has
            // 1,024,000 pixels and a diagonal of about 1509 px, about 9.4 inches, so rows are
            // highlighted. 1080x1920 at 480 dpi has about 2202 px, about 4.6 inches, so they are
            // not.
            int height = activity.getWindowManager().getDefaultDisplay().getHeight();
            int width = activity.getWindowManager().getDefaultDisplay().getWidth();
            int tot_pixel = width * height;

            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int heightPixels = metrics.heightPixels;
            int widthPixels = metrics.widthPixels;

            double width_monitor = Math.sqrt((heightPixels * heightPixels) + (widthPixels * widthPixels));
            // 160,240,320,480,640
            double dimensioneSchermoPollici = width_monitor / metrics.densityDpi;
            if (tot_pixel > 614400 && dimensioneSchermoPollici > 7)     // maggiore di QVGA
                bigTablet = true;

            if (bigTablet == true) {
                // On big screens the tapped row is grey and every other row white; on smaller
                // screens the background is never set here.
                if (items.get(position).getId() == prodottiClicked)
                    row.setBackgroundColor(0xffc0c0c0);
                else
                    row.setBackgroundColor(0xffffffff);
            }

            // Records the tapped id, redraws all rows so the earlier highlight is cleared, then
            // tells the host which product was chosen.
            row.setOnClickListener ( new View.OnClickListener () {
                public void onClick(View v) {
                    // creo lista ricette di prodottiClicked
                    prodottiClicked = items.get(position).getId();
                    notifyDataSetChanged();
                    onElencoProdottoFragListener.sendParameter ( items.get(position).getId(), items.get(position).getNome());
                }
            });

            return row;
        }

        /**
         * Caches the three child views in the row's tag so rebinding skips findViewById.
         */
        class ViewHolder {
            public TextView rowNomeProdotto;
            public ImageView rowImageProdotto;
            public ImageButton rowImageButtonRicette;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Prodotto getItem(int index) {
            return this.items.get(index);
        }

        @Override
        public long getItemId(int index) {
            return 0;
        }

        /**
         * Section numbers are 0-based: a negative section is raised to 0, so section 0 maps to
         * sections[0]; a section past the end throws.
         */
        public int getPositionForSection(int section) {
            if ( section < 0 )
                section = 0;
            return alphaIndexer.get(sections[section]);
        }

        @Override
        public Object[] getSections() {
            return sections;
        }

        @Override
        public int getSectionForPosition(int arg0) {
            return 1;
        }
    }

    // verifica esistenza file e creazione oggetti
    void examineJSONFile () {
        try {
            // verifico se esiste il file "elenco_prod-new.json" e lo rinomino in "elenco_prod.json"
            File jsonFile = new File(dirApp, "elenco_prod-new.json");
            if (jsonFile.exists() == true) {
                FileInputStream fis = new FileInputStream(jsonFile);
                // available() is used as the whole file length, and the whole file is read into
                // one buffer.
                byte[] buffer = new byte[fis.available()];
                // un buffer vuoto farebbe restituire 0 a read all'infinito
                while (fis.read(buffer) > 0);
                fis.close();
                // Decoded with the platform default charset.
                String jsontext = new String(buffer);
                try {
                    new JSONObject(jsontext);   // verifico se è un JSON corretto
                    // se sono qui è un JSON corretto
                    jsonFile.renameTo ( new File(dirApp, "elenco_prod.json") );
                }
                catch ( JSONException e ) {
                    // e' un JSON non corretto, non rinomino e vado avanti
                    ;
                }
            }

            // elenco prodotti, apro file batchJson
            jsonFile = new File(dirApp, "elenco_prod.json");     // bisogna creare questi files

            // If neither an accepted file nor a valid download exists, nothing is shown and no
            // message is posted.
            if (jsonFile.exists() == true) {
                FileInputStream fis = new FileInputStream(jsonFile);
                byte[] buffer = new byte[fis.available()];
                while (fis.read(buffer) > 0);
                fis.close();
                String jsontext = new String(buffer);
                JSONObject jsonProdotti = new JSONObject(jsontext);
                // leggo e aggiorno la lista prodotti
                if (jsonProdotti.getInt("status") == 0) {
                    JSONArray prodottiJsonArray = jsonProdotti.getJSONArray("result");
                    for (int i = 0; i < prodottiJsonArray.length(); i++) {   // recupero id elenco prodotti
                        // The casts need id, nome and ricette as JSON strings; a numeric value
                        // throws ClassCastException, which the outer catch absorbs, so no new
                        // adapter is set.
                        String id = (String) prodottiJsonArray.getJSONObject(i).get("id");
                        String nome = (String) prodottiJsonArray.getJSONObject(i).get("nome");
                        String hasRicetteStr = (String) prodottiJsonArray.getJSONObject(i).get("ricette");
                        Boolean hasRicette = new Boolean ( true );
                        // Only the exact string "0" means no recipes; any other value, empty
                        // included, shows the recipes button.
                        if ( hasRicetteStr.equals("0")) {
                            hasRicette = new Boolean ( false );
                        }
                        Prodotto newProdotto = new Prodotto(Integer.parseInt(id));
                        newProdotto.setNome(nome);
                        newProdotto.setHasRicette(hasRicette);
                        prodottiList.add(newProdotto);
                    }
                    // creo l'adapter associato all'elenco di prodotti
                    listViewProdotti.setAdapter(new ProdottiAdapter(activity, prodottiList));
                } else {
                    showMessageOnOutput(jsonProdotti.getString("error"));
                }
            }
        }
        catch ( Exception e1 ) {
            ;
        }
    }

    /**
     * Initialised when the fragment is constructed, so it holds MAX_VALUE before onAttach reads
     * the intent.
     */
    private int idRegione = Integer.MAX_VALUE;

}
