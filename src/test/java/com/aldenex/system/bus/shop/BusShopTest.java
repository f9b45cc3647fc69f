/*
 * Drives the scanner activity and the User_Input form under Robolectric, the way a user would.
 * ZXing draws each barcode into a camera frame, ZBarScannerView decodes it, and clicks and menu
 * items move the scan through vehicle, service type and part, then into the form. Before each test
 * a WorkOrderService starts on a free port and the "URL" preference is pointed at it, so every
 * save from the form lands in WorkOrderService.orders. The helpers idle the main looper after each
 * frame or click, because decoded results are posted there.
 */
package com.aldenex.system.bus.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.util.Map;

import me.dm7.barcodescanner.zbar.ZBarScannerView;

import shop.WorkOrderService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs of the scanner and of the form, driven through the activities as the app joins them,
 * with camera frames drawn by ZXing and the stand-in web service on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class BusShopTest {

	/**
	 * Replaced in failedSavesKeepTheForm by a new server on the same port, so tearDown stops
	 * whichever one is current.
	 */
	private HttpServer server;
	/**
	 * Rebuilt in backKeyAsksToExit after the first scanner finishes, and the helpers always act on
	 * the current one.
	 */
	private ActivityController<SimpleScannerFragmentActivity> scanner;

	@Before
	public void setUp() throws Exception {
		// Static, so they carry over from the test before.
		SimpleScannerFragment.step = 0;
		SimpleScannerFragment.isClicked = false;
		WorkOrderService.orders.clear();
		// Port 0 lets the system pick a free port, and the real port is read back from
		// getAddress() to build the URL.
		server = WorkOrderService.start(0);
		Util.saveStringPreferences(RuntimeEnvironment.getApplication(), "URL",
				"http://127.0.0.1:" + server.getAddress().getPort() + "/TMWinServiceApp");
		// The web service call runs inside execute(); its reply is shown when the main looper idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// setup() runs create, start and resume, and the idle that follows lets posted work finish
		// before the first frame.
		scanner = Robolectric.buildActivity(SimpleScannerFragmentActivity.class).setup();
		idle();
	}

	@After
	public void tearDown() {
		// A delay of 0 closes the listener at once instead of waiting for open exchanges.
		server.stop(0);
	}

	// ---------------- scanner

	@Test
	public void startsWithCameraOnAndVehiclePrompt() throws Exception {
		assertTrue(shadowOf(camera()).isPreviewing());
		assertEquals("Scanning... Barcode of Vehicle", text(scanner.get(), R.id.info_txt));
		// Next stays hidden until a barcode has been scanned.
		assertEquals(View.GONE, scanner.get().findViewById(R.id.button_next).getVisibility());
	}

	@Test
	public void scansVehicleServiceTypeAndPartThenOpensTheForm() throws Exception {
		// The part number holds a space and a slash, and the extras must carry it unchanged.
		Intent form = scanAll("BUS 12", "OIL", "A B/1");
		assertEquals(User_Input.class.getName(), form.getComponent().getClassName());
		assertEquals("BUS 12", form.getStringExtra("vehical_no"));
		assertEquals("OIL", form.getStringExtra("service_type"));
		assertEquals("A B/1", form.getStringExtra("part_no"));
	}

	@Test
	public void scanningGoesOnAfterLeavingAndReturning() throws Exception {
		frame("BUS 12");
		click(scanner.get(), R.id.button_next);
		// ZBarScannerView delivers one result per startCamera(), so this frame only counts if
		// returning to the activity started the camera again.
		scanner.pause().resume();
		idle();
		frame("OIL");
		assertEquals("OIL", text(scanner.get(), R.id.service_type));
	}

	@Test
	public void frameWithNoBarcodeAdvancesNothing() throws Exception {
		// A blank frame fails to decode, and ZBarScannerView returns without posting anything and
		// keeps its preview callback, so the next frame still scans.
		frame(null);
		assertEquals(0, SimpleScannerFragment.step);
		assertEquals("", text(scanner.get(), R.id.vehical_no));
		frame("BUS 12");
		assertEquals("BUS 12", text(scanner.get(), R.id.vehical_no));
	}

	@Test
	public void upArrowStepsBackOneScanThenAsksToExit() throws Exception {
		frame("BUS 12");
		click(scanner.get(), R.id.button_next);
		frame("OIL");
		up();
		// One up after the service scan goes back to step 1, clears the service type and restores
		// the Next label for scanning it.
		assertEquals(1, SimpleScannerFragment.step);
		assertEquals("", text(scanner.get(), R.id.service_type));
		assertEquals("Click to Scan Service type   >>", text(scanner.get(), R.id.button_next));

		click(scanner.get(), R.id.button_next);
		up();
		assertEquals(0, SimpleScannerFragment.step);
		assertEquals("", text(scanner.get(), R.id.vehical_no));
		// After stepping back, the prompt reads "Vehicle no.", unlike the "Vehicle" prompt shown
		// at start.
		assertEquals("Scanning... Barcode of Vehicle no.", text(scanner.get(), R.id.info_txt));
		frame("BUS 7");
		assertEquals("BUS 7", text(scanner.get(), R.id.vehical_no));

		up();
		up();
		// With the vehicle scanned again, two ups end on the exit dialog.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void backKeyAsksToExit() throws Exception {
		frame("BUS 12");
		Activity activity = scanner.get();
		// Only a key-down event is sent, and that alone brings up the exit dialog.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		click(dialog, R.id.button_cancel);
		assertFalse(dialog.isShowing());
		// Cancel must close the dialog and leave the activity running.
		assertFalse(activity.isFinishing());

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(ShadowDialog.getLatestDialog(), R.id.button_ok);
		assertTrue(activity.isFinishing());

		// A fresh scanner must start over at the vehicle prompt with the camera running, even
		// though the static step was left behind by the finished one.
		scanner = Robolectric.buildActivity(SimpleScannerFragmentActivity.class).setup();
		idle();
		assertEquals("Scanning... Barcode of Vehicle", text(scanner.get(), R.id.info_txt));
		assertTrue(shadowOf(camera()).isPreviewing());
	}

	@Test
	public void serverAddressDialogSavesNonEmptyAddress() {
		Activity activity = scanner.get();
		// Stored first so the dialog can be checked to show the saved address prefilled.
		Util.saveStringPreferences(activity, "ip", "127.0.0.1:9000");
		Dialog dialog = serverDialog();
		TextView field = (TextView) dialog.findViewById(R.id.cost_txtview);
		assertEquals("127.0.0.1:9000", field.getText().toString());
		field.setText("127.0.0.1:8080");
		click(dialog, R.id.button_ok);
		assertFalse(dialog.isShowing());
		assertEquals("127.0.0.1:8080", Util.getStringPreferences(activity, "ip", ""));
		assertEquals("http://127.0.0.1:8080/TMWinServiceApp", Util.getStringPreferences(activity, "URL", ""));

		dialog = serverDialog();
		((TextView) dialog.findViewById(R.id.cost_txtview)).setText("");
		// OK with an empty address keeps the old one, as the check below shows.
		click(dialog, R.id.button_ok);
		dialog = serverDialog();
		((TextView) dialog.findViewById(R.id.cost_txtview)).setText("127.0.0.1:1");
		// Cancel throws away the typed address.
		click(dialog, R.id.button_cancel);
		assertFalse(dialog.isShowing());
		assertEquals("127.0.0.1:8080", Util.getStringPreferences(activity, "ip", ""));
	}

	@Test
	public void helpMenuOpensHelp() {
		shadowOf(scanner.get()).clickMenuItem(R.id.action_help);
		Intent help = shadowOf(scanner.get()).getNextStartedActivity();
		Activity activity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Takes the first child of the content root and reads its first child as the help text, so
		// this depends on how the help layout is nested.
		String shown = ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
		assertTrue(shown, shown.contains("Scan the barcode of the vehicle"));
	}

	// ---------------- form

	@Test
	public void formShowsScansAndChecksInput() {
		// Built straight from an intent, without the scanner, so only the form's display and
		// checks are tested here.
		User_Input form = form(new Intent().putExtra("vehical_no", "BUS 12").putExtra("service_type", "OIL")
				.putExtra("part_no", "A B/1"));
		assertEquals("BUS 12", text(form, R.id.vehical_no));
		assertEquals("OIL", text(form, R.id.service_type));
		assertEquals("A B/1", text(form, R.id.part_no));
		// Each of the three save buttons must run the same checks before it saves.
		for (int button : new int[] {R.id.button_next, R.id.button_save_continue, R.id.button_exit}) {
			fill(form, "", "1");
			click(form, button);
			assertEquals("Please enter mileage!", ShadowToast.getTextOfLatestToast());
			fill(form, "1200", "");
			click(form, button);
			assertEquals("Please enter quantity!", ShadowToast.getTextOfLatestToast());
			fill(form, "1200", "0");
			click(form, button);
			assertEquals("Quantity must be greater then zero!", ShadowToast.getTextOfLatestToast());
			// An eleven-digit quantity gets the same message as zero.
			fill(form, "1200", "99999999999");
			click(form, button);
			assertEquals("Quantity must be greater then zero!", ShadowToast.getTextOfLatestToast());
		}
		assertNull(ShadowDialog.getLatestDialog());
		// When a check fails, no dialog opens and no order reaches the service.
		assertTrue(WorkOrderService.orders.isEmpty());
	}

	@Test
	public void saveSendsOrderAndStartsOverAtVehicle() throws Exception {
		User_Input form = form(scanAll("BUS 12", "OIL", "A B/1"));
		fill(form, "1200", "2");
		click(form, R.id.button_next);
		Map<String, String> order = WorkOrderService.orders.get(0);
		// The service keeps parameters in the order they arrived, in a LinkedHashMap. This string
		// therefore checks the order BusNo, Part, Qty, Mileage, TypeServ, and that the space and
		// slash in the part survive decoding.
		assertEquals("{BusNo=BUS 12, Part=A B/1, Qty=2, Mileage=1200, TypeServ=OIL}", order.toString());
		assertEquals("successfully saved", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());
		// After a save, step is back at 0, so the scanner starts over at the vehicle.
		assertEquals(0, SimpleScannerFragment.step);
	}

	@Test
	public void saveAndContinueRescansThePartAndCarriesTheMileageOnce() throws Exception {
		User_Input form = form(scanAll("BUS 12", "OIL", "P1"));
		fill(form, "1200", "2");
		click(form, R.id.button_save_continue);
		assertEquals(1, WorkOrderService.orders.size());
		assertTrue(form.isFinishing());

		// Returning to the scanner after save-and-continue keeps the vehicle and service type and
		// waits only for a new part.
		scanner.pause().resume();
		idle();
		assertEquals("BUS 12", text(scanner.get(), R.id.vehical_no));
		assertEquals("OIL", text(scanner.get(), R.id.service_type));
		assertEquals("", text(scanner.get(), R.id.part_no));
		assertEquals("Scanning... Barcode of Part no.", text(scanner.get(), R.id.info_txt));
		frame("P2");
		click(scanner.get(), R.id.button_next);
		Intent next = shadowOf(scanner.get()).getNextStartedActivity();
		assertEquals("P2", next.getStringExtra("part_no"));
		// The first form built from this intent shows the carried-over mileage of 1200.
		assertEquals("1200", text(form(next), R.id.mileage_edit_txt));
		// A second form from the same intent shows none, so the mileage is carried over only once.
		assertEquals("", text(form(next), R.id.mileage_edit_txt));
	}

	@Test
	public void saveAndEndClosesTheScanner() throws Exception {
		User_Input form = form(scanAll("BUS 12", "OIL", "P1"));
		fill(form, "1200", "2");
		click(form, R.id.button_exit);
		// Save-and-end starts the scanner with FLAG_ACTIVITY_CLEAR_TOP instead of just finishing
		// the form.
		Intent exit = shadowOf(form).getNextStartedActivity();
		assertEquals(SimpleScannerFragmentActivity.class.getName(), exit.getComponent().getClassName());
		assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(form.isFinishing());

		Activity restarted = Robolectric.buildActivity(SimpleScannerFragmentActivity.class, exit).setup().get();
		assertEquals(0, SimpleScannerFragment.step);
		// A scanner started by that intent resets step and finishes itself.
		assertTrue(restarted.isFinishing());
	}

	@Test
	public void failedSavesKeepTheForm() throws Exception {
		// With the server stopped, the request fails to connect.
		server.stop(0);
		User_Input form = form(scanAll("BUS 12", "OIL", "P1"));
		fill(form, "1200", "2");
		click(form, R.id.button_next);
		// A connection failure shows two toasts: the connection hint first, then "failed to save".
		assertTrue(ShadowToast.showedToast("Please check your internet connection or IP address!"));
		assertEquals("failed to save", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());

		ShadowToast.reset();
		// Reuses the same port, so the URL preference still points at the new server.
		server = WorkOrderService.start(server.getAddress().getPort());
		// An empty vehicle makes the service answer "Missing BusNo" with status 400. The form then
		// shows only "failed to save" and stays open.
		form = form(new Intent().putExtra("vehical_no", "").putExtra("service_type", "OIL").putExtra("part_no", "P1"));
		fill(form, "1200", "2");
		click(form, R.id.button_next);
		// Counts only this save's toasts, because ShadowToast was reset above.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("failed to save", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		assertTrue(WorkOrderService.orders.isEmpty());
	}

	@Test
	public void resetBackAndUpStartOverAtVehicle() throws Exception {
		Intent intent = scanAll("BUS 12", "OIL", "P1");
		User_Input form = form(intent);
		click(form, R.id.button_reset);
		assertTrue(form.isFinishing());
		assertEquals(0, SimpleScannerFragment.step);

		// Forced to 3 so that back and up are each seen to reset step, not only the reset button.
		SimpleScannerFragment.step = 3;
		form = form(intent);
		form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(form.isFinishing());
		assertEquals(0, SimpleScannerFragment.step);

		SimpleScannerFragment.step = 3;
		form = form(intent);
		shadowOf(form).clickMenuItem(android.R.id.home);
		assertTrue(form.isFinishing());
		assertEquals(0, SimpleScannerFragment.step);
	}

	// ---------------- helpers

	/** Scans the three barcodes, tapping Next between them, and returns the intent of the form. */
	private Intent scanAll(String vehicle, String serviceType, String part) throws Exception {
		frame(vehicle);
		assertEquals("Click to Scan Service type   >>", text(scanner.get(), R.id.button_next));
		click(scanner.get(), R.id.button_next);
		assertEquals("Scanning... Barcode of Service type", text(scanner.get(), R.id.info_txt));
		frame(serviceType);
		assertEquals("Click to Scan Part No.   >>", text(scanner.get(), R.id.button_next));
		click(scanner.get(), R.id.button_next);
		assertEquals("Scanning... Barcode of Part no.", text(scanner.get(), R.id.info_txt));
		frame(part);
		assertEquals("Next >>", text(scanner.get(), R.id.button_next));
		click(scanner.get(), R.id.button_next);
		return shadowOf(scanner.get()).getNextStartedActivity();
	}

	/** Hands the camera a 640x480 NV21 frame holding a CODE_128 barcode of text, or none. */
	private void frame(String text) throws Exception {
		// NV21 layout: 640*480 luminance bytes followed by half as many chroma bytes. The chroma
		// bytes stay 0, since PlanarYUVLuminanceSource reads only the luminance plane. With null
		// text the whole frame is black and holds no barcode.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		if (text != null) {
			// Encoding at the frame's own size maps each matrix cell to one pixel, with bars drawn
			// as 0 (black) and spaces as 255 (white).
			BitMatrix bars = new MultiFormatWriter().encode(text, BarcodeFormat.CODE_128, 640, 480);
			for (int y = 0; y < 480; y++) {
				for (int x = 0; x < 640; x++) {
					frame[y * 640 + x] = bars.get(x, y) ? 0 : (byte) 255;
				}
			}
		}
		// Calls ZBarScannerView.onPreviewFrame, which posts any result to the main looper, hence
		// the idle that follows.
		shadowOf(camera()).invokePreviewCallback(frame);
		idle();
	}

	/** The camera that the scanner view opened. */
	private Camera camera() throws Exception {
		// mCamera is private, so reflection reads the camera that the scanner fragment's root
		// view, a ZBarScannerView, opened.
		Field field = ZBarScannerView.class.getDeclaredField("mCamera");
		field.setAccessible(true);
		return (Camera) field.get(scanner.get().getSupportFragmentManager().findFragmentByTag("scanner").getView());
	}

	private void up() {
		// android.R.id.home is the action bar's up arrow.
		shadowOf(scanner.get()).clickMenuItem(android.R.id.home);
		idle();
	}

	private Dialog serverDialog() {
		shadowOf(scanner.get()).clickMenuItem(R.id.action_ipSave);
		return ShadowDialog.getLatestDialog();
	}

	private static User_Input form(Intent intent) {
		// Each call builds a new form activity and runs it through resume.
		return Robolectric.buildActivity(User_Input.class, intent).setup().get();
	}

	private static void fill(User_Input form, String mileage, String quantity) {
		((TextView) form.findViewById(R.id.mileage_edit_txt)).setText(mileage);
		((TextView) form.findViewById(R.id.quantity)).setText(quantity);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// The click's effects, such as scan results and the service's reply, show up only after
		// the main looper idles.
		idle();
	}

	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
