/*
 * Writes small byte files with handmade ID3, MP4 and FLAC headers and checks the title, artist and
 * album that a SongFile reads from each. When no tag is found, the title is expected to be the
 * file name without its extension, and artist and album null.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SongFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    void assertTags(String name, byte[] data, String title, String artist, String album) throws Exception {
        SongFile s = new SongFile(TestUtil.write(tmp.getRoot(), name, data));
        assertEquals(title, s.getTitle());
        assertEquals(artist, s.getArtist());
        assertEquals(album, s.getAlbum());
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < parts.length; i++)
            out.write(parts[i], 0, parts[i].length);
        return out.toByteArray();
    }

    /** An MP4 atom: its size, its type, then the parts given. */
    static byte[] atom(String type, byte[]... parts) {
        byte[] b = concat(parts);
        // The size counts the eight header bytes, so atom("mdat", new byte[4]) is 12 bytes long
        // and starts 0,0,0,12.
        int n = b.length + 8;
        return concat(new byte[] { (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n },
                type.getBytes(StandardCharsets.ISO_8859_1), b);
    }

    /** An iTunes text item, such as \u00a9nam. */
    static byte[] item(String type, String text) {
        // The data atom's eight leading bytes are its type, 1 for UTF-8 text, and a zero locale.
        return atom(type, atom("data", new byte[] { 0, 0, 0, 1, 0, 0, 0, 0 }, text.getBytes()));
    }

    @Test
    public void id3Tags() throws Exception {
        assertTags("v22.mp3", TestUtil.id3(2, "TT2", "Two", "TP1", "Ann", "TAL", "First"), "Two", "Ann", "First");
        assertTags("v23.mp3", TestUtil.id3(3, "TIT2", "Three", "TPE1", "Bob", "TALB", "Second"), "Three", "Bob", "Second");
        // Frames in a different order must still map to the right fields.
        assertTags("v24.mp3", TestUtil.id3(4, "TALB", "Third", "TIT2", "Four", "TPE1", "Cy"), "Four", "Cy", "Third");
        // The comment frame's size is 301, which spans two size bytes, so a reader must use more
        // than the low byte to skip it.
        assertTags("long.mp3", TestUtil.id3(3, "COMM", new String(new char[300]).replace('\0', 'x'),
                "TIT2", "Long", "TPE1", "Lee", "TALB", "Sixth"), "Long", "Lee", "Sixth");
        // An ID3v1 tag is the file's last 128 bytes, here starting at offset 72 of 200, with title
        // at 75, artist at 105 and album at 135.
        byte[] v1 = new byte[200];
        System.arraycopy("TAGOne".getBytes(), 0, v1, 72, 6);
        System.arraycopy("Dee".getBytes(), 0, v1, 105, 3);
        System.arraycopy("Fourth".getBytes(), 0, v1, 135, 6);
        assertTags("v1.mp3", v1, "One", "Dee", "Fourth");
        // With no tag, the title falls back to the name without .mp3, and a name with no dot is
        // used whole.
        assertTags("short.mp3", new byte[20], "short", null, null);
        assertTags("nodot", new byte[20], "nodot", null, null);
    }

    @Test
    public void m4aAndFlacTags() throws Exception {
        byte[] ftyp = atom("ftyp", "M4A ".getBytes(), new byte[4]);
        byte[] mdat = atom("mdat", new byte[4]);
        byte[] ilst = atom("ilst", item("\u00a9nam", "Song"), item("\u00a9ART", "Eve"), item("\u00a9alb", "Fifth"));
        // meta holds four version and flag bytes before its hdlr child.
        byte[] moov = atom("moov", atom("mvhd", new byte[8]), atom("trak", new byte[8]),
                atom("udta", atom("meta", new byte[4], atom("hdlr", new byte[8]), ilst)));
        assertTags("moov.m4a", concat(ftyp, moov, mdat), "Song", "Eve", "Fifth");
        // With mdat before moov, the tags are expected not to be found, leaving the name fallback.
        assertTags("mdat.m4a", concat(ftyp, mdat, moov), "mdat", null, null);
        assertTags("a.flac", "fLaC".getBytes(), "a", null, null);
    }
}
