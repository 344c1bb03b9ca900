package com.welderix.assist.app.fragments;

import static com.welderix.assist.app.api.AppDriver.click;
import static com.welderix.assist.app.api.AppDriver.screen;
import static com.welderix.assist.app.api.AppDriver.startedServices;
import static com.welderix.assist.app.api.AppDriver.text;
import static com.welderix.assist.app.api.AppDriver.waitFor;
import static com.welderix.assist.app.api.AppDriver.watchEvents;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.galteria.state.Unit;
import com.welderix.assist.R;
import com.welderix.assist.app.NotificationAggregatorService;
import com.welderix.assist.app.activities.AssistantActivity;
import com.welderix.assist.app.activities.NotificationAccessActivity;
import com.welderix.assist.app.activities.SetupActivity;
import com.welderix.assist.app.api.OlioApi;
import com.welderix.assist.app.api.UserManager;
import com.welderix.assist.app.api.WebApiSession;
import com.welderix.assist.app.detectors.CalendarDetector;
import com.welderix.assist.app.detectors.web.WebActionListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Watch;

/**
 * Pairing a watch from the setup wizard's connect screen: the scan, the claim on the web API
 * stand-in, the bond on Robolectric's Bluetooth shadows, and the screens around them.
 */
@RunWith(RobolectricTestRunner.class)
public class PairingTest {

    private static final String PASSWORD = "Secret123";
    /**
     * The watch's Bluetooth address, which also becomes its unit id once claimed, as the getUnitId
     * checks show.
     */
    private static final String WATCH = "B0:C5:CA:D0:00:02";

    private final UserManager mUser = UserManager.getInstance();
    private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();
    /**
     * Robolectric's shadowed default adapter; its enabled state, discovery and bonded set are set
     * per test.
     */
    private final BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Each entry is the access token and the unit claimed with it, so tearDown can release the
     * unit as the user who holds it; entries are added right after a claim succeeds, so a later
     * failing assert still releases it.
     */
    private final List<String[]> mHeld = new ArrayList<>();   // token, unit
    /**
     * Kept so a test can pause and resume the activity while a bond changes.
     */
    private ActivityController<SetupActivity> mController;
    private SetupActivity mSetup;
    /**
     * The connect screen's device list, read by device, row and pick.
     */
    private ListView mList;

    @Before
    public void setUp() throws Exception {
        WebApiSession.start();
        // Bluetooth is on by default, so the connect screen starts scanning; one test turns it off
        // again.
        shadowOf(mAdapter).setEnabled(true);
    }

    @After
    public void tearDown() throws Exception {
        // the stand-in outlives the test: its users let go of the units they claimed
        for (String[] held : mHeld) {
            // held[1] is the unit, held[0] the token of the user who claimed it.
            WebApiSession.release(held[1], held[0]);
        }
    }

    // Skipping asks first on the connect screen (the scan stops), and not on the screen before it
    @Test
    public void skippingPairingLeadsToTheAssistant() {
        connectScreen();
        // On the connect screen the skip item shows an overlay and stops the scan instead of
        // leaving.
        shadowOf(mSetup).clickMenuItem(R.id.skip);
        View overlay = mSetup.findViewById(R.id.skip_confirmation);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertFalse(mAdapter.isDiscovering());
        click(mSetup.findViewById(R.id.cancel_skip_button));
        assertEquals(View.GONE, overlay.getVisibility());
        assertNull(shadowOf(mSetup).getNextStartedActivity());

        shadowOf(mSetup).clickMenuItem(R.id.skip);
        // Confirming finishes setup and opens the assistant.
        click(mSetup.findViewById(R.id.confirm_skip_button));
        assertAssistantStarted();

        // A fresh activity at the login-success screen, the one before connect: there skip leaves
        // at once and the overlay stays hidden.
        mSetup = Robolectric.buildActivity(SetupActivity.class).setup(new Bundle()).get();
        mSetup.goToScreen(SetupActivity.SETUP_LOGIN_SUCCESS);
        ShadowLooper.idleMainLooper();
        shadowOf(mSetup).clickMenuItem(R.id.skip);
        assertEquals(View.GONE, mSetup.findViewById(R.id.skip_confirmation).getVisibility());
        assertAssistantStarted();
    }

    // A new user's scan lists only the watch; tapping it claims it, bonds and succeeds
    @Test
    public void newUserPairsTheDiscoveredWatch() throws Exception {
        WebApiSession.signUp(PASSWORD);
        connectScreen();
        assertTrue(mAdapter.isDiscovering());

        // The other address is not listed, so only the watch remains; even at -85 its signal reads
        // as rssi_good.
        found("11:22:33:44:55:66", -60);
        found(WATCH, -85);
        assertEquals(1, mList.getAdapter().getCount());
        assertEquals(WATCH, device(0).getAddress());
        assertEquals(mSetup.getString(R.string.rssi_good), row(0, R.id.strength));
        // Makes the shadowed createBond report success, so the bond the screen requests after the
        // claim starts.
        shadowOf(device(0)).setCreatedBond(true);

        // Picking stops discovery before the claim goes out.
        pick(0);
        assertFalse(mAdapter.isDiscovering());
        waitFor(() -> WATCH.equals(mUser.getUnitId()));
        mHeld.add(new String[]{mUser.getAccessToken(), WATCH});
        // The bond moves from bonding to bonded through the broadcast the stack would send, and
        // only then does the success screen show.
        bondState(WATCH, BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_BONDED);
        waitFor(() -> screen(mSetup) instanceof SetupSuccessFragment);

        // The claim stored the unit with its product locally, so its SKU is read from the store.
        assertEquals("H1B-SKU-02", Unit.get(mResolver, WATCH).getProduct().getSku());
        // On success the screen asks for notification access and starts the three services in this
        // order.
        assertEquals(NotificationAccessActivity.class.getName(),
                shadowOf(mSetup).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Arrays.asList(NotificationAggregatorService.class.getName(), WebActionListener.class.getName(),
                CalendarDetector.class.getName()), startedServices());
        ImageView image = (ImageView) mSetup.findViewById(R.id.watch_image);
        // The photo loads asynchronously and is chosen by the unit's SKU.
        waitFor(() -> image.getDrawable() != null
                && shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.watch_catalog_photo_h1b_sku_02);
        assertFalse(watchEvents("Paired").isEmpty());
    }

    // A bond that ends while the system's pairing dialog covers the screen shows on return; one that
    // completes while paused starts the services on return
    @Test
    public void bondEndingWhilePausedShowsOnReturn() throws Exception {
        WebApiSession.signUp(PASSWORD);
        connectScreen();
        SetupConnectFragment connect = (SetupConnectFragment) screen(mSetup);
        found(WATCH, -70);
        shadowOf(device(0)).setCreatedBond(true);
        pick(0);
        waitFor(() -> WATCH.equals(mUser.getUnitId()));
        mHeld.add(new String[]{mUser.getAccessToken(), WATCH});
        // Pausing stands for the system pairing dialog covering the screen; the failed bond
        // arrives meanwhile and the failure screen appears only after resume.
        mController.pause();
        bondState(WATCH, BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_NONE);
        mController.resume();
        ShadowLooper.idleMainLooper();
        assertTrue(screen(mSetup) instanceof SetupConnectFailedFragment);

        // Back returns to the connect screen, where the watch is found and picked again.
        mSetup.onBackPressed();
        ShadowLooper.idleMainLooper();
        found(WATCH, -70);
        pick(0);
        // the claim is answered and the bond requested
        waitFor(() -> device(0).getBondState() == BluetoothDevice.BOND_BONDED);
        mController.pause();
        bondState(WATCH, BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_BONDED);
        // The bonded broadcast while paused still moves the fragment to STATE_CONNECT, but the
        // screen change waits for resume.
        waitFor(() -> connect.getPairState() == SetupConnectFragment.STATE_CONNECT);
        mController.resume();
        ShadowLooper.idleMainLooper();
        assertTrue(screen(mSetup) instanceof SetupSuccessFragment);
        // as any pairing does, the bond completed while paused starts the services
        assertEquals(Arrays.asList(NotificationAggregatorService.class.getName(), WebActionListener.class.getName(),
                CalendarDetector.class.getName()), startedServices());
    }

    // A bonded watch is listed as paired (other bonded devices are not); claiming it needs
    // no new bond, and the services it starts link up with the watch
    @Test
    public void bondedWatchIsListedAsPairedAndNeedsNoNewBond() throws Exception {
        // Watch.attach brings up a watch the started services can link with; detach in finally
        // ends it even when an assert fails.
        Watch watch = Watch.attach();
        List<ServiceController<? extends Service>> services = new ArrayList<>();
        try {
            // Two devices are bonded, but only the watch is listed, and it shows paired_device in
            // place of a signal strength.
            shadowOf(mAdapter).setBondedDevices(new HashSet<>(Arrays.asList(
                    mAdapter.getRemoteDevice(Watch.ADDRESS), mAdapter.getRemoteDevice("11:22:33:44:55:66"))));
            WebApiSession.signUp(PASSWORD);
            connectScreen();
            assertEquals(1, mList.getAdapter().getCount());
            assertEquals(Watch.NAME, row(0, R.id.name));
            assertEquals(mSetup.getString(R.string.paired_device), row(0, R.id.strength));

            // No createBond result is set here: the watch is already bonded, so the claim alone
            // leads to success.
            pick(0);
            waitFor(() -> screen(mSetup) instanceof SetupSuccessFragment);
            mHeld.add(new String[]{mUser.getAccessToken(), Watch.ADDRESS});
            assertEquals(Watch.ADDRESS, mUser.getUnitId());
            // Robolectric only records started services; each is built, created and started here
            // so it runs and can link with the watch.
            for (Intent start : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
                Class<? extends Service> type =
                        Class.forName(start.getComponent().getClassName()).asSubclass(Service.class);
                services.add(Robolectric.buildService(type, start).create().startCommand(0, 1));
            }
            assertEquals(3, services.size());
            waitFor(watch::isLinked);
        } finally {
            // Destroying the services stops their work before the watch detaches.
            for (ServiceController<? extends Service> service : services) {
                service.destroy();
            }
            watch.detach();
        }
    }

    // With Bluetooth off the user is asked to turn it on; the scan starts once it is on
    @Test
    public void bluetoothOffAsksToEnableItAndScansOnceOn() {
        // With the adapter off the screen asks the system to enable it and does not scan.
        shadowOf(mAdapter).setEnabled(false);
        connectScreen();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(mSetup).getNextStartedActivity().getAction());
        assertFalse(mAdapter.isDiscovering());

        shadowOf(mAdapter).setEnabled(true);
        // The screen learns of the change from the state-changed broadcast with STATE_ON, which
        // starts the scan and keeps scan-again hidden.
        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertTrue(mAdapter.isDiscovering());
        View scanAgain = mSetup.findViewById(R.id.scan_again_button);
        assertEquals(View.GONE, scanAgain.getVisibility());

        found(WATCH, -60);
        // Discovery is cancelled on the adapter and the finish broadcast sent, as at the end of a
        // scan; the scan-again button then shows.
        mAdapter.cancelDiscovery();
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        assertEquals(View.VISIBLE, scanAgain.getVisibility());
        click(scanAgain);
        // Scanning again empties the list, so the watch found before is gone.
        assertTrue(mAdapter.isDiscovering());
        assertEquals(0, mList.getAdapter().getCount());
    }

    // A failed bond leads to the checklist: both boxes ticked go back to try again, else to charging
    @Test
    public void failedBondLeadsToTheChecklist() throws Exception {
        WebApiSession.signUp(PASSWORD);
        connectScreen();
        found(WATCH, -70);
        shadowOf(device(0)).setCreatedBond(true);
        pick(0);
        waitFor(() -> WATCH.equals(mUser.getUnitId()));
        mHeld.add(new String[]{mUser.getAccessToken(), WATCH});
        // A bond that falls back to none shows a dialog asking to restart the phone's Bluetooth;
        // its positive button leads to the checklist.
        bondState(WATCH, BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_NONE);
        AlertDialog failure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mSetup.getString(R.string.restart_phone_bluetooth), shadowOf(failure).getMessage());
        click(failure.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(screen(mSetup) instanceof SetupConnectFailedFragment);
        ((CheckBox) mSetup.findViewById(R.id.watch_on_charger)).setChecked(true);
        ((CheckBox) mSetup.findViewById(R.id.watch_powered_on)).setChecked(true);
        // With both boxes ticked, try again returns to the connect screen.
        click(mSetup.findViewById(R.id.try_again));
        assertTrue(screen(mSetup) instanceof SetupConnectFragment);

        // the Bluetooth stack refuses to start a bond this time
        found(WATCH, -70);
        // With createBond failing, the failure dialog comes without any bond broadcast; it is told
        // apart from the first dialog by identity.
        shadowOf(device(0)).setCreatedBond(false);
        pick(0);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != failure);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        ((CheckBox) mSetup.findViewById(R.id.watch_on_charger)).setChecked(true);
        // With only the charger box ticked, try again goes to charging, and the back stack is
        // emptied so back cannot return to the failed screens.
        click(mSetup.findViewById(R.id.try_again));
        assertTrue(screen(mSetup) instanceof SetupChargeFragment);
        assertEquals(0, mSetup.getSupportFragmentManager().getBackStackEntryCount());
    }

    // A watch that another account holds offers an e-mail to support, or leaves setup
    @Test
    public void watchOfAnotherAccountOffersTheRegistrationEmail() throws Exception {
        WebApiSession.signUp(PASSWORD);
        assertNull(WebApiSession.claim(WATCH).error);
        mHeld.add(new String[]{mUser.getAccessToken(), WATCH});
        // Clearing the details and signing up again makes the app the other account.
        mUser.clearDetails();
        WebApiSession.signUp(PASSWORD);
        // A mail app registered for mailto lets the support e-mail resolve.
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "org.example.mail";
        mailApp.activityInfo.name = "Compose";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
        connectScreen();
        found(WATCH, -70);

        pick(0);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mSetup.getString(R.string.complete_registration_dialog_title), shadowOf(dialog).getTitle());
        // The refused claim leaves UserManager without the unit id.
        assertEquals("", mUser.getUnitId());
        // The positive button composes a mail to the support address with the watch's address in
        // its text.
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        Intent mail = shadowOf(mSetup).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(mSetup.getString(R.string.complete_registration_email_address),
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(WATCH));

        // Picking again shows the dialog anew, and its negative button leaves setup.
        pick(0);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(mSetup.isFinishing());
    }

    // An unknown watch gets the server-issues message; without a server the claim is offered again
    @Test
    public void claimErrorsShowTheirMessages() throws Exception {
        WebApiSession.signUp(PASSWORD);
        connectScreen();
        found("B0:C5:CA:DF:FF:FF", -70);
        pick(0);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog serverIssues = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mSetup.getString(R.string.server_issues_try_again), shadowOf(serverIssues).getMessage());
        click(serverIssues.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(screen(mSetup) instanceof SetupConnectFailedFragment);
        // Back from the failure screen returns to connect for the second pick.
        mSetup.onBackPressed();
        ShadowLooper.idleMainLooper();

        // With nothing listening the network-error dialog appears and nothing is claimed.
        pickWhileTheServerIsDown(() -> ShadowAlertDialog.getLatestAlertDialog() != serverIssues);
        AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mSetup.getString(R.string.pairing_network_error), shadowOf(offline).getMessage());
        assertEquals("", mUser.getUnitId());
        click(offline.getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor(() -> WATCH.equals(mUser.getUnitId()));
        mHeld.add(new String[]{mUser.getAccessToken(), WATCH});
    }

    // A model the catalogue lacks shows the default photo; Set up opens the assistant
    @Test
    public void successScreenShowsTheDefaultPhotoForAnUnknownModel() throws Exception {
        // A stored unit with a SKU the catalogue lacks, made current in UserManager, so the
        // success screen can be opened directly.
        Unit unit = new Unit();
        unit.setUnitId(WATCH);
        unit.setProduct(new Unit.Product());
        unit.getProduct().setSku("H1B-SKU-99");
        unit.save(mResolver);
        mUser.updateUnitId(WATCH);
        mSetup = Robolectric.buildActivity(SetupActivity.class).setup(new Bundle()).get();
        mSetup.goToScreen(SetupActivity.SETUP_SUCCESS);
        ShadowLooper.idleMainLooper();

        ImageView image = (ImageView) mSetup.findViewById(R.id.watch_image);
        waitFor(() -> image.getDrawable() != null);
        // The unknown SKU gets the fallback photo.
        assertEquals(R.drawable.watch_catalog_photo_black_black_leather,
                shadowOf(image.getDrawable()).getCreatedFromResId());
        click(mSetup.findViewById(R.id.setup_button));
        assertAssistantStarted();
    }

    private void connectScreen() {
        // The activity is built as recreated and entered at the sign-up-success screen; proceed
        // then leads to connect, and each idle runs the fragment change before the next step.
        mController = Robolectric.buildActivity(SetupActivity.class).setup(new Bundle());
        mSetup = mController.get();
        mSetup.goToScreen(SetupActivity.SETUP_SIGN_UP_SUCCESS);
        ShadowLooper.idleMainLooper();
        mSetup.findViewById(R.id.proceed).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen(mSetup) instanceof SetupConnectFragment);
        mList = (ListView) mSetup.findViewById(R.id.device_list);
    }

    /** The watch is found and picked while nothing answers at the web API's address, until {@code until}. */
    private void pickWhileTheServerIsDown(BooleanSupplier until) throws IOException {
        String baseUrl = System.getProperty("assist.api.url");
        try {
            // Binding port 0 and closing the socket yields a local port with nothing listening, so
            // the app's requests are refused.
            ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            closed.close();
            System.setProperty("assist.api.url", "http://127.0.0.1:" + closed.getLocalPort());
            // OlioApi's cached instance is cleared both times so the next call reads the current
            // address.
            ReflectionHelpers.setStaticField(OlioApi.class, "sInstance", null);
            found(WATCH, -70);
            pick(0);
            waitFor(until);
        } finally {
            System.setProperty("assist.api.url", baseUrl);
            ReflectionHelpers.setStaticField(OlioApi.class, "sInstance", null);
        }
    }

    private void pick(int position) {
        // performItemClick goes through the list's item-click listener as a tap on a row would;
        // idling runs what it posts.
        shadowOf(mList).performItemClick(position);
        ShadowLooper.idleMainLooper();
    }

    private BluetoothDevice device(int position) {
        return (BluetoothDevice) mList.getAdapter().getItem(position);
    }

    /** The text of a view in a row of the device list. */
    private String row(int position, int id) {
        // Builds a fresh row from the adapter rather than reading the one on screen, so its text
        // reflects the adapter's data at call time.
        View row = mList.getAdapter().getView(position, null, mList);
        return text(row.findViewById(id));
    }

    private void assertAssistantStarted() {
        assertTrue(mSetup.isFinishing());
        assertEquals(AssistantActivity.class.getName(),
                shadowOf(mSetup).getNextStartedActivity().getComponent().getClassName());
    }

    private static void broadcast(Intent intent) {
        // Idling the main looper after sendBroadcast delivers the intent to the registered
        // receivers before the caller asserts.
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    /** The Bluetooth stack's broadcast for a device that the scan found. */
    private void found(String address, int rssi) {
        // The RSSI extra is put as a short, the type the stack sends.
        Intent intent = new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, mAdapter.getRemoteDevice(address))
                .putExtra(BluetoothDevice.EXTRA_RSSI, (short) rssi);
        broadcast(intent);
    }

    /** The Bluetooth stack's broadcast for a change of a device's bond. */
    private void bondState(String address, int previous, int state) {
        // The shadowed device's state is set before the broadcast so a receiver that reads
        // getBondState sees the new value.
        shadowOf(mAdapter.getRemoteDevice(address)).setBondState(state);
        Intent intent = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, mAdapter.getRemoteDevice(address))
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state);
        broadcast(intent);
    }

    // Declining the claim's retry leaves the screen scanning as before
    @Test
    public void decliningTheClaimRetryLetsTheNextScanFinish() throws Exception {
        WebApiSession.signUp(PASSWORD);
        connectScreen();
        // With the server down the retry dialog appears, and its negative button declines the
        // retry.
        pickWhileTheServerIsDown(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        View scanAgain = mSetup.findViewById(R.id.scan_again_button);
        // Scan again still starts discovery, and a finished scan shows the button once more.
        click(scanAgain);
        assertTrue(mAdapter.isDiscovering());
        mAdapter.cancelDiscovery();
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        assertEquals(View.VISIBLE, scanAgain.getVisibility());
    }
}
