/*
 * Shows one structure on a satellite map with a marker and keeps a live distance from the device
 * to it. onAttach stores the host activity and onCreateView finds the text views, the map and the
 * button. The host must then call putParameter, which fills the texts, centres and zooms the map,
 * builds the structure's Location and registers a network-provider listener. Each location update
 * computes the distance and writes it in km to textViewDistanza, and onDestroy unregisters that
 * listener.
 */
package nordeRia.Fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.LinkedList;
import java.util.List;

/******************************************************************************************
 * StrutturaMappaFragment
 * 
 * Classe che presenta la mappa di una struttura e la posizione.
 * 
 ******************************************************************************************/

public class StrutturaMappaFragment extends Fragment
{

    /**
     * Kept from onAttach so that putParameter and onDestroy can reach the LocationManager through
     * getSystemService.
     */
    private Activity activity = null;

    /**
     * Copied in by putParameter; until it runs, the defaults below stay in place.
     */
    private int       idStruttura          = Integer.MAX_VALUE;
    private String    nomeStruttura        = "";
    private String    paeseStruttura       = "";
    private String    indirizzoStruttura   = "";
    private double    lat                  = 0.0;
    private double    lon                  = 0.0;


    /**
     * Holds the structure's position in microdegrees, as GeoPoint requires integer coordinates.
     */
    private GeoPoint geoPoint           = null;

    private MapView      mapView;
    private MapController mapController;

    private TextView textViewDistanza     = null;
    private TextView textViewAddress      = null;
    private TextView textViewTitleStruttMappa = null;

    /**
     * Read by MyLocationListener on every update, so putParameter sets it before it registers the
     * listener.
     */
    private Location strutturaLocation = null;

    private LocationListener locationListener = null;

    /**
     * Public and assigned in onCreateView; no click handler is set on it in this class.
     */
    public Button buttonRetStrutMappa = null;



    /** Called when the fragment is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Passing false leaves attaching the view to container to the fragment manager.
        View view = inflater.inflate(R.layout.struttura_mappa, container, false);

        textViewTitleStruttMappa = (TextView) view.findViewById(R.id.textViewTitleStruttMappa);

        mapView     = (MapView)view.findViewById(R.id.mapViewMappa);
        
        textViewDistanza = (TextView)view.findViewById(R.id.textViewDistanza);
        textViewAddress  = (TextView)view.findViewById(R.id.textViewAddress);

        buttonRetStrutMappa = (Button)view.findViewById(R.id.buttonRetStrutMappa);
        
        return view;
    }
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The updates stop with the screen that shows the distance.
        if (locationListener != null)
            ((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
    }
    
    /**
     * Must run only after onAttach and onCreateView, because it uses activity, the text views and
     * mapView, which are null before then. Each call adds one more marker overlay and replaces
     * the location listener.
     */
    public void putParameter(int idStruttura, String nomeStruttura, String paeseStruttura, String indirizzoStruttura, double lat, double lon)
    {
        this.idStruttura = idStruttura;
        this.nomeStruttura      = nomeStruttura;
        this.paeseStruttura     = paeseStruttura;
        this.indirizzoStruttura = indirizzoStruttura;
        this.lat                = lat;
        this.lon                = lon;

        
        
        // fromHtml followed by toString drops the markup and decodes entities, so for example
        // "&amp;" is shown as "&".
        textViewTitleStruttMappa.setText(Html.fromHtml(nomeStruttura).toString());
        textViewAddress.setText(Html.fromHtml(indirizzoStruttura).toString());
        
        // Object in formato I-E6
        int latInt = (int)(lat * 1E6);
        // Example: 45.4371 * 1E6 = 45437100; the int cast truncates toward zero, so anything finer
        // than a microdegree is lost.
        int lonInt = (int)(lon * 1E6);

        
        geoPoint = new GeoPoint(latInt, lonInt);
        
        mapController = mapView.getController();
        mapController.setCenter(geoPoint);
        mapView.setClickable(true);
        mapView.setSatellite(true);         
        
        OverlayItem[] overlayItem = new OverlayItem[1];
        
        overlayItem[0] = new OverlayItem(geoPoint, nomeStruttura, paeseStruttura);

        Drawable starImg = getResources().getDrawable(R.drawable.ping);

        // A single-item overlay drawn with the ping drawable, titled with the name and with the
        // town as snippet.
        CitiesOverlay overlays = new CitiesOverlay(starImg, overlayItem);
        mapView.getOverlays().add(overlays);
        
        // Settiamo lo zoom della mappa al livello di dettaglio desiderato
        mapView.getController().setZoom(9);       
        
        strutturaLocation = new Location("strutturaLocation");
        // Converting back from microdegrees means the distance is measured from the same truncated
        // point where the marker is drawn.
        strutturaLocation.setLatitude(geoPoint.getLatitudeE6()/1E06 );
        strutturaLocation.setLongitude(geoPoint.getLongitudeE6()/1E06);
        
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE); 
        // Without this removal, repeated calls would leave earlier listeners still receiving
        // updates.
        if (locationListener != null)
            lm.removeUpdates(locationListener);
        locationListener = new MyLocationListener(); 
        // A minimum time of 0 and a minimum distance of 0 ask for every fix the network provider
        // delivers.
        lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);             
        
        
       
    }

    
    /**
     * Serves the items from a list; populate() must run after the list is filled, because
     * ItemizedOverlay calls size() and createItem(i) at that point.
     */
    private class CitiesOverlay extends ItemizedOverlay<OverlayItem>
    {
        private Drawable defaultMarker;

        private List<OverlayItem> cities = new LinkedList<OverlayItem>();

        public CitiesOverlay(Drawable defaultMarker, OverlayItem[] overlayItem)
        {
            super(defaultMarker);

            this.defaultMarker = defaultMarker;

            for (int i=0; i < overlayItem.length; i++)
            {
                cities.add(overlayItem[i]);
            }
            populate();
            
            
        }

        @Override
        public void draw(Canvas canvas, MapView mapView, boolean shadow)
        {
            super.draw(canvas, mapView, shadow);

            // boundCenterBottom sets the drawable's bounds so that the bottom centre of the image
            // sits on the geographic point.
            boundCenterBottom(defaultMarker);
        }

        @Override
        protected OverlayItem createItem(int i)
        {
            return cities.get(i);
        }

        @Override
        public int size()
        {
            return cities.size();
        }
    }

    private class MyLocationListener implements LocationListener 
    { 
    	public void onLocationChanged(Location argLocation) { 
    		// The device position takes the same microdegree round trip as the structure, so both
    		// points have equal precision.
    		GeoPoint myGeoPoint = new GeoPoint((int)(argLocation.getLatitude()*1E6),(int)(argLocation.getLongitude()*1E6));
    		
            Location initLocation = new Location("initLocation");
            initLocation.setLatitude(myGeoPoint.getLatitudeE6()/1E6);
            initLocation.setLongitude(myGeoPoint.getLongitudeE6()/1E6);
            
            // distanceTo returns metres; rounding to whole metres and dividing by 1000.0 gives km
            // with at most three decimals, for example 12345.6 m becomes 12346 and then 12.346 km.
            double distance = Math.round(strutturaLocation.distanceTo(initLocation))/1000.0; 
            
            textViewDistanza.setText(Double.toString(distance)+" km");
           
    	} 

    	/**
    	 * The provider callbacks do nothing, so the last distance shown stays on screen when the
    	 * provider changes state.
    	 */
    	public void onProviderDisabled(String argProvider) { 

    	} 

    	public void onProviderEnabled(String argProvider) { 

    	} 

    	public void onStatusChanged(String argProvider, int argStatus, Bundle argExtras) { 

    	} 

    } // end MyLocationListener
    
    
}
