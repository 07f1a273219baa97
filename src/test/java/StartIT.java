/*
 * Checks which messages each state of the game folder raises while the program starts, and which
 * buttons it leaves enabled.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class StartIT {
    @Test
    void reportsMissingGameFilesAndDisablesTheirJobs() throws Exception {
        Game empty = new Game(Files.createTempDirectory("game"), Game.freePort());
        // The messages recorded during construction are compared as a list, so their order matters
        // too.
        assertEquals(List.of("Cannot find 'profiles.dat'.", "Can't find 'characters' directory"), empty.messages);
        assertFalse(empty.button("Upload Highscores").isEnabled());
        assertFalse(empty.button("Install Characters").isEnabled());

        Path emptyProfiles = Game.folder();
        // A zero-byte profiles.dat in an otherwise full folder raises only the empty-file message.
        Files.write(emptyProfiles.resolve("profiles.dat"), new byte[0]);
        Game game = new Game(emptyProfiles, Game.freePort());
        assertEquals(List.of("'profiles.dat' file is empty"), game.messages);
        assertFalse(game.button("Upload Highscores").isEnabled());

        // The unchanged copy raises no message and enables both jobs.
        Game full = new Game(Game.folder(), Game.freePort());
        assertEquals(List.of(), full.messages);
        assertTrue(full.button("Upload Highscores").isEnabled());
        assertTrue(full.button("Install Characters").isEnabled());
    }
}
