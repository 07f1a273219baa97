/*
 * Checks Upload Highscores against the website process: a good profiles.dat adds one line per
 * profile to the highscores file, a broken one gets the corrupted-file message, and a stopped site
 * gets the connection message.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class UploadHighscoresIT {
    @Test
    void sendsEachProfilesBestScoreComboAndFloor() throws Exception {
        Path highscores = Files.createTempFile("highscores", ".txt");
        int port = Game.freePort();
        Process site = Game.site(port, Path.of("stubs/game/main.lua"), highscores);
        try {
            assertEquals("Your highscore was successfully uploaded.", new Game(Game.folder(), port).click("Upload Highscores"));
            // GameSite writes each accepted profile as name, score, combo and floor, separated by
            // spaces.
            assertEquals(List.of("Alice 12000 35 17", "Bob 70000 300 256"), Files.readAllLines(highscores));

            Path broken = Game.folder();
            byte[] profiles = Files.readAllBytes(broken.resolve("profiles.dat"));
            profiles[2] = ','; // "Alice" becomes "A,ice", which breaks the list of names
            Files.write(broken.resolve("profiles.dat"), profiles);
            assertEquals("An error occured during the upload. Your 'profiles.dat' may be corrupted.",
                    new Game(broken, port).click("Upload Highscores"));
        } finally {
            site.destroy();
            // waitFor makes sure the site process has ended before the last game tries to connect.
            site.waitFor();
        }
        assertEquals("Can't connect to the server.", new Game(Game.folder(), port).click("Upload Highscores"));
    }
}
