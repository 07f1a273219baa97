/*
 * Checks that the update check at start-up offers a download only when the site's version line is
 * above 1.0, so equal and older versions bring no message.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class UpdateCheckIT {
    @Test
    void offersTheDownloadOnlyWhenTheSiteHasANewerVersion() throws Exception {
        Path newest = Files.createTempFile("main", ".lua");
        int port = Game.freePort();
        Process site = Game.site(port, newest, Files.createTempFile("highscores", ".txt"));
        // The site reads the file again on each request, so each new Game sees the version just
        // written.
        try {
            Files.writeString(newest, "-- version 1.1\n");
            assertEquals(List.of("A new update is available! Would you like to download it?"),
                    new Game(Game.folder(), port).messages);
            Files.writeString(newest, "-- version 1.0\n");
            assertEquals(List.of(), new Game(Game.folder(), port).messages);
            Files.writeString(newest, "-- version 0.9\n");
            assertEquals(List.of(), new Game(Game.folder(), port).messages);
        } finally {
            site.destroy();
        }
    }
}
