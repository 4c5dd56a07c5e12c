/*
 * Throttles view clicks so a subclass only sees clicks spaced more than 500 ms apart, and carries
 * a SecureRandom engine backed by /dev/urandom plus a provider that registers it under the
 * SHA1PRNG name. The engine's read and write streams are static, opened lazily under one shared
 * lock and reused by every engine instance, while the seeded flag belongs to each instance. On its
 * first request for bytes, an instance mixes a seed built from time, process and build data into
 * /dev/urandom before reading.
 */
package com.zentero.framework.common;

import android.os.Build;
import android.os.Process;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.Provider;
import java.security.SecureRandomSpi;

public abstract class ThrottledClickListener implements View.OnClickListener {
    /**
     * Starts at 0, so the first click passes because the epoch time in milliseconds is far above
     * 500.
     */
    private long lastClickTime;

    public abstract void onThrottledClick(View view);

    // Clicks arriving within 500 ms of the last accepted one are ignored.
    @Override
    public final void onClick(View view) {
        long currentTimeMillis = System.currentTimeMillis();
        // Math.abs also lets a click through when the clock has moved back by more than 500 ms;
        // e.g. with the last accepted click at 10000, a click at 10400 is dropped and one at 10600
        // is accepted.
        if (Math.abs(currentTimeMillis - this.lastClickTime) > 500L) {
            this.lastClickTime = currentTimeMillis;
            onThrottledClick(view);
        }
    }

    /**
     * Seed bytes from values that differ per run and per device: the time, the process and the
     * device's build data.
     */
    private static byte[] generateSeed() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream seed = new DataOutputStream(bytes);
            seed.writeLong(System.currentTimeMillis());
            seed.writeLong(System.nanoTime());
            seed.writeInt(Process.myPid());
            seed.writeInt(Process.myUid());
            seed.writeUTF(String.valueOf(Build.FINGERPRINT));
            seed.writeUTF(String.valueOf(Build.HARDWARE));
            seed.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new SecurityException("Failed to generate seed", e);
        }
    }

    // SecureRandom engine that reads from and mixes seeds into /dev/urandom.
    public static class DevUrandomSpi extends SecureRandomSpi {
        private static final File urandomFile = new File("/dev/urandom");
        /**
         * Null until the first read, then kept open and shared by all instances.
         */
        private static DataInputStream urandomInput;
        private static final Object lock = new Object();
        private static OutputStream urandomOutput;
        /**
         * Per instance, so each new engine mixes one fresh seed into the shared device before its
         * first read.
         */
        private boolean seeded;

        private DataInputStream openInputStream() {
            synchronized (lock) {
                if (urandomInput == null) {
                    try {
                        urandomInput = new DataInputStream(new FileInputStream(urandomFile));
                    } catch (IOException e) {
                        throw new SecurityException("Failed to open " + urandomFile + " for reading", e);
                    }
                }
                return urandomInput;
            }
        }

        private OutputStream openOutputStream()
                throws FileNotFoundException {
            synchronized (lock) {
                if (urandomOutput == null) {
                    urandomOutput = new FileOutputStream(urandomFile);
                }
                return urandomOutput;
            }
        }

        /**
         * The seed is just ordinary /dev/urandom output, so asking for n bytes returns n bytes
         * read through engineNextBytes.
         */
        @Override
        protected byte[] engineGenerateSeed(int length) {
            byte[] seed = new byte[length];
            engineNextBytes(seed);
            return seed;
        }

        @Override
        protected void engineNextBytes(byte[] bytes) {
            if (!this.seeded) {
                engineSetSeed(ThrottledClickListener.generateSeed());
            }
            try {
                DataInputStream input;
                synchronized (lock) {
                    input = openInputStream();
                }
                // Locking on the stream stops two callers' reads from interleaving; readFully
                // blocks until the whole array is filled or throws at end of stream.
                synchronized (input) {
                    input.readFully(bytes);
                }
            } catch (IOException e) {
                throw new SecurityException("Failed to read from " + urandomFile, e);
            }
        }

        @Override
        protected void engineSetSeed(byte[] seed) {
            try {
                OutputStream output;
                synchronized (lock) {
                    output = openOutputStream();
                }
                output.write(seed);
                output.flush();
            } catch (IOException e) {
                Log.w(ThrottledClickListener.class.getSimpleName(), "Failed to mix seed into " + urandomFile);
            } finally {
                // Set even when the write fails, so a failed mix is only logged and not retried on
                // every later read.
                this.seeded = true;
            }
        }
    }

    private static class LinuxPrngProvider extends Provider {
        public LinuxPrngProvider() {
            super("LinuxPRNG", 1.0D, "A Linux-specific random number provider that uses /dev/urandom");
            // Maps SHA1PRNG to DevUrandomSpi, so a SecureRandom taken from this provider under
            // that name reads /dev/urandom.
            put("SecureRandom.SHA1PRNG", ThrottledClickListener.DevUrandomSpi.class.getName());
            put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
        }
    }
}
