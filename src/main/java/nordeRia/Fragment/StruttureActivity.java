/*
 * Opens one structure on screens below tablet size and routes its sub-screens. onCreate measures
 * the display and finishes at once on large screens. Otherwise it locks portrait, shows the layout
 * holding StruttureFragment and hands it the id and name taken from the intent extras. The
 * fragment calls back through three sendParameter overloads, each of which packs its data into an
 * Intent and starts the map, description or contacts activity. onCreateDialog builds spinner
 * dialogs for two ids.
 */
package nordeRia.Fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;

import java.util.ArrayList;

/**************************************************************
 * 
 * 
 * StruttureActivity
 * 
 * Classe padre che richiama le sotto-activity.
 *  
 * 
 **************************************************************/

public class StruttureActivity  extends FragmentActivity implements StruttureFragment.OnStruttureFragListener
{
    /**
     * Read from the "Struttura.id" extra; Integer.MAX_VALUE stays when the intent carries no
     * extras.
     */
    private int idStruttura = Integer.MAX_VALUE;
    private String nomeStruttura  = "";
    
    /**
     * The two ids that onCreateDialog recognises; any other id yields null.
     */
    private static final int WAITING_PROGRESS_DIALOG_ID = 1;
    private static final int WAITING_PROGRESS_TABLE     = 2;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        

        
        //Controllo della grandezza dello schermo.
        
        int heightInPixels = getWindowManager().getDefaultDisplay().getHeight();
        int widthInPixels  = getWindowManager().getDefaultDisplay().getWidth();
        // Example: 800x480 gives 384000 pixels, below the 614400 threshold, so that screen always
        // stays in the else branch.
        int areaSchermo    = heightInPixels*widthInPixels;
        
        double diagonaleSchermo = 0.0;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);   
        int absheightInPixels = dm.heightPixels;
        int abswidthInPixels = dm.widthPixels;

        double absheightInInches;

        
        // Diagonal in pixels, for example 1280x800 gives sqrt(1638400+640000), about 1509.4; at
        // densityDpi 160 that is about 9.43 inches.
        diagonaleSchermo = Math.sqrt(absheightInPixels*absheightInPixels+abswidthInPixels*abswidthInPixels);
        
        // Despite its name, this holds the estimated diagonal in inches; densityDpi is a density
        // bucket rather than the measured dpi, so the figure is approximate.
        absheightInInches = diagonaleSchermo / dm.densityDpi;
        
        

        // Schermi con area > 800*768 (614400 pixels) e diagonale > 7 pollici
        
        if(areaSchermo > 614400 && absheightInInches>7)
        {
            // Finishing before setContentView means nothing from this activity is shown on large
            // screens.
            finish();
        }
        else
        {
            // Si trova un tablet 7x4 o schermi < 7x4
            
            // Blocco lo schermo in verticale in ogni caso
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            
            setContentView(R.layout.strutture_fragment);

            // Richiedere il codice della struttura
            Bundle bundle = getIntent().getExtras();
            // Without extras the fragment receives no parameters and keeps its own defaults.
            if(bundle != null)
            {
                // Bundle keys are case-sensitive: these incoming keys start with "Struttura."
                // while the sendParameter methods write keys starting with "struttura.".
                idStruttura   = bundle.getInt("Struttura.id");
                nomeStruttura = bundle.getString("Struttura.nome");
                
                // The fragment is declared in the layout, so it is found by id, and isInLayout is
                // true only for a fragment inflated from XML.
                StruttureFragment strutturaFragment = (StruttureFragment)getSupportFragmentManager().findFragmentById(R.id.struttureFragment);
                
                if(strutturaFragment != null && strutturaFragment.isInLayout())
                {
                    strutturaFragment.putParameter(idStruttura, nomeStruttura);
                }
            }     


        }

    }

    

    /**
     * Forwards the map data as extras; lat and lon travel as doubles and are not rounded here.
     */
    @Override
    public void sendParameter(int idStruttura, String nomeStruttura, String Paese, String indirizzo, double lat, double lon)
    {
        Intent mappaStruttura = new Intent(this, StrutturaMappaActivity.class);
        mappaStruttura.putExtra("struttura.id"       , idStruttura);
        mappaStruttura.putExtra("struttura.nome"     , nomeStruttura);
        mappaStruttura.putExtra("struttura.paese"    , Paese);   
        mappaStruttura.putExtra("struttura.indirizzo", indirizzo);   
        mappaStruttura.putExtra("struttura.lat", lat); 
        mappaStruttura.putExtra("struttura.lon", lon);
        startActivity(mappaStruttura);
    }

    /**
     * The ArrayList goes in through the Serializable overload of putExtra, while the Parcelable
     * arrays use the Parcelable[] overload.
     */
    @Override
    public void sendParameter(int idStruttura, String nomeStruttura, String Descrizione, ArrayList<String> giorniChiusura, Parcelable[] servizi, Parcelable[] periodoChiusura, Parcelable[] prezzi)
    {
        Intent descrStrutturaIntent = new Intent(this, StrutturaDescrActivity.class);
        descrStrutturaIntent.putExtra("struttura.id",idStruttura);
        descrStrutturaIntent.putExtra("struttura.nome",nomeStruttura);
        descrStrutturaIntent.putExtra("struttura.descrizione",Descrizione);

        descrStrutturaIntent.putExtra("struttura.GiorniChiusura",giorniChiusura);
        descrStrutturaIntent.putExtra("struttura.servizi",servizi);
        descrStrutturaIntent.putExtra("struttura.PeriodoChiusura",periodoChiusura);
        descrStrutturaIntent.putExtra("struttura.prezzi",prezzi);

        
        startActivity(descrStrutturaIntent);
    }



    @Override
    public void sendParameter(int idStruttura, String nomeStruttura, Parcelable[] contatti)
    {
        Intent contattiStrutturaIntent = new Intent(this, StrutturaContattiActivity.class);
        contattiStrutturaIntent.putExtra("struttura.id",idStruttura);
        contattiStrutturaIntent.putExtra("struttura.nome",nomeStruttura);
        contattiStrutturaIntent.putExtra("struttura.contatti",contatti);

        startActivity(contattiStrutturaIntent);
    }
    
    /**
     * Both known ids create a new spinner dialog and store it in progressDialog, so the field
     * always points to the most recently created one.
     */
    protected Dialog onCreateDialog(int id) 
    {
        switch (id) 
        {
            case WAITING_PROGRESS_DIALOG_ID:
            {
                progressDialog = new ProgressDialog(this,ProgressDialog.STYLE_SPINNER);
                progressDialog.setTitle("HTTP Connection");
                progressDialog.setMessage("Connecting...");
                progressDialog.setIndeterminate(true);
                return progressDialog;
                
            }
            case WAITING_PROGRESS_TABLE:
            {
                progressDialog = new ProgressDialog(this,ProgressDialog.STYLE_SPINNER);
                progressDialog.setTitle("Waiting...");
                progressDialog.setMessage("Connecting...");
                progressDialog.setIndeterminate(true);
                return progressDialog;        
                
            }
            default:
            {
              
              return null;
              
            }
          }
    }

 

}
