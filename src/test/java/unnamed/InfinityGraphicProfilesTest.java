/*
 * Checks how a graphics profile is merged into options.txt. The file is written fresh when it is
 * missing, and nothing happens when the directory is missing or null. The test also checks that
 * main prints its success line.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class InfinityGraphicProfilesTest {

    @Test
    public void profileIsMergedIntoOptions() throws Exception {
        File directory = Files.createTempDirectory("options").toFile();
        File options = new File(directory, "options.txt");
        // The input holds a repeated key, a blank line, a line without a colon and a value that
        // contains colons.
        Files.write(options.toPath(), ("lang:pt_BR\n\nno colon here\nlastServer:host.example:25565\n"
                + "renderDistance:2\nlang:en_US\n").getBytes(StandardCharsets.UTF_8));
        InfinityGraphicProfiles.applyToOptionsFile(directory, InfinityGraphicProfiles.Profile.QUALIDADE);
        // The first lang keeps its place but takes the last value. Blank and colon-less lines are
        // dropped, and lastServer keeps its whole value. renderDistance becomes the profile's 12,
        // and the profile's other keys follow in the profile's own order.
        assertEquals(Arrays.asList("lang:en_US", "lastServer:host.example:25565", "renderDistance:12",
                "graphics:true", "particles:0", "ao:2", "clouds:true", "limitFramerate:240", "viewBobbing:true"),
                Files.readAllLines(options.toPath()));

        assertTrue(options.delete());
        // With no file, only the LEVE profile's lines are written.
        InfinityGraphicProfiles.applyToOptionsFile(directory, InfinityGraphicProfiles.Profile.LEVE);
        assertEquals(Arrays.asList("graphics:false", "renderDistance:4", "particles:2", "ao:0", "clouds:false",
                "limitFramerate:60", "viewBobbing:false"), Files.readAllLines(options.toPath()));

        File missing = new File(directory, "missing");
        // A missing directory, or null, throws nothing, and the directory is not created.
        InfinityGraphicProfiles.applyToOptionsFile(missing, InfinityGraphicProfiles.Profile.LEVE);
        InfinityGraphicProfiles.applyToOptionsFile(null, InfinityGraphicProfiles.Profile.LEVE);
        assertFalse(missing.exists());
    }

    @Test
    public void mainVerifiesEveryClass() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            InfinityGraphicProfiles.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("ALL CLASSES VERIFIED 100% OK!"));
    }
}
