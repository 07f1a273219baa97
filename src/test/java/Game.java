/*
 * Runs the built program against a copied game folder so that integration tests can drive it. The
 * constructor starts a daemon thread that answers the program's dialogs with No and records each
 * text in messages. It then calls Main.main and waits for the program's window, where tests find
 * buttons and click them. folder, freePort and site supply the files, the port and the website
 * server process that a game uses.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Starts the built jar in a game folder as a user does, and answers each message that it shows with No. */
class Game {
    /**
     * Appended on the event thread and read from the test thread, in the order in which the
     * dialogs were answered.
     */
    final List<String> messages = new CopyOnWriteArrayList<>();
    final Window window;

    /** Main keeps its state in static fields, so each game loads the jar, copied beside its files, anew. */
    Game(Path dir, int sitePort) throws Exception {
        // Files.copy without options throws if the jar is already there, so each Game needs a
        // folder of its own.
        Path jar = Files.copy(Path.of("target/ZenTowerTools.jar"), dir.resolve("ZenTowerTools.jar"));
        System.setProperty("http.proxyHost", "127.0.0.1"); // game-site.example is the stand-in on this port
        System.setProperty("http.proxyPort", "" + sitePort);
        // Using the platform loader as parent keeps each game's Main and its static fields apart
        // from the test class path and from other games.
        ClassLoader loader = new URLClassLoader(new URL[] {jar.toUri().toURL()}, ClassLoader.getPlatformClassLoader());
        Thread watcher = new Thread(() -> {
            Set<JOptionPane> answered = new HashSet<>();
            while (true) {
                for (Window w : Window.getWindows()) {
                    // Only dialogs owned by this game's windows are answered, so other games'
                    // dialogs are left alone.
                    if (w instanceof JDialog && w.isShowing() && w.getOwner().getClass().getClassLoader() == loader) {
                        JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                        // Each pane is answered once, although its dialog stays showing over
                        // several polls until the queued answer closes it.
                        if (answered.add(pane)) SwingUtilities.invokeLater(() -> {
                            messages.add(pane.getMessage().toString());
                            pane.setValue(JOptionPane.NO_OPTION);
                        });
                    }
                }
                try { Thread.sleep(50); } catch (InterruptedException e) { return; }
            }
        });
        watcher.setDaemon(true);
        watcher.start();
        // The watcher has to run first, because a message dialog shown during start-up blocks main
        // until it is answered.
        loader.loadClass("Main").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
        window = await(() -> Stream.of(Window.getWindows())
                .filter(w -> w.getClass().getClassLoader() == loader && w.isShowing()).findFirst().orElse(null));
    }

    /** A fresh copy of the stand-in game folder, stubs/game. */
    static Path folder() throws Exception {
        Path from = Path.of("stubs/game"), to = Files.createTempDirectory("game");
        // Walk lists each directory before its contents, and skip(1) drops the root, so each
        // directory is created before its files are copied in.
        try (Stream<Path> files = Files.walk(from).skip(1)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, to.resolve(from.relativize(file).toString()));
            }
        }
        return to;
    }

    static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Starts the website stand-in, stubs/GameSite.java, as its own process. */
    static Process site(int port, Path newestMainLua, Path highscores) throws Exception {
        Process site = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/GameSite.java", "" + port, newestMainLua.toString(), highscores.toString()).start();
        // GameSite prints one line once its server has started, so reading that line blocks until
        // the site accepts requests.
        new BufferedReader(new InputStreamReader(site.getInputStream())).readLine(); // it is listening
        return site;
    }

    JButton button(String text) {
        return find(window, text);
    }

    private static JButton find(Container parent, String text) {
        for (Component c : parent.getComponents()) {
            JButton found = c instanceof JButton && ((JButton) c).getText().trim().equals(text) ? (JButton) c
                    : c instanceof Container ? find((Container) c, text) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** Clicks the button, and returns the message that it shows once the click has been handled. */
    String click(String text) throws Exception {
        int before = messages.size();
        SwingUtilities.invokeLater(button(text)::doClick);
        String message = await(() -> messages.size() > before ? messages.get(before) : null);
        // Waiting for an empty task lets event-thread work that was queued before it finish before
        // the message is returned.
        SwingUtilities.invokeAndWait(() -> { });
        return message;
    }

    private static <T> T await(Supplier<T> found) throws InterruptedException {
        T result;
        // Checks once before sleeping, then polls every 50 ms and gives up after 30 seconds.
        for (long end = System.currentTimeMillis() + 30000; (result = found.get()) == null; Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
        }
        return result;
    }
}
