/*
 * Stand-in for the other peers of the forum's swarms, part of the stub server (StubServer):
 * libtorrent4j seeding the torrents that dl.php hands out, announced to the stub's own tracker.
 * Only where libtorrent4j's native library loads (x86-64 Linux); elsewhere there is no seeder.
 */
package stubserver;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.libtorrent4j.LibTorrent;
import org.libtorrent4j.SessionManager;
import org.libtorrent4j.SessionParams;
import org.libtorrent4j.SettingsPack;
import org.libtorrent4j.TorrentInfo;
import org.libtorrent4j.swig.settings_pack;

final class Seeder {
    private final Path dir;
    private final SessionManager session;
    private final Set<Integer> seeded = ConcurrentHashMap.newKeySet();

    /** A running seeder, or null where libtorrent4j's native library doesn't load. */
    static Seeder start() {
        try {
            return new Seeder();
        } catch (Throwable e) {
            System.err.println("stubserver: no seeder (" + e + ")");
            return null;
        }
    }

    private Seeder() throws Exception {
        // libtorrent4j-linux ships the library inside its jar: hand its path to libtorrent4j
        String arch = System.getProperty("os.arch");
        if (System.getProperty("libtorrent4j.jni.path") == null && (arch.equals("amd64") || arch.equals("x86_64"))) {
            try (InputStream in = Seeder.class.getClassLoader().getResourceAsStream("lib/x86_64/libtorrent4j.so")) {
                if (in != null) {
                    Path so = Files.createTempFile("libtorrent4j", ".so");
                    Files.copy(in, so, StandardCopyOption.REPLACE_EXISTING);
                    System.setProperty("libtorrent4j.jni.path", so.toString());
                }
            }
        }
        System.err.println("stubserver: seeder on libtorrent " + LibTorrent.version());
        SettingsPack settings = new SettingsPack().listenInterfaces("0.0.0.0:0");
        settings.setEnableDht(false);
        settings.setEnableLsd(false);
        settings.setBoolean(settings_pack.bool_types.enable_upnp.swigValue(), false);
        settings.setBoolean(settings_pack.bool_types.enable_natpmp.swigValue(), false);
        // the tracker is on this machine: libtorrent refuses such trackers unless told otherwise
        settings.setBoolean(settings_pack.bool_types.ssrf_mitigation.swigValue(), false);
        session = new SessionManager();
        session.start(new SessionParams(settings));
        dir = Files.createTempDirectory("stubserver-seed");
    }

    /** Writes the topic's tracks (once) and seeds its torrent. */
    void seed(Catalogue.Topic t, byte[] torrent) throws Exception {
        if (!seeded.add(t.href)) return;
        Path folder = dir.resolve(Torrents.folder(t));
        Files.createDirectories(folder);
        for (int i = 0; i < t.tracks; i++) Files.write(folder.resolve(Torrents.fileName(i)), Torrents.wav(t.href, i));
        session.download(new TorrentInfo(torrent), dir.toFile());
    }

    void stop() {
        session.stop();
    }
}
