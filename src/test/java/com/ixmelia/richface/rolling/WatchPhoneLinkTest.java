/*
 * Checks both directions of the watch-to-phone link in the emulated Android runtime: every command
 * extra given to the command service must arrive at a listening service as a message path, and the
 * watch face host must start its timed requests only when due. PhoneProbe records each received
 * path in a static list, and the first test reads that list after idling the main looper. The
 * second test drives a WatchFaceHost with frames, looper time and a clock jump. Each check reads
 * startedCommands() as the commands started since its previous call.
 */
package com.ixmelia.richface.rolling;

import static com.ixmelia.richface.rolling.WatchFaceHost.idle;
import static com.ixmelia.richface.rolling.WatchFaceHost.startedCommands;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;
import com.ixmelia.richface.rolling.common.service.ConfigDataListenerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The watch face's link to the phone: commands out as the phone's message paths, and the timed
 * requests.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchPhoneLinkTest {
    /** Hears the messages the phone side would. */
    public static class PhoneProbe extends WearableListenerService {
        /**
         * Static, so it outlives the service instance and keeps entries from earlier tests until
         * cleared; the first test clears it before anything is sent.
         */
        static final List<String> paths = new ArrayList<>();

        @Override
        public void onMessageReceived(MessageEvent messageEvent) {
            // Only the path is kept; the payload of each message is ignored.
            paths.add(messageEvent.getPath());
        }
    }

    @Test
    public void theTenCommandsReachThePhoneAsItsMessagePaths() {
        PhoneProbe.paths.clear();
        // Created before the command service starts, so a listener exists when the messages go
        // out.
        Robolectric.buildService(PhoneProbe.class).create();
        Intent commands = new Intent(RuntimeEnvironment.getApplication(), ConfigDataListenerService.class);
        // Five extras lack a leading slash and five have one. The expected set shows that the
        // first five are sent under other paths, for example "rolling_stop_watch_face" as
        // "/rolling_destroy_watch_face", while the slashed ones pass unchanged.
        for (String command : Arrays.asList("rolling_start_watch_face", "rolling_stop_watch_face", "rolling_rewind_player",
                "rolling_ff_player", "rolling_start_stop_player", "/rolling_volume_up", "/rolling_volume_down",
                "/rolling_battery_data", "/rolling_update_weather_on_phone", "/rolling_check_steps")) {
            commands.putExtra(command, true);
        }
        Robolectric.buildService(ConfigDataListenerService.class, commands).create().startCommand(0, 1);
        // Runs the posted work so the messages are delivered before the assertions.
        idle();

        assertEquals(new HashSet<>(Arrays.asList("/rolling_start_watch_face", "/rolling_destroy_watch_face",
                "/rolling_command_player_rewind", "/rolling_command_player_ff", "/rolling_command_player_start_stop",
                "/rolling_volume_up", "/rolling_volume_down", "/rolling_battery_data", "/rolling_update_weather_on_phone",
                "/rolling_check_steps")), new HashSet<>(PhoneProbe.paths));
        // The set comparison above hides order and duplicates, so the count of exactly ten rules
        // out a path being sent twice.
        assertEquals(10, PhoneProbe.paths.size());
    }

    @Test
    public void batteryStepsAndWeatherAreRequestedOnTheirTimers() {
        // Building the host starts four requests at once: the face start, steps, battery and
        // weather.
        WatchFaceHost face = new WatchFaceHost();
        assertTrue(startedCommands().containsAll(Arrays.asList("rolling_start_watch_face", "/rolling_check_steps",
                "/rolling_battery_data", "/rolling_update_weather_on_phone")));
        face.frame();
        assertEquals("nothing is due yet", new ArrayList<String>(), startedCommands());

        // After ten minutes on the looper only the steps request is due; battery and weather are
        // not.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals(Arrays.asList("/rolling_check_steps"), startedCommands());

        // The system clock jumps four hours without running the looper, yet the weather request
        // appears on the next frame.
        ShadowSystemClock.advanceBy(Duration.ofHours(4));
        face.frame();
        assertTrue(startedCommands().contains("/rolling_update_weather_on_phone"));

        face.engine.onVisibilityChanged(false);
        // Result discarded: this only empties what is pending, so the check below covers just the
        // hidden half hour.
        startedCommands();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertEquals("no steps requests while hidden", new ArrayList<String>(), startedCommands());
    }
}
