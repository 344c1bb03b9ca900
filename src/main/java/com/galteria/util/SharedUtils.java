package com.galteria.util;

import com.galteria.communication.messages.files.TransferStatus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers shared by the phone and the watch.
 */
public class SharedUtils {

    private static final Pattern LAST_NUMBER = Pattern.compile("(\\d+)\\D*$");

    /**
     * The build number of a firmware version string: its last number, e.g. 79 for "1.0.79". 0 when
     * the string is null or has no number (such as "unknown").
     */
    public static int getBuildNumberFromVersionString(String version) {
        if (version == null) {
            return 0;
        }
        Matcher matcher = LAST_NUMBER.matcher(version);
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
    }

    /**
     * The reason a paused transfer gives, as FileTransfer keeps it: 0 none, 1 charge the watch,
     * 2 charge above 60 %, 3 let it cool down, 4 turn off its screen, 5 charge above 60 % (old
     * firmware), 6 wait for it to reconnect.
     */
    public static int getPauseReasonFromTransferStatus(TransferStatus transferStatus) {
        return transferStatus.getPausedReason();
    }
}
