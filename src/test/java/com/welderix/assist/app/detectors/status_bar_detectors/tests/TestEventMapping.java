/*
 * Robolectric tests that feed AndroidSBNContent objects filled with seeded random strings into
 * DetectorConfigurationHelper.notificationForAndroidNotification and build the resulting
 * StreamItem. populateNotificationWithRandomValues fills every text field through
 * generateRandomValue, where percentNull sets how often a field is null. Fixed seeds make every
 * run produce the same inputs. Most tests pass as long as nothing throws; one asserts which input
 * fields end up in the overview and detail text.
 */
package com.welderix.assist.app.detectors.status_bar_detectors.tests;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.galteria.communication.notifications.AndroidSBNContent;
import com.galteria.communication.notifications.new_notifications.StreamItem;
import com.galteria.communication.notifications.new_notifications.StreamItemBuilder;
import com.welderix.assist.app.detectors.status_bar_detectors.DetectorConfigurationHelper;

import java.math.BigInteger;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import junit.framework.TestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * This test class is to test ensure that the {@link DetectorConfigurationHelper} class is properly
 * and correctly generates {@link StreamItem} objects from the few input fields present to the
 * {@link AndroidSBNContent} class.
 */
@RunWith(RobolectricTestRunner.class)
public class TestEventMapping extends TestCase {

    private Context getContext() {
        return RuntimeEnvironment.getApplication();
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();


    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();

    }


    /**
     * Each text field is drawn independently, the date is always the current time, and the id is
     * any int, negatives included.
     */
    private AndroidSBNContent populateNotificationWithRandomValues(AndroidSBNContent content, Random random, float percentNull) {

        content.setBigText(generateRandomValue(random, percentNull));
        content.setInfoText(generateRandomValue(random, percentNull));
        content.setSubtext(generateRandomValue(random, percentNull));
        content.setSummaryText(generateRandomValue(random, percentNull));
        content.setText(generateRandomValue(random, percentNull));
        content.setTextLines(generateRandomValue(random, percentNull));
        content.setTitle(generateRandomValue(random, percentNull));
        content.setTitleBig(generateRandomValue(random, percentNull));
        content.setTag(generateRandomValue(random, percentNull));
        content.setPackageName(generateRandomValue(random, percentNull));
        content.setDate(new Date(Math.abs(System.currentTimeMillis())));
        content.setId(random.nextInt());


        return content;
    }

    /**
     * nextFloat is in [0, 1), so percentNull 0 almost always yields a value, while percentNull 1.0
     * always yields null.
     */
    private String generateRandomValue(Random random, float percentNull) {
        String value = null;
        if ((percentNull < (random.nextFloat()))) {
            //Generates a string smaller than 255 characters long
            value = new BigInteger(random.nextInt(256), random).toString(32);
        }
        return value;
    }

    //Creates 2500 random notifications and ensures they do not crash
    @Test
    public void test100RandomNotificationMappings() throws Exception {


        Random random = new Random(1);
        for (int j = 0; j < 5; j++) {

            // Takes the values 0, 0.25, 0.5, 0.75 and 1.0, so the last pass sends every text field
            // as null; 5 × 500 gives 2500 notifications.
            float percentNull = j * .25f;
            for (int i = 0; i < 500; i++) {
                AndroidSBNContent content = populateNotificationWithRandomValues(new AndroidSBNContent(), random, percentNull);
                // The result is discarded; the test only checks that mapping does not throw.
                DetectorConfigurationHelper.notificationForAndroidNotification(content, "test", getContext());

            }
        }
    }

    //Testing a specific notification that was failing
    @Test
    public void testGoogleHangoutNotification() throws Exception {
        Random random = new Random(2);
        // With percentNull 0, every field gets a value before the package name is overridden.
        AndroidSBNContent content = populateNotificationWithRandomValues(new AndroidSBNContent(), random, 0f);
        content.setPackageName("com.google.android.talk");
        StreamItemBuilder builder = DetectorConfigurationHelper.notificationForAndroidNotification(content, "test", getContext());
        // Building as well as mapping means the test also fails if build() throws.
        builder.build();


    }

    //Testing a specific notification that was failing
    @Test
    public void testSpecialNotificationFields() throws Exception {
        Random random = new Random(2);
        AndroidSBNContent content = populateNotificationWithRandomValues(new AndroidSBNContent(), random, 0f);
        content.setTitleBig("title1");
        // With the plain title null and only the big title set, the asserts expect the big title
        // at the top of the overview and the text in the overview bottom and both detail fields.
        content.setTitle(null);
        content.setText("text1");
        content.setPackageName("@@@com.galteria.test");
        // The second argument here matches the package name set above.
        StreamItemBuilder builder = DetectorConfigurationHelper.notificationForAndroidNotification(content, "@@@com.galteria.test", getContext());
        StreamItem item = builder.build();
        assertEquals("title1", item.getOverviewTopText());
        assertEquals("text1", item.getOverviewBottomText());
        assertEquals("text1", item.getDetailTitle());
        assertEquals("text1", item.getDetailText());
    }


    //Create actions
    @Test
    public void testDefaultActions() throws Exception {
        Random random = new Random(3);
        AndroidSBNContent content = populateNotificationWithRandomValues(new AndroidSBNContent(), random, 0f);
        content.setTitleBig("title1");
        content.setTitle(null);
        content.setText("text1");
        content.setPackageName("@@@com.galteria.test");
        String uniqueId = "unique";
        // This id is the key the action map below is stored under.
        content.setUniqueSBNId(uniqueId);

        Intent intent1 = new Intent();
        intent1.putExtra("TEST", "TEST_DATA_POSITIVE");
        intent1.setAction("TEST_INTENT_ACTION");
        // Both pending intents use request code 0 and the same action string; they differ only in
        // their extras.
        PendingIntent pendingIntent1 = PendingIntent.getBroadcast(getContext(), 0, intent1, 0);
        NotificationCompat.Action action1 = new NotificationCompat.Action(0, "test title positive", pendingIntent1);

        Intent intent2 = new Intent();
        intent2.putExtra("TEST", "TEST_DATA_NEGATIVE");
        intent2.setAction("TEST_INTENT_ACTION");
        PendingIntent pendingIntent2 = PendingIntent.getBroadcast(getContext(), 0, intent2, 0);
        NotificationCompat.Action action2 = new NotificationCompat.Action(0, "test title negative", pendingIntent2);

        NotificationCompat.Action actions[] = {action1, action2};
        HashMap<String, NotificationCompat.Action[]> actionMap = new HashMap<>();
        // Both actions go under the notification's unique id, matching setUniqueSBNId above.
        actionMap.put(uniqueId, actions);
        content.setActionMap(actionMap);

        StreamItemBuilder builder = DetectorConfigurationHelper.notificationForAndroidNotification(content, "TEST_BROADCAST_FILTER", getContext());
        // There are no assertions; the test passes if mapping and building with actions attached
        // do not throw.
        builder.build();

    }


}
