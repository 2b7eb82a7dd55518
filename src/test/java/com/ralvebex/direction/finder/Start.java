/*
 * Starts the activity, optionally feeds it a GPS fix parsed from the fix system property, then
 * draws the whole window into a bitmap and saves it as a PNG.
 */
package com.ralvebex.direction.finder;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric, and writes its screen to target/screen.png; not a test.
 * mvn -B test -Dtest=Start [-Dfix=LAT,LON]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp-port")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
	@Test
	public void start() throws Exception
	{
		Point_Direction_Finder app = Robolectric.buildActivity(Point_Direction_Finder.class).setup().get();
		String fix = System.getProperty("fix");
		if (fix != null)
		{
			// The property must be two comma-separated decimals, latitude first; anything else
			// throws and fails the run.
			String[] latLon = fix.split(",");
			Location location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(Double.parseDouble(latLon[0]));
			location.setLongitude(Double.parseDouble(latLon[1]));
			shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
			// Idling delivers the fix to the activity before the window is drawn.
			shadowOf(Looper.getMainLooper()).idle();
		}
		View decor = app.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		// The path is relative to the working directory, so the target folder must already exist.
		try (FileOutputStream out = new FileOutputStream("target/screen.png"))
		{
			// PNG is lossless, so the quality argument of 100 has no effect.
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
