/*
 * Holds three fixed sets of graphics settings and remembers which one is active in a static field.
 * It can merge the chosen set into an options.txt file. applyToOptionsFile reads that file into an
 * insertion-ordered map, overwrites seven keys with the profile's values, and writes every entry
 * back as key:value lines, so unrelated entries survive in their original order. The active
 * profile starts as EQUILIBRADO and can only be replaced by a non-null profile. main prints each
 * profile, then loads a fixed list of classes by name and exits with status 1 on the first one
 * that fails.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Manages three graphic profiles: Low, Balanced, Maximum Quality.
 * Writes the selected profile to Minecraft options.txt.
 */
public final class InfinityGraphicProfiles {

    /**
     * Each constant's arguments go, in order, to label, fancyGraphics, renderDistance,
     * particleMode, smoothLighting, clouds, fpsLimit and viewBobbing; reordering the constructor
     * parameters would silently swap values between settings.
     */
    public enum Profile {
        LEVE("Leve (Desempenho)", false, 4, 2, 0, false, 60, false),
        EQUILIBRADO("Equilibrado (Recomendado)", true, 8, 1, 1, true, 120, true),
        QUALIDADE("Qualidade Máxima", true, 12, 0, 2, true, 240, true);

        public final String label;
        public final boolean fancyGraphics;
        public final int renderDistance;
        public final int particleMode; // 0=ALL, 1=DECREASED, 2=MINIMAL
        /**
         * Written under the ao key; the three profiles use 0, 1 and 2 in declaration order.
         */
        public final int smoothLighting;
        public final boolean clouds;
        /**
         * Written under limitFramerate as a plain decimal number, e.g. 120 for EQUILIBRADO.
         */
        public final int fpsLimit;
        public final boolean viewBobbing;

        Profile(String label, boolean fancy, int distance, int particles, int smoothness, boolean clouds, int limit, boolean bobbing) {
            this.label = label;
            this.fancyGraphics = fancy;
            this.renderDistance = distance;
            this.particleMode = particles;
            this.smoothLighting = smoothness;
            this.clouds = clouds;
            this.fpsLimit = limit;
            this.viewBobbing = bobbing;
        }
    }

    /**
     * Static and unsynchronized, so every caller in the JVM shares one selection.
     */
    private static Profile activeProfile = Profile.EQUILIBRADO;

    public static Profile getActiveProfile() { return activeProfile; }
    /**
     * A null argument is ignored rather than clearing the selection, so getActiveProfile cannot
     * return null.
     */
    public static void setActiveProfile(Profile p) { if (p != null) activeProfile = p; }

    /**
     * Merges the profile's settings into options.txt inside the given directory,
     * keeping all other existing entries.
     */
    public static void applyToOptionsFile(File mcDir, Profile profile) {
        // Returns silently when the directory is null or missing; options.txt itself may be
        // absent, in which case only the seven profile keys are written.
        if (mcDir == null || !mcDir.exists()) return;
        File optionsFile = new File(mcDir, "options.txt");
        
        // LinkedHashMap keeps the file's key order; a key repeated in the file keeps its first
        // position but takes its last value.
        Map<String, String> map = new LinkedHashMap<String, String>();
        
        // Read existing
        if (optionsFile.exists()) {
            try {
                BufferedReader reader = new BufferedReader(new FileReader(optionsFile));
                String line;
                while ((line = reader.readLine()) != null) {
                    String trimmed = line.trim();
                    // Only the first colon splits a line, so a line key:a:b stores the value
                    // "a:b"; lines without a colon are not kept and vanish from the rewritten
                    // file.
                    if (!trimmed.isEmpty() && trimmed.contains(":")) {
                        int idx = trimmed.indexOf(':');
                        map.put(trimmed.substring(0, idx), trimmed.substring(idx + 1));
                    }
                }
                reader.close();
            } catch (Exception ignored) {}
        }
        
        // Apply keys
        map.put("graphics", String.valueOf(profile.fancyGraphics));
        // Booleans become "true" or "false" and ints their decimal form; put replaces any value
        // read from the file, so these seven keys take the profile's values while their position
        // in the order is kept.
        map.put("renderDistance", String.valueOf(profile.renderDistance));
        map.put("particles", String.valueOf(profile.particleMode));
        map.put("ao", String.valueOf(profile.smoothLighting));
        map.put("clouds", String.valueOf(profile.clouds));
        map.put("limitFramerate", String.valueOf(profile.fpsLimit));
        map.put("viewBobbing", String.valueOf(profile.viewBobbing));
        
        // Write back
        try {
            // FileWriter truncates the file before the first line is written; exceptions from both
            // the read and the write are swallowed, so the caller is not told whether the merge
            // happened.
            BufferedWriter writer = new BufferedWriter(new FileWriter(optionsFile));
            for (Map.Entry<String, String> entry : map.entrySet()) {
                writer.write(entry.getKey() + ":" + entry.getValue());
                writer.newLine();
            }
            writer.flush();
            writer.close();
        } catch (Exception ignored) {}
    }

    public static void main(String[] args) {
        System.out.println("InfinityGraphicProfiles: testing profiles...");
        for (final Profile p : Profile.values()) {
            System.out.println("  Profile: " + p.label + " fancy=" + p.fancyGraphics + " dist=" + p.renderDistance);
        }
        
        System.out.println("Testing class loading under -Xverify:all...");
        // Class.forName also initializes each class, so the static initializers of every listed
        // class run here.
        String[] classes = {
            "unnamed.InfinityGraphicProfiles",
            "unnamed.InfinityToastRenderer164",
            "unnamed.InfinityToastRenderer164$ToastMessage",
            "unnamed.InfinityMainMenuScreen164",
            "unnamed.InfinityHubVisual",
            "br.com.lorrotra.connection.Endpoints",
            "br.com.lorrotra.connection.AdmissionSession",
            "br.com.lorrotra.connection.NativePassage"
        };
        for (String cls : classes) {
            try {
                Class<?> loaded = Class.forName(cls);
                System.out.println("  Loaded: " + loaded.getName() + " [OK]");
            } catch (Throwable t) {
                System.err.println("  Failed to load " + cls + ": " + t);
                // Stops at the first class that cannot be loaded or initialized, with exit status
                // 1; the final success line is printed only after every entry has loaded.
                System.exit(1);
            }
        }
        System.out.println("ALL CLASSES VERIFIED 100% OK!");
    }
}
