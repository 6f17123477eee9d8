/*
 * Supplies two identifiers cached in static fields for the life of the process. The install id is
 * a random UUID string, written once to the app's files directory and read back. The device id is
 * Build.SERIAL, or else Secure.ANDROID_ID, or else the install id. Both getters synchronize on the
 * class and so share one lock. getDeviceId falls back to the install id only after getInstallId
 * has succeeded, so callers read the install id first.
 */
package com.lorriria.hoe;

import android.content.Context;
import android.os.Build;
import android.provider.Settings.Secure;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public final class InstallIds {
	
	/* public singleton access */
	
    private static String installId = null;
    private static String deviceId = null;

    public synchronized static String getDeviceId() {
    	if (deviceId == null) {
    		deviceId = Build.SERIAL;
    		if (deviceId == null || deviceId.length() == 0) {
    			deviceId = Secure.ANDROID_ID;
    			if (deviceId == null || deviceId.length() == 0) {
    				deviceId = installId;
    			}
    		}
    	}
        return deviceId;
    }

    /**
     * uuid pseudo-unique install id
     * @param ctx Android context
     * @return install id, or null if it could not be read or written
     */
    public synchronized static String getInstallId(Context ctx) {
        // Any failure leaves installId null and is swallowed, so the next call tries again to
        // create or read the file.
        if (installId == null) {
            File installation = new File(ctx.getFilesDir(), "hoe.inst");
            try {
                if (!installation.exists())
                    writeInstallFile(installation);
                installId = readInstallFile(installation);
            } catch (Exception e) {}
        }
        return installId;
    }

    /* private logic */

    private static String readInstallFile(File installation ) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        // The whole file is read; it holds only the UUID text written below, so casting its length
        // to int stays small.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    private static void writeInstallFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        String id = UUID.randomUUID().toString();
        out.write(id.getBytes());
        out.close();        
    }
}
