import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Hashtable;

public class SongFile {
    static MusicRate mrwin = MusicRate.mrwin;

    int numPlays = 0;
    File file = null;
    boolean active = true;
    Hashtable tags = null;
    String subdir = "Okay";
    String title = null;
    String artist = null;
    String album = null;

    public SongFile(File file) {
	this.file = file;
	if (mrwin == null) {
	    mrwin = MusicRate.mrwin;
	}
    }

    public File getFile() {
	return file;
    }

    public String getPath() {
	return file.getPath();
    }

    public String getSubdir() {
	return subdir;
    }

    public String getTitle() {
	if (title != null) {
	    return title;
	}
	// Tags are parsed once and shared by all three getters. Artist and album may stay null when no
	// frame supplies them.
	if (tags == null) {
	    tags = readInfo(file);
	}
	title = (String) tags.get("TT2");
	return title;
    }

    public String getArtist() {
	if (artist != null) {
	    return artist;
	}
	if (tags == null) {
	    tags = readInfo(file);
	}
	artist = (String) tags.get("TP1");
	return artist;
    }

    public String getAlbum() {
	if (album != null) {
	    return album;
	}
	if (tags == null) {
	    tags = readInfo(file);
	}
	album = (String)tags.get("TAL");
	return album;
    }

    public boolean setArtist(String s) {
	// This returns true only when the value actually changes. Null never clears a field.
	if (s == null || s.equals(artist)) { // don't change?
	    return false;
	}
	artist = s;
	return true;
    }

    public boolean setTitle(String s) {
	if (s == null || s.equals(title)) { // don't change?
	    return false;
	}
	title = s;
	return true;
    }

    public boolean setAlbum(String s) {
	if (s == null || s.equals(album)) { // don't change?
	    return false;
	}
	album = s;
	return true;
    }

    public void setSubdir(String s) {
	subdir = s;
    }

    public String getName() {
	return file.getName();
    }


    @Override
    public String toString() {
	return file.toString();
    }

    public int getNumPlays() {
	return numPlays;
    }

    public void setNumPlays(int n) {
	this.numPlays = n;
    }

    public void incrNumPlays() {
	setNumPlays(numPlays+1);
    }

    /**
     * Move current song to subdirectory based on its rating.
     */
    public boolean moveToSubdir() {
	File subdirF = null;

	if (mrwin.isSubDirRelative) {
	    subdirF = new File(file.getParent() + File.separator + subdir);
	} else {
	    subdirF = new File(MusicRate.userDir + File.separator + "Music" + 
			       File.separator + subdir);
	}

	if (!subdirF.exists()) {
	    // mkdir creates only the last level, so the parent must already exist.
	    if (!subdirF.mkdir()) {
		System.out.println("failed to create directory " + subdirF);
		return false;
	    }
	} else if (!subdirF.isDirectory()) {
	    System.out.println(subdirF + " is not a directory");
	    return false;
	}

	// move from current dir into subdir
	File newFile = new File(subdirF.getPath() + File.separator +
				file.getName());
	// The rename is tried up to 6 times, sleeping 150 ms after each failure, so at most 900 ms is
	// spent. file is not changed to newFile.
	int nAttempts = 6;
 	boolean result = false;
	while (nAttempts-- > 0) {
	    result = file.renameTo(newFile);
	    if (result) {
		break;
	    }
	    try {
		Thread.sleep(150);
	    } catch (InterruptedException ie) {
		// just ignore
	    }
	}
	if (!result) {
	    System.out.println("Failed to rename " + file.getName() + " to " + newFile);
	    return false;
	}
	return true;
    }

    boolean isAscii(byte b) {
	return (b >= 0x20 && b <= 0x7e);
    }


    final int TAGSIZE = 128;

    /**
     * Read metadata embedded in MP3 or M4A files.
     */
    private Hashtable readInfo(File file) {
	Hashtable<String,String> tagsP = new Hashtable<String, String>();
	
	// The file name without its extension is the default title. A name like ".x" keeps its dot
	// because dot must be above 0.
	String title = file.getName();
	int dot = title.lastIndexOf('.');
	if (dot > 0) {
	    title = title.substring(0, dot);
	}
	tagsP.put("TT2", title);

	// check if it's an MP3
 	String ext = (dot < 0) ? "" : file.getName().substring(dot).toLowerCase();
 	if (ext.equals(".m4a") || ext.equals(".mp4")) {
 	    readM4A(file, tagsP);
 	    return tagsP;
 	}
 	if (!ext.equals(".mp3")) {
 	    return tagsP; // just ignore this
        }
 
	try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
	    boolean gotTit = false;
	    boolean gotTp1 = false;
	    boolean gotTal = false;
	    byte[] tag = new byte[256];
	    f.read(tag, 0, 3);
	    String tagS = new String(tag, 0, 3);
	    /* 
	     * id3v2 header:
	     * 3 bytes "ID3", followed by:
	     * 1  byte version (2, 3 and 4 are handled)
	     * 1  byte revision
	     * 1  byte bitmask
	     * 4  bytes len
	     * frames:
	     *   frame id  : 3 ascii (v2) or 4 ascii (v3/v4) uppercase chars
	     *   frame size: 3 bytes (v2) or 4 bytes (v3, or v4 with 7 bits a byte)
	     *   frame flags: 2 bytes (v3/v4 only - ignored)
	     *   frame data: 1st byte is the text encoding (skipped), then the text
	     */
	    int ver = f.read();
	    if (!tagS.equals("ID3")) {
		System.out.println("readInfo: tag " + tagS + " is not ID3");
	    } else if (ver < 2 || ver > 4) {
		System.out.println("Unknown ID3 version " + ver);
	    } else {
		// skip rest of id3 header
		f.skipBytes(6);
		while (true) {
		    f.read(tag, 0, ver == 2 ? 5 : 7);
		    String tagNM = new String(tag, 0, ver == 2 ? 3 : 4);
		    // Frame parsing stops at the first bytes that cannot be a frame id, such as padding
		    // zeros after the last frame.
		    if (!(Character.isUpperCase(tag[0]) && 
			  Character.isUpperCase(tag[1]) && 
			  ((Character.isUpperCase(tag[2])) || Character.isDigit(tag[2])))) {
			break;
		    }
		    // text length: the frame size (the bytes after the id, then the last one) less the encoding byte
		    int textLen = 0;
		    for (int k = (ver == 2 ? 3 : 4); k < (ver == 2 ? 5 : 7); k++)
			textLen = (textLen << (ver == 4 ? 7 : 8)) | (tag[k] & 0xff);
		    // The last frame-size byte is read here and the encoding byte is subtracted. For v3,
		    // size bytes 00 00 01 0A give 266 and a textLen of 265. For v4 each byte carries only
		    // 7 bits, so 00 00 02 01 gives 257.
		    textLen = (textLen << (ver == 4 ? 7 : 8)) + f.read() - 1;
		    System.out.println("read TAG="+tagNM+" len=" + textLen);
		    // The value is capped at 255 so it fits the 256-byte buffer. The remainder is skipped
		    // below so the pointer lands on the next frame header.
		    int len = textLen;
 		    if (len < 0) {
			len = 0;
		    } else if (len > 0xff) {
			len = 0xff;
		    }
		    // For v2 this skips the encoding byte. For v3/v4 it skips the 2 flag bytes plus the
		    // encoding byte.
		    f.skipBytes(ver == 2 ? 1 : 3);
		    f.read(tag, 0, len);
		    f.skipBytes(textLen - len);
		    // remove NULs: [0] == 0xff && [1] == 0xfe plus every other is NUL till end
		    if ((tag[0] & 0xff) == 0xff && 
			(tag[1] & 0xff) == 0xfe) {
			System.out.println("removing NULs");
			int j = 2;
			while (j < len) {
			    tag[j/2 - 1] = tag[j];
			    j += 2;
			}
			len = (j/2) - 1;
		    }
		    // otherwise truncate at the first non-ASCII byte, except in title/artist/album
		    else {
			// A NUL ends any frame. Other non-printable bytes end every frame except the title,
			// artist and album frames, which keep their full length.
			int j = 0;
			while ((j < len) && isAscii(tag[j])) {
			    j++;
			}
			if (j < len) {
			    if (tag[j] == 0) {
				// terminate here
				System.out.println("NONASCII: truncating at " + j + ", byte=NUL");
				len = j;
			    } else {
				if (((tagNM.equals("TT2")) || 
				     (tagNM.equals("TP1")) ||
				     (tagNM.equals("TAL")) ||
				     (tagNM.equals("TIT2")) || 
				     (tagNM.equals("TPE1")) ||
				     (tagNM.equals("TALB"))) ) {
				    System.out.println("NONASCII: not truncating at " + j + ", byte=" + tag[j]);
				} else {
				System.out.println("NONASCII: truncating at " + j + ", byte=" + tag[j]);
				len = j;
				}
			    }


			}
		    }
		    String tagV = new String(tag, 0, len);
		    System.out.println("readInfo: " + tagNM + " " + tagV);
		    tagsP.put(tagNM, tagV);
		    if (tagNM.equals("TT2")) {
			gotTit = true;
		    } else if (tagNM.equals("TP1")) {
			gotTp1 = true;
		    } else if (tagNM.equals("TAL")) {
			gotTal = true;
		    } else if (tagNM.equals("TIT2")) {
			// map TIT2 -> TT2
			tagsP.put("TT2", tagV);
			gotTit = true;
		    } else if (tagNM.equals("TPE1")) {
			// map TPE1 -> TP1
			tagsP.put("TP1", tagV);
			gotTp1 = true;
		    } else if (tagNM.equals("TALB")) {
			// map TALB -> TAL
			tagsP.put("TAL", tagV);
			gotTal = true;
		    }
		}
		System.out.println("c[0]=" + tag[0] + " c[1]=" + tag[1] + " c[2]=" + tag[2]);
		System.out.println("quit, last read was not a tag");
	    }
	    // This falls back to the 128-byte ID3v1 trailer, laid out as "TAG" then 30 bytes each of
	    // title, artist and album. Only fields the ID3v2 frames did not supply are filled. A file
	    // shorter than 128 bytes gives a negative seek, which is caught below.
	    if (!gotTit || !gotTp1 || !gotTal) {
		tag = new byte[TAGSIZE];
		f.seek(f.length() - TAGSIZE);
		f.read(tag);
		f.close();
		ByteBuffer buf = ByteBuffer.allocate(TAGSIZE);
		buf.put(tag);
		buf.rewind();
		byte[] id = new byte[3];
		byte[] ptit = new byte[30];
		byte[] part = new byte[30];
		byte[] palb = new byte[30];
		buf.get(id).get(ptit).get(part).get(palb);
		if (!new String(id).equals("TAG")) {
		    System.out.println("readInfo: failed to find TAG");
		    return tagsP;
		}
		if (!gotTit) {
		    tagsP.put("TT2", new String(ptit).trim());
		}
		if (!gotTp1) {
		    tagsP.put("TP1", new String(part).trim());
		}
		if (!gotTal) {
		    tagsP.put("TAL", new String(palb).trim());
		}
	    } else {
		f.close();
	    }
	    return tagsP;
	} catch (IOException e) { 
	    System.out.println("readInfo caught " + e);
	    return tagsP;
	}
    }

    private Hashtable readM4A(File file, Hashtable<String,String> tagsP) {
	int len = 0;
	try {
	    RandomAccessFile f = new RandomAccessFile(file, "r");
	    try {

	    // verify "ftyp"
	    len = findAtom(f, "ftyp", true);
	    if (len < 0) return null;
	    // read "moov"
	    len = findAtom(f, "moov", false);
	    if (len < 0) return null;

	    // find mvhd
	    len = findAtom(f, "mvhd", true);
	    if (len < 0) return null;
	    // find trak
	    len = findAtom(f, "trak", true);
	    if (len < 0) return null;

	    // find udta
	    len = findAtom(f, "udta", false);
	    if (len < 0) return null;

	    // find meta
	    len = findAtom(f, "meta", false);
	    if (len < 0) return null;

	    // skip 4 more bytes of the meta atom before its children
	    f.skipBytes(4);
	    // find hdlr
	    len = findAtom(f, "hdlr", true); 
	    if (len < 0) return null;
	    // find ilst
	    len = findAtom(f, "ilst", false); 
	    
	    // parseAtom returns the bytes left in ilst after each item.
	    while (len > 0) { 
		len = parseAtom(f, len, tagsP);
	    }
	    return tagsP;

	    } finally {
		f.close();
	    }
	} catch (IOException ie) { 
	    System.out.println("readM4A caught " + ie);
	    return null;
	}
    }

    /**
     * An item is laid out as 4-byte length, 4-byte type, 8 bytes of data-atom header, 4-byte
     * class, then 4 more bytes. The value is therefore len - 24 bytes; a len of 40 gives 16 bytes.
     */
    int parseAtom(RandomAccessFile f, int alen, Hashtable<String,String> tagsP) throws IOException {
	String tag = null;
	byte type[]  = new byte[4];
	byte[] b;

	// get 4-byte length and 4-byte atom tag
	int len = f.readInt();
	// if atom has no data, get next sibling
	if (len <= 4) {
	    return alen - 4;
	}
	// if no value, get next sibling
	if (len <= 24) {
	    f.skipBytes(len - 4);
	    return alen - len;
	}
	f.readFully(type);
	// bypass leading copyright symbol byte
	int v = type[0] < 0 ? 1 : 0;
	tag = new String(type, v, 4-v);

	// skip 8
	f.skipBytes(8);
	// get 4-byte value representing "class" of data contained
	int vcls = f.readInt();
	f.skipBytes(4);
	if (len - 24 > f.length() - f.getFilePointer()) {
	    throw new EOFException("atom " + tag + " length " + len + " exceeds file size");
	}
	b = new byte[len-24]; 
	// read data section
	f.readFully(b);
	if (vcls == 1) { // indicates a String
	    String val = new String(b, "UTF-8");
	    System.out.println("parseAtom: atom tag=" + tag + " val=" + val);
	    tagsP.put(tag, val);
	    if (tag.equals("ART")) { 
		tagsP.put("TP1", val); // map to id3
	    } else if (tag.equals("nam")) {
		tagsP.put("TT2", val); // map to id3
	    } else if (tag.equals("alb")) {
		tagsP.put("TAL", val); // map to id3
	    }
	}
	// next spot to try to parse sub-atom
	return alen - len;
    }

    /**
     * The returned size includes the 8-byte header. On a type mismatch it returns -1 with the
     * pointer already 8 bytes further on.
     */
    int findAtom(RandomAccessFile f, String ty, boolean skip) throws IOException {
	int asiz = f.readInt();
	byte[] b = new byte[4];
	f.readFully(b);
	if (new String(b).equals(ty)) { 
	    if (skip && (asiz > 8)) {
		f.skipBytes(asiz - 8);
	    }
	    return asiz;
	}
	return -1;
    }
}
