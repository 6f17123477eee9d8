/*
 * Detects whether the CPU reports NEON support by scanning /proc/cpuinfo once, when the class
 * loads. hasNeon only returns the cached result.
 */
package com.lorriria.hoe;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class NeonSupport {
    private static boolean neonSupported = false;

    static {
        readCpuFeatures();
    }

    private static void readCpuFeatures() {
        String line;
        BufferedReader cpuInfo = null;
        try {
            cpuInfo = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
            // Every line is scanned, and any "Features" line containing "neon" sets the flag. An
            // IOException or no match leaves it false.
            while ((line = cpuInfo.readLine()) != null) {
                if (line.startsWith("Features")) {
                    if (line.contains("neon"))
                        neonSupported = true;
                }
            }
        } catch (IOException e) {
            // Assume no neon support
        } finally {
            if (cpuInfo != null) {
                try {
                    cpuInfo.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static boolean hasNeon() {
        return neonSupported;
    }
}
