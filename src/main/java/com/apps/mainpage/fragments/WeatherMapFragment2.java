/*
 * Draws a country weather map: a background image with city markers laid on it by MapFrame, plus
 * an optional alert banner and a calendar date. onViewCreated prepares the image view and map
 * frame, then takes MapData for the country from the ForecastRepository cache or fetches it with
 * Ion. onMapDataLoaded turns each forecast into a CityForecast2 with day schedules in the
 * repository, caches the MapData under its country, and calls onResume. onResume shows the alert,
 * sets the calendar and builds marker entries, then renderMap and refreshMap apply the day part,
 * load the image and post tasks that copy the image matrix into the frame. The Handler created in
 * onViewCreated holds these posted tasks and is cleared in onDestroy.
 */
package com.apps.mainpage.fragments;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apps.util.PeriodUtils;
import com.apps.util.ServiceLocator;
import com.apps.util.WeatherUtils;
import com.apps.mainpage.BaseWidgetFragment;
import com.apps.mainpage.CustomLoader;
import com.apps.managers.Cd;
import com.apps.managers.Datum;
import com.apps.managers.Forecast;
import com.apps.managers.MapData;
import com.apps.views.CalendarDayView;
import com.apps.weather.AppSettings;
import com.apps.weather.CityForecast;
import com.apps.weather.DayIndex;
import com.apps.weather.DayPart;
import com.apps.weather.ForecastRepository;
import com.apps.weather.HourlyForecast;
import com.apps.weather.WeatherController;
import com.apps.weather.CityForecast2;
import com.apps.weather.DaySchedule;
import com.apps.weather.map.MapData2;
import com.apps.weather.map.MapEntry;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.romania.R;

/**
 * Fragment that owns the map image, its marker frame, the alert panel and the delayed tasks that
 * keep the markers aligned with the scaled image.
 */
@SuppressWarnings("deprecation")
public class WeatherMapFragment2 extends BaseWidgetFragment
{

    /**
     * Marker layer; receives the entries, period, current day and image matrix.
     */
    private MapFrame mapFrame;


    private int periodIndex = -1;

    private int selectedDay = -1;

    private String cityName = null;
    private MapData2 mapPoints = null;

    /**
     * Replaced in applyPeriod from the map's hours, or DAY when no map data is held.
     */
    private DayPart period = DayPart.MORNING;

	private ImageView mapImageView;
    /**
     * Comes from the repository cache in onViewCreated or from the network in onMapDataLoaded;
     * null until one of them supplies it.
     */
    private MapData mapData;

	// wakes up after a delay and tries to redraw the map
	class RedrawTask implements Runnable
	{
		@Override
		public void run()
		{
			// Posts a matrix update rather than applying it directly, so the copy runs on the UI
			// thread after the image view's queued work.
			postMatrixUpdate();
		}
	}

	class MatrixUpdateTask implements Runnable
	{

		@Override
		public void run()
		{
            // The image is drawn with ScaleType.MATRIX, so its matrix is the one transform that
            // places city pixel coordinates on screen; copying it lets the frame position markers
            // over the scaled image.
            mapFrame.setMapMatrix( mapImageView.getImageMatrix() );

            // After the matrix is set, a new layout pass moves the markers and the loader is
            // hidden.
            layoutMap();
        }
	}
    /**
     * Set in onMapDataLoaded from the fetched map data.
     */
    private String resourceUrl;
	private Runnable refreshTask;
	/**
	 * Created in onViewCreated; refreshMap uses it, so the map must not be refreshed before the
	 * view is created.
	 */
	private Handler handler;
    private View rootView;

    class RemeasureTask implements Runnable
    {
        @Override
        public void run()
        {
                // Measures the root again at its current size with EXACTLY specs, then lays it out
                // and redraws, so the padding and background set by showAlert take effect.
                rootView.measure( View.MeasureSpec.makeMeasureSpec( rootView.getMeasuredWidth(), View.MeasureSpec.EXACTLY ),
                                  View.MeasureSpec.makeMeasureSpec( rootView.getMeasuredHeight(), View.MeasureSpec.EXACTLY ) );
                rootView.requestLayout();
                rootView.invalidate();
        }

    }

    private CustomLoader mapLoader;
    @Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState )
	{

        View view = inflater.inflate(R.layout.widget_standalone_fragment_mappager,
                container, false);
        // Hidden by layoutMap once the marker layout has been requested.
        mapLoader =  (CustomLoader) view.findViewById(R.id.maploader)  ;


        alertPanel = (LinearLayout) view.findViewById(R.id.alertpanel);
         rootView = view;
        return view;
	}

    LinearLayout alertPanel;   private boolean pendingUpdate = false;

    /**
     * With an alert level above zero, the banner, root and map layout take the alert background
     * from WeatherUtils, markers get a 60 dp edge offset and the root gets 3 dp padding; at a
     * density of 2.0 that is 120 px and 6 px. A level of zero or less, or no data, hides the
     * banner.
     */
    private void showAlert()
    {
        if ( mapData != null && mapData.getAlertlevel() > 0 )
         {
             DisplayMetrics metrics = MeteoMaroc.getAppContext().getResources()
                     .getDisplayMetrics();
             int edgeOffset = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP,
                                                         60, metrics );
             setEdgeOffset( edgeOffset );

             int res = WeatherUtils.getAlertBackground(mapData.getAlertlevel());

             alertPanel.setVisibility( View.VISIBLE );
             alertPanel.setBackgroundResource(res );

             rootView.findViewById(R.id.mapgloballayout).setBackgroundResource(res  ) ;
             int padding =(int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP,
                                                           3, metrics );

             rootView.setPadding(padding, padding, padding, padding );
             rootView.setBackgroundResource(res  ) ;

             TextView textView = ( TextView ) rootView.findViewById( R.id.mapalertdescription );
             textView.setText(mapData.getAlertbriefdescription() );

             textView = ( TextView ) rootView.findViewById( R.id.mapalerttitle );
             textView.setText(mapData.getAlertbrieftitle() );

             // on old versions, remeasure the layout after a short delay
             if ( Build.VERSION.SDK_INT <= 16 )
             {
                 Handler handler = new Handler();
                 // The remeasure runs once, 400 ms later, on a Handler made here rather than the
                 // fragment's own.
                 handler.postDelayed( new RemeasureTask(), 400 );
             }

         } else
            alertPanel.setVisibility( View.GONE );

        // The map layout is made visible whether or not an alert is shown.
        rootView.findViewById(R.id.mapgloballayout).setVisibility(View.VISIBLE);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        if (getContext() != null)
        {
        	// Renames the first popup menu item only while a context is attached.
        	getPopupMenu().getMenu().getItem(0).setTitle(MeteoMaroc.getAppContext().getString(R.string.update_map_string));
        }


                handler = new Handler();
                refreshTask = new RedrawTask();

                mapImageView = (ImageView) rootView.findViewById( R.id.mapViewHolder );
                mapImageView.setLayoutParams( new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT ) );
                // Matrix scaling is what MatrixUpdateTask relies on to read the transform applied
                // to the image.
                mapImageView.setScaleType( ImageView.ScaleType.MATRIX );
                mapImageView.setAdjustViewBounds( true );

                mapFrame = (MapFrame) rootView.findViewById( R.id.mapLayout );
                mapFrame.configure(true, 50, 50, 0, 0);


                final String country=  getArguments().getString("country");


                final AppSettings settings = (AppSettings)ServiceLocator.instance.get(WeatherController.class.getName());

                // The map id comes from the KEY_CITY_NAME argument and the country from the
                // "country" argument, both placed into the controller's map data URL.
                String url = ((WeatherController)settings).mapDataUrl + "?mapid=" + getArguments().getString("KEY_CITY_NAME") + "&country=" +country + "&encrypt=no";
        // A map cached under this country skips the download; onResume, which runs after this
        // method, then draws it.
        mapData =  ((ForecastRepository)ServiceLocator.instance.get(ForecastRepository.class.getName())).getMapData().get(country)   ;
        if (mapData == null)
            com.koushikdutta.ion.Ion.with(MeteoMaroc.getAppContext()).load(  url  ).as(new com.google.gson.reflect.TypeToken<MapData>(){}).setCallback(new com.koushikdutta.async.future.FutureCallback<MapData>() {
                @Override
                public void onCompleted(Exception e, MapData value) {
                    // A failed load returns silently and the map stays without data.
                    if (e != null) return;

                    onMapDataLoaded(value);
                }
            });



    }

    private void onMapDataLoaded(final MapData value)   {

        // The loaded value is taken when nothing is held yet or it is for the same country as the
        // held map.
        if ((mapData == null) ||  (value.getCountry().equals(mapData.getCountry())) )  {
          mapData = value;

          resourceUrl = mapData.getResourceurl();
          // fetch() downloads the image into Picasso's cache without a target, so the later load
          // into the image view in loadMapImage can be served from it.
          com.squareup.picasso.Picasso.with(MeteoMaroc.getAppContext()).load(resourceUrl).fetch();



          ForecastRepository forecastRepository = ( ForecastRepository )ServiceLocator.instance.get(ForecastRepository.class.getName());

            for ( Forecast forecast : mapData.getForecasts() )
            {
                CityForecast cityForecast = new CityForecast2();
                cityForecast.setName( forecast.getName() );
                cityForecast.setCityId( forecast.getCityid() );
                // The position, latitude and longitude arrive as strings; a non-numeric value
                // throws NumberFormatException and stops the whole load.
                cityForecast.setPixelX( Float.parseFloat( forecast.getX() ) );
                cityForecast.setPixelY( Float.parseFloat( forecast.getY() ) );
                cityForecast.setLatitude( Double.parseDouble( forecast.getLatitude() ) );
                cityForecast.setLongitude( Double.parseDouble( forecast.getLongitude() ) );
                cityForecast.setGmtLag( forecast.getGmtlag() );
                // Each map city is stored as a new CityForecast2, replacing whatever the
                // repository held for that id.
                forecastRepository.putCity( cityForecast.getCityId(), cityForecast );


                for ( Datum mapDay : forecast.getData()  )
                {

                    DaySchedule daySchedule = new DaySchedule();

                    daySchedule.setSunrise( mapDay.getSunrise() );
                    daySchedule.setSunset( mapDay.getSunset() );

                    for ( Cd cd : mapDay.getCds() )
                    {

                        HourlyForecast conditions = new HourlyForecast();

                        conditions.setCondition( WeatherUtils.toCondition(cd.getCd()   ) );
                        // The numeric fields of each entry are parsed the same way, so any bad
                        // value aborts the rest of the loop.
                        conditions.setTemperature( Integer.parseInt( cd.getTp() ) );

                        conditions.setDay( mapDay.getDay() );
                        conditions.setWindSpeed( Integer.parseInt( cd.getSp() ) );
                        conditions.setHumidity( Integer.parseInt( cd.getHm() ) );
                        conditions.setWindDirection( WeatherUtils
                                .toWindDirection(Integer.parseInt( cd.getDir() ) ) );
                        conditions.setRainChance( Integer.parseInt( cd.getP() ) );
                        conditions.setPrecipitation( Float.parseFloat( cd.getQpf() ) );
                        String hour = cd.getHr();
                        // The entry's hour string picks its slot: "06" morning, "00" night, "18"
                        // evening, "12" noon; an entry with any other hour is built but dropped.
                        if ( hour.equalsIgnoreCase( "06" ) )
                        {
                            conditions.setDayPart( DayPart.MORNING );
                            daySchedule.setSlot( DayPart.MORNING, conditions );
                        }
                        else if ( hour.equalsIgnoreCase( "00" ) )
                        {
                            conditions.setDayPart( DayPart.NIGHT );
                            daySchedule.setSlot( DayPart.NIGHT, conditions );
                        }
                        else if ( hour.equalsIgnoreCase( "18" ) )
                        {
                            conditions.setDayPart( DayPart.EVENING );
                            daySchedule.setSlot( DayPart.EVENING, conditions );
                        }
                        else if ( hour.equalsIgnoreCase( "12" ) )
                        {
                            conditions.setDayPart( DayPart.NOON );
                            daySchedule.setSlot( DayPart.NOON, conditions );
                        }

                    }
                    // The city is fetched back by the id it was stored under above and gets this
                    // day's schedule keyed by day number and date.
                    forecastRepository.getCity( forecast.getCityid() ).setDaySchedule( mapDay.getDay(),
                                                                                          mapDay.getDate(),
                            daySchedule );

                    // Runs on every day iteration with the same country key, so the cache holds
                    // this MapData for the next view of the same country.
                    forecastRepository.getMapData().put(mapData.getCountry(), mapData);



                }


            }}
            // Redraws with the new data; this runs even when the loaded value was not taken.
            onResume();
    }


    @SuppressWarnings("deprecation")
	@Override
	public void onResume()
	{
		super.onResume();
		// The alert is applied first so the banner is set before the map is drawn.
		showAlert();
        // step 2 , load map entries
		MapData2 mapData2 = new MapData2();



      ForecastRepository forecastRepository = ( ForecastRepository )ServiceLocator.instance.get(ForecastRepository.class.getName());

        if ( mapData != null )
		{




            CalendarDayView calendarDayView = (CalendarDayView) rootView.findViewById(R.id.calendarView);


            // Hours before WeatherController.dayStartHour show the date passed through
            // WeatherUtils.formatDate. Later hours show the date as given.
            if (mapData.getHour() < WeatherController.dayStartHour)
            {
                calendarDayView.setDate(WeatherUtils.formatDate(mapData.getDate()),  mapData.getHour() );


            }
            else
            { calendarDayView.setDate(mapData.getDate(),  mapData.getHour() );
            }
            // Calendar layout parameters depend on the map's orientation.
            ViewGroup.LayoutParams params = WeatherUtils.getMapLayoutParams(mapData.getMaporientation(), MeteoMaroc.getAppContext().getResources());


            calendarDayView.setLayoutParams(params);

            // Each forecast becomes one marker entry positioned by its x and y pixel strings; with
            // no map data the entry list stays empty and only the period and background are
            // applied.
            for ( Forecast forecast : mapData.getForecasts() )
			{


                MapEntry mapEntry = new MapEntry();

				mapEntry.setName( forecast.getName() );
				mapEntry.setCityId( forecast.getCityid() );
                mapEntry.setX( Float.parseFloat( forecast.getX() ) );
				mapEntry.setY( Float.parseFloat( forecast.getY() ) );

				mapData2.getEntries().add( mapEntry );
			}
		}
		// Runs on every resume, so markers removed in onPause are put back.
		renderMap(mapData2);


    }

    @Override
	public void onPause()
    {
		super.onPause();
		// Markers are removed while paused; onResume sets the data again and redraws them.
		mapFrame.removeAllViews();

    }

    @Override
    public void onDestroy() {
        // Removes every pending RedrawTask so none fires after the fragment is destroyed.
        if (handler != null) handler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    private void renderMap(MapData2 mapPoints2)
	{
		Activity activity = getActivity();
		// With no attached activity nothing is drawn.
		if ( activity == null || mapPoints2 == null ) return;

        mapFrame.setMapData(mapPoints2);

        // Sets the day and period, then schedules a redraw after 100 ms, posts a matrix update
        // now, and this line posts one more; the repeats let the markers realign once the image
        // has loaded and been scaled.
        refreshMap( 0 );
		postMatrixUpdate();
	}

	private void postMatrixUpdate()
	{

		// Before onViewCreated has found the image view, nothing is posted.
		if ( mapImageView != null )
			mapImageView.post( new MatrixUpdateTask() );

    }

	private void applyPeriod()
	{
		AppSettings settings = ( AppSettings ) ServiceLocator.instance.get(WeatherController.class.getName());
		 if (mapData != null)

            period = PeriodUtils.getDayPart(mapData.getHour(),mapData.getMorninghour(),mapData.getNoonhour(),mapData.getEveninghour());
        else period = DayPart.DAY;
        // Records the chosen part as the first day's part in the shared settings.
        settings.setDayPartFor(  DayIndex.DAY_ONE, period  );


        if ( period == DayPart.EVENING ||

				period == DayPart.NIGHT )
		{
		}
		loadMapImage()  ;


        // Morning colour is the fallback, kept for DAY and any part without its own case.
        Drawable parentDrawable =  settings.getMainActivity().getDrawableCompat(R.color.period_morning);
        switch ( period )
		{
            default:
                break;

            case MORNING:

                parentDrawable =
                        settings.getMainActivity().getDrawableCompat(R.color.period_morning);

                break;
            case NOON:
                parentDrawable =
                        settings.getMainActivity().getDrawableCompat(R.color.period_afternoon);

                break;

            case EVENING:
                parentDrawable = settings.getMainActivity().getDrawableCompat(R.color.period_evening);

                break;

            case NIGHT:
                parentDrawable = settings.getMainActivity().getDrawableCompat(R.color.period_night);
                // At night the background is set here and again below with the same drawable.
                mapImageView.setBackground(parentDrawable);

                break;
		}



        // The frame gets the same period so markers match the background.
        mapFrame.setPeriod(period);

        mapImageView.setBackgroundDrawable(parentDrawable);

    }

    private void loadMapImage()
    {
        // Without map data no image is loaded.
        if (mapData != null)
        com.squareup.picasso.Picasso.with(MeteoMaroc.getAppContext()).load(mapData.getResourceurl()).into(mapImageView);



    }

    private void layoutMap()
	{
		if ( mapFrame != null )
		{
			mapFrame.requestLayout();
            mapLoader.setVisibility(View.GONE);
        }
	}

	private void refreshMap( int scheduledDayNumber  )
	{
        // The map always shows the first day.
        mapFrame.setCurrentDay(DayIndex.DAY_ONE);


        applyPeriod();
		// Removing before posting keeps a single pending redraw when refreshes happen in quick
		// succession.
		handler.removeCallbacks( refreshTask );
		handler.postDelayed( refreshTask, 100 );
		postMatrixUpdate();
	}



    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        WeatherController weatherController = (WeatherController)ServiceLocator.instance.get(WeatherController.class.getName());

        // Passes the current map data to the controller's ad call; it is null if no map has been
        // loaded yet.
        weatherController.showMapAd(mapData);


    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public String getSubtitle() {
        // This widget shows no subtitle.
        return "";
    }

}
