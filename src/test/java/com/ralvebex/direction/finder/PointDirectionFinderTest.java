/*
 * Robolectric tests drive Point_Direction_Finder end to end: each test builds the activity through
 * start(), then feeds it input through tap(), fix() and sensorEvent(), and checks both the
 * activity's public fields and the strings its view draws. frame() is the only way drawn texts are
 * observed, so a test redraws after an input before asserting on text. The points file in external
 * storage is the state shared between the app and the tests: writePoints() prepares it before
 * start(), and tests read it back to check seeding and appended records.
 */
package com.ralvebex.direction.finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

/** What the app does, on the 800x1280 portrait screen, centre (400, 640). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp-port")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PointDirectionFinderTest
{
	/**
	 * Each record in the points file is three lines: name, latitude and longitude; the first test
	 * expects exactly this text on disk after a start with no file present.
	 */
	static final String SEED = "MyHome\n43.50000\n1.50000\n";

	final File points = new File(Environment.getExternalStorageDirectory(), "Trekking_points/points.txt");
	/**
	 * These three fields are reassigned on every start(), so a test can rewrite the file and start
	 * the app again.
	 */
	ActivityController<Point_Direction_Finder> controller;
	Point_Direction_Finder app;
	Point_Direction_Finder.RenderView view;

	/** Starts the app on a device with these sensors and draws its first frame, which loads the records. */
	void start(int... sensorTypes)
	{
		// Sensors are added to the shadow before setup() runs the lifecycle, so they already exist
		// when the activity is created and resumed.
		controller = Robolectric.buildActivity(Point_Direction_Finder.class);
		for (int type : sensorTypes)
			shadowOf(sensors(controller.get())).addSensor(ShadowSensor.newInstance(type));
		app = controller.setup().get();
		// The app's own view is the first child of the content frame; tests reach its matrices
		// directly through this reference.
		view = (Point_Direction_Finder.RenderView) ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
		frame();
	}

	static SensorManager sensors(Context context)
	{
		return (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	void writePoints(String records) throws Exception
	{
		// mkdirs() is needed because the file sits in a subfolder that may not exist yet.
		points.getParentFile().mkdirs();
		Files.writeString(points.toPath(), records);
	}

	/** Draws the window as the host does and returns the texts of the frame. */
	List<String> frame()
	{
		List<String> texts = new ArrayList<>();
		View decor = app.getWindow().getDecorView();
		// The anonymous Canvas records every string passed to the four-argument drawText overload
		// before drawing it; text drawn through other overloads is not captured.
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888))
		{
			@Override
			public void drawText(String text, float x, float y, Paint paint)
			{
				texts.add(text);
				super.drawText(text, x, y, paint);
			}
		});
		return texts;
	}

	void tap(float x, float y, int times)
	{
		// Each iteration is a lone ACTION_DOWN with no matching UP, so every iteration counts as a
		// separate press; times = 60 gives sixty steps.
		for (int i = 0; i < times; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	void fix(double latitude, double longitude, float bearing)
	{
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setBearing(bearing);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		// Idling the main looper delivers the queued location callback before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void sensorEvent(int type, float value)
	{
		SensorManager manager = sensors(app);
		Sensor sensor = manager.getDefaultSensor(type);
		// Only index 0 carries the reading; the orientation and pressure tests put their value
		// there.
		shadowOf(manager).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(sensor, new float[] {value, 0, 0}).build(), sensor);
	}

	@Test
	public void startSeedsPointsAndLoadsThem() throws Exception
	{
		start();
		assertEquals(SEED, Files.readString(points.toPath()));
		assertEquals(1, app.NB_Fiches);
		assertTrue(frame().contains("MyHome N 43.50000°  E 1.50000°"));
		assertTrue(app.getTitle().toString().startsWith("Alex Martin - "));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.getRequestedOrientation());

		// A record whose latitude is not a number is dropped, leaving only the seed.
		writePoints(SEED + "Bad\nnorth\n1\n");
		start();
		assertEquals(1, app.NB_Fiches);
		// A record cut short after its latitude is ignored as well.
		writePoints(SEED + "Cut\n1\n");
		start();
		assertEquals(1, app.NB_Fiches);
		// Sixty copies load as 50, so the list is capped; sixty forward taps then stop at index 49
		// instead of running past the end.
		writePoints(SEED.repeat(60));
		start();
		assertEquals(50, app.NB_Fiches);
		tap(600, 100, 60);
		assertEquals(49, app.GO);
		frame();
	}

	@Test
	public void gpsFixSetsPositionDeclinationAndHeading()
	{
		start();
		fix(-33.8688, 151.2093, 270);
		// The expected declination uses the same field model at altitude 0 and the current time,
		// so the 0.01 tolerance covers only float rounding.
		float declination = new GeomagneticField(-33.8688f, 151.2093f, 0, System.currentTimeMillis()).getDeclination();
		assertEquals(declination, app.MyDeclination, 0.01);
		List<String> texts = frame();
		// A southern latitude shows as S with its minus sign kept.
		assertTrue(texts.contains("Location S -33.86880°   E 151.20930°"));
		assertTrue(texts.contains(String.format("var. %.1f°", declination)));
		assertTrue(texts.contains("270°"));

		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Stopping must unregister the location listener, and resuming must register exactly one
		// again, not a duplicate.
		controller.pause().stop();
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
		controller.restart().resume();
		frame();
		assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
	}

	@Test
	public void bearingAndDistanceAfterTheFirstFix() throws Exception
	{
		writePoints(SEED + "Sydney\n-33.8688\n151.2093\nParis\n48.8566\n2.3522\n");
		start();
		// Two forward taps select index 2, Paris; before any fix the distance stays 0.
		tap(600, 100, 2);
		frame();
		assertEquals(0, app.MOB_Distance, 0);

		fix(43.6045, 1.4442, 0);
		List<String> texts = frame();
		float[] expected = new float[2];
		// distanceBetween puts the distance in metres at [0] and the initial bearing in degrees at
		// [1]; the bearing is checked within 0.5° and the distance within 1%.
		Location.distanceBetween(43.6045, 1.4442, 48.8566, 2.3522, expected);
		assertEquals(expected[1], app.Cap_MOB, 0.5);
		assertEquals(expected[0], app.MOB_Distance, expected[0] * 0.01);
		// The label is matched with the bearing truncated to whole degrees by the int cast.
		assertTrue(texts.contains(String.format("%d° / %.0f m", (int) app.Cap_MOB, app.MOB_Distance)));
		float[] marker = new float[9];
		view.matrix3.getValues(marker);
		// The marker's translation is expected to lie 200 px from the screen centre, whatever the
		// bearing.
		assertEquals(200, Math.hypot(marker[Matrix.MTRANS_X] - 400, marker[Matrix.MTRANS_Y] - 640), 0.5);
	}

	@Test
	public void compassTurnsTheDialAgainstTheHeading()
	{
		start(Sensor.TYPE_ORIENTATION);
		sensorEvent(Sensor.TYPE_ORIENTATION, 45);
		assertTrue(frame().contains("45°"));
		// {0, -1} points up in y-down screen coordinates, and atan2(x, -y) gives its clockwise
		// angle from up, so a 45° heading must turn the dial's north to -45°.
		float[] north = {0, -1};
		view.matrix1.mapVectors(north);
		assertEquals(-45, Math.toDegrees(Math.atan2(north[0], -north[1])), 0.5);

		controller.pause().stop();
		// After stop the activity must no longer listen to the sensor manager; the 90° reading
		// after restart shows it listens again.
		assertFalse(shadowOf(sensors(app)).hasListener(app));
		controller.restart().resume();
		sensorEvent(Sensor.TYPE_ORIENTATION, 90);
		assertTrue(frame().contains("90°"));
	}

	@Test
	public void topTapsBrowseTheRecordsWithinBounds() throws Exception
	{
		// Five records covering every hemisphere pair, so each N/S and E/W label form gets drawn.
		writePoints("A\n43.5\n1.5\nB\n1\n1\nC\n40.7128\n-74.006\nD\n-33.8688\n151.2093\nE\n-22.9068\n-43.1729\n");
		start();
		// Three forward taps make GO 3, and C, D and E are all drawn.
		tap(600, 100, 3);
		List<String> texts = frame();
		assertTrue(texts.contains("C N 40.71280°  W -74.00600°"));
		assertTrue(texts.contains("D S -33.86880°  E 151.20930°"));
		assertTrue(texts.contains("E S -22.90680°  W -43.17290°"));
		// One back tap makes GO 2; C's line is now drawn with a single space before W, so these
		// assertions depend on each line's exact spacing.
		tap(200, 100, 1);
		assertTrue(frame().contains("C N 40.71280° W -74.00600°"));

		// Three more back taps from 2 clamp at 0 instead of going negative.
		tap(200, 100, 3);
		assertEquals(0, app.GO);
		texts = frame();
		assertTrue(texts.contains("A N 43.50000°  E 1.50000°"));
		assertTrue(texts.contains("B N 1.00000°  E 1.00000°"));
		// Ten forward taps from 0 clamp at the last index, 4.
		tap(600, 100, 10);
		assertEquals(app.NB_Fiches - 1, app.GO);
		assertTrue(frame().contains("E S -22.90680°   W -43.17290°"));
	}

	@Test
	public void markAppendsTheTypedNameWithTheFix() throws Exception
	{
		start();
		fix(45.1, 5.7, 0);
		// This tap opens the name keypad, shown by its CANCEL label.
		tap(100, 410, 1);
		assertTrue(frame().contains("CANCEL"));
		// Delete on an empty input leaves it empty.
		tap(738, 1035, 1);
		assertEquals("", app.MyInput);
		// The next six taps type P, K, 1, space, - and Z in that order.
		tap(738, 977, 1);
		tap(587, 1035, 1);
		tap(121, 920, 1);
		tap(587, 1093, 1);
		tap(664, 1093, 1);
		tap(45, 1093, 1);
		assertEquals("PK1 -Z", app.MyInput);
		tap(738, 1035, 1);
		assertEquals("PK1 -", app.MyInput);

		// This tap stores the name with the current fix: the record is appended after the seed and
		// loaded as index 1.
		tap(738, 1093, 1);
		frame();
		assertEquals(SEED + "PK1 -\n45.1\n5.7\n", Files.readString(points.toPath()));
		assertEquals(2, app.NB_Fiches);
		assertEquals("PK1 -", app.MyName[1]);
	}

	@Test
	public void cancelDropsTheTypedText() throws Exception
	{
		start();
		tap(100, 410, 1);
		frame();
		// A key is typed before cancelling, so the check proves cancel clears input rather than
		// that nothing was ever typed.
		tap(45, 1035, 1);
		tap(100, 840, 1);
		frame();
		assertEquals("", app.MyInput);
		// Cancel also closes the keypad and leaves the file untouched.
		assertFalse(frame().contains("CANCEL"));
		assertEquals(SEED, Files.readString(points.toPath()));
	}

	@Test
	public void pressureGivesAltitudeAgainstAnAdjustableReference()
	{
		start(Sensor.TYPE_PRESSURE);
		// At 1000 hPa against the default 1013 hPa reference, the altitude reads 108 m.
		sensorEvent(Sensor.TYPE_PRESSURE, 1000);
		List<String> texts = frame();
		assertTrue(texts.contains("Pressure 1000hPa"));
		assertTrue(texts.contains("1013hPa"));
		assertTrue(texts.contains("Altitude 108m"));

		// Taps left of centre lower the reference by 1 hPa, taps right of it raise it, and a tap
		// on the centre changes nothing.
		tap(300, 640, 1);
		assertTrue(frame().contains("1012hPa"));
		tap(500, 640, 2);
		assertEquals(1014, app.Setting, 0);
		tap(400, 640, 1);
		assertEquals(1014, app.Setting, 0);
		// Fifty down-taps from 1014 stop at 970 and eighty up-taps stop at 1040, so the reference
		// is clamped to that range.
		tap(300, 640, 50);
		assertEquals(970, app.Setting, 0);
		tap(500, 640, 80);
		assertEquals(1040, app.Setting, 0);
	}

	@Test
	public void pressureTextsHiddenWithoutTheSensor()
	{
		start();
		for (String text : frame())
			assertFalse(text, text.startsWith("Pressure") || text.startsWith("Altitude"));
	}

	/** Instrumenting the app's package puts its clock on Robolectric's, which the test moves. */
	@Test
	@Config(instrumentedPackages = "com.ralvebex.direction.finder")
	public void chronoCountsRollsOverAndRestartsOnTap()
	{
		start();
		// 59 s reads 0:59; after 65 s it reads 1:5, so seconds are drawn without zero padding.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(59));
		assertTrue(frame().contains("0:59"));
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		frame();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
		assertTrue(frame().contains("1:5"));
		// A tap here restarts the count at 0:0; 125 s later it reads 2:5.
		tap(700, 760, 1);
		assertTrue(frame().contains("0:0"));
		ShadowSystemClock.advanceBy(Duration.ofSeconds(125));
		assertTrue(frame().contains("2:5"));
	}

	@Test
	public void helpStepsThroughTheEightSlidesAndBack()
	{
		start();
		// Each tap on the help button advances Manual by one while NEXT is shown; the ninth tap
		// leaves the slides and the button reads HELP again.
		for (int slide = 1; slide <= 8; slide++)
		{
			tap(700, 410, 1);
			assertTrue(frame().contains("NEXT"));
			assertEquals(slide + 1, app.Manual);
		}
		tap(700, 410, 1);
		List<String> texts = frame();
		assertTrue(texts.contains("HELP"));
		assertFalse(texts.contains("NEXT"));
	}
}
