/*
 * Checks that Install Characters rewrites characters.lua: its leading comments stay, names without
 * a folder go, folders not yet listed are appended, and the click's message counts the new ones.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import org.junit.jupiter.api.Test;

class InstallCharactersIT {
    @Test
    void rewritesTheListKeepingCommentsDroppingGoneFoldersAndAddingNewOnes() throws Exception {
        Path dir = Game.folder();
        Files.writeString(dir.resolve("characters.lua"), "-- my list\n-- of characters\n\nchars={\n\t\"ninja\",\n\t\"ghost\",\n\t\"monk\"\n}\n");
        // zed gets the earlier modification time, and the expected list puts zed before amy, the
        // reverse of alphabetical order.
        Files.setLastModifiedTime(Files.createDirectory(dir.resolve("characters/zed")), FileTime.fromMillis(1000000));
        Files.setLastModifiedTime(Files.createDirectory(dir.resolve("characters/amy")), FileTime.fromMillis(2000000));
        Files.createFile(dir.resolve("characters/notes.txt")); // not a character
        assertEquals("2 new characters installed.", new Game(dir, Game.freePort()).click("Install Characters"));
        // ghost, which has no folder, is dropped while ninja and monk stay, and the new names
        // follow them.
        assertEquals("-- my list\n-- of characters\n\nchars={\n\t\"ninja\",\n\t\"monk\",\n\t\"zed\",\n\t\"amy\"\n}\n",
                Files.readString(dir.resolve("characters.lua")));

        Path last = Game.folder(); // the last name's folder is gone, and nothing new: no comma after "monk"
        Files.writeString(last.resolve("characters.lua"), "-- my list\n\nchars={\n\t\"ninja\",\n\t\"monk\",\n\t\"ghost\"\n}\n");
        // With nothing new, the message says No instead of giving a count of zero.
        assertEquals("No new characters installed.", new Game(last, Game.freePort()).click("Install Characters"));
        assertEquals("-- my list\n\nchars={\n\t\"ninja\",\n\t\"monk\"\n}\n", Files.readString(last.resolve("characters.lua")));
    }
}
