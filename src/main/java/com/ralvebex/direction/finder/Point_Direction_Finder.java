/*
 * Shows a compass screen that points from the current GPS fix to a chosen stored waypoint, giving
 * its bearing and great-circle distance, along with barometric altitude, a stopwatch, GPS course
 * and a slideshow of help pages. Waypoints are three-line records in points.txt on external
 * storage. They are read into parallel name, latitude and longitude arrays on the first frame, and
 * read again after a new mark is appended. The location listener and onSensorChanged store
 * readings, and values derived from them, in fields on the activity; RenderView.onDraw turns these
 * into the bearing, the distance and the drawing, then invalidates itself so frames run
 * continuously. Touches set flags and indices such as MARK, MAJ, GO, Manual and Setting, which the
 * next frame acts on.
 */
package com.ralvebex.direction.finder;

import static java.lang.Math.PI;
import static java.lang.Math.acos;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Point_Direction_Finder extends Activity implements SensorEventListener
{		
	
	// LOCATION
	
	public Location My_MOB; 
	/**
	 * MOB_Y and MOB_X are the east and north terms fed to atan2; Cap_MOB is the resulting bearing
	 * in degrees 0 to 360 toward the selected record, and Cap is the GPS course from the last fix.
	 */
	public double MOB_Y, MOB_X,
	       Cap_MOB, Cap,
	       MyLatitude, MyLongitude;
	/**
	 * Azimuth holds the negated orientation-sensor heading; MyDeclination comes from the
	 * geomagnetic model at the last fix, and MOB_Distance is the distance in metres to the
	 * selected record.
	 */
	public float Azimuth, Mag_Orig, Mag,
	      MyDeclination,
	      MOB_Distance;
	public String MyHeading = "X", MyBearing = "X",
           My_MOB_Dist = "X";
	/**
	 * GO is the selected record index. MOB is the slot to fill once with the first fix, unless a
	 * loaded record holds it, then -1.
	 * Manual is the help page, 1..9.
	 */
	public int Ecran, Count, w, h,
	      MOB = 1, GO = 0, Manual = 1;

	/**
	 * Start of the running stopwatch minute, in milliseconds; onDraw moves it forward by whole
	 * minutes, and a tap on the stopwatch zone resets it to now.
	 */
	public long startTime;
	/**
	 * Stopwatch reading; after each rollover, onDraw keeps Secondes within 0..59.
	 */
	public long Minutes, Secondes;
			
	public float[] orientation = new float[3], mGeomagnetic; 
	public float[] R = new float[9];
	public SensorManager msensorManager;
	    
	public double Angle;
	/**
	 * Fiche is the load cursor and NB_Fiches the count of complete records; both are reset to 0
	 * before each read of points.txt.
	 */
	public int Fiche = 0, NB_Fiches = 0;
	/**
	 * pressure_value is the latest barometer reading, and alti is in feet, computed from it with
	 * Setting as the sea-level reference; taps hold Setting within 970..1040.
	 */
	public float pressure_value = 0, alti = 0, Setting = 1013;// value in hPa

	/**
	 * Parallel arrays, where index i holds the name, latitude and longitude of the i-th record in
	 * file order; the 50 slots bound how many records load.
	 */
	public String[] MyName = new String[50];	
	public double[] Longitude = new double[50];
	public double[] Latitude = new double[50];
	
	// Where is the file
	public File folder;
	
	/**
	 * Writer for points.txt; it is opened in append mode for each write and closed straight after.
	 */
	public FileWriter fos;
	
	/**
	 * MAJ, set to 1 by the keyboard OK key, asks the next frame to append MyInput at the current
	 * position and reload; MARK is 1 while the keyboard is open.
	 */
	public int MAJ = 0, MARK = 0, CANCEL = 0;
	/**
	 * test and test1 are scratch strings for formatted numbers, reused throughout a frame; MyInput
	 * is the name being typed.
	 */
	public String test, test1, MyInput = "";

	/**
	 * A single rectangle is reused for every rounded box, and each use sets it first.
	 */
	final RectF rect = new RectF();
			
    /**
     * Runs on each GPS fix and only stores values that the next frame reads.
     */
    private final LocationListener locationListener = new LocationListener() {

    public void onLocationChanged(Location location) {
    	
       // This object only marks that a fix has arrived; only its null checks in onDraw use it.
       My_MOB = new Location("");
       // Declination depends on position, altitude and time, so all three are passed;
       // getDeclination gives degrees east of true north.
       GeomagneticField geoField = new GeomagneticField((float) location.getLatitude(),
               													    (float) location.getLongitude(),
               													    (float) location.getAltitude(),
                								System.currentTimeMillis());

        
       MyLatitude = location.getLatitude();
       MyLongitude = location.getLongitude();
       MyDeclination = geoField.getDeclination();
       // Course over ground from the fix; onDraw wraps it into 0..360 before printing it.
       Cap = location.getBearing();
      
       }
    
    public void onProviderDisabled(String provider) {
           }

    public void onProviderEnabled(String provider) {
           }

    public void onStatusChanged(String provider, int status, Bundle extras) {
           }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().getDecorView().setBackgroundColor(Color.BLACK);
				
		// The stopwatch starts counting when the activity is created.
		startTime = System.currentTimeMillis();
		
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Asks for GPS fixes at least 500 ms or 1 m apart; onDraw later asks again with a 5 m
		// distance.
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 1, locationListener);
		
		// The view draws only after onCreate returns, so Ecran, set below, is in place before the
		// first frame.
		setContentView(new RenderView(this));
		
		// The activity is locked to portrait; onDraw adds 90° to the dial and heading whenever
		// this rotation is not Surface.ROTATION_0.
		Ecran = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRotation();
				
		msensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		msensorManager.registerListener(this,msensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE),SensorManager.SENSOR_DELAY_FASTEST);
			
		msensorManager.registerListener(this,msensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),SensorManager.SENSOR_DELAY_GAME);
		
		Date Fecha = new Date();
		// kk gives the hour as 1 to 24 and Z appends the zone offset; the formatter uses the
		// device's default time zone, and the quoted text is printed as is.
		SimpleDateFormat MaDate = new SimpleDateFormat ("EEEE dd MMMM yyyy '- UTC' kk:mm Z");
	    String Affichage = MaDate.format(Fecha);

	   	setTitle("Alex Martin - "+Affichage);
	   	
	  	
    }

    // Sensors and GPS run only while the screen is shown. The next frame asks for GPS again.
    @Override
    protected void onRestart()
    {
        super.onRestart();
        msensorManager.registerListener(this,msensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE),SensorManager.SENSOR_DELAY_FASTEST);
        msensorManager.registerListener(this,msensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Passing only the listener drops both sensor registrations at once.
        msensorManager.unregisterListener(this);
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(locationListener);
    }
     
	/**
	 * Full-screen view that loads the images and the record file, draws every element from the
	 * activity's fields each frame, and maps ACTION_DOWN touches to zones measured from the screen
	 * centre.
	 */
	class RenderView extends View implements OnTouchListener 
	{  
		// setup bitmaps
		public Bitmap MonAvion, MonDirectionnel, MonIndex, MonIndexMOB, Diapo1, Diapo2, Diapo3,
		               Diapo4, Diapo5, Diapo6, Diapo7, Diapo8, MonClavier;
		
		// SCREEN
		public float height, width, widthPix, heightPix, X=36, Y=200;
		public String Heure, line = "", DEST = "";
		public float K = 1;
		public int Flag = 0, Flag_Menu = 0, Flag_Size = 0, Flag_Clavier = 0, Flag_GOTO = 0;

		public AssetManager mngr;
		
        public Point size = new Point();   
		public Paint paint = new Paint();
		public Matrix matrix1 = new Matrix();
		public Matrix matrix2 = new Matrix();
		public Matrix matrix3 = new Matrix();
		public Matrix matrix4 = new Matrix();
		
		// DATE - TIME
    	public Date d = new Date();
		  
		// CONSTRUCTEUR
    
		public RenderView(Context context) 
		{	
			super(context);
		
			setFocusable(true);
			setFocusableInTouchMode(true);
			setOnTouchListener(this);
			   
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
			
			AssetManager manager = context.getAssets();
			
    	  	// Lecture des Points
    	  // Code pour recuperer le point.txt
    	  // Where is the file
			mngr = getAssets();
    	  	// A one-record points.txt is seeded only when the folder itself is missing, so an
    	  	// existing folder without the file loads zero records.
    	  	folder = new File(Environment.getExternalStorageDirectory() + "/Trekking_points");

    	  	// Si le dossier n'existe pas
    	  	if(!folder.exists())
    	  	{
    	  		//Creer le dossier
    	  		folder.mkdir();

    	  		// Creer le point.txt
    	  		try {
    	  			// Append mode means the seed never truncates an existing file; each record is
    	  			// a name, a latitude and a longitude on three lines.
    	  			fos = new FileWriter(folder + "/points.txt", true); 
    	  			fos.write("MyHome"+ "\n");
    	  			fos.write("43.50000"+ "\n");
    	  			fos.write("1.50000"+ "\n");
    	  			fos.flush();
    	  			fos.close();
    	  		} catch (IOException exception) { }
    	  	}
		                
			try
		    { 
				BitmapFactory.Options options = new BitmapFactory.Options();	
				// The bitmap must be mutable because setPixel throws on an immutable one.
				options.inMutable = true;
				MonDirectionnel = BitmapFactory.decodeStream(manager.open("directionnel.png" ), null, options);
		    } 
		    catch (IOException e) {
		    }
	    
			// green pixels become transparent
			for (w = 0; w < MonDirectionnel.getWidth(); w++) 
		    {
				// The outer counter is the activity's w field, which is left equal to the bitmap
				// width afterwards; h here is a local.
				for (int h = 0; h < MonDirectionnel.getHeight(); h++) 
				{
					// Only pixels exactly equal to Color.GREEN, opaque pure green, are cleared;
					// pixels merely close to green stay.
					if (MonDirectionnel.getPixel(w, h) == Color.GREEN) 
					{
						MonDirectionnel.setPixel(w, h, Color.TRANSPARENT);
					}
				}
			}		    
		    	    	     
		    try
		    { 
		    	BitmapFactory.Options options = new BitmapFactory.Options();
		    	options.inMutable = true;
		    	MonIndexMOB = BitmapFactory.decodeStream(manager.open("index_mob.png"), null, options);
		    } 
		    catch (IOException e) {
		    }
		    
		    for (w = 0; w < MonIndexMOB.getWidth(); w++) 
		    {
				for (int h = 0; h < MonIndexMOB.getHeight(); h++) 
				{
					if (MonIndexMOB.getPixel(w, h) == Color.GREEN) 
					{
						MonIndexMOB.setPixel(w, h, Color.TRANSPARENT);
					}
				}
			}		    
		    	    	     
		    try
		    { 
		    	BitmapFactory.Options options = new BitmapFactory.Options();
		    	options.inMutable = true;
		    	MonClavier = BitmapFactory.decodeStream(manager.open("clavier.png"), null, options);
		    } 
		    catch (IOException e) {
		    }
		    
		    for (w = 0; w < MonClavier.getWidth(); w++) 
		    {
				for (int h = 0; h < MonClavier.getHeight(); h++) 
				{
					if (MonClavier.getPixel(w, h) == Color.GREEN) 
					{
						MonClavier.setPixel(w, h, Color.TRANSPARENT);
					}
				}
			}		    
			 		    
		    try
		    { InputStream is = manager.open("diapositive1.png");
		    // Help slides are decoded immutable and keep all their colours; Manual values 2 to 9
		    // show Diapo1 to Diapo8.
		    Diapo1 = BitmapFactory.decodeStream(is);
		    } 
		    catch (IOException e) {}
		    
		    try
		    { InputStream is = manager.open("diapositive2.png");
		    Diapo2 = BitmapFactory.decodeStream(is);
		    } 
		    catch (IOException e) {}
		    
		    try
		    { InputStream is = manager.open("diapositive3.png");
		    Diapo3 = BitmapFactory.decodeStream(is);
		    } 
		    catch (IOException e) {}
		    
		    try
		    { InputStream is = manager.open("diapositive4.png");
		    Diapo4 = BitmapFactory.decodeStream(is);
		    } 
		    catch (IOException e) {}
		    
		    try
		    { InputStream is = manager.open("diapositive5.png");
		    Diapo5 = BitmapFactory.decodeStream(is);
		    } 
		    catch (IOException e) {}
		    
		    try
		    { InputStream is = manager.open("diapositive6.png");
		    Diapo6 = BitmapFactory.decodeStream(is);
		    } 
		    catch (IOException e) {}
		    
		    try
		    { InputStream is = manager.open("diapositive7.png");
		    Diapo7 = BitmapFactory.decodeStream(is);
		    } 
		    catch (IOException e) {}
		    
		    try
		    { InputStream is = manager.open("diapositive8.png");
		    Diapo8 = BitmapFactory.decodeStream(is);
		    } 
		    catch (IOException e) {}   
		}
    	
		@Override
		public void onDraw(Canvas canvas)
		{	
			// Flag_Size limits this block to the first frame, when the display size is known;
			// widthPix and heightPix then anchor every position that is measured from the centre.
			if (Flag_Size == 0){
				Display display = getWindowManager().getDefaultDisplay(); 
			    display.getSize(size);
				widthPix = size.x;
				heightPix = size.y;
				
    	  	    // Lecture des Points
    	  	    
    	  	    Fiche = 0; NB_Fiches = 0;
    			
    			// Only the first 50 records fit the arrays; the rest of the file is not read.
    			try
    			{
    			   	// A missing file throws FileNotFoundException, which is an IOException, and
    			   	// leaves zero records.
    			   	BufferedReader br = new BufferedReader(new FileReader(folder + "/points.txt"));  
    			    
    			    // Each record is three lines: name, latitude, longitude, in decimal degrees. A
    			    // missing or non-numeric coordinate line ends the load at the record before it.
    			    // Fiche and NB_Fiches end equal to the record count.
    			    while(Fiche < MyName.length && (MyName[Fiche] = br.readLine()) != null)
    			    { // phrase terminee 
    			    // The loop condition stores the name before its coordinates are parsed. A
    			    // clean end of file therefore leaves null in MyName[NB_Fiches], while an early
    			    // stop leaves that partial record's name there; the listing's null checks read
    			    // these slots.
    			    Latitude[Fiche] = Double.parseDouble(br.readLine()); // prend la ligne
    			    Longitude[Fiche] = Double.parseDouble(br.readLine());
    			    Fiche++;
    			    NB_Fiches++;
    			    }
    			
    			    br.close();			   
    			}
    			catch (IOException | NumberFormatException | NullPointerException exception) { }
    			
    			// Set only after the read so later frames skip it; new records come in through the
    			// MAJ path.
    			Flag_Size = 1;
			}
			
			
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		    locationManager.requestLocationUpdates(
		                LocationManager.GPS_PROVIDER, 500, 5,locationListener);
		    		    
		    // Secondes is whole seconds since startTime. The rollover moves every whole minute
		    // passed since startTime into Minutes, also after frames were missed, e.g. in the
		    // background.
		    Secondes = (System.currentTimeMillis() - startTime)/1000;
		    
		    if(Secondes >= 60)
			  {
				// Integer division keeps only whole minutes: after 130 s, Secondes/60 is 2, so
				// startTime moves 120000 ms, Minutes grows by 2 and Secondes becomes 10.
				startTime = startTime + Secondes/60*60000;// RAZ le Chrono
				Minutes = Minutes + Secondes/60;
				Secondes = Secondes%60;
			  }
			
			// The record is written here on the drawing pass, and MAJ is cleared after the reload
			// so that each OK writes once.
			if(MAJ == 1){
				
				 try {
		  	    		// Ouvrir en mode append
		  	    		fos = new FileWriter(folder + "/points.txt", true); 
		  	    		// Inserer l'element
		  	    		fos.write(MyInput + "\n");
		  	    		// The position is the last fix, or 0.0 and 0.0 before any fix.
		  	    		// Double.toString can write small values in exponent form, e.g. 1.0E-4,
		  	    		// which parseDouble reads back. An empty MyInput writes an empty name
		  	    		// line, which still loads because readLine returns "" rather than null.
		  	    		fos.write(Double.toString(MyLatitude) + "\n");
		  	    		fos.write(Double.toString(MyLongitude) + "\n");
		  	    		fos.flush();
		  	    		fos.close();
		  	    	} catch (IOException exception) { }
			
				// Re-reading the whole file rebuilds the arrays, so the new record lands at index
				// NB_Fiches-1 if the file held fewer than 50 records before it.
				Fiche = 0; NB_Fiches = 0;
				
    			// Only the first 50 records fit the arrays; the rest of the file is not read.
    			try
    			{
    			   	BufferedReader br = new BufferedReader(new FileReader(folder + "/points.txt"));  
    			    
    			    while(Fiche < MyName.length && (MyName[Fiche] = br.readLine()) != null)
    			    { // phrase terminee 
    			    Latitude[Fiche] = Double.parseDouble(br.readLine()); // prend la ligne
    			    Longitude[Fiche] = Double.parseDouble(br.readLine());
    			    Fiche++;
    			    NB_Fiches++;
    			    }
    			
    			    br.close();			   
    			    
    			}
    			catch (IOException | NumberFormatException | NullPointerException exception) { }
    			
				MAJ = 0; 
			}
			
			// CALCUL MOB
			
			
			if(MOB >= NB_Fiches && My_MOB != null){ 
				// The first-fix slot is filled only when MOB is at or past the record count. With
				// the seeded one-record file, NB_Fiches is 1, so slot 1 gets the position; while
				// two or more records are loaded, this does not run.
				Latitude[MOB] = MyLatitude;
				Longitude[MOB] = MyLongitude;
				
				// Setting -1 stops this from running again, since NB_Fiches is never negative.
				MOB = -1;
						
			}
						
			// A fix is needed first; until then, Cap_MOB and MOB_Distance keep their last values
			// (0 at start), and the marker and text use those.
			if(My_MOB != null && GO >= 0)
      	  	{
				
				  // Initial great-circle bearing from the fix to record GO, with degrees turned
				  // into radians. For example, from 0,0 to 0,1, MOB_Y is sin 1°, about 0.01745,
				  // and MOB_X is 0, so atan2 gives 90°, due east.
				  MOB_Y = sin((Longitude[GO]-MyLongitude)*PI/180)*cos(Latitude[GO]*PI/180);
		          MOB_X = cos(MyLatitude*PI/180)*sin(Latitude[GO]*PI/180)- sin(MyLatitude*PI/180)*cos(Latitude[GO]*PI/180)*cos((Longitude[GO]-MyLongitude)*PI/180);
		          Cap_MOB = atan2(MOB_Y, MOB_X);
		          Cap_MOB = Cap_MOB*180/PI;
		          // After conversion, atan2 gives -180..180 degrees; adding 360 to negative values
		          // yields 0..360, e.g. -45 becomes 315.
		          if(Cap_MOB < 0) Cap_MOB = Cap_MOB + 360;
		          // Spherical law of cosines: acos gives the central angle in radians, and
		          // 3444*1852 = 6,378,288 turns it into metres, so 0.001 rad reads as about 6378
		          // m. The cosine is held at most 1, which rounding passes for equal points.
		          MOB_Distance = (float)(acos(Math.min(1, sin(MyLatitude*PI/180)*sin(Latitude[GO]*PI/180)+cos(MyLatitude*PI/180)*cos(Latitude[GO]*PI/180)*cos((MyLongitude-Longitude[GO])*PI/180)))*(3444)*(1852));
      	  	}
			
	    	paint.setColor(Color.LTGRAY);
	    	// A 260 px cross marks the screen centre, from which the dial, marker and keyboard
	    	// offsets are measured.
	    	canvas.drawLine((widthPix/2),(heightPix/2)-130,(widthPix/2),(heightPix/2)+130, paint);
	    	paint.setColor(Color.LTGRAY);
	    	canvas.drawLine((widthPix/2)-130,(heightPix/2),(widthPix/2)+130,(heightPix/2), paint);
	    	
			paint.setAlpha(255);	

			
			// BOUSSOLE                         
   
			
			matrix1.reset();
		 
			// The dial turns about the bitmap's own centre in whole degrees. With heading 30,
			// Azimuth is -30 and the dial turns 30° counter-clockwise, since positive angles turn
			// clockwise on screen.
			if(Ecran == Surface.ROTATION_0) matrix1.postRotate(Math.round(Azimuth),MonDirectionnel.getWidth()/2, MonDirectionnel.getHeight()/2);
			else matrix1.postRotate(Math.round(Azimuth + 90),MonDirectionnel.getWidth()/2, MonDirectionnel.getHeight()/2);
		 
			matrix1.postScale(0.7f, 0.7f);
			// Rotating about the centre keeps it at half the bitmap size, and the 0.7 scale moves
			// it to 0.35 of the size; translating by the screen centre minus that puts the dial
			// centre on the screen centre, e.g. a 400 px bitmap shifts by widthPix/2 - 140.
			matrix1.postTranslate((widthPix/2) - (MonDirectionnel.getWidth()/2)*0.7f, (heightPix/2) - (MonDirectionnel.getHeight()/2)*0.7f);
			canvas.drawBitmap(MonDirectionnel, matrix1, paint);
					  
			
			// MOB
		
			matrix3.reset();
				 
			matrix3.postScale(0.06f, 0.06f);
				 
			if(Ecran == Surface.ROTATION_0) 
			{
			// The marker sits on a 200 px circle at the bearing relative to the device heading,
			// and subtracting 90 turns screen angle 0, which points right, so that it points up.
			// For example, bearing 90 with heading 0 gives angle 0, at centre x + 200. The
			// translate places the scaled icon's top-left corner on that point.
			matrix3.postTranslate(
			(widthPix/2)+(200*(float)cos(((Cap_MOB+Azimuth)-90)*PI/180)),
			(heightPix/2)+(200*(float)sin(((Cap_MOB+Azimuth)-90)*PI/180)));
			}
			else 
			{
			matrix3.postTranslate(
			(widthPix/2)+(200*(float)cos(((Cap_MOB+Azimuth))*PI/180)),
			(heightPix/2)+(200*(float)sin(((Cap_MOB+Azimuth))*PI/180)));
			}
				 
			canvas.drawBitmap(MonIndexMOB, matrix3, paint);
					
			
				// Diaposistif
			
			paint.setTextAlign(Align.CENTER);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.GREEN);
			// setAlpha follows setColor because setColor also replaces the alpha channel.
			paint.setAlpha(100);
			
			// HELP button box, 120 by 80 px, right of and above the centre; the same box is
			// painted again near the end of the frame.
			rect.set(((widthPix/2)+240),((heightPix/2)-270),((widthPix/2)+360),((heightPix/2)-190));
			canvas.drawRoundRect(rect, 10, 10, paint);
			
			paint.setTextSize(40);
			paint.setAlpha(255);
			paint.setColor(Color.BLACK);
			canvas.drawText("HELP", ((widthPix/2)+298),((heightPix/2)-216), paint); 
			paint.setColor(Color.GREEN);
			canvas.drawText("HELP", ((widthPix/2)+300),((heightPix/2)-214), paint);
				
			// CLAVIER
			if(MARK == 0)
			{
				// The MARK button appears only while the keyboard is closed: a translucent fill,
				// then an outline stroked over the same rectangle.
				paint.setColor(Color.GRAY);
				paint.setAlpha(100);
				
				rect.set(((widthPix/2)-366),((heightPix/2)-270),((widthPix/2)-234),((heightPix/2)-190));
				canvas.drawRoundRect(rect, 10, 10, paint);
				
				paint.setColor(Color.LTGRAY);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(4);
				paint.setAlpha(255);
				
				rect.set(((widthPix/2)-366),((heightPix/2)-270),((widthPix/2)-234),((heightPix/2)-190));
				canvas.drawRoundRect(rect, 10, 10, paint);
				
				paint.setTextSize(40);
				paint.setStrokeWidth(2);
				paint.setAlpha(255);
				paint.setColor(Color.BLACK);
				// Each label is drawn twice, first in black 2 px up and left as a shadow, then in
				// its colour.
				canvas.drawText("MARK", ((widthPix/2)-304),((heightPix/2)-216), paint); 
				paint.setColor(Color.LTGRAY);
				canvas.drawText("MARK", ((widthPix/2)-302),((heightPix/2)-214), paint); 
			}
			
			// INFO
			
			paint.setColor(Color.GREEN); 
			paint.setTextSize(30);
		    // Declination to one decimal place, with its sign as the magnetic model gives it.
		    test = String.format("%.1f", MyDeclination);
			canvas.drawText("var. "+test+"°", ((widthPix/2)),((heightPix/2)+260), paint);
			
			
			paint.setStrokeWidth(1);
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(30);
			
			// CLAVIER INPUT
			
			if(MARK == 1){
			
			paint.setColor(Color.GRAY);
			paint.setAlpha(100);
			
			// CANCEL box below the centre; its touch zone in onTouch spans the same x range and
			// runs from 160 to 240 px below the centre.
			rect.set(((widthPix/2)-366),((heightPix/2)+165),((widthPix/2)-234),((heightPix/2)+245));
			canvas.drawRoundRect(rect, 10, 10, paint);
			
			paint.setColor(Color.LTGRAY);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(4);
			paint.setAlpha(255);
			rect.set(((widthPix/2)-366),((heightPix/2)+165),((widthPix/2)-234),((heightPix/2)+245));
			canvas.drawRoundRect(rect, 10, 10, paint);
			
			paint.setTextSize(35);
			paint.setColor(Color.BLACK);
			canvas.drawText("CANCEL", ((widthPix/2)-303),((heightPix/2)+220), paint); 
			paint.setColor(Color.YELLOW);
			canvas.drawText("CANCEL", ((widthPix/2)-301),((heightPix/2)+218), paint);
				
				// MyInput is cleared only on the first frame after the keyboard opens; setting
				// Flag to 1 below keeps typed text on later frames, and OK sets it back to 0.
				if(Flag == 0)MyInput = "";
						
				matrix2.reset();
				
				matrix2.postRotate(0, MonClavier.getWidth()/2, MonClavier.getHeight()/2);
			 
				matrix2.postScale(0.85f, 0.85f);
				// The keyboard image is scaled 0.85 with its top-left corner 385 px left of and
				// 250 px below the centre; onTouch measures its key rows and columns from the same
				// centre.
				matrix2.postTranslate((widthPix/2) - 385, (heightPix/2) + 250);
				canvas.drawBitmap(MonClavier, matrix2, paint);
						
				paint.setAlpha(255);
				paint.setColor(Color.LTGRAY);
				paint.setStyle(Paint.Style.FILL);
				rect.set(((widthPix/2)-200),((heightPix/2)+200),((widthPix/2)+200),((heightPix/2)+250));
				canvas.drawRoundRect(rect, 10, 10, paint);
				
				paint.setColor(Color.WHITE);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(4);
				rect.set(((widthPix/2)-200),((heightPix/2)+200),((widthPix/2)+200),((heightPix/2)+250));
				canvas.drawRoundRect(rect, 10, 10, paint);
				
				paint.setColor(Color.RED);
				paint.setStrokeWidth(1);
				paint.setTextAlign(Align.CENTER);
				// The typed name is centred in the input box, red on light grey.
				canvas.drawText(MyInput, (widthPix/2),(heightPix/2)+232, paint);
				Flag = 1;
			}
			
			
			paint.setTextSize(40);
			paint.setColor(Color.RED);
			// The sign stays in the number next to the hemisphere letter, e.g. -1.5 prints as
			// -1.50000.
			test = String.format("%.5f", MyLatitude);
			test1 = String.format("%.5f", MyLongitude);
		
			// NE
			if(MyLatitude>=0 && MyLongitude>=0)
				canvas.drawText("Location N "+test+"°   E "+test1+"°", ((widthPix/2)),((heightPix/2)-350), paint);
		
			// SE
			if(MyLatitude<0 && MyLongitude>=0)
				canvas.drawText("Location S "+test+"°   E "+test1+"°", ((widthPix/2)),((heightPix/2)-350), paint); 
			
			//NW
			if(MyLatitude>=0 && MyLongitude<0)
				canvas.drawText("Location N "+test+"°   W "+test1+"°", ((widthPix/2)),((heightPix/2)-350), paint); 
		
			// SW
			if(MyLatitude<0 && MyLongitude<0)
				canvas.drawText("Location S "+test+"°   W "+test1+"°", ((widthPix/2)),((heightPix/2)-350), paint);		
				
			// CHRONO
						
			paint.setColor(Color.CYAN);
			// Unlike the rest, both stopwatch texts sit at fixed pixel positions rather than
			// offsets from the centre. Seconds are not padded, so 65 s reads 1:5.
			canvas.drawText("Chrono", 1200, 50, paint);
			canvas.drawText(Minutes+":"+Secondes, 720, 780, paint);
				
			
			// Azimuth
				
			paint.setColor(Color.WHITE);	
			
			if(Ecran == Surface.ROTATION_0)
			{
				// -Azimuth is the sensor heading, 0..360, printed as a whole number.
				test = String.format("%.0f", -Azimuth);	
			}
			else
			{
				// With a turned display, 90 is subtracted and negatives are wrapped: heading 30
				// gives -60, then 360 - (-30) - 90 = 300.
				test = String.format("%.0f", -Azimuth - 90);	
				if((-Azimuth - 90)<0)
				{
					test = String.format("%.0f", 360 - Azimuth - 90);	
				}
			}	
			canvas.drawText(test+"°", ((widthPix/2)),((heightPix/2)-240) , paint);
			
			// MOB INFO
			
			paint.setColor(Color.MAGENTA);
			
			test = String.format("%.0f", MOB_Distance);	
			// The bearing is cut to whole degrees and the distance rounded to the metre, e.g.
			// "315° / 1250 m".
			canvas.drawText((int)Cap_MOB+"°"+" / "+test+" m", ((widthPix/2)),((heightPix/2)-295), paint);
			
			
			// One wrap each way brings the GPS course into 0..360, e.g. 370 becomes 10 and -10
			// becomes 350.
			if(Cap >= 360.0){
				Cap = Cap - 360.0;
			}

			if(Cap < 0.0){
				Cap = Cap + 360.0;
			}
			
			// MENU ALTI & PRESSION
			
			if(msensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE)!= null)
			{
				// The barometer lines appear only on devices that report a pressure sensor.
				paint.setColor(Color.CYAN);
				paint.setTextSize(30);	
				canvas.drawText("Pressure "+String.valueOf((int)pressure_value)+"hPa", ((widthPix/2)),((heightPix/2)+60), paint);
				canvas.drawText((int)Setting+"hPa", ((widthPix/2)),((heightPix/2)-30), paint);
				// alti is in feet, so 0.3048 converts it back to metres: 100 m is stored as about
				// 328.08 ft, and the product, about 99.999, is truncated by the int cast to 99.
				canvas.drawText("Altitude "+String.valueOf((int)(alti*0.3048))+"m", ((widthPix/2)),((heightPix/2)-80), paint);
			}
		 
		    // GO TO
		    paint.setTextSize(40);
		    paint.setAlpha(255);
		    paint.setStyle(Paint.Style.FILL);
		    
		    paint.setColor(Color.BLACK);
			// The record panel sits at fixed pixels at the top, matching the tap zone for Y under
			// 240.
			rect.set(5,15,795,200);
			canvas.drawRoundRect(rect, 10, 10, paint);
			
		    paint.setColor(Color.DKGRAY);
			rect.set(10,20,790,185);
			canvas.drawRoundRect(rect, 10, 10, paint);
			
			paint.setAlpha(60);
			paint.setColor(Color.WHITE);
			rect.set(25,80,775,135);
			canvas.drawRoundRect(rect, 10, 10, paint);

		    paint.setTextAlign(Align.CENTER);
			
			paint.setAlpha(255);
			paint.setTextSize(35);
			
			// GO > 0 stops the previous-record line from indexing -1; it shows record GO-1 in grey
			// at y 65.
			if(GO > 0 && MyName[GO-1] != null)
			{		
				paint.setColor(Color.LTGRAY);
				        
				test = String.format("%.5f", Latitude[GO-1]);
				test1 = String.format("%.5f", Longitude[GO-1]);	
				
				// North-East
				if(Latitude[GO-1] >= 0 && Longitude[GO-1] >= 0)
				canvas.drawText(""+MyName[GO-1]+ " " + "N " + test + "°" + "  " + "E " + test1 + "°" , ((widthPix/2)), 65, paint);
				
				// South-East
				if(Latitude[GO-1] < 0 && Longitude[GO-1] >= 0)
				canvas.drawText(""+MyName[GO-1]+ " " + "S " + test + "°" + "  " + "E " + test1 + "°" , ((widthPix/2)), 65, paint);
					
				// North-West
				if(Latitude[GO-1] >= 0 && Longitude[GO-1] < 0)	
				canvas.drawText(""+MyName[GO-1]+ " " + "N " + test + "°" + "  " + "W " + test1 + "°" , ((widthPix/2)), 65, paint);
				
				// South-West
				if(Latitude[GO-1] < 0 && Longitude[GO-1] < 0)	
				canvas.drawText(""+MyName[GO-1]+ " " + "S " + test + "°" + "  " + "W " + test1 + "°" , ((widthPix/2)), 65, paint);		
				
			}
			
			// The selected record prints in blue at y 120; a null name, as with no records loaded,
			// skips it.
			if(MyName[GO] != null)
		    {		
				paint.setColor(Color.BLUE);
				        
				test = String.format("%.5f", Latitude[GO]);
				test1 = String.format("%.5f", Longitude[GO]);	
				
				// North-East
				if(Latitude[GO] >= 0 && Longitude[GO] >= 0)
				canvas.drawText(""+MyName[GO]+ " " + "N " + test + "°" + "  " + "E " + test1 + "°", ((widthPix/2)), 120, paint);
				
				// South-East
				if(Latitude[GO] < 0 && Longitude[GO] >= 0)
				canvas.drawText(""+MyName[GO]+ " " + "S " + test + "°" + "  " + "E " + test1 + "°", ((widthPix/2)), 120, paint);
					
				// North-West
				if(Latitude[GO] >= 0 && Longitude[GO] < 0)	
				canvas.drawText(""+MyName[GO]+ " " + "N " + test + "°" + " " + "W " + test1 + "°", ((widthPix/2)), 120, paint);
				
				// South-West
				if(Latitude[GO] < 0 && Longitude[GO] < 0)	
				canvas.drawText(""+MyName[GO]+ " " + "S " + test + "°" + "   " + "W " + test1 + "°", ((widthPix/2)), 120, paint);		
		    }
																	    
			// GO+1 < NB_Fiches restricts the next line to loaded records, so a slot past the
			// count, such as a filled first-fix slot, is not listed.
			if(GO+1 < NB_Fiches && MyName[GO+1] != null)
		    {		
				paint.setColor(Color.LTGRAY);
				test = String.format("%.5f", Latitude[GO+1]);
				test1 = String.format("%.5f", Longitude[GO+1]);	
				
				// North-East
				if(Latitude[GO+1] >= 0 && Longitude[GO+1] >= 0)
				canvas.drawText(""+MyName[GO+1]+ " " + "N " + test + "°" + "  " + "E " + test1 + "°", ((widthPix/2)), 170, paint);
				
				// South-East
				if(Latitude[GO+1] < 0 && Longitude[GO+1] >= 0)
				canvas.drawText(""+MyName[GO+1]+ " " + "S " + test + "°" + "  " + "E " + test1 + "°", ((widthPix/2)), 170, paint);
					
				// North-West
				if(Latitude[GO+1] >= 0 && Longitude[GO+1] < 0)	
				canvas.drawText(""+MyName[GO+1]+ " " + "N " + test + "°" + "  " + "W " + test1 + "°", ((widthPix/2)), 170, paint);
				
				// South-West
				if(Latitude[GO+1] < 0 && Longitude[GO+1] < 0)	
				canvas.drawText(""+MyName[GO+1]+ " " + "S " + test + "°" + "  " + "W " + test1 + "°", ((widthPix/2)), 170, paint);		
		    }										
			
			
			paint.setColor(Color.rgb(250, 140, 150));
			canvas.drawText("GPS Hdg",90,(heightPix/2)-70 , paint);
			// GPS course as a whole number, already wrapped into 0..360 above.
			canvas.drawText((int)Cap+"°",90,(heightPix/2)-30 , paint);
				
				
			// DIAPOSITIFS
				
			if(Manual > 1)
			{
				// Manual n draws Diapo n-1, turned 90° about its centre and scaled 1.1, then
				// shifted by the screen centre minus half its size, plus 60 px further left and
				// 120 px further up.
				if(Manual == 2)
				{
					matrix4.reset();
					matrix4.postRotate(90,Diapo1.getWidth()/2, Diapo1.getHeight()/2);
					matrix4.postScale(1.1f,1.1f);
					matrix4.postTranslate((widthPix/2)-Diapo1.getWidth()/2-60, (heightPix/2)-Diapo1.getHeight()/2-120);
					canvas.drawBitmap(Diapo1, matrix4, paint);	
				}
						
				if(Manual == 3)
				{
					matrix4.reset();
					matrix4.postRotate(90,Diapo2.getWidth()/2, Diapo2.getHeight()/2);
					matrix4.postScale(1.1f,1.1f);
					matrix4.postTranslate((widthPix/2)-Diapo2.getWidth()/2-60, (heightPix/2)-Diapo2.getHeight()/2-120);
					canvas.drawBitmap(Diapo2, matrix4, paint);	
				}
						
				if(Manual == 4)
				{
					matrix4.reset();
					matrix4.postRotate(90,Diapo3.getWidth()/2, Diapo3.getHeight()/2);
					matrix4.postScale(1.1f,1.1f);
					matrix4.postTranslate((widthPix/2)-Diapo3.getWidth()/2-60, (heightPix/2)-Diapo3.getHeight()/2-120);
					canvas.drawBitmap(Diapo3, matrix4, paint);	
				}
						
				if(Manual == 5)
				{
					matrix4.reset();
					matrix4.postRotate(90,Diapo4.getWidth()/2,Diapo4.getHeight()/2);
					matrix4.postScale(1.1f,1.1f);
					matrix4.postTranslate((widthPix/2)-Diapo4.getWidth()/2-60, (heightPix/2)-Diapo4.getHeight()/2-120);
					canvas.drawBitmap(Diapo4, matrix4, paint);	
				}
						
				if(Manual == 6)
				{
					matrix4.reset();
					matrix4.postRotate(90,Diapo5.getWidth()/2, Diapo5.getHeight()/2);
					matrix4.postScale(1.1f,1.1f);
					matrix4.postTranslate((widthPix/2)-Diapo5.getWidth()/2-60, (heightPix/2)-Diapo5.getHeight()/2-120);
					canvas.drawBitmap(Diapo5, matrix4, paint);	
				}
						
				if(Manual == 7)
				{
					matrix4.reset();
					matrix4.postRotate(90,Diapo6.getWidth()/2, Diapo6.getHeight()/2);
					matrix4.postScale(1.1f,1.1f);
					matrix4.postTranslate((widthPix/2)-Diapo6.getWidth()/2-60, (heightPix/2)-Diapo6.getHeight()/2-120);
					canvas.drawBitmap(Diapo6, matrix4, paint);	
				}
						
				if(Manual == 8)
				{
					matrix4.reset();
					matrix4.postRotate(90,Diapo7.getWidth()/2, Diapo7.getHeight()/2);
					matrix4.postScale(1.1f,1.1f);
					matrix4.postTranslate((widthPix/2)-Diapo7.getWidth()/2-60, (heightPix/2)-Diapo7.getHeight()/2-120);
					canvas.drawBitmap(Diapo7, matrix4, paint);	
				}
						
				if(Manual == 9)
				{
					matrix4.reset();
					matrix4.postRotate(90,Diapo8.getWidth()/2, Diapo8.getHeight()/2);
					matrix4.postScale(1.1f,1.1f);
					matrix4.postTranslate((widthPix/2)-Diapo8.getWidth()/2-60, (heightPix/2)-Diapo8.getHeight()/2-120);
					canvas.drawBitmap(Diapo8, matrix4, paint);	
				}
								   
								  
			}
					
			
			// DIAPOSITIF BOUTON
			paint.setColor(Color.GREEN);
			
			// Drawn after the slides so the button stays on top of them; the setColor above has
			// restored full alpha.
			rect.set(((widthPix/2)+240),((heightPix/2)-270),((widthPix/2)+360),((heightPix/2)-190));
			canvas.drawRoundRect(rect, 10, 10, paint);
				
					
			paint.setStrokeWidth(0);
			paint.setTextSize(40);
			paint.setAlpha(255);
			
			// Manual 1 means no slide is shown, so the label reads HELP; on the slides it reads
			// NEXT.
			if(Manual == 1)
			{
				paint.setColor(Color.BLACK);
				canvas.drawText("HELP", ((widthPix/2)+298),((heightPix/2)-216), paint); 
				paint.setColor(Color.GREEN);
				canvas.drawText("HELP", ((widthPix/2)+300),((heightPix/2)-214), paint);
			}
			else
			{
				paint.setColor(Color.BLACK);
				canvas.drawText("NEXT", ((widthPix/2)+298),((heightPix/2)-216), paint); 
				paint.setColor(Color.GREEN);
				canvas.drawText("NEXT", ((widthPix/2)+300),((heightPix/2)-214), paint);	
			}		
			
			// Invalidating at the end of every draw queues the next one, so the view redraws
			// continuously and shows sensor and GPS changes without those callbacks touching it.
			invalidate();
	   
		}// end onDRAW
		
		// MOUSE
					
		public boolean onTouch(View view, MotionEvent event)
		{
			// Only ACTION_DOWN is handled; every zone test below runs for the same tap, and each
			// one whose box contains the point acts.
			switch (event.getAction()) 
	        {

	            case MotionEvent.ACTION_DOWN:
				X = event.getX();
	            Y = event.getY();
			
	            
	            if(MARK == 1){
		            // Key rows are bands about 46 px tall, starting 257 px below the centre. The
		            // ten columns are about 60 px wide at a pitch of roughly 77 px, starting 385
		            // px left of centre, and taps in the gaps add nothing.
		            if(Y > (heightPix/2)+257 && Y < (heightPix/2)+302) 
					{
					    if(X > (widthPix/2)-385 && X < (widthPix/2)-325)
						{
						MyInput = MyInput+"0";
						}
							
					    if(X > (widthPix/2)-309 && X < (widthPix/2)-249)
						{
						MyInput = MyInput+"1";
						}
							
					    if(X > (widthPix/2)-233 && X < (widthPix/2)-171)
						{
						MyInput = MyInput+"2";
						}
							
					    if(X > (widthPix/2)-156 && X < (widthPix/2)-94)
						{
						MyInput = MyInput+"3";
						}
							
					    if(X > (widthPix/2)-77 && X < (widthPix/2)-17)
						{
						MyInput = MyInput+"4";
						}
							
					    if(X > (widthPix/2)+3 && X < (widthPix/2)+62)
						{
						MyInput = MyInput+"5";
						}
							
					    if(X > (widthPix/2)+79 && X < (widthPix/2)+141)
						{
						MyInput = MyInput+"6";
						}
							
					    if(X > (widthPix/2)+156 && X < (widthPix/2)+218)
						{
						MyInput = MyInput+"7";
						}
							
					    if(X > (widthPix/2)+234 && X < (widthPix/2)+294)
						{
						MyInput = MyInput+"8";
						}
							
					    if(X > (widthPix/2)+310 && X < (widthPix/2)+367)
						{
						MyInput = MyInput+"9";
						}
							
						}
					// Second row: Q to P across the same column bands.
					if(Y > (heightPix/2)+314 && Y < (heightPix/2)+360) 
					{
					    if(X > (widthPix/2)-385 && X < (widthPix/2)-325)
						{
						MyInput = MyInput+"Q";
						}
							
					    if(X > (widthPix/2)-309 && X < (widthPix/2)-249)
						{
						MyInput = MyInput+"W";
						}
							
					    if(X > (widthPix/2)-233 && X < (widthPix/2)-171)
						{
						MyInput = MyInput+"E";
						}
							
					    if(X > (widthPix/2)-156 && X < (widthPix/2)-94)
						{
						MyInput = MyInput+"R";
						}
							
					    if(X > (widthPix/2)-77 && X < (widthPix/2)-17)
						{
						MyInput = MyInput+"T";
						}
							
					    if(X > (widthPix/2)+3 && X < (widthPix/2)+62)
						{
						MyInput = MyInput+"Y";
						}
							
					    if(X > (widthPix/2)+79 && X < (widthPix/2)+141)
						{
						MyInput = MyInput+"U";
						}
							
					    if(X > (widthPix/2)+156 && X < (widthPix/2)+218)
						{
						MyInput = MyInput+"I";
						}
							
					    if(X > (widthPix/2)+234 && X < (widthPix/2)+294)
						{
						MyInput = MyInput+"O";
						}
							
					    if(X > (widthPix/2)+310 && X < (widthPix/2)+367)
						{
						MyInput = MyInput+"P";
						}
							
						}
					// Third row: A to L, with the tenth key acting as backspace.
					if(Y > (heightPix/2)+372 && Y < (heightPix/2)+418) 
					{
					    if(X > (widthPix/2)-385 && X < (widthPix/2)-325)
						{
						MyInput = MyInput+"A";
						}
							
					    if(X > (widthPix/2)-309 && X < (widthPix/2)-249)
						{
						MyInput = MyInput+"S";
						}
							
					    if(X > (widthPix/2)-233 && X < (widthPix/2)-171)
						{
						MyInput = MyInput+"D";
						}
							
					    if(X > (widthPix/2)-156 && X < (widthPix/2)-94)
						{
						MyInput = MyInput+"F";
						}
							
					    if(X > (widthPix/2)-77 && X < (widthPix/2)-17)
						{
						MyInput = MyInput+"G";
						}
							
					    if(X > (widthPix/2)+3 && X < (widthPix/2)+62)
						{
						MyInput = MyInput+"H";
						}
							
					    if(X > (widthPix/2)+79 && X < (widthPix/2)+141)
						{
						MyInput = MyInput+"J";
						}
							
					    if(X > (widthPix/2)+156 && X < (widthPix/2)+218)
						{
						MyInput = MyInput+"K";
						}
							
					    if(X > (widthPix/2)+234 && X < (widthPix/2)+294)
						{
						MyInput = MyInput+"L";
						}
							
					    if(X > (widthPix/2)+310 && X < (widthPix/2)+367)
						{
							// backspace
							if(MyInput.length()-1 >= 0)
							MyInput = MyInput.substring(0,MyInput.length()-1);
						}
							
						}
					// Bottom row: Z to M, then space, hyphen and the OK key.
					if(Y > (heightPix/2)+430 && Y < (heightPix/2)+476) 
					{
					    if(X > (widthPix/2)-385 && X < (widthPix/2)-325)
						{
						MyInput = MyInput+"Z";
						}
							
					    if(X > (widthPix/2)-309 && X < (widthPix/2)-249)
						{
						MyInput = MyInput+"X";
						}
							
					    if(X > (widthPix/2)-233 && X < (widthPix/2)-171)
						{
						MyInput = MyInput+"C";
						}
							
					    if(X > (widthPix/2)-156 && X < (widthPix/2)-94)
						{
						MyInput = MyInput+"V";
						}
							
					    if(X > (widthPix/2)-77 && X < (widthPix/2)-17)
						{
						MyInput = MyInput+"B";
						}
							
					    if(X > (widthPix/2)+3 && X < (widthPix/2)+62)
						{
						MyInput = MyInput+"N";
						}
							
					    if(X > (widthPix/2)+79 && X < (widthPix/2)+141)
						{
						MyInput = MyInput+"M";
						}
							
					    if(X > (widthPix/2)+156 && X < (widthPix/2)+218)
						{
						MyInput = MyInput+" ";
						}
							
					    if(X > (widthPix/2)+234 && X < (widthPix/2)+294)
						{
						MyInput = MyInput+"-";
						}
							
					    if(X > (widthPix/2)+310 && X < (widthPix/2)+367)
						{
						// OK closes the keyboard and sets MAJ so the next frame appends the
						// record; Flag 0 makes the next opening start with empty input.
						MAJ = 1;
						MARK = 0;
						Flag = 0;
						}
						//OK
					}
				}
	            // The MARK zone lies a few pixels inside the drawn box. A tap that opens the
	            // keyboard types nothing, because the key tests above ran while MARK was still 0.
	            if(X < ((widthPix/2)-240) && X > ((widthPix/2)-360) && Y > ((heightPix/2)-270) && Y < ((heightPix/2)-190))
	            {
					if(MARK == 0)MARK = 1;  
	            }
	            
	            if(X > ((widthPix/2)-366) && X < ((widthPix/2)-234) && Y < ((heightPix/2)+240) && Y > ((heightPix/2)+160))
	            {
					// CANCEL discards the typed text and closes the keyboard without writing
					// anything.
					if(MARK == 1){
						MyInput = "";
						MARK = 0;
					}
				
	            }
	            
	            // Taps in the top 240 px step through the records: the left half goes back, the
	            // right half forward. GO is held between 0 and the last record, NB_Fiches-1.
	            if(Y < 240){
					
	                	// A tap exactly on the centre column runs neither branch.
	                	if (X < (widthPix/2)){
							
								GO = GO -1;
								if(GO < 0) GO = 0;
						}
								
	                if(X > (widthPix/2)){
								
								GO = GO +1;
								// With no records, NB_Fiches-1 is -1, so the next line brings GO
								// back to 0.
								if(GO > NB_Fiches-1) GO = NB_Fiches-1;
								if(GO < 0) GO = 0;
	                	} 
	    			}
	                
	            if(X < ((widthPix/2)+360) && X > ((widthPix/2)+240) && Y > ((heightPix/2)+40) && Y < ((heightPix/2)+200))
	            {  
					// Stopwatch reset zone, right of centre, from 40 to 200 px below it.
					startTime = System.currentTimeMillis();// RAZ le Chrono
					Minutes  = 0;
					Secondes  = 0;
	            }
	                
	            if(X < ((widthPix/2)+360) && X > ((widthPix/2)+240) && Y > ((heightPix/2)-270) && Y < ((heightPix/2)-190))
	            {
				   // Each tap advances one page; after page 9 it wraps to 1, which hides the
				   // slides.
				   Manual = Manual +1;
				   if(Manual > 9) Manual = 1;  
                }
	            
	            if(Flag_Clavier == 0)
	            if(Y > (heightPix/2)-160.0f && Y < (heightPix/2)+160.0f){ 
						
					// Within the 320 px square around the centre, the left half lowers the
					// sea-level reference by 1 hPa and the right half raises it; alti uses the new
					// value from the next pressure reading.
					if (X > (widthPix/2)-160.0f && X < (widthPix/2))
					{
						Setting = Setting - 1;
					}
							
					if (X < (widthPix/2)+160.0f && X > (widthPix/2))
					{
						Setting = Setting + 1;
					}
							
					// Clamped to 970..1040 hPa, so at 1040 a right-half tap leaves it at 1040.
					if (Setting > 1040)Setting = 1040;
					if (Setting < 970)Setting = 970;
						
				}
	            
	            
	            
	            invalidate();
	            break;
	     
	            default:
				
	                break;
				}
				// Returning false leaves the event unconsumed, so the view's own onTouchEvent also
				// receives it.
				return false;

		}
		// End Class RenderView
		
		
		
	}
	
	// FIN DE LA CLASS RENDERVIEW
	
	@Override 
	public void onSensorChanged( SensorEvent event)
	{
		
		  if(event.sensor.getType() == Sensor.TYPE_PRESSURE){
		  pressure_value = event.values[0];
		  // getAltitude gives metres from the barometric formula with Setting as sea-level
		  // pressure, and 3.2808 turns them into feet.
		  alti = SensorManager.getAltitude(Setting,pressure_value)*3.2808f;	
		  
		  }
		  
            // get the angle around the z-axis rotated
         if(event.sensor.getType() == Sensor.TYPE_ORIENTATION){
            // values[0] is the heading in degrees 0..360; it is negated so that rotating the dial
            // by Azimuth turns it against the device.
            Azimuth = -event.values[0];
           }
	}
	
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	
	}
	
}
