/*
 * Stand-in content of the forum's downloads, part of the stub server (StubServer): each topic's
 * .torrent (bencoded here) holds a few short WAV tones made from the topic's number, and each topic
 * gets a plain PNG cover of one colour.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Builds the fake download content for each topic: torrent() concatenates t.tracks WAV tones, each
 * WAV_LENGTH = 44 + 8000·2·2 = 32044 bytes, whose pitch comes from the topic's href and the track
 * index. It then SHA-1 hashes that content in 16384-byte pieces and bencodes a multi-file info
 * dictionary named after the title made file-safe by folder(). png() deflates 80 rows, each a zero
 * filter byte plus 60 identical RGB pixels, and frames them as IHDR, IDAT and IEND chunks with
 * CRC32. size() and time() turn a track count into display strings.
 */
final class Torrents {
    static final int RATE = 8000;
    static final int SECONDS = 2;
    static final int PIECE = 16384;
    static final int WAV_LENGTH = 44 + RATE * SECONDS * 2;

    static String fileName(int track) {
        return String.format(Locale.ROOT, "%02d.wav", track + 1);
    }

    /** The torrent's folder: the topic's title without characters file systems refuse. */
    static String folder(Catalogue.Topic t) {
        return t.title().replaceAll("[/\\\\:*?\"<>|]", "_");
    }

    static String size(int tracks) {
        return String.format(Locale.ROOT, "%.1f KB", tracks * WAV_LENGTH / 1024.0);
    }

    static String time(int tracks) {
        int s = tracks * SECONDS;
        return String.format(Locale.ROOT, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    /** A 16-bit mono tone, its pitch from the topic's number and the track. */
    static byte[] wav(int href, int track) {
        ByteBuffer b = ByteBuffer.allocate(WAV_LENGTH).order(ByteOrder.LITTLE_ENDIAN);
        int data = RATE * SECONDS * 2;
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + data).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(data);
        double hz = 220 + 20 * (href % 23) + 55 * track;
        for (int i = 0; i < RATE * SECONDS; i++) b.putShort((short) (8000 * Math.sin(2 * Math.PI * hz * i / RATE)));
        return b.array();
    }

    /** The topic's .torrent: one folder of tracks, a single announce URL. */
    static byte[] torrent(Catalogue.Topic t, String announce) {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        List<Object> files = new ArrayList<>();
        for (int i = 0; i < t.tracks; i++) {
            all.writeBytes(wav(t.href, i));
            files.add(Map.of("length", WAV_LENGTH, "path", List.of(fileName(i))));
        }
        byte[] content = all.toByteArray();
        ByteArrayOutputStream pieces = new ByteArrayOutputStream();
        for (int p = 0; p < content.length; p += PIECE) {
            pieces.writeBytes(sha1(Arrays.copyOfRange(content, p, Math.min(p + PIECE, content.length))));
        }
        Map<String, Object> info = Map.of("files", files, "name", folder(t), "piece length", PIECE,
                "pieces", pieces.toByteArray());
        return bencode(Map.of("announce", announce, "info", info));
    }

    static byte[] sha1(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Strings (UTF-8), byte arrays, integers, lists and maps (keys sorted). */
    static byte[] bencode(Object o) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bencode(o, out);
        return out.toByteArray();
    }

    @SuppressWarnings("unchecked")
    private static void bencode(Object o, ByteArrayOutputStream out) {
        if (o instanceof String) {
            bencode(((String) o).getBytes(StandardCharsets.UTF_8), out);
        } else if (o instanceof byte[]) {
            byte[] b = (byte[]) o;
            out.writeBytes((b.length + ":").getBytes(StandardCharsets.US_ASCII));
            out.writeBytes(b);
        } else if (o instanceof Number) {
            out.writeBytes(("i" + ((Number) o).longValue() + "e").getBytes(StandardCharsets.US_ASCII));
        } else if (o instanceof List) {
            out.write('l');
            for (Object item : (List<Object>) o) bencode(item, out);
            out.write('e');
        } else {
            out.write('d');
            for (Map.Entry<String, Object> e : new TreeMap<>((Map<String, Object>) o).entrySet()) {
                bencode(e.getKey(), out);
                bencode(e.getValue(), out);
            }
            out.write('e');
        }
    }

    /** A 60x80 cover of one colour, made from the topic's number. */
    static byte[] png(int href) {
        int w = 60, h = 80;
        byte[] rows = new byte[h * (1 + 3 * w)];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * (1 + 3 * w) + 1 + 3 * x;
                rows[i] = (byte) (40 + href * 53 % 180);
                rows[i + 1] = (byte) (40 + href * 97 % 180);
                rows[i + 2] = (byte) (40 + href * 29 % 180);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(rows);
        deflater.finish();
        byte[] buf = new byte[rows.length + 64];
        byte[] idat = Arrays.copyOf(buf, deflater.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
