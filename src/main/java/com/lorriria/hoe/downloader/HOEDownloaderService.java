/*
 * Configures the library's DownloaderService with the licensing public key and salt returned by
 * EncodedKeys, and names HOEAlarmReceiver as the receiver for its alarms.
 */
package com.lorriria.hoe.downloader;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.lorriria.hoe.EncodedKeys;

public class HOEDownloaderService extends DownloaderService {

    @Override
    public String getPublicKey() {
        return EncodedKeys.decodeString();
    }

    @Override
    public byte[] getSALT() {
        return EncodedKeys.getKeyBytes();
    }

    @Override
    public String getAlarmReceiverClassName() {
        return HOEAlarmReceiver.class.getName();
    }
}
